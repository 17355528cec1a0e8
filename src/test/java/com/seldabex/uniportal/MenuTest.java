/*
 * Tests of the option menu items on a signed-in MainVPActivity. setUp stores the user, then starts
 * the activity through MainVPActivityTest.start. choose clicks an item through the shadow and
 * returns the newest dialog, and press clicks one of its buttons. Both idle the main looper, so
 * posted dialogs and button results take effect before the settings store or the started intents
 * are checked.
 */
package com.seldabex.uniportal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import com.seldabex.data.Globals;
import com.seldabex.data.TinyDB;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The options menu of the signed-in portal screen. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    /**
     * This rule gives the server whose URL the server dialog is expected to show and to keep.
     */
    @Rule
    public final TestPortal portal = new TestPortal();
    private TinyDB tinydb;
    /**
     * Each test gets a fresh activity, because setUp runs before every test.
     */
    private MainVPActivity activity;

    @Before
    public void setUp() {
        tinydb = portal.signIn(true);
        activity = MainVPActivityTest.start(new Intent().putExtra("callType", "onResume")).get();
    }

    /**
     * getLatestAlertDialog returns the newest dialog so far, which may be an older one if the item
     * shows none.
     */
    private AlertDialog choose(int itemId) {
        shadowOf(activity).clickMenuItem(itemId);
        ShadowLooper.idleMainLooper();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Idling lets the listener's posted work finish before any assertion reads its effects.
     */
    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void settingsStoresOpenInWeb() {
        AlertDialog dialog = choose(R.id.action_settings);
        assertEquals(activity.getString(R.string.action_settings), shadowOf(dialog).getTitle().toString());
        // Item 0 is checked and then confirmed. The default false in the read below means only a
        // stored true passes.
        shadowOf(dialog).clickOnItem(0);
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertTrue(tinydb.getBoolean("isOpenInWeb", false));
    }

    @Test
    public void serverDialogStoresANewAddressButNotAnEmptyOne() {
        // The field starts with the stored server_domain. An emptied field is refused with a
        // toast, and the old address stays.
        AlertDialog dialog = choose(R.id.server_sync);
        EditText server = (EditText) shadowOf(dialog).getView();
        assertEquals(portal.url(), server.getText().toString());
        server.setText("");
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals(portal.url(), tinydb.getString("server_domain"));
        assertEquals(activity.getString(R.string.msg_field_required), ShadowToast.getTextOfLatestToast());

        // A new address is stored with a trailing slash added. TestPortal set both Globals URLs to
        // "", so these checks show the dialog also updates both server URLs.
        dialog = choose(R.id.server_sync);
        ((EditText) shadowOf(dialog).getView()).setText("https://portal.example/uni");
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals("https://portal.example/uni/", tinydb.getString("server_domain"));
        assertEquals("https://portal.example/uni/", Globals.MOBILE_SERVER_URL);
        assertEquals("https://portal.example/uni/", Globals.PUSH_SERVER_URL);
    }

    @Test
    public void homeOpensTheMainPageAndLogoutSignsOut() {
        ShadowActivity shadow = shadowOf(activity);
        // This discards a started intent left from startup, so the next read belongs to the Home
        // click.
        shadow.getNextStartedActivity();
        // With no MNURL stored, Home opens the server URL plus ep/mobile/main.jsp. Once MNURL is
        // stored, that URL opens instead.
        shadow.clickMenuItem(R.id.home);
        assertEquals(portal.url() + "ep/mobile/main.jsp", shadow.getNextStartedActivity().getDataString());
        tinydb.putString("MNURL", "http://portal/mail.jsp");
        shadow.clickMenuItem(R.id.home);
        Intent home = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, home.getAction());
        assertEquals("http://portal/mail.jsp", home.getDataString());

        // Logout asks for confirmation first. The positive button clears isLogin and opens
        // LoginActivity.
        AlertDialog dialog = choose(R.id.logout);
        assertEquals(activity.getString(R.string.msg_logout_confirm), shadowOf(dialog).getMessage().toString());
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertFalse(tinydb.getBoolean("isLogin", true));
        assertEquals(LoginActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }
}
