/*
 * Static helpers shared by screens: dp-to-pixel conversion, reading the stored login pair,
 * two-button confirm dialogs, two-colour HTML text, centred toasts, and starting another Activity
 * with optional extras. Each method works only on the Context or Activity passed in and keeps no
 * state.
 */
package cc.ewt.shop.insthub.shop.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.Pair;
import android.view.Gravity;

import cc.ewt.shop.R;
import cc.ewt.shop.insthub.BeeFramework.view.ToastView;
import cc.ewt.shop.insthub.shop.widget.CustomAlertDialog;

public class Tools {

    public static int dip2px(Context context, float dpValue){
        final float scale=context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel, e.g. 3dp at density 1.5
        // gives 4.5 + 0.5 = 5.
        return (int) (dpValue * scale + 0.5f);
    }

    public static Pair<String, String> obtainUserLogin(Context context) {
        // Reads the private "userInfo" preferences; first is the login and second the client key,
        // and each is "" when not stored.
        SharedPreferences shared = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        String userLogin = shared.getString("userlogin", "");
        String clientKey = shared.getString("clientkey", "");
        return new Pair<String, String>(userLogin, clientKey);
    }

    public static void alertDialog(Activity context
                            , DialogInterface.OnClickListener negativeListener
                            , String title
                            , String content) {
        // The confirm text and the caller's listener go on the negative button, while the positive
        // button, labelled cancel, only dismisses; setCancelable(true) also lets back close the
        // dialog.
        CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(context);
        CustomAlertDialog customDialog = builder.setTitle(title)
                .setMessage(content)
                .setPositiveButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss(); }
                })
                .setNegativeButton(R.string.dialog_ensure, negativeListener

                ).create();
        customDialog.setCancelable(true);
        customDialog.show();
    }

    public static void alertDialog(Activity context
                            , DialogInterface.OnClickListener negativeListener
                            , String title
                            , String content
                            , String ok
                            , String cancel) {
        // Same layout as the overload above but with caller-supplied labels: ok goes on the
        // negative button with the listener, and cancel goes on the positive button, which only
        // dismisses.
        CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(context);
        CustomAlertDialog customDialog = builder.setTitle(title)
                .setMessage(content)
                .setPositiveButton(cancel, new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss(); }
                })
                .setNegativeButton(ok, negativeListener
                ).create();
        customDialog.setCancelable(true);
        customDialog.show();
    }

    public static Spanned getGrayAndBlackText(String str1, String color1, String str2, String color2) {
        // str1 and str2 are inserted without escaping, so any markup they contain is parsed by
        // Html.fromHtml along with the two font tags.
        String source = "<font color='" + color1 +"'>" + str1+
                "</font><font color= '"+color2+"'>"+str2+"</font>";
        return Html.fromHtml(source);
    }

    public static void showToast(Context context, String content) {
        ToastView toast = new ToastView(context, content);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public static void jump(Activity context
                        , Class<? extends Activity> jumpTo
                        , Bundle data
                        , boolean isFinish
                        , boolean isForResult
                        , int requestCode
    ) {
        // The Bundle is attached only when non-null, and requestCode is used only when isForResult
        // is true; finish runs after the start call.
        Intent intent = new Intent(context, jumpTo);
        if (data != null) intent.putExtras(data);
        if(isForResult) context.startActivityForResult(intent, requestCode);
        else context.startActivity(intent);
        if (isFinish) context.finish();
    }

    public static void jump(Activity context
                            , Class<? extends Activity> jumpTo
                            , String key
                            , Object value
                            , boolean isFinish
                            , boolean isForResult
                            , int requestCode
    ) {
        Intent intent = new Intent(context, jumpTo);
        // Only Integer and String values become extras; any other type, or a null key or value,
        // starts the Activity with no extra.
        if (key != null && value != null) {
            if (value instanceof Integer) intent.putExtra(key, (Integer) value);
            else if (value instanceof String) intent.putExtra(key, (String) value);
        }
        if(isForResult) context.startActivityForResult(intent, requestCode);
        else context.startActivity(intent);
        if (isFinish) context.finish();
    }
}
