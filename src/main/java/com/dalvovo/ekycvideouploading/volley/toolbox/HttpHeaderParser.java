package com.dalvovo.ekycvideouploading.volley.toolbox;

/**
 * Header helpers (cache entry and charset of a reply), those of the served Volley toolbox.
 */
public class HttpHeaderParser extends com.android.volley.toolbox.HttpHeaderParser {
}
