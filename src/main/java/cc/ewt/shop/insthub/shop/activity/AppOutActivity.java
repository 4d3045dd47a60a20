/*
 * Shows a full-screen image, swapping the background when the "flag" extra is 1, swallows all key
 * presses and finishes once it stops.
 */
package cc.ewt.shop.insthub.shop.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ImageView;

import cc.ewt.shop.R;
import cc.ewt.shop.insthub.BeeFramework.activity.BaseActivity;

public class AppOutActivity extends BaseActivity {

	private ImageView mIvBg;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.appout);
		
		mIvBg = (ImageView) findViewById(R.id.bg);
		int flag = getIntent().getIntExtra("flag", 0);
		if(flag==1){
			mIvBg.setBackgroundResource(R.drawable.closed_ip4);
		}
	}

	
	
	/**
	 * Returning true consumes every key, Back included.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return true;
	}



	/**
	 * Finishing on stop means the screen never resumes after leaving the foreground.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		finish();
	}
	
	
}
