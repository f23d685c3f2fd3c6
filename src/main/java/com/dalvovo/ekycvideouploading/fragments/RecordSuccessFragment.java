/*
 * Shows the screen after a video has been recorded; its button hands over to UploadingFragment.
 * This screen passes its own argument Bundle on unchanged, so the upload screen sees the same keys
 * this screen received.
 */
package com.dalvovo.ekycvideouploading.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dalvovo.ekycvideouploading.R;

public class RecordSuccessFragment extends BaseScreenFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(
                R.layout.ekyc_mb_record_success_fragment,
                container, false);
        return layout;
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        Button sendVideoBtn = (Button) rootView.findViewById(R.id.send_video_btn);
        sendVideoBtn.setOnClickListener(v -> {
            Fragment nextFragment = new UploadingFragment();
            // With no arguments, the upload screen is created without any; nothing is added or
            // removed on the way.
            Bundle bundle = this.getArguments();
            if (bundle != null) {
                nextFragment.setArguments(bundle);
            }

            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.fragmentContainer, nextFragment);
            transaction.commit();
        });
    }

    @Override
    public String getStepName() {
        // Matches the "VIDEO" value that PermissionFragment checks before opening
        // VideoRecordFragment.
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
