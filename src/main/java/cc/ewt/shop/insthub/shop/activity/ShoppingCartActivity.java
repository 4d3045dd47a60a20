/*
 * Shows the signed-in user's shopping cart and lets them select items, edit quantities, delete
 * items and go on to checkout. Requests go through the cart, address and order models, each tagged
 * with a REP_TYPE code, and replies come back to OnMessageResponse, which branches on that code. A
 * cart-list reply is posted to mHandler, which re-renders through setShopCart. The adapter also
 * reports selection changes to mHandler, and those messages keep selectTotalPrice and the footer
 * labels in step. Edited quantities live in the "shoppingCarQuantityMap" preferences, keyed by
 * product ID, and mStatus switches between settle mode 0 and delete mode 2.
 */
package cc.ewt.shop.insthub.shop.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.ewt.shop.R;
import com.androidquery.callback.AjaxStatus;
import cc.ewt.shop.external.maxwin.view.XListViewCart;
import cc.ewt.shop.insthub.BeeFramework.activity.BaseActivity;
import cc.ewt.shop.insthub.BeeFramework.model.BusinessResponse;
import cc.ewt.shop.insthub.shop.adapter.ShoppingCartAdapter;
import cc.ewt.shop.insthub.shop.fragment.MainTabActivity;
import cc.ewt.shop.insthub.shop.model.AddressModel;
import cc.ewt.shop.insthub.shop.model.OrderModel;
import cc.ewt.shop.insthub.shop.model.ShoppingCartModel;
import cc.ewt.shop.insthub.shop.protocol.ADDRESS;
import cc.ewt.shop.insthub.shop.protocol.STATUS;
import cc.ewt.shop.insthub.shop.protocol.UserShopCarsList;
import cc.ewt.shop.insthub.shop.utils.NetworkUtil;
import cc.ewt.shop.insthub.shop.utils.StringUtil;
import cc.ewt.shop.insthub.shop.widget.CustomAlertDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ShoppingCartActivity extends BaseActivity implements BusinessResponse, XListViewCart.IXListViewListenerCart, View.OnClickListener, AdapterView.OnItemLongClickListener {

	/**
	 * Handler message code, separate from the REP_TYPE request codes, which come back from the
	 * models as returnType.
	 */
	private static final int MSG_UPDATE_CAR_LIST = 21;

	private static final int REP_TYPE_CART_LIST = 1;
	private static final int REP_TYPE_CART_DELETE_ALL = 2;
	private static final int REP_TYPE_CART_UPDATE = 3;
	// 流转到生成订单页的地址列表
	private static final int REP_TYPE_ADDRESS_LIST = 4;
	// 跳转支付
	private static final int REP_TYPE_ORDER_PAY = 5;

	private TextView mTvModify;

	//是否是正在刷新
	private boolean isUpdating = false;

	private ShoppingCartModel mShoppingCartModel;
	private OrderModel orderModel;
	private ArrayList<UserShopCarsList> mGoodCarList = new ArrayList<UserShopCarsList>();
	private XListViewCart mListView;
	private ShoppingCartAdapter mShopCarAdapter;
	private TextView mTvFooterTotal;
	private CheckBox mCbFooterSelect;
	private LinearLayout mFooterBalance;
	private FrameLayout mShopCarNull;
	private LinearLayout mShopCarIsnot;
	private TextView mTvFooterleaccount;
	/**
	 * Running total of the selected items, shown in the footer; setTotalPrice rebuilds it, and the
	 * adapter messages adjust it in steps.
	 */
	private double selectTotalPrice;

	// 因为需要在对listView进行相关操作前向服务器发出相关的请求来改变数据内容，而改变的数据内容也需时间等待结果
	// 所以，为了让代码有更好的简洁效果，此处新建一个handler把改变和对改变的数据进行的操作得以分离
	public Handler mHandler;
	private ImageView mIvCartIcon;
	private Button mBtnSkipToHome;
	private Button mBtnNetworkRefresh;
	private FrameLayout mNetworkDown;
	/**
	 * 0 is settle mode, where the footer button checks out; 2 is delete mode, where it deletes the
	 * selection. The value is mirrored into the list view and the adapter with setStatus.
	 */
	private int mStatus = 0;

	private SharedPreferences shared;
	private SharedPreferences.Editor editor;
	private SharedPreferences.Editor mQuantityEditor;
	private SharedPreferences mQuantityPreference;
	private String uid;
	private String userlogin;
	private CustomAlertDialog mDialog;
	private AddressModel addressModel;

	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_car);

		// Maps the product ID as a string to the quantity the user edited; resetSelectMap seeds it
		// from the server list.
		mQuantityPreference = getSharedPreferences("shoppingCarQuantityMap",
				MODE_PRIVATE);
		mQuantityEditor = mQuantityPreference.edit();

		this.mActivityName = getString(R.string.shopping_cart_activity_name);

		shared = this.getSharedPreferences("userInfo", MODE_PRIVATE);
		editor = shared.edit();
		// An empty uid is taken as "not signed in" by the branch below.
		uid = shared.getString("uid", "");
		userlogin = shared.getString("userlogin", "");

		this.mShopCarNull = (FrameLayout) findViewById(R.id.shop_car_null);
		this.mTvFooterTotal = (TextView) findViewById(R.id.shop_car_footer_total);
		this.mIvCartIcon = (ImageView) findViewById(R.id.shop_car_footer_balance_cart_icon);
		this.mFooterBalance = (LinearLayout) findViewById(R.id.shop_car_footer_balance);
		this.mShopCarIsnot = (LinearLayout) findViewById(R.id.shop_car_isnot);
		this.mBtnSkipToHome = (Button) findViewById(R.id.shopping_car_go_home);
		this.mTvFooterleaccount = (TextView) findViewById(R.id.shop_car_set_leaccounts);
		this.mNetworkDown = (FrameLayout) findViewById(R.id.network_down);
		this.mTvModify = (TextView) findViewById(R.id.top_view_modify);
		this.mCbFooterSelect = (CheckBox) findViewById(R.id.footer_total_checkbox);
		this.mBtnNetworkRefresh = (Button) findViewById(R.id.shopping_car_network_fresh);
		this.mBtnNetworkRefresh.setOnClickListener(this);
		this.mCbFooterSelect.setOnClickListener(this);

		this.mTvModify.setOnClickListener(this);

		this.mBtnSkipToHome.setOnClickListener(this);

		this.mListView = (XListViewCart) findViewById(R.id.shop_car_list);
		// Pull-up loading is off, so onLoadMore is left empty.
		this.mListView.setPullLoadEnable(false);
		this.mListView.setRefreshTime();// 刷新时间
		this.mListView.setXListViewListener(this, 1);
		this.mListView.setOnItemLongClickListener(this);

		this.addressModel = new AddressModel(this);
		this.addressModel.addResponseListener(this);

		this.mFooterBalance.setOnClickListener(this);

		this.mShoppingCartModel = new ShoppingCartModel(this);

		// 根据网络和登录状态决定显示内容或请求购物车列表
		if (!NetworkUtil.checkNetwork(this)) {
			this.mNetworkDown.setVisibility(View.VISIBLE);
			this.mShopCarIsnot.setVisibility(View.GONE);
			this.mTvModify.setVisibility(View.GONE);
		} else if (uid.equals("")) {
			this.mShopCarNull.setVisibility(View.VISIBLE);
			this.mShopCarIsnot.setVisibility(View.GONE);
			this.mTvModify.setVisibility(View.GONE);
		} else {
			this.mShoppingCartModel.addResponseListener(this);
			this.mShoppingCartModel.cartList(userlogin,
					REP_TYPE_CART_LIST);
			this.mStatus = 0;
		}

		this.mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// 正准备删除一件商品
				case ShoppingCartAdapter.CART_CHANGE_REMOVE: {
					UserShopCarsList goods = (UserShopCarsList) msg.obj;
					List<UserShopCarsList> deleteList = new ArrayList<UserShopCarsList>();
					deleteList.add(goods);
					mShoppingCartModel.deleteAllGoods(deleteList,
							REP_TYPE_CART_DELETE_ALL);
					break;
				}
				// Compares each server item with the stored edited quantity, which defaults to 0
				// when missing. For example, server 3 and stored 5 sets USCQuantity to 5 and
				// queues the item. The model's items change before the server confirms. With no
				// changes, the cart is only re-rendered.
				case ShoppingCartAdapter.CART_CHANGE_MODIFY: {
					List<UserShopCarsList> updateList = new ArrayList<UserShopCarsList>();
					for (int i = 0; i < mShoppingCartModel.goods_list.size(); i++) {
						UserShopCarsList uGoodsInfo = mShoppingCartModel.goods_list
								.get(i);

						int editNum = mQuantityPreference
								.getInt(Integer
										.toString(uGoodsInfo.USCProductID),
										0);
						if (uGoodsInfo.USCQuantity != editNum) {
							uGoodsInfo.USCQuantity = editNum;
							updateList.add(uGoodsInfo);
						}
					}

					if (updateList.size() > 0) {
						// Login and client key are read fresh from preferences for the update
						// request.
						String userlogin = shared.getString("userlogin", "");
						String clientKey = shared.getString("clientkey", "");
						mShoppingCartModel.updateGoods(updateList, clientKey,
								userlogin, REP_TYPE_CART_UPDATE);
					} else {
						setShopCart();
					}
					break;
				}
				case ShoppingCartAdapter.CART_GOOD_NUMBER_LARGER: {
					toast(ShoppingCartActivity.this,
							R.string.details_add_to_car_too_count);
					;
					break;
				}
				// 删除选中的商品
				case ShoppingCartAdapter.CART_CHANGE_REMOVE_ALL: {
					// Does nothing on an empty cart; otherwise deletes whatever the adapter holds
					// as selected.
					if (mShoppingCartModel.goods_list == null
							|| mShoppingCartModel.goods_list.isEmpty()) {
						break;
					}

					List<UserShopCarsList> deleteList = mShopCarAdapter
							.getmSelectData();
					if (deleteList.size() > 0) {// 判断是否有选中的商品
						mShoppingCartModel.deleteAllGoods(deleteList,
								REP_TYPE_CART_DELETE_ALL);
					} else {
						toast(ShoppingCartActivity.this,
								R.string.shopcaritem_remove);
					}

					break;
				}

				// 将全选checkBox设置为未选中
				case 7: {
					mCbFooterSelect.setChecked(false);
					break;
				}

				// 加操作
				case ShoppingCartAdapter.CART_ITEM_CHECKED: {
					UserShopCarsList good = (UserShopCarsList) msg.obj;
					String goodId = Integer.toString(good.USCProductID);
					selectTotalPrice = StringUtil
							.doubleAdd(
									selectTotalPrice,
									good.USCProductPrice
											* mQuantityPreference.getInt(goodId,
													1));
					mTvFooterTotal.setText(getString(R.string.money_mark)
							+ StringUtil
									.formatToIntMoney(selectTotalPrice));
					if (mShopCarAdapter.getCurrentSelectCount() == mShoppingCartModel.goods_list
							.size()) {
						mCbFooterSelect.setChecked(true);
					} else {
						mCbFooterSelect.setChecked(false);
					}

					// The footer button label shows the adapter's item count, using the settle
					// text in mode 0 and the delete text in mode 2.
					if (mStatus == 0) {
						mTvFooterleaccount.setText(String.format(
								getString(R.string.shopcarfooter_settleaccounts),
								mShopCarAdapter.getItemCount()));
					} else if (mStatus == 2) {
						mTvFooterleaccount.setText(String.format(
								getString(R.string.shopcarfooter_delete_all),
								mShopCarAdapter.getItemCount()));
					}

					break;
				}

				// 减操作
				case ShoppingCartAdapter.CART_ITEM_UNCHECKED: {
					UserShopCarsList good = (UserShopCarsList) msg.obj;
					String goodId = Integer.toString(good.USCProductID);
					selectTotalPrice = StringUtil
							.doubleSub(
									selectTotalPrice,
									good.USCProductPrice
											* mQuantityPreference.getInt(goodId,
													1));
					mTvFooterTotal.setText(getString(R.string.money_mark)
							+ StringUtil
									.formatToIntMoney(selectTotalPrice));
					if (mShopCarAdapter.getCurrentSelectCount() < mShoppingCartModel.goods_list
							.size()) {
						if (mCbFooterSelect.isChecked()) {
							mCbFooterSelect.setChecked(false);
						}
					}

					if (mStatus == 0) {
						mTvFooterleaccount.setText(String.format(
								getString(R.string.shopcarfooter_settleaccounts),
								mShopCarAdapter.getItemCount()));
					} else if (mStatus == 2) {
						mTvFooterleaccount.setText(String.format(
								getString(R.string.shopcarfooter_delete_all),
								mShopCarAdapter.getItemCount()));
					}

					break;
				}

				// 添加进删除列表
				case ShoppingCartAdapter.CART_ITEM_MIN: {
					UserShopCarsList good = (UserShopCarsList) msg.obj;
					selectTotalPrice = StringUtil.doubleSub(selectTotalPrice,
							good.USCProductPrice * 1);
					mTvFooterTotal.setText(getString(R.string.money_mark)
							+ StringUtil.formatToIntMoney(selectTotalPrice));
					mTvFooterleaccount
							.setText(String
									.format(getString(R.string.shopcarfooter_delete_all),
											mShopCarAdapter.getItemCount()));

					break;
				}

				// 从删除列表移除
				case ShoppingCartAdapter.CART_ITEM_SUM: {
					UserShopCarsList good = (UserShopCarsList) msg.obj;
					selectTotalPrice = StringUtil.doubleAdd(selectTotalPrice,
							good.USCProductPrice * 1);
					mTvFooterTotal.setText(getString(R.string.money_mark)
							+ StringUtil.formatToIntMoney(selectTotalPrice));
					mTvFooterleaccount
							.setText(String
									.format(getString(R.string.shopcarfooter_delete_all),
											mShopCarAdapter.getItemCount()));

					break;
				}

				// Ends a cart reload: stops the refresh animation, re-renders, and clears
				// isUpdating so onRefresh and onResume may request again. It also re-enables the
				// modify toggle that onRefresh disabled.
				case MSG_UPDATE_CAR_LIST: {
					mListView.stopRefresh();// 停止刷新
					mListView.setRefreshTime();
					setShopCart();
					isUpdating = false;
					mTvModify.setClickable(true);
					break;
				}

				default:
					break;
				}
			}
		};

		orderModel = new OrderModel(this);
		orderModel.addResponseListener(this);

	}

	/**
	 * Renders one of three states: network down, empty cart, or the list. The first non-empty
	 * render creates the adapter over the model's goods_list. Later renders reseed selection,
	 * return to mode 0 and reattach the adapter. Every item ends up selected, and the total is
	 * recomputed from that selection.
	 */
	public void setShopCart() {
		if (!NetworkUtil.checkNetwork(this)) {
			mNetworkDown.setVisibility(View.VISIBLE);
			mShopCarIsnot.setVisibility(View.GONE);
			mTvModify.setVisibility(View.GONE);
		} else if (this.mShoppingCartModel.goods_list.size() == 0) {
			mNetworkDown.setVisibility(View.GONE);
			mShopCarNull.setVisibility(View.VISIBLE);
			mShopCarIsnot.setVisibility(View.GONE);
			mTvModify.setVisibility(View.GONE);

			// Runs even for an empty cart so that the stored quantities are cleared as well.
			resetSelectMap();
		} else {

			mTvModify.setVisibility(View.VISIBLE);
			mTvModify.setText(R.string.shopcaritem_modification);
			mNetworkDown.setVisibility(View.GONE);
			mCbFooterSelect.setChecked(true);
			mShopCarIsnot.setVisibility(View.VISIBLE);
			mShopCarNull.setVisibility(View.GONE);
			if (null == mShopCarAdapter) {
				mShopCarAdapter = new ShoppingCartAdapter(
						ShoppingCartActivity.this,
						this.mShoppingCartModel.goods_list);
				this.mListView.setAdapter(this.mShopCarAdapter);
				this.mShopCarAdapter.setAllSelected(true);
			} else {
				// Must run before setAllSelected so the selected data and the quantity map match
				// the new list.
				resetSelectMap();

				this.mGoodCarList.clear();
				this.mShopCarAdapter.setAllSelected(true);
				this.mStatus = 0;
				this.mListView.setStatus(0);
				this.mGoodCarList.addAll(this.mShoppingCartModel.goods_list);
				this.mShopCarAdapter
						.setShopCarList(this.mShoppingCartModel.goods_list);
				this.mListView.setAdapter(this.mShopCarAdapter);
			}
			mTvFooterleaccount
					.setText(String.format(
							getString(R.string.shopcarfooter_settleaccounts),
							mShopCarAdapter.getItemCount()));
			setTotalPrice();
			// Reassigned after each render so that adapter events reach this handler.
			this.mShopCarAdapter.parentHandler = this.mHandler;

		}
	}

	/**
	 * A cart-list reply is not parsed here; the handler later reads mShoppingCartModel.goods_list.
	 * Delete and update replies reload the cart only when STATUS.state is 1.
	 */
	@Override
	public void OnMessageResponse(String url, JSONObject jo,
			AjaxStatus status, int returnType) {
		if (returnType == REP_TYPE_CART_LIST) {
			this.mHandler.sendEmptyMessage(MSG_UPDATE_CAR_LIST);

		} else if (returnType == REP_TYPE_CART_DELETE_ALL) {
			try {
				STATUS mSta = STATUS.fromJson(jo);
				if (mSta != null) {
					if (mSta.state == 1) {
						updateCart();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else if (returnType == REP_TYPE_CART_UPDATE) {
			try {
				STATUS mSta = STATUS.fromJson(jo);
				if (mSta != null) {
					if (mSta.state == 1) {
						updateCart();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else if (returnType == REP_TYPE_ADDRESS_LIST) {
			// Uses the first address flagged as default and saves its JSON in userInfo. If
			// serializing fails, the loop moves on to the next default. Without a flagged default,
			// address stays null but the balance screen still opens.
			List<UserShopCarsList> balanceList = mShopCarAdapter.getmSelectData();
			ADDRESS address = null;
			if (addressModel.addressList.size() != 0) {
				for(ADDRESS item : addressModel.addressList){
					if(item.URA_IsDefault){
						address = item;
						try {
							editor.putString("address_model_person_name",
									address.toJson().toString());
							editor.commit();
						} catch (JSONException e) {
							e.printStackTrace();
							continue;
						}
						break;
					}
				}
				
				Intent i = new Intent(ShoppingCartActivity.this,
						BalanceActivity.class);
				i.putExtra("JUMP_FLAG_FROM_FLAG", "JUMP_FLAG_FROM_SHOP_CART_FRAGMENT");
				if (balanceList.size() > 0) {
					i.putExtra("balance_list", (Serializable) balanceList);
					i.putExtra("default_address", address);
					startActivity(i);
				} else {
					toast(ShoppingCartActivity.this,
							R.string.shopcaritem_remove);
				}
			} else {
				// With no saved addresses, checkout goes to the add-address screen carrying the
				// selection.
				if (balanceList.size() > 0) {
					Intent intent = new Intent(this,
							AddressAddActivity.class);
					intent.putExtra("JUMP_FLAG_FROM_FLAG", "JUMP_FLAG_FROM_SHOP_CART_FRAGMENT");
					intent.putExtra("balance_list", (Serializable) balanceList);
					startActivity(intent);
				} else {
					toast(ShoppingCartActivity.this, R.string.shopcaritem_remove);
				}
			}

		} else if (returnType == REP_TYPE_ORDER_PAY) {
			// Passes the "data" string from the reply as the html extra. If reading it throws, the
			// activity starts without extras.
			Intent i = new Intent(ShoppingCartActivity.this,
					PayWebActivity.class);
			
			String html = null;
			try {
				html = jo.getString("data").toString();
				i.putExtra("JUMP_FLAG_FROM_FLAG", 2);
				i.putExtra("html", html);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			startActivity(i);
		}
	}

	/**
	 * Empties the local list first; the reply path then rebuilds the view from the reloaded list.
	 */
	public void updateCart() {
		mShoppingCartModel.goods_list.clear();
		mShoppingCartModel.cartList(userlogin, REP_TYPE_CART_LIST);
	}

	@Override
	public void onRefresh(int id) {
		// The guard stops overlapping reloads. The modify toggle stays disabled until
		// MSG_UPDATE_CAR_LIST arrives.
		if (!isUpdating) {
			isUpdating = true;
			mTvModify.setClickable(false);
			this.mShoppingCartModel.cartList(userlogin,
					REP_TYPE_CART_LIST);
		}
	}

	@Override
	public void onLoadMore(int id) {

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads each time the screen becomes visible, so the first resume follows the onCreate
		// request with a second one. Only MSG_UPDATE_CAR_LIST clears isUpdating again.
		if (!isUpdating) {
			isUpdating = true;
			mShoppingCartModel.cartList(userlogin,
					REP_TYPE_CART_LIST);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 reloads the cart no matter what resultCode is.
		if (requestCode == 1) {
			mShoppingCartModel.cartList(userlogin,
					REP_TYPE_CART_LIST);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// mTvModify becomes visible only in setShopCart after the adapter exists, so the adapter
		// is non-null here. Entering delete mode clears the selection and the total. Leaving it
		// selects everything again and posts CART_CHANGE_MODIFY, which sends the edited quantities
		// and then reloads.
		case R.id.top_view_modify: {
			if (this.mStatus == 0) {// 将修改转变为删除状态
				this.mStatus = 2;
				this.mListView.setStatus(2);

				this.mShopCarAdapter.setStatus(2);
				this.mShopCarAdapter.setCurrentSelectCount(0);
				this.mShopCarAdapter.setItemCount(0);
				this.mTvModify.setText(R.string.shopcaritem_done);

				selectTotalPrice = 0d;
				mTvFooterleaccount.setText(String.format(
						getString(R.string.shopcarfooter_delete_all),
						mShopCarAdapter.getItemCount()));

				this.mCbFooterSelect.setChecked(false);

				this.mShopCarAdapter.setAllSelected(false);
				this.mShopCarAdapter.getmSelectData().clear();
				mTvFooterTotal.setText(getString(R.string.money_mark)
						+ StringUtil.formatToIntMoney(selectTotalPrice));
			} else if (this.mStatus == 2) {// 将删除转变为修改状态
				this.mStatus = 0;
				this.mListView.setStatus(0);

				this.mShopCarAdapter.setStatus(0);
				this.mTvModify.setText(R.string.shopcaritem_modification);
				mTvFooterleaccount
						.setText(String
								.format(getString(R.string.shopcarfooter_settleaccounts),
										mShopCarAdapter.getItemCount()));

				this.mCbFooterSelect.setChecked(true);
				this.mShopCarAdapter.setAllSelected(true);
				Message msg = Message.obtain(this.mHandler, ShoppingCartAdapter.CART_CHANGE_MODIFY);
				msg.sendToTarget();
			}

			this.mShopCarAdapter.notifyDataSetChanged();

			break;
		}
		
		case R.id.footer_total_checkbox: {
			// isChecked already holds the new state when the click listener runs.
			boolean cbStatus = this.mCbFooterSelect.isChecked();
			this.mShopCarAdapter.getmSelectData().clear();
			if (cbStatus) {
				this.mShopCarAdapter.setAllSelected(true);
				this.mShopCarAdapter
						.setCurrentSelectCount(mShoppingCartModel.goods_list
								.size());

				// The item count sums quantities rather than rows. For example, rows of 2 and 3
				// give 5.
				int itemCount = 0;
				for (UserShopCarsList shopCarGoodList : this.mShoppingCartModel.goods_list) {
					itemCount = itemCount + shopCarGoodList.USCQuantity;
				}

				this.mShopCarAdapter.setItemCount(itemCount);
				this.mShopCarAdapter.getmSelectData().addAll(
						mShoppingCartModel.goods_list);

			} else {
				this.mShopCarAdapter.setAllSelected(false);
				this.mShopCarAdapter.setCurrentSelectCount(0);
				this.mShopCarAdapter.setItemCount(0);

			}
			if (this.mStatus == 0) {
				mTvFooterleaccount.setText(String.format(
						getString(R.string.shopcarfooter_settleaccounts),
						mShopCarAdapter.getItemCount()));
			} else {
				mTvFooterleaccount.setText(String.format(
						getString(R.string.shopcarfooter_delete_all),
						mShopCarAdapter.getItemCount()));
			}
			this.mShopCarAdapter.notifyDataSetChanged();
			setTotalPrice();
			break;
		}

		case R.id.shop_car_footer_balance: {
			// In mode 0, checkout continues in OnMessageResponse once the address list arrives; in
			// mode 2, the selected items are deleted.
			if (this.mStatus == 0) {
				this.addressModel.getAddressList(userlogin,
						REP_TYPE_ADDRESS_LIST);
			} else {
				Message msg = Message.obtain(this.mHandler, ShoppingCartAdapter.CART_CHANGE_REMOVE_ALL);
				msg.sendToTarget();
			}

			break;
		}
		case R.id.shopping_car_go_home: {
			sendAnalyticsEvents(this, getString(R.string.shop_car_home));
			Intent intent = new Intent(ShoppingCartActivity.this,
					MainTabActivity.class);
			// Clears the task so the main tab screen opens as the only activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);// 清空任务栈后再打开主页
			startActivity(intent);
			finish();
			break;
		}
		case R.id.shopping_car_network_fresh: {
			// Adds the listener again because onCreate skips it when offline.
			if (!NetworkUtil.checkNetwork(this)) {
				this.mNetworkDown.setVisibility(View.VISIBLE);
				this.mShopCarIsnot.setVisibility(View.GONE);
			} else {
				this.mShoppingCartModel.addResponseListener(this);
				this.mShoppingCartModel.cartList(userlogin,
						REP_TYPE_CART_LIST);
			}
		}
		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dropping queued messages keeps the handler from touching views after destroy. The
		// listeners are removed so that late replies are ignored.
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
		}
		
		if(mShoppingCartModel != null){
			this.mShoppingCartModel.removeResponseListener(this);
		}
		if(orderModel != null){
			orderModel.removeResponseListener(this);
		}
		if(addressModel != null){
			addressModel.removeResponseListener(this);
		}
		

		if (mGoodCarList != null) {
			mGoodCarList.clear();
			this.mGoodCarList = null;
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Subtracts header rows to map the list position to an adapter index. For example, with 1
		// header, position 3 becomes index 2.
		position = position - this.mListView.getHeaderViewsCount();
		if (position >= 0) {
			final UserShopCarsList goods = (UserShopCarsList) this.mShopCarAdapter
					.getItem(position);
			// The positive button is labelled cancel and only dismisses; the negative button
			// confirms the delete.
			this.mDialog = new CustomAlertDialog.Builder(this)
					.setTitle(R.string.good_item_del_title)
					.setMessage(R.string.good_item_del_msg)
					.setPositiveButton(R.string.dialog_cancel,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									mDialog.dismiss();

								}
							})
					.setNegativeButton(R.string.dialog_ensure,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									mDialog.dismiss();

									Message msg = new Message();
									msg.what = ShoppingCartAdapter.CART_CHANGE_REMOVE;
									msg.obj = goods;
									// Calls handleMessage directly, so the delete request goes out
									// synchronously instead of through the queue.
									mHandler.handleMessage(msg);
								}
							}).create();
			this.mDialog.setCancelable(true);
			this.mDialog.show();
		}
		return false;
	}

	/**
	 * Marks every item as selected, with the item count equal to the sum of quantities. It then
	 * wipes the quantity preferences and writes back each product's server quantity, committing
	 * after each put.
	 */
	private void resetSelectMap() {
		if (this.mShopCarAdapter != null) {
			this.mShopCarAdapter
					.setCurrentSelectCount(this.mShoppingCartModel.goods_list
							.size());
			List<UserShopCarsList> selectData = this.mShopCarAdapter
					.getmSelectData();
			selectData.clear();
			selectData.addAll(this.mShoppingCartModel.goods_list);

			int itemCount = 0;
			for (UserShopCarsList shopCarGoodList : selectData) {
				itemCount = itemCount + shopCarGoodList.USCQuantity;
			}

			this.mShopCarAdapter.setItemCount(itemCount);
		}

		mQuantityEditor.clear().commit();

		for (UserShopCarsList uGoodsInfo : this.mShoppingCartModel.goods_list) {
			String goodId = Integer.toString(uGoodsInfo.USCProductID);
			mQuantityEditor.putInt(goodId, uGoodsInfo.USCQuantity);
			mQuantityEditor.commit();
		}
	}

	/**
	 * Sums unit price times USCQuantity over the selected items, using model quantities rather
	 * than stored edits. For example, 10×2 plus 5×1 gives 25.
	 */
	private void setTotalPrice() {
		selectTotalPrice = 0d;
		for (int i = 0; i < mShopCarAdapter.getmSelectData().size(); i++) {
			UserShopCarsList good = mShopCarAdapter.getmSelectData().get(i);
			selectTotalPrice = StringUtil.doubleAdd(selectTotalPrice,
					good.USCProductPrice
							* Integer.valueOf(good.USCQuantity));
		}
		mTvFooterTotal.setText(getString(R.string.money_mark)
				+ StringUtil.formatToIntMoney(selectTotalPrice));
	}
}
