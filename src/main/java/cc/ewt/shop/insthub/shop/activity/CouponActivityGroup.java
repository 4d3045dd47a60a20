/*
 * Hosts embedded copies of CoupouActivity inside a ScrollView, using the local activity manager of
 * an ActivityGroup. Each of the two buttons starts or reuses CoupouActivity under its own id,
 * "Module1" or "Module2". It then puts that activity's window decor view into the container in
 * place of what was shown before. The container stays empty until a button is tapped.
 */
package cc.ewt.shop.insthub.shop.activity;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ScrollView;

import cc.ewt.shop.R;

/**
 * 
 *         组内跳转Activity
 */
public class CouponActivityGroup extends ActivityGroup {

	private ScrollView container = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.coupon_group);

		container = (ScrollView) findViewById(R.id.containerBody);

		ImageView btnModule1 = (ImageView) findViewById(R.id.btnModule1);
		btnModule1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A ScrollView may have only one direct child, so the old view must be removed
				// before the new one is added.
				container.removeAllViews();
				// Under the "Module1" id the local activity manager reuses its embedded activity,
				// and FLAG_ACTIVITY_CLEAR_TOP is passed with the intent.
				container.addView(
						getLocalActivityManager()
								.startActivity(
										"Module1",
										new Intent(CouponActivityGroup.this,
												CoupouActivity.class)
												.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
								.getDecorView());
			}

		});

		ImageView btnModule2 = (ImageView) findViewById(R.id.btnModule2);
		btnModule2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				container.removeAllViews();
				// The separate "Module2" id keeps this copy of CoupouActivity apart from the first
				// one, though both start from the same class.
				container.addView(
						getLocalActivityManager()
								.startActivity(
										"Module2",
										new Intent(CouponActivityGroup.this,
												CoupouActivity.class)
												.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
								.getDecorView());// 使用容器来显示
			}

		});

	}

}
