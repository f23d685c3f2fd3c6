/*
 * Sends a Volley request with the given JSONObject's text as its body, parses the reply as a
 * JSONObject, and caches it with fixed lifetimes, ignoring the server's caching headers. It
 * matches CacheJsonRequest step for step, except that the hard expiry is longer; the soft expiry
 * is the same 3 minutes.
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

class LongCacheJsonRequest extends JsonRequest<JSONObject> {

    public LongCacheJsonRequest(int method, String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener,
                                Response.ErrorListener errorListener) {
        // A null JSONObject means the request is sent with no body.
        super(method, url, (jsonRequest == null) ? null : jsonRequest.toString(), listener, errorListener);
    }

    /**
     * Builds the entry from the current clock. With softTtl = now + 180,000 ms, Volley still
     * returns the cached body after 3 minutes but also refetches it; once ttl (now + 500,654,080
     * ms) has passed, the cached body is no longer used. serverDate is 0 when no Date header is
     * present.
     */
    public static Cache.Entry buildCacheEntry(NetworkResponse response) {
        long now = System.currentTimeMillis();

        Map<String, String> headers = response.headers;
        long serverDate = 0;

        String headerValue = headers.get("Date");
        if (headerValue != null) {
            serverDate = HttpHeaderParser.parseDateAsEpoch(headerValue);
        }

        String serverEtag = headers.get("ETag");

        final long cacheExpired = 3 * 60 * 1000;

        final long ttl = now + 500654080L; // about 5.8 days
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

    /**
     * Decodes the bytes with the charset named in the response headers; an unsupported charset or
     * invalid JSON becomes a ParseError for the error listener.
     */
    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonString = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));
            return Response.success(new JSONObject(jsonString), buildCacheEntry(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            return Response.error(new ParseError(je));
        }
    }
}
