/*
 * Launches the app as a launcher does and holds the helpers the gallery tests share. launch
 * resolves the launcher activity from the package manager, builds it with Robolectric using
 * optional extras and saved state, and waits for the current page's photo. waitForPhoto idles the
 * main looper until a page's image is set, and photoOf finds a page's ImageView through the pager
 * adapter. The start test prints the toolbar title, page count, current page, ad layout children
 * and options menu.
 */
package com.obvotra.bielefeld;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app as a phone's launcher does and prints what its screen holds. It asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		Gallery201045 activity = launch(null, null);
		Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
		System.out.println("Toolbar title: " + toolbar.getTitle());
		System.out.println("Pages: " + activity.pagerAdapter.getCount());
		int page = activity.pager.getCurrentItem();
		PhotoViewerFragment fragment = (PhotoViewerFragment) activity.pagerAdapter.instantiateItem(activity.pager, page);
		System.out.println("Page " + (page + 1) + ": " + fragment.getArguments().getString(PhotoViewerFragment.PHOTO_FILE)
				+ (photoOf(activity, page).getDrawable() != null ? " (loaded)" : " (not loaded)"));
		ViewGroup ads = (ViewGroup) activity.findViewById(R.id.contentAdLayout);
		for (int i = 0; i < ads.getChildCount(); i++) {
			// Each ad child is read as a TextView, which BannerView is.
			System.out.println("contentAdLayout: " + ads.getChildAt(i).getClass().getSimpleName() + " \""
					+ ((TextView) ads.getChildAt(i)).getText() + "\"");
		}
		Menu menu = toolbar.getMenu();
		for (int i = 0; i < menu.size(); i++) {
			System.out.println("Options menu: " + menu.getItem(i).getTitle());
		}
	}

	/**
	 * Launches the app's launcher activity with the extras and saved state given, and waits until its
	 * photo is loaded.
	 */
	static Gallery201045 launch(Intent extras, Bundle savedState) throws Exception {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		if (extras != null) {
			intent.putExtras(extras);
		}
		ActivityController<Gallery201045> controller = Robolectric.buildActivity(
				Class.forName(intent.getComponent().getClassName()).asSubclass(Gallery201045.class), intent);
		// setup(savedState) hands the Bundle to creation and restore, which is how the caption
		// state test feeds in CaptionState.
		Gallery201045 activity = (savedState == null ? controller.setup() : controller.setup(savedState)).get();
		waitForPhoto(activity, activity.pager.getCurrentItem());
		return activity;
	}

	/** Idles the main looper, bounded, until the page's photo has its image. */
	static ImageView waitForPhoto(Gallery201045 activity, int page) throws InterruptedException {
		// Bounded to 100 rounds of 50 ms, about 5 s; on timeout it returns the view as it is,
		// which may lack an image or be null.
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (photoOf(activity, page) != null && photoOf(activity, page).getDrawable() != null) {
				break;
			}
			// Sleeping gives Glide's background load time to finish before the next idle runs its
			// posted result.
			Thread.sleep(50);
		}
		return photoOf(activity, page);
	}

	static ImageView photoOf(Gallery201045 activity, int page) {
		PhotoViewerFragment fragment = (PhotoViewerFragment) activity.pagerAdapter.instantiateItem(activity.pager, page);
		// Null until the fragment's view is made.
		return fragment.getView() == null ? null : (ImageView) fragment.getView().findViewById(R.id.photo);
	}
}
