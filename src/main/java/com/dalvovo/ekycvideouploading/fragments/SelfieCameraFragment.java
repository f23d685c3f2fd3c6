/*
 * Runs the front-camera preview used to capture the selfie. onViewCreated builds the camera
 * through the factory and wires the shutter image. It also registers a photo-ready callback that
 * stores the saved path on the shared ekycInfo and swaps in SelfieResultFragment. onResume starts
 * the camera's background thread and opens the camera, either directly or through the surface
 * listener. onPause closes the camera and stops that thread, so the camera is held only while the
 * screen is in front. onViewCreated also moves the guide text below the selfie oval.
 */
package com.dalvovo.ekycvideouploading.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.FragmentTransaction;

import com.dalvovo.ekycvideouploading.Constants;
import com.dalvovo.ekycvideouploading.EkycModuleManager;
import com.dalvovo.ekycvideouploading.R;
import com.dalvovo.ekycvideouploading.components.AppCamera;
import com.dalvovo.ekycvideouploading.components.AppCameraFactory;
import com.dalvovo.ekycvideouploading.components.AutoFitTextureView;
import com.dalvovo.ekycvideouploading.utils.Utils;

public class SelfieCameraFragment extends BaseScreenFragment {

    /**
     * This is assigned in onViewCreated, which runs before onResume and onPause use it.
     */
    private AppCamera camera;

    private AutoFitTextureView mTextureView;
    private ConstraintLayout sefieCameraConstraintLayout;
    private TextView selfieGuideText;
    /**
     * Set on the first shutter tap and not cleared in this class. Only a new instance, such as the
     * one the result screen's retake button creates, starts with it false again.
     */
    private boolean isTakingPhoto = false;

    private ImageView takePhotoImg;

    @Override
    public String getStepName() {
        return "SELFIE";
    }

    @Override
    public boolean isShowCloseButton() {
        return true;
    }

    @Override
    public String getSubStepName() {
        return null;
    }

    @Override
    public void logQuitStep(String inputType, String buttonType) {
        super.logQuitStep(inputType, buttonType);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ekyc_mb_selfie_camera_fragement, container, false);
    }

    @Override
    public void onPause() {
        // This is the reverse of onResume: the camera is closed before its background thread is
        // stopped, and both happen before the base class pauses.
        camera.closeCamera();
        camera.stopBackgroundThread();
        super.onPause();
    }

    @Override
    public void onPressClose(String inputType, String pressType) {
        super.onPressClose(inputType, pressType);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The background thread is started before the camera is opened, in either branch below.
        camera.startBackgroundThread();
        String log = "textureView width: " + mTextureView.getWidth() + ", textureHeight: " + mTextureView.getHeight();
        // When the screen is turned off and turned back on, the SurfaceTexture is already
        // available, and "onSurfaceTextureAvailable" will not be called. In that case, we can open
        // a camera and start preview from here (otherwise, we wait until the surface is ready in
        // the SurfaceTextureListener).
        if (mTextureView.isAvailable()) {
            camera.openCamera(mTextureView.getWidth(), mTextureView.getHeight());
        } else {
            // If the surface is not ready yet, the camera's own listener opens it once the texture
            // becomes available.
            mTextureView.setSurfaceTextureListener(camera.getSurfaceTextureListener());
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        sefieCameraConstraintLayout = view.findViewById(R.id.selfieCameraConstraintLayout);
        selfieGuideText = view.findViewById(R.id.selfie_guide_title);
        takePhotoImg = view.findViewById(R.id.takePhotoImg);
        takePhotoImg.setOnClickListener(v -> {
            // Repeated taps while a capture is pending are ignored, so only one photo request
            // reaches the camera.
            if (!isTakingPhoto)
                camera.takePhoto(Constants.SELFIE_FILE_NAME);
            isTakingPhoto = true;
        });

        mTextureView = view.findViewById(R.id.textureView);

        // The camera is built for the front lens and draws its preview into the texture view found
        // above.
        camera = AppCameraFactory.getCamera(getActivity(), mTextureView, Constants.CAMERA_TYPE_FRONT);

        camera.setOnPhotoReady(filePath -> {
            String log = "selfie: " + filePath;
            // The path goes to the shared ekycInfo rather than to fragment arguments;
            // SelfieResultFragment reads it back from there.
            EkycModuleManager.ekycInfo.setSelfieFilePath(filePath);
            SelfieResultFragment nextFragment = new SelfieResultFragment();
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.replace(R.id.fragmentContainer, nextFragment);
            transaction.commit();
        }).setCroppingImageFunction(Utils.getSelfieCropFunction(getContext()));

        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(sefieCameraConstraintLayout);

        // The gap is the oval height plus the frame top plus 32, so the text sits 32 units below
        // the oval. The sum is scaled to the screen height and converted from dp to pixels on the
        // next line.
        float selfieGuideTextMarginTop = (float) Utils.scaleByHeight(Constants.SELFIE_OVAL_HEIGHT + Constants.SELFIE_FRAME_TOP + 32d, getContext());

        // The guide title's top is re-anchored to the toolbar's bottom with that margin, replacing
        // whatever top constraint the layout declared.
        constraintSet.connect(R.id.selfie_guide_title, ConstraintSet.TOP, R.id.toolbar, ConstraintSet.BOTTOM, (int) Utils.convertDpToPixel(selfieGuideTextMarginTop, getContext()));
        constraintSet.applyTo(sefieCameraConstraintLayout);
    }
}
