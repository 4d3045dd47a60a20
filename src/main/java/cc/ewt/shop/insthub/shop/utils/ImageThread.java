/*
 * Fetches a bitmap from a URL on a background thread and posts it to the given Handler as one
 * message, with what set to 0 and the bitmap in obj.
 */
package cc.ewt.shop.insthub.shop.utils;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

/**
 * 从网络获取图片bitmap
 */
public class ImageThread extends Thread {

	private Handler mHand;
	private String mUrl;

	public ImageThread(String url, Handler hand) {
		mHand = hand;
		mUrl = url;
	}

	@Override
	public void run() {
		Bitmap bitmap = PhotoUtils.getBitmapFromNetwork(mUrl);
		Message msg = new Message();
		msg.obj = bitmap;
		msg.what = 0;
		mHand.sendMessage(msg);
	}

}
