package cc.ewt.shop.insthub.shop.utils;

import android.app.ProgressDialog;
import android.content.Context;

import cc.ewt.shop.R;

/**
 * The waiting dialog shown while a page or the cart loads.
 */
public class CustomProgressDialog extends ProgressDialog {

	public CustomProgressDialog(Context context) {
		super(context);
	}

	public static CustomProgressDialog createCustomProgressDialog(Context context) {
		CustomProgressDialog dialog = new CustomProgressDialog(context);
		dialog.setMessage(context.getString(R.string.loading));
		return dialog;
	}
}
