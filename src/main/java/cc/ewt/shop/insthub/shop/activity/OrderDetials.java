/*
 * Shows one order's details in the header of a pull-to-refresh list and runs whichever action the
 * order's status allows: cancel, pay, buy again or feedback. onCreate either renders a GOODORDER
 * passed in the intent or asks OrderModel to fetch one. The model replies through
 * OnMessageResponse, and the request-type constant picks the branch: render via setContent, or
 * handle the cancel, pay-serial, rebuy and payment-confirmation replies. Payment goes through
 * PayUtil, with a plugin-install retry in onResume and the result in onActivityResult, or through
 * a web page. All these callbacks share the model's order, the stored client key and login, and
 * the pay serial.
 */
package cc.ewt.shop.insthub.shop.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.ewt.shop.R;
import com.androidquery.callback.AjaxStatus;
import cc.ewt.shop.external.maxwin.view.XListView;
import cc.ewt.shop.insthub.BeeFramework.activity.BaseActivity;
import cc.ewt.shop.insthub.BeeFramework.model.BusinessResponse;
import cc.ewt.shop.insthub.shop.ShopApp;
import cc.ewt.shop.insthub.shop.fragment.MainTabActivity;
import cc.ewt.shop.insthub.shop.model.OrderModel;
import cc.ewt.shop.insthub.shop.protocol.GOODORDER;
import cc.ewt.shop.insthub.shop.protocol.STATUS;
import cc.ewt.shop.insthub.shop.utils.PayUtil;
import cc.ewt.shop.insthub.shop.utils.PropertiesUtil;
import cc.ewt.shop.insthub.shop.utils.StringUtil;
import cc.ewt.shop.insthub.shop.widget.CustomAlertDialog;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.unionpay.UPPayAssistEx;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives model replies as a BusinessResponse and pull-to-refresh events as an XListView
 * listener; load-more is disabled, so only onRefresh matters.
 */
public class OrderDetials extends BaseActivity implements BusinessResponse, XListView.IXListViewListener {

	/**
	 * Its order field is the single source the screen renders from; fetch replies, setContent, the
	 * click handlers and onBackPressed all read it.
	 */
	private OrderModel mOrderModel;

	private Button mBtnSubmit;

	private XListView mListView;
	/**
	 * Taken from the "key" extra and used for fetch, pay-serial, rebuy and pay-success calls,
	 * while cancellation sends the order's own UO_OrderSerial instead.
	 */
	private String mOrderId;
	private TextView mTvOrderSerial;
	private TextView mTvCreateDate;
	private TextView mTvDeliveryType;
	private TextView mTvDeliveryStatus;
	private TextView mTvRecName;
	private TextView mTvRecAddress;
	private TextView mTvPayType;
	private TextView mTvCouponAmount;
	private TextView mTvTransportAmount;
	private TextView mTvProductAmount;
	private TextView mTvPayAmount;

	private TextView mTvTitle;
	private TextView mTvTopRightText;
	private LinearLayout mLayoutTopRight;
	private TextView mTvRecMobile;
	private TextView mTvDetailsPayType;
	private TextView mTvDetailsDeliveryType;
	private TextView mTvFare;
	private TextView mTvInvoiceType;
	private TextView mTvInvoiceHead;
	private TextView mTvInvoiceContent;
	private TextView mTvRemark;

	/**
	 * Every detail widget lives in this inflated header; the list has a null adapter, so the list
	 * only supplies scrolling and pull-to-refresh.
	 */
	private View mHeadView;
	private LinearLayout mOrderBody;
	private LinearLayout mLayoutOrder;
	private LinearLayout mLayoutOrderDetails;
	private ImageView mIvDetailInfoArrow;
	private DisplayImageOptions mOptions;
	private SharedPreferences mShared;
	/**
	 * Read once in initView from the "userInfo" preferences and null if never stored; both are
	 * passed to every authenticated model call.
	 */
	private String clientKey;
	private String userlogin;

	private PayUtil mPayUtil;
	/**
	 * The only request code onActivityResult acts on; results arriving under any other code are
	 * ignored.
	 */
	private final int REQUEST_CODE_FROM_PAY = 10;

	/**
	 * Filled from the pay-serial reply and reused by onResume when payment is retried after
	 * installing the plugin.
	 */
	private String mOrderPaySerial;
	private String payurl;
	/**
	 * Set in onActivityResult and read later by PaySureDialogOnclickListener when the user
	 * confirms the payment dialog.
	 */
	private String mPayResult;
	private CustomAlertDialog mMyDialog;
	private CustomAlertDialog.Builder mBuilder;

	/**
	 * These values are passed with each model request and come back as returnType, which is how
	 * OnMessageResponse tells the replies apart.
	 */
	private final int FETCH_ORDER_DETAIL = 1;
	private final int ORDER_CANCEL = 2;
	private final int GET_ORDER_PAY_SERIAL = 3;
	private final int ORDER_RE_BUY = 4;
	private final int PAY_SUCCESS_TO_SERVER = 5;
	/**
	 * When it equals the repairs-list value, the order comes from the intent and no action buttons
	 * are wired in setContent.
	 */
	private String jumpFlag;

	/**
	 * Set when the user chooses to install the pay plugin; onResume consumes it once to call doPay
	 * again.
	 */
	private boolean mIsInstallPayApk = false;
	/**
	 * Blocks duplicate pay-serial requests from repeated taps while one is outstanding; cleared
	 * when that reply arrives.
	 */
	private boolean isSubmitOrder = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_details_activity);
		mActivityName = getString(R.string.order_detials_activity_name);
		// Registered in the app-wide context list here and removed in onDestroy.
		ShopApp.contextList.add(this);

		// initView must run first because initListener attaches to mLayoutOrderDetails, which
		// initView finds in the header.
		initView();
		initListener();

		mPayUtil = new PayUtil(this);
		mOrderId = getIntent().getStringExtra("key");
		mOrderModel = new OrderModel(this);
		// The listener is registered before any fetch so the reply reaches OnMessageResponse;
		// onDestroy unregisters it.
		mOrderModel.addResponseListener(this);
		jumpFlag = getIntent().getStringExtra("JUMP_FLAG_FROM_FLAG");

		// Repairs entry: the order is deserialized from the "repairs_order" extra and rendered at
		// once, with no network call.
		if (jumpFlag != null && jumpFlag.equals("JUMP_FLAG_FROM_REPAIRS_ORDER_LIST")) {
			mOrderModel.order = (GOODORDER) getIntent().getSerializableExtra("repairs_order");
			setContent();
		} else {
			mOrderModel.fetchOrderDetails(mOrderId, FETCH_ORDER_DETAIL);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (ShopApp.contextList.contains(this)) {
			ShopApp.contextList.remove(this);
		}
		if (mOrderModel != null) {
			mOrderModel.removeResponseListener(this);
		}
	}

	/**
	 * Tapping the details row toggles the order-info section between GONE and VISIBLE and swaps
	 * the arrow icon to match.
	 */
	private void initListener() {
		mLayoutOrderDetails.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (mLayoutOrder.getVisibility() == View.GONE) {
					mLayoutOrder.setVisibility(View.VISIBLE);
					mIvDetailInfoArrow.setImageResource(R.drawable.category_child_arrow_up);
				} else {
					mLayoutOrder.setVisibility(View.GONE);
					mIvDetailInfoArrow.setImageResource(R.drawable.item_right_arrow);
				}

			}
		});
	}

	/**
	 * Binds the title bar and configures the list for refresh only. It inflates the header, finds
	 * every detail widget and loads the stored credentials and image options.
	 */
	private void initView() {

		mTvTitle = (TextView) findViewById(R.id.top_view_text);
		mLayoutTopRight = (LinearLayout) findViewById(R.id.top_right_layout);
		mTvTopRightText = (TextView) findViewById(R.id.top_right_text);
		// The top-right cancel label is set for every order, but setContent makes its layout
		// visible only for status "20".
		mTvTopRightText.setText(getString(R.string.order_details_top_cancle_order));
		mTvTitle.setText(getString(R.string.order_details_title_text));

		mListView = (XListView) findViewById(R.id.xlistview);
		mListView.setPullLoadEnable(false);
		mListView.setPullRefreshEnable(true);
		mListView.setRefreshTime();
		mListView.setSelector(R.drawable.order_list_selector);
		// The id 1 given here is what onRefresh receives; onRefresh ignores it.
		mListView.setXListViewListener(this, 1);

		mHeadView = LayoutInflater.from(this).inflate(R.layout.order_details_item, null);
		mTvOrderSerial = (TextView) mHeadView.findViewById(R.id.orderserial);
		mTvCreateDate = (TextView) mHeadView.findViewById(R.id.create_date);
		mTvDeliveryType = (TextView) mHeadView.findViewById(R.id.delivery_type);
		mTvDeliveryStatus = (TextView) mHeadView.findViewById(R.id.order_status);
		mTvRecName = (TextView) mHeadView.findViewById(R.id.rec_name);
		mTvRecAddress = (TextView) mHeadView.findViewById(R.id.rec_address);
		mTvPayType = (TextView) mHeadView.findViewById(R.id.pay_type);
		mTvCouponAmount = (TextView) mHeadView.findViewById(R.id.coupon_amount);
		mTvTransportAmount = (TextView) mHeadView.findViewById(R.id.transport_amount);
		mTvProductAmount = (TextView) mHeadView.findViewById(R.id.product_amount);
		mTvPayAmount = (TextView) mHeadView.findViewById(R.id.pay_amount);
		mBtnSubmit = (Button) mHeadView.findViewById(R.id.submit);
		mLayoutOrder = (LinearLayout) mHeadView.findViewById(R.id.order_info);
		mLayoutOrderDetails = (LinearLayout) mHeadView.findViewById(R.id.details_info);
		mIvDetailInfoArrow = (ImageView) mHeadView.findViewById(R.id.details_info_arrow);
		mTvRecMobile = (TextView) mHeadView.findViewById(R.id.rec_mobile);
		mTvDetailsPayType = (TextView) mHeadView.findViewById(R.id.details_pay_type);
		mTvDetailsDeliveryType = (TextView) mHeadView.findViewById(R.id.details_delivery_type);
		mTvFare = (TextView) mHeadView.findViewById(R.id.fare);
		mTvInvoiceType = (TextView) mHeadView.findViewById(R.id.invoice_type);
		mTvInvoiceHead = (TextView) mHeadView.findViewById(R.id.invoice_head);
		mTvInvoiceContent = (TextView) mHeadView.findViewById(R.id.invoince_content);
		mTvRemark = (TextView) mHeadView.findViewById(R.id.remark);
		mOrderBody = (LinearLayout) mHeadView.findViewById(R.id.trade_item_body);

		mListView.addHeaderView(mHeadView);
		mListView.setAdapter(null);

		mShared = getSharedPreferences("userInfo", MODE_PRIVATE);
		clientKey = mShared.getString("clientkey", null);
		userlogin = mShared.getString("userlogin", null);

		// Goods images show a stub while loading, are cached in memory and on disk and are drawn
		// with a corner radius of 30.
		mOptions = new DisplayImageOptions.Builder().showStubImage(R.drawable.default_image).cacheInMemory().cacheOnDisc().displayer(new RoundedBitmapDisplayer(30)).build();

	}

	/**
	 * Each reply first stamps the refresh time and stops the refresh animation, then dispatches on
	 * returnType.
	 */
	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status, int returnType) throws JSONException {

		mListView.setRefreshTime();
		mListView.stopRefresh();

		if (returnType == FETCH_ORDER_DETAIL) {
			setContent();
		} else if (returnType == ORDER_CANCEL) {
			int result = mOrderModel.getCancelResult();
			// A result of 1 sets RESULT_FIRST_USER for the caller, closes the screen and shows the
			// success toast; any other value only shows the failure toast.
			if (result == 1) {
				this.setResult(RESULT_FIRST_USER);
				finish();
				toast(this, "取消订单成功");
			} else {
				toast(this, "取消订单失败");
			}

		} else if (returnType == GET_ORDER_PAY_SERIAL) {
			// Needs state 1 and a data object holding "payserial" and "payurl"; getString throws
			// JSONException if either key is missing. Nothing happens for an empty serial or for a
			// pay type other than "11" or "2".
			STATUS statu = STATUS.fromJson(jo);
			if (statu != null) {
				if (statu.state == 1) {
					JSONObject dataObj = new JSONObject(statu.data);
					if (dataObj != null) {
						mOrderPaySerial = dataObj.getString("payserial");
						payurl = dataObj.getString("payurl");
						
						if(StringUtil.isNotEmpty(mOrderPaySerial)){//1.银联支付
							if ("11".equals(mOrderModel.order.UO_PayType)) {
								 // Pay type "11" hands the serial to PayUtil along with the
								 // listeners used if the pay plugin must be installed.
								 mPayUtil.doPay(mOrderPaySerial, new installPayClickListener(),
										 new uninstallPayclickListener());
							}else if("2".equals(mOrderModel.order.UO_PayType)){//2.网银支付
								if(StringUtil.isNotEmpty(payurl)){
									    Intent intent = new Intent(OrderDetials.this, EwtPayWebActivity.class);
									    try {
											// The pay URL is URL-encoded before being passed to
											// the web activity together with the order id; this
											// screen then closes.
											intent.putExtra("redirectURL", URLEncoder.encode(payurl, "utf8"));
											intent.putExtra("orderSerial", mOrderId);
										} catch (UnsupportedEncodingException e) {
											e.printStackTrace();
										}
									    startActivity(intent);
									    finish();
								}else{
									toast(OrderDetials.this, R.string.pay__error);
								}
							}
						}
					}
				}
			}
			// Cleared whatever the outcome, so the pay button works again after a failed or empty
			// reply.
			isSubmitOrder = false;
		} else if (returnType == ORDER_RE_BUY) {
			int result = mOrderModel.getRebuyResult();
			if (result == 1) {
				// A rebuy result of 1 returns to MainTabActivity, clearing activities above it,
				// with a flag telling it the jump came from order details.
				Intent intent = new Intent(this, MainTabActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("JUMP_FLAG_FROM_FLAG", "JUMP_FLAG_FROM_ORDER_DETAILS");
				startActivity(intent);
				finish();
			} else {
				toast(this, "重新购买失败");
			}
		} else if (returnType == PAY_SUCCESS_TO_SERVER) {
			// Closes once the server has been told the payment succeeded.
			finish();
		}

	}

	/**
	 * Does nothing unless the order and its serial are non-null. Delivery type, status and pay
	 * type are shown through PropertiesUtil keys built from a prefix plus the code; for example,
	 * pay type "11" looks up "payType_11".
	 */
	private void setContent() {
		if (mOrderModel.order != null && mOrderModel.order.UO_OrderSerial != null) {
			mTvOrderSerial.setText(mOrderModel.order.UO_OrderSerial);
			mTvCreateDate.setText(StringUtil.getTime(mOrderModel.order.UO_CreateDate));
			mTvDeliveryType.setText(PropertiesUtil.getValue("deliveryType_" + mOrderModel.order.UO_DeliveryType));
			mTvDeliveryStatus.setText(PropertiesUtil.getValue("status_" + mOrderModel.order.UO_Status));
			mTvRecName.setText(mOrderModel.order.UO_RecName);
			// Province, city, area and street are joined with no separators.
			mTvRecAddress.setText(new StringBuilder(String.valueOf(mOrderModel.order.UO_RecProvince)).append(mOrderModel.order.UO_RecCity).append(mOrderModel.order.UO_RecArea).append(mOrderModel.order.UO_RecAddress).toString());
			mTvPayType.setText(PropertiesUtil.getValue("payType_" + mOrderModel.order.UO_PayType));
			mTvCouponAmount.setText(String.format(getString(R.string.order_detail_price), StringUtil.formatToMoney(mOrderModel.order.UO_CouponAmount)));
			mTvTransportAmount.setText(String.format(getString(R.string.order_detail_price), StringUtil.formatToMoney(mOrderModel.order.UO_Fare)));
			mTvProductAmount.setText(String.format(getString(R.string.order_detail_price), StringUtil.formatToMoney(mOrderModel.order.UO_ProductAmount)));
			mTvPayAmount.setText(String.format(getString(R.string.submit_order_total_submit_order_price_mark), StringUtil.formatToMoney(mOrderModel.order.UO_TotalPayAmount)));
			mTvRecMobile.setText(mOrderModel.order.UO_RecMobile);
			mTvDetailsPayType.setText(PropertiesUtil.getValue("payType_" + mOrderModel.order.UO_PayType));
			mTvDetailsDeliveryType.setText(PropertiesUtil.getValue("deliveryType_" + mOrderModel.order.UO_DeliveryType));
			mTvFare.setText("运费：" + StringUtil.formatToMoney(mOrderModel.order.UO_Fare));
			mTvInvoiceType.setText(String.format(getString(R.string.order_detail_invoice_type), mOrderModel.order.UO_InvoiceType));
			// An invoice head of "1" selects the person label; any other value selects the company
			// label.
			if (mOrderModel.order.UO_InvoiceHead.equals("1")) {
				mTvInvoiceHead.setText(String.format(getString(R.string.order_detail_invoice_head), getString(R.string.invoice_title_item_person)));
			} else {
				mTvInvoiceHead.setText(String.format(getString(R.string.order_detail_invoice_head), getString(R.string.invoice_title_item_company)));
			}
			mTvInvoiceContent.setText(String.format(getString(R.string.order_detail_invoice_content), mOrderModel.order.UO_InvoiceContent));
			mTvRemark.setText(mOrderModel.order.UO_Remark);

			// Actions are wired only outside the repairs entry. The status is captured as final,
			// so the click handler acts on the status at render time until the next refresh.
			if (!"JUMP_FLAG_FROM_REPAIRS_ORDER_LIST".equals(jumpFlag)) {
				final String flag = mOrderModel.order.UO_Status;
				// Status "10" offers cancel, "20" pay plus the top-right cancel, "80" buy again
				// and "99" feedback; other statuses leave the button's visibility unchanged.
				if (flag.equals("10")) {
					mBtnSubmit.setVisibility(View.VISIBLE);
					mBtnSubmit.setText("取消订单");
				} else if (flag.equals("20")) {
					mBtnSubmit.setVisibility(View.VISIBLE);
					mLayoutTopRight.setVisibility(View.VISIBLE);
					mLayoutTopRight.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							// The positive button, labelled cancel, only dismisses; the negative
							// button, labelled ensure, dismisses and sends the cancel request.
							mBuilder = new CustomAlertDialog.Builder(OrderDetials.this);
							mMyDialog = mBuilder.setTitle(R.string.order_detail_alert_dialog_title).setMessage(R.string.order_detail_alert_dialog_msg).setPositiveButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									mMyDialog.dismiss();
								}
							}).setNegativeButton(R.string.dialog_ensure, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									mMyDialog.dismiss();
									mOrderModel.orderCancel(clientKey, userlogin, mOrderModel.order.UO_OrderSerial, ORDER_CANCEL);

								}
							}).create();
							mMyDialog.show();

						}

					});
					mBtnSubmit.setText("立即支付");
				} else if (flag.equals("80")) {
					mBtnSubmit.setVisibility(View.VISIBLE);
					mBtnSubmit.setText("重新购买");
				} else if (flag.equals("99")) {
					mBtnSubmit.setVisibility(View.VISIBLE);
					mBtnSubmit.setText("订单反馈");
				}

				// One listener serves every status and branches on the same flag; for statuses
				// without a branch, eventId stays empty but is still sent to analytics.
				mBtnSubmit.setOnClickListener(new View.OnClickListener() {
					private Intent intent;

					@Override
					public void onClick(View v) {
						String eventId = "";
						if (flag.equals("10")) {
							eventId = getString(R.string.order_detail_cancel_order);
							mBuilder = new CustomAlertDialog.Builder(OrderDetials.this);
							mMyDialog = mBuilder.setTitle(R.string.order_detail_alert_dialog_title).setMessage(R.string.order_detail_alert_dialog_msg).setPositiveButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									mMyDialog.dismiss();
								}
							}).setNegativeButton(R.string.dialog_ensure, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									mMyDialog.dismiss();
									mOrderModel.orderCancel(clientKey, userlogin, mOrderModel.order.UO_OrderSerial, ORDER_CANCEL);

								}
							}).create();
							mMyDialog.show();
						} else if (flag.equals("20")) {
							 // Only the first tap sends a pay-serial request; later taps are
							 // ignored until the GET_ORDER_PAY_SERIAL reply clears the guard.
							 if (!isSubmitOrder) {
		                         isSubmitOrder = true;
		                         eventId = getString(R.string.order_detail_wait_pay);
		                         mOrderModel.getOrderPaySerial(clientKey, userlogin, mOrderId, GET_ORDER_PAY_SERIAL);
							 }
						} else if (flag.equals("80")) {
							eventId = getString(R.string.order_detail_re_buy);
							mOrderModel.orderRebuy(clientKey, userlogin, mOrderId, ORDER_RE_BUY);
						} else if (flag.equals("99")) {
							eventId = getString(R.string.order_detail_over_order);
							// The whole order object is passed to RefundActivity, which opens with
							// a slide-in animation.
							intent = new Intent(OrderDetials.this, RefundActivity.class);
							intent.putExtra("order", mOrderModel.order);
							startActivity(intent);
							overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
						}
						sendAnalyticsEvents(OrderDetials.this, eventId);
					}
				});
			}

			// Old rows are removed first so a refresh doesn't append a second copy of the goods
			// list.
			mOrderBody.removeAllViews();
			// Each goods entry gets its own trade_body row with image, name, price converted to
			// text and run through formatToMoney, and quantity prefixed with "X ".
			for (int i = 0; i < mOrderModel.order.goods_list.size(); i++) {
				View view = LayoutInflater.from(this).inflate(R.layout.trade_body, null);
				ImageView image = (ImageView) view.findViewById(R.id.trade_body_image);
				TextView text = (TextView) view.findViewById(R.id.trade_body_text);
				TextView total = (TextView) view.findViewById(R.id.trade_body_total);
				TextView num = (TextView) view.findViewById(R.id.trade_body_num);
				mOrderBody.addView(view);
				mImageLoader.displayImage(mOrderModel.order.goods_list.get(i).Pic, image, mOptions);
				text.setText(mOrderModel.order.goods_list.get(i).Name);
				total.setText(StringUtil.formatToMoney(new StringBuilder().append(mOrderModel.order.goods_list.get(i).Price).toString()));
				num.setText("X " + mOrderModel.order.goods_list.get(i).Quantity);
			}

		}
	}

	/**
	 * Pull-to-refresh refetches by mOrderId; the reply returns through FETCH_ORDER_DETAIL and
	 * re-renders via setContent.
	 */
	@Override
	public void onRefresh(int id) {
		mOrderModel.fetchOrderDetails(mOrderId, FETCH_ORDER_DETAIL);

	}

	@Override
	public void onLoadMore(int id) {

	}

	/**
	 * On return from the plugin installer, payment is retried once with the serial stored earlier,
	 * and the flag is cleared so later resumes don't repeat it.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (mIsInstallPayApk) {
			mIsInstallPayApk = false;
			mPayUtil.doPay(mOrderPaySerial, new installPayClickListener(),
					new uninstallPayclickListener());
		}
	}

	/**
	 * Stores the "pay_result" extra for the confirmation dialog and lets PayUtil show the result;
	 * a null data intent is ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case REQUEST_CODE_FROM_PAY:
				if (data != null) {
					mPayResult = data.getExtras().getString("pay_result");
					mPayUtil.payResult(data, new PaySureDialogOnclickListener());
				}
				break;

			default:
				break;
		}
	}

	@Override
	public void onBackPressed() {
		// Status "21" goes to the order list with flag "3" and status "20" with flag "0"; any
		// other status just goes back.
		if ("21".equals(mOrderModel.order.UO_Status)) {
			jumpIntoOrderList("3");
		} else if ("20".equals(mOrderModel.order.UO_Status)) {
			jumpIntoOrderList("0");
		}

		super.onBackPressed();
	}

	/**
	 * Records an analytics event, opens OrderListActivity with the given flag, shows a toast and
	 * closes this screen.
	 */
	private void jumpIntoOrderList(String flag) {
		sendAnalyticsEvent(getString(R.string.balance_back_order_list));
		Intent intent = new Intent(this, OrderListActivity.class);
		intent.putExtra("JUMP_FLAG_FROM_FLAG", flag);
		startActivity(intent);
		toast(this, getString(R.string.personal_center));
		finish();
	}
	/**
	 * Only a result equal to "success", ignoring case, notifies the server and records the
	 * completed-payment event; the reply then closes the screen.
	 */
	private class PaySureDialogOnclickListener implements DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			if (mPayResult.equalsIgnoreCase("success")) {
				mOrderModel.paySuccessToServer(clientKey, userlogin, mOrderId, PAY_SUCCESS_TO_SERVER);
				sendAnalyticsEvents(OrderDetials.this, getString(R.string.order_detail_over_apy));
			}
		}
	}

	/**
	 * Sets the retry flag before launching the plugin installer so that onResume calls doPay again
	 * afterwards.
	 */
	private class installPayClickListener implements DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			mIsInstallPayApk = true;
			UPPayAssistEx.installUPPayPlugin(OrderDetials.this);
			dialog.dismiss();
		}

	}

	/**
	 * Declining the install only dismisses the dialog, so no payment is attempted.
	 */
	private class uninstallPayclickListener implements DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	}

	/**
	 * Shorthand that sends an analytics event with this activity as the context.
	 */
	private void sendAnalyticsEvent(String eventId){
		sendAnalyticsEvents(this, eventId);  
	}
}
