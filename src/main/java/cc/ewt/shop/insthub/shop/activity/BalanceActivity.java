/*
 * Drives the checkout screen for a cart list passed in through the launching intent. It shows
 * totals and the chosen address, payment method, invoice and coupon, and lets the user change each
 * one through child activities whose results come back in onActivityResult. Submitting takes two
 * server calls: editDispatch answers with EDIT_DISPATCH_METHOD, which then sends
 * submitShopCarOrder, answered with SUBMIT_ORDER_CAR_LIST. Every model reply goes through
 * OnMessageResponse, sorted by its returnType code. The "userInfo" preferences hold the login,
 * client key, cached default address, payment entity and confirm flag, and they are read and
 * written across the screen.
 */
package cc.ewt.shop.insthub.shop.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cc.ewt.shop.R;
import com.androidquery.callback.AjaxStatus;
import cc.ewt.shop.insthub.BeeFramework.activity.BaseActivity;
import cc.ewt.shop.insthub.BeeFramework.model.BusinessResponse;
import cc.ewt.shop.insthub.shop.adapter.SubmitOrderShopCarItemAdapter;
import cc.ewt.shop.insthub.shop.fragment.MainTabActivity;
import cc.ewt.shop.insthub.shop.model.AddressModel;
import cc.ewt.shop.insthub.shop.model.InvoiceModel;
import cc.ewt.shop.insthub.shop.model.OrderModel;
import cc.ewt.shop.insthub.shop.model.ShoppingCartModel;
import cc.ewt.shop.insthub.shop.protocol.ADDRESS;
import cc.ewt.shop.insthub.shop.protocol.BONUS;
import cc.ewt.shop.insthub.shop.protocol.COUPON;
import cc.ewt.shop.insthub.shop.protocol.INVOICE;
import cc.ewt.shop.insthub.shop.protocol.PAYMENT;
import cc.ewt.shop.insthub.shop.protocol.SHIPPING;
import cc.ewt.shop.insthub.shop.protocol.STATUS;
import cc.ewt.shop.insthub.shop.protocol.UserShopCarsList;
import cc.ewt.shop.insthub.shop.utils.PayUtil;
import cc.ewt.shop.insthub.shop.utils.StringUtil;
import cc.ewt.shop.insthub.shop.widget.CustomAlertDialog;

import com.unionpay.UPPayAssistEx;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for its own clicks and for model replies; the activity both sends the requests and
 * handles their results.
 */
public class BalanceActivity extends BaseActivity implements View.OnClickListener, BusinessResponse {

	/**
	 * Return-type code for the cart-list reply, also used as the Handler message code; it shares
	 * the value 1 with REQUEST_CODE_FROM_ADDRESS_MANAGER, but request codes and return types are
	 * matched in separate methods.
	 */
	private static final int MSG_GET_CAR_LIST = 1;

	// 结算清单中的地址选择
	private final int REQUEST_CODE_FROM_ADDRESS_MANAGER = 1;

	private final int REQUEST_CODE_FROM_PAYMENT_ACTIVITY = 2;

	private final int REQUEST_CODE_FROM_SHIP_ACTIVITY = 3;

	/**
	 * Static flag set to true once a submit reply reports success with an order serial, or reports
	 * state 0.
	 */
	public static boolean SUBMIT_ORDER_CHANGE = false;

	private final int REQUEST_CODE_FROM_INVOICE_ACTIVITY = 4;

	private final int REQUEST_CODE_FROM_COUPON = 5;

	private final int REQUEST_CODE_FROM_INTEGRAL = 6;

	private final int REQUEST_CODE_FROM_CHECK_ORDER = 7;

	// 从新添加地址过来
	private final int REQUEST_CODE_FROM_ADDRESS_ADD = 8;

	/**
	 * Request code used by onActivityResult to read "pay_result" and pass it to PayUtil.
	 */
	private final int REQUEST_CODE_FROM_PAY = 10;

	private PayUtil mPayUtil;

	private int totalCount;
	/**
	 * 获取购物车
	 */
	private final int GET_CAR_LIST = MSG_GET_CAR_LIST;
	/**
	 * 提交订单时，给服务器传从购物车过来商品列表 */
	private final int SUBMIT_ORDER_CAR_LIST = 2;

	/**
	 * 提交订单后返回的结果判断支付的类型
	 */
	private final int CHECK_ORDER = 3;

	/**
	 * Return type for the pay-success report; its reply routes to the order list according to
	 * mPayResult.
	 */
	private final int PAY_SUCCESS_TO_SERVER = 4;

	/**
	 * Return type for the editDispatch call; its reply is what actually sends the order.
	 */
	private final int EDIT_DISPATCH_METHOD = 5;

	/**
	 * Return type for the address-list request made when no default address is cached.
	 */
	private final int REP_TYPE_ADDRESS_LIST = 6;

	/**
	 * Goods total shown as the payable amount; coupon amounts are subtracted only for display,
	 * never from this field.
	 */
	private double totalPrice;

	/**
	 * Sum of per-item coupons after setData, or the single chosen coupon's amount after a coupon
	 * pick replaces it.
	 */
	private double totalCouponPrice;

	private double totalGoodsPrice;

	/**
	 * Caller tag from the intent extra "JUMP_FLAG_FROM_FLAG"; it picks whether an address is also
	 * read from the intent.
	 */
	private String mJumpFrom;

	/**
	 * Set before leaving for an outside payment page or plugin install, so that the next onResume
	 * routes to the order list.
	 */
	private boolean mIsPaySuccess = false;

	private TextView mTitle;

	private String mClientKey;

	private String mUserLogin;

	private COUPON mCouponItem;

	private ADDRESS mAddressItem;

	private AddressModel mAddressModel;

	private InvoiceModel mInvoiceModel;

	private ShoppingCartModel mShoppingCartModel;

	private OrderModel mOrderModel;

	/**
	 * Order serial, payment serial and payment URL, all taken from a successful submit reply.
	 */
	private String mOrderSerial, mPayserial, payurl;

	/**
	 * Payment outcome string read from the pay result intent; compared case-insensitively with
	 * "success", "fail" and "cancel".
	 */
	private String mPayResult;

	private SharedPreferences shared;
	private SharedPreferences.Editor editor;

	private LinearLayout user;
	private TextView mTvName;
	private TextView mTvPhoneNum;
	private TextView mTvAddress;
	private LinearLayout mLayoutPay;
	private TextView mTvPayType;
	private LinearLayout mLayoutDis;
	private TextView mTvDisType;
	private LinearLayout mLayoutInvoice;
	private TextView mTvInvoiceType;
	private TextView mTvInvoiceTitle;
	private TextView mTvInvoiceContent;
	private LinearLayout mViewCoupon;
	private TextView mTvCouponName;
	private EditText mEtRemark;
	private ListView mLVShopCar;
	private SubmitOrderShopCarItemAdapter mShopCarAdapter;
	private TextView mTvPostPrice;
	private TextView mTvCouponTotal;
	private TextView mTvOrderPrice;
	private TextView mTvTotalPrice;
	private FrameLayout mLayoutSubmit;

	/**
	 * Whether the dispatch method needs a second confirmation; it is sent as 1 or 0 in
	 * editDispatch.
	 */
	private boolean mIsPhoneSure;

	private CustomAlertDialog mDialog;

	// 没有默认收货地址时提示去管理地址的对话框
	private CustomAlertDialog mCustomDialog;

	// 商品列表
	private ArrayList<UserShopCarsList> mGoodList = new ArrayList<UserShopCarsList>();

	// 支付方式实体 在跳转支付方式时需要判断对应
	private PAYMENT paymentItem;

	private INVOICE mInvoice;

	// 选择的物流方式
	private SHIPPING shipping;

	private BONUS selectedBONUS;

	/**
	 * Runs setData on the main thread when the cart-list reply reports state 1.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case GET_CAR_LIST:
				setData();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.balance);
		mActivityName = getString(R.string.balance_activity_name);
		mPayUtil = new PayUtil(this);

		// Login and client key are read once here and sent with every order request.
		shared = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		editor = shared.edit();

		mUserLogin = shared.getString("userlogin", "");
		mClientKey = shared.getString("clientkey", "");

		mTitle = (TextView) findViewById(R.id.top_view_text);
		mTitle.setText(getString(R.string.balance_title));

		user = (LinearLayout) findViewById(R.id.balance_user);
		mTvName = (TextView) findViewById(R.id.balance_name);
		mTvPhoneNum = (TextView) findViewById(R.id.balance_phoneNum);
		mTvAddress = (TextView) findViewById(R.id.balance_address);
		mLayoutPay = (LinearLayout) findViewById(R.id.balance_pay);
		mTvPayType = (TextView) findViewById(R.id.balance_pay_type);
		mLayoutDis = (LinearLayout) findViewById(R.id.balance_send_method);
		mTvDisType = (TextView) findViewById(R.id.balance_dis_type);
		mLayoutInvoice = (LinearLayout) findViewById(R.id.balance_invoice);
		mTvInvoiceType = (TextView) findViewById(R.id.submit_invoice_type);
		mTvInvoiceTitle = (TextView) findViewById(R.id.submit_invoice_title);
		mTvInvoiceContent = (TextView) findViewById(R.id.submit_invoice_content);
		mViewCoupon = (LinearLayout) findViewById(R.id.balance_coupon);
		mTvCouponName = (TextView) findViewById(R.id.balance_coupon_name);
		mEtRemark = (EditText) findViewById(R.id.et_remark);
		mLVShopCar = (ListView) findViewById(R.id.submit_list_shop_car);
		mTvCouponTotal = (TextView) findViewById(R.id.tv_submit_order_coupon_price);
		mViewCoupon = (LinearLayout) findViewById(R.id.balance_coupon);
		mTvOrderPrice = (TextView) findViewById(R.id.tv_submit_order_price);
		mTvTotalPrice = (TextView) findViewById(R.id.tv_submit_order_total_price);
		mTvPostPrice = (TextView) findViewById(R.id.tv_submit_order_post_price);
		mLayoutSubmit = (FrameLayout) findViewById(R.id.balance_submit);

		user.setOnClickListener(this);
		mLayoutPay.setOnClickListener(this);
		mLayoutDis.setOnClickListener(this);
		mLayoutInvoice.setOnClickListener(this);
		mViewCoupon.setOnClickListener(this);
		mLayoutSubmit.setOnClickListener(this);

		Intent intent = getIntent();
		if (intent != null) {
			mJumpFrom = intent.getStringExtra("JUMP_FLAG_FROM_FLAG");
			// An empty or missing tag leaves mGoodList as the empty list built at declaration, so
			// totals come out as zero.
			if (StringUtil.isNotEmpty(mJumpFrom)) {
				if (mJumpFrom.equals("JUMP_FLAG_FROM_ADD_ADDRESS_ACTIVITY")) {
					setAddress(intent);
					mGoodList = (ArrayList<UserShopCarsList>) intent.getSerializableExtra("balance_list");
				} else if (mJumpFrom.equals("JUMP_FLAG_FROM_SHOP_CART_FRAGMENT")
						|| mJumpFrom.equals("JUMP_FLAG_FROM_SHOP_CART_ACTIVITY")) {
					// 从购物车过来初始化购物车数据
					mGoodList = (ArrayList<UserShopCarsList>) intent.getSerializableExtra("balance_list");
				}
			}
		}

		// 初始化没有默认收货地址时的提示对话框
		mCustomDialog = new CustomAlertDialog.Builder(this)
				.setTitle(getString(R.string.balance_customalertdialog_title))
				.setMessage(R.string.balance_customalertdialog_msg)
				.setPositiveButton(getString(R.string.balance_customalertdialog_btn), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(BalanceActivity.this, AddressManageActivity.class);
						startActivity(intent);
					}
				}).create();
		// Not cancellable, so the user has to go to address management when no default address
		// exists.
		mCustomDialog.setCancelable(false);

		// The address model must exist before setAddressInfo, because a missing cached address
		// starts an address-list request.
		mAddressModel = new AddressModel(this);
		mAddressModel.addResponseListener(this);
		// 初始化地址
		setAddressInfo();
		// 初始化支付方式
		setPayViewInfo();
		// 初始化发票信息
		setInvoiceInfo();

		if (mShoppingCartModel == null) {
			mShoppingCartModel = new ShoppingCartModel(this);
			mShoppingCartModel.addResponseListener(this);
		}
		// 获取商品价格数量总额等
		setData();
		mShopCarAdapter = new SubmitOrderShopCarItemAdapter(this, mGoodList);
		mLVShopCar.setAdapter(mShopCarAdapter);

		mOrderModel = new OrderModel(this);
		mOrderModel.addResponseListener(this);

		mInvoiceModel = new InvoiceModel(this);
		mInvoiceModel.addResponseListener(this);

	}

	@Override
	public void onClick(View v) {
		// Stays empty when a click does not reach an event-setting branch, for example a submit
		// while one is already running.
		String eventId = "";
		switch (v.getId()) {
		case R.id.balance_user:

			Intent intent = new Intent(BalanceActivity.this, AddressManageActivity.class);
			// The int request code is passed as the flag, whereas onCreate reads this extra as a
			// String.
			intent.putExtra("JUMP_FLAG_FROM_FLAG", REQUEST_CODE_FROM_ADDRESS_MANAGER);
			startActivityForResult(intent, REQUEST_CODE_FROM_ADDRESS_MANAGER);
			eventId = getString(R.string.blance_user);
			break;
		case R.id.balance_pay:

			intent = new Intent(BalanceActivity.this, PaymentActivity.class);
			if (paymentItem == null) {
				intent.putExtra("payment_entity", paymentItem);
			} else {
				intent.putExtra("payment_entity", paymentItem);
			}
			startActivityForResult(intent, REQUEST_CODE_FROM_PAYMENT_ACTIVITY);
			eventId = getString(R.string.balance_pay);
			break;
		case R.id.balance_send_method:
			// A dispatch choice depends on the payment method, so it is blocked until one is set.
			if (paymentItem != null) {
				intent = new Intent(BalanceActivity.this, DispatchActivity.class);
				intent.putExtra("payment_entity", paymentItem);
				intent.putExtra("KEY_SUBMIT_ORDER_SURE", mIsPhoneSure);
				startActivityForResult(intent, REQUEST_CODE_FROM_SHIP_ACTIVITY);
			} else {
				toast(this, R.string.submit_order_choose_payment);
			}

			eventId = getString(R.string.balance_send_method);
			break;
		case R.id.balance_invoice:
			intent = new Intent(BalanceActivity.this, InvoiceActivity.class);
			startActivityForResult(intent, REQUEST_CODE_FROM_INVOICE_ACTIVITY);
			eventId = getString(R.string.balance_invoice);
			break;
		case R.id.balance_coupon:
			intent = new Intent(BalanceActivity.this, CoupouActivity.class);
			// Passes the goods total so the coupon screen can filter by order amount.
			intent.putExtra("JUMP_FLAG_FROM_FLAG", 1);
			intent.putExtra("coupon_good_total_price", totalPrice);
			startActivityForResult(intent, REQUEST_CODE_FROM_COUPON);
			eventId = getString(R.string.balance_coupon);
			break;
		case R.id.balance_submit:
			// 提交商品购物信息
			if (mAddressItem == null) {
				toast(this, R.string.submit_order_choose_address);
				return;
			} else if (paymentItem == null) {
				toast(this, R.string.submit_order_choose_payment);
				return;
			} else if ((mAddressItem.URA_City.indexOf(getString(R.string.balance_check_address)) < 0)) {
				if (paymentItem.pay_name.indexOf(getString(R.string.balance_check_payment)) >= 0) {
					toast(this, R.string.balance_check_address_and_payment);
					return;
				}
			}
			// Guard against double submission; it is reset only when the SUBMIT_ORDER_CAR_LIST
			// reply arrives.
			if (!mIsSubmitOrder) {
				mIsSubmitOrder = true;
				// 配送方式是否需要二次确认发货【用于货到付款】；1 ：确认；0：不确认
				int confirm = mIsPhoneSure ? 1 : 0;
				// pay_id must be numeric text or parseInt throws; the reply with
				// EDIT_DISPATCH_METHOD then sends the order itself.
				mInvoiceModel.editDispatch(mUserLogin, mClientKey, 1, Integer.parseInt(paymentItem.pay_id), 0, confirm,
						EDIT_DISPATCH_METHOD);

				eventId = getString(R.string.balance_submit);
			}
			break;
		}
		sendAnalyticsEvent(eventId);
	}

	// -------------------------------------------------------------------------------------------------------------------
	// 配置购物车列表相关信息
	// -------------------------------------------------------------------------------------------------------------------
	private boolean mIsSubmitOrder;

	/**
	 * Returns false only when both arguments are present, the payment is_cod is "1" and the
	 * shipping support_cod is "0"; for example, cash-on-delivery with a shipping method marked "0"
	 * gives false.
	 */
	public boolean checkCashOnDeliverOk(PAYMENT pay, SHIPPING shipping) {
		return pay == null || shipping == null || !pay.is_cod.equals("1") || !shipping.support_cod.equals("0");
	}

	// 计算各部分的价格
	private void setData() {
		// Only totalGoodsPrice is reset; totalCount and totalCouponPrice keep adding on every
		// call.
		totalGoodsPrice = 0;
		if (mGoodList != null) {
			int goodSize = mGoodList.size();
			for (int i = 0; i < goodSize; i++) {
				UserShopCarsList shopCar = mGoodList.get(i);
				// Quantity and price are strings, so non-numeric values throw. Example: items (qty
				// "2", price "10.5") and (qty "1", price "3") give 2*10.5 + 1*3 = 24.0, added
				// through StringUtil.doubleAdd.
				int goodNum = Integer.valueOf(shopCar.USCQuantity);
				totalCount += goodNum;
				totalGoodsPrice = StringUtil.doubleAdd(totalGoodsPrice,
						Double.valueOf(shopCar.USCProductPrice) * goodNum);
				totalCouponPrice += Float.valueOf(shopCar.USCCoupon);
			}
			totalPrice = totalGoodsPrice;
		}
		String goodsPrice = String.format(getString(R.string.submit_order_total_goods_price_mark),
				StringUtil.formatToMoney(totalGoodsPrice));
		mTvOrderPrice.setText(goodsPrice);
		mTvCouponTotal.setText(String.format(getString(R.string.submit_order_total_coupon_mark),
				StringUtil.formatToMoney(totalCouponPrice)));
		// Postage is always shown as zero here.
		mTvPostPrice.setText(String.format(getString(R.string.submit_order_total_post_mark),
				StringUtil.formatToMoney(0.0)));
		mTvTotalPrice.setText(String.format(getString(R.string.submit_order_total_submit_order_price_mark),
				StringUtil.formatToMoney(totalPrice)));
	}

	// 配置默认的地址信息
	private void setAddressInfo() {
		// Shows the in-memory address if one exists; otherwise it falls back to the cache, which
		// calls back here only after it has found an address, so the two calls cannot loop.
		if (mAddressItem != null) {
			mTvName.setText(mAddressItem.URA_RecName);
			mTvPhoneNum.setText(mAddressItem.URA_Mobile);
			String addressStr = getAddress(mAddressItem);
			mTvAddress.setText(addressStr);
		} else {
			getAddInfoFromShare();
		}
	}

	/**
	 * The cached default address is JSON stored under "address_model_person_name"; when it is
	 * missing, an async address-list request goes out and REP_TYPE_ADDRESS_LIST fills the address
	 * later.
	 */
	private void getAddInfoFromShare() {
		String addressDefault = shared.getString("address_model_person_name", "");
		try {
			if (StringUtil.isNotEmpty(addressDefault)) {
				JSONObject object = new JSONObject(addressDefault);
				mAddressItem = ADDRESS.fromJson(object);
				// A cached address makes the no-address prompt unnecessary, for example after
				// returning from adding one.
				if (mCustomDialog.isShowing()) {
					mCustomDialog.dismiss();
				}
			} else {
				mAddressModel.getAddressList(shared.getString("userlogin", ""), REP_TYPE_ADDRESS_LIST);
			}
			if (mAddressItem != null) {
				setAddressInfo();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 配置地址信息
	private String getAddress(ADDRESS addressModel) {
		StringBuffer sbf = new StringBuffer();
		// Joins province, city, area and street with single spaces.
		sbf.append(addressModel.URA_Province + " ");
		sbf.append(addressModel.URA_City + " ");
		sbf.append(addressModel.URA_Area + " ");
		sbf.append(addressModel.URA_Address);
		return sbf.toString();
	}

	// 配置支付方式信息
	private void setPayViewInfo() {
		// Order of choice: in-memory payment, then the cached "payment_entity" JSON, then a
		// built-in default with pay_id "1", which is cached at once.
		if (paymentItem != null) {
			mTvPayType.setText(paymentItem.pay_name);
		} else {
			// 从shared里面获取信息
			String payment = shared.getString("payment_entity", "");
			if (StringUtil.isNotEmpty(payment)) {
				try {
					JSONObject object = new JSONObject(payment);
					paymentItem = PAYMENT.fromJson(object);
					if (paymentItem != null) {
						mTvPayType.setText(paymentItem.pay_name);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				paymentItem = new PAYMENT();
				paymentItem.pay_id = "1";
				paymentItem.pay_name = getResources().getString(R.string.pay_type_one);
				mTvPayType.setText(paymentItem.pay_name);
				try {
					JSONObject obj = paymentItem.toJson();
					String objStr = obj.toString();
					if (StringUtil.isNotEmpty(objStr)) {
						editor.putString("payment_entity", objStr);
						editor.commit();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		// Runs on every call, including after a payment pick, so the confirm flag is reloaded from
		// preferences (default true) each time.
		mIsPhoneSure = shared.getBoolean("KEY_SUBMIT_ORDER_SURE", true);
	}

	// 配置默认的发票信息
	private void setInvoiceInfo() {
		// All three invoice lines are forced visible before their texts are set.
		mTvInvoiceTitle.setVisibility(View.VISIBLE);
		mTvInvoiceType.setVisibility(View.VISIBLE);
		mTvInvoiceContent.setVisibility(View.VISIBLE);
		if (mInvoice != null) {
			// Only type 1 has a label; other values leave the previous text in place.
			if (mInvoice.UII_InvoiceType == 1) {
				mTvInvoiceType.setText(getString(R.string.submit_order_invoice_type_title)
						+ getString(R.string.invoice_type_item));
			}
			if (mInvoice.UII_InvoiceHead == 1) {
				mTvInvoiceTitle.setText(getString(R.string.submit_order_invoice_title_title)
						+ getString(R.string.invoice_title_item_person));
			} else if (mInvoice.UII_InvoiceHead == 2) {
				mTvInvoiceTitle.setText(getString(R.string.submit_order_invoice_title_title)
						+ getString(R.string.invoice_title_item_company));
			}
			// Content is matched against the fixed server strings; an unmatched value leaves the
			// previous text.
			if (mInvoice.UII_InvoinceContent.equals("明细")) {
				mTvInvoiceContent.setText(getString(R.string.submit_order_invoice_content_title)
						+ getString(R.string.invoice_content_item_detail));
			} else if (mInvoice.UII_InvoinceContent.equals("办公用品")) {
				mTvInvoiceContent.setText(getString(R.string.submit_order_invoice_content_title)
						+ getString(R.string.invoice_content_item_office));
			} else if (mInvoice.UII_InvoinceContent.equals("电脑配件")) {
				mTvInvoiceContent.setText(getString(R.string.submit_order_invoice_content_title)
						+ getString(R.string.invoice_content_item_pc));
			} else if (mInvoice.UII_InvoinceContent.equals("耗材")) {
				mTvInvoiceContent.setText(getString(R.string.submit_order_invoice_content_title)
						+ getString(R.string.invoice_content_item_goods));
			}
		} else {
			mTvInvoiceType.setText(getString(R.string.submit_order_invoice_type_title)
					+ getString(R.string.invoice_type_item));
			mTvInvoiceTitle.setText(getString(R.string.submit_order_invoice_title_title)
					+ getString(R.string.invoice_title_item_person));
			mTvInvoiceContent.setText(getString(R.string.submit_order_invoice_content_title)
					+ getString(R.string.invoice_content_item_detail));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Returning from an external payment step always ends on the order list.
		if (mIsPaySuccess) {
			mIsPaySuccess = false;
			jumpIntoOrderList("0");
		} else {
			// Static flag raised elsewhere when an address changes; the cached default is reloaded
			// and the flag cleared.
			if (AddressDetailActivity.UPDATE_ADDRESS_FLAG) {
				getAddInfoFromShare();
				AddressDetailActivity.UPDATE_ADDRESS_FLAG = false;
			}
		}
	}

	/**
	 * Only replaces the stored intent; the extras are not processed again after onCreate.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		setIntent(intent);
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status, int returnType) throws JSONException {
		if (returnType == GET_CAR_LIST) {
			STATUS res_status = STATUS.fromJson(jo);
			if (res_status != null && res_status.state == 1) {
				mHandler.sendEmptyMessage(GET_CAR_LIST);
			}
		} else if (returnType == SUBMIT_ORDER_CAR_LIST) {
			STATUS responseStatus = STATUS.fromJson(jo);
			if (responseStatus != null && responseStatus.state == 1) {
				// data holds a JSON string; a missing key makes getString throw, and the exception
				// goes out of this method.
				JSONObject responseStr = new JSONObject(responseStatus.data);
				mOrderSerial = responseStr.getString("orderserial");
				mPayserial = responseStr.getString("payserial");
				payurl = responseStr.getString("payurl");
				String result = responseStr.getString("result");
				// 提交成功后
				if (StringUtil.isNotEmpty(result) && StringUtil.isNotEmpty(mOrderSerial)) {
					SUBMIT_ORDER_CHANGE = true;
					// 提交成功后更新购物车的数量
					if (Integer.parseInt(result) == 1) {
						if (ShoppingCartModel.getInstance().goods_num >= totalCount) {
							ShoppingCartModel.getInstance().goods_num -= totalCount;
						}
						// 针对银联支付
						if (paymentItem.pay_id.equals("11")) {
							final CustomAlertDialog dialog = new CustomAlertDialog.Builder(BalanceActivity.this)
									.setTitle(R.string.successful_operation).setMessage(R.string.pay_or_not)
									.setPositiveButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
											jumpIntoOrderList("0");
										}
									}).setNegativeButton(R.string.dialog_ensure, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
											try {
												mPayUtil.doPay(mPayserial, new installPayClickListener(),
														new uninstallPayclickListener());
												sendAnalyticsEvent(getString(R.string.balance_pay_into));
											} catch (Exception e) {
											}
										}
									}).create();
							dialog.setCancelable(true);
							dialog.show();
						} else if (paymentItem.pay_id.equals("2")) {
							final CustomAlertDialog dialog = new CustomAlertDialog.Builder(BalanceActivity.this)
									.setTitle(R.string.successful_operation).setMessage(R.string.pay_or_not)
									.setPositiveButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
											jumpIntoOrderList("0");
										}
									}).setNegativeButton(R.string.dialog_ensure, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
											mIsPaySuccess = true;
											// 需要判断payurl是否为空

											if (StringUtil.isNotEmpty(payurl)) {
												Intent intent = new Intent(BalanceActivity.this,
														EwtPayWebActivity.class);

												try {
													intent.putExtra("redirectURL",
															URLEncoder.encode(payurl, "utf8"));
													intent.putExtra("orderSerial", mOrderSerial);
												} catch (UnsupportedEncodingException e) {
													e.printStackTrace();
												}
												startActivity(intent);
												finish();
											} else {
												toast(BalanceActivity.this, R.string.pay__error);
											}
										}
									}).create();
							dialog.setCancelable(true);
							dialog.show();
						} else {
							showArrivePayDialog();
						}
					}
				}
			} else if (responseStatus != null && responseStatus.state == 0) {
				String errorMsg = responseStatus.msg;
				if (StringUtil.isNotEmpty(errorMsg)) {
					toast(this, errorMsg);
				}
				SUBMIT_ORDER_CHANGE = true;
			}
			// 重新提交
			mIsSubmitOrder = false;
		} else if (returnType == PAY_SUCCESS_TO_SERVER) {
			// success goes to order-list flag "3", while fail or cancel go to "0"; any other value
			// only clears the result and finishes.
			if (mPayResult.equalsIgnoreCase("success")) {
				jumpIntoOrderList("3");
			} else if (mPayResult.equalsIgnoreCase("fail")) {
				jumpIntoOrderList("0");
			} else if (mPayResult.equalsIgnoreCase("cancel")) {
				jumpIntoOrderList("0");
			}
			mPayResult = "";
			finish();
		} else if (returnType == EDIT_DISPATCH_METHOD) {
			// 提交商品及支付和配送和发票
			mShoppingCartModel.submitShopCarOrder(mClientKey, mUserLogin, mAddressItem, paymentItem, mInvoice,
					mCouponItem, mEtRemark.getText().toString(), "", mGoodList, SUBMIT_ORDER_CAR_LIST);
		} else if (returnType == REP_TYPE_ADDRESS_LIST) {
			// Cleared first, so only an address flagged default in the new list is kept.
			mAddressItem = null;
			if (mAddressModel.addressList.size() > 0) {
				for (ADDRESS item : mAddressModel.addressList) {
					// The first default address is used and cached as JSON for later screens and
					// visits.
					if (item.URA_IsDefault) {
						try {
							mAddressItem = item;
							setAddressInfo();
							editor.putString("address_model_person_name", item.toJson().toString());
							editor.commit();
							break;
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
			// 没有默认地址时提示去添加
			if (mAddressItem == null) {
				mTvName.setText("");
				mCustomDialog.show();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		switch (requestCode) {
		case REQUEST_CODE_FROM_ADDRESS_MANAGER:
			// setAddress ignores a null intent, so backing out keeps the current address.
			setAddress(intent);
			break;
		case REQUEST_CODE_FROM_PAYMENT_ACTIVITY:
			if (intent != null) {
				// A non-null PAYMENT is shown directly; a null one makes setPayViewInfo fall back
				// to the cache.
				paymentItem = (PAYMENT) intent.getSerializableExtra("payment_entity");
				setPayViewInfo();
			}
			break;
		case REQUEST_CODE_FROM_SHIP_ACTIVITY:
			if (intent != null) {
				// The extra defaults to false when it is missing from the returned intent.
				mIsPhoneSure = intent.getBooleanExtra("KEY_SUBMIT_ORDER_SURE", false);
			}
			break;
		case REQUEST_CODE_FROM_INVOICE_ACTIVITY:
			if (intent != null) {
				mInvoice = (INVOICE) intent.getSerializableExtra("KEY_SUBMIT_ORDER_INVOICE");
				setInvoiceInfo();
			}
			break;
		case REQUEST_CODE_FROM_COUPON:
			if (intent != null) {
				mCouponItem = (COUPON) intent.getSerializableExtra("COUPON_ENTITY");
				// The coupon replaces any per-item coupon sum. Example: totalPrice 24.0 with a 5
				// coupon shows 19.0, and totalPrice stays 24.0, so picking another coupon does not
				// stack.
				mTvCouponName.setText(getResources().getString(R.string.money_mark) + mCouponItem.UC_Amount);
				totalCouponPrice = mCouponItem.UC_Amount;
				mTvCouponTotal.setText(String.format(getString(R.string.submit_order_total_coupon_mark),
						StringUtil.formatToMoney(totalCouponPrice)));
				double total = StringUtil.doubleSub(totalPrice, totalCouponPrice);
				mTvTotalPrice.setText(String.format(getString(R.string.submit_order_total_submit_order_price_mark),
						StringUtil.formatToMoney(total)));
			}
			break;
		case REQUEST_CODE_FROM_INTEGRAL:
			break;
		case REQUEST_CODE_FROM_ADDRESS_ADD:
			if (intent != null) {

				// Coming back from adding an address asks the cart model for a check with
				// CHECK_ORDER; this listener handles no reply with that code.
				mShoppingCartModel.checkOrder(CHECK_ORDER);

			}
			break;
		case REQUEST_CODE_FROM_PAY:
			if (intent != null) {
				Bundle extras = intent.getExtras();
				// Reads the payment outcome before PayUtil shows its result dialog, whose listener
				// acts on mPayResult.
				mPayResult = extras.getString("pay_result");
				mPayUtil.payResult(intent, new PaySureDialogOnclickListener());
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Order-success dialog for methods with no online payment step; it cannot be dismissed without
	 * a choice.
	 */
	private void showArrivePayDialog() {
		final CustomAlertDialog dialog = new CustomAlertDialog.Builder(BalanceActivity.this)
				.setTitle(R.string.balance_submit_order_success)
				.setPositiveButton(R.string.balance_look_order, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						jumpIntoOrderList("0");
					}
				}).setNegativeButton(R.string.go_home, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent intent = new Intent(BalanceActivity.this, MainTabActivity.class);
						// CLEAR_TOP returns to an existing main tab screen by removing the
						// activities above it.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						finish();
					}
				}).create();
		dialog.setCancelable(false);
		dialog.show();
	}

	private void setAddress(Intent intent) {
		if (intent != null) {
			// Reads the "address_model" extra; a missing one leaves the previous address in place.
			mAddressItem = (ADDRESS) intent.getSerializableExtra("address_model");
			if (mAddressItem != null) {
				setAddressInfo();
			}
		}
	}

	/**
	 * Opens the order list with a String tab flag ("0" or "3" here), shows a toast and finishes
	 * this screen.
	 */
	private void jumpIntoOrderList(String flag) {
		sendAnalyticsEvent(getString(R.string.balance_back_order_list));
		// 去某一个订单列表的fragment
		Intent intent = new Intent(BalanceActivity.this, OrderListActivity.class);
		intent.putExtra("JUMP_FLAG_FROM_FLAG", flag);
		startActivity(intent);
		toast(this, getString(R.string.personal_center));
		finish();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears and drops the list, and detaches from the models so later replies do not reach
		// this activity.
		if (mGoodList != null) {
			mGoodList.clear();
			mGoodList = null;
		}

		if (mShoppingCartModel != null) {
			mShoppingCartModel.removeResponseListener(this);
		}

		if (mInvoiceModel != null) {
			mInvoiceModel.removeResponseListener(this);
		}
		if (mAddressModel != null) {
			mAddressModel.removeResponseListener(this);
		}
	}

	private void sendAnalyticsEvent(String eventId) {
		sendAnalyticsEvents(this, eventId);
	}

	/**
	 * Handles the PayUtil result dialog: a success reports the order serial to the server, whose
	 * reply finishes in OnMessageResponse; any other outcome goes to order list "0".
	 */
	private class PaySureDialogOnclickListener implements android.content.DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			if (mPayResult.equalsIgnoreCase("success")) {
				// 调用接口，提醒服务器支付状态
				mOrderModel.paySuccessToServer(mClientKey, mUserLogin, mOrderSerial, PAY_SUCCESS_TO_SERVER);
				sendAnalyticsEvent(getString(R.string.balance_pay_success));
			} else {
				jumpIntoOrderList("0");
			}
		}
	}

	/**
	 * Sets mIsPaySuccess before starting the UnionPay plugin install, so that coming back to this
	 * screen goes to the order list.
	 */
	private class installPayClickListener implements android.content.DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			mIsPaySuccess = true;
			UPPayAssistEx.installUPPayPlugin(BalanceActivity.this);
			dialog.dismiss();
		}
	}

	/**
	 * Dismisses the dialog and goes to order list "0" without paying.
	 */
	private class uninstallPayclickListener implements android.content.DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			jumpIntoOrderList("0");
		}
	}

}
