/*
 * A WeChat callback activity that keeps the behaviour inherited from WXCallbackActivity. Its start
 * and share-completion hooks add nothing, and onComplete ignores the platform, code and entity it
 * is given.
 */
package cc.ewt.shop.wxapi;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity implements SocializeListeners.SnsPostListener{

	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
	}

}
