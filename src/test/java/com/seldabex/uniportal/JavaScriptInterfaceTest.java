/*
 * Robolectric tests of the object the portal WebView exposes as window.Android. Setup starts a
 * signed-in MainVPActivity, takes the registered interface from HomeActivity's WebView, and then
 * calls its methods directly, as page script would. The tests cover toasts, notifications whose
 * sound and vibration settings come from the server, alert and progress dialogs, and Base64 file
 * downloads into the Downloads folder.
 */
package com.seldabex.uniportal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.util.Base64;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

/** The calls that the portal page makes on window.Android. */
@RunWith(RobolectricTestRunner.class)
public class JavaScriptInterfaceTest {
    @Rule
    public final TestPortal portal = new TestPortal();
    private MainVPActivity activity;
    private JavaScriptInterface bridge;

    @Before
    public void setUp() {
        portal.signIn(true);
        activity = MainVPActivityTest.start(new Intent().putExtra("callType", "onResume")).get();
        // This is the JavaScriptInterface registered under Android in HomeActivity.onCreateView,
        // so the test calls the same instance the page would reach.
        bridge = (JavaScriptInterface) shadowOf(activity.homeActivity.mWebView).getJavascriptInterface("Android");
    }

    @Test
    public void showToast() {
        bridge.showToast("Saved");
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void showNotificationAsksTheServerSettingsThenNotifiesOnTheChannel() throws Exception {
        // The canned settings answer must be in place before the call, because showNotification
        // asks the portal for it before notifying.
        portal.answers.put("rest/smartpush/getSettingAndroid.do", "{\"IS_SOUND_A\":\"Y\",\"IS_VIBRATE_A\":\"N\"}");
        bridge.showNotification("s9", "Approval", "A document waits", "F", "kim");

        assertEquals("kim", portal.requests.get("rest/smartpush/getSettingAndroid.do").getString("USER_ID"));
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up under id 2; the second call below reuses that id, so its
        // text replaces the first.
        Notification notification = shadowOf(manager).getNotification(2);
        assertEquals("Approval", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("A document waits", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("uniportal_noti_channel_id", notification.getChannelId());
        assertEquals(notification.getChannelId(), manager.getNotificationChannel(notification.getChannelId()).getId());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainVPActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("F", tap.getStringExtra("callType"));
        assertEquals("s9", tap.getStringExtra("sendId"));
        // The wake lock taken while building the notification must be released by the end, both
        // here and, below, after a failed settings request.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

        // A failed settings request still notifies, and lets the CPU sleep.
        portal.answers.put("rest/smartpush/getSettingAndroid.do", "Service Unavailable");
        bridge.showNotification("s10", "Approval", "Another", "F", "kim");
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertEquals("Another", shadowOf(manager).getNotification(2).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void dialogs() {
        bridge.showAlertDialog("Notice", "Meeting at 3");
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Notice", shadowOf(alert).getTitle().toString());
        assertEquals("Meeting at 3", shadowOf(alert).getMessage().toString());

        bridge.showProgressDialog();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // The progress dialog is expected to close on its own within three seconds of looper time,
        // with no further call.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(progress.isShowing());
    }

    @Test
    public void fileDownloadWritesTheDecodedFileUnderANewName() throws Exception {
        byte[] bytes = "quarterly report".getBytes("UTF-8");
        String data = Base64.encodeToString(bytes, Base64.DEFAULT);
        File downloads = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS);

        // The same name used twice must not overwrite: the second file gets a number before its
        // extension, and an empty mime type is accepted as well as text/plain.
        bridge.fileDownload(data, "report.txt", "");
        bridge.fileDownload(data, "report.txt", "text/plain");
        assertArrayEquals(bytes, Files.readAllBytes(new File(downloads, "report.txt").toPath()));
        assertArrayEquals(bytes, Files.readAllBytes(new File(downloads, "report (1).txt").toPath()));
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(2, shadowOf(manager).getCompletedDownloadsCount());

        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        // The completion dialog names the last file written, followed by the downloaded-message
        // string.
        assertEquals("report (1).txt" + activity.getString(R.string.msg_downloaded), shadowOf(done).getMessage().toString());
        done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Confirming the dialog opens the file; its data URI carries the name percent-encoded,
        // with the space as %20.
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().endsWith("report%20(1).txt"));

        // A name with a parent-directory step writes nothing outside Downloads and adds nothing
        // inside, so the count stays at two.
        bridge.fileDownload(data, "../x", "");
        assertFalse(new File(downloads.getParentFile(), "x").exists());
        assertEquals(2, downloads.list().length);
    }
}
