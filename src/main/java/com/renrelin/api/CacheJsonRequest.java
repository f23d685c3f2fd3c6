/*
 * Sends a Volley JSON request whose body is the given JSONObject's text, parses the reply into a
 * JSONObject, and attaches a cache entry built from fixed lifetimes instead of the server's
 * caching headers. When a response arrives, parseNetworkResponse decodes it and calls
 * buildCacheEntry, and Volley stores that entry so later identical requests can be answered from
 * cache.
 */
package com.renrelin.api;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class CacheJsonRequest extends JsonRequest<JSONObject> {

    public CacheJsonRequest(int method, String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener,
                            Response.ErrorListener errorListener) {
        // A null JSONObject means the request is sent with no body.
        super(method, url, (jsonRequest == null) ? null : jsonRequest.toString(), listener,
                errorListener);
    }

    /**
     * Soft expiry is 3 minutes (180,000 ms) and hard expiry 3 days (259,200,000 ms, within int
     * range) from now; with now = 1,000,000 the entry gets softTtl 1,180,000 and ttl 260,200,000.
     * Volley serves a soft-expired entry while refreshing it, and refetches once ttl has passed.
     */
    public static Cache.Entry buildCacheEntry(NetworkResponse response) {
        long now = System.currentTimeMillis();

        Map<String, String> headers = response.headers;
        // Stays 0 when the response has no Date header.
        long serverDate = 0;

        String headerValue = headers.get("Date");
        if (headerValue != null) {
            serverDate = HttpHeaderParser.parseDateAsEpoch(headerValue);
        }

        String serverEtag = headers.get("ETag");

        final long cacheExpired = 3 * 60 * 1000;

        final long ttl = now + (3 * 24 * 60 * 60 * 1000);
        final long softExpire = now + cacheExpired;
        final long headerEntry = serverDate;

        Cache.Entry entry = new Cache.Entry();
        entry.data = response.data;
        entry.etag = serverEtag;
        entry.softTtl = softExpire;
        entry.ttl = ttl;
        entry.serverDate = headerEntry;
        entry.responseHeaders = headers;

        return entry;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(
            NetworkResponse response) {
        try {
            String jsonString = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));
            return Response.success(new JSONObject(jsonString),
                    buildCacheEntry(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            return Response.error(new ParseError(je));
        }
    }
}
