package com.obvotra.bielefeld;

import android.os.Build;

/**
 * Tells how the device lets an app set the wallpaper, from its maker and brand.
 */
final class DeviceWallpaperSupport {

	/** True on a Nook, which has its own wallpaper picker. */
	static boolean isNookDevice() {
		return "BarnesAndNoble".equalsIgnoreCase(Build.MANUFACTURER) || "nook".equalsIgnoreCase(Build.BRAND);
	}

	/** True where the system wallpaper picker answers ACTION_SET_WALLPAPER; Amazon's devices have none. */
	static boolean supportsSetWallpaperIntent() {
		return !isNookDevice() && !"Amazon".equalsIgnoreCase(Build.MANUFACTURER);
	}
}
