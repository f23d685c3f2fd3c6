/*
 * Shows the document guide images, choosing the passport set or the ID card set from the document
 * type in the shared eKYC info. The ready button opens the front-side camera when camera
 * permission is already held; otherwise it asks for the permission with request code 1713. The
 * result handler acts only on a denial that the system will no longer prompt for, and in that case
 * it sends the user to this app's settings page. A grant does not navigate, so the user taps ready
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dalvovo.ekycvideouploading.EkycModuleManager;
import com.dalvovo.ekycvideouploading.R;
import com.dalvovo.ekycvideouploading.models.IdCardType;
import com.dalvovo.ekycvideouploading.models.VideoRecordInfo;
import com.dalvovo.ekycvideouploading.utils.Utils;

public class GuideIdCardFragment extends BaseScreenFragment {

    private SimpleDraweeView guideMainAvatarImg;
    private SimpleDraweeView subGuideImage1;
    private SimpleDraweeView subGuideImage2;
    private SimpleDraweeView subGuideImage3;
    private Button imReadyBtn;

    VideoRecordInfo videoRecordInfo;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ekyc_mb_guide_id_card_fragment, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        guideMainAvatarImg = view.findViewById(R.id.guideMainAvatar);
        subGuideImage1 = view.findViewById(R.id.subGuideImage1);
        subGuideImage2 = view.findViewById(R.id.subGuideImage2);
        subGuideImage3 = view.findViewById(R.id.subGuideImage3);

        // The type string is compared with the PASSPORT enum name, ignoring case; every other
        // value gets the ID card images.
        if (EkycModuleManager.ekycInfo.getIdCardType().equalsIgnoreCase(IdCardType.PASSPORT.toString())) {
            guideMainAvatarImg.setImageURI(Utils.getUriForResource(R.drawable.ekyc_mb_passport_guide));

            subGuideImage1.setImageURI(Utils.getUriForResource(R.drawable.ekyc_mb_passport_guide_blur));

            subGuideImage2.setImageURI(Utils.getUriForResource(R.drawable.ekyc_mb_passport_guide_angle));

            subGuideImage3.setImageURI(Utils.getUriForResource(R.drawable.ekyc_mb_passport_guide_flare));

        } else {
            guideMainAvatarImg.setImageURI(Utils.getUriForResource(R.drawable.ekyc_mb_cmt_guide));

            subGuideImage1.setImageURI(Utils.getUriForResource(R.drawable.ekyc_mb_cmt_guide_blur));

            subGuideImage2.setImageURI(Utils.getUriForResource(R.drawable.ekyc_mb_cmt_guide_angle));

            subGuideImage3.setImageURI(Utils.getUriForResource(R.drawable.ekyc_mb_cmt_guide_flare));
        }

        imReadyBtn = view.findViewById(R.id.im_ready_button);
        imReadyBtn.setOnClickListener(view1 -> {
                    // Photos need only the camera, unlike the video guide, which also checks the
                    // microphone.
                    if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                        FrontIdCardCameraFragment fragment = new FrontIdCardCameraFragment();
                        FragmentManager fragmentManager = getFragmentManager();
                        FragmentTransaction transaction = fragmentManager.beginTransaction();
                        transaction.replace(R.id.fragmentContainer, fragment);
                        transaction.commit();
                    } else {
                        String[] permissions = new String[1];
                        permissions[0] = Manifest.permission.CAMERA;
                        // Calling the fragment's requestPermissions sends the answer to this
                        // fragment's onRequestPermissionsResult, where the same code is matched.
                        requestPermissions(permissions, 1713);
                    }
                }

        );
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, final @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Results for any other request code are ignored, and so is a denial that still has a
        // rationale to show.
        if (requestCode == 1713) {
            // Read after the dialog closes: a denial with no rationale to show means the user
            // chose not to be asked again, so the dialog would not appear next time.
            boolean shouldShowRequestPermissionRationale = (permissions.length > 0) && shouldShowRequestPermissionRationale(permissions[0]);
            // Both arrays are length-checked because they can be empty when the permission request
            // is interrupted.
            boolean granted = (grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED);
            // Permanently denied: send the user to the app's settings screen
            if (!granted && !shouldShowRequestPermissionRationale
                    && (grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_DENIED)) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // The package URI points the settings screen at this app's details page.
                intent.setData(Uri.fromParts("package", getContext().getPackageName(), null));
                startActivity(intent);
            }
        }
    }

    @Override
    public boolean isShowCloseButton() {
        return true;
    }

    @Override
    public String getStepName() {
        // Uses the same ID_CARD step name as the two front-side screens.
        return "ID_CARD";
    }

    @Override
    public String getSubStepName() {
        return null;
    }
}
