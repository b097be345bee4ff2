/*
 * Resource ids of com.dorvizo.R under the names the code uses.
 */
package com.dorvizo.core;

import com.dorvizo.R;

public final class ResourceIds {
    public static final class DrawableRes {
        public static final int tex_atlas = R.drawable.tex_atlas;
    }

    public static final class StringRes {
        public static final int dorvizo_shape_full = R.string.dorvizo_shape_full;
        public static final int bg_save = R.string.bg_save;
        public static final int bg_saved = R.string.bg_saved;
        public static final int bg_not_saved = R.string.bg_not_saved;
    }

    public static final class LayoutRes {
        public static final int color_picker_dialog = R.layout.color_picker_dialog;
        public static final int shape_select_dialog = R.layout.shape_select_dialog;
        public static final int shape_select_view = R.layout.shape_select_view;
    }

    public static final class IdRes {
        public static final int dialog_custom_title = R.id.dialog_custom_title;
        public static final int color_picker_dialog_view = R.id.color_picker_dialog_view;
        public static final int color_picker_dialog_checkbox = R.id.color_picker_dialog_checkbox;
        public static final int color_picker_dialog_checkbox_secondary = R.id.color_picker_dialog_checkbox_secondary;
        public static final int shape_select_grid = R.id.shape_select_grid;
        public static final int select_shape_image_view = R.id.select_shape_image_view;
    }

    public static final class xml {
        public static final int preferences = R.xml.preferences;
    }

    public static final class string {
        public static final int version = R.string.version;
        public static final int prf_particle_color = R.string.prf_particle_color;
        public static final int enable_custom_particles_color = R.string.enable_custom_particles_color;
        public static final int prf_colored_tail_summary = R.string.prf_colored_tail_summary;
        public static final int ff_color = R.string.ff_color;
        public static final int warning = R.string.warning;
        public static final int default_value = R.string.default_value;
        public static final int yes = R.string.yes;
        public static final int no = R.string.no;
        public static final int about_attributions = R.string.about_attributions;
        public static final int close = R.string.close;
        public static final int enable_ff_summary = R.string.enable_ff_summary;
        public static final int enable_ff2_summary = R.string.enable_ff2_summary;
    }

    public static final class raw {
        public static final int license = R.raw.license;
    }

    public static final class dimen {
        public static final int licence_dialog_padding = R.dimen.licence_dialog_padding;
    }
}
