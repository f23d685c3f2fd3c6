package com.brarador.qr;

import com.renrelin.R;

/**
 * Layout resources of the QR payment screens, read through the app's generated R so each id is the
 * one the build assigns.
 */
public final class LayoutIds {
    public static final int activity_browser = R.layout.activity_browser;

    public static final int activity_payment_buy_online = R.layout.activity_payment_buy_online;

    public static final int activity_payment_double_online = R.layout.activity_payment_double_online;

    public static final int activity_qr_pay = R.layout.activity_qr_pay;

    public static final int adapter_item_qr_payment = R.layout.adapter_item_qr_payment;

    public static final int adapter_item_qr_payment_single = R.layout.adapter_item_qr_payment_single;

    public static final int adapter_one_line = R.layout.adapter_one_line;

    public static final int dialog_notice = R.layout.dialog_notice;

    private LayoutIds() {
    }
}
