package com.facebook.imagepipeline.request;

import android.net.Uri;

/**
 * Stand-in for Fresco's ImageRequestBuilder. A resource id becomes Fresco's local resource URI,
 * res:/ followed by the id.
 */
public class ImageRequestBuilder {
    public static final String LOCAL_RESOURCE_SCHEME = "res";

    private final Uri sourceUri;

    private ImageRequestBuilder(Uri sourceUri) {
        this.sourceUri = sourceUri;
    }

    public static ImageRequestBuilder newBuilderWithResourceId(int resourceId) {
        return new ImageRequestBuilder(Uri.parse(LOCAL_RESOURCE_SCHEME + ":/" + resourceId));
    }

    public ImageRequest build() {
        return new ImageRequest(sourceUri);
    }
}
