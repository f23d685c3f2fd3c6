/*
 * Shows the camera preview on this surface and decodes QR codes from its frames with ZBar, passing
 * the first non-empty text to a ScanCallback. initialize() must run first, because it registers
 * the surface callbacks and creates the Handler and the scanner; setupCameraPreview then takes a
 * CameraHolder and starts the preview. Frames arrive through a one-shot preview callback.
 * onPreviewFrame re-arms it after each frame that gives no result, and when a result arrives the
 * preview is stopped before the listener is called. Autofocus runs as a loop: each completed focus
 * posts a retry one second later, and the loop continues while scanEnabled, autoFocusEnabled and
 * surfaceReady all hold. release() stops the preview, frees the camera and quits the scan thread.
 */
package com.brarador.qr;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.nio.charset.StandardCharsets;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;

public class CameraPreview extends SurfaceView implements Camera.PreviewCallback,
        SurfaceHolder.Callback {
    /**
     * Built by initScanner, so it is null until initialize() runs, and onPreviewFrame uses it on
     * every frame.
     */
    private ImageScanner scanner;
    private ScanCallback listener;
    private CameraHelper control;
    private CameraThread scanThread;
    private CameraHolder cameraHolder;
    private Handler handler;
    /**
     * startPreview sets this, and stopPreview or a delivered result clears it. While it is false,
     * autofocus retries stop and setAutoFocus does nothing.
     */
    private boolean scanEnabled = true;
    /**
     * Starts equal to autoFocusDefault, so the setAutoFocus(autoFocusDefault) call in
     * setupCameraPreview returns at its equality check, and startPreview begins focusing instead.
     */
    private boolean autoFocusEnabled = true;
    /**
     * Focus is started directly only while this is true; otherwise a retry is scheduled.
     */
    private boolean surfaceReady = false;
    private boolean autoFocusDefault = true;

    public CameraPreview(Context context) {
        super(context);
    }

    public CameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CameraPreview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @SuppressLint("NewApi")
    public CameraPreview(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    // Only QR codes are decoded
    private void initScanner() {
        scanner = new ImageScanner();
        // A density of 3 on each axis makes ZBar scan every third pixel row and column, which cuts
        // the work per frame.
        scanner.setConfig(0, Config.X_DENSITY, 3);
        scanner.setConfig(0, Config.Y_DENSITY, 3);
        // Symbol type 0 applies the setting to every type, so all types are switched off first. QR
        // must be re-enabled after this, because the reverse order would leave QR off too.
        scanner.setConfig(0, Config.ENABLE, 0);
        scanner.setConfig(Symbol.QRCODE, Config.ENABLE, 1);
    }


    /**
     * Called when auto-focus is finished
     */
    Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        // The retry is posted whether or not focus succeeded, so focusing repeats about once a
        // second until autoFocusRetry finds a flag false or the camera gone.
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            //retry to start auto focus after 1 sec
            handler.postDelayed(autoFocusRetry, 1000);
        }
    };

    /**
     * Retries to start auto focus
     */
    private Runnable autoFocusRetry = new Runnable() {
        @Override
        public void run() {
            // release() nulls cameraHolder, so a retry still queued on the handler after a release
            // ends here.
            if (cameraHolder == null) return;
            if (cameraHolder.camera == null) return;
            // If any flag is false, nothing is re-posted, and the loop stays stopped until
            // startPreview or setAutoFocus restarts it.
            if (scanEnabled && autoFocusEnabled && surfaceReady) {
                startAutoFocus();
            }
        }
    };

    /**
     * Tries to start auto focus within a try catch
     */
    private void startAutoFocus() {
        try {
            cameraHolder.camera.autoFocus(autoFocusCallback);
        } catch (RuntimeException ex) {
            // A failed autoFocus call becomes another attempt one second later through
            // autoFocusRetry, with the same flag checks.
            scheduleAutoFocus();
        }
    }

    private void scheduleAutoFocus() {
        handler.postDelayed(autoFocusRetry, 1000);
    }

    /**
     * Ignored when there is no camera, when scanning is stopped, or when the value is unchanged.
     * Disabling cancels the current focus, and retries already queued then see autoFocusEnabled as
     * false and end.
     */
    private void setAutoFocus(boolean autoFocusEnabled) {
        if (cameraHolder == null) return;
        if (!scanEnabled) return;
        if (autoFocusEnabled == this.autoFocusEnabled) return;
        this.autoFocusEnabled = autoFocusEnabled;
        if (!autoFocusEnabled) {
            cameraHolder.camera.cancelAutoFocus();
            return;
        }
        if (surfaceReady) {
            startAutoFocus();
        } else {
            scheduleAutoFocus();
        }
    }

    public CameraHelper getControl() {
        if (control == null) {
            control = new CameraHelper();
        }
        return control;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Places the view at its parent's origin with its own size: l=10, t=20, r=330, b=500 gives
        // layout(0, 0, 320, 480).
        if (changed) {
            layout(0, 0, r - l, b - t);
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (cameraHolder == null) {
            return;
        }

        // The frame is read as a Y800 grey image of the preview size. With the default NV21
        // preview format, the first width*height bytes are luminance (307200 bytes for 640x480),
        // and that plane is what ZBar scans.
        Camera.Size size = camera.getParameters().getPreviewSize();
        int width = size.width;
        int height = size.height;
        Image output = new Image(width, height, "Y800");
        output.setData(data);
        // Any non-zero return walks the result set. If no symbol has data, the code falls through
        // to re-arming below.
        if (scanner.scanImage(output) != 0) {
            // Deliver the first non-empty result
            for (Symbol sym : scanner.getResults()) {
                String dataStr = null;

                // StandardCharsets exists from API 19 (KITKAT), so older devices use the library's
                // own string conversion.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                    dataStr = new String(sym.getDataBytes(), StandardCharsets.UTF_8);
                } else {
                    dataStr = sym.getData();
                }

                if (TextUtils.isEmpty(dataStr)) continue;
                // Scanning is flagged off and the preview stopped before the listener runs, so no
                // further frame or focus retry follows the one delivered result. The listener must
                // already be set.
                this.scanEnabled = false;
                stopPreview();
                listener.onScanResult(dataStr);
                return;
            }
            // No symbol had data, so the one-shot callback is re-armed for the next frame.
            cameraHolder.camera.setOneShotPreviewCallback(this);
        } else {
            if (cameraHolder != null) {
                // The callback is one-shot, so it is re-armed after every frame that delivers no
                // result.
                cameraHolder.camera.setOneShotPreviewCallback(this);
            }
        }
    }

    public void setListener(ScanCallback listener) {
        this.listener = listener;
    }

    /**
     * A null holder skips autofocus and makes startPreview return false, which raises
     * onCameraError if a listener is set.
     */
    public void setupCameraPreview(CameraHolder cameraHolder) {
        this.cameraHolder = cameraHolder;
        if (cameraHolder != null) {
            setAutoFocus(autoFocusDefault);
        }
        if (!startPreview() && listener != null) {
            listener.onCameraError();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (holder.getSurface() == null) {
            return;
        }
        // stopPreview removes this view as a holder callback and startPreview adds it back, so the
        // camera restarts on the changed surface.
        stopPreview();
        startPreview();
    }

    @Override
    public void surfaceCreated(SurfaceHolder hd) {
        this.surfaceReady = true;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder hd) {
        this.surfaceReady = false;
        stopPreview();
    }

    /**
     * Must run before setupCameraPreview, since it creates the handler every autofocus retry uses
     * and the scanner every frame uses. new Handler() binds to the calling thread's Looper, so
     * call this from a thread that has one, such as the main thread.
     */
    public void initialize(ScanCallback listener) {
        setListener(listener);
        getHolder().addCallback(this);
        getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        this.handler = new Handler();
        this.initScanner();
    }

    /**
     * Returns true once the preview is running, and false at once when there is no holder. On any
     * exception it releases the camera, asks the scan thread to reopen the back camera
     * asynchronously, and returns false.
     */
    public boolean startPreview() {
        Camera camera = null;
        if (this.cameraHolder != null) {
            try {
                getHolder().addCallback(this);
                this.scanEnabled = true;
                camera = this.cameraHolder.camera;
                camera.setPreviewDisplay(getHolder());
                // Rotates only what is drawn on screen; the bytes given to onPreviewFrame keep the
                // sensor's orientation.
                camera.setDisplayOrientation(90);
                // Armed before startPreview so the first frame after start reaches onPreviewFrame.
                camera.setOneShotPreviewCallback(this);
                camera.startPreview();
                if (!autoFocusEnabled) return true;
                if (surfaceReady) {
                    startAutoFocus();
                } else {
                    scheduleAutoFocus();
                }
                return true;
            } catch (Exception e) {
                this.release();
                startScanThread();
                e.getMessage();
            }
        }
        return false;
    }

    /**
     * Switches between torch and off by rewriting the camera parameters. Cameras without flash are
     * left alone, and any exception is swallowed.
     */
    public void toggleFlash() {
        try {
            if (cameraHolder != null) {
                if (getControl().hasFlash(cameraHolder.camera)) {
                    Camera.Parameters param = this.cameraHolder.camera.getParameters();
                    if (param.getFlashMode().equals(Camera.Parameters.FLASH_MODE_TORCH)) {
                        param.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    } else {
                        param.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    }
                    this.cameraHolder.camera.setParameters(param);
                }
            }
        } catch (Exception ex) {
        }
    }

    public void turnOffFlash() {
        try {
            if (cameraHolder != null) {
                if (getControl().hasFlash(cameraHolder.camera)) {
                    Camera.Parameters param = this.cameraHolder.camera.getParameters();
                    if (param.getFlashMode().equals(Camera.Parameters.FLASH_MODE_TORCH)) {
                        param.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    }
                    this.cameraHolder.camera.setParameters(param);
                }
            }
        } catch (Exception ex) {
        }
    }

    public boolean isFlashOn() {
        try {
            if (cameraHolder == null) {
                return false;
            }
            if (getControl().hasFlash(cameraHolder.camera)) {
                Camera.Parameters param = this.cameraHolder.camera.getParameters();
                return param.getFlashMode().equals(Camera.Parameters.FLASH_MODE_TORCH);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Reuses the thread object if one exists. release() clears it, so the call made after a failed
     * start creates a new one.
     */
    public void startScanThread() {
        if (scanThread == null) {
            scanThread = new CameraThread(this);
        }
        scanThread.openCameraAsync(getControl().findBackCameraId());
    }

    public void release() {
        Camera camera = null;
        if (cameraHolder != null) {
            // stopPreview must run while cameraHolder is still set, because it does nothing
            // otherwise.
            stopPreview();
            camera = cameraHolder.camera;
            // Cleared before camera.release(), so frames and queued retries that arrive later
            // return early.
            cameraHolder = null;
            camera.release();
        }
        HandlerThread thread = scanThread;
        if (thread != null) {
            thread.quit();
            scanThread = null;
        }
    }

    public void stopPreview() {
        if (cameraHolder != null) {
            turnOffFlash();
            try {
                this.scanEnabled = false;
                getHolder().removeCallback(this);
                cameraHolder.camera.cancelAutoFocus();
                // Clearing the one-shot callback ends frame delivery. Errors from a camera that
                // has already stopped are swallowed.
                cameraHolder.camera.setOneShotPreviewCallback(null);
                cameraHolder.camera.stopPreview();
            } catch (Exception e) {
                e.getMessage();
            }
        }
    }

    /**
     * onScanResult receives the first non-empty decoded text, at most once per started preview.
     * setupCameraPreview raises onCameraError when the preview cannot start.
     */
    public interface ScanCallback {
        void onScanResult(String dataStr);

        void onCameraError();
    }

}
