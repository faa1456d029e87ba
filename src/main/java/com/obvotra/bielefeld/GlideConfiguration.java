package com.obvotra.bielefeld;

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
	 * @param builder
	 */
	@Override
	public final void a(GlideBuilder builder) {
		// Prefer ARGB_8888 decoding.
		builder.decodeFormat = DecodeFormat.PREFER_ARGB_8888;
	}
}
