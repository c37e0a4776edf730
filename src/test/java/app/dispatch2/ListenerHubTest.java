/*
 * Runs ListenerHub kind 23 against a Robolectric DownloaderService with a notification manager and
 * temporary log file set by the test, and with both BbsUtils flags cleared. A scan report that
 * brought nothing new must post no notification and leave both flags false. It must only append a
 * "finished" line to the log.
 */
package app.dispatch2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import app.download.BbsUtils;
import java.io.File;
import java.nio.file.Files;
import ms.salt.en2ch2.AppTestRunner;
import ms.salt.en2ch2.service.DownloaderService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** The periodic downloader's report at the end of a scan (kind 23) that brought nothing new. */
@RunWith(AppTestRunner.class)
public class ListenerHubTest {
  @Test
  public void aScanThatDownloadedNothingIsOnlyLogged() throws Exception {
    DownloaderService service = Robolectric.buildService(DownloaderService.class).get();
    service.notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
    File log = File.createTempFile("downloader", ".log");
    service.logPath = log.getPath();
    BbsUtils.enabled = false;
    BbsUtils.visible = false;
    ListenerHub hub = new ListenerHub(23, service);

    // With arguments 0, 0, 2 and 10, the expected log line reads 0 / 8 / 10.
    hub.onScanUpdate(0, 0, 2, 10);
    assertEquals(0, shadowOf(service.notificationManager).size());
    assertFalse(BbsUtils.enabled || BbsUtils.visible);
    String lines = new String(Files.readAllBytes(log.toPath()));
    assertTrue(lines, lines.contains("finished  0 / 8 / 10"));
  }
}
