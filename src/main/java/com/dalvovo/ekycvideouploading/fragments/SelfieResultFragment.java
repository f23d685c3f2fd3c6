/*
 * Shows the captured selfie, read from the shared ekycInfo, and lets the user open it full screen,
 * retake it, or continue. Continuing uploads the file as a multipart request to the selfie check
 * endpoint behind a loading indicator. A body code of 200 moves on to GuideIdCardFragment.
 * Network, timeout and no-connection failures go to RequestFailedFragment with the SELFIE request
 * name. That screen's retry rebuilds this fragment with "isRetry" set, and onViewCreated then
 * calls handleContinue at once. Business errors either end the flow with an alert, go to the
 * verify-failed screen, or show a message and hide the continue button.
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
import com.dalvovo.ekycvideouploading.models.RequestName;
import com.dalvovo.ekycvideouploading.networks.BusinessError;
import com.dalvovo.ekycvideouploading.networks.ErrorHandler;
import com.dalvovo.ekycvideouploading.networks.RequestManager;
import com.dalvovo.ekycvideouploading.networks.RequestQueueManager;
import com.dalvovo.ekycvideouploading.utils.Utils;
import com.dalvovo.ekycvideouploading.volley.request.SimpleMultiPartRequest;

import java.io.File;

public class SelfieResultFragment extends BaseScreenFragment {
    private SimpleDraweeView selfieImg;
    private Button continueBtn;
    private Button retakeBtn;
    private TextView errorText;
    /**
     * This is reassigned on each continue, so it refers only to the most recent upload.
     */
    private SimpleMultiPartRequest uploadSelfie;

    @Override
    public boolean isShowCloseButton() {
        return true;
    }

    @Override
    public String getSubStepName() {
        return null;
    }

    @Override
    public String getStepName() {
        return "SELFIE";
    }

    @Override
    public void logQuitStep(String inputType, String buttonType) {
        super.logQuitStep(inputType, buttonType);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ekyc_mb_selfie_result, container, false);
    }

    @Override
    public void onPressClose(String inputType, String pressType) {
        super.onPressClose(inputType, pressType);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        errorText = view.findViewById(R.id.errorText);
        // The path is read once here and captured by the full-screen viewer's click listener.
        String selfieFilePath = EkycModuleManager.ekycInfo.getSelfieFilePath();

        selfieImg = view.findViewById(R.id.selfieImg);

        selfieImg.setOnClickListener(v -> {
            //show selfie image
            Intent intent = new Intent(getActivity(), ImageViewerActivity.class);
            intent.putExtra("imagePath", selfieFilePath);
            startActivity(intent);
        });

        ViewGroup.LayoutParams layoutParams = selfieImg.getLayoutParams();
        // The preview box is 280 by 387 units, scaled to the screen height and then converted from
        // dp to pixels.
        layoutParams.width = (int) Utils.convertDpToPixel((float) Utils.scaleByHeight(280.0, getContext()), getContext());
        layoutParams.height = (int) Utils.convertDpToPixel((float) Utils.scaleByHeight(387.0, getContext()), getContext());

        selfieImg.setLayoutParams(layoutParams);
        Uri imageUri = Uri.fromFile(new File(selfieFilePath));
        ImagePipeline imagePipeline = Fresco.getImagePipeline();
        // Each capture is saved under the same Constants.SELFIE_FILE_NAME, so the URI can repeat
        // across retakes. Evicting it and clearing the caches makes Fresco load the new file
        // instead of a cached earlier image.
        imagePipeline.evictFromCache(imageUri);
        imagePipeline.clearCaches();
        selfieImg.setImageURI(imageUri);
        continueBtn = view.findViewById(R.id.continueBtn);
        retakeBtn = view.findViewById(R.id.retakeBtn);

        continueBtn.setOnClickListener(v -> {
            handleContinue();
        });

        retakeBtn.setOnClickListener(v -> {
            SelfieCameraFragment nextFragment = new SelfieCameraFragment();
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.replace(R.id.fragmentContainer, nextFragment);
            transaction.commit();
        });

        Bundle args = getArguments();
        // Arguments are absent when the camera screen opens this fragment. "isRetry" is set only
        // by RequestFailedFragment, and in that case the upload restarts without waiting for a
        // tap.
        if(args != null && args.getBoolean("isRetry")){
            handleContinue();
        }
    }

    /**
     * Builds the upload, queues it and shows the loading indicator. All results arrive later
     * through the two callbacks, which navigate or update errorText.
     */
    private void handleContinue() {
        String selfieFilePath = EkycModuleManager.ekycInfo.getSelfieFilePath();

        // upload to server for OCR
        uploadSelfie = RequestManager.createMultipartRequest(getContext(), "/api/partner/lv1/sdk/v1/session/check/selfie",
                (response) -> {
                    // The success callback hides the indicator that was shown after queueing.
                    Utils.hideLoading();
                    String log = "Upload selfie Reponse: " + response.toString();
                    String jsonInString = response.toString();
                    JsonParser parser = new JsonParser();
                    JsonElement json = parser.parse(jsonInString);
                    Gson gson = new Gson();
                    AppNetworkResponse resObj = gson.fromJson(json, AppNetworkResponse.class);
                    // A successful HTTP exchange can still carry a non-200 code in the JSON body,
                    // and that body code is what decides the outcome.
                    int statusCode = resObj.getCode();

                    if (statusCode == 200) {
                        showContinueButton(true);
                        // This re-stores the same path read at the start of handleContinue before
                        // moving to the ID card guide.
                        EkycModuleManager.ekycInfo.setSelfieFilePath(selfieFilePath);
                        GuideIdCardFragment newfragment = new GuideIdCardFragment();
                        FragmentTransaction transaction = getFragmentManager().beginTransaction();
                        transaction.replace(R.id.fragmentContainer, newfragment);
                        transaction.commit();
                    } else {
                        // On a non-200 body code the user stays on this screen and the continue
                        // button is left as it was.
                        errorText.setText(getResources().getString(R.string.server_error));
                    }
                }, new ErrorHandler(getContext()) {
            @Override
            public void onNetworkError() {
                // All three connectivity failures lead to the same retry screen.
                navigateToNetworkError();
            }

            @Override
            public void onConnectionTimeout() {
                navigateToNetworkError();
            }

            @Override
            public void onNoConnection() {
                navigateToNetworkError();
            }

            @Override
            public void onError(AppNetworkResponse error) {
                String log = "onError: " + error.getErrorCode() + "_" + error.getErrorMessage();
                // Error codes are compared ignoring case. Exceeding the attempt limit ends the
                // flow through the base class's quitWithAlert.
                if (error.getErrorCode().equalsIgnoreCase(BusinessError.MAXIMUM_ATTEMPTS_EXCEEDED.getValue())) {
                    quitWithAlert(R.string.err_maximum_attempts_exceeded);
                } else if (BusinessError.isOCRError(error.getErrorCode()))
                    Utils.goToVerifyFailed(SelfieResultFragment.this.getFragmentManager(), error, SelfieResultFragment.this.getStepName());
                else {
                    // Any other error hides continue, leaving only retake. It shows the server's
                    // message, or the generic server_error text when that message is null or
                    // empty.
                    showContinueButton(false);
                    String errorMsg;
                    if (error.getErrorMessage() != null && !error.getErrorMessage().isEmpty())
                        errorMsg = error.getErrorMessage();
                    else
                        errorMsg = SelfieResultFragment.this.getContext().getResources().getString(R.string.server_error);
                    errorText.setText(errorMsg);
                }
            }
        });

        // multipart key of the selfie file
        uploadSelfie.addFile("selfie", selfieFilePath);

        uploadSelfie.setOnProgressListener((transferredBytes, totalSize) -> {

        });

        // With caching off, each continue sends a fresh request instead of reusing a stored
        // response.
        uploadSelfie.setShouldCache(false);

        RequestQueueManager.getInstance(getContext()).add(uploadSelfie);

        // The loading indicator appears only after the request has been queued.
        Utils.showLoading(getContext());
    }

    /**
     * The SELFIE request name makes RequestFailedFragment's retry rebuild this fragment and its
     * getStepName report "SELFIE".
     */
    private void navigateToNetworkError() {
        Fragment nextFragment = new RequestFailedFragment();
        Bundle arguments = new Bundle();
        arguments.putString("request", RequestName.SELFIE.toString());
        nextFragment.setArguments(arguments);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.fragmentContainer, nextFragment);
        transaction.commit();
    }

    /**
     * GONE also removes the button from the layout, not just from view.
     */
    private void showContinueButton(boolean show) {
        if (show) {
            continueBtn.setVisibility(View.VISIBLE);
        } else {
            continueBtn.setVisibility(View.GONE);
        }
    }
}
