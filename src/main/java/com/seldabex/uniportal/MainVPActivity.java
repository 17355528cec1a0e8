/*
 * Hosts one web-view fragment (HomeActivity) and routes each launch intent to it, gated by an
 * isLogin flag kept in TinyDB. onCreate sends users without that flag to LoginActivity and sets
 * screen-capture protection. onResume and onNewIntent split intents into ACTION_VIEW links
 * (logout, backPress, /shortCut) and other launches, which go to loginTask. loginTask fills mUrl,
 * callType and sendId, and starts UserLoginTask only when a PushUrl extra was present. The task's
 * onPostExecute then opens mUrl in the fragment or an external browser, or shows an error that
 * leads back to login.
 */
package com.seldabex.uniportal;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.seldabex.data.Globals;
import com.seldabex.data.TinyDB;
import com.seldabex.fragment.SettingsFragment;
import com.seldabex.fragment.SyncFragment;
import com.seldabex.utils.BackPressCloseHandler;
import com.seldabex.utils.BadgeUtil;
import com.seldabex.utils.HttpClient;
import com.seldabex.utils.SSLConnect;
import com.seldabex.utils.StringUtil;
import com.seldabex.utils.SystemUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

public class MainVPActivity extends AppCompatActivity {

	private Context context;

	private BackPressCloseHandler backPressCloseHandler;

	private GoogleApiClient client;

	private TinyDB tinydb;

	/**
	 * Set by loginTask and reset to null when the task finishes or is cancelled.
	 */
	private UserLoginTask mAuthTask = null;

	private String mCurrentUrl = "";

	SSLConnect sslConnect;

	BottomNavigationView bottomNavigationView;

	String regid = "";
	String mLoginLanguage = "";
	/**
	 * Target URL worked out by loginTask and read by onPostExecute; moveToLoginActivity forwards
	 * it as a PushUrl extra when it is not empty.
	 */
	String mUrl = "";
	/**
	 * Picks the onPostExecute branch. It is only overwritten by a non-empty extra, so a value from
	 * an earlier intent stays in effect.
	 */
	String callType = "";
	HomeActivity homeActivity = null;
	String sendId = "";
	String backPress = "";

	String TAG = MainVPActivity.class.getSimpleName();

	/**
	 * Set by onNewIntent so the onResume that follows skips intent handling.
	 */
	boolean isNewIntent = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main_vp);

		context = this;

		backPressCloseHandler = new BackPressCloseHandler(this);

		// Created once; every URL load and back-navigation call in this class goes through this
		// reference.
		homeActivity = new HomeActivity(this);
		getSupportFragmentManager().beginTransaction().replace(R.id.frame_layout, homeActivity).commit();
		// Below Jelly Bean, AsyncTask is loaded here on the main thread, so the class is
		// initialised before any UserLoginTask runs.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			try {
				Class.forName("android.os.AsyncTask");
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}

		tinydb = new TinyDB(this);

		// 인증정보 체크
		boolean isLogin = tinydb.getBoolean("isLogin", false);

		// finish() does not stop onCreate, so the window flags below are still applied before the
		// activity closes.
		if (!isLogin) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			finish();
		}

		// FLAG_SECURE blocks screenshots and screen recording unless ALLOW_CAPTURE is exactly "Y".
		// moveToLoginActivity clears that value, so the next session starts protected.
		if("Y".equals(tinydb.getString("ALLOW_CAPTURE"))){
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
		}else{
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		BadgeUtil.setBadge(this, 0);

		// onNewIntent does not call setIntent, so getIntent() still returns the first launch
		// intent; without this return, that old intent would be handled again.
		if (isNewIntent) {
			isNewIntent = false;
			return;
		}

		Intent intent = getIntent();

		if (Intent.ACTION_VIEW.equals(intent.getAction())) {
			Uri uri = intent.getData();
			// Matches "logout" anywhere in the URI. Unlike onNewIntent, this path does not save a
			// lang parameter.
			if (uri != null && uri.toString().contains("logout")) {
				tinydb.putBoolean("isLogin", false);
				startActivity(new Intent(context, LoginActivity.class));
				finish();
			}

			// Sets isLogin to true, hands backPress=Y to LoginActivity, then kills the process, so
			// nothing after this block runs.
			if(intent.getStringExtra("backPress") != null && !intent.getStringExtra("backPress").isEmpty()){
				tinydb.putBoolean("isLogin", true);
				Intent myIntent = new Intent(context, LoginActivity.class);
				myIntent.setAction(Intent.ACTION_VIEW);
				myIntent.putExtra("backPress","Y");
				backPress = "Y";
				startActivity(myIntent);
				finish();
				android.os.Process.killProcess(android.os.Process.myPid());
			}

			// Hands the shortcut URL over with setMyUrl here, whereas onNewIntent calls loadUrl
			// directly.
			if (uri != null && uri.toString().contains("/shortCut")) {
				Log.d(TAG, "onResume:shortCut  "+homeActivity.mWebView);
				homeActivity.setMyUrl(uri.toString());
			}
		} else {
			// For a non-VIEW launch, the login request runs only if a PushUrl extra exists;
			// otherwise loginTask only records mUrl, callType and sendId.
			boolean isExecuteLoginTask = false;
			if (intent.getStringExtra("PushUrl") != null) {
				isExecuteLoginTask = true;
			}
			loginTask(intent, isExecuteLoginTask);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Cleared so a logout in this intent does not forward a URL left over from an earlier one.
		mUrl = "";
		boolean isExecuteLoginTask = true;
		isNewIntent = true;

		if (Intent.ACTION_VIEW.equals(intent.getAction())) {
			Uri uri = intent.getData();
			if (uri != null && uri.toString().contains("logout")) {
				String lang = uri.getQueryParameter("lang");
				// The lang query parameter is stored only when it is present and non-empty.
				if (lang != null && !"".equals(lang)) tinydb.putString("lang", lang);
				moveToLoginActivity();
				return;
			}

			if(intent.getStringExtra("backPress") != null && !intent.getStringExtra("backPress").isEmpty()){
				finish();
				android.os.Process.killProcess(android.os.Process.myPid());
			}

			if (uri != null && uri.toString().contains("/shortCut")) {
				homeActivity.loadUrl(uri.toString(), this);
			}
		} else {
			isExecuteLoginTask = intent.getStringExtra("PushUrl") != null;
			loginTask(intent, isExecuteLoginTask);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	public void loginTask(Intent intent, boolean isExecuteLoginTask) {

		// A missing flag counts as logged in here, while onCreate treats a missing flag as logged
		// out.
		boolean isLogin = tinydb.getBoolean("isLogin", true);
		String lang = tinydb.getString("lang");
		mLoginLanguage = lang;

		// 인증정보 체크
		if (!isLogin) {
			moveToLoginActivity();
			return;
		}

		String server_domain = tinydb.getString("server_domain") == null ? "" : tinydb.getString("server_domain");

		// Global server URLs are taken from the stored domain only while MOBILE_SERVER_URL is
		// still empty. doInBackground and the home menu item repeat the same step.
		if ("".equals(Globals.MOBILE_SERVER_URL) && !"".equals(server_domain)) {
			Globals.PUSH_SERVER_URL = server_domain;
			Globals.MOBILE_SERVER_URL = server_domain;
		}

		if (Intent.ACTION_VIEW.equals(intent.getAction())) {
			//외부에서 전달된 Url 확인
			Uri uri = intent.getData();
			// Within this class, loginTask is only called for non-VIEW intents, so this branch is
			// not reached from here.
			mUrl = uri.toString();
		} else {
			try {
				// Builds the spage.do query from the stored user id, the Base64-decoded password,
				// the main page path and the language. If the decode throws, mUrl keeps its
				// previous value.
				String param = StringUtil.paramify(tinydb.getString("user_id"), new String(Base64.decode(tinydb.getString("passwd"), Base64.DEFAULT), "UTF-8"), "/ep/mobile/main.jsp", tinydb.getString("lang"));
				mUrl = server_domain + "smartpush/spage.do?q=" + param;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		if (intent.getStringExtra("callType") != null && !intent.getStringExtra("callType").isEmpty()) {
			callType = intent.getStringExtra("callType");
		}

		if (intent.getStringExtra("sendId") != null && !intent.getStringExtra("sendId").isEmpty()) {
			sendId = intent.getStringExtra("sendId");
		}

		// PushUrl overrides both URLs above. It is removed from the intent so a later pass over
		// the same intent cannot use it again.
		if (intent.getStringExtra("PushUrl") != null && !intent.getStringExtra("PushUrl").isEmpty()) {
			mUrl = intent.getStringExtra("PushUrl");
			intent.removeExtra("PushUrl");
		}

		if (isExecuteLoginTask) {
			try {
				mAuthTask = new UserLoginTask(tinydb.getString("user_id"), new String(Base64.decode(tinydb.getString("passwd"), Base64.DEFAULT), "UTF-8"));
				mAuthTask.execute((Void) null);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Logs in again in the background with the stored credentials. It returns true only when the
	 * server answers with RESULT "0".
	 */
	public class UserLoginTask extends AsyncTask<Void, Void, Boolean> {

		private final String mUserId;

		private final String mPassword;

		UserLoginTask(String userId, String password) {
			mUserId = userId;
			mPassword = password;
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			try {
				JSONObject obj = new JSONObject();
				obj.put("USER_ID", mUserId);
				obj.put("PASSWD", SystemUtil.generateMD5(mPassword));
				obj.put("ORG_CODE", "1310000");

				String server_domain = tinydb.getString("server_domain") == null ? "" : tinydb.getString("server_domain");

				if ("".equals(Globals.MOBILE_SERVER_URL) && !"".equals(server_domain)) {
					Globals.PUSH_SERVER_URL = server_domain;
					Globals.MOBILE_SERVER_URL = server_domain;
				}

				// The login endpoint sits under the stored domain, not under the Globals value
				// that may have just been set.
				String url = server_domain + Globals.URL_EXECUTE_LOGIN;

				JSONObject holder = new JSONObject();

				holder.put("loginId", mUserId);
				holder.put("password", mPassword);
				holder.put("locale", mLoginLanguage);

				JSONObject json = HttpClient.sendHttpPost(url, holder);

				// A missing RESULT key throws, and the catch turns that into false. On success the
				// password is stored Base64-encoded, the same form loginTask decodes.
				if (json != null && "0".equals(json.get("RESULT").toString())) {
					tinydb.putString("user_id", mUserId);
					tinydb.putString("passwd", Base64.encodeToString(mPassword.getBytes("UTF-8"), Base64.DEFAULT));
					tinydb.putString("lang", mLoginLanguage);

					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return false;
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			mAuthTask = null;
			if (success) {
				// 브라우저로 열기
				boolean isOpenInWeb = tinydb.getBoolean("isOpenInWeb", false);
				// With isOpenInWeb set, mUrl opens outside the app and this activity closes,
				// whatever callType says.
				if (isOpenInWeb) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(mUrl));
					startWebActivity(intent);
					finish();
				} else if ("C".equals(callType) || "F".equals(callType)) {
					if (mUrl != null && !"".equals(mUrl))
						homeActivity.loadUrl(mUrl, MainVPActivity.this);
				} else if ("onResume".equals(callType)) {
					homeActivity.onResume();
				}
				else {
					if (mUrl != null && !"".equals(mUrl))
						homeActivity.loadUrl(mUrl, MainVPActivity.this);
				}

			} else {
				// The dialog is skipped while finishing or destroyed. isDestroyed needs API 17, so
				// on older versions the short-circuit skips the dialog altogether.
				if (isFinishing()) {
					return;
				}
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || isDestroyed()) {
					return;
				}
				new AlertDialog.Builder(context)

						// 다이얼로그 제목 설정
						.setTitle(R.string.msg_error_title)

						// 다이얼로그 본문 내용 설정.
						.setMessage(R.string.msg_login_error)

						// OK 버튼 생성
						.setNeutralButton(R.string.btn_confirm, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Confirming the error clears the login state and forwards mUrl to
								// LoginActivity.
								moveToLoginActivity();
							}
						})

						// 다이얼로그가 보여지도록 설정
						.show();
			}
		}

		@Override
		protected void onCancelled() {
			mAuthTask = null;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// 홈
		if (item.getItemId() == R.id.home) {
			String mnUrl = tinydb.getString("MNURL");

			String server_domain = tinydb.getString("server_domain") == null ? "" : tinydb.getString("server_domain");

			if ("".equals(Globals.MOBILE_SERVER_URL) && !"".equals(server_domain)) {
				Globals.PUSH_SERVER_URL = server_domain;
				Globals.MOBILE_SERVER_URL = server_domain;
			}

			String url = mnUrl;
			if(mnUrl == null || mnUrl.equals("")){
				url = server_domain + "ep/mobile/main.jsp";
			}

			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			startActivity(intent);

		}
		// 로그아웃
		if (item.getItemId() == R.id.logout) {
			// Unlike moveToLoginActivity, confirming here clears only isLogin; ALLOW_CAPTURE is
			// left as it is and no PushUrl is forwarded.
			new AlertDialog.Builder(context).setTitle(getString(R.string.btn_confirm)).setMessage(getString(R.string.msg_logout_confirm)).setPositiveButton(getString(R.string.btn_confirm), new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					tinydb.putBoolean("isLogin", false);
					Intent myIntent = new Intent(context, LoginActivity.class);
					startActivity(myIntent);
					finish();
				}
			}).setNegativeButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
				}
			}).show();
		}

		if (id == R.id.action_settings) {
			SettingsFragment settingDialog = new SettingsFragment();
			settingDialog.show(getSupportFragmentManager(), "SettingsFragment");
			return true;
		}
		if (id == R.id.server_sync) {
			SyncFragment settingDialog = new SyncFragment();
			settingDialog.show(getSupportFragmentManager(), "SyncFragment");
			return true;
		}

		// The home and logout items have no return of their own, so they also reach the superclass
		// call.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				try {
					// Back steps through web history unless the page is the main page. Any
					// exception, such as a null mCurrentUrl, falls through to the close handler
					// below.
					if ( homeActivity != null && homeActivity.canGoBack() && !homeActivity.mCurrentUrl.contains("/ep/mobile/main.jsp")) {
						homeActivity.goBack();
						return true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				backPressCloseHandler.onBackPressed();
				return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Clears both isLogin and ALLOW_CAPTURE, and passes on the pending URL so LoginActivity
	 * receives it as PushUrl.
	 */
	private void moveToLoginActivity(){
		tinydb.putBoolean("isLogin", false);
		tinydb.putString("ALLOW_CAPTURE","");
		Intent myIntent = new Intent(context, LoginActivity.class);
		if(!"".equals(mUrl))  myIntent.putExtra("PushUrl",mUrl);
		startActivity(myIntent);
		finish();
	}

	/**
	 * Tries a fixed browser package, then com.android.browser, then any matching app. If that last
	 * attempt also fails, the ActivityNotFoundException reaches the caller.
	 */
	public void startWebActivity(Intent intent) {
		intent.setPackage("com.android.chrome"); // Tries to use chrome first

		try {
			startActivity(intent);
		} catch (ActivityNotFoundException ex) {
			// Chrome not installed: try the stock browser, then any handler
			try {
				intent.setPackage("com.android.browser");
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				intent.setPackage(null);
				startActivity(intent);
			}
		}
	}

	/**
	 * getCount is 1, so only position 0 is ever requested, and it returns the shared homeActivity
	 * instance.
	 */
	private class pagerAdapter extends FragmentStatePagerAdapter {
		public pagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			switch (position) {
				case 0:
					return homeActivity;
				case 1:
					return null;
				case 2:
					return null;
				default:
					break;
			}
			return null;
		}

		@Override
		public int getCount() {
			return 1;
		}

	}

}
