/*
 * Shows the popup_call_cost_v4 layout as a full activity screen and looks up its ad container
 * after the layout is set.
 */
package com.renrelin;

import android.app.Activity;
import android.os.Bundle;
import android.widget.RelativeLayout;

public class CallEndActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_call_cost_v4);
        RelativeLayout bannerLayout = (RelativeLayout) findViewById(R.id.adViewContainer);
    }
}
