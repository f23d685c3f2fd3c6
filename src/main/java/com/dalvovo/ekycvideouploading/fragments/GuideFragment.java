/*
 * Shows the guide images for the video step and, when the ready button is tapped, checks the
 * camera and microphone permissions. If both are granted and video settings are present in
 * EkycModuleManager.videoRecordInfo, the video recording screen replaces this one. If either
 * permission is missing, the permission screen opens instead, and this step's name is passed to
 * it.
 */
package com.dalvovo.ekycvideouploading.fragments;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dalvovo.ekycvideouploading.EkycModuleManager;
import com.dalvovo.ekycvideouploading.R;
import com.dalvovo.ekycvideouploading.models.VideoRecordInfo;
import com.dalvovo.ekycvideouploading.utils.Utils;

public class GuideFragment extends BaseScreenFragment {

    private SimpleDraweeView guideMainAvatarImg;
    private SimpleDraweeView subGuideImage1;
    private SimpleDraweeView subGuideImage2;
    private SimpleDraweeView subGuideImage3;
    private Button imReadyBtn;

    VideoRecordInfo videoRecordInfo;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ekyc_mb_guide_fragment, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        guideMainAvatarImg = view.findViewById(R.id.guideMainAvatar);
        // Each guide image is loaded from a URI built from its drawable id, because setImageURI on
        // SimpleDraweeView takes a Uri.
        guideMainAvatarImg.setImageURI(Utils.getUriForResource(R.drawable.ekyc_mb_ekyc_guide));

        subGuideImage1 = view.findViewById(R.id.subGuideImage1);
        subGuideImage1.setImageURI(Utils.getUriForResource(R.drawable.ekyc_mb_ekyc_guide_mask));

        subGuideImage2 = view.findViewById(R.id.subGuideImage2);
        subGuideImage2.setImageURI(Utils.getUriForResource(R.drawable.ekyc_mb_ekyc_guide_silent));

        subGuideImage3 = view.findViewById(R.id.subGuideImage3);
        subGuideImage3.setImageURI(Utils.getUriForResource(R.drawable.ekyc_mb_ekyc_guide_light));

        imReadyBtn = view.findViewById(R.id.im_ready_button);
        imReadyBtn.setOnClickListener(view1 -> {

            // Both permissions are required because recording uses the camera and the microphone;
            // if either one is missing, the tap goes to the permission screen.
            if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED){
                // When the permissions are granted but no video settings are loaded, the tap does
                // nothing and the user stays on the guide.
                if (EkycModuleManager.videoRecordInfo == null) {
                    return;
                }
                VideoRecordFragment fragment = new VideoRecordFragment();
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.fragmentContainer, fragment);
                transaction.commit();
            } else {
                PermissionFragment fragment = new PermissionFragment();
                // The permission screen opens the camera of the step it was sent from.
                Bundle args = new Bundle();
                // The step name passed here is VIDEO.
                args.putString("stepName", getStepName());
                fragment.setArguments(args);
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.fragmentContainer, fragment);
                transaction.commit();
            }


        });
    }

    @Override
    public boolean isShowCloseButton() {
        return true;
    }

    @Override
    public String getStepName() {
        // VIDEO sets this screen apart from the ID_CARD step of the document screens.
        return "VIDEO";
    }

    @Override
    public String getSubStepName() {
        return null;
    }
}
