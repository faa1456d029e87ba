package com.obvotra.bielefeld;

import android.app.Activity;
import android.widget.LinearLayout;

import com.obvotra.bielefeld.ads.AdPlacement;

import adnetwork.BannerView;

/**
 * Loads the ad network's banner into a screen's ad layout.
 */
public final class AdBannerLoader {

	/**
	 * Puts the banner for the placement into the layout; a later load replaces it.
	 */
	public static void load(Activity activity, LinearLayout layout, AdPlacement placement) {
		BannerView banner = new BannerView(activity);
		layout.removeAllViews();
		layout.addView(banner);
	}
}
