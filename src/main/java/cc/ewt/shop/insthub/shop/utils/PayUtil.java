/*
 * Starts a UnionPay payment for a transaction number and reports its result in dialogs, both tied
 * to the Activity given at construction. doPay hands the number to UPPayAssistEx.startPay and,
 * when the plugin is missing or outdated, asks the user whether to install it. payResult later
 * reads the result Intent and shows a matching message.
 */
package cc.ewt.shop.insthub.shop.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.unionpay.UPPayAssistEx;

public class PayUtil {
	private String mMode = "01";
	private String testTN = "201402121817310036712";
	private Activity mActivity;
	
	//PLUGIN_VALID : 0 - 已安装
	private static final int PLUGIN_VALID = 0;
	//PLUGIN_NOT_INSTALLED : -1 - 未安装
	private static final int PLUGIN_NOT_INSTALLED = -1;
	//PLUGIN_NEED_UPGRADE : 2 - 需要升级
	private static final int PLUGIN_NEED_UPGRADE = 2;
	
	public PayUtil(Activity activity){
		mActivity = activity;
	}
	
	public void doPay(String tn, DialogInterface.OnClickListener sureOnclickListener, DialogInterface.OnClickListener cancelOnclickListener){
		boolean isDevelop = PackageUtil.getConfigBoolean("developing");
		// The mode string passed to startPay follows the "developing" config flag: "01" when it is
		// set, "00" otherwise, so the field's initial value is always replaced before use.
		mMode = isDevelop ? "01" : "00";
		try {
			int ret = UPPayAssistEx.startPay(mActivity, null, null, tn, mMode);
			// Only return codes 2 and -1 prompt; 0 and any other code show nothing here. The
			// caller's confirm listener sits in the negative-button slot labelled 确定, the cancel
			// listener in the positive slot.
			if(ret == PLUGIN_NEED_UPGRADE || ret == PLUGIN_NOT_INSTALLED){
				AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
				builder.setTitle("提示");
				builder.setMessage("完成购买需要安装银联支付控件，是否安装？");
				builder.setNegativeButton("确定", sureOnclickListener);
				builder.setPositiveButton("取消", cancelOnclickListener);
				builder.create().show();
			}
		} catch (Exception e) {
			// Any exception from the plugin call is reduced to a toast telling the user to pay on
			// a PC.
			ToastUtil.toast(mActivity, "银联手机接口异常，请到PC端支付");
		}
	}
	
	public void payResult(Intent intent,  DialogInterface.OnClickListener sureOnclickListener){
		if (intent != null) {
			String msg = "";
			// Matching ignores case; a result other than success, fail or cancel leaves the
			// message empty, but the dialog still shows.
			String str = intent.getExtras().getString("pay_result");
			if (str.equalsIgnoreCase("success")) {
				msg = "支付成功！";
			} else if (str.equalsIgnoreCase("fail")) {
				msg = "支付失败！";
			} else if (str.equalsIgnoreCase("cancel")) {
				msg = "用户取消了支付";
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
			builder.setTitle("支付结果通知");
			builder.setMessage(msg);
			builder.setInverseBackgroundForced(true);
			builder.setNegativeButton("确定", sureOnclickListener);
			builder.create().show();
		}
	}
	
}
