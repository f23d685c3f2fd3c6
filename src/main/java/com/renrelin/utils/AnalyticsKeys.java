package com.renrelin.utils;

/** Analytics names of the carrier-account screens (ApplicationController.logEvent). */
public final class AnalyticsKeys {
    public static final String CATEGORY = "carrier_account";
    public static final String ACTION_DAY_COMPARE = "day_compare";

    private AnalyticsKeys() {
    }
}
