package com.obvotra.bielefeld;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * ViewPager that leaves a touch gesture to its touch target while one is set.
 */
public class PhotoViewPager extends ViewPager {

	/** The view that handles the current touch gesture, or null. */
	View touchTarget;

	public PhotoViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return touchTarget == null && super.onInterceptTouchEvent(ev);
	}
}
