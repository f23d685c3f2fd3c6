/*
 * Handles failed network requests by first clearing the loading indicator and then choosing a
 * reaction from the error's type. Connection, network, timeout and auth failures show an error
 * dialog through Utils, passing a callback that reports ERROR or EXPIRED to the static
 * EkycModuleManager.callbackListener when one is set. Server failures show a non-cancelable notice
 * with no callback. Any other error carrying a body is read as JSON into AppNetworkResponse and
 * passed to onError, which does nothing in this class.
 */
package com.dalvovo.ekycvideouploading.networks;

import android.app.Dialog;
import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.dalvovo.ekycvideouploading.CallbackValue;
import com.dalvovo.ekycvideouploading.EkycModuleManager;
import com.dalvovo.ekycvideouploading.R;
import com.dalvovo.ekycvideouploading.models.AppNetworkResponse;
import com.dalvovo.ekycvideouploading.utils.Utils;
import com.dalvovo.ekycvideouploading.volley.Response;
import com.dalvovo.ekycvideouploading.volley.error.AuthFailureError;
import com.dalvovo.ekycvideouploading.volley.error.NetworkError;
import com.dalvovo.ekycvideouploading.volley.error.NoConnectionError;
import com.dalvovo.ekycvideouploading.volley.error.ServerError;
import com.dalvovo.ekycvideouploading.volley.error.TimeoutError;
import com.dalvovo.ekycvideouploading.volley.error.VolleyError;

import java.io.UnsupportedEncodingException;

/**
 * <p><b>Description:</b></p> use to catching error when have problems.
 */
public class ErrorHandler implements Response.ErrorListener {
    /**
     * Used for string lookups and as the owner of the AlertDialog in onServerError, so it must be
     * able to show a dialog, as an Activity can.
     */
    private Context context;

    public ErrorHandler(Context context) {
        this.context = context;
    }

    public void onAuthError() {
        // Only the auth path reports EXPIRED. When no listener is registered, the callback does
        // nothing.
        Utils.showErrorDialog(context, context.getResources().getString(R.string.session_expire), () -> {
            if(EkycModuleManager.callbackListener!=null) {
                EkycModuleManager.callbackListener.onCallback(CallbackValue.EXPIRED);
            }
        });
    }

    public void onConnectionTimeout() {
        // Timeout, network and no-connection errors share the same text and the same ERROR report.
        Utils.showErrorDialog(context, context.getResources().getString(R.string.network_error), () -> {
            if(EkycModuleManager.callbackListener!=null) {
                EkycModuleManager.callbackListener.onCallback(CallbackValue.ERROR);
            }
        });
    }

    public void onError(AppNetworkResponse response) {

    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Runs before the type checks, so it happens for every kind of error, including bodies
        // that fail to parse.
        Utils.hideLoading();
        // The first matching type wins, so a subclass (NoConnectionError is a NetworkError) comes
        // before its parent type.
        if (error instanceof NoConnectionError) {
            onNoConnection();
        } else if (error instanceof NetworkError) {
            onNetworkError();
        } else if (error instanceof TimeoutError) {
            onConnectionTimeout();
        } else if (error instanceof ServerError) {
            onServerError();
        } else if (error instanceof AuthFailureError) {
            onAuthError();
        } else {
            // Any other error with a body is taken as a server JSON body. It is decoded as UTF-8, parsed into
            // AppNetworkResponse and passed to onError.
            if (error.networkResponse == null || error.networkResponse.data == null) {
                onServerError();
                return;
            }
            try {
                // Naming the charset as a string is what makes UnsupportedEncodingException a
                // checked exception that must be caught.
                String stringResponse  = new String(error.networkResponse.data, "UTF-8");
                JsonElement jsonElement = new JsonParser().parse(stringResponse);
                AppNetworkResponse networkResponse = new Gson().fromJson(jsonElement, AppNetworkResponse.class);
                // Gson returns null when the body is JSON null, and that would otherwise reach
                // onError as null.
                if (networkResponse == null) {
                    onServerError();
                    return;
                }
                onError(networkResponse);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                String message = "onErrorResponse: " + e.toString();
            } catch (JsonParseException e) {
                // Text that is not JSON, such as an HTML error page, throws a JsonParseException
                // subtype and ends in the server dialog.
                e.printStackTrace();
                onServerError();
            }
        }
    }

    public void onNetworkError() {
        Utils.showErrorDialog(context, context.getResources().getString(R.string.network_error), () -> {
            if(EkycModuleManager.callbackListener!=null) {
                EkycModuleManager.callbackListener.onCallback(CallbackValue.ERROR);
            }
        });
    }

    public void onNoConnection() {
        Utils.showErrorDialog(context, context.getResources().getString(R.string.network_error), () -> {
            if(EkycModuleManager.callbackListener!=null) {
                EkycModuleManager.callbackListener.onCallback(CallbackValue.ERROR);
            }
        });
    }

    /**
     * Builds its own dialog instead of using Utils, and reports nothing to the callback listener.
     */
    public void onServerError() {
        Dialog dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.notification)
                .setMessage(context.getResources().getString(R.string.server_error))
                .setPositiveButton(R.string.close, (dialog1, which) -> {
                })
                .create();
        // Back presses and outside touches cannot dismiss it. Only the Close button, whose handler
        // is empty, closes it.
        dialog.setCancelable(false);
        dialog.show();
    }
}
