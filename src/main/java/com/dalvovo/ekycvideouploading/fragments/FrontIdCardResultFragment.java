/*
 * Shows the captured front image of the document and lets the user enlarge it, retake it or
 * continue. Continue uploads the file as a multipart request. A reply with code 200 sends
 * passports through a second info request to the personal info screen and sends other document
 * types to the back camera screen. Business errors end the step, open the verify-failed screen or
 * put a message in errorText, while timeouts and lost connections open the request-failed screen.
 * A true isRetry argument starts the upload as soon as the view is created.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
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

public class FrontIdCardResultFragment extends BaseScreenFragment {


    private SimpleDraweeView frontIdCardImg;
    private Button continueBtn;
    private TextView frontIdCardTitle;
    private Button retakeBtn;
    private SimpleMultiPartRequest uploadFrontIdCardRequest;
    TextView errorText;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ekyc_mb_front_id_card_result, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        errorText = view.findViewById(R.id.errorText);
        frontIdCardTitle = view.findViewById(R.id.fontIdCardTitle);

        if (EkycModuleManager.ekycInfo.getIdCardType().equalsIgnoreCase(IdCardType.PASSPORT.toString())) {
            frontIdCardTitle.setText(getContext().getResources().getString(R.string.front_passport_title));
        } else {
            frontIdCardTitle.setText(getContext().getResources().getString(R.string.font_id_card_title));
        }

        // This path was written by the camera screen just before it replaced itself with this one.
        String file = EkycModuleManager.ekycInfo.getFrontIdCardFilePath();

        ImagePipeline imagePipeline = Fresco.getImagePipeline();

        Uri uri = Uri.fromFile(new File(file));
        // The camera saves under a constant file name, so a retake can give the same URI; evicting
        // it and clearing Fresco's caches makes the view load the new picture and not a cached
        // copy.
        imagePipeline.evictFromCache(uri);
        imagePipeline.clearCaches();

        frontIdCardImg = view.findViewById(R.id.frontIdCardImg);
        // A tap on the thumbnail opens the full-screen viewer, passing the raw path as the
        // imagePath extra.
        frontIdCardImg.setOnClickListener(view1 -> {
            Intent intent = new Intent(getActivity(), ImageViewerActivity.class);
            intent.putExtra("imagePath", file);
            startActivity(intent);
        });
        frontIdCardImg.setImageURI(uri);


        continueBtn = view.findViewById(R.id.continueBtn);
        retakeBtn = view.findViewById(R.id.retakeBtn);

        continueBtn.setOnClickListener(view1 -> {
            handleContinue();
        });

        retakeBtn.setOnClickListener(view1 -> {
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // Retake swaps in a new camera screen, whose capture guard starts cleared.
            transaction.replace(R.id.fragmentContainer, new FrontIdCardCameraFragment());
            transaction.commit();
        });

        Bundle args = getArguments();
        // With isRetry set, the upload runs at once with no tap needed; with no arguments, or with
        // false, the user must press continue.
        if ((args != null) && (args.getBoolean("isRetry"))) {
            handleContinue();
        }
    }

    @Override
    public boolean isShowCloseButton() {
        return true;
    }

    /**
     * Uploads the front image as a multipart request and routes on the result. The loading
     * indicator is shown after enqueueing and hidden when the reply or its error arrives.
     */
    private void handleContinue() {
        // Path and type are read once here, so the callbacks below use the values that were
        // current when the upload was queued.
        String file = EkycModuleManager.ekycInfo.getFrontIdCardFilePath();
        String type = EkycModuleManager.ekycInfo.getIdCardType();

        uploadFrontIdCardRequest = RequestManager.createMultipartRequest(getContext(), "/api/partner/lv1/sdk/v1/session/check/id-card-front",
                response -> {
                    String uploadLog = "Upload fronIdCard Reponse: " + response.toString();
                    String content = response.toString();
                    JsonParser parser = new JsonParser();
                    JsonElement object = parser.parse(content);
                    Gson gson = new Gson();
                    // The reply body is parsed into the common response model, and only its code
                    // picks the branch below.
                    AppNetworkResponse networkResponse = gson.fromJson(object, AppNetworkResponse.class);

                    // Any code other than 200 hides the loader and shows the generic server error,
                    // leaving the continue button as it was.
                    if (networkResponse.getCode() == 200) {
                        // Continue is shown again in case an earlier failed attempt hid it.
                        showContinueButton(true);
                        EkycModuleManager.ekycInfo.setFrontIdCardFilePath(file);
                        // Passports skip the back side: the data taken from the document is
                        // fetched from the info endpoint before moving on.
                        if (type.equalsIgnoreCase(IdCardType.PASSPORT.toString())) {
                            Request onBoardingRequest = RequestManager.createRequest(getContext(), 0, "/api/partner/lv1/sdk/v1/session/check/info", null,
                                    infoResponse -> {
                                        Utils.hideLoading();
                                        String infoLog = "Info Reponse: " + infoResponse.toString();

                                        // The parser and Gson instances of the outer reply are
                                        // reused to store the card data in the static
                                        // EkycModuleManager.idCardInfo before navigating.
                                        EkycModuleManager.idCardInfo = gson.fromJson(parser.parse(infoResponse.toString()), IdCardInfo.class);

                                        PersonalInfoFragment fragment = new PersonalInfoFragment();
                                        FragmentManager fragmentManager = getFragmentManager();
                                        FragmentTransaction transaction = fragmentManager.beginTransaction();
                                        transaction.replace(R.id.fragmentContainer, fragment);
                                        transaction.commit();
                                    },
                                    new ErrorHandler(getContext()) {
                                        @Override
                                        public void onError(AppNetworkResponse appNetworkResponse) {
                                            String errorLog = "onError: " + appNetworkResponse.getCode() + "_" + appNetworkResponse.getErrorCode();

                                            // A failed face match, a duplicate face or a
                                            // blacklisted face leads to the verify-failed screen;
                                            // any other business error shows the server's message,
                                            // or the generic server error text when that message
                                            // is null or empty.
                                            if (appNetworkResponse.getErrorCode().equalsIgnoreCase(BusinessError.FACE_MATCHING_FAIL.getValue()) ||
                                                    appNetworkResponse.getErrorCode().equalsIgnoreCase(BusinessError.FACE_DUPLICATE.getValue()) ||
                                                    appNetworkResponse.getErrorCode().equalsIgnoreCase(BusinessError.FACE_IN_BLACK_LIST.getValue())) {
                                                Utils.goToVerifyFailed(FrontIdCardResultFragment.this.getFragmentManager(), appNetworkResponse, FrontIdCardResultFragment.this.getStepName());
                                            } else {
                                                String message;
                                                if (appNetworkResponse.getErrorMessage() != null && !appNetworkResponse.getErrorMessage().isEmpty()) {
                                                    message = appNetworkResponse.getErrorMessage();
                                                } else {
                                                    message = FrontIdCardResultFragment.this.getContext().getResources().getString(R.string.server_error);
                                                }
                                                errorText.setText(message);

                                            }
                                        }

                                        @Override
                                        public void onConnectionTimeout() {
                                            // Timeout, no connection and other network errors on
                                            // the info request all lead to the same request-failed
                                            // screen as the upload does.
                                            FrontIdCardResultFragment.this.navigateToNetworkError();
                                        }

                                        @Override
                                        public void onNoConnection() {
                                            FrontIdCardResultFragment.this.navigateToNetworkError();
                                        }

                                        @Override
                                        public void onNetworkError() {
                                            FrontIdCardResultFragment.this.navigateToNetworkError();
                                        }
                                    });

                            // Caching is turned off so that every attempt reaches the server, and
                            // the same holds for the upload below.
                            onBoardingRequest.setShouldCache(false);
                            RequestQueueManager.getInstance(getContext()).add(onBoardingRequest);
                        } else {
                            // Non-passport documents hide the loader here and go straight to the
                            // back-side camera.
                            Utils.hideLoading();
                            BackIdCardCameraFragment fragment = new BackIdCardCameraFragment();
                            FragmentManager fragmentManager = getFragmentManager();
                            FragmentTransaction transaction = fragmentManager.beginTransaction();
                            transaction.replace(R.id.fragmentContainer, fragment);
                            transaction.commit();
                        }
                    } else {
                        Utils.hideLoading();
                        errorText.setText(getContext().getResources().getString(R.string.server_error));
                    }
                }, new ErrorHandler(getContext()) {
            @Override
            public void onError(AppNetworkResponse appNetworkResponse) {
                String errorLog = "onError: " + appNetworkResponse.getCode() + "_" + appNetworkResponse.getErrorCode();
                // Exceeding the maximum attempts quits the flow with an alert, and an OCR error
                // opens the verify-failed screen.
                if (appNetworkResponse.getErrorCode().equalsIgnoreCase(BusinessError.MAXIMUM_ATTEMPTS_EXCEEDED.getValue())) {
                    FrontIdCardResultFragment.this.quitWithAlert(R.string.err_maximum_attempts_exceeded);
                } else if (BusinessError.isOCRError(appNetworkResponse.getErrorCode())) {
                    Utils.goToVerifyFailed(FrontIdCardResultFragment.this.getFragmentManager(), appNetworkResponse, FrontIdCardResultFragment.this.getStepName());
                } else {
                    // Any other business error hides continue, so retake is the way forward, and
                    // shows the server's message or the generic text.
                    showContinueButton(false);
                    String message;
                    if (appNetworkResponse.getErrorMessage() != null && !appNetworkResponse.getErrorMessage().isEmpty()) {
                        message = appNetworkResponse.getErrorMessage();
                    } else {
                        message = FrontIdCardResultFragment.this.getContext().getResources().getString(R.string.server_error);
                    }
                    errorText.setText(message);
                }
            }

            @Override
            public void onConnectionTimeout() {
                FrontIdCardResultFragment.this.navigateToNetworkError();
            }

            @Override
            public void onNoConnection() {
                FrontIdCardResultFragment.this.navigateToNetworkError();
            }

            @Override
            public void onNetworkError() {
                FrontIdCardResultFragment.this.navigateToNetworkError();
            }
        });

        // The image is sent under the form field idCardFront.
        uploadFrontIdCardRequest.addFile("idCardFront", file);
        uploadFrontIdCardRequest.setOnProgressListener((bytesUploaded, totalBytes) -> {
        });

        uploadFrontIdCardRequest.setShouldCache(false);
        RequestQueueManager.getInstance(getContext()).add(uploadFrontIdCardRequest);
        // The loader is shown after enqueueing; the success branches above hide it before they
        // change screens or show an error.
        Utils.showLoading(getContext());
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

    /**
     * Opens the request-failed screen with FRONT_ID_CARD under the request key, which tags the
     * request that failed.
     */
    final void navigateToNetworkError() {
        Fragment fragment = new RequestFailedFragment();
        Bundle bundle = new Bundle();
        bundle.putString("request", RequestName.FRONT_ID_CARD.toString());
        fragment.setArguments(bundle);
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fragmentContainer, fragment);
        transaction.commit();
    }

    /**
     * GONE is used instead of INVISIBLE, so the hidden button also gives up its space in the
     * layout.
     */
    private void showContinueButton(boolean isShow) {
        if (isShow) {
            continueBtn.setVisibility(View.VISIBLE);
        } else {
            continueBtn.setVisibility(View.GONE);
        }
    }
}
