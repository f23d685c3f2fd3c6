/*
 * Hosts the eKYC screens in a single fragment container and opens a server session as soon as it
 * is created. onCreate sets up the window, adds the selfie guide fragment on first creation and
 * calls startSession. startSession posts device details and, on success, stores the parsed
 * VideoRecordInfo in the static EkycModuleManager.videoRecordInfo that start cleared. Three
 * business errors replace the container content with an upload-failed fragment that carries the
 * error code. Window focus changes go to the fragment in the container when it implements
 * OnWindowFocusChangeListener.
 */
package com.dalvovo.ekycvideouploading;

import android.os.Build;
import android.os.Bundle;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.dalvovo.ekycvideouploading.fragments.GuideSelfieFragment;
import com.dalvovo.ekycvideouploading.fragments.OnWindowFocusChangeListener;
import com.dalvovo.ekycvideouploading.fragments.UploadFailedFragment;
import com.dalvovo.ekycvideouploading.models.AppNetworkResponse;
import com.dalvovo.ekycvideouploading.models.VideoRecordInfo;
import com.dalvovo.ekycvideouploading.networks.BusinessError;
import com.dalvovo.ekycvideouploading.networks.ErrorHandler;
import com.dalvovo.ekycvideouploading.networks.RequestManager;
import com.dalvovo.ekycvideouploading.networks.RequestQueueManager;
import com.dalvovo.ekycvideouploading.utils.Utils;
import com.dalvovo.ekycvideouploading.volley.Request;

import java.util.HashMap;
import java.util.Map;

public class EkycActivity extends AppCompatActivity{

    private VideoRecordInfo videoRecordInfo;

    private void startSession() {

        // The loading indicator shown here is hidden by hideLoading in the success callback below.
        Utils.showLoading(EkycActivity.this);


        Map<String, String> body = new HashMap<String, String>();

        // Body of the session start request. deviceModel joins maker and model with a hyphen, so
        // maker X and model Y give "X-Y".
        body.put("platform", "ANDROID");
        body.put("osVersion", Build.VERSION.RELEASE);
        body.put("sdkVersion", "1.0.15");
        body.put("deviceModel", Build.MANUFACTURER + "-" + Build.MODEL);

        // method 1 = POST
        Request request = RequestManager.createRequest(this, 1, "/api/partner/lv1/sdk/v1/session/start", body,
                response -> {
                    Utils.hideLoading();

                    String message = "Reponse: " + response.toString();

                    String responseString = response.toString();

                    // The response is turned into text and parsed again so that Gson can map the
                    // JSON tree onto VideoRecordInfo.
                    JsonParser parser = new JsonParser();
                    JsonElement element = parser.parse(responseString);

                    Gson gson = new Gson();

                    // Stored in EkycModuleManager's public static field, where any code can read
                    // it without a reference to this activity.
                    EkycModuleManager.videoRecordInfo = gson.fromJson(element, VideoRecordInfo.class);

                }, new ErrorHandler(EkycActivity.this) {
            @Override
            public void onError(AppNetworkResponse response) {

                BusinessError error = BusinessError.convertFromValue(response.getErrorCode());
                // Only the three CIF errors change the screen. Any other code reaches default, and
                // this override does nothing more with it.
                switch (error){
                    case CIF_IN_USE:
                    case CIF_HAS_APPROVED_VIDEO:
                    case CIF_HAS_VIDEO_IN_PROGRESS:
                        Fragment fragment = new UploadFailedFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("errorCode", response.getErrorCode());
                        fragment.setArguments(bundle);
                        FragmentTransaction transaction = EkycActivity.this.getSupportFragmentManager().beginTransaction();
                        // replace removes whatever fragment the container holds, such as the
                        // selfie guide, so the failure screen is the only one left.
                        transaction.replace(R.id.fragmentContainer, fragment);
                        transaction.commit();
                        break;
                    default:
                        break;
                }
            }
        });

        // With caching off, every call posts to the server instead of reusing a stored response.
        request.setShouldCache(false);
        RequestQueueManager.getInstance(EkycActivity.this).add(request);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // Fullscreen is set only on devices that report a permanent menu key or a back key.
        boolean hasMenuKey = ViewConfiguration.get(this).hasPermanentMenuKey();
        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);

        Window window = getWindow();
        if(hasMenuKey || hasBackKey) {
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // Keeps the display on while this window is shown.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        this.setContentView(R.layout.ekyc_mb_activity_ekyc);


        // bundle is null only on first creation. After a recreation the fragment manager restores
        // the earlier fragment, and adding another here would put a second one in the container.
        if (bundle == null) {
            Fragment fragment = new GuideSelfieFragment();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.fragmentContainer, fragment);
            transaction.commit();
        }

        // Runs on every onCreate, recreations included, so each one sends a new session request.
        startSession();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);

        if (fragment instanceof OnWindowFocusChangeListener) {
            ((OnWindowFocusChangeListener) fragment).onChange(hasFocus);
        }
    }

    @Override
    public void onBackPressed() {
        // Back navigation is disabled during the eKYC flow.
    }
}
