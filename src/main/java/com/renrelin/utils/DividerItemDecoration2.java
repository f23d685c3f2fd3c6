/*
 * Draws the theme's list divider after each visible child but the last, and reserves room for it
 * under or beside every item. The constructor reads the drawable once and turns the margin into
 * pixels. getItemOffsets makes the gap that onDraw then paints. If the theme gives no divider,
 * neither method does anything.
 */
package com.renrelin.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * List divider (the theme's android:listDivider) drawn between items, inset by a margin in dp on
 * both ends: left and right for a vertical list, top and bottom for a horizontal one.
 */
public class DividerItemDecoration2 extends RecyclerView.ItemDecoration {
    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};

    private final Drawable divider;
    private final int orientation;
    private final int margin;

    public DividerItemDecoration2(Context context, int orientation, int marginDp) {
        TypedArray a = context.obtainStyledAttributes(ATTRS);
        divider = a.getDrawable(0);
        a.recycle();
        this.orientation = orientation;
        // The margin in dp becomes whole pixels: 16 dp at density 2.5 gives 40 px.
        this.margin = Math.round(marginDp * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // With no drawable there is nothing to size or draw, so the list is left plain.
        if (divider == null) {
            return;
        }
        int childCount = parent.getChildCount();
        // Stopping at childCount - 1 puts dividers only between visible children, never after the
        // last one on screen.
        for (int i = 0; i < childCount - 1; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Any orientation value other than LinearLayoutManager.VERTICAL is drawn as a
            // horizontal list.
            if (orientation == LinearLayoutManager.VERTICAL) {
                // The divider starts below the child's bottom margin, in the gap that
                // getItemOffsets reserved.
                int top = child.getBottom() + params.bottomMargin;
                divider.setBounds(parent.getPaddingLeft() + margin, top,
                        parent.getWidth() - parent.getPaddingRight() - margin, top + divider.getIntrinsicHeight());
            } else {
                int left = child.getRight() + params.rightMargin;
                divider.setBounds(left, parent.getPaddingTop() + margin,
                        left + divider.getIntrinsicWidth(), parent.getHeight() - parent.getPaddingBottom() - margin);
            }
            divider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (divider == null) {
            return;
        }
        if (orientation == LinearLayoutManager.VERTICAL) {
            // Each item, whatever its position, gets space at its bottom (vertical) or right
            // (horizontal) equal to the divider's intrinsic size.
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        }
    }
}
