package com.renrelin.smsmanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import com.renrelin.charge.OutOfMoneyPopup;
import com.renrelin.vas.VasSmsReceiver;

/**
 * Receives the system's SMS_RECEIVED broadcast and tells the app's SmsListeners
 * (vas/VasSmsReceiver, charge/OutOfMoneyPopup) of the message it carries; the parts of a long
 * message are joined.
 */
public class SmsReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        SmsMessage[] parts = Telephony.Sms.Intents.getMessagesFromIntent(intent);
        if (parts == null || parts.length == 0) {
            return;
        }
        StringBuilder text = new StringBuilder();
        for (SmsMessage part : parts) {
            text.append(part.getMessageBody());
        }
        Sms sms = new Sms(parts[0].getOriginatingAddress(), text.toString(), Sms.Type.RECEIVED);
        SmsListener[] listeners = {new VasSmsReceiver(), new OutOfMoneyPopup()};
        for (SmsListener listener : listeners) {
            listener.onSmsReceived(sms, context.getApplicationContext());
        }
    }
}
