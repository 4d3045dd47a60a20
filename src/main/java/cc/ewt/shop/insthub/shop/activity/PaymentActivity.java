/*
 * Lets the user pick a payment method from a fixed list and returns the choice to the caller.
 * onCreate takes the current PAYMENT from the "payment_entity" extra, falling back to pay_id "1",
 * then builds the list and gives it to a PaymentAdapter that reports checks back to this activity.
 * Both a checked row and the back arrow go through setResultData. That method saves the choice as
 * JSON in the userInfo preferences, returns RESULT_OK with the entity under "payment_entity", and
 * finishes.
 */
package cc.ewt.shop.insthub.shop.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cc.ewt.shop.R;
import cc.ewt.shop.insthub.BeeFramework.activity.BaseActivity;
import cc.ewt.shop.insthub.shop.adapter.PaymentAdapter;
import cc.ewt.shop.insthub.shop.model.InvoiceModel;
import cc.ewt.shop.insthub.shop.protocol.PAYMENT;
import cc.ewt.shop.insthub.shop.utils.StringUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentActivity extends BaseActivity implements PaymentAdapter.onCheckListener {

    /**
     * Selection passed in by the caller; it is returned unchanged when the user leaves by the back
     * arrow.
     */
    private PAYMENT mCurrentPayment;

    private ArrayList<PAYMENT> list = new ArrayList<PAYMENT>();
    private ListView listView;
    private ImageView back;
    private TextView title;
    private PaymentAdapter paymentAdapter;
    private SharedPreferences shared;
    /**
     * Editor created once in onCreate and reused by setResultData for each save.
     */
    private SharedPreferences.Editor editor;

    private InvoiceModel mInvoiceModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payment);
        mActivityName = getString(R.string.payment_activity_name);

        shared = getSharedPreferences("userInfo", MODE_PRIVATE);
        editor = shared.edit();
        Intent intent = getIntent();
        if (intent != null) {
            mCurrentPayment = (PAYMENT) intent.getSerializableExtra("payment_entity");
            // With no extra, the first method (pay_id "1", pay_type_one) is treated as the current
            // one.
            if (mCurrentPayment == null) {
                mCurrentPayment = new PAYMENT();
                mCurrentPayment.pay_id = "1";
                mCurrentPayment.pay_name = getResources().getString(R.string.pay_type_one);
            }
        }

        // 添加支付方式
        list.clear();
        // pay_id is i + 1, but only i = 0, 1 and 10 add a row, so the list holds ids "1", "2" and
        // "11" in that order. Case 1 runs on into default, which only breaks, so it still adds
        // exactly one item.
        for (int i = 0; i < 11; i++) {
            PAYMENT paymentItem = new PAYMENT();
            paymentItem.pay_id = (i + 1) + "";
            switch (i) {
                case 0:
                    paymentItem.pay_name = getResources().getString(R.string.pay_type_one);
                    list.add(paymentItem);
                    break;
                case 10:
                    paymentItem.pay_name = getResources().getString(R.string.pay_type_eleven);
                    list.add(paymentItem);
                    break;
                case 1:
                    paymentItem.pay_name = getResources().getString(R.string.pay_type_twelve);
                    list.add(paymentItem);

                default:
                    break;
            }
        }

        title = (TextView) findViewById(R.id.top_view_text);
        String pay = getBaseContext().getResources().getString(R.string.balance_pay);
        title.setText(pay);
        back = (ImageView) findViewById(R.id.top_view_back);
        back.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // The back arrow also reports RESULT_OK, carrying whichever payment was current on
                // entry.
                setResultData(mCurrentPayment);
            }
        });
        listView = (ListView) findViewById(R.id.payment_list);
        paymentAdapter = new PaymentAdapter(this, list, mCurrentPayment.pay_id);
        paymentAdapter.setOnCheckListener(this);
        listView.setAdapter(paymentAdapter);
    }

    @Override
    public void onCheck(PAYMENT paymentItem) {
        setResultData(paymentItem);
    }

    private void setResultData(PAYMENT paymentItem) {
        Intent intent = new Intent();
        intent.putExtra("payment_entity", paymentItem);
        // If toJson throws, nothing is saved to preferences, but the result is still set and the
        // screen still closes.
        try {
            JSONObject obj = paymentItem.toJson();
            String objStr = obj.toString();
            if (StringUtil.isNotEmpty(objStr)) {
                editor.putString("payment_entity", objStr);
                // commit writes synchronously, so the stored choice is on disk before finish runs.
                editor.commit();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        setResult(RESULT_OK, intent);
        finish();

    }


}
