/*
 * Wraps one Toast made in the constructor. Each show reuses it, so gravity set beforehand applies.
 */
package cc.ewt.shop.insthub.BeeFramework.view;

import android.content.Context;
import android.widget.Toast;

/**
 * A short toast with the given text.
 */
public class ToastView {
	private Toast mToast;

	public ToastView(Context context, String text) {
		mToast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
	}

	public void setGravity(int gravity, int xOffset, int yOffset) {
		mToast.setGravity(gravity, xOffset, yOffset);
	}

	public void show() {
		mToast.show();
	}
}
