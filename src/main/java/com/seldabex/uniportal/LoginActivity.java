/*
 * Collects server, user id and password, posts them as JSON to the server's login path on a
 * background AsyncTask, and on a RESULT of "0" stores the session in preferences. It then points
 * Globals at the server and starts MainVPActivity, passing on any PushUrl extra this activity was
 * started with. Any other result, or a failed request, shows an error dialog and stores nothing.
 */
package com.seldabex.uniportal;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.seldabex.data.Globals;
import com.seldabex.data.TinyDB;
import com.seldabex.utils.HttpClient;
import com.seldabex.utils.SystemUtil;

import org.json.JSONObject;

/**
 * 로그인 화면: 서버 주소, 아이디, 비밀번호로 로그인하고 MainVPActivity 를 연다.
 */
public class LoginActivity extends AppCompatActivity {

	private TinyDB tinydb;
	private EditText mServerView;
	private EditText mUserIdView;
	private EditText mPasswordView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		tinydb = new TinyDB(this);
		mServerView = findViewById(R.id.server);
		mUserIdView = findViewById(R.id.user_id);
		mPasswordView = findViewById(R.id.password);
		mServerView.setText(tinydb.getString("server_domain"));
		mUserIdView.setText(tinydb.getString("user_id"));

		findViewById(R.id.sign_in).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				attemptLogin();
			}
		});
	}

	private void attemptLogin() {
		// Checks the fields in screen order and stops at the first blank one, so only that field
		// gets the error and the focus, and no request is sent.
		for (EditText field : new EditText[] { mServerView, mUserIdView, mPasswordView }) {
			if (field.getText().toString().trim().isEmpty()) {
				field.setError(getString(R.string.msg_field_required));
				field.requestFocus();
				return;
			}
		}

		String server = mServerView.getText().toString().trim();
		if (!server.endsWith("/")) {
			server += "/";
		}
		String lang = tinydb.getString("lang");
		// A language stored by an earlier sign-in wins; the device locale is used only when none
		// is stored.
		if ("".equals(lang)) {
			lang = SystemUtil.getLocaleInfo(this);
		}

		// The password is sent untrimmed, unlike the server and user id, so leading or trailing
		// spaces in it count, while a password of only spaces was already rejected above.
		new UserLoginTask(server, mUserIdView.getText().toString().trim(), mPasswordView.getText().toString(), lang).execute((Void) null);
	}

	public class UserLoginTask extends AsyncTask<Void, Void, JSONObject> {
		private final String mServer;
		private final String mUserId;
		private final String mPassword;
		private final String mLang;

		UserLoginTask(String server, String userId, String password, String lang) {
			mServer = server;
			mUserId = userId;
			mPassword = password;
			mLang = lang;
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			try {
				JSONObject formObject = new JSONObject();
				formObject.put("loginId", mUserId);
				formObject.put("password", mPassword);
				formObject.put("locale", mLang);
				return HttpClient.sendHttpPost(mServer + Globals.URL_EXECUTE_LOGIN, formObject);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(JSONObject json) {
			// optString returns "" for a missing RESULT, so a reply without that key counts as a
			// failure.
			if (json == null || !"0".equals(json.optString("RESULT"))) {
				new AlertDialog.Builder(LoginActivity.this)
						.setTitle(R.string.msg_error_title)
						.setMessage(R.string.msg_login_error)
						.setPositiveButton(R.string.btn_confirm, null)
						.show();
				return;
			}

			try {
				// Base64 DEFAULT flags end the encoded text with a newline; the catch covers the
				// checked exception that getBytes throws for a charset name.
				tinydb.putString("passwd", Base64.encodeToString(mPassword.getBytes("UTF-8"), Base64.DEFAULT));
			} catch (Exception e) {
				e.printStackTrace();
			}
			tinydb.putString("server_domain", mServer);
			tinydb.putString("user_id", mUserId);
			tinydb.putString("lang", mLang);
			tinydb.putString("ALLOW_CAPTURE", json.optString("ALLOW_CAPTURE"));
			tinydb.putString("MNURL", json.optString("MNURL"));
			tinydb.putBoolean("isLogin", true);
			Globals.MOBILE_SERVER_URL = mServer;
			Globals.PUSH_SERVER_URL = mServer;

			Intent intent = new Intent(LoginActivity.this, MainVPActivity.class);
			String pushUrl = getIntent().getStringExtra("PushUrl");
			if (pushUrl != null) {
				intent.putExtra("PushUrl", pushUrl);
			}
			startActivity(intent);
			finish();
		}
	}
}
