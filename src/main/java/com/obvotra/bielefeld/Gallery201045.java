package com.obvotra.bielefeld;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.obvotra.bielefeld.ads.AdPlacement;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery201045 extends AndromoActivity implements ViewPager.OnPageChangeListener {

	int selectedIndex = -1;
	PhotoViewPager pager;

	PhotoPagerAdapter pagerAdapter;
	private boolean restoreIndexExtra = true;
	/**
	 * While this is false, the wallpaper menu entries are never added and applyWallpaper returns
	 * immediately.
	 */
	private boolean wallpaperEnabled = false;
	private boolean shareEnabled = true;
	private boolean captionsDefault = false;
	// Permission request code for storage.
	private int permissionRequestCode;
	// Decides whether the parent activity can be reached.
	private static ParentChecker parentChecker = new ParentChecker();

	/** Receiver that detects wallpaper changes. */
	private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
	/** Flag that indicates when a wallpaper set operation is going on */
	private boolean wallpaperSetPending = false;

	/**
	 * Field initializers run in declaration order, so captionsDefault is already false here.
	 */
	private boolean captionsShown = captionsDefault;
	
	private PhotoSettings captionSettings = null;

	/**
	 * Exports a photo from the assets to the pictures folder.
	 * If it is an existing file, adds a numeric suffix to
	 * file name and tries to create it again.
	 * 
	 * @param index position number of photo to be exported.
	 * @return Uri of exported photo.
	 */
	private Uri exportPhoto(final int index, boolean forWallpaper) {

		// Get path to file to be exported
		final String photoFilePath = getPhotoPath(index);	
		if (photoFilePath != "") {
			
			// Get filename from path
			Uri sourceUri = Uri.parse(photoFilePath);
			if (sourceUri != null) {
				String sourcePath = sourceUri.getLastPathSegment();
				// Asset file names must contain a dot. For "stop.map.jpg", lastIndexOf picks the
				// final dot and gives ".jpg".
				String ext = sourcePath.substring(sourcePath.lastIndexOf("."));
				String baseName;
				// Get base name and extension.
				// If wallpaper.
				if (forWallpaper) {
					if (sourcePath != null && !"".equals(sourcePath)) {
						ext = sourcePath.substring(sourcePath.lastIndexOf("."));
						// Every wallpaper export uses the same base name, so repeated exports
						// become wallpaper.jpg, wallpaper1.jpg, and so on.
						baseName = "wallpaper";
					} else {
						baseName = "wallpaper";
						ext = ".jpg";
					}
				// Otherwise.
				} else {
					if (sourcePath != null && !"".equals(sourcePath)) {
						baseName = sourcePath;
					} else {
						baseName = "image";
						ext = ".jpg";
					}
				}
				// Get destination folder in pictures directory.
				File destFolder;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					// The child name is resolved under the public Pictures directory even though
					// it starts with a separator.
					destFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Bielefeld Bus Map Offline");
				} else {
					destFolder = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Bielefeld Bus Map Offline");
				}
				if (!destFolder.exists()) {
					destFolder.mkdirs();
				}
				String rootPath = destFolder.getAbsolutePath();
				// Get full destination path.
				String destPath = null;
				if (rootPath != null) {
					destPath = uniqueFilePath(rootPath, baseName, ext);
				}
				// Copy file to Pictures folder.
				File destFile = null;
				Uri destUri = null;
				if (destPath != null) {
					destUri = Uri.parse(destPath);
					if (destUri != null) {
						destFile = new File(destUri.getPath());
					}
				}
				if (destFile != null) {
					try {
						// Copy file.
						copyAsset(getResources().getAssets().openFd(photoFilePath), destFile);
						// Broadcast to media file system to report completion.
						Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, destUri);
						// Asking the media scanner to index the new file makes it visible to
						// gallery apps and to the MediaStore lookup in applyWallpaper.
						sendBroadcast(mediaScanIntent);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				return destUri;
			}
		}
		return null;
	}

	private static String uniqueFilePath(String parentPath, String genericName, String ext) {

		String fullFileName = genericName + ext;
		File destFile = new File(parentPath, fullFileName);
		int counter = 0;
		while (destFile.exists()) {
			counter += 1;
			fullFileName = genericName + counter + ext;
			destFile = new File(parentPath, fullFileName);
		}
		return "file://" + parentPath + File.separator + fullFileName;
	}

	/**
	 * Sets the currently viewed photo as the wallpaper.
	 */
	private void setCurrentAsWallpaper() {

		// Permission Access
		permissionRequestCode = 2;
		// Check if the Storage permission has been granted.
		int hasStoragePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		if (hasStoragePermission != PackageManager.PERMISSION_GRANTED) {
			// Permission is not granted.
			// If should show request permission rationale.
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				String message = getString(R.string.file_save_permission_request);
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
					@Override
					public final void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case DialogInterface.BUTTON_POSITIVE:
							// Request the permission.
							ActivityCompat.requestPermissions(Gallery201045.this, new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE }, permissionRequestCode);
							break;
						default:
							break;
						}
					}
				};
				// Show Dialog to user and request permission.
				AlertDialog.Builder dialog = new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener);
				dialog.create().show();
			// Otherwise request the storage permission.
			} else {
				// The request code is the value 2 handled in onRequestPermissionsResult.
				ActivityCompat.requestPermissions(this, new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE }, permissionRequestCode);
			}
		// Otherwise the storage permission is granted.
		} else {
			// Permission has already been granted.
			applyWallpaper(pager.getCurrentItem());
		}
	}

	@Override
	public final void onPageScrollStateChanged(int state) {

	}

	@Override
	public final void onPageScrolled(int position, float offset, int offsetPixels) {
		// The page at position and the one after it can both be partly visible during a scroll, so
		// both get the current caption state, without animation.
		refreshPhotoFragment(position, captionsShown, false);
		refreshPhotoFragment(position + 1, captionsShown, false);
	}

	@Override
	public final void onPageSelected(int position) {
		pager.touchTarget = null;
		refreshPhotoFragment(position, captionsShown, false);
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery201045_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo";
	}

	@Override
	protected int getDetailOverridesResId() {
		
		int resId = super.getDetailOverridesResId();
		// Use the pinned variant of the unpinned styles.
		if (resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
			resId = R.style.DetailOverrides_PinnedWithBackgroundImage;
		} else if (resId == R.style.DetailOverrides_UnpinnedNoImage) {
			resId = R.style.DetailOverrides_PinnedNoImage;
		}
		return resId;
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		
		return false;
	}

	@Override
	public String[] getParentClassNamesArray() {
		
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isDetailActivity() {
		return true;
	}

	@Override
	protected boolean isParentReachable() {
		
		return parentChecker.isReachable(this, "material");
	}

	@Override
	protected boolean isToolbarEnabled() {

		return true;
	}

	@Override
	public void onBackPressed() {

		super.onBackPressed();
	}

	@Override
	public boolean onContextItemSelected(final MenuItem item) {

		// Get index of currently viewed photo.
		final int index = pager.getCurrentItem();
		if (index != -1) {
			// Get id of group of which the selected item is a part.
			int groupId = item.getGroupId();
			switch (groupId) {
			// These group ids must match the groups passed to menu.add in onCreateContextMenu: 1
			// is wallpaper and 3 is share. Group 2 is consumed without any action.
			case 1:	// group Id for set as wallpaper.

				if (wallpaperEnabled) {
					setCurrentAsWallpaper();
				}
				return true;
			case 2:
				return true;
			case 3:	// group Id for share.

				if (shareEnabled) {
					Intent chooserIntent = createShareChooser(index);
					if (chooserIntent != null) {
						startActivity(chooserIntent);
					}
				}
				return true;
			default:
				return super.onContextItemSelected(item);
			}
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		// Set the view of this activity.
		super.onCreate(savedInstanceState);
		// Set the title of this page.
		setToolbarTitle(R.string.Gallery201045_activity_title);
		// Set captions shown flag.
		captionsShown = (savedInstanceState != null) ? savedInstanceState.getBoolean("CaptionState", true) : captionsDefault;
		captionSettings = PhotoSettings.load(this);

		// Register intent filter and the default wallpaper change receiver.
		IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// This registration is paired with the unregisterReceiver call in onDestroy. Keep both or
		// neither, since unregistering a receiver that was never registered throws
		// IllegalArgumentException.
		registerReceiver(wallpaperReceiver, filter);
		// Create the pager adapter
		pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
		pager = findViewById(R.id.pager);
		// Converts 16dp to pixels. For example, at density 2.0 this gives 32 px between pages.
		int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
		pager.setPageMargin(pageMargin);
		pager.setAdapter(pagerAdapter);
		pager.setOnPageChangeListener(this);

		// Start viewing as indicated.
		if (restoreIndexExtra) {
			Intent intent = getIntent();
			Bundle extras = intent.getExtras();
			// -1 marks a missing extra, so the pager's default page is kept.
			int photoIndex = (extras != null) ? extras.getInt("index_position", -1) : -1;
			if (photoIndex != -1) {
				pager.setCurrentItem(photoIndex, false);
			}
		}

		// Load the ad banner into the content layout.
		LinearLayout contentLayout = findViewById(R.id.contentAdLayout);
		AdBannerLoader.load(this, contentLayout, AdPlacement.CONTENT);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(R.string.photo_context_menu_title);
		if (wallpaperEnabled) {
			menu.add(1, Menu.NONE, Menu.NONE, R.string.photo_context_menu_wallpaper);
		}
		if (shareEnabled) {
			menu.add(3, Menu.NONE, Menu.NONE, R.string.photo_context_menu_share);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.photo_viewer_options_menu, menu);
		if (menu != null) {
			// The captions toggle appears only when captions are on by default.
			if (!captionsDefault) {
				menu.removeItem(R.id.captions);
			}
			if (!wallpaperEnabled) {
				menu.removeItem(R.id.set_as_wallpaper);
			}
		}
		if (shareEnabled) {
			// The share item is added in code with the R.id.share id, which onOptionsItemSelected
			// handles.
			MenuItem shareItem = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
			if (shareItem != null) {
				shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				shareItem.setIcon(R.drawable.ic_share_black_24dp);
			}
		}

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Loads the content ad once the activity is ready for it.
	 */
	@Override
	public void onDelayedAdLoad() {

		// Do basic stuff.
		super.onDelayedAdLoad();
		// Load the ad banner into the content layout.
		LinearLayout contentLayout = findViewById(R.id.contentAdLayout);
		AdBannerLoader.load(this, contentLayout, AdPlacement.CONTENT);
	}

	/**
	 * Called when this photo viewer activity is no longer active.
	 *
	 */
	@Override
	public void onDestroy() {

		super.onDestroy();

		// Unregister wallpaper receiver.
		unregisterReceiver(wallpaperReceiver);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean result;
		switch (item.getItemId()) {
		case R.id.captions:
			// Toggle captions state.
			captionsShown = !captionsShown;
			int index = pager.getCurrentItem();
			// Show caption of only currently viewed photo immediately.
			// Show captions of other photos lazily as they scroll into view.
			refreshPhotoFragment(index, captionsShown, true);
			// Update captions of the other created photos without animation.
			for (int i = 0; i < pagerAdapter.getCount(); i++) {
				Fragment fragment = null;
				WeakReference<Fragment> fragmentRef = pagerAdapter.fragmentCache.get(i);
				if (fragmentRef != null) {
					fragment = fragmentRef.get();
				}
				PhotoViewerFragment f = (PhotoViewerFragment) fragment;
				if (i != index) {
					if (f != null) {
						f.setCaptionShown(captionsShown, false);
					}
				}
			}
			result = true;
			break;
		case R.id.set_as_wallpaper:
			setCurrentAsWallpaper();
			result = true;
			break;
		case R.id.share:
			// Share the currently viewed photo.
			index = pager.getCurrentItem();
			Intent chooserIntent = createShareChooser(index);
			if (chooserIntent != null) {
				startActivity(chooserIntent);
			}
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	protected void onPause() {

		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		
		switch (requestCode) {
		case 2:
			// Apply the wallpaper once the storage permission is granted.
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				applyWallpaper(pager.getCurrentItem());
			}
			break;
		default:
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			break;
		}
	}

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    	
        // Restore state members from saved instance
        if (savedInstanceState != null) {
        	// This uses the same default as onCreate, so restored state stays consistent.
        	captionsShown = savedInstanceState.getBoolean("CaptionState", true);
        }
    	super.onRestoreInstanceState(savedInstanceState);
    }

	@Override
	protected void onResume() {

		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {

		super.onSaveInstanceState(savedInstanceState);
		if (savedInstanceState != null) {
			// Save the user's caption's shown state
			savedInstanceState.putBoolean("CaptionState", captionsShown);
		}
	}

	@Override
	protected void onStart() {

		super.onStart();
	}

	@Override
	protected void onStop() {

		super.onStop();
	}

	@Override
	protected void setContentView() {

		setContentView(R.layout.photo_main);
	}

	/**
	 * Shares an image as a file.
	 * @param index
	 */
	private Intent createShareIntent(int index) {

		// Check if share image is enabled.
		if (shareEnabled) {

			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("image/*");
			// Get path to file to be shared.
			String photoFilePath = getPhotoPath(index);
			if (photoFilePath != "") {
				// Get filename extension.
				String ext = photoFilePath.substring(photoFilePath.lastIndexOf("."));
				// A millisecond timestamp gives each shared copy its own name, for example
				// 1234567890123.jpg.
				String fullFileName = String.valueOf(System.currentTimeMillis()) + ext;
				File destFile = new File(getFilesDir(), fullFileName);
				InputStream myInput = null;
				OutputStream myOutput = null;
				try {
					// Use a stream to copy asset file from assets to filesystem.
					myInput = getAssets().open(photoFilePath);
					myOutput = new FileOutputStream(destFile);
					// transfer bytes from the input file to the output file
					byte[] buffer = new byte[1024];
					int length;
					while ((length = myInput.read(buffer, 0, buffer.length)) > 0){
						myOutput.write(buffer, 0, length);
					}

					// Close the streams.
					myOutput.close();
					myInput.close();

					// Get content Uri.
					Uri contentUri = FileProviderWrapper.getUriForFile(getApplicationContext(), getPackageName() + ".provider", destFile);
					// Grant the receiving app permission to read the content.
					shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					// Set image content to Uri.
					shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
					return shareIntent;
				} catch (Exception e) {
					e.printStackTrace();
					// Close the streams that a failed copy left open.
					try {
						if (myInput != null) {
							myInput.close();
						}
						if (myOutput != null) {
							myOutput.close();
						}
					} catch (IOException e1) {
						e1.printStackTrace();
					}
					return null;
				}
			}
		}
		return null;
	}

	/**
	 * Shares an image as a file.
	 * @param index
	 */
	private Intent createShareChooser(int index) {

		// Check if share image is enabled.
		if (shareEnabled) {
			// Create the share intent.
			Intent shareIntent = createShareIntent(index);
			if (shareIntent != null) {
				String dialogTitle = getString(R.string.share_using);
				return Intent.createChooser(shareIntent, dialogTitle);
			}
		}
		return null;
	}

	/**
	 * Refreshes a photo fragment to show/ or hide image caption.
	 * Optionally animates the refresh.
	 * @param index
	 * @param captionsShown
	 * @param animate
	 */
	private void refreshPhotoFragment(int index, boolean captionsShown, boolean animate) {
		// Out-of-range indexes are ignored, so position + 1 on the last page is harmless.
		// instantiateItem returns the fragment already attached at that index, or creates one
		// through getItem.
		if (index >= 0 && index < pagerAdapter.getCount()) {
			PhotoViewerFragment f = (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, index);
			if (f != null) {
				f.setCaptionShown(captionsShown, animate);
			}
		}
	}

	/**
     * Copies a src asset to a file in filesystem.
     * @param src
     * @param dst
     * @throws IOException
     */
    private static void copyAsset(AssetFileDescriptor src, File dst) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
	        // Transfer bytes from in to out
	        byte[] buf = new byte[8192];
	        in = new BufferedInputStream(src.createInputStream());
	        out = new BufferedOutputStream(new FileOutputStream(dst));
	
	        int len;
	        while ((len = in.read(buf)) != -1) {
	            out.write(buf, 0, len);
	        }
        } catch (IOException e) {
        	e.printStackTrace();
        	// The error is rethrown after logging so that the caller's catch decides what happens
        	// next.
        	throw e;
		} finally {
    		try {
	    		// Close streams.
	            if (in != null) {
	            	in.close();
	            }
	            if (out != null) {
	            	out.close();
	            }
        	} catch (IOException e) {
        		e.printStackTrace();
				throw e;
        	}
        }
    }

	private String getPhotoPath(int index) {
		String photoFilePath = "";
		// This prefix must match the asset path built in PhotoPagerAdapter.getItem.
		String path = "Gallery201045/";
		String folderName = "gallery_967851_504518_201045/";
		String[] photos = getResources().getStringArray(R.array.Gallery201045_photo_files);
		// An out-of-range index gives an empty path, which callers check before touching assets.
		if (index >= 0 && index < photos.length) {
			if (photos[index] != "") {
				photoFilePath = path + folderName + photos[index];
			}
		}
		return photoFilePath;
	}

	/**
	 * The logic for applying a wallpaper for this photo.
	 * Do not call directly because of permissions.
	 * Use setCurrentAsWallpaper instead.
	 */
	private void applyWallpaper(final int index) {

		if (!wallpaperEnabled) {
			return;
		}

		// Old devices set the wallpaper directly through WallpaperManager.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !DeviceWallpaperSupport.isNookDevice()) {
			trySetWallpaper(index);
			return;
		}

		// Get path to file to be exported
		String photoFilePath = getPhotoPath(index);

		if (photoFilePath != "") {

			// Export the photo
			final Uri exportUri = exportPhoto(index, wallpaperEnabled);

			File photoFile = new File(exportUri.getPath());
			String absolutePath = photoFile.getAbsolutePath();
			// Reuse the MediaStore row whose _data column equals the exported path if one exists.
			// Otherwise insert a row below, so the set-as chooser gets a content Uri rather than a
			// file path.
			Cursor c = getContentResolver().query(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Images.Media._ID },
					"_data=? ", new String[] { absolutePath }, null);
			// If query result is not empty.
			Uri photoUri = null;
			if (c != null && c.moveToFirst()) {
				int columnIndex = c
						.getColumnIndex(MediaStore.Images.Media._ID);
				// Set the media context of the Uri.
				int rowId = c.getInt(columnIndex);
				photoUri = Uri.withAppendedPath(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						String.valueOf(rowId));
			} else {
				// If photo file exists.
				if (photoFile.exists()) {
					ContentValues values = new ContentValues();
					values.put(MediaStore.Images.Media.DATA,
							absolutePath);
					photoUri = getContentResolver().insert(
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							values);
				}
			}
			if (photoUri != null) {
				// Set the wallpaper from the file
				Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
				intent.setDataAndType(photoUri, "image/*");
				// Some set-as handlers read the MIME type from this extra instead of from the
				// intent type.
				intent.putExtra("mimeType", "image/*");
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
						| Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				String chooserTitle = getString(R.string.set_as_chooser_title);
				Intent chooser = Intent.createChooser(intent,
						chooserTitle);
				// The chooser is started in a new task.
				chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// Try to set the wallpaper from the file.
				try {
					startActivity(chooser);
				} catch (ActivityNotFoundException e) {
					// No activity handled ACTION_ATTACH_DATA. Fall back to the Nook or system
					// wallpaper picker, and otherwise set the wallpaper directly.
					if (DeviceWallpaperSupport.isNookDevice()
							|| DeviceWallpaperSupport.supportsSetWallpaperIntent()) {
						// Start wallpaper picker without
						// any custom instruction.
						Intent wallpaperIntent = new Intent();
						if (DeviceWallpaperSupport.isNookDevice()) {
							wallpaperIntent
									.setAction("com.bn.nook.CHANGE_WALLPAPER");
						} else if (DeviceWallpaperSupport
								.supportsSetWallpaperIntent()) {
							wallpaperIntent
									.setAction(Intent.ACTION_SET_WALLPAPER);
						}
						// Try to start the wallpaper picker.
						try {
							startActivity(wallpaperIntent);
						} catch (ActivityNotFoundException e1) {
							Toast.makeText(
									Gallery201045.this,
									R.string.failed_to_set_wallpaper,
									Toast.LENGTH_LONG)
									.show();
						}
					} else {
						// Fall back to setting the wallpaper directly.
						try {
							trySetWallpaper(index);
						} catch (NullPointerException e1) {
						}
					}
				}
			}
		}
	}

	/**
	 * Tries setting this image as a wallpaper.
	 */
	private void trySetWallpaper(final int index) {

		String photoFilePath = getPhotoPath(index);
		if (photoFilePath != "") {
			try {
				// Mark the change as ours so the receiver reports it.
				wallpaperSetPending = true;
				InputStream fis = getResources().getAssets().open(photoFilePath);
				WallpaperManager.getInstance(Gallery201045.this).setStream(fis);
			} catch (IOException e) {
				wallpaperSetPending = false;
				Toast.makeText(Gallery201045.this,
						R.string.failed_to_set_wallpaper,
						Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * The adapter which allows for paging amongst a collection of photos.
	 */
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

		/**
		 * Stores the last created fragment for each position (initial creation
		 * or destroy is asynchronous so weak refs are used)
		 */
		Map<Integer, WeakReference<Fragment>> fragmentCache = new HashMap<Integer, WeakReference<Fragment>>();

		/**
		 * Constructor of <code>PhotoPagerAdapter</code>.
		 *
		 * @param fm
		 */
		public PhotoPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		/**
		 * Destroys the specified photo view.
		 * 
		 * @see PagerAdapter#destroyItem(ViewGroup, int, Object)
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object obj) {

			// Allow base class to do most of the work.
			super.destroyItem(container, position, obj);
			// Get the fragment stored as an item weak ref
			WeakReference<Fragment> frag = fragmentCache.get(position);
			// Destroy fragment weak reference
			if (frag != null) {
				// Clearing the reference keeps a destroyed page from being updated by the caption
				// toggle.
				frag.clear();
			}
		}

		/** Returns the number of photos in the view. */
		@Override
		public int getCount() {
			// The photo file array defines the page count. The titles and captions arrays must be
			// at least as long, or getItem indexes past their end.
			return getResources().getStringArray(R.array.Gallery201045_photo_files).length;
		}

		/** Instantiates the given view at the specified photo index. */
		@Override
		public Fragment getItem(int index) {
			String folderName = "gallery_967851_504518_201045/";
			String photoFilePath = "Gallery201045/" + folderName;
			// Content cannot be loaded if resources have not been loaded yet.
			Resources r = getResources();
			String[] photos = null;
			String[] titles = null;
			String[] captions = null;
			if (r != null) {
				photos = r.getStringArray(R.array.Gallery201045_photo_files);
				titles = r.getStringArray(R.array.Gallery201045_photo_titles);
				captions = r.getStringArray(R.array.Gallery201045_photo_captions);
			}
			// Verify data is available.
			if (photos != null && titles != null && captions != null) {
				String photoFile = photoFilePath + photos[index];
				String photoTitle = titles[index];
				String photoCaption = captions[index];
				return PhotoViewerFragment.newInstance(photoFile, photoTitle, photoCaption, captionsShown, captionSettings);
			}
			return null;
		}

		/**
		 * Instantiates the item and keeps a weak reference to its fragment.
		 * 
		 * @see PagerAdapter#instantiateItem(ViewGroup, int)
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			// Allow base class to instantiate view.
			Object frag = super.instantiateItem(container, position);
			if (frag != null) {
				PhotoViewerFragment fragment = (PhotoViewerFragment) frag;
				// Store fragment as a weak fragment cache.
				WeakReference<Fragment> fragmentWeakRef = fragmentCache.get(position);
				if (fragmentWeakRef != null) {
					// The previous reference for this position is cleared before it is replaced,
					// so the cache holds one fragment per position.
					fragmentWeakRef.clear();
				}
				fragmentCache.put(position, new WeakReference<Fragment>(fragment));
			}
			return frag;
		}
	}

	/**
	 * BroadcastReceiver that reports a successful wallpaper change started by this activity.
	 */
	private final class WallpaperChangeReceiver extends BroadcastReceiver {

		@Override
		public final void onReceive(Context context, Intent intent) {

			// If wallpaper set is pending, the wallpaper change has succeeded.
			if (wallpaperSetPending) {
				// Show toast.
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperSetPending = false;
			}
		}
	}
}
