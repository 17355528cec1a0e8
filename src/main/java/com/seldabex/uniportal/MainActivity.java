/*
 * Gates entry into the portal: it sends the user to LoginActivity unless the stored "isLogin" flag
 * is set, and otherwise forwards to MainVPActivity. A push payload in the launch extras is turned
 * into a push URL before forwarding. Each onResume asks for the runtime permissions that apply to
 * the SDK level. Only when nothing is pending does moveNextAct route the intent captured in
 * mIntent. The denial dialog flag isAlertDialogShow links onResume, the permission callback and
 * the dialog's confirm button.
 */
package com.seldabex.uniportal;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.seldabex.data.TinyDB;
import com.seldabex.fragment.SettingsFragment;
import com.seldabex.fragment.SyncFragment;
import com.seldabex.utils.BackPressCloseHandler;
import com.seldabex.utils.StringUtil;

import java.io.UnsupportedEncodingException;
import java.security.Security;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

	private BackPressCloseHandler backPressCloseHandler;
	private Context context;	
	/**
	 * Persistent key-value store read and written here under "isLogin", "server_domain",
	 * "user_id", "passwd", "lang" and "MNURL".
	 */
	private TinyDB tinydb;
	
	public static final int MSG_UNCOLOR_START = 0;
	public static final int MSG_UNCOLOR_STOP = 1;
	public static final int MSG_COLOR_START = 2;
	public static final int MSG_COLOR_STOP = 3;
	/**
	 * Captured on every onResume so that moveNextAct, when later called from the permission
	 * callback, routes the same intent.
	 */
	private Intent mIntent;
	/**
	 * True while the permission-denied dialog is open; it stops onResume from re-requesting and
	 * the callback from moving on.
	 */
	private boolean isAlertDialogShow;
	/**
	 * Filled by addPermissions with only the permissions not yet granted.
	 */
	private ArrayList<String> mPermissions = new ArrayList<>();
	private static final int REQUEST_PERMISSION_CODE = 16;
	String url = "";
	String TAG = "UNIPORTAL-Android";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		context = this;
		backPressCloseHandler = new BackPressCloseHandler(this);
		tinydb = new TinyDB(this);
		
		boolean isLogin = tinydb.getBoolean("isLogin", false);
		if(!isLogin) {
			startActivity(new Intent(this, LoginActivity.class));
			this.finish();
			// Returning here keeps the push extras from being handled for a logged-out user.
			return;
		}
		
		// 인텐트로 Push Data 수신
		final Bundle bundle = getIntent().getExtras();
		if(bundle != null) {
			pushAlarmClickAction(bundle);
		}
	
		// 구버전 Android(SDK 16 미만)에서 AsyncTask 클래스 미리 로드
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			try {
				Class.forName("android.os.AsyncTask");
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
		
		// DNS Caching TTL 설정 (60초)
		Security.setProperty("networkaddress.cache.ttl", "60");
	}
	
	/**
	 * An empty list issues no request, so no onRequestPermissionsResult callback follows.
	 */
	private void requestPermission(ArrayList<String> mPermissions) {
		if (mPermissions.size() > 0) {
			String[] types = new String[mPermissions.size()];
			types = mPermissions.toArray(types);
			// You can request all permission the one simultaneously
			ActivityCompat.requestPermissions(this, types, REQUEST_PERMISSION_CODE);
		}
	}

	private void addPermissions(String permissions[]) {
		for (String permission : permissions) {
			int res = ContextCompat.checkSelfPermission(getApplicationContext(), permission);
			if (res != PackageManager.PERMISSION_GRANTED) {
				mPermissions.add(permission);
			}
		}
	}
	
	/**
	 * Job to do if there is a click on the push alarm occurred
	 * 
	 * @param bundle
	 */
	public void pushAlarmClickAction(Bundle bundle) {
		
		JSONObject obj;
		String strPushUrl = "";
		Intent thisAct = null;
		String callType = "";
		String redirectUrl = "";
		String sendName = "";
		String sendSysName = "";
		String sendId = "";
		
		String serverDomain = "";
		// A null domain becomes "", which leaves the push URL as the relative path
		// "smartpush/spage.do?q=…".
		if(tinydb.getString("server_domain") != null) {
			serverDomain = tinydb.getString("server_domain");
		}else {
			serverDomain = "";	// 기본값
		}
		
		try {
			// The payload is a JSON string under extra "msg". A missing extra gives "", which
			// makes the constructor throw JSONException, so nothing is started and the activity
			// stays.
			obj = new JSONObject(bundle.getString("msg",""));
			
			sendId = obj.get("sendId").toString();
			sendSysName = obj.get("sendSysName").toString();
			sendName = obj.get("sendName").toString();
			// The value is discarded, but a missing "msg_content" key still throws JSONException
			// and aborts the forward.
			obj.get("msg_content").toString();
			redirectUrl = obj.get("redirect_url").toString();
			callType = obj.get("call_type").toString();
			
			// The stored password is kept in Base64 and decoded to UTF-8 text before paramify
			// builds the query. For domain "D/" the result is "D/smartpush/spage.do?q=" plus
			// paramify's output.
			strPushUrl = serverDomain + "smartpush/spage.do"
					   + "?q=" 
					   + StringUtil.paramify(
								tinydb.getString("user_id"), 
								new String(Base64.decode(tinydb.getString("passwd"), Base64.DEFAULT), "UTF-8"),
								redirectUrl,
								tinydb.getString("lang"));
			
			try {
				
				thisAct = new Intent(MainActivity.this, MainVPActivity.class);
				thisAct.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
				
				thisAct.putExtra("callType", callType);
				thisAct.putExtra("sendName", sendName);
				thisAct.putExtra("sendSysName", sendSysName);
				thisAct.putExtra("sendId", sendId);
				thisAct.putExtra("PushUrl", strPushUrl);
				
				startActivity(thisAct);
				// Finishing removes this activity so Back from MainVPActivity does not return to
				// it.
				MainActivity.this.finish();
				
			} catch (Exception e) {
				e.printStackTrace();
			}		
			
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}		
	}	

	@Override
	protected void onNewIntent( Intent intent ) {
		super.onNewIntent(intent);
		// Any VIEW URI whose string contains "logout" anywhere clears the login flag and returns
		// to login.
		if( Intent.ACTION_VIEW.equals(intent.getAction()) ) {
		  final String uri = intent.getData().toString();
		  	if(uri.contains("logout")) {
		  		tinydb.putBoolean("isLogin", false);
				Intent mainIntent = new Intent(context, LoginActivity.class);
				startActivity(mainIntent);
				finish();
		  	}
		}
	}
	
	@Override
    protected void onResume() {
        super.onResume();
        mIntent = getIntent();
        if (!isAlertDialogShow) onCheckPermission();
    }
	
	/**
	 * At most one request is made per call, because the notification branch needs SDK 33+ and the
	 * storage branch needs below 30.
	 */
	private void onCheckPermission() {
		boolean isGranted = true;
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			if (ActivityCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
				ArrayList<String> arrPermission = new ArrayList<>();
				arrPermission.add(Manifest.permission.POST_NOTIFICATIONS);
				requestPermission(arrPermission);
				isGranted = false;
			}
		}

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
			if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				ArrayList<String> arrPermission = new ArrayList<>();
				arrPermission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
				requestPermission(arrPermission);
				isGranted = false;
			}
		}
		
		// If a request was issued, moving on is left to onRequestPermissionsResult.
		if(isGranted) moveNextAct(mIntent);
	}

	private void moveNextAct(Intent intent) {
		boolean isLogin = tinydb.getBoolean("isLogin", false);
		if(!isLogin) {
			startActivity(new Intent(this, LoginActivity.class));
			this.finish();
		} else {
			// A VIEW intent never reaches MainVPActivity from here; only logout and backPress
			// links are acted on.
			if( Intent.ACTION_VIEW.equals(intent.getAction()) ) {
				final Uri uri = intent.getData();
				if(uri != null) {
				  	if(uri.toString().contains("logout")) {
				  		tinydb.putBoolean("isLogin", false);
						Intent mainIntent = new Intent(context, LoginActivity.class);
						startActivity(mainIntent);
						// After finish() the method keeps running, so the backPress check below
						// still runs for the same intent.
						finish();
				  	}
				}
				
			    String backPress = intent.getStringExtra("backPress");
			    if (backPress != null) {
				    if (!backPress.isEmpty()) {
					    Intent mainIntent = new Intent(context, LoginActivity.class);
				    	startActivity(mainIntent);
				        finish();
				        // Ends the whole process right after starting LoginActivity, for any
				        // non-empty "backPress" extra.
				        android.os.Process.killProcess(android.os.Process.myPid());
				    }
			    }
	  			
			} else {
				// Any non-VIEW intent, including a plain launcher start, forwards with callType
				// "onResume" so MainVPActivity can tell it from a push.
				Intent thisAct = null;
				try {
					thisAct = new Intent(context, MainVPActivity.class);
					thisAct.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
					thisAct.putExtra("callType", "onResume");
					
					startActivity(thisAct);
					this.finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home item opens MNURL in whatever app handles ACTION_VIEW. With no MNURL and domain
		// "D/", it opens "D/ep/mobile/main.jsp". This branch and the logout branch fall through to
		// super at the end.
		if (item.getItemId() == R.id.home) {
			
			String mnUrl = tinydb.getString("MNURL");
			String serverDomain = "";
			if(tinydb.getString("server_domain") == null) {
				serverDomain = "";
			}else {
				serverDomain = tinydb.getString("server_domain");
			}
			// mnUrl이 없거나 공백이면 기본 경로 사용
			if(mnUrl == null || mnUrl.equals("")) {
				mnUrl = serverDomain + "ep/mobile/main.jsp";
			}
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(mnUrl));
			startActivity(intent);
			
		}
		
		if (item.getItemId() == R.id.logout) {

			new AlertDialog.Builder(context)
					.setTitle(getString(R.string.btn_confirm))
					.setMessage(getString(R.string.msg_logout_confirm))
					.setPositiveButton(getString(R.string.btn_confirm),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Only the flag is cleared; stored credentials stay in TinyDB.
									tinydb.putBoolean("isLogin", false);
									Intent intent = new Intent(context,
											LoginActivity.class);
									startActivity(intent);
									finish();
								}
							})
					.setNegativeButton(getString(R.string.btn_cancel),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {

								}
							}).show();
		}
		
		// Settings and sync are dialog fragments shown with fixed tags.
		if (item.getItemId() == R.id.action_settings) {
			SettingsFragment fragment = new SettingsFragment();
			fragment.show(getSupportFragmentManager(), "SettingsFragment");
			return true;
		}

		if (item.getItemId() == R.id.server_sync) {
			SyncFragment fragment = new SyncFragment();
			fragment.show(getSupportFragmentManager(), "SyncFragment");
			return true;
		}
		
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back never closes directly; the handler decides, so the event is reported as consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 기본 back event 발생시키지 않음
			backPressCloseHandler.onBackPressed();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onConfigurationChanged(@NonNull Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onRequestPermissionsResult(
			int requestCode,
			@NonNull String permissions[], @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions,
				grantResults);
		// For each denied result, only the first denial opens a dialog because of the flag. It
		// cannot be cancelled, so the user must confirm.
		if (requestCode == REQUEST_PERMISSION_CODE) {
			for (int grantResult : grantResults) {
				if (grantResult == PackageManager.PERMISSION_DENIED) {
					if (!this.isAlertDialogShow){
						AlertDialog.Builder builder = new AlertDialog.Builder(this);
					    builder.setCancelable(false);
					    builder.setMessage(getString(R.string.msg_app_close_permission_disallowed));
					    builder.setPositiveButton(R.string.btn_confirm, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Re-checks before clearing the flag. A re-request goes out again,
								// or, when all are now granted, moveNextAct runs from inside
								// onCheckPermission.
								onCheckPermission();
								isAlertDialogShow = false;
							}
						});
					    builder.create().show();
					    isAlertDialogShow = true;
					}
				}
			}

			// Moves on only when no denial dialog was opened, that is, when every result was
			// granted.
			if (!isAlertDialogShow) moveNextAct(mIntent);
		}
	}

}
