/*
 * Shows the captured back-side image and offers three actions: view it full screen, retake it, or
 * continue. Continuing uploads the image as a multipart request and, if the body's code is 200,
 * fetches the extracted card info, stores it in EkycModuleManager.idCardInfo and opens
 * PersonalInfoFragment. Failures go to the verify-failed flow, to a quit alert, to inline error
 * text, or, for connection problems, to RequestFailedFragment tagged BACK_ID_CARD. When the
 * fragment is opened with an isRetry argument of true, the upload starts without a tap. The image
 * path is exchanged with the camera screen through EkycModuleManager.ekycInfo.
 */
package com.dalvovo.ekycvideouploading.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.dalvovo.ekycvideouploading.EkycModuleManager;
import com.dalvovo.ekycvideouploading.ImageViewerActivity;
import com.dalvovo.ekycvideouploading.R;
import com.dalvovo.ekycvideouploading.models.AppNetworkResponse;
import com.dalvovo.ekycvideouploading.models.IdCardInfo;
import com.dalvovo.ekycvideouploading.models.IdCardType;
import com.dalvovo.ekycvideouploading.models.RequestName;
import com.dalvovo.ekycvideouploading.networks.BusinessError;
import com.dalvovo.ekycvideouploading.networks.ErrorHandler;
import com.dalvovo.ekycvideouploading.networks.RequestManager;
import com.dalvovo.ekycvideouploading.networks.RequestQueueManager;
import com.dalvovo.ekycvideouploading.utils.Utils;
import com.dalvovo.ekycvideouploading.volley.Request;
import com.dalvovo.ekycvideouploading.volley.request.SimpleMultiPartRequest;

import java.io.File;

public class BackIdCardResultFragment extends BaseScreenFragment {
  private SimpleDraweeView backIdCardImg;
  private TextView backIdCardTitle;
  private Button continueBtn;
  private Button retakeBtn;
  private SimpleMultiPartRequest uploadBackIdCardRequest;
  TextView errorText;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.ekyc_mb_back_id_card_result, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    errorText = view.findViewById(R.id.errorText);
    backIdCardTitle = view.findViewById(R.id.backIdCardTitle);
    if (EkycModuleManager.ekycInfo.getIdCardType().equalsIgnoreCase(IdCardType.PASSPORT.toString())) {
      backIdCardTitle.setText(getContext().getResources().getString(R.string.back_passport_title));
    } else {
      backIdCardTitle.setText(getContext().getResources().getString(R.string.back_id_card_title));
    }

    String backIdCardFilePath = EkycModuleManager.ekycInfo.getBackIdCardFilePath();
    // The path must already be set by the camera screen; java.io.File throws NullPointerException
    // for a null pathname.
    Uri backIdCardUri = Uri.fromFile(new File(backIdCardFilePath));
    backIdCardImg = view.findViewById(R.id.backIdCardImg);
    backIdCardImg.setOnClickListener(v -> {
      Intent intent = new Intent(getActivity(), ImageViewerActivity.class);
      // ImageViewerActivity receives the raw file path under the key "imagePath", not the URI.
      intent.putExtra("imagePath", backIdCardFilePath);
      startActivity(intent);
    });

    ImagePipeline imagePipeline = Fresco.getImagePipeline();
    // A retake passes the same file name to takePhoto, so the URI can stay the same while the
    // file's contents change; evicting the entry and clearing Fresco's caches stops the previous
    // capture from being shown.
    imagePipeline.evictFromCache(backIdCardUri);
    imagePipeline.clearCaches();

    backIdCardImg.setImageURI(backIdCardUri);
    continueBtn = view.findViewById(R.id.continueBtn);
    retakeBtn = view.findViewById(R.id.retakeBtn);

    continueBtn.setOnClickListener(v -> {
      handleContinue();
    });

    retakeBtn.setOnClickListener(v -> {
      // A new camera fragment is created, so its capture flag starts false again.
      BackIdCardCameraFragment nextFragment = new BackIdCardCameraFragment();
      FragmentTransaction transaction = getFragmentManager().beginTransaction();
      transaction.replace(R.id.fragmentContainer, nextFragment);
      transaction.commit();
    });

    Bundle bundle = getArguments();
    if (bundle != null) {
      // This lets a caller re-run the upload immediately when the screen is rebuilt with this
      // argument, with no button press.
      if (bundle.getBoolean("isRetry")) {
        handleContinue();
      }
    }
  }

  /**
   * Builds the upload request with its success and error callbacks, attaches the image as the
   * "idCardBack" part, turns off caching, queues the request and then shows the loading indicator.
   * On success a second request is chained, so the two calls always run in sequence, never in
   * parallel.
   */
  private void handleContinue() {
    String backIdCardFilePath = EkycModuleManager.ekycInfo.getBackIdCardFilePath();
    uploadBackIdCardRequest = RequestManager.createMultipartRequest(getContext(),
      "/api/partner/lv1/sdk/v1/session/check/id-card-back", response -> {
        String uploadInfo = "Upload backIdCard Reponse: " + response.toString();
        String jsonResponse = response.toString();
        JsonParser parser = new JsonParser();
        JsonElement mJson = parser.parse(jsonResponse);
        Gson gson = new Gson();
        AppNetworkResponse rp = gson.fromJson(mJson, AppNetworkResponse.class);
        // Success is judged by the code field parsed from the response body, not by the HTTP
        // status; any other code hides the loading indicator and shows the generic server error.
        if (rp.getCode() == 200) {
          showContinueButton(true);
          EkycModuleManager.ekycInfo.setBackIdCardFilePath(backIdCardFilePath);

          // Method 0 is GET in Volley's numbering; the request has no parameters and relies on the
          // server session that was just updated by the upload.
          Request getInfoRequest = RequestManager.createRequest(getContext(), 0,
            "/api/partner/lv1/sdk/v1/session/check/info", null, infoReponse -> {
              Utils.hideLoading();
              String infoText = "Info Reponse: " + infoReponse.toString();
              JsonElement infoJson = parser.parse(infoReponse.toString());
              // The parsed card info is stored globally because the next screen reads it from
              // EkycModuleManager rather than from arguments.
              EkycModuleManager.idCardInfo = gson.fromJson(infoJson, IdCardInfo.class);
              PersonalInfoFragment nextFragment = new PersonalInfoFragment();
              FragmentTransaction transaction = getFragmentManager().beginTransaction();
              transaction.replace(R.id.fragmentContainer, nextFragment);
              transaction.commit();

            },
            new ErrorHandler(getContext()) {

              @Override
              public void onConnectionTimeout() {
                navigateToNetworkError();
              }

              @Override
              public void onError(AppNetworkResponse response) {
                String errorInfo = "onError: " + response.getCode() + "_" + response.getErrorCode();

                // The three face-related business errors go to the verify-failed flow under this
                // screen's step name; any other error keeps the user here and shows the server
                // message, or server_error when that message is null or empty.
                if (response.getErrorCode().equalsIgnoreCase(BusinessError.FACE_MATCHING_FAIL.getValue()) ||
                  response.getErrorCode().equalsIgnoreCase(BusinessError.FACE_DUPLICATE.getValue()) ||
                  response.getErrorCode().equalsIgnoreCase(BusinessError.FACE_IN_BLACK_LIST.getValue())) {
                  Utils.goToVerifyFailed(getFragmentManager(), response, getStepName());
                } else {
                  String errorMsg = response.getErrorMessage() != null && !response.getErrorMessage().isEmpty() ?
                    response.getErrorMessage() : getContext().getResources().getString(R.string.server_error);
                  errorText.setText(errorMsg);
                }
              }

              @Override
              public void onNoConnection() {
                navigateToNetworkError();
              }

              @Override
              public void onNetworkError() {
                navigateToNetworkError();
              }
            }
          );
          // Caching is turned off so that every continue attempt fetches fresh info from the
          // server.
          getInfoRequest.setShouldCache(false);
          RequestQueueManager.getInstance(getContext()).add(getInfoRequest);
        } else {
          Utils.hideLoading();
          errorText.setText(getResources().getString(R.string.server_error));
        }
      },
      new ErrorHandler(getContext()) {
        @Override
        public void onConnectionTimeout() {
          navigateToNetworkError();
        }

        @Override
        public void onError(AppNetworkResponse response) {
          String errorInfo = "onError BackIDcard: " + response.getCode() + "_" + response.getErrorCode();

          // Order matters: the maximum-attempts error ends the session through quitWithAlert, OCR
          // errors go to the verify-failed flow, and anything else hides Continue so that Retake
          // is the remaining action.
          if (response.getErrorCode().equalsIgnoreCase(BusinessError.MAXIMUM_ATTEMPTS_EXCEEDED.getValue())) {
            quitWithAlert(R.string.err_maximum_attempts_exceeded);
          } else if (BusinessError.isOCRError(response.getErrorCode())) {
            Utils.goToVerifyFailed(getFragmentManager(), response, getStepName());
          } else {
            showContinueButton(false);
            String errorMsg = response.getErrorMessage() != null && !response.getErrorMessage().isEmpty() ?
              response.getErrorMessage() : getContext().getResources().getString(R.string.server_error);
            errorText.setText(errorMsg);
          }
        }

        @Override
        public void onNoConnection() {
          navigateToNetworkError();
        }

        @Override
        public void onNetworkError() {
          navigateToNetworkError();
        }
      }
    );
    // The file part is attached after construction but before the request is queued, so it is
    // included in the multipart body.
    uploadBackIdCardRequest.addFile("idCardBack", backIdCardFilePath);
    uploadBackIdCardRequest.setOnProgressListener((transferredBytes, totalSize) -> {

    });

    uploadBackIdCardRequest.setShouldCache(false);
    RequestQueueManager.getInstance(getContext()).add(uploadBackIdCardRequest);
    Utils.showLoading(getContext());
  }

  /**
   * GONE removes the button from the layout entirely instead of only hiding it.
   */
  private void showContinueButton(boolean show) {
    if (show) {
      continueBtn.setVisibility(View.VISIBLE);
    } else {
      continueBtn.setVisibility(View.GONE);
    }
  }

  private void getInfo(){
    Utils.showLoading(getContext());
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
  public void logQuitStep(String step, String subStep) {
      super.logQuitStep(step, subStep);
  }

    @Override
    public void onPressClose(String step, String subStep) {
        super.onPressClose(step, subStep);
    }

    /**
     * All three connection-failure callbacks in both handlers lead here; the "request" argument
     * tells RequestFailedFragment that the back-ID-card call is the one that failed.
     */
    final void navigateToNetworkError(){
      Fragment nextFragment = new RequestFailedFragment();
      Bundle bundle = new Bundle();
      bundle.putString("request", RequestName.BACK_ID_CARD.toString());
      nextFragment.setArguments(bundle);

      FragmentTransaction transaction = getFragmentManager().beginTransaction();
      transaction.replace(R.id.fragmentContainer, nextFragment);
      transaction.commit();
    }
}
