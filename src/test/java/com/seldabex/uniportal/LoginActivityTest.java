/*
 * Robolectric tests that reach LoginActivity the way a user does, from a logged-out MainActivity,
 * with TestPortal answering the login path. A correct reply must store the session and start
 * MainVPActivity with the PushUrl carried over. A failed reply must show the error dialog and
 * store nothing, and a blank password must stop before any request is sent.
 */
package com.seldabex.uniportal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.seldabex.data.Globals;
import com.seldabex.data.TinyDB;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** Sign-in from the login screen that MainActivity opens when logged out. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    @Rule
    public final TestPortal portal = new TestPortal();
    private TinyDB tinydb;

    @Before
    public void setUp() {
        tinydb = new TinyDB(RuntimeEnvironment.getApplication());
        // The default answer is a success with RESULT 0; the failure test overrides it.
        portal.answers.put(Globals.URL_EXECUTE_LOGIN, "{\"RESULT\":\"0\",\"ALLOW_CAPTURE\":\"Y\",\"MNURL\":\"ep/m.jsp\"}");
    }

    private LoginActivity signIn(String server, String password) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).create().get();
        // Reuses the intent MainActivity started and adds a PushUrl, so the test can check the
        // extra is passed on after sign-in.
        Intent toLogin = shadowOf(main).getNextStartedActivity().putExtra("PushUrl", "http://push/1");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        ((EditText) login.findViewById(R.id.server)).setText(server);
        ((EditText) login.findViewById(R.id.user_id)).setText("kim");
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.sign_in).performClick();
        // Idling the main looper lets the sign-in result be delivered before signIn returns.
        ShadowLooper.idleMainLooper();
        return login;
    }

    @Test
    public void rightPasswordStoresTheSignInAndOpensThePortal() throws Exception {
        // The server is entered without its trailing slash, to check that one is added before it
        // is saved.
        String server = portal.url().substring(0, portal.url().length() - 1);
        LoginActivity login = signIn(server, "pw");

        JSONObject sent = portal.requests.get(Globals.URL_EXECUTE_LOGIN);
        assertEquals("kim", sent.getString("loginId"));
        assertEquals("pw", sent.getString("password"));
        // No language is stored yet, so the device locale is sent; the test expects it to be en.
        assertEquals("en", sent.getString("locale"));
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainVPActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://push/1", next.getStringExtra("PushUrl"));
        assertTrue(login.isFinishing());
        assertEquals(portal.url(), tinydb.getString("server_domain"));
        assertEquals(portal.url(), Globals.MOBILE_SERVER_URL);
        assertEquals("kim", tinydb.getString("user_id"));
        // The stored password is its Base64 DEFAULT encoding, trailing newline included.
        assertEquals("cHc=\n", tinydb.getString("passwd"));
        assertEquals("en", tinydb.getString("lang"));
        assertEquals("Y", tinydb.getString("ALLOW_CAPTURE"));
        assertEquals("ep/m.jsp", tinydb.getString("MNURL"));
        assertTrue(tinydb.getBoolean("isLogin", false));
    }

    @Test
    public void failedOrEmptySignInStoresNothing() {
        portal.answers.put(Globals.URL_EXECUTE_LOGIN, "{\"RESULT\":\"1\"}");
        LoginActivity login = signIn(portal.url(), "wrong");
        assertEquals(login.getString(R.string.msg_login_error),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
        assertFalse(tinydb.getBoolean("isLogin", false));
        // Nothing is written on failure, so server_domain still reads as getString's empty
        // default.
        assertEquals("", tinydb.getString("server_domain"));

        portal.requests.clear();
        // An empty password fails the blank-field check, so the field shows an error and no
        // request reaches the portal.
        login = signIn(portal.url(), "");
        assertNotNull(((EditText) login.findViewById(R.id.password)).getError());
        assertTrue(portal.requests.isEmpty());
    }
}
