/*
 * Scans each received SMS for the low-balance phrase of the user's carrier. On a match it shows an
 * overlay window with three actions: open the cash advance screen, open the top-up web page, or
 * close. A Timer removes the overlay after 15 seconds unless the user touches it first. Every
 * close path clears visible, cancels the timer and removes the view, logging any
 * IllegalArgumentException. The windowManager, popupView, visible and hideTimer fields are shared
 * by all the listeners and are replaced on each matching message.
 */
package com.renrelin.charge;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.renrelin.ApplicationController;
import com.renrelin.CashAdvanceFragment;
import com.renrelin.R;
import com.renrelin.SingleFragmentActivity;
import com.renrelin.WebViewFragment;
import com.renrelin.smsmanager.Sms;
import com.renrelin.smsmanager.SmsListener;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class OutOfMoneyPopup implements SmsListener {
    WindowManager windowManager = null;
    View popupView;
    boolean visible = false;
    Timer hideTimer = null;
    /**
     * Maps a carrier code to the lower-case phrase searched for in the message body; the key must
     * equal getCarrierCode() exactly.
     */
    Map<String, String> messages = new HashMap<>();
    public  OutOfMoneyPopup(){
        messages.put("VIETTEL", "tai khoan goc cua quy khach hien tai chi con duoi");
        messages.put("VINA", "tai khoan chinh cua quy khach sap het");
        messages.put("MOBI", "tai khoan chinh cua quy khach chi con duoi");
    }
    @Override
    public void onSmsReceived(Sms smsMessage, final Context context) {
        String carrier = ApplicationController.getInstance().getUserInfo().getCarrierCode();
        if( carrier == null )
            return;
        String warn = messages.get(carrier);
        // A carrier with no entry in the map gets no popup.
        if (warn == null)
            return;

        // The body is lower-cased before the check, so the stored phrases must be lower case to
        // match. For example, a body containing "Tai khoan chinh cua quy khach sap het" matches
        // the VINA phrase.
        if (smsMessage.getMsg().toLowerCase().contains(warn)) {
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            // TYPE_PHONE (TYPE_APPLICATION_OVERLAY on Android 8 and later) draws over other apps
            // and needs the overlay permission.
            // FLAG_NOT_FOCUSABLE leaves key input to the app underneath.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                            ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
            // Places the popup at the right edge, centred vertically.
            params.gravity = Gravity.RIGHT | Gravity.CENTER;
            popupView = LayoutInflater.from(context).inflate(R.layout.popup_out_of_money, null, false);
            // One Timer is created per shown popup; cancelling it in any handler also drops the
            // pending auto-hide.
            hideTimer = new Timer();
            popupView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Any touch on the popup stops the auto-hide. Returning false leaves the event
                    // unconsumed, so normal touch handling goes on.
                    hideTimer.cancel();
                    return false;
                }
            });
            TextView close = (TextView) popupView.findViewById(R.id.close);
            TextView card = (TextView) popupView.findViewById(R.id.card);
            TextView advancecash = (TextView) popupView.findViewById(R.id.advancecash);
            advancecash.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent cardIntent = new Intent(context, SingleFragmentActivity.class);
                    // SingleFragmentActivity is given the class name of the fragment to host in
                    // the "fragment" extra.
                    cardIntent.putExtra("fragment", CashAdvanceFragment.class.getName());
                    // Starting an activity from a context that is not an Activity requires
                    // FLAG_ACTIVITY_NEW_TASK.
                    cardIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(cardIntent);
                    visible = false;
                    hideTimer.cancel();
                    try {
                        // removeView throws IllegalArgumentException when the view is no longer
                        // attached; it is caught so the click handler does not crash.
                        windowManager.removeView(popupView);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }
            });
            card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent cardIntent = new Intent(context, SingleFragmentActivity.class);
                    cardIntent.putExtra("fragment", WebViewFragment.class.getName());
                    // The top-up screen is the web fragment, given its start URL and its title as
                    // extras.
                    cardIntent.putExtra("url", WebViewFragment.baseUrl);
                    cardIntent.putExtra("title", "Nạp thẻ");
                    cardIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(cardIntent);
                    visible = false;
                    hideTimer.cancel();
                    try {
                        windowManager.removeView(popupView);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }
            });
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    visible = false;
                    hideTimer.cancel();
                    try {
                        windowManager.removeView(popupView);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }
            });
            windowManager.addView(popupView, params);
            // Set only after addView succeeds, so the auto-hide below removes a view that was
            // actually added.
            visible = true;

            // Built on the thread running onSmsReceived, which needs a Looper. The Timer fires on
            // its own thread, and this post brings the removal back to the thread that added the
            // view.
            final Handler handler = new Handler();
            hideTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Skips removal when a button has already closed the popup.
                            if (visible) {
                                visible = false;
                                hideTimer.cancel();
                                try {
                                    windowManager.removeView(popupView);
                                } catch (IllegalArgumentException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                }
            }, 15000);
        }
    }

}
