/*
 * Robolectric tests for MyFirebaseMessagingService and for MainActivity's launch path, using a
 * signed-in TestPortal rule and Firebase-style bundles whose msg is a JSON string. They check the
 * notification each message posts and the intent a tap sends to MainVPActivity, including a
 * PushUrl built with StringUtil.paramify. They also check the stored and broadcast badge count,
 * and that a payload that is not JSON posts nothing.
 */
package com.seldabex.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.seldabex.data.TinyDB;
import com.seldabex.uniportal.MainActivity;
import com.seldabex.uniportal.MainVPActivity;
import com.seldabex.uniportal.TestPortal;
import com.seldabex.utils.StringUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Push messages from Firebase, and the start that a tapped push gives. */
@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {
    @Rule
    public final TestPortal portal = new TestPortal();
    private TinyDB tinydb;
    private NotificationManager notifications;

    @Before
    public void setUp() {
        // signIn(true) returns a TinyDB, and the test later reads the badge_count that the service
        // stored through it.
        tinydb = portal.signIn(true);
        notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Mirrors RemoteMessage data: a from key plus the msg payload, which the service must parse as
     * JSON.
     */
    private static Bundle push(String msg) {
        Bundle data = new Bundle();
        data.putString("from", "portal");
        data.putString("msg", msg);
        return data;
    }

    /**
     * Builds the payload: content becomes the notification text, redirect_url feeds the PushUrl,
     * call_type C must reach the tap intent, and badge 3 must end up both stored and broadcast.
     */
    private static String msg(String content, String redirectUrl) {
        return "{\"sendId\":\"s1\",\"sendSysName\":\"MAIL\",\"sendName\":\"Lee\",\"msg_content\":\"" + content
                + "\",\"redirect_url\":\"" + redirectUrl + "\",\"call_type\":\"C\",\"badge\":\"3\"}";
    }

    private String pushUrl(String redirectUrl) throws Exception {
        // Expected PushUrl: the portal URL plus smartpush/spage.do, with q built by paramify from
        // the same user id, password and language the service is expected to use.
        return portal.url() + "smartpush/spage.do?q=" + StringUtil.paramify("kim", "pw", redirectUrl, "ko");
    }

    @Test
    public void eachMessagePostsItsNotification() throws Exception {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        service.onMessageReceived(new RemoteMessage(push(msg("New mail", "/mail/1"))));
        Thread.sleep(5); // the service keys each notification by the current millisecond
        service.onMessageReceived(new RemoteMessage(push(msg("New post", "/board/2"))));

        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        assertEquals(2, posted.size());
        // The checks do not rely on the order the notifications come back in; each one is matched
        // to its redirect by its text.
        Map<String, String> redirectOfText = Map.of("New mail", "/mail/1", "New post", "/board/2");
        Set<String> texts = new HashSet<>();
        for (Notification notification : posted) {
            String text = notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
            texts.add(text);
            assertEquals("uniportal_noti_channel_id", notification.getChannelId());
            Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
            assertEquals(MainVPActivity.class.getName(), tap.getComponent().getClassName());
            assertEquals("C", tap.getStringExtra("callType"));
            assertEquals(pushUrl(redirectOfText.get(text)), tap.getStringExtra("PushUrl"));
        }
        assertEquals(redirectOfText.keySet(), texts);
        assertEquals(3, tinydb.getInt("badge_count", 0));
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Only the last broadcast is checked, so the badge update sent after the second message
        // must carry 3.
        Intent badge = broadcasts.get(broadcasts.size() - 1);
        assertEquals("android.intent.action.BADGE_COUNT_UPDATE", badge.getAction());
        assertEquals(3, badge.getIntExtra("badge_count", 0));
        // The badge intent must name MainActivity as its class, not MainVPActivity.
        assertEquals(MainActivity.class.getName(), badge.getStringExtra("badge_count_class_name"));
    }

    @Test
    public void messageThatIsNotJsonPostsNothing() {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        service.onMessageReceived(new RemoteMessage(push("not json")));
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    @Test
    public void launcherStartWithPushDataOpensThePushPage() throws Exception {
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtras(push(msg("New mail", "/mail/1")));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).create().get();
        // Started with push extras, MainActivity is expected to forward the PushUrl to
        // MainVPActivity and finish itself.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainVPActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(pushUrl("/mail/1"), next.getStringExtra("PushUrl"));
        assertTrue(activity.isFinishing());
    }
}
