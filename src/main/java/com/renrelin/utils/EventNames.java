/*
 * Groups the string values used as event categories, actions and screen names. All of them are
 * lowercase words joined by underscores, and the private constructor keeps the class a pure holder
 * of constants.
 */
package com.renrelin.utils;

/** Category, action and screen names of the analytics events (ApplicationController.logEvent). */
public final class EventNames {
    /**
     * Category values, the broad group an event is filed under.
     */
    public static final String CATEGORY = "utility";
    public static final String CATEGORY_PAYMENT = "payment";
    public static final String CATEGORY_PROMOTION = "promotion";
    public static final String CATEGORY_TOPUP = "topup";
    public static final String ADS_CATEGORY = "ads";

    /**
     * Action and screen names. ACTION_TOPUP and CATEGORY_TOPUP share the value "topup", so only
     * the slot the string fills in an event tells them apart.
     */
    public static final String ACTION = "action";
    public static final String ACTION_ADD_PROMOTION = "add_promotion";
    public static final String ACTION_BUY_CARD = "buy_card";
    public static final String ACTION_CHECK_PRICE = "check_price";
    public static final String ACTION_RECHARGE = "recharge";
    public static final String ACTION_TOPUP = "topup";
    public static final String ADS_CLICK = "ads_click";
    public static final String ATM_FORM = "atm_form";
    public static final String BANK_TRANSFER = "bank_transfer";
    public static final String CALL_ME_BACK = "call_me_back";
    public static final String CASH_ADVANCE = "cash_advance";
    public static final String DEPOSIT = "deposit";
    public static final String DEPOSIT_SMARTLINK = "deposit_smartlink";
    public static final String DEPOSIT_TRANSFER = "deposit_transfer";
    public static final String LOGIN = "login";
    public static final String SEND_SMS = "send_sms";
    public static final String SHARE = "share";
    public static final String FRAGMENT_SHARE = "fragment_share";

    private EventNames() {
    }
}
