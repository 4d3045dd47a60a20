/*
 * Fragment counterpart of the base screen. A subclass sets mActivityName, and onResume and onPause
 * report page start and page end under it. Unlike the activity base, it reports no session resume
 * or pause.
 */
package cc.ewt.shop.insthub.BeeFramework.fragment;

import android.content.Context;
import android.support.v4.app.Fragment;

import cc.ewt.shop.insthub.shop.utils.ToastUtil;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

/**
 * Base of the tab pages: image loader, toasts and page analytics under mActivityName.
 */
public class BaseFragment extends Fragment {
	protected String mActivityName;
	protected ImageLoader mImageLoader = ImageLoader.getInstance();

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mActivityName);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mActivityName);
	}

	public void toast(Context context, String message) {
		ToastUtil.toast(context, message);
	}

	/**
	 * The id is resolved through the given context before the text is shown.
	 */
	public void toast(Context context, int resId) {
		toast(context, context.getString(resId));
	}
}
