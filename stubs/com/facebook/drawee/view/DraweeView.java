/*
 * setController decodes and shows the image at once on the calling thread, unlike Fresco, whose
 * pipeline loads images asynchronously. A controller that is not a PipelineDraweeController is
 * only stored.
 */
package com.facebook.drawee.view;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.interfaces.DraweeHierarchy;

/**
 * Stand-in for Fresco's DraweeView: an ImageView that shows the image its controller names,
 * loaded through the stand-in ImagePipeline.
 */
public class DraweeView<DH extends DraweeHierarchy> extends ImageView {
    private DraweeController controller;

    public DraweeView(Context context) {
        super(context);
    }

    public DraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setController(DraweeController controller) {
        this.controller = controller;
        if (controller instanceof PipelineDraweeController) {
            PipelineDraweeController pipelineController = (PipelineDraweeController) controller;
            show(pipelineController.getUri(), pipelineController.isAutoPlayAnimations());
        }
    }

    public DraweeController getController() {
        return controller;
    }

    void show(Uri uri, boolean autoPlayAnimations) {
        Drawable drawable = uri == null ? null : Fresco.getImagePipeline().load(getContext(), uri);
        setImageDrawable(drawable);
        if (autoPlayAnimations && drawable instanceof Animatable) {
            ((Animatable) drawable).start();
        }
    }
}
