/*
 * Shows a color picker in an untitled dialog, with an optional custom title and up to two
 * checkboxes whose checked state is stored as booleans in the default shared preferences. The
 * setters only record values, and onCreateDialog reads them when it builds the view, so they must
 * be called before the dialog is created. The primary checkbox enables or disables the picker and
 * also gates the secondary checkbox, which is disabled while the primary one is unchecked. A
 * picked color is passed to the color listener, and the dialog then closes itself.
 */
package com.dorvizo.core.colorpicker;

import android.app.Dialog;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.dorvizo.R;

public class ColorPickerDialog extends DialogFragment  {
    public interface OnColorChangeListener {
        public abstract void onColorChanged(int color);
    }

    /**
     * A value of -1 means no title, so onCreateDialog hides the title view instead of setting its
     * text.
     */
    private int titleRes = -1;

    private boolean hasPrimary = false;
    private int primaryLabel;
    private String primaryKey;

    private boolean hasSecondary  = false;
    private int secondaryLabel;
    private String secondaryKey;

    private int initialColor;
    private OnColorChangeListener colorListener;
    private CheckBox primaryCheckBox, secondaryCheckBox;

    /**
     * checkBoxText is a string resource id for the label, and saveKey is the preference key that
     * holds the checked state.
     */
    public void setPrimaryOption(int checkBoxText, String saveKey) {
        hasPrimary = true;
        primaryLabel = checkBoxText;
        primaryKey = saveKey;
    }

    public void setSecondaryOption(int checkBoxText, String saveKey) {
        hasSecondary = true;
        secondaryLabel = checkBoxText;
        secondaryKey = saveKey;
    }

    public void setColorListener(OnColorChangeListener listener) {
        colorListener = listener;
    }

    /**
     * Restores the stored state, which is false when the key is absent, then writes each later
     * change back at once with commit. picker is null for the secondary checkbox, so only the
     * primary one drives the picker's enabled state.
     */
    private void bindCheckBox(CheckBox checkBox, final String key, int labelRes, final ColorPickerView picker)
    {
        checkBox.setVisibility(View.VISIBLE);
        checkBox.setText(labelRes);

        boolean state = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean(key, false);
        checkBox.setChecked(state);

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
                PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putBoolean(key, checked).commit();
                if (picker != null) {
                    picker.setEnabled(checked);
                }
                // no secondary without primary
                if (buttonView == primaryCheckBox) {
                    // secondaryCheckBox is looked up in onCreateDialog before any checkbox is
                    // bound, so it is already set when this runs.
                    secondaryCheckBox.setEnabled(checked);
                }
            }
        });

        // Applies the restored state at creation too, so an unchecked stored option shows a
        // disabled picker from the start.
        if (picker != null) {
            picker.setEnabled(state);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = new Dialog( this.getActivity() );
        dialog.getWindow().requestFeature( Window.FEATURE_NO_TITLE );

        // Forwards the selection and then calls dismiss(). colorListener must be set before a color
        // can be picked.
        OnColorChangeListener listener = new OnColorChangeListener() {
            @Override
            public void onColorChanged(int color) {
                colorListener.onColorChanged(color);
                dismiss();
            }
        };

        // default layout
        ViewGroup layout = (ViewGroup) LayoutInflater.from( this.getActivity() ).inflate(R.layout.color_picker_dialog, null);

        // custom title
        if (titleRes == -1) {
            layout.findViewById(R.id.dialog_custom_title).setVisibility(View.GONE);
        } else {
            ((TextView) layout.findViewById(R.id.dialog_custom_title)).setText(titleRes);
        }

        // color selector
        ColorPickerView colorPicker = layout.findViewById(R.id.color_picker_dialog_view);
        colorPicker.setInitialColor(initialColor);
        colorPicker.setOnColorChangeListener(listener);

        // Both checkboxes are looked up even when unused, and bindCheckBox makes a checkbox
        // visible only when its option was set.
        primaryCheckBox = layout.findViewById(R.id.color_picker_dialog_checkbox);
        secondaryCheckBox = layout.findViewById(R.id.color_picker_dialog_checkbox_secondary);

        if (hasPrimary) {
            bindCheckBox(primaryCheckBox, primaryKey, primaryLabel, colorPicker);
        }

        if (hasSecondary) {
            // Bound after the primary checkbox, so primaryCheckBox.isChecked() below already
            // reflects the stored primary state.
            bindCheckBox(secondaryCheckBox, secondaryKey, secondaryLabel, null);
            // no secondary without primary
            secondaryCheckBox.setEnabled(primaryCheckBox.isChecked());
        }

        dialog.setContentView(layout);
        return dialog;
    }


    public void setInitialColor(int color) {
        initialColor = color;
    }

    public void setTitleRes(int res) {
        titleRes = res;
    }
}
