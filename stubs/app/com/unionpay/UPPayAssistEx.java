// Stand-in for com.unionpay.UPPayAssistEx, the entry class of the UnionPay mobile payment plug-in
// SDK (a billing service: the real one hands the order's tn to the UnionPay plug-in app, which takes
// the money). Nothing is paid here. startPay opens the stand-in plug-in screen
// (com.unionpay.uppay.PayActivity) for request code 10, and that screen answers the caller's
// onActivityResult with "pay_result" = "fail": not paid. Only a test's own call to answerNextPaid()
// makes the next answer "success"; even then no money moved, and the shop's server is told nothing
// it could take for a payment.
package com.unionpay;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.unionpay.uppay.PayActivity;

public class UPPayAssistEx {

    private static final int PLUGIN_VALID = 0;
    private static final int PLUGIN_NOT_INSTALLED = -1;
    private static final int REQUEST_CODE = 10;

    private static boolean sNextPaid;

    private UPPayAssistEx() {
    }

    /**
     * Starts the plug-in for the order whose pay serial is orderInfo. Returns 0 when the plug-in
     * screen was started, -1 when it is not there (not installed).
     */
    public static int startPay(Activity activity, String spId, String sysProvider, String orderInfo, String mode) {
        Intent intent = new Intent(activity, PayActivity.class);
        intent.putExtra(PayActivity.EXTRA_TN, orderInfo);
        intent.putExtra(PayActivity.EXTRA_MODE, mode);
        try {
            activity.startActivityForResult(intent, REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            return PLUGIN_NOT_INSTALLED;
        }
        return PLUGIN_VALID;
    }

    /** Installing the plug-in app is not possible here: nothing is installed. */
    public static boolean installUPPayPlugin(Context context) {
        return false;
    }

    /** For tests only: the next answer of the plug-in screen is "success" (once). */
    public static synchronized void answerNextPaid() {
        sNextPaid = true;
    }

    /** The answer for one payment: "success" once after answerNextPaid(), else "fail". */
    public static synchronized String takeAnswer() {
        String answer = sNextPaid ? "success" : "fail";
        sNextPaid = false;
        return answer;
    }
}
