package com.obvotra.bielefeld.ads;

/**
 * Where on a screen an ad banner goes.
 */
public enum AdPlacement {
	CONTENT
}
