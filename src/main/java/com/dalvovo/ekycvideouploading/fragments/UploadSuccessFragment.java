/*
 * Closes the video step after a successful upload. It has no close button, and its home button
 * finishes the activity and then reports FINISHED to the static callback listener, if one is set.
 */
package com.dalvovo.ekycvideouploading.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.dalvovo.ekycvideouploading.CallbackValue;
import com.dalvovo.ekycvideouploading.EkycModuleManager;
import com.dalvovo.ekycvideouploading.R;

public class UploadSuccessFragment extends BaseScreenFragment {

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
        return inflater.inflate(R.layout.ekyc_mb_upload_success_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Button closeBtn = view.findViewById(R.id.go_home_btn);

        closeBtn.setOnClickListener((v) -> {
            // The failure screens report EXITED here; this screen reports FINISHED, which lets the
            // host tell a completed flow from an abandoned one.
            getActivity().finish();
            if (EkycModuleManager.callbackListener != null)
                EkycModuleManager.callbackListener.onCallback(CallbackValue.FINISHED);
        });
    }
}
