/*
 * Maps view and attribute id names to int identifiers as public static final fields, with no
 * methods. Most values are written inline and are compile-time constants, which other classes copy
 * into their own code when compiled; changing one reaches those classes only after they are
 * recompiled. The remaining fields are blank finals assigned in the static block, so callers read
 * them from this class at run time, and they cannot be used as switch case labels. Fields are
 * listed in character order of their names, and their values rise in that same order, with gaps.
 */
package com.brarador.qr;

public final class IdRes {
    /**
     * action0 at 0x7f0a0035 is followed by action_bar at 0x7f0a0038 because '0' sorts before '_'.
     * The skipped values show that no identifier can be reached by adding an offset to another.
     */
    public static final int action0 = 0x7f0a0035;

    public static final int action_bar = 0x7f0a0038;

    public static final int action_bar_activity_content = 0x7f0a0039;

    public static final int action_bar_container = 0x7f0a003a;

    public static final int action_bar_root = 0x7f0a003b;

    public static final int action_bar_spinner = 0x7f0a003c;

    public static final int action_bar_subtitle = 0x7f0a003d;

    public static final int action_bar_title = 0x7f0a003e;

    public static final int action_container = 0x7f0a0042;

    public static final int action_context_bar = 0x7f0a0043;

    public static final int action_divider = 0x7f0a0047;

    public static final int action_image = 0x7f0a004a;

    public static final int action_menu_divider = 0x7f0a004d;

    public static final int action_menu_presenter = 0x7f0a004e;

    public static final int action_mode_bar = 0x7f0a004f;

    public static final int action_mode_bar_stub = 0x7f0a0050;

    public static final int action_mode_close_button = 0x7f0a0051;

    public static final int action_text = 0x7f0a0057;

    public static final int actions = 0x7f0a005a;

    public static final int activity_chooser_view_content = 0x7f0a005b;

    /**
     * The first blank final: it has no initializer and takes 0x7f0a0060 from the static block,
     * which keeps it out of compile-time inlining and out of switch labels.
     */
    public static final int add;

    public static final int alertTitle = 0x7f0a0073;

    public static final int all = 0x7f0a0074;

    public static final int always = 0x7f0a0078;

    public static final int amount;

    public static final int auto = 0x7f0a0084;

    public static final int beginning = 0x7f0a009b;

    public static final int bottom = 0x7f0a00b1;

    /**
     * bt_left and bt_right sort ahead of btn_left because after "bt" the next characters are '_'
     * and 'n', and '_' comes first. Their values 0x7f0a00bd and 0x7f0a00be sit below btn_left's
     * 0x7f0a00c9.
     */
    public static final int bt_left;

    public static final int bt_right;

    public static final int btn_left;

    public static final int btn_more;

    public static final int btn_right = 0x7f0a00d1;

    public static final int btn_submit;

    public static final int buttonPanel = 0x7f0a00d6;

    public static final int cancel_action = 0x7f0a00e6;

    public static final int center = 0x7f0a0108;

    public static final int center_horizontal = 0x7f0a010b;

    public static final int center_vertical = 0x7f0a010c;

    public static final int checkbox = 0x7f0a0119;

    public static final int chronometer = 0x7f0a0123;

    public static final int clip_horizontal = 0x7f0a012a;

    public static final int clip_vertical = 0x7f0a012b;

    /**
     * A name that is a prefix of another sorts first, so collapse (0x7f0a012f) sits just below
     * collapseActionView (0x7f0a0130).
     */
    public static final int collapse;

    public static final int collapseActionView = 0x7f0a0130;

    public static final int contentPanel = 0x7f0a013f;

    public static final int custom = 0x7f0a015f;

    public static final int customPanel = 0x7f0a0160;

    public static final int decor_content_parent = 0x7f0a0178;

    public static final int default_activity_button = 0x7f0a0179;

    public static final int delete;

    public static final int descript;

    public static final int design_bottom_sheet = 0x7f0a0184;

    public static final int design_menu_item_action_area = 0x7f0a0185;

    public static final int design_menu_item_action_area_stub = 0x7f0a0186;

    public static final int design_menu_item_text = 0x7f0a0187;

    public static final int design_navigation_view = 0x7f0a0188;

    public static final int disableHome = 0x7f0a0198;

    public static final int edit_query = 0x7f0a01ac;

    public static final int end = 0x7f0a01c6;

    public static final int end_padder = 0x7f0a01c9;

    public static final int enterAlways = 0x7f0a01cb;

    public static final int enterAlwaysCollapsed = 0x7f0a01cc;

    public static final int exitUntilCollapsed = 0x7f0a01d7;

    public static final int expand_activities_button = 0x7f0a01da;

    public static final int expanded_menu = 0x7f0a01db;

    public static final int fill = 0x7f0a01ee;

    public static final int fill_horizontal = 0x7f0a01ef;

    public static final int fill_vertical = 0x7f0a01f0;

    public static final int fixed = 0x7f0a01f9;

    /**
     * Deferred fields interleave with inline ones in name order: flash_icon (0x7f0a01fc) lies
     * between fixed (0x7f0a01f9) and frame_qrcode_view (0x7f0a0206).
     */
    public static final int flash_icon;

    public static final int frame_qrcode_view = 0x7f0a0206;

    public static final int home = 0x7f0a025b;

    public static final int homeAsUp = 0x7f0a025c;

    public static final int icon = 0x7f0a0261;

    public static final int icon_group = 0x7f0a0263;

    public static final int ifRoom = 0x7f0a026b;

    public static final int image = 0x7f0a026d;

    public static final int info = 0x7f0a0285;

    public static final int item_touch_helper_previous_elevation = 0x7f0a02ae;

    /**
     * Follows item_touch_helper_previous_elevation (0x7f0a02ae) with 0x7f0a02af, since '_' sorts
     * before 's'.
     */
    public static final int items;

    public static final int largeLabel = 0x7f0a02c4;

    public static final int left = 0x7f0a02d7;

    public static final int libary_btn;

    /**
     * line1 is 0x7f0a02e0 and line3 is 0x7f0a02e2; no field here holds the value between them,
     * another of the gaps.
     */
    public static final int line1 = 0x7f0a02e0;

    public static final int line3 = 0x7f0a02e2;

    public static final int listMode = 0x7f0a02e8;

    public static final int list_item = 0x7f0a02ea;

    public static final int marchant_support;

    public static final int masked = 0x7f0a0327;

    public static final int media_actions = 0x7f0a033e;

    public static final int middle = 0x7f0a0347;

    public static final int mini = 0x7f0a0351;

    public static final int multiply = 0x7f0a0376;

    public static final int navigation_header_container = 0x7f0a0384;

    public static final int never = 0x7f0a0389;

    public static final int none = 0x7f0a0396;

    public static final int normal = 0x7f0a0397;

    public static final int note;

    public static final int notification_background = 0x7f0a0399;

    public static final int notification_main_column = 0x7f0a039a;

    public static final int notification_main_column_container = 0x7f0a039b;

    public static final int parallax = 0x7f0a03b3;

    public static final int parentPanel = 0x7f0a03b5;

    public static final int payment_to;

    public static final int pin = 0x7f0a03d6;

    public static final int product_code;

    public static final int product_name;

    public static final int product_price;

    public static final int progress_circular = 0x7f0a03f4;

    public static final int progress_horizontal = 0x7f0a03f6;

    public static final int quantity;

    public static final int radio = 0x7f0a0418;

    public static final int right = 0x7f0a0441;

    public static final int right_icon = 0x7f0a0442;

    public static final int right_side = 0x7f0a0443;

    public static final int screen = 0x7f0a0475;

    public static final int scroll = 0x7f0a0476;

    public static final int scrollIndicatorDown = 0x7f0a0477;

    public static final int scrollIndicatorUp = 0x7f0a0478;

    public static final int scrollView = 0x7f0a0479;

    public static final int scrollable = 0x7f0a047a;

    public static final int search_badge = 0x7f0a047d;

    public static final int search_bar = 0x7f0a047e;

    public static final int search_button = 0x7f0a047f;

    public static final int search_close_btn = 0x7f0a0480;

    public static final int search_edit_frame = 0x7f0a0482;

    public static final int search_go_btn = 0x7f0a0483;

    public static final int search_mag_icon = 0x7f0a0484;

    public static final int search_plate = 0x7f0a0485;

    public static final int search_src_text = 0x7f0a0486;

    public static final int search_voice_btn = 0x7f0a0487;

    public static final int select_dialog_listview = 0x7f0a0488;

    public static final int shortcut = 0x7f0a0499;

    public static final int showCustom = 0x7f0a049b;

    public static final int showHome = 0x7f0a049c;

    public static final int showTitle = 0x7f0a049f;

    public static final int smallLabel = 0x7f0a04ae;

    public static final int snackbar_action = 0x7f0a04b8;

    public static final int snackbar_text = 0x7f0a04b9;

    public static final int snap = 0x7f0a04ba;

    public static final int spacer = 0x7f0a04c2;

    public static final int split_action_bar = 0x7f0a04c8;

    public static final int src_atop = 0x7f0a04cb;

    public static final int src_in = 0x7f0a04cc;

    public static final int src_over = 0x7f0a04cd;

    public static final int start = 0x7f0a04cf;

    public static final int status_bar_latest_event_content = 0x7f0a04d8;

    public static final int sub;

    public static final int submenuarrow = 0x7f0a04f0;

    public static final int submit_area = 0x7f0a04f2;

    public static final int tabMode = 0x7f0a04ff;

    public static final int text = 0x7f0a0518;

    public static final int text2 = 0x7f0a051a;

    public static final int textSpacerNoButtons = 0x7f0a051c;

    public static final int textSpacerNoTitle = 0x7f0a051d;

    public static final int textinput_counter = 0x7f0a0528;

    public static final int textinput_error = 0x7f0a0529;

    public static final int tid_name;

    public static final int time = 0x7f0a053a;

    /**
     * title (0x7f0a0541), titleDividerNoCustom (0x7f0a0542), title_page (0x7f0a0543) and
     * title_template (0x7f0a0544) show that a bare prefix comes first, then mixed-case names, then
     * underscored ones, because 'D' sorts before '_'.
     */
    public static final int title;

    public static final int titleDividerNoCustom = 0x7f0a0542;

    public static final int title_page;

    public static final int title_template = 0x7f0a0544;

    public static final int top = 0x7f0a054e;

    public static final int topPanel = 0x7f0a0550;

    public static final int total_amount;

    public static final int touch_outside = 0x7f0a0565;

    public static final int transition_current_scene = 0x7f0a056e;

    public static final int transition_scene_layoutid_cache = 0x7f0a0571;

    public static final int tv_content;

    public static final int tv_title;

    public static final int up = 0x7f0a05e0;

    public static final int useLogo = 0x7f0a05e6;

    public static final int videoSurface;

    public static final int view_offset_helper = 0x7f0a060b;

    public static final int visible = 0x7f0a0611;

    public static final int webs;

    public static final int withText = 0x7f0a0633;

    public static final int wrap_content = 0x7f0a0636;

    public static final int wrap_tid;

    /**
     * The last field. Any new blank final added to the list needs a matching assignment in the
     * static block, or compilation fails.
     */
    public static final int wrap_total;

    static {
        // Each blank final above is assigned here exactly once, as Java requires, in the same name
        // order as the declarations. Moving a value into its declaration would turn that field
        // into a compile-time constant.
        add = 0x7f0a0060;
        amount = 0x7f0a0079;
        bt_left = 0x7f0a00bd;
        bt_right = 0x7f0a00be;
        btn_left = 0x7f0a00c9;
        btn_more = 0x7f0a00cc;
        btn_submit = 0x7f0a00d2;
        collapse = 0x7f0a012f;
        delete = 0x7f0a017a;
        descript = 0x7f0a0182;
        flash_icon = 0x7f0a01fc;
        items = 0x7f0a02af;
        libary_btn = 0x7f0a02db;
        marchant_support = 0x7f0a0323;
        note = 0x7f0a0398;
        payment_to = 0x7f0a03bf;
        product_code = 0x7f0a03ee;
        product_name = 0x7f0a03ef;
        product_price = 0x7f0a03f0;
        quantity = 0x7f0a040c;
        sub = 0x7f0a04e2;
        tid_name = 0x7f0a0538;
        title = 0x7f0a0541;
        title_page = 0x7f0a0543;
        total_amount = 0x7f0a055c;
        tv_content = 0x7f0a057a;
        tv_title = 0x7f0a0581;
        videoSurface = 0x7f0a0604;
        webs = 0x7f0a062b;
        wrap_tid = 0x7f0a0637;
        // The block runs when IdRes is initialized, which reading any of these assigned fields
        // triggers; reading an inline constant does not, since the caller already holds its value.
        wrap_total = 0x7f0a0638;
    }
}
