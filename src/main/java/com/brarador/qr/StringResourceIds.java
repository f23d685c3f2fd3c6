/*
 * Maps Android string resource names, as written in each Javadoc @string reference, to fixed int
 * ids. Code can pass these where a string resource id is expected, such as Resources.getString or
 * TextView.setText. Each constant's name matches its resource name, and the list runs
 * alphabetically by name with values rising in the same order. The values are literals, not
 * computed, so they give the intended text only while they equal the ids the app's resource table
 * holds for those names.
 */
package com.brarador.qr;

/**
 * Holds only public static final int constants, read as StringResourceIds.name without an
 * instance. Each is a constant expression, so it can serve as a switch case label. The values rise
 * strictly, so no two constants share an id, and comparing an id against them matches at most one
 * name.
 */
public final class StringResourceIds {
  /**
   * @string/abc_action_bar_home_description
   */
  public static final int abc_action_bar_home_description =
      2131886081;

  /**
   * @string/abc_action_bar_up_description
   */
  public static final int abc_action_bar_up_description =
      2131886082;

  /**
   * @string/abc_action_menu_overflow_description
   */
  public static final int abc_action_menu_overflow_description =
      2131886083;

  /**
   * @string/abc_action_mode_done
   */
  public static final int abc_action_mode_done =
      2131886084;

  /**
   * @string/abc_activity_chooser_view_see_all
   */
  public static final int abc_activity_chooser_view_see_all =
      2131886085;

  /**
   * @string/abc_activitychooserview_choose_application
   */
  public static final int abc_activitychooserview_choose_application =
      2131886086;

  /**
   * @string/abc_capital_off
   */
  public static final int abc_capital_off =
      2131886087;

  /**
   * @string/abc_capital_on
   */
  public static final int abc_capital_on =
      2131886088;

  /**
   * @string/abc_search_hint
   */
  public static final int abc_search_hint =
      2131886099;

  /**
   * @string/abc_searchview_description_clear
   */
  public static final int abc_searchview_description_clear =
      2131886100;

  /**
   * @string/abc_searchview_description_query
   */
  public static final int abc_searchview_description_query =
      2131886101;

  /**
   * @string/abc_searchview_description_search
   */
  public static final int abc_searchview_description_search =
      2131886102;

  /**
   * @string/abc_searchview_description_submit
   */
  public static final int abc_searchview_description_submit =
      2131886103;

  /**
   * @string/abc_searchview_description_voice
   */
  public static final int abc_searchview_description_voice =
      2131886104;

  /**
   * @string/abc_shareactionprovider_share_with
   */
  public static final int abc_shareactionprovider_share_with =
      2131886105;

  /**
   * @string/abc_shareactionprovider_share_with_application
   */
  public static final int abc_shareactionprovider_share_with_application =
      2131886106;

  /**
   * @string/abc_toolbar_collapse_description
   */
  public static final int abc_toolbar_collapse_description =
      2131886107;

  /**
   * @string/agree
   */
  public static final int agree =
      2131886116;

  /**
   * @string/amount_money
   */
  public static final int amount_money =
      2131886119;

  /**
   * @string/amount_payment
   */
  public static final int amount_payment =
      2131886120;

  /**
   * @string/app_name
   */
  public static final int app_name =
      2131886121;

  /**
   * @string/appbar_scrolling_view_behavior
   */
  public static final int appbar_scrolling_view_behavior =
      2131886122;

  /**
   * @string/bank
   */
  public static final int bank =
      2131886126;

  /**
   * @string/bottom_sheet_behavior
   */
  public static final int bottom_sheet_behavior =
      2131886130;

  /**
   * @string/branch
   */
  public static final int branch =
      2131886131;

  /**
   * @string/btn_continue
   */
  public static final int btn_continue =
      2131886132;

  /**
   * @string/cancel
   */
  public static final int cancel =
      2131886133;

  /**
   * @string/character_counter_pattern
   */
  public static final int character_counter_pattern =
      2131886137;

  /**
   * @string/code_tid
   */
  public static final int code_tid =
      2131886147;

  /**
   * @string/decide_remove_qr_item
   */
  public static final int decide_remove_qr_item =
      2131886180;

  /**
   * @string/delete_template
   */
  public static final int delete_template =
      2131886185;

  /**
   * @string/descript
   */
  public static final int descript =
      2131886186;

  /**
   * @string/disagree
   */
  public static final int disagree =
      2131886191;

  /**
   * @string/error_empty_amount_payment
   */
  public static final int error_empty_amount_payment =
      2131886232;

  /**
   * @string/error_invalid_qr_payment
   */
  public static final int error_invalid_qr_payment =
      2131886234;

  /**
   * @string/error_max_qr_pay
   */
  public static final int error_max_qr_pay =
      2131886235;

  /**
   * @string/error_merchan_id
   */
  public static final int error_merchan_id =
      2131886236;

  /**
   * @string/error_payment_type
   */
  public static final int error_payment_type =
      2131886237;

  /**
   * @string/error_same_product
   */
  public static final int error_same_product =
      2131886238;

  /**
   * @string/error_tid_id
   */
  public static final int error_tid_id =
      2131886240;

  /**
   * @string/fail_qr
   */
  public static final int fail_qr =
      2131886245;

  /**
   * @string/flash_off
   */
  public static final int flash_off =
      2131886251;

  /**
   * @string/hint_note
   */
  public static final int hint_note =
      2131886283;

  /**
   * @string/info_order
   */
  public static final int info_order =
      2131886290;

  /**
   * @string/info_payment
   */
  public static final int info_payment =
      2131886291;

  /**
   * @string/library_qr
   */
  public static final int library_qr =
      2131886307;

  /**
   * @string/merchant
   */
  public static final int merchant =
      2131886324;

  /**
   * @string/name_tid
   */
  public static final int name_tid =
      2131886375;

  /**
   * @string/notice
   */
  public static final int notice =
      2131886383;

  /**
   * @string/order_code
   */
  public static final int order_code =
      2131886391;

  /**
   * @string/password_toggle_content_description
   */
  public static final int password_toggle_content_description =
      2131886396;

  /**
   * @string/path_password_eye
   */
  public static final int path_password_eye =
      2131886397;

  /**
   * @string/path_password_eye_mask_strike_through
   */
  public static final int path_password_eye_mask_strike_through =
      2131886398;

  /**
   * @string/path_password_eye_mask_visible
   */
  public static final int path_password_eye_mask_visible =
      2131886399;

  /**
   * @string/path_password_strike_through
   */
  public static final int path_password_strike_through =
      2131886400;

  /**
   * @string/payment
   */
  public static final int payment =
      2131886402;

  /**
   * @string/payment_to
   */
  public static final int payment_to =
      2131886403;

  /**
   * @string/point_code_tid
   */
  public static final int point_code_tid =
      2131886411;

  /**
   * @string/point_name_tid
   */
  public static final int point_name_tid =
      2131886412;

  /**
   * @string/product_code
   */
  public static final int product_code =
      2131886417;

  /**
   * @string/product_id
   */
  public static final int product_id =
      2131886418;

  /**
   * @string/product_price
   */
  public static final int product_price =
      2131886419;

  /**
   * @string/product_quantity
   */
  public static final int product_quantity =
      2131886420;

  /**
   * @string/qr_des
   */
  public static final int qr_des =
      2131886425;

  /**
   * @string/qr_more
   */
  public static final int qr_more =
      2131886426;

  /**
   * @string/scanner_qr
   */
  public static final int scanner_qr =
      2131886437;

  /**
   * @string/search_menu_title
   */
  public static final int search_menu_title =
      2131886438;

  /**
   * @string/status_bar_notification_info_overflow
   */
  public static final int status_bar_notification_info_overflow =
      2131886460;

  /**
   * @string/term_payment
   */
  public static final int term_payment =
      2131886473;

  /**
   * @string/total_amount_payment
   */
  public static final int total_amount_payment =
      2131886536;

}
