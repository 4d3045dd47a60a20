/*
 * Fills a static page from resources: a title bar with a back button, the app name, and a version
 * line formatted from PackageUtil's version name.
 */
package cc.ewt.shop.insthub.shop.activity;

import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cc.ewt.shop.R;
import cc.ewt.shop.insthub.BeeFramework.activity.BaseActivity;
import cc.ewt.shop.insthub.shop.utils.PackageUtil;

/**
 * 关于我们: the app's name and version.
 */
public class AboutAppActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_app_activity);
		mActivityName = getString(R.string.setting_about);

		((TextView) findViewById(R.id.top_view_text)).setText(R.string.setting_about);
		findViewById(R.id.top_view_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		((TextView) findViewById(R.id.about_app_name)).setText(R.string.app_name);
		// If the lookup throws, the stack trace is printed and this initial value goes into the
		// format below, so the screen still opens.
		String versionName = "";
		try {
			versionName = PackageUtil.getVersionName();
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		((TextView) findViewById(R.id.about_app_version)).setText(getString(R.string.about_app_version, versionName));
	}
}
