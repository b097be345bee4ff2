/*
 * Holds integer resource ids as constants, grouped into nested classes for attributes, styleable
 * attribute sets and views. Each styleable set is an int array of attribute ids in ascending
 * order. Each set also has index constants that give one attribute's position in that array, so
 * code reading a set's attributes looks each one up by array index. Ids within a group share their
 * upper bytes (0x7f03 for attributes, 0x7f08 for views). Every styleable entry written as
 * 2130903xxx equals an AttrIds value in decimal.
 */
package android.support.resources;

public final class ResourceIds {
  /**
   * Attribute ids; for example alpha, 0x7f030027, is 2130903079 in decimal and appears at index 2
   * of StyleableIds.ColorStateListItem.
   */
  public static final class AttrIds {
    public static final int alpha = 0x7f030027;

    public static final int font = 0x7f030074;

    public static final int fontProviderAuthority = 0x7f030076;

    public static final int fontProviderCerts = 0x7f030077;

    public static final int fontProviderFetchStrategy = 0x7f030078;

    public static final int fontProviderFetchTimeout = 0x7f030079;

    public static final int fontProviderPackage = 0x7f03007a;

    public static final int fontProviderQuery = 0x7f03007b;

    public static final int fontStyle = 0x7f03007c;

    public static final int fontVariationSettings = 0x7f03007d;

    public static final int fontWeight = 0x7f03007e;

    public static final int ttcIndex = 0x7f03010a;
  }

  /**
   * Index constants are positions in the matching sorted array, not in declaration order: in
   * FontFamilyFont, android_fontWeight is 1 while android_fontStyle, declared before it, is 2.
   */
  public static final class StyleableIds {
    public static final int[] ColorStateListItem =
        new int[] {16843173, 16843551, 2130903079};

    /**
     * Points at the third entry, 2130903079, which equals AttrIds.alpha.
     */
    public static final int ColorStateListItem_alpha = 2;

    public static final int ColorStateListItem_android_alpha = 1;

    public static final int ColorStateListItem_android_color = 0;

    /**
     * The six entries are AttrIds.fontProviderAuthority through fontProviderQuery (0x7f030076 to
     * 0x7f03007b) in order, so the index constants run 0 to 5.
     */
    public static final int[] FontFamily =
        new int[] {2130903158, 2130903159, 2130903160, 2130903161, 2130903162, 2130903163};

    public static final int FontFamily_fontProviderAuthority = 0;

    public static final int FontFamily_fontProviderCerts = 1;

    public static final int FontFamily_fontProviderFetchStrategy = 2;

    public static final int FontFamily_fontProviderFetchTimeout = 3;

    public static final int FontFamily_fontProviderPackage = 4;

    public static final int FontFamily_fontProviderQuery = 5;

    /**
     * The first five entries pair with the android_ index constants 0 to 4 and the last five with
     * the unprefixed ones 5 to 9; for example index 9 holds 2130903306, which is AttrIds.ttcIndex.
     */
    public static final int[] FontFamilyFont =
        new int[] {16844082, 16844083, 16844095, 16844143, 16844144, 2130903156, 2130903164,
            2130903165, 2130903166, 2130903306};

    public static final int FontFamilyFont_android_font = 0;

    public static final int FontFamilyFont_android_fontStyle = 2;

    public static final int FontFamilyFont_android_fontVariationSettings = 4;

    public static final int FontFamilyFont_android_fontWeight = 1;

    public static final int FontFamilyFont_android_ttcIndex = 3;

    public static final int FontFamilyFont_font = 5;

    public static final int FontFamilyFont_fontStyle = 6;

    public static final int FontFamilyFont_fontVariationSettings = 7;

    public static final int FontFamilyFont_fontWeight = 8;

    public static final int FontFamilyFont_ttcIndex = 9;

    /**
     * Twelve entries, each indexed by an android_ constant; startColor is 0 and endColor 1, while
     * centerColor sits at 7, after tileMode at 6, following the ascending id order.
     */
    public static final int[] GradientColor = new int[] {16843165, 16843166, 16843169,
        16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};

    public static final int GradientColor_android_centerColor = 7;

    public static final int GradientColor_android_centerX = 3;

    public static final int GradientColor_android_centerY = 4;

    public static final int GradientColor_android_endColor = 1;

    public static final int GradientColor_android_endX = 10;

    public static final int GradientColor_android_endY = 11;

    public static final int GradientColor_android_gradientRadius = 5;

    public static final int GradientColor_android_startColor = 0;

    public static final int GradientColor_android_startX = 8;

    public static final int GradientColor_android_startY = 9;

    public static final int GradientColor_android_tileMode = 6;

    public static final int GradientColor_android_type = 2;

    /**
     * Color is at index 0 and offset at index 1; the first entry equals the first entry of
     * ColorStateListItem.
     */
    public static final int[] GradientColorItem =
        new int[] {16843173, 16844052};

    public static final int GradientColorItem_android_color = 0;

    public static final int GradientColorItem_android_offset = 1;
  }

  /**
   * View ids, unique and ascending in declaration order but not contiguous: 0x7f080012 is followed
   * by 0x7f080014.
   */
  public static final class ViewIds {
    public static final int action_container = 0x7f080012;

    public static final int action_divider = 0x7f080014;

    public static final int action_image = 0x7f080015;

    public static final int action_text = 0x7f08001b;

    public static final int actions = 0x7f08001c;

    public static final int async = 0x7f080022;

    public static final int blocking = 0x7f080024;

    public static final int chronometer = 0x7f08002f;

    public static final int forever = 0x7f08004e;

    public static final int icon = 0x7f080053;

    public static final int icon_group = 0x7f080054;

    public static final int info = 0x7f080057;

    public static final int italic = 0x7f080058;

    public static final int line1 = 0x7f08005d;

    public static final int line3 = 0x7f08005e;

    public static final int normal = 0x7f08006d;

    public static final int notification_background = 0x7f08006e;

    public static final int notification_main_column = 0x7f08006f;

    public static final int notification_main_column_container = 0x7f080070;

    public static final int right_icon = 0x7f080086;

    public static final int right_side = 0x7f080087;

    public static final int tag_transition_group = 0x7f0800aa;

    public static final int tag_unhandled_key_event_manager = 0x7f0800ab;

    public static final int tag_unhandled_key_listeners = 0x7f0800ac;

    public static final int text = 0x7f0800ad;

    public static final int text2 = 0x7f0800ae;

    public static final int time = 0x7f0800b1;

    public static final int title = 0x7f0800b5;
  }
}
