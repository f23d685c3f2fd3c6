package com.renrelin.smsmanager;

import android.content.Context;

/**
 * Told of each SMS as it arrives (charge/OutOfMoneyPopup, vas/VasSmsReceiver).
 */
public interface SmsListener {
    void onSmsReceived(Sms sms, Context context);
}
