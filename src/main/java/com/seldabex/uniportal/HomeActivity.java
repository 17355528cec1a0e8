/*
 * Fragment that hosts the portal WebView for MainVPActivity and decides where each link goes:
 * logout URLs go back to MainVPActivity, http and https pages stay in the WebView, and other
 * schemes go to whatever app handles them. A URL requested before the view exists is kept in
 * mPendingUrl and shown by onResume. With nothing pending, onResume loads the activity's mUrl, but
 * only while mCurrentUrl is still empty, so a page already shown is not reloaded on every resume.
 */
package com.seldabex.uniportal;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

/**
 * MainVPActivity 의 포털 화면: 포털 페이지를 보여주는 WebView 프래그먼트.
 */
public class HomeActivity extends Fragment {

	private final MainVPActivity activity;
	WebView mWebView;
	String mCurrentUrl = "";
	private String mPendingUrl;

	public HomeActivity(MainVPActivity activity) {
		this.activity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mWebView = new WebView(activity);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setDomStorageEnabled(true);
		mWebView.getSettings().setUserAgentString(mWebView.getSettings().getUserAgentString() + " UNIPORTAL-Android");
		mWebView.setWebChromeClient(new WebChromeClient());
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 로그아웃은 MainVPActivity 의 onNewIntent 가 처리한다
				if (url.contains("logout")) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url), activity, MainVPActivity.class);
					// CLEAR_TOP together with SINGLE_TOP delivers the intent to the MainVPActivity
					// already on the stack rather than creating another one.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
					return true;
				}
				if (url.startsWith("http://") || url.startsWith("https://")) {
					show(url);
					return true;
				}
				// Schemes such as tel: or mailto: are handed to another app; when none can take
				// the link, the exception is logged and the link is still consumed, so the WebView
				// never tries to load it.
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (Exception e) {
					e.printStackTrace();
				}
				return true;
			}
		});
		mWebView.addJavascriptInterface(new JavaScriptInterface(activity), "Android");
		return mWebView;
	}

	/**
	 * 보여줄 페이지를 정한다. 화면이 아직 없으면 onResume 에서 보여준다.
	 */
	public void setMyUrl(String url) {
		mPendingUrl = url;
		if (mWebView != null) {
			showPendingUrl();
		}
	}

	public void loadUrl(String url, Activity context) {
		setMyUrl(url);
	}

	public boolean canGoBack() {
		return mWebView != null && mWebView.canGoBack();
	}

	public void goBack() {
		mWebView.goBack();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mWebView == null) {
			return;
		}
		if (mPendingUrl != null) {
			showPendingUrl();
		} else if ("".equals(mCurrentUrl) && !"".equals(activity.mUrl)) {
			show(activity.mUrl);
		}
	}

	private void showPendingUrl() {
		String url = mPendingUrl;
		mPendingUrl = null;
		show(url);
	}

	private void show(String url) {
		mCurrentUrl = url;
		mWebView.loadUrl(url);
	}
}
