/*
 * Shows the user agreement screen from its layout, with the agreement title both stored as
 * mActivityName and shown in the top bar; tapping the top bar's back control closes it.
 */
package cc.ewt.shop.insthub.shop.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cc.ewt.shop.R;
import cc.ewt.shop.insthub.BeeFramework.activity.BaseActivity;

/**
 * 用户协议, opened from the registration screen's remark.
 */
public class UserAgreementActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_agreement_activity);
		mActivityName = getString(R.string.user_agreement_title);

		((TextView) findViewById(R.id.top_view_text)).setText(R.string.user_agreement_title);
		// finish() only ends this activity, so the user goes back to the screen that opened it.
		findViewById(R.id.top_view_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
