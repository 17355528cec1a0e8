/*
 * Robolectric tests of the launcher entry point. When logged out, it must start LoginActivity.
 * When signed in with notification permission granted, it must start MainVPActivity with callType
 * onResume. A refused POST_NOTIFICATIONS request must show the close-on-refusal message.
 */
package com.seldabex.uniportal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The app's start from its launcher, MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public final TestPortal portal = new TestPortal();
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    private MainActivity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, MainActivity.class);
        return Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
    }

    @Test
    public void startsLoginWhenLoggedOutAndThePortalWhenLoggedIn() {
        // create() here runs before any sign-in, so the stored state is logged out.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        portal.signIn(true);
        // The permission is granted before launch, so the next started activity can be the portal.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        Intent next = shadowOf(launch()).getNextStartedActivity();
        assertEquals(MainVPActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("onResume", next.getStringExtra("callType"));
    }

    @Test
    public void refusedNotificationPermissionShowsTheCloseMessage() {
        portal.signIn(true);
        MainActivity activity = launch();
        // A result of -1 is PackageManager.PERMISSION_DENIED, so this simulates the user refusing.
        activity.onRequestPermissionsResult(16, new String[] { Manifest.permission.POST_NOTIFICATIONS }, new int[] { -1 });
        assertEquals(activity.getString(R.string.msg_app_close_permission_disallowed),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
