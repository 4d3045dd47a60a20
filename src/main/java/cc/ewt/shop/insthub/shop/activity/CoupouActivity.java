/*
 * Shows the signed-in user's coupons in a pull-to-refresh list and lets the user bind a new coupon
 * by its code. onCreate sets up the views, then initData reads the jump flag and stored
 * credentials and asks CouponModel for the list. Each model request carries a request code, and
 * OnMessageResponse uses that code to route the reply. The shared mCouponList backs the adapter
 * and is refilled from the model after each successful list reply. When opened with a non-zero
 * jump flag, tapping or binding a coupon runs useLogic, which can return that coupon to the
 * caller.
 */
package cc.ewt.shop.insthub.shop.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.ewt.shop.R;
import com.androidquery.callback.AjaxStatus;
import cc.ewt.shop.external.maxwin.view.XListView;
import cc.ewt.shop.insthub.BeeFramework.activity.BaseActivity;
import cc.ewt.shop.insthub.BeeFramework.model.BusinessResponse;
import cc.ewt.shop.insthub.shop.adapter.CouponAdapter;
import cc.ewt.shop.insthub.shop.model.CouponModel;
import cc.ewt.shop.insthub.shop.protocol.COUPON;
import cc.ewt.shop.insthub.shop.protocol.STATUS;
import cc.ewt.shop.insthub.shop.utils.StringUtil;
import cc.ewt.shop.insthub.shop.utils.Tools;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 优惠券
 */
public class CoupouActivity extends BaseActivity implements BusinessResponse, XListView.IXListViewListener, View.OnClickListener {
	/**
	 * 获取优惠券列表的请求code，用于{@link #OnMessageResponse}
	 */
	private final int	GET_COUPON_LIST	= 1;
	/**
	 * Request code for binding a coupon, routed in OnMessageResponse; it must stay different from
	 * GET_COUPON_LIST.
	 */
	private final int	ADD_COUPON		= 2;
	private ImageView	back;
	private TextView	title;
	private Button		addCoupouBtn;
	private EditText	coupouCodeEdt;
	private XListView	mLvCoupon;
	private SharedPreferences	shared;
	private String		mUserLogin;
	private String		mClientKey;
	private CouponModel mCouponModel;
	private CouponAdapter	coupouAdapter;
	/**
	 * The adapter holds this same list object, so it is changed in place with clear and addAll
	 * rather than replaced; onDestroy clears it and sets it to null.
	 */
	public ArrayList<COUPON> mCouponList = new ArrayList<COUPON>();
	/**
	 * 商品的总价格
	 */
	private double mGoodTotalPrice;
	/**
	 * Sent unchanged with every list request; nothing in this class changes it.
	 */
	private int mCouponType = 2;
	/**
	 * 跳转标识，0 只查看优惠券，非0 可选择使用优惠券
	 */
	private int mJumpFlag;
	
	private TextView mTvCouponTotal;
	private LinearLayout mNormalView;
	private LinearLayout mNoDataView;
	/**
	 * Filled in initData; keys are the result codes the bind reply can carry, as strings.
	 */
	private Map<String, String> errorMsgs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coupou_activity);
		mActivityName = getString(R.string.coupou_activity_name);
		initViews();
		initData();
		setViewVisible(true);
	}

	private void initViews() {
		back = (ImageView) findViewById(R.id.top_view_back);
		title = (TextView) findViewById(R.id.top_view_text);
		title.setText("优惠券");
		mNormalView = (LinearLayout) findViewById(R.id.coupon_normal_view);
		mNoDataView = (LinearLayout) findViewById(R.id.coupon_no_data_view);
		mTvCouponTotal = (TextView) findViewById(R.id.coupon_total_info);
		addCoupouBtn = (Button) findViewById(R.id.addCoupouBtn);
		coupouCodeEdt = (EditText) findViewById(R.id.coupouCodeEdt);

		back.setOnClickListener(this);
		addCoupouBtn.setOnClickListener(this);
		mLvCoupon = (XListView)findViewById(R.id.coupou_listView);
		mLvCoupon.setPullLoadEnable(false);
		mLvCoupon.setRefreshTime();
		// The id 1 passed here is handed back to onRefresh, which does not use it.
		mLvCoupon.setXListViewListener(this, 1);
		coupouAdapter = new CouponAdapter(this,mCouponList);
		mLvCoupon.setAdapter(coupouAdapter);
		mLvCoupon.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if(mJumpFlag != 0){
					sendAnalyticsEvents(CoupouActivity.this, getString(R.string.coupon_select));
					// 列表首行是下拉刷新的头部
					int couponIndex = position -1;
					// Taps on the header or any row past the data are ignored; for example
					// position 1 gives index 0, the first coupon.
					if(couponIndex >= 0 && couponIndex < mCouponList.size()){
						COUPON entity = mCouponList.get(couponIndex);
						useLogic(entity);
					}
				}
				
			}
		});
	}
	
	/**
	 * A null entity does nothing. UC_EndTime must be epoch milliseconds as a decimal string, or
	 * Long.parseLong throws. Example: with a goods total of 50.0, an unexpired coupon of amount 80
	 * shows the not-enough toast, while one of amount 30 is put in the result Intent under
	 * COUPON_ENTITY with RESULT_OK and the activity finishes.
	 */
	public void useLogic(COUPON entity){
		if(entity != null){
			long currentTime = new Date().getTime();
			long endTime = Long.parseLong(entity.UC_EndTime);
			if(currentTime > endTime){
			toast(CoupouActivity.this, getString(R.string.coupon_over_due));
			}else if(mGoodTotalPrice < entity.UC_CouponAmount){
			toast(CoupouActivity.this, getString(R.string.coupon_good_not_enough));
			}else{
				Intent intent = new Intent();
				intent.putExtra("COUPON_ENTITY", entity);
				setResult(RESULT_OK, intent);
	            finish();
			}
		}
	}

	private void initData() {
		Intent intent = getIntent();
		if(intent != null){
			// Only flag value 1 reads the goods total. Any other non-zero flag still allows
			// selection, but mGoodTotalPrice stays 0, so every coupon with a positive amount fails
			// the price check.
			mJumpFlag = intent.getIntExtra("JUMP_FLAG_FROM_FLAG", 0);
			if(mJumpFlag == 1){
				mGoodTotalPrice = intent.getDoubleExtra("coupon_good_total_price", 0);
			}
		}
		if(mJumpFlag == 0){
			addCoupouBtn.setText("添加");
		}else{
			addCoupouBtn.setText("使用");
		}
		// Credentials come from the userInfo preferences and default to empty strings when absent.
		shared = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		mUserLogin = shared.getString("userlogin", "");
		mClientKey = shared.getString("clientkey", "");
		mCouponModel = new CouponModel(this);
		// The listener is registered before the first request so the list reply reaches
		// OnMessageResponse.
		mCouponModel.addResponseListener(this);
		mCouponModel.getCouponList(mUserLogin, mClientKey,mCouponType, GET_COUPON_LIST);
		// Built after the list request is sent; it is read only when a bind reply arrives. A
		// result code outside 2 to 7 looks up null.
		errorMsgs = new HashMap<String,String>();
		errorMsgs.put("2","卡号和密码不存在");
		errorMsgs.put("3","优惠券不存在");
		errorMsgs.put("4","不在有效期");
		errorMsgs.put("5","已锁定,不能使用");
		errorMsgs.put("6","已被使用");
		errorMsgs.put("7","优惠券已经绑定");
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_view_back:
			finish();
			break;
		case R.id.addCoupouBtn:
			addCoupon();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Empty input only shows a toast; otherwise the model is asked to bind the code, and the reply
	 * arrives under ADD_COUPON.
	 */
	public void addCoupon(){
		String couponCode = coupouCodeEdt.getText().toString();
		if(StringUtil.isNotEmpty(couponCode)){
			mCouponModel.addCoupon(mUserLogin, mClientKey, couponCode, ADD_COUPON);
		}else{
			Tools.showToast(this, "您输入的优惠券序列号不能为空!");
		}
		
	}

	/**
	 * true shows the list area and hides the empty placeholder; false does the reverse.
	 */
	private void setViewVisible(boolean isVisible) {
		if(isVisible){
			mNoDataView.setVisibility(View.GONE);
			mNormalView.setVisibility(View.VISIBLE);
		}else{
			mNoDataView.setVisibility(View.VISIBLE);
			mNormalView.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters so the model no longer calls back into this finished activity.
		if(mCouponModel != null){
			mCouponModel.removeResponseListener(this);
		}
		if(mCouponList != null){
		mCouponList.clear();
		mCouponList = null;
		}
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status, int returnType) throws JSONException {
		if(returnType == GET_COUPON_LIST){
			// The refresh header is stopped before the state check, so it resets even when the
			// reply fails; on failure the old list stays on screen.
			mLvCoupon.stopRefresh();
			STATUS responseState = STATUS.fromJson(jo);
			if (responseState != null && responseState.state == 1) {
				mCouponList.clear();
				mCouponList.addAll(mCouponModel.mCouponList);
				if(mCouponList.size() > 0){
					setViewVisible(true);
					mTvCouponTotal.setText(String.format(getString(R.string.coupon_total_info), mCouponList.size()));
					coupouAdapter.notifyDataSetChanged();
				}else{
					
					setViewVisible(false);
				}
			}
		}else if(returnType == ADD_COUPON){
			STATUS responseState = STATUS.fromJson(jo);
			if (responseState != null && responseState.state == 1) {
				// The data field is parsed as a JSON object. A missing or empty result means the
				// bind worked: {"result":""} reloads the list and shows the success toast, while
				// {"result":"6"} shows the message mapped for code 6.
				JSONObject jsonObject = new JSONObject(responseState.data);
				String result = jsonObject.optString("result");
				if(result == null || result.equals("")){
					mCouponModel.getCouponList(mUserLogin, mClientKey,mCouponType, GET_COUPON_LIST);
					Tools.showToast(this, "绑定成功");
					if(mJumpFlag != 0){
						// In select mode the newly bound coupon from the model goes through the
						// same expiry and price checks and, if both pass, is returned to the
						// caller at once.
						useLogic(mCouponModel.addedCoupon);
					}
				}else{
					Tools.showToast(this, errorMsgs.get(result + ""));
				}
		}
	}
	}

	@Override
	public void onRefresh(int id) {
		// Pull-to-refresh sends the same list request as initData.
		mCouponModel.getCouponList(mUserLogin, mClientKey,mCouponType, GET_COUPON_LIST);
	}

	/**
	 * Left empty because pull-to-load is turned off in initViews.
	 */
	@Override
	public void onLoadMore(int id) {
		
		
	}
}
