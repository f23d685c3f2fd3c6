/*
 * Draws a black mask over the whole view except a horizontally centred oval, which is left undrawn
 * so whatever lies beneath stays visible. The oval's width, height and top offset come from
 * constants passed through Utils.scaleByHeight and converted from dp to pixels on every draw.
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
import com.dalvovo.ekycvideouploading.utils.Utils;

public class SelfieOverlayShape extends View {
    private Paint mTransparentPaint;
    private Paint mSemiBlackPaint;
    private Path mPath = new Path();

    public SelfieOverlayShape(Context context) {
        super(context);
        initPaints();
    }

    public SelfieOverlayShape(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public SelfieOverlayShape(Context context, AttributeSet attrs, int defStyleAttr) {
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

        // Width goes through scaleByHeight like the height does, so the oval scales by the same
        // function in both directions rather than by the screen width.
        int width = (int) Utils.convertDpToPixel((float) Utils.scaleByHeight(Constants.SELFIE_OVAL_WIDTH, context), context);
        int height = (int) Utils.convertDpToPixel((float) Utils.scaleByHeight(Constants.SELFIE_OVAL_HEIGHT, context), context);
        // Top is the toolbar height plus a scaled frame offset, the same scheme the ID card
        // overlay uses.
        int top = (int) Utils.convertDpToPixel(
                (float) Constants.TOOLBAR_HEIGHT + (float) Utils.scaleByHeight(Constants.SELFIE_FRAME_TOP, context),
                context
        );
        // Centres horizontally; for example, a 1080px canvas and a 600px oval give left 240 and
        // right 840.
        int left = (canvas.getWidth() - width) / 2;

        mPath.reset();
        mPath.addOval(left, top, left + width, top + height, Path.Direction.CW);
        // Inverse fill turns the path into everything outside the oval, so the clip below limits
        // the black fill to the surroundings.
        mPath.setFillType(Path.FillType.INVERSE_EVEN_ODD);

        canvas.drawPath(mPath, mSemiBlackPaint);
        canvas.clipPath(mPath);
        canvas.drawColor(getResources().getColor(R.color.black));
    }
}
