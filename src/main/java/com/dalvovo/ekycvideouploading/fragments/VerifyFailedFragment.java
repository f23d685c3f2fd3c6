/*
 * Shows a verification failure with an error message and buttons whose effect depends on the
 * errorCode argument. For eight listed codes, only the primary home button is shown, and it
 * finishes the activity with an ERROR callback. Other codes keep the layout's buttons: retake
 * restarts at the front ID card camera and home goes through onPressClose. onViewCreated and
 * handleGoHome switch on the same code list, so both must change together.
 */
package com.dalvovo.ekycvideouploading.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import com.dalvovo.ekycvideouploading.CallbackValue;
import com.dalvovo.ekycvideouploading.EkycModuleManager;
import com.dalvovo.ekycvideouploading.R;
import com.dalvovo.ekycvideouploading.networks.BusinessError;

public class VerifyFailedFragment extends BaseScreenFragment {
    /**
     * INVALID_PARAM, matched ignoring case, always shows the system-busy text and drops any server
     * message. Otherwise the server message is used, or the default text if it is null. errorCode
     * must be non-null here.
     */
    private String getErrorMessage() {
        Bundle bundle = getArguments();

        String errorCode = bundle.getString("errorCode");
        if (errorCode.equalsIgnoreCase(BusinessError.INVALID_PARAM.getValue()))
            return getResources().getString(R.string.err_system_busy);

        String errorMessage = bundle.getString("errorMessage");
        return errorMessage == null? getResources().getString(R.string.verify_failed_message) : errorMessage;
    }

    private void handleGoHome() {
        // The listed codes end the activity directly and report ERROR if a listener is registered.
        // Every other code goes through onPressClose with this screen's step names.
        BusinessError errorType = BusinessError.convertFromValue(getArguments().getString("errorCode"));
        switch (errorType) {
            case FACE_DUPLICATE:
            case FACE_MATCHING_FAIL:
            case FACE_IN_BLACK_LIST:
            case CUSTOMER_HAS_SESSION_IN_PROCESS:
            case FIRST_ATTEMPT_FAIL:
            case CUSTOMER_HAS_ACCOUNT_ALREADY:
            case CUSTOMER_IN_USE:
            case INVALID_PARAM:
                getActivity().finish();
                if (EkycModuleManager.callbackListener != null)
                    EkycModuleManager.callbackListener.onCallback(CallbackValue.ERROR);
                break;
            default:
                onPressClose(getStepName(), getSubStepName());
        }
    }

    @Override
    public String getStepName() {
        String stepName = getArguments().getString("stepName");
        // Defaults to "ID_CARD" when the caller passed no stepName.
        return stepName == null? "ID_CARD" : stepName;
    }

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ekyc_mb_verify_failed_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        Button retakeBtn = v.findViewById(R.id.retakeBtn);
        retakeBtn.setOnClickListener(v1 -> {
            // Retake always restarts at the front ID card camera, whatever stepName was passed.
            FrontIdCardCameraFragment frontIdCardCameraFragment = new FrontIdCardCameraFragment();

            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.replace(R.id.fragmentContainer, frontIdCardCameraFragment);
            transaction.commit();
        });

        Button goHomeBtn = v.findViewById(R.id.go_home_btn);
        goHomeBtn.setOnClickListener(clickedView -> handleGoHome());

        Button goHomeBtnPrimary = v.findViewById(R.id.go_home_btn_primary);
        goHomeBtnPrimary.setOnClickListener(clickedView -> handleGoHome());

        TextView errorMessageText = v.findViewById(R.id.errorMessageText);
        errorMessageText.setText(getErrorMessage());

        // There is no default branch, so unlisted codes keep the visibilities set in the layout.
        BusinessError errorType = BusinessError.convertFromValue(getArguments().getString("errorCode"));
        switch (errorType) {
            case FACE_DUPLICATE:
            case FACE_MATCHING_FAIL:
            case FACE_IN_BLACK_LIST:
            case CUSTOMER_HAS_SESSION_IN_PROCESS:
            case FIRST_ATTEMPT_FAIL:
            case CUSTOMER_HAS_ACCOUNT_ALREADY:
            case CUSTOMER_IN_USE:
            case INVALID_PARAM:
                retakeBtn.setVisibility(View.GONE);
                goHomeBtn.setVisibility(View.GONE);
                goHomeBtnPrimary.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public String getSubStepName() {
        return null;
    }

    @Override
    public boolean isShowCloseButton() {
        // Closing works only through the home buttons.
        return false;
    }
}
