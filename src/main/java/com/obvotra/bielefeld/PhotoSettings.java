/*
 * Reads the caption colors from resources into a Serializable holder, so a fragment's argument
 * Bundle can carry them.
 */
package com.obvotra.bielefeld;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import java.io.Serializable;

/**
 * The look of the caption panel.
 */
public class PhotoSettings implements Serializable {

	/**
	 * Resolved ARGB color values, not resource ids.
	 */
	int captionTextColor;
	int captionBackgroundColor;

	public static PhotoSettings load(Context context) {
		PhotoSettings settings = new PhotoSettings();
		settings.captionTextColor = ContextCompat.getColor(context, R.color.caption_text);
		settings.captionBackgroundColor = ContextCompat.getColor(context, R.color.caption_background);
		return settings;
	}
}
