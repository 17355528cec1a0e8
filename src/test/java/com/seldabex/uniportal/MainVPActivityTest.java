/*
 * Robolectric tests for the portal screen. The TestPortal rule runs a local server whose login
 * answer is set by signIn, and signIn also stores the user "kim" before each activity is built.
 * Each test builds MainVPActivity through start with a chosen intent, then reads what the web view
 * loaded through shownUrl or drives its WebViewClient by hand. Together the tests cover the first
 * page, push URLs, a failed sign-in, shortcut and logout links, tel: links and the back key.
 * MenuTest also calls start, so start is package-visible.
 */
package com.seldabex.uniportal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.seldabex.data.Globals;
import com.seldabex.data.TinyDB;
import com.seldabex.utils.StringUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The portal screen: MainVPActivity and its web view fragment, HomeActivity. */
@RunWith(RobolectricTestRunner.class)
public class MainVPActivityTest {
    /**
     * JUnit needs a rule field to be public. The rule starts the server before each test and stops
     * it after.
     */
    @Rule
    public final TestPortal portal = new TestPortal();
    /**
     * This is the settings store that signIn filled. Tests use it to set flags before a start and
     * to read what the activity wrote.
     */
    private TinyDB tinydb;

    @Before
    public void setUp() {
        // With true, the login endpoint answers RESULT "0". So any sign-in that the activity
        // repeats succeeds, unless a test calls signIn(false).
        tinydb = portal.signIn(true);
    }

    /**
     * setClass replaces any component, so callers pass only the action, data and extras. setup()
     * runs the lifecycle up to resume. The controller is returned so that tests can deliver
     * newIntent.
     */
    static ActivityController<MainVPActivity> start(Intent intent) {
        return Robolectric.buildActivity(MainVPActivity.class, intent.setClass(RuntimeEnvironment.getApplication(), MainVPActivity.class)).setup();
    }

    /**
     * getLastLoadedUrl records loadUrl calls on the shadow. It does not change when a link only
     * passes through shouldOverrideUrlLoading.
     */
    static String shownUrl(MainVPActivity activity) {
        return shadowOf(activity.homeActivity.mWebView).getLastLoadedUrl();
    }

    @Test
    public void startShowsTheSignedInMainPageWithTheBridge() throws Exception {
        // The expected URL is rebuilt with the same paramify inputs that signIn stored: user,
        // password, main page path and the language "ko".
        MainVPActivity activity = start(new Intent().putExtra("callType", "onResume")).get();
        assertEquals(portal.url() + "smartpush/spage.do?q=" + StringUtil.paramify("kim", "pw", "/ep/mobile/main.jsp", "ko"), shownUrl(activity));
        assertTrue(shadowOf(activity.homeActivity.mWebView).getJavascriptInterface("Android") instanceof JavaScriptInterface);
        assertTrue(activity.homeActivity.mWebView.getSettings().getUserAgentString().endsWith(" UNIPORTAL-Android"));
    }

    @Test
    public void pushUrlSignsInAgainThenShowsThePushPage() {
        // callType "C" together with PushUrl should post a fresh login, which TestPortal records
        // by path, and then load the push URL unchanged.
        MainVPActivity activity = start(new Intent().putExtra("callType", "C").putExtra("PushUrl", "http://push/page")).get();
        assertEquals("kim", portal.requests.get(Globals.URL_EXECUTE_LOGIN).optString("loginId"));
        assertEquals("http://push/page", shownUrl(activity));

        // With isOpenInWeb set, a PushUrl is expected to go to an outside ACTION_VIEW intent, and
        // the activity finishes instead of showing it.
        tinydb.putBoolean("isOpenInWeb", true);
        activity = start(new Intent().putExtra("PushUrl", "http://push/web")).get();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://push/web", browser.getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void failedSignInShowsTheErrorWhoseButtonOpensLogin() {
        // This overwrites the login answer with RESULT "1". A PushUrl start without callType still
        // signs in, so the error dialog appears.
        portal.signIn(false);
        MainVPActivity activity = start(new Intent().putExtra("PushUrl", "http://push/page")).get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.msg_login_error), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        // Idling runs the work that the button click posted before the started activity is read.
        ShadowLooper.idleMainLooper();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The default is true, so only a stored false passes.
        assertFalse(tinydb.getBoolean("isLogin", true));
    }

    @Test
    public void shortcutIsShownAndLogoutLinkSignsOut() {
        ActivityController<MainVPActivity> controller = start(new Intent(Intent.ACTION_VIEW, Uri.parse("http://portal/shortCut?id=7")));
        MainVPActivity activity = controller.get();
        assertEquals("http://portal/shortCut?id=7", shownUrl(activity));
        // A VIEW intent without data leaves the shortcut page in place.
        controller.newIntent(new Intent(Intent.ACTION_VIEW));
        assertEquals("http://portal/shortCut?id=7", shownUrl(activity));

        WebView webView = activity.homeActivity.mWebView;
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // The logout link is intercepted and relaunched as a VIEW intent with the same URL. Only
        // after newIntent delivers it does the activity store lang "en" from the query, clear
        // isLogin and open LoginActivity.
        assertTrue(client.shouldOverrideUrlLoading(webView, "http://portal/logout?lang=en"));
        Intent logout = shadowOf(activity).getNextStartedActivity();
        assertEquals("http://portal/logout?lang=en", logout.getDataString());
        controller.newIntent(logout);
        assertEquals("en", tinydb.getString("lang"));
        assertFalse(tinydb.getBoolean("isLogin", true));
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void linksAndBackKey() {
        MainVPActivity activity = start(new Intent().putExtra("callType", "onResume")).get();
        WebView webView = activity.homeActivity.mWebView;
        WebViewClient client = shadowOf(webView).getWebViewClient();

        // A tel: link returns true and starts ACTION_VIEW with the same data.
        assertTrue(client.shouldOverrideUrlLoading(webView, "tel:0212345678"));
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals("tel:0212345678", dial.getDataString());

        // The shadow web view has only the history that tests push, so these two entries let it
        // report that it can go back.
        shadowOf(webView).pushEntryToHistory(shownUrl(activity));
        client.shouldOverrideUrlLoading(webView, "http://portal/board.jsp");
        shadowOf(webView).pushEntryToHistory("http://portal/board.jsp");
        assertEquals("http://portal/board.jsp", activity.homeActivity.mCurrentUrl);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // With history present and a current URL other than the main page, back goes back once,
        // consumes the key and keeps the activity open.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());

        // On the main page, the first back press shows a toast. After 2100 ms the next press
        // counts as a first press again and does not finish. An immediate third press then
        // finishes, so the window for the second press is shorter than 2100 ms.
        client.shouldOverrideUrlLoading(webView, "http://portal/ep/mobile/main.jsp");
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertNotNull(ShadowToast.getLatestToast());
        ShadowSystemClock.advanceBy(Duration.ofMillis(2100));
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(activity.isFinishing());
    }
}
