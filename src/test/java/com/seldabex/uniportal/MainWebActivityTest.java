package com.seldabex.uniportal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** The web screen that a link opens: it signs in again, then shows the portal. */
@RunWith(RobolectricTestRunner.class)
public class MainWebActivityTest {
    /**
     * The rule starts the local server for each test, and signIn then sets its login answer.
     */
    @Rule
    public final TestPortal portal = new TestPortal();
    private TinyDB tinydb;

    @Before
    public void setUp() {
        tinydb = portal.signIn(true);
    }

    /**
     * setClass replaces any component on the intent. The activity is returned after setup() has
     * taken it through resume.
     */
    private static MainWebActivity start(Intent intent) {
        return Robolectric.buildActivity(MainWebActivity.class, intent.setClass(RuntimeEnvironment.getApplication(), MainWebActivity.class)).setup().get();
    }

    /**
     * This consumes one started intent and reads its component. It only suits explicit intents,
     * because getComponent gives null for an implicit one.
     */
    private static String startedClass(ShadowActivity activity) {
        return activity.getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void signsInThenShowsTheMainPageOrTheLink() throws Exception {
        // The expected URL is built from the same user, password, main page path and language that
        // signIn stored.
        String mainPage = portal.url() + "smartpush/spage.do?q=" + StringUtil.paramify("kim", "pw", "/ep/mobile/main.jsp", "ko");
        // A plain intent and a VIEW intent without data both lead to the main page.
        WebView webView = start(new Intent()).findViewById(R.id.webview);
        assertEquals(mainPage, shadowOf(webView).getLastLoadedUrl());
        webView = start(new Intent(Intent.ACTION_VIEW)).findViewById(R.id.webview);
        assertEquals(mainPage, shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertTrue(webView.getSettings().getUserAgentString().endsWith(" UNIPORTAL-Android"));

        // A VIEW intent with data loads that URL in place of the main page.
        webView = start(new Intent(Intent.ACTION_VIEW, Uri.parse("http://portal/notice.jsp"))).findViewById(R.id.webview);
        assertEquals("http://portal/notice.jsp", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void failedSignInOpenInWebAndLoggedOut() {
        // The login answer becomes RESULT "1". Here the dialog's positive button leads to
        // LoginActivity, whereas MainVPActivity uses the neutral button.
        portal.signIn(false);
        MainWebActivity activity = start(new Intent());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.msg_login_error), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(LoginActivity.class.getName(), startedClass(shadowOf(activity)));

        // This restores the successful answer and rewrites the stored user. With isOpenInWeb set,
        // the linked page goes to a browser intent and the activity finishes.
        portal.signIn(true);
        tinydb.putBoolean("isOpenInWeb", true);
        activity = start(new Intent(Intent.ACTION_VIEW, Uri.parse("http://portal/notice.jsp")));
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://portal/notice.jsp", browser.getDataString());
        assertTrue(activity.isFinishing());

        // With isLogin false, a start goes straight to LoginActivity.
        tinydb.putBoolean("isLogin", false);
        assertEquals(LoginActivity.class.getName(), startedClass(shadowOf(start(new Intent()))));
    }

    @Test
    public void linksAndDownloads() {
        // No intent is given here, so the activity starts from Robolectric's default intent and
        // shows the main page.
        ActivityController<MainWebActivity> controller = Robolectric.buildActivity(MainWebActivity.class).setup();
        MainWebActivity activity = controller.get();
        WebView webView = activity.findViewById(R.id.webview);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        ShadowActivity shadow = shadowOf(activity);

        // An https link is intercepted and loaded by the activity itself through loadUrl.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://portal/board.jsp"));
        assertEquals("https://portal/board.jsp", shadowOf(webView).getLastLoadedUrl());
        // Requests are cleared first so that the check after pause and resume can show that
        // resuming neither signs in again nor loads another page.
        portal.requests.clear();
        controller.pause().resume();
        ShadowLooper.idleMainLooper();
        assertEquals("https://portal/board.jsp", shadowOf(webView).getLastLoadedUrl());
        assertTrue(portal.requests.isEmpty());

        // This registers a launcher activity for the package, so the package counts as installed.
        // The intent: URL is then expected to start with that package and the BROWSABLE category.
        ResolveInfo talk = new ResolveInfo();
        talk.activityInfo = new ActivityInfo();
        talk.activityInfo.applicationInfo = new ApplicationInfo();
        talk.activityInfo.packageName = talk.activityInfo.applicationInfo.packageName = "com.kakao.talk";
        talk.activityInfo.name = "com.kakao.talk.Main";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.kakao.talk"), talk);
        assertTrue(client.shouldOverrideUrlLoading(webView, "intent:kakaoTalk://chat#Intent;package=com.kakao.talk;end"));
        Intent chat = shadow.getNextStartedActivity();
        assertEquals("com.kakao.talk", chat.getPackage());
        assertTrue(chat.hasCategory(Intent.CATEGORY_BROWSABLE));

        // A tel: link becomes a VIEW intent with the same data. An sms: link carries the number in
        // the "address" extra with the mms-sms type.
        assertTrue(client.shouldOverrideUrlLoading(webView, "tel:0212345678"));
        assertEquals(Uri.parse("tel:0212345678"), shadow.getNextStartedActivity().getData());
        assertTrue(client.shouldOverrideUrlLoading(webView, "sms:01012345678"));
        Intent sms = shadow.getNextStartedActivity();
        assertEquals("01012345678", sms.getStringExtra("address"));
        assertEquals("vnd.android-dir/mms-sms", sms.getType());

        // The custom-scheme logout link stores lang from its query and opens LoginActivity. Its
        // return value is not checked.
        client.shouldOverrideUrlLoading(webView, "portal://logout?lang=en");
        assertEquals("en", tinydb.getString("lang"));
        assertEquals(LoginActivity.class.getName(), startedClass(shadow));

        // The filename in Content-Disposition is percent-encoded UTF-8. The queue should hold
        // exactly one request, titled with the decoded name.
        shadowOf(webView).getDownloadListener().onDownloadStart("http://portal/file.do?id=3", "UA",
                "attachment; filename=\"%EB%B3%B4%EA%B3%A0%EC%84%9C.pdf\";", "application/pdf", 10);
        DownloadManager downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor enqueued = downloads.query(new DownloadManager.Query());
        assertTrue(enqueued.moveToFirst());
        assertEquals("보고서.pdf", enqueued.getString(enqueued.getColumnIndex(DownloadManager.COLUMN_TITLE)));
        assertEquals(1, enqueued.getCount());
    }
}
