package com.ZalreNix.lib;

import android.content.pm.ApplicationInfo;

public class ZalreNixBuildConfig {
	/**
	 * True when the app is built debuggable.
	 */
	public static boolean BuildWithDebug() {
		return (ZalreNixActivity.getInstance().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}
}
