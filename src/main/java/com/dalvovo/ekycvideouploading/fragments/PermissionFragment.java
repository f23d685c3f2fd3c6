/*
 * Requests camera and microphone access together, with code 1713, when the button is tapped; the
 * result callback then picks the next screen. If both are granted, it opens the camera chosen by
 * getStepName. If a denial comes without a rationale flag, it sends the person to this app's
 * system settings page. Any other outcome leaves the screen in place so the button can be tapped
 * again.
 */
package com.dalvovo.ekycvideouploading.fragments;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dalvovo.ekycvideouploading.EkycModuleManager;
import com.dalvovo.ekycvideouploading.R;
import com.dalvovo.ekycvideouploading.models.VideoRecordInfo;

/**
 * Asks for camera and microphone access and, once both are granted, opens the camera of the step
 * that sent the person here ("stepName" argument: the video camera for VIDEO, else the selfie one).
 */
public class PermissionFragment extends BaseScreenFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(
                R.layout.ekyc_mb_permission_fragment,
                container, false);
        return layout;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results for any other request code fall through the switch and are ignored.
        switch (requestCode) {
            // Request code used for the camera and audio permission request
            case 1713: {
                // An interrupted request delivers empty result arrays
                if (permissions.length < 2 || grantResults.length < 2) {
                    return;
                }
                // Each flag holds shouldShowRequestPermissionRationale for that permission, read
                // right after the result arrives. A false flag alongside a denial selects the
                // settings branch below.
                boolean cameraPermissionGranted = shouldShowRequestPermissionRationale(permissions[0]);
                boolean recordAudioPermissionGranted = shouldShowRequestPermissionRationale(permissions[1]);

                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    VideoRecordInfo videoRecordInfo = EkycModuleManager.videoRecordInfo;

                    // Even with both permissions granted, missing recording info keeps the person
                    // on this screen.
                    if (videoRecordInfo == null)
                        return;

                    // Only an exact, case-sensitive "VIDEO" opens VideoRecordFragment; every other
                    // step name opens the selfie camera.
                    Fragment recordFragment = getStepName().equals("VIDEO") ? new VideoRecordFragment() : new SelfieCameraFragment();
                    FragmentManager fragmentManager = getFragmentManager();
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.replace(R.id.fragmentContainer, recordFragment);
                    transaction.commit();
                } else if ((!cameraPermissionGranted && grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_DENIED)
                        || (!recordAudioPermissionGranted && grantResults.length > 0
                        && grantResults[1] == PackageManager.PERMISSION_DENIED)) {
                    // Opens this app's details page in system settings, addressed by a "package"
                    // URI built from the context's package name.
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getContext().getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);
                }
                return;
            }
        }
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        Button allowAccessBtn = (Button) rootView.findViewById(R.id.allow_access_btn);
        allowAccessBtn.setOnClickListener(v -> {
            // The order of this array fixes the indices read in onRequestPermissionsResult: index
            // 0 is camera, index 1 is audio. Calling the fragment's own requestPermissions routes
            // the result back to this fragment.
            requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, 1713);
        });
    }

    @Override
    public String getStepName() {
        // Falls back to "SELFIE" when there are no arguments or the "stepName" entry is absent or
        // null. As a result, GuideSelfieFragment's argument-less instance leads to the selfie
        // camera.
        return getArguments() == null ? "SELFIE" : getArguments().getString("stepName", "SELFIE");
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
