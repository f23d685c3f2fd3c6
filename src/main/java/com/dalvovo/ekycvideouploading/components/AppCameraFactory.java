package com.dalvovo.ekycvideouploading.components;

import android.app.Activity;

/**
 * Builds the camera of a capture screen: cameraType is Constants.CAMERA_TYPE_FRONT or
 * Constants.CAMERA_TYPE_BACK.
 */
public class AppCameraFactory {

    private AppCameraFactory() {
    }

    public static AppCamera getCamera(Activity activity, AutoFitTextureView textureView, String cameraType) {
        return new AppCamera(activity, textureView, cameraType);
    }
}
