/*
 * Opens a camera on a dedicated background looper thread and hands the result to the preview on
 * the main thread.
 */
package com.brarador.qr;

import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

class CameraThread extends HandlerThread {

    private CameraPreview preview;

    public CameraThread(CameraPreview preview) {
        super("AMM");
        this.preview = preview;
        // Starting here lets openCameraAsync call getLooper, which blocks until the looper is
        // prepared.
        start();
    }

    public void openCameraAsync(final int cameraId) {
        Handler handler = new Handler(getLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // open camera in the background
                final Camera camera = preview.getControl().openCamera(cameraId);

                // The holder is set up on the main looper, and a failed open passes a null holder
                // to the preview.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // camera opened, set it as active camera for this preview view
                        preview.setupCameraPreview(CameraHolder.create(camera, cameraId));
                    }
                });
            }
        });
    }
}
