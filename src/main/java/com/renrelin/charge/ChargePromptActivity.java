/*
 * Creates an AlarmReceiver bound to the application context, has it show its popup, and finishes
 * at once, so this activity shows no screen of its own.
 */
package com.renrelin.charge;

import android.app.Activity;
import android.os.Bundle;
import android.os.PersistableBundle;

import com.renrelin.promotion.AlarmReceiver;

public class ChargePromptActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
        AlarmReceiver alarmReceiver = new AlarmReceiver();
        alarmReceiver.setContext(getApplicationContext());
        alarmReceiver.showPopup();
        this.finish();
    }
}
