/*
 * Restores a signed-in session from stored credentials in TinyDB. It signs in again on a
 * background task, then shows the portal page in an embedded web view or hands it to an external
 * browser. onResume picks the target URL: a logout link or a missing login goes to the login
 * screen; otherwise a link's data URL or a main-page URL built from the stored credentials is
 * used, and a PushUrl extra replaces either. UserLoginTask's result decides whether the web view
 * is set up, and its client sends links to the phone, SMS, other apps or the login screen.
 * moveToLoginActivity is the shared exit path: it clears isLogin and forwards any pending URL.
 */
package com.seldabex.uniportal;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.seldabex.data.Globals;
import com.seldabex.data.TinyDB;
import com.seldabex.utils.BackPressCloseHandler;
import com.seldabex.utils.HttpClient;
import com.seldabex.utils.StringUtil;
import com.seldabex.utils.SystemUtil;

import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URLDecoder;

import org.json.JSONObject;

public class MainWebActivity extends AppCompatActivity {
	/**
	 * Stays null until a successful login configures it; onResume treats a non-null view as
	 * already shown, so login runs once per activity instance.
	 */
	private WebView mWebView;
	/**
	 * Last http URL routed through shouldOverrideUrlLoading; the back key checks it for the main
	 * page.
	 */
	private String mCurrentUrl = "";
	/**
	 * Set when a login starts and cleared in onPostExecute or onCancelled.
	 */
	private UserLoginTask mAuthTask = null;
	private BackPressCloseHandler backPressCloseHandler;
	String regid = "";
	/**
	 * Read from the stored "lang" in onResume, sent as the login locale, and written back after a
	 * successful login.
	 */
	String mLoginLanguage = "";
	private TinyDB tinydb;
	private Context context;
	/**
	 * Target URL chosen in onResume; moveToLoginActivity forwards it as PushUrl, and onPostExecute
	 * loads or opens it.
	 */
	String url = "";
	String TAG = "UNIPORTAL-Android";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_web);
		context = this;

		backPressCloseHandler = new BackPressCloseHandler(this);

		// TinyDB holds all state kept across launches: isLogin, lang, server_domain, user_id,
		// passwd, isOpenInWeb and reg_id.
		tinydb = new TinyDB(this);
		url = "";
	}

	@Override
	protected void onResume() {
		super.onResume();

		Intent intent = getIntent();
		// Reset before the logout check so the logout path forwards no target URL from an earlier
		// resume.
		url = "";

		// Logout scheme: keep the requested language and go back to the login screen
		if (Intent.ACTION_VIEW.equals(intent.getAction())) {
			Uri uri = intent.getData();
			String strUrl = uri == null ? "" : uri.toString();
			if (strUrl.contains("logout")) {
				// uri is non-null here, because a null uri gives an empty string, which cannot
				// contain "logout".
				String lang = uri.getQueryParameter("lang");
				if (lang != null && !"".equals(lang)) {
					tinydb.putString("lang", lang);
				}

				moveToLoginActivity();
				return;
			}
		}

		boolean isLogin = tinydb.getBoolean("isLogin", false);
		mLoginLanguage = tinydb.getString("lang");
		if (!isLogin) {
			moveToLoginActivity();
			return;
		}

		// Fall back to the stored server domain when the globals are empty
		String serverDomain = "";

		if (tinydb.getString("server_domain") != null) {
			serverDomain = tinydb.getString("server_domain");
		}

		// Globals are filled only while empty, so a domain already set there wins over the stored
		// one.
		if ("".equals(Globals.MOBILE_SERVER_URL) && !"".equals(serverDomain)) {
			Globals.PUSH_SERVER_URL = serverDomain;
			Globals.MOBILE_SERVER_URL = serverDomain;
		}

		// Opened through a link: load that URL, otherwise the main page
		if (Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getData() != null) {
			url = intent.getData().toString();
		} else {
			try {
				// Main page URL is the stored domain plus "smartpush/spage.do?q=" and the paramify
				// result of user id, decoded password, main page path and language; if decoding
				// throws, url stays empty.
				url = serverDomain + "smartpush/spage.do?q=" + StringUtil.paramify(
										tinydb.getString("user_id"),
										new String(Base64.decode(tinydb.getString("passwd"), Base64.DEFAULT), "UTF-8"),
										"/ep/mobile/main.jsp", tinydb.getString("lang")
									);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		// A push notification URL takes precedence
		if (intent.getStringExtra("PushUrl") != null && !intent.getStringExtra("PushUrl").isEmpty()) {
			// The extra is removed so a later resume of the same intent does not pick it up again.
			url = intent.getStringExtra("PushUrl");
			intent.removeExtra("PushUrl");
		}

		// Signed in and shown already: keep the page the user is on
		if (mWebView != null) {
			// Returns before another login starts; the freshly computed url is loaded only by the
			// first successful login of this instance.
			return;
		}

		try {
			// The stored password is Base64 of its UTF-8 bytes; it is decoded here and passed to
			// the task as plain text.
			mAuthTask = new UserLoginTask(tinydb.getString("user_id"), new String(Base64.decode(tinydb.getString("passwd"), Base64.DEFAULT), "UTF-8"));
			mAuthTask.execute((Void) null);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	private void moveToLoginActivity() {
		// Clearing the flag makes the next onResume go straight to login; the pending url rides
		// along so the login screen can pass it on.
		tinydb.putBoolean("isLogin", false);
		Intent intent = new Intent(context, LoginActivity.class);
		if (!"".equals(url)) {
			intent.putExtra("PushUrl", url);
		}
		startActivity(intent);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Go back inside the web view unless on the main page
			if (mWebView != null && mWebView.canGoBack() && !mCurrentUrl.contains("main.jsp")) {
				mWebView.goBack();
			} else {
				backPressCloseHandler.onBackPressed();
			}

			// The back key is consumed in both branches, so the default finish never runs.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// Parses a page's intent: link so that it opens only what a browser link may open
	private Intent parseAppLinkIntent(String url) throws URISyntaxException {
		// URI_INTENT_SCHEME reads the "intent:" link syntax; adding the browsable category and
		// clearing component and selector limit the intent to activities that accept browser
		// links.
		Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
		intent.addCategory(Intent.CATEGORY_BROWSABLE);
		intent.setComponent(null);
		intent.setSelector(null);
		return intent;
	}

	public void startWebActivity(Intent intent) {
		final String chromePackageName = "com.android.chrome";
		// Tries two named browser packages in turn, then any handler; the last startActivity can
		// still throw ActivityNotFoundException to the caller.
		intent.setPackage(chromePackageName);
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException ex) {
			try {
				final String browserPackageName = "com.android.browser";
				intent.setPackage(browserPackageName);
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				intent.setPackage(null);
				startActivity(intent);
			}
		}
	}

	public class UserLoginTask extends AsyncTask<Void, Void, Boolean> {
		private final String mUserId;
		private final String mPassword;

		UserLoginTask(String userId, String password) {
			mUserId = userId;
			mPassword = password;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			JSONObject sys = new JSONObject();
			try {
				sys.put("USER_ID", mUserId);
				String pwdMD5 = SystemUtil.generateMD5(mPassword);
				sys.put("PASSWD", pwdMD5);
				sys.put("ORG_CODE", "1310000");

				String serverDomain = "";
				if (tinydb.getString("server_domain") != null) {
					serverDomain = tinydb.getString("server_domain");
				}
				// With no stored domain this is the login path alone.
				final String strUrl = serverDomain + Globals.URL_EXECUTE_LOGIN;

				JSONObject formObject = new JSONObject();
				formObject.put("loginId", mUserId);
				formObject.put("password", mPassword);
				formObject.put("locale", mLoginLanguage);

				JSONObject jsonObj = HttpClient.sendHttpPost(strUrl, formObject);

				// Success only when RESULT reads "0"; a missing RESULT key makes get throw a
				// JSONException, which the catch below turns into false.
				if (jsonObj == null || !jsonObj.get("RESULT").toString().equals("0")) {
					return false;
				}

				if ("".equals(Globals.MOBILE_SERVER_URL) && !"".equals(serverDomain)) {
					Globals.PUSH_SERVER_URL = serverDomain;
					Globals.MOBILE_SERVER_URL = serverDomain;
				}

				// Credentials and language are written back only after the server accepts them.
				tinydb.putString("user_id", mUserId);

				// Password is stored Base64-encoded
				tinydb.putString("passwd", Base64.encodeToString(mPassword.getBytes("UTF-8"), Base64.DEFAULT));
				Log.d(TAG, "mainWeb -- passwd saved");

				// Store the selected language
				tinydb.putString("lang", mLoginLanguage);
			} catch (Exception e) {
				// Any failure, network or JSON, ends as a failed login.
				e.printStackTrace();
				return false;
			}

			return true;
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			// Runs on the main thread, so the view setup below is allowed here.
			mAuthTask = null;

			if (success) {
				// The flag is read and written back unchanged.
				boolean isOpenInWeb = tinydb.getBoolean("isOpenInWeb", false);
				tinydb.putString("reg_id", regid);
				tinydb.putBoolean("isLogin", true);
				tinydb.putBoolean("isOpenInWeb", isOpenInWeb);

				if (isOpenInWeb) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					// Hands the URL to an external browser and finishes, so no web view is
					// configured in this mode.
					intent.setData(Uri.parse(url));
					startWebActivity(intent);
					finish();
				} else {
					mWebView = findViewById(R.id.webview);
					mWebView.getSettings().setJavaScriptEnabled(true);
					mWebView.getSettings().setDomStorageEnabled(true);
					String userAgent = mWebView.getSettings().getUserAgentString();
					// Appends a marker to the user agent so that served pages can tell they are
					// inside the app.
					userAgent += " UNIPORTAL-Android";
					mWebView.getSettings().setUserAgentString(userAgent);

					// Enable WebView debugging
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
						WebView.setWebContentsDebuggingEnabled(true);
					}

					mWebView.setWebChromeClient(new WebChromeClient());

					mWebView.setWebViewClient(new WebViewClient() {
						@Override
						public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
							Log.d("UPORTAL", "MainWebActivity webview:" + url);

							if (url != null) {
								// Checked before the other schemes, so any URL containing "http"
								// anywhere, even inside another scheme, loads in this view.
								if (url.contains("http")) {
									mCurrentUrl = url;
									view.loadUrl(url);
									return true;
								}

								// Phone number link
								if (url.startsWith("tel:")) {
									Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
									startActivity(intent);
									return true;
								}// SMS link
								else if (url.startsWith("sms:")) {
									// The prefix is stripped to get the address; for example
									// "sms:0101234" gives "0101234".
									String sms = url.replace("sms:", "");
									Intent intent = new Intent(Intent.ACTION_VIEW);
									intent.putExtra("address", sms);
									intent.setType("vnd.android-dir/mms-sms");
									startActivity(intent);
									return true;
								}// Logout
								else if (url.contains("logout")) {
									// Keep the language parameter of the logout link
									int idxLangParam = 0;
									if (-1 < (idxLangParam = url.indexOf("lang="))) {
										// Takes the text after "lang=" up to the next '&'; for
										// example "…/logout?lang=en&x=1" stores "en". This branch
										// then falls through to return false.
										String lang = url.substring(idxLangParam + 5).split("&")[0];
										tinydb.putString("lang", lang);
									}

									moveToLoginActivity();
								}
								// Messenger app links: open the app or its store page
								else if (url.contains("activeTalk:") || url.contains("kakaoTalk:")) {
									try {
										// Opens the package named in the link if it has a launch
										// intent, otherwise its store page; any exception is
										// logged and the method returns false.
										Intent intent = parseAppLinkIntent(url);
										PackageManager mgr = getPackageManager();
										if (mgr.getLaunchIntentForPackage(intent.getPackage()) != null) {
											startActivity(intent);
										} else {
											Intent marketLaunch = new Intent(Intent.ACTION_VIEW);
											marketLaunch.setData(Uri.parse("market://details?id=" + intent.getPackage()));
											startActivity(marketLaunch);
										}
										return true;
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
								// Business card app link: open the app or its store page
								else if (url.contains("scheme_mybizcard:")) {
									try {
										// Same handling as the messenger links, for the business
										// card scheme.
										Intent intent = parseAppLinkIntent(url);
										PackageManager mgr = getPackageManager();
										if (mgr.getLaunchIntentForPackage(intent.getPackage()) != null) {
											startActivity(intent);
										} else {
											Intent marketLaunch = new Intent(Intent.ACTION_VIEW);
											marketLaunch.setData(Uri.parse("market://details?id=" + intent.getPackage()));
											startActivity(marketLaunch);
										}
										return true;
									} catch (Exception e) {
										e.printStackTrace();
									}
								}

							}

							// False leaves the URL to the web view's own handling.
							return false;
						}
					});


					mWebView.loadUrl(url);

					mWebView.setDownloadListener(new DownloadListener() {
						@Override
						public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
							try {
								mWebView.getSettings().setJavaScriptEnabled(true);
								DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));

								request.setMimeType(mimeType);
								request.addRequestHeader("User-Agent", userAgent);
								request.setDescription("Downloading file");

								// Quotes are removed and the header is URL-decoded before
								// guessing, so 'attachment; filename="a%20b.pdf"' yields the name
								// "a b.pdf".
								String guessName = URLUtil.guessFileName(url, contentDisposition == null ? null : URLDecoder.decode(contentDisposition.replaceAll("\"", ""), "UTF-8"), mimeType);

								// Strip a trailing ';' from the guessed file name
								if (guessName.endsWith(";")) {
									// The guessed name can end in ';' when the header has trailing
									// parameters; one such character is removed.
									guessName = guessName.substring(0, guessName.length() - 1);
								}
								request.setTitle(guessName);
								request.allowScanningByMediaScanner();
								request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
								// The file goes to the public Downloads folder under the guessed
								// name.
								request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, guessName);

								// Do downloading
								DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
								dm.enqueue(request);
								Toast.makeText(getApplicationContext(), "Downloading File", Toast.LENGTH_LONG).show();
							} catch (Exception e) {
								// On any failure the write permission is requested if not granted;
								// both branches show the same toast and request. With the
								// permission already held, the failure is only swallowed.
								if (ContextCompat.checkSelfPermission(MainWebActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
									if (ActivityCompat.shouldShowRequestPermissionRationale(MainWebActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
										Toast.makeText(getBaseContext(), "\ucca8\ubd80\ud30c\uc77c \ub2e4\uc6b4\ub85c\ub4dc\ub97c \uc704\ud574\n\ub3d9\uc758\uac00 \ud544\uc694\ud569\ub2c8\ub2e4.", Toast.LENGTH_LONG).show();
										ActivityCompat.requestPermissions(MainWebActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 110);
									} else {
										Toast.makeText(getBaseContext(), "\ucca8\ubd80\ud30c\uc77c \ub2e4\uc6b4\ub85c\ub4dc\ub97c \uc704\ud574\n\ub3d9\uc758\uac00 \ud544\uc694\ud569\ub2c8\ub2e4.", Toast.LENGTH_LONG).show();
										ActivityCompat.requestPermissions(MainWebActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 110);
									}
								}
							}
						}
					});
				}
			} else {
				// Failed login: confirming returns to the login screen, cancelling ends the
				// process.
				new AlertDialog.Builder(context).setTitle(R.string.msg_error_title).setMessage(R.string.msg_login_error).setPositiveButton(R.string.btn_confirm, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						moveToLoginActivity();
					}
				}).setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						System.exit(0);
					}
				}).show();
			}
		}

		@Override
		protected void onCancelled() {
			// A cancelled task only clears the reference; no navigation happens.
			mAuthTask = null;
		}
	}

	@Override
	public void onStart() {
		// Only calls through to the superclass.
		super.onStart();
	}

	@Override
	public void onStop() {
		// Only calls through to the superclass.
		super.onStop();
	}
}
