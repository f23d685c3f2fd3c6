/*
 * Joins the parts of an incoming SMS into one Sms and passes it to two listeners, built fresh for
 * each broadcast.
 */
package com.renrelin.smsmanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import com.renrelin.charge.OutOfMoneyPopup;
import com.renrelin.vas.VasSmsReceiver;

/**
 * Hands each incoming SMS (its parts joined) to the app's SmsListeners: the low-balance popup and
 * the service-registration popup.
 */
public class SmsReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        SmsMessage[] parts = Telephony.Sms.Intents.getMessagesFromIntent(intent);
        // Nothing is dispatched when the intent carries no message parts.
        if (parts == null || parts.length == 0) {
            return;
        }
        StringBuilder text = new StringBuilder();
        for (SmsMessage part : parts) {
            text.append(part.getMessageBody());
        }
        // The sender is taken from the first part, and the bodies are joined in the order they
        // arrived.
        Sms sms = new Sms(parts[0].getOriginatingAddress(), text.toString(), Sms.Type.RECEIVED);
        for (SmsListener listener : new SmsListener[]{new OutOfMoneyPopup(), new VasSmsReceiver()}) {
            listener.onSmsReceived(sms, context);
        }
    }
}
