package com.obvotra.bielefeld;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;

/**
 * Base class of the app's screens: theme, layout, toolbar, screen view record and the delayed ad load.
 */
public abstract class AndromoActivity extends AppCompatActivity {

	private static final String TAG = "AndromoActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The detail overrides must be on the theme before the window is made.
		if (isDetailActivity()) {
			getTheme().applyStyle(getDetailOverridesResId(), true);
		}
		super.onCreate(savedInstanceState);
		setContentView();
		if (isToolbarEnabled()) {
			setSupportActionBar(findViewById(R.id.toolbar));
			getSupportActionBar().setDisplayHomeAsUpEnabled(isParentReachable());
		}
		if (getHandleCustomWindowColor()) {
			getWindow().setBackgroundDrawableResource(R.color.window_background);
		}
		Log.i(TAG, "Screen view: " + getActivityTypeForAnalytics() + " " + getActivityTitleForAnalytics());
		// Load the ads once the window is up.
		getWindow().getDecorView().post(new Runnable() {
			@Override
			public void run() {
				onDelayedAdLoad();
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The up arrow leaves this screen for its parent.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	protected abstract String getActivityTitleForAnalytics();

	protected abstract String getActivityTypeForAnalytics();

	protected int getDetailOverridesResId() {
		// This app has no background image.
		return R.style.DetailOverrides_UnpinnedNoImage;
	}

	protected abstract boolean getHandleCustomWindowColor();

	public abstract String[] getParentClassNamesArray();

	protected abstract boolean isDetailActivity();

	protected abstract boolean isParentReachable();

	protected abstract boolean isToolbarEnabled();

	/**
	 * Called once the window is up; subclasses load their ads here.
	 */
	public void onDelayedAdLoad() {
	}

	/**
	 * Sets the layout of this screen.
	 */
	protected abstract void setContentView();

	protected void setToolbarTitle(int resId) {
		getSupportActionBar().setTitle(resId);
	}
}
