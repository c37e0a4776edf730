/*
 * Opens the image viewer on a PNG served by the local board server. It checks that the picture is
 * fetched and shown, that one menu item hands the same URL to a browser intent, and that another
 * queues it with the DownloadManager. The native graphics mode makes Robolectric decode real
 * pixels, so the colour of the shown bitmap can be tested.
 */
package ms.salt.en2ch2.imageviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import ms.salt.en2ch2.AppTestRunner;
import ms.salt.en2ch2.R;
import stub.server.BoardServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDownloadManager;

/** The viewer: the picture from the server, "show in browser", "download". */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageViewerActivityTest {
	private BoardServer server;
	private String url;

	@Before
	public void startServer() throws Exception {
		server = BoardServer.start();
		// The viewer gets a URL on the local server's port; the same string is compared against
		// the browser intent and the download request.
		url = "http://127.0.0.1:" + server.port() + "/img/red.png";
	}

	@After
	public void stopServer() throws Exception {
		server.close();
	}

	private ImageViewerActivity open() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageViewerActivity.class)
				.putExtra("URL", url);
		return Robolectric.buildActivity(ImageViewerActivity.class, intent).setup().visible().get();
	}

	@Test
	public void showsThePictureFromTheServer() throws Exception {
		ImageViewerActivity activity = open();
		long end = System.currentTimeMillis() + 20000;
		// The progress bar stays visible while loading; polling with main-looper idles for up to
		// 20 seconds lets the background load post its result.
		while (activity.progressBar2.getVisibility() == View.VISIBLE && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertEquals(View.GONE, activity.progressBar2.getVisibility());
		Drawable picture = activity.photoView.getDrawable();
		assertTrue(picture instanceof BitmapDrawable);
		// the seed's red.png is 0xCC2020 all over (image_not_found is pink)
		int pixel = ((BitmapDrawable) picture).getBitmap().getPixel(16, 16);
		// Checked with a tolerance rather than exact equality, with the pixel in hex as the
		// failure message.
		assertTrue(Integer.toHexString(pixel), Color.red(pixel) > 0xC0 && Color.green(pixel) < 0x30);
		// The server's log shows the path was actually requested.
		assertTrue(server.log().toString().contains("/img/red.png"));
	}

	@Test
	public void showInBrowserStartsAView() {
		ImageViewerActivity activity = open();
		shadowOf(activity).clickMenuItem(R.id.image_viewer_menu_show_browser_activity);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals(Uri.parse(url), started.getData());
	}

	@Test
	public void downloadHandsTheUrlToTheDownloadManager() {
		ImageViewerActivity activity = open();
		shadowOf(activity).clickMenuItem(R.id.image_viewer_menu_download);
		DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
		ShadowDownloadManager shadow = shadowOf(manager);
		assertEquals(1, shadow.getRequestCount());
		DownloadManager.Request request = shadow.getRequest(0);
		assertEquals(Uri.parse(url), shadowOf(request).getUri());
		// The destination file takes its name from the last path segment of the URL.
		assertTrue(shadowOf(request).getDestination().getPath().endsWith("/red.png"));
	}
}
