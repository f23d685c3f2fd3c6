/*
 * Maps color resource names to int identifiers as public static final fields, with no methods.
 * Most values are written inline. The two qr_ fields are blank finals assigned in the static
 * block, so they are not compile-time constants: other classes read them from this class at run
 * time, and they cannot serve as switch case labels. Inline values are copied into each class that
 * uses them when that class is compiled, so changing one reaches those classes only after they are
 * recompiled. Fields are listed in character order of their names, and their values rise in that
 * same order.
 */
package com.brarador.qr;

public final class ColorRes {
    /**
     * The lowest value in the table; abc_background_cache_hint_selector_material_light follows at
     * 0x7f060001.
     */
    public static final int abc_background_cache_hint_selector_material_dark = 0x7f060000;

    public static final int abc_background_cache_hint_selector_material_light = 0x7f060001;

    public static final int abc_btn_colored_borderless_text_material = 0x7f060002;

    public static final int abc_btn_colored_text_material = 0x7f060003;

    public static final int abc_color_highlight_material = 0x7f060004;

    /**
     * Values jump from 0x7f060004 to 0x7f060007 here, so the identifiers are not a contiguous
     * range and none can be found by adding an offset to another.
     */
    public static final int abc_hint_foreground_material_dark = 0x7f060007;

    public static final int abc_hint_foreground_material_light = 0x7f060008;

    public static final int abc_primary_text_disable_only_material_dark = 0x7f060009;

    public static final int abc_primary_text_disable_only_material_light = 0x7f06000a;

    public static final int abc_primary_text_material_dark = 0x7f06000b;

    public static final int abc_primary_text_material_light = 0x7f06000c;

    public static final int abc_search_url_text = 0x7f06000d;

    public static final int abc_search_url_text_normal = 0x7f06000e;

    public static final int abc_search_url_text_pressed = 0x7f06000f;

    public static final int abc_search_url_text_selected = 0x7f060010;

    public static final int abc_secondary_text_material_dark = 0x7f060011;

    public static final int abc_secondary_text_material_light = 0x7f060012;

    public static final int abc_tint_btn_checkable = 0x7f060013;

    public static final int abc_tint_default = 0x7f060014;

    public static final int abc_tint_edittext = 0x7f060015;

    public static final int abc_tint_seek_thumb = 0x7f060016;

    public static final int abc_tint_spinner = 0x7f060017;

    public static final int abc_tint_switch_track = 0x7f060018;

    public static final int accent_material_dark = 0x7f06001a;

    public static final int accent_material_light = 0x7f06001b;

    public static final int background_floating_material_dark = 0x7f060023;

    public static final int background_floating_material_light = 0x7f060024;

    public static final int background_material_dark = 0x7f060025;

    public static final int background_material_light = 0x7f060026;

    public static final int border_input_default = 0x7f06002e;

    public static final int bright_foreground_disabled_material_dark = 0x7f06002f;

    public static final int bright_foreground_disabled_material_light = 0x7f060030;

    public static final int bright_foreground_inverse_material_dark = 0x7f060031;

    public static final int bright_foreground_inverse_material_light = 0x7f060032;

    public static final int bright_foreground_material_dark = 0x7f060033;

    public static final int bright_foreground_material_light = 0x7f060034;

    public static final int button_material_dark = 0x7f060035;

    public static final int button_material_light = 0x7f060036;

    /**
     * colorPrimary (0x7f06004b) and colorPrimaryDark (0x7f060051) come before color_hint
     * (0x7f060056) because uppercase 'P' has a lower character code than '_'.
     */
    public static final int colorPrimary = 0x7f06004b;

    public static final int colorPrimaryDark = 0x7f060051;

    public static final int color_hint = 0x7f060056;

    public static final int color_icon = 0x7f060057;

    public static final int color_text = 0x7f060058;

    public static final int color_touch = 0x7f060059;

    public static final int design_bottom_navigation_shadow_color = 0x7f06006c;

    public static final int design_error = 0x7f060088;

    public static final int design_fab_shadow_end_color = 0x7f060089;

    public static final int design_fab_shadow_mid_color = 0x7f06008a;

    public static final int design_fab_shadow_start_color = 0x7f06008b;

    public static final int design_fab_stroke_end_inner_color = 0x7f06008c;

    public static final int design_fab_stroke_end_outer_color = 0x7f06008d;

    public static final int design_fab_stroke_top_inner_color = 0x7f06008e;

    public static final int design_fab_stroke_top_outer_color = 0x7f06008f;

    public static final int design_snackbar_background_color = 0x7f060091;

    public static final int dim_foreground_disabled_material_dark = 0x7f060092;

    public static final int dim_foreground_disabled_material_light = 0x7f060093;

    public static final int dim_foreground_material_dark = 0x7f060094;

    public static final int dim_foreground_material_light = 0x7f060095;

    public static final int foreground_material_dark = 0x7f06009d;

    public static final int foreground_material_light = 0x7f06009e;

    public static final int highlighted_text_material_dark = 0x7f0600a7;

    public static final int highlighted_text_material_light = 0x7f0600a8;

    public static final int material_blue_grey_800 = 0x7f0600c5;

    public static final int material_blue_grey_900 = 0x7f0600c7;

    public static final int material_blue_grey_950 = 0x7f0600c9;

    public static final int material_deep_teal_200 = 0x7f0600cb;

    public static final int material_deep_teal_500 = 0x7f0600cd;

    public static final int material_grey_100 = 0x7f0600d8;

    public static final int material_grey_300 = 0x7f0600da;

    /**
     * material_grey_50 falls between 300 and 600 because names are compared one character at a
     * time: '5' follows '3' and precedes '6', so 0x7f0600dd sits between 0x7f0600da and
     * 0x7f0600df.
     */
    public static final int material_grey_50 = 0x7f0600dd;

    public static final int material_grey_600 = 0x7f0600df;

    public static final int material_grey_800 = 0x7f0600e0;

    public static final int material_grey_850 = 0x7f0600e1;

    public static final int material_grey_900 = 0x7f0600e2;

    public static final int notification_action_color_filter = 0x7f060138;

    public static final int notification_icon_bg_color = 0x7f060139;

    public static final int notification_material_background_media_default_color = 0x7f06013a;

    public static final int page = 0x7f06013b;

    public static final int primary_dark_material_dark = 0x7f06013d;

    public static final int primary_dark_material_light = 0x7f06013e;

    public static final int primary_material_dark = 0x7f06013f;

    public static final int primary_material_light = 0x7f060140;

    public static final int primary_text_default_material_dark = 0x7f060141;

    public static final int primary_text_default_material_light = 0x7f060142;

    public static final int primary_text_disabled_material_dark = 0x7f060143;

    public static final int primary_text_disabled_material_light = 0x7f060144;

    /**
     * Has no initializer here and gets its value in the static block below, so it is read through
     * this class at run time rather than copied into callers.
     */
    public static final int qr_background_default;

    /**
     * Also deferred, and it still follows the name order: 0x7f060146 comes after
     * qr_background_default's 0x7f060145 and before ripple_material_dark's 0x7f06014c.
     */
    public static final int qr_border_default;

    public static final int ripple_material_dark = 0x7f06014c;

    public static final int ripple_material_light = 0x7f06014d;

    public static final int secondary_text_default_material_dark = 0x7f06014f;

    public static final int secondary_text_default_material_light = 0x7f060150;

    public static final int secondary_text_disabled_material_dark = 0x7f060151;

    public static final int secondary_text_disabled_material_light = 0x7f060152;

    public static final int switch_thumb_disabled_material_dark = 0x7f060158;

    public static final int switch_thumb_disabled_material_light = 0x7f060159;

    public static final int switch_thumb_material_dark = 0x7f06015a;

    public static final int switch_thumb_material_light = 0x7f06015b;

    public static final int switch_thumb_normal_material_dark = 0x7f06015c;

    /**
     * The highest value in the table, and the last name in sort order.
     */
    public static final int switch_thumb_normal_material_light = 0x7f06015d;

    static {
        // Each blank final must be assigned exactly once here, or the class does not compile. This
        // block runs when ColorRes is initialized, which reading a qr_ field triggers and reading
        // an inline constant does not.
        qr_background_default = 0x7f060145;
        qr_border_default = 0x7f060146;
    }
}
