/*
 * Reads both extras once in onCreate. The title also serves as the analytics page name, and the
 * top bar's back button closes the screen.
 */
package cc.ewt.shop.insthub.BeeFramework.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cc.ewt.shop.R;

/**
 * Shows the page of the "weburl" extra under the "webtitle" extra.
 */
public class WebViewActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_view_activity);
		mActivityName = getIntent().getStringExtra("webtitle");
		((TextView) findViewById(R.id.top_view_text)).setText(mActivityName);
		findViewById(R.id.top_view_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		WebView webView = (WebView) findViewById(R.id.web_view);
		// With a WebViewClient set, links the page opens load in this view rather than going to an
		// outside browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("weburl"));
	}
}
