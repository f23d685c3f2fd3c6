package com.renrelin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.andexert.library.RippleView;
import com.renrelin.data.AppUsageInfo;
import com.renrelin.data.HistoryDao;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * Test helpers for the home and the cost-tracking screens: history rows as the call log sync
 * stores them, the screen an activity started next.
 */
public class CostHost {
    /** A history row: an outgoing call (type 0, duration in seconds) or SMS (type 1, text). */
    public static AppUsageInfo history(int originId, String number, int type, int duration, String text,
                                       float cost, long time) {
        AppUsageInfo row = new AppUsageInfo();
        row.setCount(originId);
        row.setLabel(number);
        row.setKey(number);
        row.setAppType(type);
        row.setSum(duration);
        row.setSummary(text);
        row.setWeight(cost);
        row.setTimestamp(time);
        row.setRank(1);
        row.setPackageName(new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(time)));
        HistoryDao dao = new HistoryDao(RuntimeEnvironment.getApplication());
        dao.open();
        dao.insertRecord(row);
        return row;
    }

    /** Runs the main looper's clock forward (animations, delayed posts). */
    public static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Waits for the activity the given one starts and builds it, as the system would show it. */
    public static <T extends Activity> T open(Activity from, Class<T> type) throws InterruptedException {
        return AppHost.next(from, type);
    }

    /** Clicks the first shown view whose text is the given one. */
    public static void click(View root, String text) {
        View view = find(root, text);
        if (view == null) {
            throw new AssertionError("no view reads " + text + ": " + AppHost.visibleTexts(root));
        }
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    public static View find(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps a RippleView: its listener runs when the ripple has been drawn to its end. */
    public static void ripple(RippleView view) {
        view.animateRipple(view.getWidth() / 2f, view.getHeight() / 2f);
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 200; i++) {
            view.draw(canvas);
        }
    }

    /** Picks the row of a list dialog that reads text, as a tap on it would. */
    public static void pickItem(MaterialDialog dialog, String text) {
        int position = dialog.getItems().indexOf(text);
        if (position < 0) {
            throw new AssertionError(text + " not in " + dialog.getItems());
        }
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView.ViewHolder row = dialog.getRecyclerView().findViewHolderForAdapterPosition(position);
        if (row == null) {
            RecyclerView list = dialog.getRecyclerView();
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
            list.layout(0, 0, 480, list.getMeasuredHeight());
            row = list.findViewHolderForAdapterPosition(position);
        }
        row.itemView.performClick();
    }

    /** The footer view of a list (added with addFooterView). */
    public static View footer(android.widget.ListView list) {
        return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
    }

    /** The views shown over other apps (WindowManager), oldest first. */
    public static java.util.List<View> overlays(android.content.Context context) {
        org.robolectric.shadows.ShadowWindowManagerImpl windowManager = org.robolectric.shadow.api.Shadow.extract(context.getSystemService(android.content.Context.WINDOW_SERVICE));
        return windowManager.getViews();
    }

    public static String overlayTexts(android.content.Context context) {
        StringBuilder texts = new StringBuilder();
        for (View view : overlays(context)) {
            texts.append(AppHost.visibleTexts(view)).append(' ');
        }
        return texts.toString();
    }

    public static String texts(Activity activity) {
        return String.join(" | ", AppHost.visibleTexts(activity.getWindow().getDecorView()));
    }
}
