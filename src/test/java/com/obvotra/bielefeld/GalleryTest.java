/*
 * Robolectric tests of the gallery launcher screen, most of them starting it through Start.launch,
 * which waits until the current page's photo is loaded. They check the toolbar, the pager's page
 * count and start page, caption visibility restored from saved state, the single ad banner,
 * sharing from the options and long-press menus, and the up arrow of a subclass whose parent is
 * the gallery. Pages are reached through pagerAdapter.instantiateItem.
 */
package com.obvotra.bielefeld;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

import adnetwork.BannerView;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

	/**
	 * Asset folder of the gallery's photos; the file names checked below are appended to it.
	 */
	private static final String PHOTOS = "Gallery201045/gallery_967851_504518_201045/";

	@Test
	public void launchShowsToolbarFirstPhotoAndOneBanner() throws Exception {
		Gallery201045 activity = Start.launch(null, null);

		ActionBar actionBar = activity.getSupportActionBar();
		assertEquals("Bus Maps", actionBar.getTitle());
		// The home-as-up bit must be clear, so the launcher screen shows no up arrow.
		assertEquals(0, actionBar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);

		// One page for each entry of the photo file array resource.
		assertEquals(activity.getResources().getStringArray(R.array.Gallery201045_photo_files).length,
				activity.pager.getAdapter().getCount());
		assertEquals(0, activity.pager.getCurrentItem());
		GlideBitmapDrawable photo = (GlideBitmapDrawable) Start.photoOf(activity, 0).getDrawable();
		// The cast proves Glide set the image; the config checks the decoded bitmap format.
		assertEquals(Bitmap.Config.ARGB_8888, photo.getBitmap().getConfig());

		ViewGroup ads = (ViewGroup) activity.findViewById(R.id.contentAdLayout);
		// Exactly one child, since AdBannerLoader.load clears the layout before adding its banner.
		assertEquals(1, ads.getChildCount());
		assertTrue(ads.getChildAt(0) instanceof BannerView);
	}

	@Test
	public void selectingTheNextPageShowsTheNextPhoto() throws Exception {
		Gallery201045 activity = Start.launch(null, null);
		// Paging to 1 makes that page's fragment; waitForPhoto then idles until its image is set.
		activity.pager.setCurrentItem(1);
		assertEquals(PHOTOS + "regional_lines.jpg", photoFile(activity, 1));
		assertTrue(Start.waitForPhoto(activity, 1).getDrawable() != null);
	}

	@Test
	public void launchWithIndexPositionOpensOnThatPhoto() throws Exception {
		// The index_position extra picks the start page, counted from zero: 2 opens the third
		// photo.
		Intent extras = new Intent().putExtra("index_position", 2);
		Gallery201045 activity = Start.launch(extras, null);
		assertEquals(2, activity.pager.getCurrentItem());
		assertEquals(PHOTOS + "night_lines.jpg", photoFile(activity, 2));
		assertTrue(Start.photoOf(activity, 2).getDrawable() != null);
	}

	@Test
	public void captionsAreHiddenAtStartAndShownAfterARestoreThatHadThem() throws Exception {
		Gallery201045 activity = Start.launch(null, null);
		// With no saved state the captions start hidden.
		assertEquals(View.GONE, captionPanel(activity, 0).getVisibility());

		Bundle saved = new Bundle();
		// A saved CaptionState of true brings the captions back, checked on page 0.
		saved.putBoolean("CaptionState", true);
		Gallery201045 restored = Start.launch(null, saved);
		assertEquals(View.VISIBLE, captionPanel(restored, 0).getVisibility());
	}

	/** One test for both menus: FileProvider keeps the first files folder it sees for the whole run. */
	@Test
	public void optionsMenuAndLongPressMenuShareACopyOfTheCurrentPhoto() throws Exception {
		Gallery201045 activity = Start.launch(null, null);
		Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
		// Share is the only options item; the captions and wallpaper items are absent.
		assertEquals(1, menu.size());
		assertNull(menu.findItem(R.id.captions));
		assertNull(menu.findItem(R.id.set_as_wallpaper));
		menu.performIdentifierAction(R.id.share, 0);
		assertSharedCopyOf(activity, "city_lines.jpg");

		activity.pager.setCurrentItem(1);
		Start.waitForPhoto(activity, 1).performLongClick();
		// Idling the main looper lets the long press show its context menu dialog.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// The context menu lists Share alone.
		assertEquals(1, dialog.getListView().getAdapter().getCount());
		assertEquals("Share", dialog.getListView().getAdapter().getItem(0).toString());
		// Clicking entry 0 shares the photo of page 1, the page now shown.
		dialog.getListView().performItemClick(null, 0, 0);
		assertSharedCopyOf(activity, "regional_lines.jpg");

		// When the copy can't be written, sharing starts nothing and the screen stays.
		File files = activity.getFilesDir();
		// Empties the files folder so it can be deleted and replaced by a plain file of the same
		// name, where no copy can be written.
		for (File copy : files.listFiles()) {
			copy.delete();
		}
		assertTrue(files.delete() && files.createNewFile());
		menu.performIdentifierAction(R.id.share, 0);
		// No chooser was started.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void aScreenWhoseParentIsAnotherActivityShowsTheUpArrowThatLeavesIt() {
		// setup runs the activity through create, start and resume, so the toolbar is built.
		ChildScreen child = Robolectric.buildActivity(ChildScreen.class).setup().get();
		ActionBar actionBar = child.getSupportActionBar();
		// The parent is another activity of this app, so the home-as-up bit is set.
		assertEquals(ActionBar.DISPLAY_HOME_AS_UP, actionBar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
		Toolbar toolbar = (Toolbar) child.findViewById(R.id.toolbar);
		// Clicks each ImageButton child of the toolbar, among them the up arrow, whose
		// android.R.id.home item AndromoActivity answers with finish.
		for (int i = 0; i < toolbar.getChildCount(); i++) {
			if (toolbar.getChildAt(i) instanceof ImageButton) {
				toolbar.getChildAt(i).performClick();
			}
		}
		assertTrue(child.isFinishing());
	}

	/** A screen of this app whose parent is the gallery. */
	public static class ChildScreen extends Gallery201045 {
		@Override
		public String[] getParentClassNamesArray() {
			// Gallery201045 is an activity of this app and a different class from this one, so it
			// counts as a reachable parent.
			return new String[] { Gallery201045.class.getName() };
		}
	}

	private static String photoFile(Gallery201045 activity, int page) {
		// The page's fragment carries its asset path in its arguments.
		return ((PhotoViewerFragment) activity.pagerAdapter.instantiateItem(activity.pager, page))
				.getArguments().getString(PhotoViewerFragment.PHOTO_FILE);
	}

	private static View captionPanel(Gallery201045 activity, int page) {
		return ((PhotoViewerFragment) activity.pagerAdapter.instantiateItem(activity.pager, page))
				.getView().findViewById(R.id.caption_panel);
	}

	/** The chooser started last sends a content Uri of the app's provider holding the photo's bytes. */
	private static void assertSharedCopyOf(Gallery201045 activity, String photo) throws Exception {
		// Each call consumes one started intent, so the second share is read afresh.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("content", stream.getScheme());
		assertEquals("com.obvotra.bielefeld.provider", stream.getAuthority());
		// Byte-for-byte equal to the asset, so the shared file is a full copy of the photo.
		assertArrayEquals(read(activity.getAssets().open(PHOTOS + photo)),
				read(activity.getContentResolver().openInputStream(stream)));
	}

	private static byte[] read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		// read returns -1 at the end of the stream; stopping at anything not above 0 also ends the
		// loop on an empty read.
		for (int n; (n = in.read(buffer)) > 0; ) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toByteArray();
	}
}
