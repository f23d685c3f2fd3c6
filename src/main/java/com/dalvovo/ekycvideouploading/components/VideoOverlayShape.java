/*
 * Fills its whole area with the videoBackDrop colour on every draw. Unlike the ID card and selfie
 * overlays, it cuts no opening into the fill.
 */
package com.dalvovo.ekycvideouploading.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.dalvovo.ekycvideouploading.R;

public class VideoOverlayShape extends View {
  private Paint mTransparentPaint;
  private Paint mSemiBlackPaint;
  private Path mPath = new Path();

  public VideoOverlayShape(Context context) {
    super(context);
    initPaints();
  }

  public VideoOverlayShape(Context context, AttributeSet attrs) {
    super(context, attrs);
    initPaints();
  }

  public VideoOverlayShape(Context context, AttributeSet attrs, int defStyleAttr) {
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
    // No clip is applied, so the colour covers the full canvas; how much shows through depends on
    // that colour resource's alpha.
    canvas.drawColor(getResources().getColor(R.color.videoBackDrop));
  }
}
