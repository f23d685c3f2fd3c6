/*
 * Collects the settings and results that one eKYC run shares, and launches EkycActivity. Each
 * setter fills a lazily created EkycInfo and returns this for chaining. start checks endpoint,
 * partnerCode and token, then opens the activity, which later writes videoRecordInfo here.
 */
package com.dalvovo.ekycvideouploading;

import android.content.Context;
import android.content.Intent;

import com.dalvovo.ekycvideouploading.models.EkycInfo;
import com.dalvovo.ekycvideouploading.models.IdCardInfo;
import com.dalvovo.ekycvideouploading.models.VideoRecordInfo;

/**
 * Setup is builder style. All values live in static fields, so every instance shares them; start
 * clears what an earlier run left.
 */
public class EkycModuleManager {

    public interface CallbackListener {
        void onCallback(CallbackValue value);
    }

    public static EkycInfo ekycInfo;

    public static IdCardInfo idCardInfo;

    public static VideoRecordInfo videoRecordInfo;

    public static CallbackListener callbackListener;

    /**
     * Lets the setters run in any order: the first one creates the EkycInfo, and later ones write
     * into that same object.
     */
    public void initEkycInfoIfNeed() {
        if (ekycInfo == null) {
            ekycInfo = new EkycInfo();
        }
    }

    /**
     * Replaces any listener set earlier; only one is kept, for all instances.
     */
    public EkycModuleManager setCallbackListener(CallbackListener callbackListener) {
        EkycModuleManager.callbackListener = callbackListener;
        return this;
    }

    public EkycModuleManager setEndpoint(String endpoint) {
        initEkycInfoIfNeed();
        ekycInfo.setEndpoint(endpoint);
        return this;
    }

    public EkycModuleManager setIdCardType(String idCardType) {
        initEkycInfoIfNeed();
        ekycInfo.setIdCardType(idCardType);
        return this;
    }

    public EkycModuleManager setPartnerCode(String partnerCode) {
        initEkycInfoIfNeed();
        ekycInfo.setPartnerCode(partnerCode);
        return this;
    }

    /**
     * sessionId is optional, since start does not check it.
     */
    public EkycModuleManager setSessionId(String sessionId) {
        initEkycInfoIfNeed();
        ekycInfo.setSessionId(sessionId);
        return this;
    }

    public EkycModuleManager setToken(String token) {
        initEkycInfoIfNeed();
        ekycInfo.setToken(token);
        return this;
    }

    public void start(Context context){

        // Null and empty count alike, so setEndpoint("") fails here just as a missing endpoint
        // does. The IllegalArgumentException is thrown before any earlier state is cleared.
        if(ekycInfo == null || ekycInfo.getEndpoint() == null || ekycInfo.getPartnerCode() == null
                || ekycInfo.getToken() == null || ekycInfo.getEndpoint().isEmpty()
                || ekycInfo.getPartnerCode().isEmpty() || ekycInfo.getToken().isEmpty()) {
            throw new IllegalArgumentException("Must provide endpoint, partnerCode and token");
        }

        // A new run starts without the session data and pictures of an earlier one.
        videoRecordInfo = null;
        idCardInfo = null;
        ekycInfo.setSelfieFilePath(null);
        ekycInfo.setFrontIdCardFilePath(null);
        ekycInfo.setBackIdCardFilePath(null);

        Intent intent = new Intent(context, EkycActivity.class);
        // NEW_TASK allows the launch from a context that is not an activity, such as the
        // application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
