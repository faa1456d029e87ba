package com.obvotra.bielefeld;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.module.GlideModule;

/**
 * Configures the image format Glide decodes to.
 */
public class GlideConfiguration implements GlideModule {

	/**
	 * Sets the decode format on the Glide builder.
	 *
	 * @param context
	 * @param builder
	 */
	@Override
	public final void applyOptions(Context context, GlideBuilder builder) {
		// Prefer ARGB_8888 decoding.
		builder.setDecodeFormat(DecodeFormat.PREFER_ARGB_8888);
	}

	@Override
	public void registerComponents(Context context, Glide glide) {
	}
}
