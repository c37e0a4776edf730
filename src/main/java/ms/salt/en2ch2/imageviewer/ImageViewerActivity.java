/*
 * Shows one image, taken from the "URL" intent extra, full screen in a zoomable PhotoView with a
 * centred spinner, and loads it through Glide. Touches reach a swipe gesture detector and then
 * normal dispatch, with a threshold computed from the scroll-speed preference. The inflated menu
 * opens the URL in another app or saves the file to the public Downloads folder through
 * DownloadManager.
 */
package ms.salt.en2ch2.imageviewer;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.github.chrisbanes.photoview.PhotoView;
import com.socdm.adgeneration.DialogCloseListener;

import com.bumptech.glide.Glide;

import ms.salt.en2ch2.BaseActivity;
import ms.salt.en2ch2.Globals;
import ms.salt.en2ch2.R;

import holder.DialogHolder;

import app.boardlist.SwipeGestureListener;

import color.ColorItem;

public class ImageViewerActivity extends BaseActivity {
	public ProgressBar progressBar2;
	public PhotoView photoView;
	/**
	 * Stays null when the extra is missing; no image is loaded then.
	 */
	public String imageUrl = null;
	public GestureDetector gestureDetector;
	/**
	 * Scroll-speed setting times scaled density in pixels; it is static and shared by all
	 * instances.
	 */
	public static int swipeThreshold;

	public ImageViewerActivity() {
		new ColorItem();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// The detector's result is ignored, so every event also goes through normal dispatch and
		// the PhotoView still receives pinch and pan gestures.
		gestureDetector.onTouchEvent(event);
		return super.dispatchTouchEvent(event);
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			imageUrl = extras.getString("URL");
		}

		// The layout is built in code, with the photo and spinner both centred in a
		// RelativeLayout.
		RelativeLayout layout = new RelativeLayout(this);
		setContentView(layout);

		photoView = new PhotoView(this);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		layout.addView(photoView, params);

		progressBar2 = new ProgressBar(this);
		// The spinner is 64 scaled pixels square, which is 128 pixels at density 2.0.
		params = new RelativeLayout.LayoutParams((int) (64 * this.scaledDensity),
				(int) (64 * this.scaledDensity));
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		layout.addView(progressBar2, params);

		if (imageUrl != null) {
			// A half-size preview shows first; the spinner hides once the picture or the
			// "not found" image is in place.
			Glide.with(this).load(imageUrl)
					.thumbnail(0.5f)
					.error(R.drawable.image_not_found)
					.listener(new DialogHolder(this))
					.into(photoView);
		}

		Globals application = (Globals) getApplication();
		Globals.loadPreferences(this);
		// For example, a scroll speed of 10 at density 1.5 gives 15 pixels.
		swipeThreshold = (int) (Globals.scrollSpeed * this.scaledDensity);

		// Created at the end of onCreate and used without a null check by dispatchTouchEvent.
		gestureDetector = new GestureDetector(this, new SwipeGestureListener(3,
				this));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.image_viewer_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.image_viewer_menu_show_browser_activity:
			// Opens the URL with ACTION_VIEW; if no app can handle it, an alert explains this.
			try {
				Uri uri = Uri.parse(imageUrl);

				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				new AlertDialog.Builder(this).setTitle("En2ch")
						.setMessage("Not found an activity to handle this URL")
						.setNeutralButton("OK", new DialogCloseListener(1)).show();
			}
			break;
		case R.id.image_viewer_menu_download:
			try {
				Uri uri = Uri.parse(imageUrl);
				// The saved name is the last path segment, so a path "/img/abc.jpg" gives
				// "abc.jpg"; a path with no slash is used whole.
				String fileName = uri.getPath();
				int lastPos = fileName.lastIndexOf('/');
				if (lastPos >= 0)
					fileName = fileName.substring(lastPos + 1);
				DownloadManager.Request request = new DownloadManager.Request(
						uri);
				// The download may run over both mobile data and Wi-Fi.
				request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE
						| DownloadManager.Request.NETWORK_WIFI);
				request.setDestinationInExternalPublicDir(
						Environment.DIRECTORY_DOWNLOADS, fileName);
				// Creates the Downloads folder if it is missing before the download starts.
				Environment.getExternalStoragePublicDirectory(
						Environment.DIRECTORY_DOWNLOADS).mkdirs();
				// Shows a notification while the download runs and lists it in the system
				// downloads UI.
				request.setShowRunningNotification(true);
				request.setVisibleInDownloadsUi(true);

				DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
				long id = downloadManager.enqueue(request);
			} catch (Exception e) {
			}
			break;
		}
		// Both handled items still fall through to the superclass, and its result is returned.
		return super.onOptionsItemSelected(item);
	}

}
