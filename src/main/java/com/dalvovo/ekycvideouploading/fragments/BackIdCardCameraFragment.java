/*
 * Shows a live back-camera preview under an ID card or passport frame, captures a cropped photo of
 * the document's back, stores its path in the shared EkycModuleManager.ekycInfo and replaces
 * itself with the result screen. onViewCreated reads the document type from that shared state to
 * choose the title, the frame's aspect ratio and the crop function, then moves the title below the
 * frame. The camera follows the fragment lifecycle: onResume starts the camera's background thread
 * and then opens the camera, and onPause closes the camera before stopping the thread.
 */
package com.dalvovo.ekycvideouploading.fragments;

import android.os.Bundle;
import android.util.DisplayMetrics;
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
import com.dalvovo.ekycvideouploading.components.IdCardOverlayShape;
import com.dalvovo.ekycvideouploading.models.IdCardType;
import com.dalvovo.ekycvideouploading.utils.Utils;

public class BackIdCardCameraFragment extends BaseScreenFragment {
  private ConstraintLayout container;
  private IdCardOverlayShape idCardOverlayShape;
  private TextView backIdCardTitle;

  private ImageView takePhotoImg;
  private AutoFitTextureView mTextureView;
  private AppCamera camera;
  /**
   * Starts false for each new instance and is set by the first capture tap, so later taps on this
   * instance never call takePhoto again.
   */
  private boolean isTakingPhoto;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.ekyc_mb_back_id_card_camera_fragment, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    container = view.findViewById(R.id.container);
    backIdCardTitle = view.findViewById(R.id.back_id_card_title);
    String idCardType = EkycModuleManager.ekycInfo.getIdCardType();

    if (idCardType.equalsIgnoreCase(IdCardType.PASSPORT.toString())) {
      backIdCardTitle.setText(getContext().getResources().getString(R.string.back_passport_title));
    } else {
      backIdCardTitle.setText(getContext().getResources().getString(R.string.back_id_card_title));
    }

    // Only the ratio of these two bases matters, because the frame's width comes from the screen
    // and its height is derived from that width.
    double baseWidth = idCardType.equalsIgnoreCase(IdCardType.PASSPORT.toString()) ? Constants.PASSPORT_BASE_WIDTH : Constants.ID_CARD_BASE_WIDTH;
    double baseHeight = idCardType.equalsIgnoreCase(IdCardType.PASSPORT.toString()) ? Constants.PASSPORT_BASE_HEIGHT : Constants.ID_CARD_BASE_HEIGHT;

    DisplayMetrics metrics = new DisplayMetrics();
    getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
    // Frame width is the screen width minus 32 dp, and height keeps the document ratio; for
    // example, a 1080 px screen at 3x density gives 1080 - 96 = 984 px wide, and a 3:2 base ratio
    // gives 984 * 2 / 3 = 656 px high.
    int idCardFrameWidth = (int) (metrics.widthPixels - Utils.convertDpToPixel(32.0F, getContext()));
    int idCardFrameHeight = (int) (idCardFrameWidth * baseHeight / baseWidth);
    // Top margin of the title: below the card frame
    int idCardFrameTop = (int) (idCardFrameHeight + Utils.convertDpToPixel((float) Utils.scaleByHeight(Constants.ID_CARD_FRAME_TOP, getContext()) + 32.0F, getContext()));

    idCardOverlayShape = view.findViewById(R.id.idCardOverlay);
    idCardOverlayShape.setType(EkycModuleManager.ekycInfo.getIdCardType());

    takePhotoImg = view.findViewById(R.id.takePhotoImg);
    // takePhoto is asynchronous, and the flag stops a second tap from starting another capture
    // while the first is still being processed.
    takePhotoImg.setOnClickListener(v -> {
      if (!isTakingPhoto) {
        camera.takePhoto(Constants.BACK_ID_CARD_FILE_NAME);
      }
      isTakingPhoto = true;
    });

    mTextureView = view.findViewById(R.id.textureView);
    // The camera is created here, so onResume and onPause, which run after this, can rely on it
    // being set.
    camera = AppCameraFactory.getCamera(getActivity(), mTextureView, Constants.CAMERA_TYPE_BACK);
    camera.setCroppingImageFunction(EkycModuleManager.ekycInfo.getIdCardType().equals(IdCardType.PASSPORT.toString()) ?
      Utils.getPassportCropFunction(getContext()) :  Utils.getIdCardCropFunction(getContext()))
      .setOnPhotoReady(outputPath -> {
        EkycModuleManager.ekycInfo.setBackIdCardFilePath(outputPath);
        BackIdCardResultFragment nextFragment = new BackIdCardResultFragment();
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.replace(R.id.fragmentContainer, nextFragment);
            transaction.commit();
      });

    // The margin depends on the runtime screen width, so it is applied by editing the layout's
    // constraints in code: the title's top is attached to the toolbar's bottom with idCardFrameTop
    // as the margin.
    ConstraintSet constraintSet = new ConstraintSet();
    constraintSet.clone(container);
    constraintSet.connect(R.id.back_id_card_title, ConstraintSet.TOP, R.id.toolbar, ConstraintSet.BOTTOM, idCardFrameTop);
    constraintSet.applyTo(container);
  }

  @Override
  public void onResume() {
    super.onResume();
    // The background thread is started before the camera is opened so that camera work has a
    // thread to run on.
    camera.startBackgroundThread();
    String info = "textureView width: " + mTextureView.getWidth() + ", textureHeight: " + mTextureView.getHeight();

    // If the surface already exists, the camera opens at the view's current size; otherwise the
    // camera's own SurfaceTextureListener is attached so that it can react once the surface is
    // ready.
    if (mTextureView.isAvailable()) {
      camera.openCamera(mTextureView.getWidth(), mTextureView.getHeight());
    } else {
      mTextureView.setSurfaceTextureListener(camera.getSurfaceTextureListener());
    }
  }

  @Override
  public void onPause() {
    // The camera is closed while its background thread is still running, and only then is the
    // thread stopped.
    camera.closeCamera();
    camera.stopBackgroundThread();
    super.onPause();
  }

  @Override
  public boolean isShowCloseButton() {
    return true;
  }

  @Override
  public String getStepName() {
    // The base class uses this key to look up the quit-step value in Constants.LOGGING_STEP,
    // because getSubStepName returns null.
    return "ID_CARD";
  }

  @Override
  public String getSubStepName() {
    return null;
  }

  @Override
  public void logQuitStep(String step, String subStep) {
      super.logQuitStep(step, subStep);
  }

    @Override
    public void onPressClose(String step, String subStep) {
        super.onPressClose(step, subStep);
    }
}
