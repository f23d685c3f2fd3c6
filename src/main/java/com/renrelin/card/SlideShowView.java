/*
 * An image view that cycles through AccountInfo slides, loading each slide's content through
 * Picasso into a BitmapTarget. The target hands the bitmap back through onBitmapReady, which fades
 * the old picture out and the new one in. showNext posts an AutoSlideTask on the handler 7 seconds
 * ahead and reposts it on every step, while attaching to and detaching from the window restart and
 * cancel that timer. Horizontal flings step forward or back, and a tap passes the current slide's
 * title to Router.
 */
package com.renrelin.card;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.renrelin.Styleables;
import com.renrelin.model.AccountInfo;
import com.renrelin.util.Router;

import java.util.ArrayList;

public class SlideShowView extends ImageView implements BitmapCallback {
    private ArrayList<AccountInfo> slides;

    /**
     * Index of the slide being shown; it is -1 only for the moment between setSlides and its call
     * to showNext.
     */
    private int currentIndex = 0;
    private Paint accentPaint;
    private GestureDetector gestureDetector;
    private Paint defaultPaint;

    /**
     * Cached from slides.size() in setSlides; the wrap-around and the tap bounds check use it.
     */
    private int slideCount = 0;
    Handler handler= new Handler();
    /**
     * One shared task instance lets removeCallbacks cancel the pending advance before a new one is
     * posted.
     */
    AutoSlideTask autoSlideTask = new AutoSlideTask();
    ScrollView scrollView;
    public ScrollView getScrollView() {
        return scrollView;
    }

    public void setScrollView(ScrollView scrollView) {
        this.scrollView = scrollView;

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (renderers == null) {
            return;
        }
        // The current slide's renderer gets defaultPaint (the dot colour) and every other renderer
        // gets accentPaint (the accent colour).
        int centerX = canvas.getWidth() / 2;
        int height = canvas.getHeight();
        for (int i = 0; i < renderers.length; i++) {
            renderers[i].draw(canvas, centerX, height, currentIndex == i ? defaultPaint : accentPaint);
        }
    }

    /**
     * Picasso holds a Target only weakly, so this field keeps the target reachable until the load
     * ends.
     */
    private BitmapTarget bitmapTarget;
    private SlideRenderer[] renderers;

    public SlideShowView(Context context) {
        super(context);
        init(context, null);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void init(Context context, AttributeSet attrs) {
        gestureDetector = new GestureDetector(context, new FlingGestureListener());
        bitmapTarget = new BitmapTarget(this);
        setClickable(true);
        accentPaint = new Paint();
        defaultPaint = new Paint();
        accentPaint.setStyle(Paint.Style.FILL);
        defaultPaint.setStyle(Paint.Style.FILL);

        // With the one-argument constructor attrs is null, so the colours come from the theme or
        // the defaults of white and gray.
        TypedArray styledAttributes = context.getTheme().obtainStyledAttributes(attrs, Styleables.SlideShow, 0, 0);
        int accentColor, dotColor;
        try {
          accentColor = styledAttributes.getColor(1, Color.WHITE);
            dotColor = styledAttributes.getColor(3, Color.GRAY);
            styledAttributes.getDimensionPixelSize(2, 10);
            styledAttributes.getDimensionPixelSize(0, 5);
        } finally {
            // Recycling in finally returns the TypedArray even if one of the reads throws.
            styledAttributes.recycle();
        }
        defaultPaint.setColor(dotColor);
        accentPaint.setColor(accentColor);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Before setSlides slideCount is 0, so a tap does nothing instead of reading a
                // null list.
                if (currentIndex >= 0 && currentIndex < slideCount) {
                    AccountInfo slide = slides.get(currentIndex);
                    Router.getInstance().openLink(context, slide.getTitle());
                }
            }
        });
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // While a finger is down, the parent (for example a scroll view) is asked not to
                // steal the gesture, so horizontal flings reach the detector; the request is
                // dropped on ACTION_UP.
                getParent().requestDisallowInterceptTouchEvent(true);
                int action = motionEvent.getAction();
                switch (action & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_UP:
                        getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }
                // When the detector consumes an event, such as the UP of a handled fling, the
                // view's own touch handling is skipped for it, so that fling does not also fire
                // the click listener.
                return gestureDetector.onTouchEvent(motionEvent);
            }
        });

        getParent();

    }

    /** Shows these slides from the first one on, advancing every 7 s. */
    public void setSlides(ArrayList<AccountInfo> slides) {
        this.slides = slides;
        // A null list throws here. An empty list gives slideCount 0, so showNext loads nothing but
        // still schedules the timer.
        slideCount = slides.size();
        // Starting at -1 makes showNext's increment land on the first slide, index 0.
        currentIndex = -1;
        showNext();
    }

    protected void showPrevious() {
        currentIndex--;
        // Wraps backward: with 3 slides, index 0 becomes -1 and then 2. The timer is not reset, so
        // the pending auto-advance still fires on its original schedule.
        if(currentIndex<0)currentIndex=slideCount-1;
        loadSlide(currentIndex);
    }
    public SlideShowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SlideShowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SlideShowView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private class SlideRenderer {
        public void draw(Canvas canvas, int width, int height, Paint paint) {

        }
    }

    private void loadSlide(int slide) {
        // Indexes out of range and a missing list are ignored, so the image stays as it is.
        if (slides != null && slide < slides.size() && slide >= 0) {
            Picasso
                    .get()
                    .load(slides.get(slide).getContent())
                    .noFade()
                    .into(bitmapTarget);
        }
    }


    protected void showNext() {
        currentIndex++;
        // Wraps forward: with 3 slides, index 2 becomes 3, which is greater than 2, so it resets
        // to 0.
        if(currentIndex>slideCount-1)currentIndex=0;
        loadSlide(currentIndex);
        // Cancelling before posting keeps one pending advance at a time, and a manual fling
        // restarts the full 7-second wait.
        handler.removeCallbacks(autoSlideTask);
        handler.postDelayed(autoSlideTask, 7000);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The chain is restarted only once slides exist, because detaching removed any pending
        // advance.
        if (slides != null) {
            handler.removeCallbacks(autoSlideTask);
            handler.postDelayed(autoSlideTask, 7000);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the auto-advance chain so it no longer loads slides for a view that is off screen.
        handler.removeCallbacks(autoSlideTask);
        super.onDetachedFromWindow();
    }

    @Override
    public void onBitmapReady(final Bitmap bitmap) {

        // a1 fades in and a2 fades out, each over 1000 ms. Only a2 is started here; a1 runs from
        // a2's end listener.
        AlphaAnimation a1 = new AlphaAnimation(0.0f, 1.0f);
        a1.setInterpolator(new DecelerateInterpolator());
        a1.setDuration(1000);

        AlphaAnimation a2 = new AlphaAnimation(1.0f, 0.0f);
        a2.setInterpolator(new AccelerateInterpolator());
        a2.setDuration(1000);

        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(a1);
        animationSet.addAnimation(a2);
        animationSet.setRepeatCount(1);

        // Listen for the "fade out" to conclude before setting the new bitmap and starting the "fade in".
        a2.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation arg0) {
                // The bitmap is swapped only once the old picture is fully faded out, so the
                // change is never seen at full opacity.
                setImageBitmap(bitmap);
                // run the animation after the "fade out" has concluded.
                startAnimation(a1);
                invalidate();
            }

            public void onAnimationRepeat(Animation arg0) {
            }

            public void onAnimationStart(Animation arg0) {
            }
        });

        // start the animation.
        startAnimation(a2);


    }
    private class FlingGestureListener extends GestureDetector.SimpleOnGestureListener {
        // 1 - up, 2 - left, 3 - down, 4 - right
        private int swipeDirection(float x1, float y1, float x2, float y2) {
            Double angle = Math.toDegrees(Math.atan2(y1 - y2, x2 - x1));
            if (angle > 45 && angle <= 135)
                // top
                return 1;
            if (angle >= 135 && angle < 180 || angle < -135 && angle > -180)
                // left
                return 2;
            if (angle < -45 && angle >= -135)
                // down
                return 3;
            if (angle > -45 && angle <= 45)
                // right
                return 4;
            return 0;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // A fling that starts within 30 px of the left edge is not handled.
            if (e1.getX() < 30)
                return false;
            switch (swipeDirection(e1.getX(), e1.getY(), e2.getX(), e2.getY())) {
                // Up and down flings are consumed by returning true, but they do not change the
                // slide.
                case 1://up
                    break;
                case 2: // left
                    showPrevious();
                    break;
                case 3: // down
                    break;
                case 4:// right
                    showNext();
                    break;
                default:
                    return false;
            }
            return true;
        }
    }
    /**
     * Forwards each loaded bitmap to the callback. A failed load is ignored, so the previous
     * picture stays on screen.
     */
    public class BitmapTarget implements Target {
        BitmapCallback callback;
        public BitmapTarget(BitmapCallback callback) {
            this.callback = callback;

        }


        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            callback.onBitmapReady(bitmap);

        }

        @Override
        public void onBitmapFailed(Exception e, Drawable errorDrawable) {

        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {

        }

    }
    /**
     * showNext reposts this same task, so each run schedules the next one 7 seconds later until it
     * is removed.
     */
    private class AutoSlideTask implements Runnable {

        @Override
        public void run() {
            showNext();
        }
    }
}
