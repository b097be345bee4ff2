package com.dorvizo;

public final class StyleableAttrs {
    public static final class Attrs {
        public static final int[] QuickSettingsItem = R.styleable.QuickSettingsItem;
    }
}
