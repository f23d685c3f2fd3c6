/*
 * Manages the push registration token. It checks that Google Play services are available, fetches
 * the Firebase instance id token and sends it to the server through ApiService. It keeps a
 * registration id in private SharedPreferences, tagged with the app version code. One instance is
 * shared across the process and holds the Context passed most recently to getInstance. A stored id
 * is read back only while the version code still matches, so after an app update
 * getStoredRegistrationId returns an empty string.
 */
package com.renrelin.notify;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.renrelin.api.ApiService;
import com.renrelin.api.JsonCallback;
import com.renrelin.charge.ChargeMarker;

import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class GcmManager implements JsonCallback, ChargeMarker {
    /**
     * Last id returned by getStoredRegistrationId; handleResult stores this value when the server
     * reports success.
     */
    static String registrationId;

    Context context;

    private static GcmManager instance;
    static String TAG = "GMOB_GCM";

    private GcmManager(Context context) {
        super();
        new AtomicInteger();
        this.context = context;
    }

    /**
     * The first call creates the instance; each later call replaces its context with ctx.
     */
    public static synchronized GcmManager getInstance(Context ctx) {
        if (instance == null) {
            instance = new GcmManager(ctx);
        } else {
            instance.updateContext(ctx);
        }
        return instance;
    }

    public void unregister() {
    }

    /**
     * Returns the id only when it is non-empty and was saved under the current version code.
     * Example: an id saved at version 5 and read by version 6 gives an empty string. A missing
     * appVersion reads as Integer.MIN_VALUE, so an id saved without a version counts as stale.
     */
    public static String getStoredRegistrationId(Context context) {
        final SharedPreferences prefs = getGcmPreferences(context);
        String registrationId = prefs.getString("registration_id", "");
        if (registrationId.length() == 0) {
            return "";
        } else {
            // An id stored by another app version is not used.
            int registeredVersion = prefs.getInt("appVersion", Integer.MIN_VALUE);
            int currentVersion = getAppVersion(context);
            if (registeredVersion != currentVersion) {
                return "";
            }
        }
        GcmManager.registrationId = registrationId;
        return registrationId;
    }

    private void updateContext(Context ctx) {
        this.context = ctx;
    }

    /**
     * The reply callback parses status, code and message, but stores nothing. If a field is
     * missing, getInt or getString throws a JSONException, which is printed. The callback always
     * returns false.
     */
    public void sendTokenToServer(String token) {
        ApiService.saveRegId(context, token, new JsonCallback() {

            @Override
            public boolean handleResult(JSONObject json) {
                if (json != null) {
                    try {
                        int status = json.getInt("status");
                        String code = json.getString("code");
                        String msg = json.getString("message");
                        if (json.getInt("status") == 1 && json.getString("code").equals("SUCCESS")) {
                            msg = msg + "_" + token;
                        } else {
                            msg = msg + "_" + token;
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                return false;
            }

            @Override
            public void onClose() {
            }
        });
    }

    /**
     * True only when Play services report SUCCESS for the current context; any other result code
     * gives false.
     */
    public boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil
                .isGooglePlayServicesAvailable(context);
        if (resultCode != ConnectionResult.SUCCESS) {
            GooglePlayServicesUtil.isUserRecoverableError(resultCode);
            return false;
        }
        return true;
    }

    /**
     * Saves the id together with the current version code and the save time in milliseconds.
     * commit writes synchronously, so the values are on disk when this returns.
     */
    public static void storeRegistrationId(Context context, String regId) {
        final SharedPreferences prefs = getGcmPreferences(context);
        int appVersion = getAppVersion(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("registration_id", regId);
        editor.putInt("appVersion", appVersion);
        editor.putLong("time", new Date().getTime());
        editor.commit();
    }

    private static SharedPreferences getGcmPreferences(Context context) {
        return context.getSharedPreferences("GCMSharedPreferences", Context.MODE_PRIVATE);
    }

    /**
     * Does nothing when Play services are unavailable. Otherwise the token arrives asynchronously
     * and, on success, goes to sendTokenToServer. A failed task is dropped without a retry.
     */
    public void registerInBackground() {
        if (checkPlayServices()){
            FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                            @Override
                            public void onComplete(Task<InstanceIdResult> task) {
                                if (!task.isSuccessful()) {
                                    task.getException();
                                    return;
                                }
                                // Get new Instance ID token
                                String token = task.getResult().getToken();
                                sendTokenToServer(token);

                                String msg = TAG + "Firebase";
                            }
                        });
        }

    }

    /**
     * If the package manager cannot find this app's own package, a RuntimeException is thrown.
     */
    public static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Reply handler for this object as a JsonCallback. Status "1" stores registrationId under the
     * current version code; any other status stores an empty id, which getStoredRegistrationId
     * then reports as absent.
     */
    @Override
    public boolean handleResult(JSONObject json) {

        try {
            if ("1".equals(json.getString("status"))) {
                storeRegistrationId(context, registrationId);

            } else {
                storeRegistrationId(context, "");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    public void onClose() {

    }
}
