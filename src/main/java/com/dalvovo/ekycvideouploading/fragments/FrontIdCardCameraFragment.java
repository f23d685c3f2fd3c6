/*
 * Shows a live back-camera preview under an ID card or passport frame and captures the front side
 * of the document. The camera is built in onViewCreated and then follows the lifecycle: onResume
 * starts its background thread and opens it, and onPause closes it and stops the thread. When a
 * captured, cropped photo is ready, its path goes into the shared eKYC info and the result screen
 * replaces this one. The positions of the frame and the title are worked out from the screen width
 * and the document's base proportions.
 */
package com.dalvovo.ekycvideouploading.fragments;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dalvovo.ekycvideouploading.Constants;
import com.dalvovo.ekycvideouploading.EkycModuleManager;
import com.dalvovo.ekycvideouploading.R;
import com.dalvovo.ekycvideouploading.components.AppCamera;
import com.dalvovo.ekycvideouploading.components.AppCameraFactory;
import com.dalvovo.ekycvideouploading.components.AutoFitTextureView;
import com.dalvovo.ekycvideouploading.components.IdCardOverlayShape;
import com.dalvovo.ekycvideouploading.models.IdCardType;
import com.dalvovo.ekycvideouploading.utils.Utils;

public class FrontIdCardCameraFragment extends BaseScreenFragment {

    private ConstraintLayout container;
    private AutoFitTextureView mTextureView;
    private TextView frontIdCardTitlle;
    private IdCardOverlayShape idCardOverlayShape;
    private ImageView takePhotoImg;
    /**
     * Built in onViewCreated, which runs before onResume, so the lifecycle methods can use it
     * directly.
     */
    private AppCamera camera;

    /**
     * Set on the first shutter tap so that later taps cannot start a second capture; a new
     * instance starts at false.
     */
    private boolean isTakingPhoto = false;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ekyc_mb_front_id_card_camera_fragment, container, false);
    }

    @Override
    public void onPause() {
        // The camera is closed before the background thread it works on is stopped.
        camera.closeCamera();
        camera.stopBackgroundThread();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        camera.startBackgroundThread();
        String textureViewInfo = String.format("textureView width: %s, textureHeight: %s", mTextureView.getWidth(), mTextureView.getHeight());
        // If the preview surface already exists, as it does after a pause, the camera opens at the
        // view's size; otherwise the camera's surface listener is registered instead.
        if (mTextureView.isAvailable()) {
            camera.openCamera(mTextureView.getWidth(), mTextureView.getHeight());
        } else {
            mTextureView.setSurfaceTextureListener(camera.getSurfaceTextureListener());
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        container = view.findViewById(R.id.container);
        frontIdCardTitlle = view.findViewById(R.id.font_id_card_title);

        String idCardType = EkycModuleManager.ekycInfo.getIdCardType();
        if (idCardType.equalsIgnoreCase(IdCardType.PASSPORT.toString())) {
            frontIdCardTitlle.setText(getContext().getResources().getString(R.string.front_passport_title));
        } else {
            frontIdCardTitlle.setText(getContext().getResources().getString(R.string.font_id_card_title));
        }

        double widthBase = idCardType.equalsIgnoreCase(IdCardType.PASSPORT.toString()) ? Constants.PASSPORT_BASE_WIDTH : Constants.ID_CARD_BASE_WIDTH;
        double heightBase = idCardType.equalsIgnoreCase(IdCardType.PASSPORT.toString()) ? Constants.PASSPORT_BASE_HEIGHT : Constants.ID_CARD_BASE_HEIGHT;

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        int paddingStartEnd = 32;

        // Frame width is the screen width less 32 dp of padding: on a 1080 px screen where 32 dp
        // is 96 px, that gives 984 px.
        int idCardWidth = (int) (metrics.widthPixels - Utils.convertDpToPixel(paddingStartEnd, getContext()));

        // Height keeps the base ratio; with bases of 85.6 by 54, 984 * 54 / 85.6 = 620.7, which is
        // truncated to 620 px.
        int idCardHeight = (int) (idCardWidth * heightBase / widthBase);

        // Top margin for the title below the toolbar: the frame height plus 32 dp and the frame's
        // top offset scaled to the screen height.
        int titleMarginTop = (int) (idCardHeight + Utils.convertDpToPixel(32f + (float) Utils.scaleByHeight(Constants.ID_CARD_FRAME_TOP, getContext()), getContext()));


        idCardOverlayShape = view.findViewById(R.id.idCardOverlay);
        idCardOverlayShape.setType(EkycModuleManager.ekycInfo.getIdCardType());

        takePhotoImg = view.findViewById(R.id.takePhotoImg);
        takePhotoImg.setOnClickListener(view1 -> {
            if (!isTakingPhoto)
                camera.takePhoto(Constants.FRONT_ID_CARD_FILE_NAME);
            isTakingPhoto = true;
        });

        mTextureView = view.findViewById(R.id.textureView);

        camera = AppCameraFactory.getCamera(getActivity(), mTextureView, Constants.CAMERA_TYPE_BACK);
        // The crop function is chosen by the same passport check that sets the overlay and the
        // sizing.
        camera.setCroppingImageFunction(EkycModuleManager.ekycInfo.getIdCardType().equalsIgnoreCase(IdCardType.PASSPORT.toString()) ? Utils.getPassportCropFunction(getContext()) : Utils.getIdCardCropFunction(getContext()))
                .setOnPhotoReady((filePath) -> {
                    // Stored before the transaction because the result screen reads this path when
                    // its view is created.
                    EkycModuleManager.ekycInfo.setFrontIdCardFilePath(filePath);

                    FrontIdCardResultFragment fragment = new FrontIdCardResultFragment();
                    FragmentManager fragmentManager = getFragmentManager();
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.replace(R.id.fragmentContainer, fragment);
                    transaction.commit();
                });

        // Place the title just below the ID card frame
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(container);
        // 3 and 4 are ConstraintSet.TOP and ConstraintSet.BOTTOM, so the title's top is tied to
        // the toolbar's bottom.
        constraintSet.connect(R.id.font_id_card_title, 3, R.id.toolbar, 4, titleMarginTop);
        constraintSet.applyTo(container);
    }

    @Override
    public boolean isShowCloseButton() {
        return true;
    }

    @Override
    public String getStepName() {
        return "ID_CARD";
    }

    @Override
    public String getSubStepName() {
        return null;
    }

    @Override
    public void onPressClose(String stepName, String subStepName) {
        super.onPressClose(stepName, subStepName);
    }

    @Override
    public void logQuitStep(String stepName, String subStepName) {
        super.logQuitStep(stepName, subStepName);
    }
}
