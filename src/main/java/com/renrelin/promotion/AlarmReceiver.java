/*
 * Posts a promotion notification when a broadcast carries a non-empty "message" extra, and can
 * separately show a floating charge prompt over other apps. The notification opens the promotion
 * tab and has one action that opens fast top-up, going through login first when no account token
 * is stored. showPopup adds the prompt window, slides it in with one of three random animation
 * pairs, and removes it after the slide-out on close or after 15 seconds, or at once on a card
 * tap. The fields carry popup state between these callbacks.
 */
package com.renrelin.promotion;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;

import com.renrelin.ApplicationController;
import com.renrelin.MainActivity2;
import com.renrelin.R;
import com.renrelin.SingleFragmentActivity;
import com.renrelin.card.LoginFragment;
import com.renrelin.card.TopupInfo;
import com.renrelin.card.TopupRequestFragment;
import com.renrelin.notify.GcmIntentService;

import java.util.Timer;
import java.util.TimerTask;

public class AlarmReceiver extends BroadcastReceiver {

    /**
     * Set by setContext or onReceive; showPopup and its listeners read it, so it must be non-null
     * before showPopup runs.
     */
    Context context;
    WindowManager windowManager = null;
    /**
     * True from the slide-in until removal; whichever of the card tap or the end of the slide-out
     * runs first clears it, so the end-of-animation path removes the window at most once.
     */
    boolean popupShown = false;
    View popupView;
    Animation inAnimation;
    Animation outAnimation;
    /**
     * Created anew by each showPopup; touching the prompt, closing it or tapping the card cancels
     * it, which stops the 15-second auto-hide.
     */
    Timer timer = null;

    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;

        // The millisecond clock truncated to int, used as the request code of the content
        // PendingIntent so each notification gets its own intent.
        int jobId = (int) System.currentTimeMillis();
        String message = intent.getStringExtra("message");
        if (!TextUtils.isEmpty(message)) {
            NotificationManager mNotificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);

            // Shared static counter; after the increment it is both this notification's id and the
            // action's "notification_id" extra, so each post gets a new id instead of replacing
            // the last one.
            GcmIntentService.jobId++;
            Intent notificationIntent = new Intent(context, SingleFragmentActivity.class);
            notificationIntent.putExtra("fragment", PromotionFragment.class.getName());
            notificationIntent.putExtra("tab", "promotion");

            // FLAG_UPDATE_CURRENT replaces the extras of a matching pending intent; FLAG_IMMUTABLE
            // keeps receivers from altering it, and Android 12 and later require a mutability
            // flag.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, jobId, notificationIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            ApplicationController.getInstance().setRatingPrompted(true);
            // Notification channels exist only from Android 8; creating one whose id already
            // exists keeps the existing channel, so repeating this on each broadcast still leaves
            // a single channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mNotificationManager.createNotificationChannel(new NotificationChannel("PAYPO_01", "PAYPO_NOTIFY", NotificationManager.IMPORTANCE_HIGH));
            }
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                    context, "PAYPO_01");

            mBuilder.setSmallIcon(R.mipmap.ic_launcher);

            mBuilder.setContentTitle(context.getString(R.string.app_name));

            NotificationCompat.BigTextStyle notiStyle = new NotificationCompat.BigTextStyle();
            notiStyle.bigText((message));
            mBuilder.setStyle(notiStyle);

            mBuilder.setContentText((message));
            mBuilder.setContentIntent(pendingIntent);
            mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            // Priority takes effect below Android 8; from Android 8 on, the channel's high
            // importance decides instead.
            mBuilder.setPriority(Notification.PRIORITY_MAX);

            addNotificationAction(context, mBuilder);

            Notification notification = mBuilder.build();
            // Auto-cancel removes the notification once its content is tapped.
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            mNotificationManager.notify(GcmIntentService.jobId, notification);
        }

    }

    /**
     * Adds the "NẠP THẺ NGAY" button, which opens MainActivity2 on the fast top-up screen and
     * carries the current notification id.
     */
    private void addNotificationAction(Context context, NotificationCompat.Builder mBuilder) {
        Intent intent = new Intent(context, MainActivity2.class);
        // Without a token the login screen is requested first, with the top-up screen named as
        // next_fragment.
        if (ApplicationController.getInstance().getAccount().getToken() == null) {
            intent.putExtra("fragment", LoginFragment.class.getName());
            intent.putExtra("next_fragment", TopupRequestFragment.class.getName());
        } else {
            intent.putExtra("fragment", TopupRequestFragment.class.getName());
        }

        intent.putExtra("notification_id", GcmIntentService.jobId);
        intent.putExtra("type", TopupInfo.TOPUP_FAST);
        // A fresh clock-based request code keeps this action's intent from being matched with, and
        // overwritten by, the intent of another notification.
        PendingIntent responsePendingIntent = PendingIntent.getActivity(context,
                (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        mBuilder.addAction(new NotificationCompat.Action(R.mipmap.ic_alarm_clock,
                "NẠP THẺ NGAY", responsePendingIntent));
    }

    /**
     * Must run on a thread with a Looper, because the Handler created below binds to the calling
     * thread and the auto-hide slide-out is posted to it.
     */
    public void showPopup() {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        // A TYPE_PHONE window (TYPE_APPLICATION_OVERLAY on Android 8 and later) draws over other
        // apps and needs the system-alert-window permission.
        // Because it is not focusable, key input still goes to the app underneath.
        android.view.WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT, Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;

        LayoutInflater inflater = LayoutInflater.from(context);
        popupView = inflater.inflate(R.layout.popup_charge_prompt, null, false);

        // The prompt view is hosted inside this plain LinearLayout, and the window manager adds
        // and removes the LinearLayout, not the prompt itself.
        final LinearLayout layout = new LinearLayout(context);

        timer = new Timer();

        // Any touch on the prompt stops the auto-hide; returning false lets the touch still reach
        // the buttons.
        popupView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                timer.cancel();
                return false;
            }
        });

        final TextView closeButton = (TextView) popupView.findViewById(R.id.close);
        TextView cardBtn = (TextView) popupView.findViewById(R.id.card);
        cardBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ApplicationController.getInstance().setCallMonitoring(true);
                Intent voice = new Intent(context, MainActivity2.class);
                voice.putExtra("tab", "promotion");
                // NEW_TASK is needed because a start from a non-activity context has no task to
                // join.
                voice.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(voice);
                timer.cancel();
                popupShown = false;
                // removeView throws IllegalArgumentException when the layout is no longer
                // attached; that is caught and logged.
                try {
                    windowManager.removeView(layout);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        });

        // The window is added before the prompt is attached and animated, so the prompt slides in
        // inside a window that is already showing.
        windowManager.addView(layout, layoutParams);

        // The clock modulo 3 picks the slide pair; for example 1,000,004 ms gives 2, which selects
        // right-in with left-out. Every pair uses 500 ms, and every in-slide accelerates.
        int index = (int) (System.currentTimeMillis() % 3);
        switch (index) {
            case 0:
                inAnimation = AnimationUtils.loadAnimation(context,
                        R.anim.slide_down);
                inAnimation.setInterpolator(new AccelerateInterpolator());
                inAnimation.setDuration(500);
                outAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_up_out);
                outAnimation.setDuration(500);
                break;
            case 1:
                inAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_left_in);
                inAnimation.setInterpolator(new AccelerateInterpolator());
                inAnimation.setDuration(500);
                outAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_right_out);
                outAnimation.setDuration(500);
                break;
            case 2:
                inAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_right_in);
                inAnimation.setInterpolator(new AccelerateInterpolator());
                inAnimation.setDuration(500);
                outAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_left_out);
                outAnimation.setDuration(500);
                break;

        }

        // Close only starts the slide-out; the window is removed when that animation ends.
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                timer.cancel();
                popupView.startAnimation(outAnimation);
            }
        });

        android.view.WindowManager.LayoutParams layoutParams2 = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        layoutParams2.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        layout.addView(popupView, layoutParams2);

        // Removal happens here, after the out animation, and only while popupShown is still true;
        // the in animation has no listener and never removes anything.
        outAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                if (popupShown) {
                    popupShown = false;
                    try {
                        windowManager.removeView(layout);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }

            }
        });

        popupView.startAnimation(inAnimation);

        popupShown = true;

        // Timer tasks run on the timer's own thread, so the slide-out is posted through this
        // handler to the thread that called showPopup.
        final Handler handler = new Handler();

        // hide the popup automatically after 15 seconds unless it was touched
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                // Cancelling inside the task lets the timer thread end after this single run.
                timer.cancel();
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        popupView.startAnimation(outAnimation);
                    }
                });

            }

        }, 15000);
    }

}
