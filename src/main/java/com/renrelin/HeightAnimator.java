/*
 * Expands a view from zero to a target pixel height with a frame-by-frame layout animation,
 * reporting each frame's progress to an optional listener and leaving the view at MATCH_PARENT
 * when the animation ends.
 */
package com.renrelin;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class HeightAnimator {

    public interface AnimationListener {
        void onProgress(float progress);
    }

    public static void animateHeight(final View view, final float height, final AnimationListener listener) {
        view.getLayoutParams().height = 0;
        view.setVisibility(View.VISIBLE);

        final Animation realAnimation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Frames before the end scale the target linearly, e.g. height 400 at time 0.25
                // gives 100 px; the final frame switches to MATCH_PARENT.
                view.getLayoutParams().height = interpolatedTime == 1 ? ViewGroup.LayoutParams.MATCH_PARENT : (int) (height * interpolatedTime);

                if (listener != null) listener.onProgress(interpolatedTime);

                view.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        if (view == null || view.getContext() == null)
            return;

        // Duration grows with the target height in dp
        int scalar = 10;
        // E.g. 300 px at density 2 gives 300 * 10 / 2 = 1500 ms.
        float speed = height * scalar / view.getContext().getResources().getDisplayMetrics().density;
        realAnimation.setDuration((int) speed);

        view.startAnimation(realAnimation);
    }
}
