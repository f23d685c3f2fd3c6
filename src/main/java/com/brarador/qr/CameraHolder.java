/*
 * Wraps an opened Camera; create returns null for a null camera, so callers never reach the
 * constructor's exception through it.
 */
package com.brarador.qr;

import android.hardware.Camera;

class CameraHolder {
    public final Camera camera;
    private CameraHolder(Camera camera, int cameraId) {
        if (camera == null) {
            throw new NullPointerException("Camera cannot be null");
        }
        this.camera = camera;
    }

    public static CameraHolder create(Camera camera, int selectedCameraId) {
        if (camera == null) return null;
        return new CameraHolder(camera, selectedCameraId);
    }
}
