/*
 * Shows a message in the framework's ToastView, centred on screen with no offset.
 */
package cc.ewt.shop.insthub.shop.utils;

import android.content.Context;
import android.view.Gravity;

import cc.ewt.shop.insthub.BeeFramework.view.ToastView;

public class ToastUtil {
	
	public static void toast(Context context, String message){
		ToastView toast = new ToastView(context, message);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

}
