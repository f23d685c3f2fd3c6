/*
 * Draws a black mask over the whole view except a rectangle that frames an identity document,
 * leaving the rectangle undrawn so whatever lies beneath shows through. The rectangle sits below a
 * toolbar offset with 16dp side margins, and its height follows base proportions chosen by the
 * type passed to setType.
 */
package com.dalvovo.ekycvideouploading.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.dalvovo.ekycvideouploading.Constants;
import com.dalvovo.ekycvideouploading.R;
import com.dalvovo.ekycvideouploading.models.IdCardType;
import com.dalvovo.ekycvideouploading.utils.Utils;

public class IdCardOverlayShape extends View {
    private Paint mTransparentPaint;
    private Paint mSemiBlackPaint;
    private Path mPath = new Path();
    /**
     * Compared case-insensitively with IdCardType.PASSPORT's string; any other value picks ID card
     * proportions. onDraw reads it, so it must be set before the first draw.
     */
    private String type;

    public IdCardOverlayShape(Context context) {
        super(context);
        initPaints();
    }

    public IdCardOverlayShape(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public IdCardOverlayShape(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initPaints() {
        mTransparentPaint = new Paint();
        mTransparentPaint.setColor(0x00000000);
        mTransparentPaint.setStrokeWidth(10f);

        mSemiBlackPaint = new Paint();
        mSemiBlackPaint.setColor(0x00000000);
        mSemiBlackPaint.setStrokeWidth(10f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Context context = getContext();

        // Top edge is the toolbar height plus a frame offset scaled by Utils.scaleByHeight,
        // converted from dp to pixels.
        int top = (int) Utils.convertDpToPixel(
                Constants.TOOLBAR_HEIGHT + (int) Utils.scaleByHeight(Constants.ID_CARD_FRAME_TOP, context),
                context
        );

        double base_width = type.equalsIgnoreCase(IdCardType.PASSPORT.toString()) ? Constants.PASSPORT_BASE_WIDTH : Constants.ID_CARD_BASE_WIDTH;
        double base_height = type.equalsIgnoreCase(IdCardType.PASSPORT.toString()) ? Constants.PASSPORT_BASE_HEIGHT : Constants.ID_CARD_BASE_HEIGHT;

        // Height keeps the base ratio over the inner width, which is the canvas width minus 16dp
        // on each side. For example, an inner width of 984px with base height:width of 2:3 gives
        // 984*2/3 = 656px.
        int height = (int) ((canvas.getWidth() - Utils.convertDpToPixel(16f + 16f, context)) * base_height / base_width);

        int bottom = top + height;

        mPath.reset();
        mPath.addRect(
                Utils.convertDpToPixel(16f, context),
                top,
                canvas.getWidth() - Utils.convertDpToPixel(16f, context),
                bottom,
                Path.Direction.CW
        );
        // Inverse even-odd fill makes the path cover everything outside the rectangle, so the clip
        // below confines the black fill to the surroundings.
        mPath.setFillType(Path.FillType.INVERSE_EVEN_ODD);

        canvas.drawPath(mPath, mSemiBlackPaint);
        canvas.clipPath(mPath);
        canvas.drawColor(getResources().getColor(R.color.black));
    }

    /**
     * Invalidating makes onDraw recompute the rectangle with the new proportions.
     */
    public void setType(String type) {
        this.type = type;
        invalidate();
    }
}
