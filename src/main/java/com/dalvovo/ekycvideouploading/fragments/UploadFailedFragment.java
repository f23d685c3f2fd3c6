/*
 * Ends the video step with a failure message and, for network failures only, a way to retry.
 * Arguments must carry "errorCode" and may carry "errorMessage". A supplied message wins;
 * otherwise the code is mapped to a string resource. When the code equals NETWORK_ERROR, ignoring
 * case, a retry button appears that reopens UploadingFragment with this screen's own arguments.
 * The home button finishes the activity and reports EXITED.
 */
package com.dalvovo.ekycvideouploading.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.dalvovo.ekycvideouploading.CallbackValue;
import com.dalvovo.ekycvideouploading.EkycModuleManager;
import com.dalvovo.ekycvideouploading.R;
import com.dalvovo.ekycvideouploading.networks.BusinessError;
import com.dalvovo.ekycvideouploading.utils.Utils;

public class UploadFailedFragment extends BaseScreenFragment {

    private TextView errorMessageText;
    private Button retryBtn;

    @Override
    public boolean isShowCloseButton() {
        return false;
    }

    @Override
    public String getSubStepName() {
        return null;
    }

    @Override
    public String getStepName() {
        return "VIDEO";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ekyc_mb_upload_failed_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Button closeBtn = view.findViewById(R.id.go_home_btn);

        closeBtn.setOnClickListener((v) -> {
            getActivity().finish();
            if (EkycModuleManager.callbackListener != null)
                EkycModuleManager.callbackListener.onCallback(CallbackValue.EXITED);
        });
        errorMessageText = view.findViewById(R.id.errorMessageText);
        errorMessageText.setText(getErrorMessage());
        Bundle args = getArguments();
        // "errorCode" is dereferenced without a check, so callers must always supply it. Retry is
        // offered only when it matches NETWORK_ERROR, ignoring case.
        if(args.getString("errorCode").equalsIgnoreCase(BusinessError.NETWORK_ERROR.getValue())){
            retryBtn = view.findViewById(R.id.retry_btn);
            retryBtn.setVisibility(View.VISIBLE);
            retryBtn.setOnClickListener(b -> {
                // Without a connection the tap does nothing and this screen stays.
                if (!Utils.isNetworkConnected(getContext())) {
                    return;
                }

                Fragment fragment = new UploadingFragment();
                if(args != null) {
                    // The whole argument Bundle, "errorCode" included, is handed on to
                    // UploadingFragment unchanged.
                    fragment.setArguments(args);
                }
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.fragmentContainer, fragment);
                transaction.commit();
            });
        }
    }

    /**
     * A non-null "errorMessage" argument is returned as is, even when empty; only when it is
     * absent is the code translated.
     */
    private String getErrorMessage() {
        Bundle args = getArguments();
        String errorCode = args.getString("errorCode");
        String errorMessage = args.getString("errorMessage");
        if (errorMessage != null) {
            return errorMessage;
        }
        BusinessError error = BusinessError.convertFromValue(errorCode);
        // Three session and video codes share one message. For example, CIF_HAS_VIDEO_IN_PROGRESS
        // shows the cif_has_approved_video string.
        switch (error) {
            case CUSTOMER_HAS_SESSION_IN_PROCESS:
            case CIF_HAS_VIDEO_IN_PROGRESS:
            case CIF_HAS_APPROVED_VIDEO:
                return getResources().getString(R.string.cif_has_approved_video);
            case CIF_IN_USE:
                return getResources().getString(R.string.cif_in_use);
            case NETWORK_ERROR:
                return getResources().getString(R.string.upload_failed_message);
        }
        // Codes not listed above produce an empty message text.
        return "";
    }
}
