/*
 * Lets the user turn on or off whether the customer's phone number must be confirmed, and saves
 * that choice to the server. The starting switch state and the payment entry come from the
 * incoming Intent. setViewData both draws the switch and flips mCheckFlag, so each call toggles
 * it. Saving calls InvoiceModel.editDispatch; on a state-1 reply the choice is stored in
 * preferences and returned to the caller.
 */
package cc.ewt.shop.insthub.shop.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cc.ewt.shop.R;
import com.androidquery.callback.AjaxStatus;
import cc.ewt.shop.insthub.BeeFramework.activity.BaseActivity;
import cc.ewt.shop.insthub.BeeFramework.model.BusinessResponse;
import cc.ewt.shop.insthub.shop.model.InvoiceModel;
import cc.ewt.shop.insthub.shop.protocol.PAYMENT;
import cc.ewt.shop.insthub.shop.protocol.STATUS;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改配送方式
 */
public class DispatchActivity extends BaseActivity implements
		BusinessResponse , View.OnClickListener{
	private final int	EDIT_DISPATCH	= 1;
	private ImageView back;
	private TextView title;
	private SharedPreferences shared;
	/**
	 * Kept so OnMessageResponse can store the saved choice.
	 */
	private SharedPreferences.Editor editor;
	private String mUserLogin;
	private String mClientKey;
	private InvoiceModel mInvoiceModel;
	/**
	 * Supplies pay_id for the save request, so the caller must pass a payment_entity extra.
	 */
	private PAYMENT	 mPaymentItem;
	private ImageView	mCheckBoxTelSure;
	private ImageView mIvSave;
	private Button mBtnSave;
	/**
	 * 开关下次要显示的状态，初始为是否需要确认客户手机号，默认为true
	 */
	private boolean	mCheckFlag = true;
	/**
	 * The state the switch currently shows; this is the value sent and saved, and after every
	 * setViewData call mCheckFlag holds its opposite.
	 */
	private boolean	mCheckPhone;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ship_layout);
		mActivityName = getString(R.string.dispatch_activity_name);
		initViews();
		Intent intent = getIntent();
		if(intent != null){
			mPaymentItem = (PAYMENT) intent.getSerializableExtra("payment_entity");
			mCheckFlag = intent.getBooleanExtra("KEY_SUBMIT_ORDER_SURE", true);
		}
		shared = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		editor = shared.edit();
		mUserLogin = shared.getString("userlogin", "");
		mClientKey = shared.getString("clientkey", "");
		mInvoiceModel = new InvoiceModel(this);
		mInvoiceModel.addResponseListener(this);
		// This first call draws the initial state and flips mCheckFlag for the next tap. Example:
		// extra true gives switch on, mCheckPhone true and mCheckFlag false; one tap then turns it
		// off.
		setViewData();
	}
	private void initViews() {
		title = (TextView) findViewById(R.id.top_view_text);
		title.setText(getString(R.string.balance_send_type));
		back = (ImageView) findViewById(R.id.top_view_back);
		mIvSave = (ImageView) findViewById(R.id.top_view_save);
		mBtnSave = (Button) findViewById(R.id.ship_btn_save);
		back.setOnClickListener(this);
		mIvSave.setOnClickListener(this);
		mBtnSave.setOnClickListener(this);
		mCheckBoxTelSure = (ImageView) findViewById(R.id.check_tel_alter);
		mCheckBoxTelSure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendAnalyticsEvents(DispatchActivity.this, getString(R.string.dispacth_phone_check));
				setViewData();
			}
		});
	}
	
	private void setViewData(){
		if(mCheckFlag){
			mCheckBoxTelSure.setBackgroundResource(R.drawable.switchon);
			mCheckPhone = true;
		}else{
			mCheckBoxTelSure.setBackgroundResource(R.drawable.switchoff);
			mCheckPhone = false;
		}
		mCheckFlag = !mCheckFlag;
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status,
								int returnType) throws JSONException {
		if (returnType == EDIT_DISPATCH) {
			STATUS responseState = STATUS.fromJson(jo);
			if (responseState != null && responseState.state == 1) {
				Intent intent = new Intent();
				intent.putExtra("KEY_SUBMIT_ORDER_SURE", mCheckPhone);
				// Stored under the same key as the Intent extra, so a later read of the preference
				// gets the value just saved.
				editor.putBoolean("KEY_SUBMIT_ORDER_SURE", mCheckPhone);
				editor.commit();
				// The result code is 1, not RESULT_OK, so the calling activity must test for 1.
				setResult(1, intent);
	            finish();
	             
			}
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_view_back:
			finish();
			break;
			case R.id.top_view_save:
			case R.id.ship_btn_save:
				// Both save views send the same request. pay_id is parsed as an int, so a null
				// payment entry or a non-numeric pay_id throws; the literal 1 and 0 arguments are
				// passed as they stand.
				int isPhone = mCheckPhone ? 1 : 0;
				mInvoiceModel.editDispatch(mUserLogin,mClientKey, 1, Integer.parseInt(mPaymentItem.pay_id), 0, isPhone, EDIT_DISPATCH);
				sendAnalyticsEvents(this,getString(R.string.dispacth_method_save));
		default:
			break;
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters so the model no longer calls back after the activity is gone.
		if(mInvoiceModel != null){
			mInvoiceModel.removeResponseListener(this);
		}
	}
	
}
