package cc.ewt.shop.insthub.shop.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cc.ewt.shop.R;
import cc.ewt.shop.insthub.BeeFramework.activity.BaseActivity;
import cc.ewt.shop.insthub.shop.utils.KeyConstants;

/**
 * Shows a web page in the app: the "html" extra is either an address (loaded) or the page itself
 * (shown as HTML). "JUMP_FLAG_FROM_FLAG" (int) tells who opened it: 5 the find-password screen, which
 * shows the shop's PC site; 2 and 4 the cart screens, which show a pay page.
 */
public class PayWebActivity extends BaseActivity {

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_web);
		Intent intent = getIntent();
		int from = intent.getIntExtra("JUMP_FLAG_FROM_FLAG", 0);
		String html = intent.getStringExtra("html");
		mActivityName = getString(from == KeyConstants.JUMP_FLAG_FROM_FIND_PASSWORD ? R.string.find_password_title
				: R.string.pay_web_activity_name);

		((TextView) findViewById(R.id.top_view_text)).setText(mActivityName);
		findViewById(R.id.top_view_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		WebView webView = (WebView) findViewById(R.id.pay_web);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(true);
		webView.setWebViewClient(new WebViewClient());
		if (html == null) {
			return;
		}
		if (html.startsWith("http://") || html.startsWith("https://")) {
			webView.loadUrl(html);
		} else {
			webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
		}
	}
}
