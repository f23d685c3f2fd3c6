/*
 * Shows the selfie guide screen and sends the person onward when they tap the start button.
 * Permissions are checked at the moment of the tap. With camera and microphone both granted and
 * recording info present in EkycModuleManager, the container switches to SelfieCameraFragment;
 * otherwise it switches to PermissionFragment. The guide artwork is attached to four drawee views
 * by a delayed task posted from onViewCreated.
 */
package com.dalvovo.ekycvideouploading.fragments;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dalvovo.ekycvideouploading.EkycModuleManager;
import com.dalvovo.ekycvideouploading.R;
import com.dalvovo.ekycvideouploading.models.VideoRecordInfo;
import com.dalvovo.ekycvideouploading.utils.Utils;

public class GuideSelfieFragment extends BaseScreenFragment {
    private Button startTakePhotoBtn;
    VideoRecordInfo videoRecordInfo;
    private SimpleDraweeView guideMainAvatarImg;
    private SimpleDraweeView subGuideImage1;
    private SimpleDraweeView subGuideImage2;
    private SimpleDraweeView subGuideImage3;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(
                R.layout.ekyc_mb_guide_selfie_fragment,
                container, false);
        return layout;
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        startTakePhotoBtn = (Button) rootView.findViewById(R.id.start_take_photo_btn);
        // Both permissions must be granted; if one is granted and the other denied, the person
        // still goes to the permission screen.
        startTakePhotoBtn.setOnClickListener(v -> {
            if ((ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_GRANTED) &&
                    ContextCompat.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO)
                            == PackageManager.PERMISSION_GRANTED) {
                // Without recording info the tap does nothing: there is no screen change and no
                // message.
                if (EkycModuleManager.videoRecordInfo == null)
                    return;

                Fragment recordFragment = new SelfieCameraFragment();
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.fragmentContainer, recordFragment);
                transaction.commit();
            } else {
                // The permission screen is created with no arguments, so its step name falls back
                // to "SELFIE". Once access is granted there, it opens SelfieCameraFragment, not
                // the video recorder.
                Fragment permissionFragment = new PermissionFragment();
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.fragmentContainer, permissionFragment);
                transaction.commit();
            }
        });

        // Guide images are loaded slightly after the view is shown
        Handler handler = new Handler();
        // The no-argument Handler binds to the looper of the thread running onViewCreated, which
        // is the UI thread. The view lookups run inside the task against the captured rootView,
        // 300 ms after posting.
        handler.postDelayed(() -> {
            guideMainAvatarImg = (SimpleDraweeView) rootView.findViewById(R.id.guideMainAvatar);
            guideMainAvatarImg.setImageURI(Utils.getUriForResource(R.drawable.ekyc_mb_selfie_guide));

            subGuideImage1 = (SimpleDraweeView) rootView.findViewById(R.id.subGuideImage1);
            subGuideImage1.setImageURI(Utils.getUriForResource(R.drawable.ekyc_mb_ekyc_guide_mask));

            subGuideImage2 = (SimpleDraweeView) rootView.findViewById(R.id.subGuideImage2);
            subGuideImage2.setImageURI(Utils.getUriForResource(R.drawable.ekyc_mb_selfie_guide_blur));

            subGuideImage3 = (SimpleDraweeView) rootView.findViewById(R.id.subGuideImage3);
            subGuideImage3.setImageURI(Utils.getUriForResource(R.drawable.ekyc_mb_selfie_guide_flare));
        }, 300);
    }

    @Override
    public String getStepName() {
        // This step label is the same value PermissionFragment falls back to when it gets no
        // "stepName" argument.
        return "SELFIE";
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
