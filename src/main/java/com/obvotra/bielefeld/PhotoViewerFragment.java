/*
 * Builds one gallery page. newInstance packs the asset path, title, caption, caption visibility
 * and colors into the argument Bundle, and onCreateView reads them back to load the photo from the
 * app's assets with Glide and fill the caption panel. setCaptionShown writes the caption state
 * into that Bundle before touching any view, so a view made later picks up the latest state.
 * captionPanel is held only between onCreateView and onDestroyView.
 */
package com.obvotra.bielefeld;

import android.animation.LayoutTransition;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

/**
 * Shows one photo with its caption panel.
 */
public class PhotoViewerFragment extends Fragment {

	/**
	 * Read by the tests in this package to learn which asset a page shows.
	 */
	static final String PHOTO_FILE = "photoFile";
	private static final String TITLE = "title";
	private static final String CAPTION = "caption";
	private static final String CAPTION_SHOWN = "captionShown";
	private static final String SETTINGS = "settings";

	private ViewGroup captionPanel;

	public static PhotoViewerFragment newInstance(String photoFile, String title, String caption, boolean captionShown, PhotoSettings settings) {
		Bundle args = new Bundle();
		args.putString(PHOTO_FILE, photoFile);
		args.putString(TITLE, title);
		args.putString(CAPTION, caption);
		args.putBoolean(CAPTION_SHOWN, captionShown);
		args.putSerializable(SETTINGS, settings);
		PhotoViewerFragment fragment = new PhotoViewerFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Bundle args = getArguments();
		View view = inflater.inflate(R.layout.photo_viewer, container, false);
		ImageView photo = view.findViewById(R.id.photo);
		Glide.with(this).load("file:///android_asset/" + args.getString(PHOTO_FILE)).into(photo);
		// A long press on the photo opens the activity's context menu.
		registerForContextMenu(photo);

		PhotoSettings settings = (PhotoSettings) args.getSerializable(SETTINGS);
		captionPanel = view.findViewById(R.id.caption_panel);
		captionPanel.setBackgroundColor(settings.captionBackgroundColor);
		TextView title = view.findViewById(R.id.caption_title);
		title.setText(args.getString(TITLE));
		title.setTextColor(settings.captionTextColor);
		TextView caption = view.findViewById(R.id.caption_text);
		caption.setText(args.getString(CAPTION));
		caption.setTextColor(settings.captionTextColor);
		// No animation on first layout, so the panel appears directly in its stored state.
		setCaptionShown(args.getBoolean(CAPTION_SHOWN), false);
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Dropping the view reference makes setCaptionShown update only the arguments until a new
		// view exists.
		captionPanel = null;
	}

	/**
	 * Shows or hides the caption panel, fading it when animate is true. Without a view the state is
	 * kept for when the view is made.
	 */
	public void setCaptionShown(boolean shown, boolean animate) {
		// Stored first, so the state survives even when no view exists yet.
		getArguments().putBoolean(CAPTION_SHOWN, shown);
		// The transition goes on the parent because a LayoutTransition animates visibility changes
		// of its container's children; setting null makes the change instant.
		if (captionPanel != null) {
			((ViewGroup) captionPanel.getParent()).setLayoutTransition(animate ? new LayoutTransition() : null);
			captionPanel.setVisibility(shown ? View.VISIBLE : View.GONE);
		}
	}
}
