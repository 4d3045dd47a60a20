/*
 * Opens the payment web page in a WebView, logging in with the stored user login and client key
 * and passing on the caller's redirect URL. Each navigation inside the page is intercepted. A URL
 * containing the success or delete marker opens OrderListActivity with a pay-state extra and
 * closes this screen; other URLs load in the same WebView. Pressing Back clears isAutoFlush so
 * later navigations are dropped, and opens OrderDetials for the order serial.
 */
package cc.ewt.shop.insthub.shop.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cc.ewt.shop.R;
import cc.ewt.shop.insthub.BeeFramework.activity.BaseActivity;
import cc.ewt.shop.insthub.shop.ProtocolConst;

public class EwtPayWebActivity extends BaseActivity {
	private WebView	webView;
	private String mUrlData;
	private SharedPreferences shared;
	private String mUserLogin;
	private String mClientKey;
	private String redirectURL;
	private String mOrderSerial;
	/**
	 * Set false by the Back key; once false, shouldOverrideUrlLoading loads nothing further.
	 */
	private boolean	isAutoFlush = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_web);
		
		Intent intent =getIntent();
		if(intent != null){
			shared = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
			mUserLogin = shared.getString("userlogin", "");
			mClientKey = shared.getString("clientkey", "");
			redirectURL = intent.getStringExtra("redirectURL");
			mOrderSerial = intent.getStringExtra("orderSerial");
		}
		initViews();
		setData();
		
	}

	@SuppressLint("SetJavaScriptEnabled") private void initViews() {
		findViewById(R.id.top_view).setVisibility(View.GONE);
		webView = (WebView) findViewById(R.id.pay_web);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(true);
	}

	private void setData() {
		// The query is joined by plain string concatenation onto ProtocolConst.EWTPAY, with the
		// login value appended directly after that constant.
		mUrlData = ProtocolConst.EWTPAY + mUserLogin
				+ "&cmd=login&client=myapi_ewt_cc" + "&session="
				+ mClientKey + "&redirectURL=" + redirectURL
				+ "&redirectdata=-1";

		webView.loadUrl(mUrlData);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (isAutoFlush) {
					// A success marker passes pay state "3" to the order list, and a delete marker
					// passes "0".
					if (url.contains("?objc_receive:Success")) {
						jumpIntoOrderList("3");
						EwtPayWebActivity.this.finish();
					} else if (url.contains("?objc_receive:Delete")) {
						jumpIntoOrderList("0");
						EwtPayWebActivity.this.finish();
					}else{
					view.loadUrl(url);
					}
				}
				// Returning true keeps the WebView from loading the URL itself, so with
				// isAutoFlush false the navigation is dropped.
				return true;

			}
		});
	}
	
	private void jumpIntoOrderList(String payState){
			sendAnalyticsEvent(getString(R.string.balance_back_order_list));
			Intent intent  = new Intent(this, OrderListActivity.class);
			// The pay state goes in as a String under JUMP_FLAG_FROM_FLAG.
			intent.putExtra("JUMP_FLAG_FROM_FLAG", payState);
			startActivity(intent);
			toast(EwtPayWebActivity.this, getString(R.string.personal_center));
			finish();
	} 
	
	private void sendAnalyticsEvent(String actionName){
		sendAnalyticsEvents(this, actionName);
	}
	
	@Override
	protected void onDestroy() {
		System.out.println("onDestroy");
		// Cache and history are cleared before the base class teardown.
		webView.clearCache(true);
		webView.clearHistory();
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// The flag is cleared before leaving so no page navigation during teardown can open
			// the order list.
			isAutoFlush = false;
			Intent intent  = new Intent(this, OrderDetials.class);
			intent.putExtra("key", mOrderSerial);
			finish();
			startActivity(intent);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
