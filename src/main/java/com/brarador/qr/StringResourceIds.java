package com.brarador.qr;

import com.renrelin.R;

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
      R.string.agree;

  /**
   * @string/amount_money
   */
  public static final int amount_money =
      R.string.amount_money;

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
      R.string.bank;

  /**
   * @string/bottom_sheet_behavior
   */
  public static final int bottom_sheet_behavior =
      2131886130;

  /**
   * @string/branch
   */
  public static final int branch =
      R.string.branch;

  /**
   * @string/btn_continue
   */
  public static final int btn_continue =
      2131886132;

  /**
   * @string/cancel
   */
  public static final int cancel =
      R.string.cancel;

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
      R.string.decide_remove_qr_item;

  /**
   * @string/delete_template
   */
  public static final int delete_template =
      R.string.delete_template;

  /**
   * @string/descript
   */
  public static final int descript =
      R.string.descript;

  /**
   * @string/disagree
   */
  public static final int disagree =
      2131886191;

  /**
   * @string/error_empty_amount_payment
   */
  public static final int error_empty_amount_payment =
      R.string.error_empty_amount_payment;

  /**
   * @string/error_invalid_qr_payment
   */
  public static final int error_invalid_qr_payment =
      R.string.error_invalid_qr_payment;

  /**
   * @string/error_max_qr_pay
   */
  public static final int error_max_qr_pay =
      R.string.error_max_qr_pay;

  /**
   * @string/error_merchan_id
   */
  public static final int error_merchan_id =
      R.string.error_merchan_id;

  /**
   * @string/error_payment_type
   */
  public static final int error_payment_type =
      R.string.error_payment_type;

  /**
   * @string/error_same_product
   */
  public static final int error_same_product =
      R.string.error_same_product;

  /**
   * @string/error_tid_id
   */
  public static final int error_tid_id =
      R.string.error_tid_id;

  /**
   * @string/fail_qr
   */
  public static final int fail_qr =
      R.string.fail_qr;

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
      R.string.info_payment;

  /**
   * @string/library_qr
   */
  public static final int library_qr =
      2131886307;

  /**
   * @string/merchant
   */
  public static final int merchant =
      R.string.merchant;

  /**
   * @string/name_tid
   */
  public static final int name_tid =
      R.string.name_tid;

  /**
   * @string/notice
   */
  public static final int notice =
      R.string.notice;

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
      R.string.point_code_tid;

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
      R.string.product_id;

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
      R.string.scanner_qr;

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
      R.string.term_payment;

  /**
   * @string/total_amount_payment
   */
  public static final int total_amount_payment =
      2131886536;

}
