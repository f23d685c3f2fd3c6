/*
 * Compares the running device's API level with fixed releases; each check is true on that release
 * and on any later one.
 */
package com.renrelin.util;

import android.os.Build;

public class VersionChecks {

	public static boolean isAtLeastHoneycombMr2() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2;
	}
	public static boolean isAtLeastLollipop() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
	}
}
