/*
 * Builds a centered Dialog around a caller-supplied view, using the app's dialog style. The caller
 * chooses the window width, and a single flag controls both dismissal by an outside touch and
 * dismissal by the back key.
 */
package cc.ewt.shop.insthub.shop.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cc.ewt.shop.R;

/**
 * 创建Dialog工具类
 */
public class DialogUtil {

    public static Dialog createDialog(Context context, View mainView, int width, boolean cancel) {
        Dialog customDialog = new Dialog(context, R.style.dialog);
        customDialog.setContentView(mainView);
        // 获取Dialog布局
        Window dialogWindow = customDialog.getWindow();
        // 获取Dialog布局参数
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // 设置Dialog位置
        dialogWindow.setGravity(Gravity.CENTER);
        // 设置Dialog布局参数
        lp.width = width; // 宽
        // The changed width only reaches the window once the params are written back here.
        dialogWindow.setAttributes(lp);
        customDialog.setCanceledOnTouchOutside(cancel); // 设置点击屏幕Dialog是否消失
        customDialog.setCancelable(cancel); // 设置手机返回键Dialog是否消失

        // The dialog is returned without being shown; the caller decides when to show it.
        return customDialog;
    }

}
