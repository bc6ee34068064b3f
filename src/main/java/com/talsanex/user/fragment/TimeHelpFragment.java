/*
 * Shows a web page in a WebView and passes the device's country to it through the page's
 * JavaScript function set_location. onCreateView first sets up and loads the web view, then
 * initData starts a location client that reports every ten seconds. Each successful location
 * stores country and city in shared preferences, keeps the country in a field and calls
 * set_location. Each finished page load calls set_location again with that field, so a page loaded
 * before any location gets the default country. The client lives until onDestroyView.
 */
package com.talsanex.user.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.talsanex.user.R;
import com.talsanex.user.util.Util;

import org.json.JSONObject;

public class TimeHelpFragment extends Fragment implements View.OnClickListener{
	private Context mContext;
	private View view;
	private WebView webView;
	/**
	 * Created in initData, so it exists only after onCreateView has run.
	 */
	public AMapLocationClient mLocationClient = null;
	public AMapLocationListener mLocationListener = new AMapLocationListener() {
		@Override
		public void onLocationChanged(AMapLocation amapLocation) {
			if (amapLocation != null) {
				// Error code 0 means success. Any other code is only logged; country and the page
				// stay unchanged.
				if (amapLocation.getErrorCode() == 0) {
					amapLocation.getLocationType();
					country = amapLocation.getCountry();
					String city = amapLocation.getCity();
					Util.putSharedPref(getActivity(), "location_country", country);
					Util.putSharedPref(getActivity(), "location_city", city);
					// JSONObject.quote wraps the value in double quotes and escapes it, so it
					// reaches the script as one string literal; a null country becomes "".
					webView.loadUrl("javascript:set_location(" + JSONObject.quote(country) + ")");
				} else {
					Log.e("AmapError", "location Error, ErrCode:"
							+ amapLocation.getErrorCode() + ", errInfo:"
							+ amapLocation.getErrorInfo());
				}
			}
		}
	};
	public AMapLocationClientOption mLocationOption = null;

	private String cachePath;

	private static final String APP_CACAHE_DIRNAME = "/webcache";
	/**
	 * Used for set_location until the first successful location replaces it.
	 */
	private String country = "中国";

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
	}
	@SuppressLint("SetJavaScriptEnabled") @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_timehelp, container, false);
		initView();
		initData();
		return view;
	}
	private void initData() {
		mLocationClient = new AMapLocationClient(getActivity());
		mLocationClient.setLocationListener(mLocationListener);
		mLocationOption = new AMapLocationClientOption();
		mLocationOption
				.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
		mLocationOption.setNeedAddress(true);
		mLocationOption.setWifiActiveScan(true);
		mLocationOption.setMockEnable(false);
		// 10000 ms gives a new result about every ten seconds while the client runs.
		mLocationOption.setInterval(10000);
		mLocationClient.setLocationOption(mLocationOption);
		// Started only after the options are set, so the first request already uses them.
		mLocationClient.startLocation();
		
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The client made with the view ends with it, so no fix reaches a dead web view.
		mLocationClient.onDestroy();
	}
	private void initView() {
		webView = (WebView) view.findViewById(R.id.jsb_webview);
		webView.loadUrl("https://www.portal.example/index.do");
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// The progress dialog opens at each page start and closes on finish or on error.
				Util.startProgressDialog(getActivity(), "正在加载，请稍后", true);
				super.onPageStarted(view, url, favicon);
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				Util.stopProgressDialog();
				super.onPageFinished(view, url);
				// Runs after every load, so a reloaded page gets the latest known country again.
				webView.loadUrl("javascript:set_location(" + JSONObject.quote(country) + ")");
			}
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				Util.stopProgressDialog();
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});
		WebSettings setting = webView.getSettings();
		webView.setWebChromeClient(new WebChromeClient());
		setting.setJavaScriptEnabled(true);
		setting.setAppCacheEnabled(true);
		setting.setDomStorageEnabled(true);
		// Private app directory named "cache", used as the web view's app cache location.
		cachePath = getActivity().getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
		setting.setAppCachePath(cachePath);
		// 1024 * 1024 * 8 = 8,388,608 bytes, that is 8 MiB of app cache.
		setting.setAppCacheMaxSize(1024 * 1024 * 8);
		// LOAD_DEFAULT lets the web view use cached content as the response headers allow.
		setting.setCacheMode(WebSettings.LOAD_DEFAULT);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}
}
