package com.facebook.drawee.backends.pipeline;

import android.content.Context;

import com.facebook.imagepipeline.core.ImagePipeline;

/**
 * Stand-in for Fresco's entry point (com.facebook.fresco:fresco), with the members the eKYC module
 * calls. Real Fresco decodes through native libraries that do not load on the JVM, so this one
 * decodes with the platform's BitmapFactory and resources (see ImagePipeline).
 */
public class Fresco {
    private static ImagePipeline imagePipeline;

    private Fresco() {
    }

    public static synchronized void initialize(Context context) {
        getImagePipeline().setContext(context.getApplicationContext());
    }

    public static synchronized ImagePipeline getImagePipeline() {
        if (imagePipeline == null) {
            imagePipeline = new ImagePipeline();
        }
        return imagePipeline;
    }

    public static PipelineDraweeControllerBuilder newDraweeControllerBuilder() {
        return new PipelineDraweeControllerBuilder();
    }
}
