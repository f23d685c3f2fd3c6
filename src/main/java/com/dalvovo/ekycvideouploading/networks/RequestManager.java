/*
 * Builds the HTTP requests for this module against the endpoint in EkycModuleManager.ekycInfo,
 * prefixing each relative url with it and adding the session token and partner code headers.
 * createRequest sends a String map as a flat JSON object, or as a query string for GET.
 * createMultipartRequest builds a POST multipart upload. Both set zero retries, and when a non-200
 * response reaches parsing, both hand its raw body to the success listener, so callers must read
 * the body to tell an error from a result.
 */
package com.dalvovo.ekycvideouploading.networks;

import android.content.Context;

import com.google.gson.JsonObject;
import com.dalvovo.ekycvideouploading.Constants;
import com.dalvovo.ekycvideouploading.EkycModuleManager;
import com.dalvovo.ekycvideouploading.utils.Utils;
import com.dalvovo.ekycvideouploading.volley.DefaultRetryPolicy;
import com.dalvovo.ekycvideouploading.volley.NetworkResponse;
import com.dalvovo.ekycvideouploading.volley.Request;
import com.dalvovo.ekycvideouploading.volley.Response;
import com.dalvovo.ekycvideouploading.volley.RetryPolicy;
import com.dalvovo.ekycvideouploading.volley.request.SimpleMultiPartRequest;
import com.dalvovo.ekycvideouploading.volley.request.StringRequest;
import com.dalvovo.ekycvideouploading.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class RequestManager {

    public static StringRequest createRequest(Context context, int method, String url, final Map<String, String> body, Response.Listener<String> responseListener, Response.ErrorListener errorListener) {
        // getEncodedParamString adds no leading "?" and no percent-encoding, so a GET url must
        // already end with its separator; e.g. url "check?" with {a=1, b=2} gives endpoint +
        // "check?a=1&b=2", in the map's key order.
        String fullUrl = (method == Request.Method.GET && body != null) ? EkycModuleManager.ekycInfo.getEndpoint() + url + Utils.getEncodedParamString(body) : EkycModuleManager.ekycInfo.getEndpoint() + url;
        return new StringRequest(method, fullUrl, responseListener, errorListener) {
            @Override
            public String getBodyContentType() {
                return "application/json";
            }

            @Override
            public byte[] getBody() {
                // A null map sends no body at all rather than an empty JSON object.
                if (body == null) return null;

                try {
                    // Every value becomes a JSON string property, because the map only holds
                    // Strings; e.g. {age=30} is sent as {"age":"30"}.
                    JsonObject bodyMapper = new JsonObject();
                    for(String key: body.keySet()) {
                        bodyMapper.addProperty(key, body.get(key));
                    }
                    return bodyMapper.toString().getBytes("utf-8");
                } catch (UnsupportedEncodingException ignored) {}
                return null;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                headers.put("Accept", "application/json");
                // The token and partner code are read each time headers are built, so values set
                // on ekycInfo after the request is created are still sent.
                headers.put("LEVEL1_SESSION_TOKEN", EkycModuleManager.ekycInfo.getToken());
                headers.put("PARTNER_CODE", EkycModuleManager.ekycInfo.getPartnerCode());
                return headers;
            }

            @Override
            public RetryPolicy getRetryPolicy() {
                // Zero retries with a 1.0 backoff: one attempt only, failing once
                // Constants.TIMEOUT_TIME passes.
                return new DefaultRetryPolicy(
                        Constants.TIMEOUT_TIME,
                        0,
                        1.0f
                );
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                // A non-200 body is decoded as UTF-8 and returned as a success with the parsed
                // cache headers, so the error payload reaches responseListener instead of
                // errorListener.
                if (response.statusCode != 200) {
                    String jsonString;
                    try {
                        jsonString = new String(response.data, "UTF-8");
                    } catch (UnsupportedEncodingException ex) {
                        // If decoding fails, the superclass parsing is used as for a 200 response.
                        return super.parseNetworkResponse(response);
                    }
                    return Response.success(jsonString,
                            HttpHeaderParser.parseCacheHeaders(response));
                }
                return super.parseNetworkResponse(response);
            }
        };
    }

    /**
     * The method is always POST, and no query string is built, unlike createRequest.
     */
    public static SimpleMultiPartRequest createMultipartRequest(Context context, String url, Response.Listener<String> responseListener, Response.ErrorListener errorListener) {
        String fullUrl = EkycModuleManager.ekycInfo.getEndpoint() + url;
        return new SimpleMultiPartRequest(
                Request.Method.POST, fullUrl,
                responseListener, errorListener
        ) {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                if (response.statusCode != 200) {
                    String jsonString;
                    try {
                        jsonString = new String(response.data, "UTF-8");
                    } catch (UnsupportedEncodingException ex) {
                        return super.parseNetworkResponse(response);
                    }
                    return Response.success(jsonString,
                            HttpHeaderParser.parseCacheHeaders(response));
                }
                return super.parseNetworkResponse(response);
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                // No Content-Type is set here, unlike createRequest, and any response type is
                // accepted.
                headers.put("Accept", "*/*");
                headers.put("LEVEL1_SESSION_TOKEN", EkycModuleManager.ekycInfo.getToken());
                headers.put("PARTNER_CODE", EkycModuleManager.ekycInfo.getPartnerCode());
                return headers;
            }

            @Override
            public RetryPolicy getRetryPolicy() {
                // The upload timeout is Constants.TIMEOUT_UPLOAD_FILE, and with zero retries a
                // timed-out upload is not sent again.
                int socketTimeout = Constants.TIMEOUT_UPLOAD_FILE;
                int maxRetries = 0;
                float backoffMultiplier = 1.0f;
                return new DefaultRetryPolicy(socketTimeout, maxRetries, backoffMultiplier);
            }


        };
    }
}
