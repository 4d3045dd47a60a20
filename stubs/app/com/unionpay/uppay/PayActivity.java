// Stand-in for the UnionPay plug-in's pay screen (com.unionpay.uppay.PayActivity, in the UnionPay
// plug-in app). It takes no money: it closes at once and answers its caller with "pay_result" =
// "fail" (not paid), or "success" once after a test called UPPayAssistEx.answerNextPaid().
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.unionpay.UPPayAssistEx;

public class PayActivity extends Activity {

    public static final String EXTRA_TN = "tn";
    public static final String EXTRA_MODE = "mode";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent data = new Intent();
        data.putExtra("pay_result", UPPayAssistEx.takeAnswer());
        setResult(RESULT_OK, data);
        finish();
    }
}
