package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Stand-in for Google Analytics (play-services-analytics), whose implementation is not served.
 * Hands out trackers that record nothing; the app uses Firebase Analytics for its own events.
 */
public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /** A tracker configured by an XML resource (res/xml). */
    public Tracker newTracker(int configResId) {
        return new Tracker(null);
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}
