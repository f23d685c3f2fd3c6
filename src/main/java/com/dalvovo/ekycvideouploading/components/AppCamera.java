/*
 * Drives one camera through a fixed sequence. startBackgroundThread runs first; the surface
 * listener's available event then calls openCamera, which picks the camera and its sizes, takes a
 * one-permit lock and opens the device. The device callback releases the lock, requests the
 * preview session and notifies the screen. takePhoto sends a still request whose JPEG reaches the
 * ImageReader and flows through onImageAvailable, photoCaptured and savePhoto to the photo
 * listener. Recording swaps the preview session for one that also feeds MediaRecorder, and
 * stopping rebuilds the preview session.
 */
package com.dalvovo.ekycvideouploading.components;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;

import androidx.core.content.ContextCompat;

import com.dalvovo.ekycvideouploading.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * Camera2 wrapper used by the capture screens: shows the preview on an AutoFitTextureView, takes a
 * JPEG photo (cropped by the screen's CroppingImageFunction and saved to the app's files) and
 * records an MP4 video with sound. Camera work runs on a background thread that the screen starts
 * and stops; every listener is called on the main thread.
 */
public class AppCamera {

    /** Turns the captured JPEG into the bitmap to save. */
    public interface CroppingImageFunction {
        /**
         * Returning null makes savePhoto write the original JPEG bytes unchanged.
         */
        Bitmap apply(byte[] jpeg);
    }

    public interface OnPhotoReadyListener {
        void onPhotoReady(String filePath);
    }

    public interface OnCameraOpenListener {
        void onCameraOpen();
    }

    public interface OnRecordStartListener {
        void onRecordStart();
    }

    public interface OnPauseVideoListener {
        void onPauseVideo();
    }

    /**
     * Applied only when a cropped bitmap is re-compressed; uncropped photos keep the camera's own
     * JPEG bytes.
     */
    private static final int JPEG_QUALITY = 95;

    private final Activity activity;
    private final AutoFitTextureView textureView;
    private final int lensFacing;

    /**
     * One permit. openCamera takes it before asking for the device, and the state callback gives
     * it back on open, disconnect or error. closeCamera therefore waits for a pending open to
     * finish before tearing down.
     */
    private final Semaphore cameraOpenCloseLock = new Semaphore(1);
    private HandlerThread backgroundThread;
    /**
     * Passed to every camera, session and reader call, so startBackgroundThread must run before
     * openCamera for callbacks to land on the background thread.
     */
    private Handler backgroundHandler;

    private String cameraId;
    private CameraDevice cameraDevice;
    private CameraCaptureSession captureSession;
    private CaptureRequest.Builder previewRequestBuilder;
    private ImageReader imageReader;
    private MediaRecorder mediaRecorder;
    private Size previewSize;
    private Size videoSize;
    /**
     * Degrees the sensor image is turned from the device's natural orientation; it stays 0 until
     * setUpCameraOutputs reads it.
     */
    private int sensorOrientation;

    /**
     * Set true only by recordingStarted on the main thread, and cleared by stopRecordingVideo and
     * closeCamera.
     */
    private boolean isRecordingVideo;
    private boolean isVideoPaused;
    /**
     * Read later by photoCaptured when the JPEG arrives, so the name of the most recent takePhoto
     * call is used.
     */
    private String photoFileName;
    private String videoPath;

    private CroppingImageFunction croppingImageFunction;
    private OnPhotoReadyListener onPhotoReady;
    private OnCameraOpenListener onCameraOpenListener;
    private OnRecordStartListener onRecordStartListener;
    private OnPauseVideoListener onPauseVideoListener;

    /**
     * The screen must install this on the texture view through getSurfaceTextureListener; its
     * available event is what opens the camera.
     */
    private final TextureView.SurfaceTextureListener surfaceTextureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
            openCamera(width, height);
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
            // Recomputes the preview matrix for the new view size.
            configureTransform(width, height);
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
            // Returning true lets the TextureView release the SurfaceTexture itself.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture texture) {
        }
    };

    private final CameraDevice.StateCallback stateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(CameraDevice camera) {
            // Gives back the permit taken in openCamera before any further work on the opened
            // device.
            cameraOpenCloseLock.release();
            cameraDevice = camera;
            // startPreview only asks for the session, which is configured asynchronously, so the
            // open listener may fire before frames show.
            startPreview();
            cameraOpened();
        }

        @Override
        public void onDisconnected(CameraDevice camera) {
            cameraOpenCloseLock.release();
            camera.close();
            // Clearing the field makes the null checks in takePhoto, startPreview and
            // startRecordingVideo return early afterwards.
            cameraDevice = null;
        }

        @Override
        public void onError(CameraDevice camera, int error) {
            cameraOpenCloseLock.release();
            camera.close();
            cameraDevice = null;
        }
    };

    public AppCamera(Activity activity, AutoFitTextureView textureView, String cameraType) {
        this.activity = activity;
        this.textureView = textureView;
        // Any cameraType other than the front constant, compared case-insensitively and including
        // null, selects the back lens.
        this.lensFacing = Constants.CAMERA_TYPE_FRONT.equalsIgnoreCase(cameraType)
                ? CameraCharacteristics.LENS_FACING_FRONT : CameraCharacteristics.LENS_FACING_BACK;
        // A fixed path per instance: each recording overwrites the same MP4 file.
        this.videoPath = new File(activity.getFilesDir(), Constants.VIDEO_FILENAME + ".mp4").getAbsolutePath();
    }

    /**
     * Each setter returns this so that the screen can chain the configuration calls.
     */
    public AppCamera setCroppingImageFunction(CroppingImageFunction croppingImageFunction) {
        this.croppingImageFunction = croppingImageFunction;
        return this;
    }

    public AppCamera setOnPhotoReady(OnPhotoReadyListener onPhotoReady) {
        this.onPhotoReady = onPhotoReady;
        return this;
    }

    public AppCamera setOnCameraOpenListener(OnCameraOpenListener onCameraOpenListener) {
        this.onCameraOpenListener = onCameraOpenListener;
        return this;
    }

    public AppCamera setOnRecordStartListener(OnRecordStartListener onRecordStartListener) {
        this.onRecordStartListener = onRecordStartListener;
        return this;
    }

    public AppCamera setOnPauseVideoListener(OnPauseVideoListener onPauseVideoListener) {
        this.onPauseVideoListener = onPauseVideoListener;
        return this;
    }

    public TextureView.SurfaceTextureListener getSurfaceTextureListener() {
        return surfaceTextureListener;
    }

    public boolean isRecordingVideo() {
        return isRecordingVideo;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void startBackgroundThread() {
        // Pair this with stopBackgroundThread; the handler built here is the one camera work is
        // posted to.
        backgroundThread = new HandlerThread("AppCameraBackground");
        backgroundThread.start();
        backgroundHandler = new Handler(backgroundThread.getLooper());
    }

    public void stopBackgroundThread() {
        if (backgroundThread == null) {
            return;
        }
        // quitSafely lets messages already queued run, and join waits until the thread has ended
        // before the fields are cleared.
        backgroundThread.quitSafely();
        try {
            backgroundThread.join();
        } catch (InterruptedException e) {
            // Restores the interrupt flag that join consumed.
            Thread.currentThread().interrupt();
        }
        backgroundThread = null;
        backgroundHandler = null;
    }

    /**
     * Opens the camera for a preview of width x height. Does nothing without the camera
     * permission, or when no camera faces the requested way.
     */
    public void openCamera(int width, int height) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // Returns silently without notifying any listener; the screen must ask for the
            // permission and call again.
            return;
        }
        CameraManager manager = (CameraManager) activity.getSystemService(Context.CAMERA_SERVICE);
        boolean locked = false;
        try {
            // False when no camera faces the requested way or offers a stream map.
            if (!setUpCameraOutputs(manager, width, height)) {
                return;
            }
            // Must follow setUpCameraOutputs, because configureTransform needs the previewSize
            // chosen there.
            configureTransform(width, height);
            // Waits at most 2500 ms for a close or an earlier open to finish; a timeout throws.
            if (!cameraOpenCloseLock.tryAcquire(2500, TimeUnit.MILLISECONDS)) {
                throw new RuntimeException("Time out waiting to lock camera opening.");
            }
            // Records that the permit is held, so the catch below releases it only when it was
            // actually taken.
            locked = true;
            // From here on the permit is returned by stateCallback, not by this method.
            manager.openCamera(cameraId, stateCallback, backgroundHandler);
        } catch (CameraAccessException | SecurityException e) {
            if (locked) {
                // When openCamera throws, no state callback follows, so the permit is released
                // here.
                cameraOpenCloseLock.release();
            }
            e.printStackTrace();
        } catch (InterruptedException e) {
            throw new RuntimeException("Interrupted while trying to lock camera opening.", e);
        }
    }

    public void closeCamera() {
        try {
            // Blocks while an open is pending so the device is not closed under its own callback.
            cameraOpenCloseLock.acquire();
            // The session goes before the device it belongs to.
            closeSession();
            if (cameraDevice != null) {
                cameraDevice.close();
                cameraDevice = null;
            }
            if (imageReader != null) {
                imageReader.close();
                imageReader = null;
            }
            if (mediaRecorder != null) {
                if (isRecordingVideo) {
                    try {
                        mediaRecorder.stop();
                    } catch (RuntimeException ignored) {
                        // nothing was recorded yet
                    }
                    isRecordingVideo = false;
                    isVideoPaused = false;
                }
                mediaRecorder.release();
                mediaRecorder = null;
            }
        } catch (InterruptedException e) {
            throw new RuntimeException("Interrupted while trying to lock camera closing.", e);
        } finally {
            cameraOpenCloseLock.release();
        }
    }

    /**
     * Takes a photo; it is saved as fileName.jpg in the app's files (cropped first when a
     * cropping function is set) and its path goes to the photo-ready listener.
     */
    public void takePhoto(String fileName) {
        // Stored before the readiness check, so a later photo still uses this name.
        photoFileName = fileName;
        // Does nothing until the device, a session and the reader all exist.
        if (cameraDevice == null || captureSession == null || imageReader == null) {
            return;
        }
        try {
            CaptureRequest.Builder captureBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
            captureBuilder.addTarget(imageReader.getSurface());
            captureBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
            captureBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
            // Computed from the display rotation at the moment of capture.
            captureBuilder.set(CaptureRequest.JPEG_ORIENTATION, getJpegOrientation());
            // No capture callback is passed; the result arrives only through the ImageReader
            // listener.
            captureSession.capture(captureBuilder.build(), null, backgroundHandler);
        } catch (CameraAccessException | IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts recording the preview with sound (when the audio permission is granted) into the
     * app's files; the record-start listener hears when it runs.
     */
    public void startRecordingVideo() {
        if (cameraDevice == null || !textureView.isAvailable() || previewSize == null) {
            return;
        }
        try {
            // Only one session can feed the device, so the preview session is closed before the
            // recording session replaces it.
            closeSession();
            // The recorder must be prepared before its input surface can be taken below.
            setUpMediaRecorder();
            SurfaceTexture texture = textureView.getSurfaceTexture();
            texture.setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());
            previewRequestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_RECORD);
            Surface previewSurface = new Surface(texture);
            Surface recorderSurface = mediaRecorder.getSurface();
            previewRequestBuilder.addTarget(previewSurface);
            previewRequestBuilder.addTarget(recorderSurface);
            // The session holds only the preview and recorder surfaces; the photo reader is left
            // out.
            cameraDevice.createCaptureSession(Arrays.asList(previewSurface, recorderSurface), new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(CameraCaptureSession session) {
                    captureSession = session;
                    try {
                        previewRequestBuilder.set(CaptureRequest.CONTROL_MODE, CaptureRequest.CONTROL_MODE_AUTO);
                        captureSession.setRepeatingRequest(previewRequestBuilder.build(), null, backgroundHandler);
                    } catch (CameraAccessException | IllegalStateException e) {
                        e.printStackTrace();
                        return;
                    }
                    // The recorder is started on the main thread, and the null check covers
                    // closeCamera having released it in the meantime.
                    activity.runOnUiThread(() -> {
                        if (mediaRecorder == null) {
                            return;
                        }
                        mediaRecorder.start();
                        recordingStarted();
                    });
                }

                @Override
                public void onConfigureFailed(CameraCaptureSession session) {
                    // reset returns the recorder to its idle state so setUpMediaRecorder can
                    // configure it again, then the plain preview is rebuilt.
                    if (mediaRecorder != null) {
                        mediaRecorder.reset();
                    }
                    startPreview();
                }
            }, backgroundHandler);
        } catch (CameraAccessException | IOException | IllegalStateException e) {
            e.printStackTrace();
            // Same recovery as a failed configuration: reset the recorder and fall back to the
            // preview.
            if (mediaRecorder != null) {
                mediaRecorder.reset();
            }
            startPreview();
        }
    }

    /**
     * Returns false when the recorder failed to stop; the video file is then deleted.
     */
    public boolean stopRecordingVideo() {
        // Flags are cleared first, so even the early return leaves the camera marked as not
        // recording.
        isRecordingVideo = false;
        isVideoPaused = false;
        if (mediaRecorder == null) {
            return true;
        }
        boolean saved = true;
        try {
            // stop throws a RuntimeException when no valid data was written, for example right
            // after start; the partial file is then deleted.
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            e.printStackTrace();
            new File(videoPath).delete();
            saved = false;
        }
        // The recorder is kept and reset rather than released, so the next recording reuses it.
        mediaRecorder.reset();
        closeSession();
        startPreview();
        return saved;
    }

    /**
     * Pauses the recording (Android 7 and up); the pause listener hears it.
     */
    public void pauseRecordVideo() {
        if (mediaRecorder == null || !isRecordingVideo || isVideoPaused) {
            return;
        }
        // Below Android 7 the recorder keeps running, yet isVideoPaused is still set and the
        // listener still hears the pause.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                mediaRecorder.pause();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
        isVideoPaused = true;
        if (onPauseVideoListener != null) {
            activity.runOnUiThread(() -> onPauseVideoListener.onPauseVideo());
        }
    }

    private boolean setUpCameraOutputs(CameraManager manager, int width, int height) throws CameraAccessException {
        // The first camera that faces the requested way and has a stream map wins; its sizes and
        // id are kept.
        for (String id : manager.getCameraIdList()) {
            CameraCharacteristics characteristics = manager.getCameraCharacteristics(id);
            Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
            if (facing == null || facing != lensFacing) {
                continue;
            }
            StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            if (map == null) {
                continue;
            }
            Integer orientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
            sensorOrientation = orientation == null ? 0 : orientation;

            // Photo: the size nearest to PHOTO_HEIGHT x PHOTO_WIDTH in the sensor's landscape
            // frame, with the preview taking the same aspect ratio.
            Size photoSize = chooseNearest(map.getOutputSizes(ImageFormat.JPEG), Constants.PHOTO_HEIGHT, Constants.PHOTO_WIDTH);
            // Room for two JPEGs; onImageAvailable closes each image at once to free its slot.
            imageReader = ImageReader.newInstance(photoSize.getWidth(), photoSize.getHeight(), ImageFormat.JPEG, 2);
            imageReader.setOnImageAvailableListener(this::onImageAvailable, backgroundHandler);

            videoSize = chooseVideoSize(map.getOutputSizes(MediaRecorder.class));

            boolean swapped = isDimensionSwapped();
            // When sensor and display are a quarter-turn apart, the view's sides are swapped into
            // the sensor frame. Example: a portrait 1080x1920 view with sensor 90 and rotation 0
            // is compared as 1920x1080.
            int viewWidth = swapped ? height : width;
            int viewHeight = swapped ? width : height;
            previewSize = chooseOptimalSize(map.getOutputSizes(SurfaceTexture.class), viewWidth, viewHeight, photoSize);

            // Preview sizes are landscape, so in portrait the aspect ratio is handed over turned.
            if (activity.getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE) {
                textureView.setAspectRatio(previewSize.getWidth(), previewSize.getHeight());
            } else {
                textureView.setAspectRatio(previewSize.getHeight(), previewSize.getWidth());
            }
            // cameraId is set only when a camera was fully set up.
            cameraId = id;
            return true;
        }
        return false;
    }

    private void startPreview() {
        if (cameraDevice == null || !textureView.isAvailable() || previewSize == null) {
            return;
        }
        try {
            // Any running session is closed first, since the new one replaces it.
            closeSession();
            SurfaceTexture texture = textureView.getSurfaceTexture();
            texture.setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());
            Surface surface = new Surface(texture);
            previewRequestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            previewRequestBuilder.addTarget(surface);
            List<Surface> outputs = new ArrayList<>();
            outputs.add(surface);
            // The reader surface is included so that takePhoto can target it during the preview.
            if (imageReader != null) {
                outputs.add(imageReader.getSurface());
            }
            cameraDevice.createCaptureSession(outputs, new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(CameraCaptureSession session) {
                    // The device may have closed before configuration finished; the new session is
                    // then ignored.
                    if (cameraDevice == null) {
                        return;
                    }
                    captureSession = session;
                    try {
                        previewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
                        previewRequestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
                        captureSession.setRepeatingRequest(previewRequestBuilder.build(), null, backgroundHandler);
                    } catch (CameraAccessException | IllegalStateException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onConfigureFailed(CameraCaptureSession session) {
                }
            }, backgroundHandler);
        } catch (CameraAccessException | IllegalStateException e) {
            e.printStackTrace();
        }
    }

    private void closeSession() {
        if (captureSession != null) {
            captureSession.close();
            captureSession = null;
        }
    }

    private void setUpMediaRecorder() throws IOException {
        // A single recorder is reused across recordings. Its setters must run in this order,
        // sources before the output format, the format before the encoders, and prepare last, or
        // MediaRecorder throws.
        if (mediaRecorder == null) {
            mediaRecorder = new MediaRecorder();
        }
        // Both the audio source and the audio encoder depend on this one check, so audio is always
        // configured fully or not at all.
        boolean withAudio = ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
        if (withAudio) {
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        }
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setOutputFile(videoPath);
        mediaRecorder.setVideoEncodingBitRate(Constants.VIDEO_BIT_RATE);
        mediaRecorder.setVideoFrameRate(Constants.VIDEO_FPS);
        mediaRecorder.setVideoSize(videoSize.getWidth(), videoSize.getHeight());
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        if (withAudio) {
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        }
        // The same rotation as photos, so the player turns the video upright.
        mediaRecorder.setOrientationHint(getJpegOrientation());
        mediaRecorder.prepare();
    }

    private void onImageAvailable(ImageReader reader) {
        // Can return null when no image is queued.
        Image image = reader.acquireNextImage();
        if (image == null) {
            return;
        }
        byte[] jpeg;
        try {
            // A JPEG image has one plane; its bytes are copied out before closing, since the
            // buffer is invalid afterwards.
            ByteBuffer buffer = image.getPlanes()[0].getBuffer();
            jpeg = new byte[buffer.remaining()];
            buffer.get(jpeg);
        } finally {
            image.close();
        }
        // Runs on the reader's handler thread; the listener itself is moved to the main thread in
        // photoCaptured.
        photoCaptured(jpeg);
    }

    // ---- what the camera device reports, handed on to the screen's listeners ----

    /** The camera is open and previewing. */
    void cameraOpened() {
        if (onCameraOpenListener != null) {
            activity.runOnUiThread(() -> onCameraOpenListener.onCameraOpen());
        }
    }

    /** The recorder has started writing to getVideoPath(); called on the main thread. */
    void recordingStarted() {
        isRecordingVideo = true;
        isVideoPaused = false;
        if (onRecordStartListener != null) {
            onRecordStartListener.onRecordStart();
        }
    }

    /** A still capture arrived as JPEG: it is cropped, saved and its path handed on. */
    void photoCaptured(byte[] jpeg) {
        // A null path means saving failed, and the listener is then not called.
        String filePath = savePhoto(jpeg, photoFileName);
        if (filePath != null && onPhotoReady != null) {
            activity.runOnUiThread(() -> onPhotoReady.onPhotoReady(filePath));
        }
    }

    private String savePhoto(byte[] jpeg, String fileName) {
        // A null name gives photo.jpg, and FileOutputStream truncates any earlier file of the same
        // name.
        File file = new File(activity.getFilesDir(), (fileName == null ? "photo" : fileName) + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            // The crop runs inside the try, so the file is already open; when the crop gives null,
            // the raw bytes are written.
            Bitmap cropped = croppingImageFunction == null ? null : croppingImageFunction.apply(jpeg);
            if (cropped != null) {
                cropped.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
            } else {
                out.write(jpeg);
            }
        } catch (IOException e) {
            // Returning null suppresses the photo-ready callback.
            e.printStackTrace();
            return null;
        }
        return file.getAbsolutePath();
    }

    private int getDisplayRotationDegrees() {
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }

    /**
     * The clockwise rotation that turns the sensor's image upright for the current display.
     */
    private int getJpegOrientation() {
        // Example: a back camera with sensor 90 gives 90 at rotation 0 and 0 at rotation 90; a
        // front camera with sensor 270 at rotation 90 gives (270+90)%360 = 0.
        int displayDegrees = getDisplayRotationDegrees();
        if (lensFacing == CameraCharacteristics.LENS_FACING_FRONT) {
            return (sensorOrientation + displayDegrees) % 360;
        }
        return (sensorOrientation - displayDegrees + 360) % 360;
    }

    private boolean isDimensionSwapped() {
        int displayDegrees = getDisplayRotationDegrees();
        // Example: sensor 90 with display 0 is swapped; sensor 90 with display 90 is not.
        if (displayDegrees == 0 || displayDegrees == 180) {
            return sensorOrientation == 90 || sensorOrientation == 270;
        }
        return sensorOrientation == 0 || sensorOrientation == 180;
    }

    private void configureTransform(int viewWidth, int viewHeight) {
        if (previewSize == null) {
            return;
        }
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        Matrix matrix = new Matrix();
        RectF viewRect = new RectF(0, 0, viewWidth, viewHeight);
        // Width and height are exchanged because previewSize is given in the sensor's landscape
        // frame.
        RectF bufferRect = new RectF(0, 0, previewSize.getHeight(), previewSize.getWidth());
        float centerX = viewRect.centerX();
        float centerY = viewRect.centerY();
        if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
            // At 90 or 270 the buffer rectangle is centered on the view, mapped onto it and scaled
            // to cover it. It is then turned by 90*(rotation-2) degrees: -90 for ROTATION_90 and
            // +90 for ROTATION_270.
            bufferRect.offset(centerX - bufferRect.centerX(), centerY - bufferRect.centerY());
            matrix.setRectToRect(viewRect, bufferRect, Matrix.ScaleToFit.FILL);
            // Example: a 1920x1080 view and a 1440x1080 preview give max(1080/1080, 1920/1440) =
            // 1.333, so the shorter side overflows rather than leaving bars.
            float scale = Math.max((float) viewHeight / previewSize.getHeight(), (float) viewWidth / previewSize.getWidth());
            matrix.postScale(scale, scale, centerX, centerY);
            matrix.postRotate(90 * (rotation - 2), centerX, centerY);
        } else if (rotation == Surface.ROTATION_180) {
            matrix.postRotate(180, centerX, centerY);
        }
        textureView.setTransform(matrix);
    }

    /**
     * The score is the sum of the width and height differences, and ties keep the earlier size.
     * Example: for 800x600, 640x480 scores 280 and beats 1280x720 at 600. choices must not be
     * empty.
     */
    private static Size chooseNearest(Size[] choices, int width, int height) {
        Size best = choices[0];
        long bestScore = Long.MAX_VALUE;
        for (Size size : choices) {
            long score = Math.abs((long) size.getWidth() - width) + Math.abs((long) size.getHeight() - height);
            if (score < bestScore) {
                bestScore = score;
                best = size;
            }
        }
        return best;
    }

    /**
     * The largest recorder size of BASE_RATIO (4:3) no wider than 1280, else the largest no
     * wider than 1280, else the smallest offered.
     */
    private static Size chooseVideoSize(Size[] choices) {
        Size ratioMatch = null;
        Size anyMatch = null;
        for (Size size : choices) {
            // Sizes wider than 1280 never count for either match.
            if (size.getWidth() > 1280) {
                continue;
            }
            // The ratio is checked by cross-multiplying; for a 4:3 ratio, 960x720 passes since
            // 960*3 == 720*4.
            if (size.getWidth() * Constants.BASE_RATIO_HEIGHT == size.getHeight() * Constants.BASE_RATIO_WIDTH
                    && (ratioMatch == null || area(size) > area(ratioMatch))) {
                ratioMatch = size;
            }
            if (anyMatch == null || area(size) > area(anyMatch)) {
                anyMatch = size;
            }
        }
        if (ratioMatch != null) {
            return ratioMatch;
        }
        if (anyMatch != null) {
            return anyMatch;
        }
        // Reached only when every offered size is wider than 1280.
        return Collections.min(Arrays.asList(choices), Comparator.comparingLong(AppCamera::area));
    }

    /**
     * The smallest preview size of the photo's aspect ratio that covers the view, else the
     * largest of that ratio, else the nearest size to the view.
     */
    private static Size chooseOptimalSize(Size[] choices, int viewWidth, int viewHeight, Size aspectRatio) {
        List<Size> bigEnough = new ArrayList<>();
        List<Size> notBigEnough = new ArrayList<>();
        int w = aspectRatio.getWidth();
        int h = aspectRatio.getHeight();
        for (Size option : choices) {
            // Exact ratio test by cross-multiplication in long, so no rounding and no overflow.
            if ((long) option.getHeight() * w != (long) option.getWidth() * h) {
                continue;
            }
            // viewWidth and viewHeight are already in the sensor frame, as setUpCameraOutputs
            // passes them.
            if (option.getWidth() >= viewWidth && option.getHeight() >= viewHeight) {
                bigEnough.add(option);
            } else {
                notBigEnough.add(option);
            }
        }
        if (!bigEnough.isEmpty()) {
            return Collections.min(bigEnough, Comparator.comparingLong(AppCamera::area));
        }
        if (!notBigEnough.isEmpty()) {
            return Collections.max(notBigEnough, Comparator.comparingLong(AppCamera::area));
        }
        // No preview size shares the photo's ratio, so the size nearest the view is used.
        return chooseNearest(choices, viewWidth, viewHeight);
    }

    private static long area(Size size) {
        // Widened to long before multiplying, so large sizes cannot overflow int.
        return (long) size.getWidth() * size.getHeight();
    }
}
