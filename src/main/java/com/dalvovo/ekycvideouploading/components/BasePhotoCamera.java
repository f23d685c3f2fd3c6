/*
 * Declares what a photo camera implementation provides: opening at a size, closing, capturing and
 * background-thread handling.
 */
package com.dalvovo.ekycvideouploading.components;

abstract public class BasePhotoCamera {
    public abstract void openCamera(int width, int height);
    public abstract void closeCamera();
    public abstract void takePhoto();
    public abstract void startBackgroundThread();
    public abstract void stopBackgroundThread();
}
