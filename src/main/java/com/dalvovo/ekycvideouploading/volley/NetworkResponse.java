package com.dalvovo.ekycvideouploading.volley;

import com.android.volley.Header;

import java.util.List;

/**
 * A raw HTTP reply (status code, body bytes, headers) as the module's requests parse it.
 */
public class NetworkResponse extends com.android.volley.NetworkResponse {

    public NetworkResponse(int statusCode, byte[] data, boolean notModified, long networkTimeMs, List<Header> allHeaders) {
        super(statusCode, data, notModified, networkTimeMs, allHeaders);
    }

    /**
     * Takes over a reply read by the served network layer.
     */
    public NetworkResponse(com.android.volley.NetworkResponse response) {
        this(response.statusCode, response.data, response.notModified, response.networkTimeMs, response.allHeaders);
    }
}
