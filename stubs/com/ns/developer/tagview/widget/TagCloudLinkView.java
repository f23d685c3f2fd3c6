// Stand-in for the tag view library's TagCloudLinkView (com.ns.developer.tagview), which is not
// served here. A small working view: the tags flow left to right and wrap into rows; tapping a
// tag's text selects it, tapping its "×" removes it.
package com.ns.developer.tagview.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ns.developer.tagview.entity.Tag;

import java.util.ArrayList;
import java.util.List;

public class TagCloudLinkView extends ViewGroup {

    /** Told when a tag's text is tapped. */
    public interface OnTagSelectListener {
        void onTagSelected(Tag tag, int position);
    }

    /** Told after a tag was removed by its delete mark. */
    public interface OnTagDeleteListener {
        void onTagDeleted(Tag tag, int position);
    }

    private final List<Tag> tags = new ArrayList<>();
    private OnTagSelectListener selectListener;
    private OnTagDeleteListener deleteListener;
    private final int spacing;

    public TagCloudLinkView(Context context) {
        this(context, null);
    }

    /**
     * Unlike the library, which reads its own XML attributes for tag colour, text size and colour,
     * delete-mark size and colour, and isDeletable, this stub passes attrs only to ViewGroup and
     * ignores them, so every tag gets the same grey look and a delete mark.
     */
    public TagCloudLinkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        spacing = dp(6);
    }

    /** Adds a tag; drawTags() shows it. */
    public void add(Tag tag) {
        tags.add(tag);
    }

    /** Removes every tag and its view. */
    public void clear() {
        tags.clear();
        removeAllViews();
    }

    /** Rebuilds the tag views from the current tags. */
    public void drawTags() {
        removeAllViews();
        for (int i = 0; i < tags.size(); i++) {
            addView(createTagView(tags.get(i)));
        }
    }

    public void setOnTagSelectListener(OnTagSelectListener listener) {
        selectListener = listener;
    }

    public void setOnTagDeleteListener(OnTagDeleteListener listener) {
        deleteListener = listener;
    }

    private View createTagView(final Tag tag) {
        LinearLayout item = new LinearLayout(getContext());
        item.setOrientation(LinearLayout.HORIZONTAL);
        item.setGravity(Gravity.CENTER_VERTICAL);
        item.setPadding(dp(10), dp(4), dp(6), dp(4));
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.parseColor("#E0E0E0"));
        background.setCornerRadius(dp(12));
        item.setBackground(background);

        TextView text = new TextView(getContext());
        text.setText(tag.getText());
        text.setTextColor(Color.DKGRAY);
        text.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectListener != null) {
                    selectListener.onTagSelected(tag, tags.indexOf(tag));
                }
            }
        });
        item.addView(text);

        TextView delete = new TextView(getContext());
        delete.setText(" \u00d7");
        delete.setTextColor(Color.GRAY);
        delete.setPadding(dp(4), 0, 0, 0);
        delete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = tags.indexOf(tag);
                if (position < 0) {
                    return;
                }
                tags.remove(position);
                drawTags();
                if (deleteListener != null) {
                    deleteListener.onTagDeleted(tag, position);
                }
            }
        });
        item.addView(delete);
        return item;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int rowHeight = 0;
        int height = 0;
        int widest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(MeasureSpec.makeMeasureSpec(Math.max(maxWidth, 0),
                            widthMode == MeasureSpec.UNSPECIFIED ? MeasureSpec.UNSPECIFIED : MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int w = child.getMeasuredWidth();
            if (x > 0 && x + w > maxWidth) {
                height += rowHeight + spacing;
                x = 0;
                rowHeight = 0;
            }
            x += w + spacing;
            widest = Math.max(widest, x - spacing);
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        height += rowHeight + getPaddingTop() + getPaddingBottom();
        int width = widthMode == MeasureSpec.EXACTLY ? MeasureSpec.getSize(widthMeasureSpec)
                : widest + getPaddingLeft() + getPaddingRight();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (x > getPaddingLeft() && x + w > maxRight) {
                x = getPaddingLeft();
                y += rowHeight + spacing;
                rowHeight = 0;
            }
            child.layout(x, y, x + w, y + h);
            x += w + spacing;
            rowHeight = Math.max(rowHeight, h);
        }
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}
