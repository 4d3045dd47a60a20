/*
 * Gives each screen a shared image loader, a main-thread handler and toast helpers, and reports
 * page analytics. A subclass should set mActivityName in onCreate, because onResume and onPause
 * report page start and page end under that name along with the session resume and pause.
 */
package cc.ewt.shop.insthub.BeeFramework.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import cc.ewt.shop.insthub.shop.utils.ToastUtil;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

/**
 * Base of the screens: image loader, handler, toasts and page analytics under mActivityName.
 */
public class BaseActivity extends Activity {
	/**
	 * Null until a subclass assigns it; the analytics calls read it at each resume and pause.
	 */
	protected String mActivityName;
	protected ImageLoader mImageLoader = ImageLoader.getInstance();
	protected Handler mHandler = new Handler();

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mActivityName);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mActivityName);
		MobclickAgent.onPause(this);
	}

	public void toast(Context context, String message) {
		ToastUtil.toast(context, message);
	}

	public void toast(Context context, int resId) {
		toast(context, context.getString(resId));
	}

	/**
	 * Empty ids are clicks that have no event; they are dropped.
	 */
	public void sendAnalyticsEvents(Context context, String eventId) {
		// Null ids are skipped as well as empty ones. Each kept event is sent twice: once under
		// its id alone and once with the label "button".
		if (eventId != null && eventId.length() > 0) {
			MobclickAgent.onEvent(context, eventId);
			MobclickAgent.onEvent(context, eventId, "button");
		}
	}
}
