/*
 * Uploads the recorded video and shows its progress, then moves to the next screen based on the
 * result. When the view is created, it starts an animated uploading image and reads videoPath and
 * recordStepTime from the arguments. It then builds a multipart request and queues it. Progress
 * callbacks post a capped percentage to a main-looper Handler, which updates the label. Success
 * opens UploadSuccessFragment, network-type failures and business errors open
 * UploadFailedFragment, and a server error offers a way back to RecordSuccessFragment.
 * cancelRequest is the shared stop path for onDestroy and the close button.
 */
package com.dalvovo.ekycvideouploading.fragments;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.DraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.dalvovo.ekycvideouploading.CallbackValue;
import com.dalvovo.ekycvideouploading.EkycModuleManager;
import com.dalvovo.ekycvideouploading.R;
import com.dalvovo.ekycvideouploading.models.AppNetworkResponse;
import com.dalvovo.ekycvideouploading.networks.BusinessError;
import com.dalvovo.ekycvideouploading.networks.ErrorHandler;
import com.dalvovo.ekycvideouploading.networks.RequestManager;
import com.dalvovo.ekycvideouploading.networks.RequestQueueManager;
import com.dalvovo.ekycvideouploading.volley.request.SimpleMultiPartRequest;

import java.io.File;

public class UploadingFragment extends BaseScreenFragment {
    /**
     * The upload in flight; cancelRequest sets it to null, so a second cancel does nothing.
     */
    private SimpleMultiPartRequest uploadVideoRequest;
    private Handler handler;
    private TextView uploadingText;
    /**
     * Set only by cancelRequest and read in handleMessage, so progress messages already queued
     * when the screen is closed never touch the view.
     */
    private boolean isDestroyed;
    /**
     * The last percentage posted; it starts at -1 so that a first callback of 0 still differs and
     * gets posted.
     */
    private int percent = -1;

    /**
     * The flag is set before the null check, so late handler messages are dropped even when there
     * is no request left to cancel.
     */
    private void cancelRequest() {
        isDestroyed = true;
        if (uploadVideoRequest != null) {
            uploadVideoRequest.cancel();
            uploadVideoRequest = null;
        }
    }

    /**
     * The network-failure paths pass null for errorMessage; business errors pass the server's
     * message.
     */
    private void navigateToErrorScreen(String errorCode, String videoPath,
                                       String recordStepTime, String errorMessage) {
        Fragment uploadFailedFragment = new UploadFailedFragment();
        Bundle bundle = new Bundle();
        bundle.putString("errorCode", errorCode);
        bundle.putString("videoPath", videoPath);
        bundle.putString("recordStepTime", recordStepTime);
        bundle.putString("errorMessage", errorMessage);
        uploadFailedFragment.setArguments(bundle);

        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.fragmentContainer, uploadFailedFragment);
        transaction.commit();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Runs on every attach, ahead of onViewCreated, which builds a Drawee controller through
        // Fresco.
        Fresco.initialize(context);
    }

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ekyc_mb_uploading_fragment, container, false);
    }

    @Override
    public void onDestroy() {
        // Stops the upload so that its listeners cannot navigate from a fragment that is being
        // torn down.
        cancelRequest();
        super.onDestroy();
    }

    @Override
    public void onPressClose(String currentStep, String subStep) {
        // The upload is cancelled before the user answers. The dialog cannot be dismissed and has
        // only OK, so closing here always ends the flow.
        cancelRequest();
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.notification)
                .setMessage(R.string.video_interrupted)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    // The quit step is logged before the activity finishes, and the INTERRUPTED
                    // callback fires only if a listener is registered.
                    logQuitStep(currentStep, subStep);
                    getActivity().finish();
                    if (EkycModuleManager.callbackListener != null)
                        EkycModuleManager.callbackListener.onCallback(CallbackValue.INTERRUPTED);
                })
                .setCancelable(false)
                .create()
                .show();
    }

    @Override
    public void onViewCreated(@NonNull View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        uploadingText = v.findViewById(R.id.uploadingText);

        DraweeView<GenericDraweeHierarchy> uploadingImage = v.findViewById(R.id.uploadingImg);
        // The ImageRequest is built only to get the resource's source URI for the controller,
        // which starts the animation automatically.
        ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithResourceId(R.drawable.ekyc_mb_uploading);

        ImageRequest request = builder.build();
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(request.getSourceUri())
                .setAutoPlayAnimations(true)
                .build();
        uploadingImage.setController(controller);

        // The handler is built on the main looper, so label updates run on the UI thread whatever
        // thread reports progress. Message what=1 carries the boxed percentage in obj.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(@NonNull Message msg) {
                if (isDestroyed) return;
                if (msg.what == 1)  {
                    String percent = msg.obj.toString();
                    String percentText = "" + getContext().getResources().getString(R.string.uploading) + " " + percent+ "%";
                    uploadingText.setText(percentText);
                }
            }
        };

        // The arguments must hold videoPath; a null bundle or a null path fails here or at new
        // File.
        Bundle bundle = getArguments();
        String videoPath = bundle.getString("videoPath");
        final String recordStepTime = bundle.getString("recordStepTime");

        String videoInfo = "Video path: " + videoPath + " , " + recordStepTime;

        File videoFile = new File(videoPath);

        String pathInfo ="Abs Path: " + videoFile.getAbsolutePath();
        String pathInfo2 ="Path: " + videoFile.getPath();
        String pathInfo3 ="Exists: " + videoFile.exists();
        String pathInfo4 ="File size: " + videoFile.length() + "B";

        uploadVideoRequest = RequestManager.createMultipartRequest(getContext(),
                "/api/partner/lv1/sdk/v1/session/submit",
                response -> {
                    String reponseInfo = "Reponse: " + response.toString();
                    // The success screen's button ends the flow with FINISHED.
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    transaction.replace(R.id.fragmentContainer, new UploadSuccessFragment());
                    transaction.commit();
                },
                new ErrorHandler(getContext()) {
                    @Override
                    public void onConnectionTimeout() {
                        navigateToErrorScreen(BusinessError.NETWORK_ERROR.getValue(), videoPath, recordStepTime, null);
                    }

                    @Override
                    public void onError(AppNetworkResponse error) {
                        // Every business error code leaves this screen for the failure screen.
                        BusinessError businessError = BusinessError.convertFromValue(error.getErrorCode());
                        // Both branches navigate the same way. Listed codes forward the server's
                        // raw code, and any other code is forwarded as the enum value that
                        // convertFromValue maps it to.
                        switch (businessError) {
                            case CIF_IN_USE:
                            case CIF_HAS_APPROVED_VIDEO:
                            case CIF_HAS_VIDEO_IN_PROGRESS:
                            case CUSTOMER_HAS_SESSION_IN_PROCESS:
                            case CUSTOMER_HAS_ACCOUNT_ALREADY:
                                navigateToErrorScreen(error.getErrorCode(), videoPath, recordStepTime, error.getErrorMessage());
                                break;
                            default:
                                navigateToErrorScreen(businessError.getValue(), videoPath, recordStepTime, error.getErrorMessage());
                                break;
                        }
                    }

                    @Override
                    public void onNetworkError() {
                        navigateToErrorScreen(BusinessError.NETWORK_ERROR.getValue(), videoPath, recordStepTime, null);
                    }

                    @Override
                    public void onNoConnection() {
                        navigateToErrorScreen(BusinessError.NETWORK_ERROR.getValue(), videoPath, recordStepTime, null);
                    }

                    @Override
                    public void onServerError() {
                        // The dialog cannot be cancelled. Close returns to RecordSuccessFragment
                        // with this fragment's own arguments, so that screen gets the same
                        // videoPath and recordStepTime back.
                        final Dialog dialog = new AlertDialog.Builder(UploadingFragment.this.getContext())
                                .setTitle(R.string.notification)
                                .setMessage(UploadingFragment.this.getContext().getResources().getString(R.string.server_error))
                                .setPositiveButton(R.string.close, (dialogInterface, i) -> {
                                    Fragment recordSuccessFragment = new RecordSuccessFragment();
                                    Bundle bundle1 = UploadingFragment.this.getArguments();
                                    if (bundle1 != null) {
                                        recordSuccessFragment.setArguments(bundle1);
                                    }
                                    FragmentTransaction ft = UploadingFragment.this.getFragmentManager().beginTransaction();
                                    ft.replace(R.id.fragmentContainer, recordSuccessFragment);
                                    ft.commit();
                                })
                                .create();
                        dialog.setCancelable(false);
                        dialog.show();
                    }
                });


        uploadVideoRequest.setOnProgressListener((transferredBytes, totalSize) -> {
            // The multiplication is done in long before dividing, so large byte counts don't
            // overflow. For example, 5,000,000 of 20,000,000 bytes gives 25.
            int newPercent = (int) ((transferredBytes * 100L) / totalSize);
            String text = "New percent: " + newPercent;
            // Only changed, non-negative values are posted, which avoids flooding the handler with
            // repeated percentages.
            if (percent != newPercent && newPercent >= 0) {
                percent = newPercent;
                // Shown progress never reaches 100% while the upload is still running
                if (percent >= 99) {
                    // For example, 998 of 1000 bytes gives 99 and 1000 of 1000 gives 100; both are
                    // shown as 99.
                    percent = 99;
                }
                handler.obtainMessage(1, percent).sendToTarget();
            }
        });

        // The step time is sent as the text part "data" and the file as the part "video".
        uploadVideoRequest.addMultipartParam("data", "text/plain", recordStepTime);
        uploadVideoRequest.addFile("video", videoPath);

        uploadVideoRequest.setShouldCache(false);
        // The request is queued last, after the progress listener and both parts are attached.
        RequestQueueManager.getInstance(getContext()).add(uploadVideoRequest);
    }

    @Override
    public String getStepName() {
        return "VIDEO";
    }

    @Override
    public String getSubStepName() {
        return null;
    }

    @Override
    public boolean isShowCloseButton() {
        return true;
    }
}
