/*
 * Chooses and opens a camera with the legacy android.hardware.Camera API and checks whether an
 * opened camera offers a flash. findBackCameraId produces the id that openCamera takes, where -1
 * lets the platform choose.
 */
package com.brarador.qr;

import android.hardware.Camera;

import java.util.List;

class CameraHelper {
    /**
     * The first back-facing index wins. Otherwise the last index checked is returned, so two front
     * cameras give 1, and zero cameras give -1.
     */
    public int findBackCameraId() {
        int selectedCameraId = -1;
        int cameraCount = Camera.getNumberOfCameras();
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();

        for (int camIdx = 0; camIdx < cameraCount; camIdx++) {
            Camera.getCameraInfo(camIdx, cameraInfo);

            selectedCameraId = camIdx;
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                break;
            }
        }

        return selectedCameraId;
    }

    public Camera openCamera(int cameraId) {
        try {
            // Camera.open() picks the first back-facing camera, and any failure to open returns
            // null.
            if (cameraId == -1) return Camera.open();
            else return Camera.open(cameraId);
        } catch (Exception e) {
            e.getMessage();
        }
        return null;
    }
    public boolean hasFlash(Camera camera) {
        if (camera == null) return false;
        try {
            Camera.Parameters params = camera.getParameters();
            if (camera.getParameters() == null) return true;
            // A null flash mode, or a supported list that is empty or holds only off, means no
            // flash. An exception falls through to true.
            if (params.getFlashMode() == null) {
                return false;
            }
            List<String> supportedFlashModes = params.getSupportedFlashModes();
            if (supportedFlashModes == null || supportedFlashModes.isEmpty()
                    || supportedFlashModes.size() == 1 && supportedFlashModes.get(0).equals(Camera.Parameters.FLASH_MODE_OFF)) {
                return false;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return true;
    }

}
