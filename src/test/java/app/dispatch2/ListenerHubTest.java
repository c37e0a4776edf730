package app.dispatch2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import app.download.BbsUtils;
import java.io.File;
import java.nio.file.Files;
import ms.salt.en2ch2.AppTestRunner;
import ms.salt.en2ch2.boardlist.En2ch;
import ms.salt.en2ch2.service.DownloaderService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** The periodic downloader's report at the end of a scan (kind 23). */
@RunWith(AppTestRunner.class)
public class ListenerHubTest {
  @Test
  public void aScanThatDownloadedThreadsIsLoggedAndNotified() throws Exception {
    DownloaderService service = Robolectric.buildService(DownloaderService.class).get();
    service.notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
    File log = File.createTempFile("downloader", ".log");
    service.logPath = log.getPath();
    BbsUtils.enabled = false;
    BbsUtils.visible = false;
    ListenerHub hub = new ListenerHub(23, service);

    // nothing came in: only the log line
    hub.onScanUpdate(0, 0, 2, 10);
    assertEquals(0, shadowOf(service.notificationManager).size());
    assertFalse(BbsUtils.enabled || BbsUtils.visible);

    hub.onScanUpdate(3, 0, 2, 10);
    Notification notification = shadowOf(service.notificationManager).getNotification(0);
    assertEquals("3 threads downloaded (total 10 threads)", shadowOf(notification).getContentText());
    // a tap opens the main screen, whose history and shortcut tabs then reload
    assertEquals(En2ch.class.getName(),
        shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    assertTrue(BbsUtils.enabled && BbsUtils.visible);
    String lines = new String(Files.readAllBytes(log.toPath()));
    assertTrue(lines, lines.contains("finished  0 / 8 / 10") && lines.contains("finished  3 / 8 / 10"));
  }
}
