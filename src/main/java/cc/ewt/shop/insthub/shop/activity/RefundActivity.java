/*
 * Lets the user file an after-sale request for an order passed in the intent: pick a type from a
 * dialog (repair, return or replacement), type a reason, and submit it through OrderModel.
 * onCreate runs initView, initData and initListener in that order, because initListener registers
 * on the OrderModel that initData creates. Replies come back through OnMessageResponse, keyed by
 * REP_TYPE_REFUND or REP_TYPE_RETURNS. On success it opens RepairsOrderListActivity and finishes
 * every activity in ShopApp.contextList, a list this activity joins in onCreate and leaves in
 * onDestroy.
 */
package cc.ewt.shop.insthub.shop.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.ewt.shop.R;
import com.androidquery.callback.AjaxStatus;
import cc.ewt.shop.insthub.BeeFramework.activity.BaseActivity;
import cc.ewt.shop.insthub.BeeFramework.model.BusinessResponse;
import cc.ewt.shop.insthub.shop.ShopApp;
import cc.ewt.shop.insthub.shop.model.OrderModel;
import cc.ewt.shop.insthub.shop.protocol.GOODORDER;
import cc.ewt.shop.insthub.shop.protocol.STATUS;
import cc.ewt.shop.insthub.shop.utils.DialogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class RefundActivity extends BaseActivity implements View.OnClickListener, BusinessResponse {

    /**
     * Type codes stored in mType and sent to applyReturns; the value "-1" in mType means no type
     * has been chosen yet.
     */
    private static final String FLAG_REPAIRS = "1";// 维修
    private static final String FLAG_REFUND = "0"; // 退款
    private static final String FLAG_RETURNS = "2";// 退货
    private static final String FLAG_REPLACEMENT = "3";// 换货
    /**
     * Request tags: refunds use 3, while returns, replacements and repairs all share 2.
     * OnMessageResponse branches on them.
     */
    private static final int REP_TYPE_REFUND = 3;
    private static final int REP_TYPE_RETURNS = 2;

    private TextView mTVTitle;
    private EditText mETRefundReason;
    private LinearLayout mLayoutApplyRefund;
    private Button mBtnSubmit;
    private Dialog mCustomDialog;
    private View mDialogView;
    private TextView mTvRefundType;
    private TextView mTvTypeRepairs; // 维修
    private TextView mTvTypeReturn; // 退货
    private TextView mTvTypeReplacement; // 换货
    private GOODORDER mOrder;
    private String mType; // 维修、退款、退货、换货
    private SharedPreferences sharedPreference;
    private String mUserLogin; // 用户名
    private OrderModel mOrderModel; // 用于提交维修

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.refund_activity);
        mActivityName = getString(R.string.refund_activity_name);
        ShopApp.contextList.add(this);
        initView();
        initData();
        initListener();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        // "-1" marks that no type is chosen; submit refuses with a toast until a dialog option
        // replaces it.
        mType = "-1";
        mTVTitle = (TextView) findViewById(R.id.top_view_text);
        mTVTitle.setText(R.string.refund_order_feedback_title);

        mETRefundReason = (EditText) findViewById(R.id.refund_content);
        mLayoutApplyRefund = (LinearLayout) findViewById(R.id.layout_apply_refund);
        mBtnSubmit = (Button) findViewById(R.id.submit);
        mTvRefundType = (TextView) findViewById(R.id.refund_type);

        // Inflated once here. The option TextViews are looked up in this dialog view, not in the
        // activity layout, and initListener wires them to this activity.
        mDialogView = LayoutInflater.from(this).inflate(R.layout.refund_dialog, null);
        mTvTypeRepairs = (TextView) mDialogView.findViewById(R.id.dialog_type_repairs);
        mTvTypeReturn = (TextView) mDialogView.findViewById(R.id.dialog_type_return);
        mTvTypeReplacement = (TextView) mDialogView
                .findViewById(R.id.dialog_type_replacement);
        // Dialog width is seven eighths of the screen, with the integer division done first. A
        // ScreenWidth of 1080 gives 135 * 7 = 945; a width of 1000 gives 125 * 7 = 875.
        mCustomDialog = DialogUtil.createDialog(this, mDialogView, ShopApp.ScreenWidth / 8 * 7, true);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit:
                String content = mETRefundReason.getText().toString();
                // The reason text must be non-empty before the type is checked. With both present,
                // the request goes out and an analytics event matching the type is sent.
                if (content != null && content.length() > 0) {
                    if (mType.equals("-1")) {
                        toast(this, R.string.refund_order_no_type_tips);
                        return;
                    }
                    String eventId = "";
                    if (mType.equals(FLAG_REFUND)) {// 选择了退款
                        eventId = getString(R.string.refund_exit_pay); // 退款的统计
                        mOrderModel.applyRefundments(mUserLogin, mOrder, content, REP_TYPE_REFUND);
                    } else if (mType.equals(FLAG_RETURNS) || mType.equals(FLAG_REPLACEMENT) || mType.equals(FLAG_REPAIRS)) {// 退货功能点击
                        if (mType.equals(FLAG_RETURNS)) { // 退货
                            eventId = getString(R.string.refund_exit_good); // 退货的统计
                        } else { // 换货，维修
                            eventId = getString(R.string.refund_eixt_change); // 换货，维修的统计
                        }
                        // applyReturns receives the type code, but not the reason text typed
                        // above.
                        mOrderModel.applyReturns(mType, mUserLogin, mOrder, REP_TYPE_RETURNS);
                    }
                    sendAnalyticsEvents(this, eventId);
                } else {
                    toast(this, R.string.refund_order_no_content_tips);
                }
                break;

            case R.id.layout_apply_refund:
                // Opens the type chooser. Each option below sets the label, closes the dialog and
                // stores its code in mType.
                mCustomDialog.show();
                break;

            case R.id.dialog_type_repairs:
                mTvRefundType.setText(R.string.refund_order_type_repair);
                mCustomDialog.dismiss();
                mType = FLAG_REPAIRS;
                break;

            case R.id.dialog_type_return:
                mTvRefundType.setText(R.string.refund_order_type_return);
                mCustomDialog.dismiss();
                mType = FLAG_RETURNS;
                break;

            case R.id.dialog_type_replacement:
                mTvRefundType.setText(R.string.refund_order_type_replacement);
                mCustomDialog.dismiss();
                mType = FLAG_REPLACEMENT;
                break;

            default:
                break;
        }
    }

    /**
     * 控件初始化点击监听事件
     */
    private void initListener() {
        mBtnSubmit.setOnClickListener(this);
        mLayoutApplyRefund.setOnClickListener(this);
        // Relies on mOrderModel, so this must run after initData.
        mOrderModel.addResponseListener(this);
        mTvTypeRepairs.setOnClickListener(this);
        mTvTypeReturn.setOnClickListener(this);
        mTvTypeReplacement.setOnClickListener(this);
    }

    /**
     * 从前一个页面获取用户信息和订单信息
     */
    private void initData() {
        mOrderModel = new OrderModel(this);
        // The order arrives serialized under "order"; getSerializableExtra returns null if the
        // caller passed none.
        mOrder = (GOODORDER) getIntent().getSerializableExtra("order");
        sharedPreference = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        // Empty string when no login name is stored.
        mUserLogin = sharedPreference.getString("userlogin", "");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registration from onCreate and the listener added in initListener.
        ShopApp.contextList.remove(this);
        if (mOrderModel != null) {
            mOrderModel.removeResponseListener(this);
        }
    }

    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status, int returnType)
            throws JSONException {
        // In both branches, a state of 1 means the server handled the call. The result field
        // inside data then decides success ("1") or failure. Any other state shows nothing.
        if (returnType == REP_TYPE_RETURNS) {
            STATUS responseStatus = STATUS.fromJson(jo);
            if (responseStatus.state == 1) {
                // data holds a JSON-encoded string, so it is parsed a second time to reach result.
                String dataJsonObject = jo.getString("data");
                JSONObject orderData = new JSONObject(dataJsonObject);
                String result = orderData.getString("result");
                String repcode = orderData.getString("repcode");

                if (result.equals("1")) {
                    toast(this, R.string.refund_order_result_ok);
                    Intent intent = new Intent(this, RepairsOrderListActivity.class);
                    intent.putExtra("JUMP_FLAG_FROM_FLAG", "4");
                    startActivity(intent);
                    // The order list is started first; then every activity registered in
                    // ShopApp.contextList is finished, this one included.
                    for (int i = 0; i < ShopApp.contextList.size(); i++) {
                        Activity act = ShopApp.contextList.get(i);
                        act.finish();
                    }
                    overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                } else {
                    toast(this, R.string.refund_order_result_fail);
                }
            }
        } else if (returnType == REP_TYPE_REFUND) {
            STATUS responseStatus = STATUS.fromJson(jo);
            if (responseStatus.state == 1) {
                // Same parsing as the returns branch, but only result is read.
                String dataJsonObject = jo.getString("data");
                JSONObject orderData = new JSONObject(dataJsonObject);
                String result = orderData.getString("result");

                if (result.equals("1")) {
                    toast(this, "退款申请成功");
                    Intent intent = new Intent(this, RepairsOrderListActivity.class);
                    intent.putExtra("JUMP_FLAG_FROM_FLAG", "4");
                    startActivity(intent);
                    for (int i = 0; i < ShopApp.contextList.size(); i++) {
                        Activity act = ShopApp.contextList.get(i);
                        act.finish();
                    }
                    overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                } else {
                    toast(this, "退款申请失败");
                }
            }
        }
    }
}
