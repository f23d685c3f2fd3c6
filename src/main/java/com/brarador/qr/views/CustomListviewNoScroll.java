package com.brarador.qr.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ListView;

public class CustomListviewNoScroll extends ListView {
    public CustomListviewNoScroll(Context context) {
        super(context);
        initView();
    }

    public CustomListviewNoScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CustomListviewNoScroll(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {

    }

    /**
     * Measures the list at its full content height so it does not scroll on its own,
     * then grows its layout height to that plus 50 pixels.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // MEASURED_SIZE_MASK is the largest size a spec can carry, so with AT_MOST the list
        // reports the total height of all its items instead of being clipped to the parent.
        int expandSpec = MeasureSpec.makeMeasureSpec(MEASURED_SIZE_MASK,
                MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
        ViewGroup.LayoutParams params = getLayoutParams();
        // The 50 is added to the content height, not to the previous params.height, so repeated
        // measure passes do not keep growing it.
        params.height = getMeasuredHeight() + 50;
    }

}
