/*
 * Shows the logged-in user's shopping cart in a pull-to-refresh list. It keeps a running total of
 * the selected lines and switches between a checkout mode and an edit mode, where quantities
 * change and lines can be deleted. Server calls go through ShoppingCartModel, AddressModel and
 * OrderModel, which report to OnMessageResponse tagged with one of the REP_TYPE codes; a cart-list
 * reply becomes a MSG_UPDATE_CAR_LIST message so setShopCart rebuilds the views on the handler.
 * The adapter posts selection, quantity and removal events to that same handler, which keeps
 * selectTotalPrice and the footer texts in step. Per-product quantities are mirrored in a
 * preferences file that resetSelectMap rewrites after each reload and that the handler compares
 * with the model when edit mode ends.
 */
package cc.ewt.shop.insthub.shop.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.ewt.shop.R;
import cc.ewt.shop.external.activeandroid.util.AnimationUtil;
import com.androidquery.callback.AjaxStatus;
import cc.ewt.shop.external.maxwin.view.XListViewCart;
import cc.ewt.shop.insthub.BeeFramework.fragment.BaseFragment;
import cc.ewt.shop.insthub.BeeFramework.model.BusinessResponse;
import cc.ewt.shop.insthub.shop.activity.AddressAddActivity;
import cc.ewt.shop.insthub.shop.activity.BalanceActivity;
import cc.ewt.shop.insthub.shop.activity.PayWebActivity;
import cc.ewt.shop.insthub.shop.adapter.ShoppingCartAdapter;
import cc.ewt.shop.insthub.shop.model.AddressModel;
import cc.ewt.shop.insthub.shop.model.OrderModel;
import cc.ewt.shop.insthub.shop.model.ShoppingCartModel;
import cc.ewt.shop.insthub.shop.protocol.ADDRESS;
import cc.ewt.shop.insthub.shop.protocol.STATUS;
import cc.ewt.shop.insthub.shop.protocol.UserShopCarsList;
import cc.ewt.shop.insthub.shop.utils.CustomProgressDialog;
import cc.ewt.shop.insthub.shop.utils.NetworkUtil;
import cc.ewt.shop.insthub.shop.utils.StringUtil;
import cc.ewt.shop.insthub.shop.widget.CustomAlertDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ShoppingCartFragment extends BaseFragment implements BusinessResponse,
        XListViewCart.IXListViewListenerCart, View.OnClickListener, AdapterView.OnItemLongClickListener, XListViewCart.SlideListener {

    /**
     * Request tags passed to the models and echoed back as returnType in OnMessageResponse to tell
     * the replies apart.
     */
    private final static int REP_TYPE_CART_LIST = 1;
    private final static int REP_TYPE_CART_DELETE_ALL = 2;
    private final static int REP_TYPE_CART_UPDATE = 3;
    private final static int REP_TYPE_ADDRESS_LIST = 4;
    private final static int REP_TYPE_ORDER_PAY = 5;//支付
    /**
     * A message code for mHandler; the same handler also switches on ShoppingCartAdapter codes, so
     * this value has to stay distinct from theirs.
     */
    private final static int MSG_UPDATE_CAR_LIST = 21;

    private View mMainView;
    private FrameLayout mNetworkDown;/** 网络不可用 */
    /**
     * The empty-cart panel, shown when no one is logged in or the loaded list is empty;
     * mShopCarIsnot below holds the list and footer shown when there are goods.
     */
    private FrameLayout mShopCarNull;
    private LinearLayout mShopCarIsnot;
    private CheckBox mCbFooterSelect;
    private Button mBtnNetworkRefresh;
    private Button mBtnSkipToHome;
    private TextView mTvModify;
    private TextView mTvFooterTotal;
    private TextView mTvFooterleaccount;
    private LinearLayout mFooterBalance;

    /* 更改购物车数量 */
    private SharedPreferences mQuantityPreference;
    /**
     * Writes the quantity map: keys are product IDs as decimal strings, values are line
     * quantities; the handler reads it on select, unselect and leaving edit mode.
     */
    private SharedPreferences.Editor mQuantityEditor;

    private XListViewCart mListView;
    private ShoppingCartAdapter mShopCarAdapter;
    /**
     * The "userInfo" file, read for uid, userlogin and clientkey, and written with the chosen
     * default address as JSON at checkout.
     */
    private SharedPreferences shared;
    private SharedPreferences.Editor editor;

    private ShoppingCartModel mShoppingCartModel;
    private CustomProgressDialog mCustomProgressDialog = null;

    /**
     * Copy of the model's goods list, refilled on every reload after the first and cleared in
     * onDestroy.
     */
    private ArrayList<UserShopCarsList> mGoodCarList = new ArrayList<UserShopCarsList>();
    public Handler mHandler;
    /**
     * Set by onRefresh and cleared by MSG_UPDATE_CAR_LIST, so a second pull while a reload is in
     * flight sends no new request.
     */
    private boolean isUpdating = false;
    private CustomAlertDialog mDialog;

    private String userlogin;
    private String uid;
    private AddressModel addressModel;
    /**
     * CART_CHANGE_NORMAL is checkout mode and CART_CHANGE_MODIFY edit mode; the top button toggles
     * it and the footer label and footer button action depend on it.
     */
    private int mStatus = ShoppingCartAdapter.CART_CHANGE_NORMAL;
    /**
     * Sum of price times quantity over selected lines, adjusted step by step by handler messages
     * and rebuilt by setTotalPrice; for example lines of 12.5 × 2 and 3 × 1 give 28.
     */
    private double selectTotalPrice;
    private OrderModel orderModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivityName = getString(R.string.shopping_cart_fragment_name);
    }

    @SuppressLint("HandlerLeak")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Opened before the handler exists because the handler and resetSelectMap both read and
        // write this map.
        mQuantityPreference = getActivity().getSharedPreferences("shoppingCarQuantityMap", Context.MODE_PRIVATE);
        mQuantityEditor = mQuantityPreference.edit();
        mMainView = inflater.inflate(R.layout.shop_car, null);
        shared = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        editor = shared.edit();
        // An empty uid is taken below as "not logged in", and then no cart request is sent.
        uid = shared.getString("uid", "");
        userlogin = shared.getString("userlogin", "");

        mShopCarNull = (FrameLayout) mMainView.findViewById(R.id.shop_car_null);
        mNetworkDown = (FrameLayout) mMainView.findViewById(R.id.network_down);
        mShopCarIsnot = (LinearLayout) mMainView.findViewById(R.id.shop_car_isnot);
        mTvModify = (TextView) mMainView.findViewById(R.id.top_view_modify);
        mCbFooterSelect = (CheckBox) mMainView.findViewById(R.id.footer_total_checkbox);
        mBtnSkipToHome = (Button) mMainView.findViewById(R.id.shopping_car_go_home);
        mBtnNetworkRefresh = (Button) mMainView.findViewById(R.id.shopping_car_network_fresh);
        mTvFooterleaccount = (TextView) mMainView.findViewById(R.id.shop_car_set_leaccounts);
        mBtnNetworkRefresh.setOnClickListener(this);
        mBtnSkipToHome.setOnClickListener(this);
        mTvModify.setOnClickListener(this);
        mCbFooterSelect.setOnClickListener(this);

        mListView = (XListViewCart) mMainView.findViewById(R.id.shop_car_list);
        // Pull-up loading is off because the whole cart comes back in one response; the 1 passed
        // next is handed back as id to onRefresh and onLoadMore.
        mListView.setPullLoadEnable(false);
        mListView.setRefreshTime();
        mListView.setXListViewListener(this, 1);
        mListView.setOnItemLongClickListener(this);
        mTvFooterTotal = (TextView) mMainView.findViewById(R.id.shop_car_footer_total);
        mFooterBalance = (LinearLayout) mMainView.findViewById(R.id.shop_car_footer_balance);

        addressModel = new AddressModel(getActivity());
        addressModel.addResponseListener(this);

        mFooterBalance.setOnClickListener(this);
        // The model is built only once and kept if the view is recreated, so its goods_list
        // outlives a single view.
        if (mShoppingCartModel == null) {
            mShoppingCartModel = new ShoppingCartModel(getActivity());
        }
        // Three start states: offline shows the network panel, no uid shows the empty-cart panel,
        // and otherwise the cart is requested and the views fill in when the reply arrives.
        if (!NetworkUtil.checkNetwork(getActivity())) {
            // 网络不可用
            mNetworkDown.setVisibility(View.VISIBLE);
            mShopCarIsnot.setVisibility(View.GONE);
            mTvModify.setVisibility(View.GONE);
        } else {
            if (uid.equals("")) {
                mShopCarNull.setVisibility(View.VISIBLE);
                mShopCarIsnot.setVisibility(View.GONE);
                mTvModify.setVisibility(View.GONE);
            } else {
                // The listener is registered only in this branch and again by the network retry
                // button; OnMessageResponse posts to mHandler, which is assigned further down in
                // this method.
                mShoppingCartModel.addResponseListener(this);
                mShoppingCartModel.cartList(userlogin, REP_TYPE_CART_LIST);
                mStatus = ShoppingCartAdapter.CART_CHANGE_NORMAL;
            }
        }

        // Created on the main thread, so every case runs there; it takes this fragment's own
        // messages and the adapter's events through its parentHandler field.
        mHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {

                    case ShoppingCartAdapter.CART_GOOD_NUMBER_LARGER:// 库存数量小于点击数量，取消数量增加
                        toast(getActivity(), getString(R.string.details_add_to_car_too_count));
                        break;
                    // Completes a cart reload: stops the pull header, rebuilds the list, refreshes
                    // the tab badge, and re-enables the edit button that onRefresh disabled.
                    case MSG_UPDATE_CAR_LIST:
                        mListView.stopRefresh();
                        mListView.setRefreshTime();
                        setShopCart();
                        MainTabActivity.setShoppingcartNum();
                        isUpdating = false;
                        mTvModify.setClickable(true);
                        break;
                    // Adds the line's price times its stored quantity, with 1 when no entry
                    // exists; for example price 9.9 with a stored 3 adds 29.7 to the total.
                    case ShoppingCartAdapter.CART_ITEM_CHECKED:// 选中商品
                        UserShopCarsList selectGoods = (UserShopCarsList) msg.obj;
                        String selectProductKey = Integer.toString(selectGoods.USCProductID);
                        selectTotalPrice = StringUtil.doubleAdd(selectTotalPrice,
                                selectGoods.USCProductPrice * mQuantityPreference.getInt(selectProductKey, 1));
                        mTvFooterTotal.setText(getString(R.string.money_mark) + StringUtil.formatToIntMoney(selectTotalPrice));
                        // Compares the number of selected lines, not units, with the line count,
                        // so the footer box is checked only when every line is selected.
                        if (mShopCarAdapter.getCurrentSelectCount() == mShoppingCartModel.goods_list.size()) {
                            mCbFooterSelect.setChecked(true);
                        } else {
                            mCbFooterSelect.setChecked(false);
                        }
                        if (mStatus == ShoppingCartAdapter.CART_CHANGE_NORMAL) {
                            // The count shown is the adapter's item count, which resetSelectMap
                            // and the footer checkbox set to a sum of quantities.
                            mTvFooterleaccount.setText(String.format(getString(R.string.shopcarfooter_settleaccounts),
                                    mShopCarAdapter.getItemCount()));
                        } else if (mStatus == ShoppingCartAdapter.CART_CHANGE_MODIFY) {
                            mTvFooterleaccount.setText(String.format(getString(R.string.shopcarfooter_delete_all),
                                    mShopCarAdapter.getItemCount()));

                        }
                        break;
                    case ShoppingCartAdapter.CART_ITEM_UNCHECKED:// 取消选中商品
                        UserShopCarsList cancelSelectGoods = (UserShopCarsList) msg.obj;
                        String cancelSelectProductKey = Integer.toString(cancelSelectGoods.USCProductID);
                        // Mirrors CART_ITEM_CHECKED: subtracts price times stored quantity, with 1 as the
                        // default, so selecting then deselecting leaves the total unchanged.
                        selectTotalPrice = StringUtil.doubleSub(selectTotalPrice,
                                cancelSelectGoods.USCProductPrice * mQuantityPreference.getInt(cancelSelectProductKey, 1));
                        mTvFooterTotal.setText(getString(R.string.money_mark) + StringUtil.formatToIntMoney(selectTotalPrice));
                        // Only clears the footer checkbox here; re-checking it is left to the
                        // CART_ITEM_CHECKED case.
                        if (mShopCarAdapter.getCurrentSelectCount() < mShoppingCartModel.goods_list.size()) {
                            if (mCbFooterSelect.isChecked()) {
                                mCbFooterSelect.setChecked(false);
                            }
                        }
                        if (mStatus == ShoppingCartAdapter.CART_CHANGE_NORMAL) {
                            mTvFooterleaccount.setText(String.format(getString(R.string.shopcarfooter_settleaccounts),
                                    mShopCarAdapter.getItemCount()));
                        } else if (mStatus == ShoppingCartAdapter.CART_CHANGE_MODIFY) {
                            mTvFooterleaccount.setText(String.format(getString(R.string.shopcarfooter_delete_all),
                                    mShopCarAdapter.getItemCount()));
                        }
                        break;
                    // One more unit adds exactly one unit price; the footer label is always set to
                    // its delete form here, whatever mStatus holds.
                    case ShoppingCartAdapter.CART_ITEM_SUM:// 数量加一
                        UserShopCarsList increasedGoods = (UserShopCarsList) msg.obj;
                        selectTotalPrice = StringUtil.doubleAdd(selectTotalPrice,
                                increasedGoods.USCProductPrice);
                        mTvFooterTotal.setText(getString(R.string.money_mark) + StringUtil.formatToIntMoney(selectTotalPrice));
                        mTvFooterleaccount.setText(String.format(getString(R.string.shopcarfooter_delete_all),
                                mShopCarAdapter.getItemCount()));
                        break;
                    // One unit fewer subtracts one unit price, the mirror of CART_ITEM_SUM.
                    case ShoppingCartAdapter.CART_ITEM_MIN:// 数量减一
                        UserShopCarsList decreasedGoods = (UserShopCarsList) msg.obj;
                        selectTotalPrice = StringUtil.doubleSub(selectTotalPrice,
                                decreasedGoods.USCProductPrice);
                        mTvFooterTotal.setText(getString(R.string.money_mark) +
                                StringUtil.formatToIntMoney(selectTotalPrice));
                        mTvFooterleaccount.setText(String.format(getString(R.string.shopcarfooter_delete_all),
                                mShopCarAdapter.getItemCount()));
                        break;
                    // A single line is wrapped in a list so it goes through the same delete call
                    // and REP_TYPE_CART_DELETE_ALL reply, which reloads the cart on success.
                    case ShoppingCartAdapter.CART_CHANGE_REMOVE:// 删除某件商品
                        UserShopCarsList goodItem = (UserShopCarsList) msg.obj;
                        List<UserShopCarsList> tmpList = new ArrayList<UserShopCarsList>();
                        tmpList.add(goodItem);
                        mShoppingCartModel.deleteAllGoods(tmpList, REP_TYPE_CART_DELETE_ALL);
                        break;
                    case ShoppingCartAdapter.CART_CHANGE_REMOVE_ALL:// 删除所有商品
                        // Does nothing on an empty cart; with goods but nothing selected it only
                        // shows a toast.
                        if (mShoppingCartModel.goods_list != null && !mShoppingCartModel.goods_list.isEmpty()) {
                            List<UserShopCarsList> deleteAllGoods = mShopCarAdapter.getmSelectData();
                            if (deleteAllGoods.size() > 0) {
                                mShoppingCartModel.deleteAllGoods(deleteAllGoods, REP_TYPE_CART_DELETE_ALL);
                            } else {
                                toast(getActivity(), R.string.shopcaritem_remove);
                            }
                        }
                        break;
                    // Posted when edit mode ends: lines whose stored quantity differs from the
                    // model get that quantity written into the model object and are sent in one
                    // update; a model 2 against a stored 5 becomes 5 and is sent.
                    case ShoppingCartAdapter.CART_CHANGE_MODIFY:// 更新购物车数量
                        List<UserShopCarsList> goodList_dahai = new ArrayList<UserShopCarsList>();
                        for (int i = 0; i < mShoppingCartModel.goods_list.size(); i++) {
                            UserShopCarsList goodListItem = mShoppingCartModel.goods_list.get(i);
                            // Here a missing preference entry reads as 0, unlike the default of 1
                            // on checking and unchecking, so a product absent from the file is taken as
                            // changed to quantity 0.
                            int storedQuantity = mQuantityPreference.getInt(Integer.toString(goodListItem.USCProductID), 0);
                            if (goodListItem.USCQuantity != storedQuantity) {
                                goodListItem.USCQuantity = storedQuantity;
                                goodList_dahai.add(goodListItem);
                            }
                        }
                        // With no changed lines no request is sent; setShopCart alone resets
                        // selection, totals and the quantity map.
                        if (1 > goodList_dahai.size()) {
                            setShopCart();
                            return;
                        }

                        // Login and client key are read from preferences at send time rather than
                        // taken from the userlogin field.
                        String login = shared.getString("userlogin", "");
                        String pwd = shared.getString("clientkey", "");
                        mShoppingCartModel.updateGoods(goodList_dahai, pwd, login, REP_TYPE_CART_UPDATE);
                        break;
                }
            }
        };

        orderModel = new OrderModel(getActivity());
        orderModel.addResponseListener(this);
        return mMainView;
    }

    /** 设置购物车列表 */
    @SuppressLint("NewApi")
    public void setShopCart() {

        // Picks which panel to show; for a non-empty cart it selects every line, returns to
        // checkout mode, fills the footer count and recomputes the total, so each reload discards
        // earlier selections and edits.
        if (!NetworkUtil.checkNetwork(getActivity())) {
            // 网络不可用
            mNetworkDown.setVisibility(View.VISIBLE);
            mShopCarIsnot.setVisibility(View.GONE);
            mTvModify.setVisibility(View.GONE);
        } else if (mShoppingCartModel.goods_list.size() == 0) {
            // 购物车无商品
            mNetworkDown.setVisibility(View.GONE);
            mShopCarNull.setVisibility(View.VISIBLE);
            mShopCarIsnot.setVisibility(View.GONE);
            mTvModify.setVisibility(View.GONE);
            // With an empty goods list this leaves the quantity map empty.
            resetSelectMap();
        } else {
            // 商品列表不为空
            mTvModify.setVisibility(View.VISIBLE);
            mTvModify.setText(R.string.shopcaritem_modification);
            mNetworkDown.setVisibility(View.GONE);
            mCbFooterSelect.setChecked(true);
            mShopCarIsnot.setVisibility(View.VISIBLE);
            mShopCarNull.setVisibility(View.GONE);
            // The first load creates the adapter on the model's list; later loads reset its state,
            // push the new list, and set the adapter on the list view again.
            if (mShopCarAdapter == null) {
                mShopCarAdapter = new ShoppingCartAdapter(getActivity(), mShoppingCartModel.goods_list);
                mListView.setAdapter(mShopCarAdapter);
                mShopCarAdapter.setAllSelected(true);
            } else {
                // Selection is reset before setAllSelected so the select list and counts match the
                // freshly loaded goods.
                resetSelectMap();
                mGoodCarList.clear();
                mShopCarAdapter.setAllSelected(true);
                mStatus = ShoppingCartAdapter.CART_CHANGE_NORMAL;
                mListView.setStatus(mStatus);
                mGoodCarList.addAll(mShoppingCartModel.goods_list);
                mShopCarAdapter.setShopCarList(mShoppingCartModel.goods_list);
                mListView.setAdapter(mShopCarAdapter);
            }
            mTvFooterleaccount.setText(String.format(getString(R.string.shopcarfooter_settleaccounts),
                    mShopCarAdapter.getItemCount()));
            // The total is rebuilt from the select list instead of adjusted, so it agrees with the
            // fresh data.
            setTotalPrice();
            // From here on the adapter posts its row events to this fragment through the handler.
            mShopCarAdapter.parentHandler = mHandler;
        }
    }

    /**
     * Marks every line selected, sets the item count to the sum of quantities and rewrites the
     * quantity map from the model; quantities 2 and 3 give a select count of 2, an item count of 5
     * and two map entries holding 2 and 3.
     */
    private void resetSelectMap() {
        if (mShopCarAdapter != null) {
            mShopCarAdapter.setCurrentSelectCount(mShoppingCartModel.goods_list.size());
            List<UserShopCarsList> selectList = mShopCarAdapter.getmSelectData();
            selectList.clear();
            selectList.addAll(mShoppingCartModel.goods_list);
            int totalSelectedCount = 0;
            for (UserShopCarsList selectItem : selectList) {
                totalSelectedCount += selectItem.USCQuantity;
            }
            mShopCarAdapter.setItemCount(totalSelectedCount);
        }
        // Clearing first drops entries for products no longer in the cart before the current lines
        // are written.
        mQuantityEditor.clear().commit();
        for (UserShopCarsList item : mShoppingCartModel.goods_list) {
            String key = Integer.toString(item.USCProductID);
            mQuantityEditor.putInt(key, item.USCQuantity);
            mQuantityEditor.commit();
        }
    }

    /**设置总金额*/
    private void setTotalPrice() {
        // Uses each selected line's USCQuantity, not the preference map, so unsaved edits in the
        // map do not affect this total.
        selectTotalPrice = 0.0;
        for (int i = 0; i < mShopCarAdapter.getmSelectData().size(); i++) {
            UserShopCarsList item = mShopCarAdapter.getmSelectData().get(i);
            selectTotalPrice = StringUtil.doubleAdd(selectTotalPrice, item.USCProductPrice * item.USCQuantity);
        }
        mTvFooterTotal.setText(getString(R.string.money_mark) + StringUtil.formatToIntMoney(selectTotalPrice));
    }

    /**
     * Reloads the cart; called after a delete or quantity update reports success, and its reply
     * goes through MSG_UPDATE_CAR_LIST.
     */
    public void updateCart() {
        mShoppingCartModel.cartList(userlogin, REP_TYPE_CART_LIST);
    }

    @SuppressLint("NewApi")
    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status, int returnType) {
        // A cart-list reply is turned into a handler message instead of rebuilding the views
        // directly in this callback.
        if (returnType == REP_TYPE_CART_LIST) {
            mHandler.sendEmptyMessage(MSG_UPDATE_CAR_LIST);
        } else if (returnType == REP_TYPE_CART_DELETE_ALL) {
            // A null body is ignored, and only a parsed state of 1 triggers a reload; any other
            // reply leaves the screen as it is.
            if (null == jo)
                return;
            try {
                STATUS state = STATUS.fromJson(jo);
                if (state != null && state.state == 1) {
                    updateCart();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if (returnType == REP_TYPE_CART_UPDATE) {
            if (null == jo)
                return;
            try {
                STATUS state = STATUS.fromJson(jo);
                if (state != null && state.state == 1) {
                    updateCart();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if (returnType == REP_TYPE_ADDRESS_LIST) {
            // The selection is read when the address reply arrives, and the progress dialog shown
            // by the footer click is closed here.
            List<UserShopCarsList> balanceList = mShopCarAdapter.getmSelectData();
            if (mCustomProgressDialog.isShowing())
                mCustomProgressDialog.dismiss();
            //判断是否有收货地址
            if (addressModel.addressList.size() != 0) {
                // Takes the first default address whose JSON can be saved and stores that JSON in
                // userInfo; if saving fails, the loop moves on, and if no default is found the
                // extra is null.
                ADDRESS default_address = null;
                // URA_IsDefault 为默认地址
                for (ADDRESS addr : addressModel.addressList) {
                    if (addr.URA_IsDefault) {
                        default_address = addr;
                        try {
                            editor.putString("address_model_person_name", addr.toJson().toString());
                            editor.commit();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            continue;
                        }
                        break;
                    }
                }
                Intent intent = new Intent(getActivity(), BalanceActivity.class);
                intent.putExtra("JUMP_FLAG_FROM_FLAG", "JUMP_FLAG_FROM_SHOP_CART_FRAGMENT");
                //UserShopCarsList----Serializable
                if (balanceList.size() > 0) {
                    intent.putExtra("balance_list", (Serializable) balanceList);
                    intent.putExtra("default_address", default_address);
                    startActivity(intent);
                } else {
                    toast(getActivity(), R.string.shopcaritem_remove);
                }

            } else {//没有就去添加地址
                // Without any address the user is sent to add one, carrying the selected lines
                // along.
                if (balanceList.size() <= 0) {
                    toast(getActivity(), R.string.shopcaritem_remove);
                } else {
                    Intent intent = new Intent(getActivity(), AddressAddActivity.class);
                    intent.putExtra("JUMP_FLAG_FROM_FLAG", "JUMP_FLAG_FROM_SHOP_CART_FRAGMENT");
                    intent.putExtra("balance_list", (Serializable) balanceList);
                    startActivity(intent);
                }
            }
        } else if (returnType == REP_TYPE_ORDER_PAY) {//支付
            // Passes the reply's "data" string as HTML to the pay screen with flag 4; if reading
            // it throws, the screen still opens without html.
            Intent i = new Intent(getActivity(), PayWebActivity.class);
            try {
                String data = jo.getString("data");
                i.putExtra("JUMP_FLAG_FROM_FLAG", 4);
                i.putExtra("html", data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            startActivity(i);
        }
    }

    /**
     * 下拉刷新 启动事件
     */
    @Override
    public void onRefresh(int id) {
        // Ignores pulls while a reload is in flight and blocks the edit button until it ends.
        if (!isUpdating) {
            isUpdating = true;
            mTvModify.setClickable(false);
            mShoppingCartModel.cartList(userlogin, REP_TYPE_CART_LIST);
        }
    }

    /**
     * 滚动加载更多
     */
    @Override
    public void onLoadMore(int id) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // The static flag is read and cleared here, so a pending change triggers one reload when
        // the fragment resumes.
        if (BalanceActivity.SUBMIT_ORDER_CHANGE) {
            mShoppingCartModel.cartList(userlogin, REP_TYPE_CART_LIST);
            BalanceActivity.SUBMIT_ORDER_CHANGE = false;
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Entering edit mode clears the selection, counts and total to zero; leaving it
            // selects every line again and posts CART_CHANGE_MODIFY to send edited quantities.
            case R.id.top_view_modify: {// 编辑
                if (mStatus == ShoppingCartAdapter.CART_CHANGE_NORMAL) {
                    mStatus = ShoppingCartAdapter.CART_CHANGE_MODIFY;
                    mListView.setStatus(mStatus);
                    mShopCarAdapter.setStatus(mStatus);
                    mShopCarAdapter.setCurrentSelectCount(0);
                    mShopCarAdapter.setItemCount(0);
                    mTvModify.setText(R.string.shopcaritem_done);
                    selectTotalPrice = 0;
                    mTvFooterleaccount.setText(String.format(getString(R.string.shopcarfooter_delete_all),
                            mShopCarAdapter.getItemCount()));
                    mCbFooterSelect.setChecked(false);
                    mShopCarAdapter.setAllSelected(false);
                    mShopCarAdapter.getmSelectData().clear();
                    mTvFooterTotal.setText(getString(R.string.money_mark) + StringUtil.formatToIntMoney(selectTotalPrice));
                } else if (mStatus == ShoppingCartAdapter.CART_CHANGE_MODIFY) {
                    mStatus = ShoppingCartAdapter.CART_CHANGE_NORMAL;
                    mListView.setStatus(mStatus);
                    mShopCarAdapter.setStatus(mStatus);
                    mTvModify.setText(R.string.shopcaritem_modification);
                    mTvFooterleaccount.setText(String.format(getString(R.string.shopcarfooter_settleaccounts),
                            mShopCarAdapter.getItemCount()));
                    mCbFooterSelect.setChecked(true);
                    mShopCarAdapter.setAllSelected(true);

                    // 更新购物车列表数量
                    Message msg = Message.obtain(mHandler, ShoppingCartAdapter.CART_CHANGE_MODIFY);
                    msg.sendToTarget();
                }
                // Both branches redraw the rows so they follow the new mode.
                mShopCarAdapter.notifyDataSetChanged();
                break;
            }
            case R.id.footer_total_checkbox: {
                // A CheckBox has already toggled when its click listener runs, so this is the
                // state the user just chose.
                boolean cbStatus = mCbFooterSelect.isChecked();
                // Cleared first so that selecting all does not add lines twice.
                mShopCarAdapter.getmSelectData().clear();
                if (cbStatus) {
                    mShopCarAdapter.setAllSelected(true);
                    mShopCarAdapter.setCurrentSelectCount(mShoppingCartModel.goods_list.size());
                    mShopCarAdapter.getmSelectData().addAll(mShoppingCartModel.goods_list);
                    int itemCount = 0;
                    for (UserShopCarsList item : mShoppingCartModel.goods_list) {
                        itemCount += item.USCQuantity;
                    }
                    mShopCarAdapter.setItemCount(itemCount);
                } else {
                    mShopCarAdapter.setAllSelected(false);
                    mShopCarAdapter.setCurrentSelectCount(0);
                    mShopCarAdapter.setItemCount(0);
                }
                if (mStatus == ShoppingCartAdapter.CART_CHANGE_NORMAL) {
                    mTvFooterleaccount.setText(String.format(getString(R.string.shopcarfooter_settleaccounts),
                            mShopCarAdapter.getItemCount()));
                } else {
                    mTvFooterleaccount.setText(String.format(getString(R.string.shopcarfooter_delete_all),
                            mShopCarAdapter.getItemCount()));
                }

                mShopCarAdapter.notifyDataSetChanged();
                setTotalPrice();
                break;
            }
            case R.id.shop_car_footer_balance:
                // 结算或删除选中商品
                if (mStatus == ShoppingCartAdapter.CART_CHANGE_NORMAL) {
                    // Starts the address fetch; the dialog shown next is dismissed in the
                    // REP_TYPE_ADDRESS_LIST branch of OnMessageResponse.
                    addressModel.getAddressList(userlogin, REP_TYPE_ADDRESS_LIST);
                    mCustomProgressDialog = CustomProgressDialog.createCustomProgressDialog(getActivity());
                    mCustomProgressDialog.show();
                } else {
                    // In edit mode the same footer button deletes the selected lines through
                    // CART_CHANGE_REMOVE_ALL.
                    Message msg = Message.obtain(mHandler, ShoppingCartAdapter.CART_CHANGE_REMOVE_ALL);
                    msg.sendToTarget();
                }
                break;
            case R.id.shopping_car_go_home: {
                // Relies on the host activity being MainTabActivity; tab 0 is the one opened.
                MainTabActivity mainTab = (MainTabActivity) getActivity();
                mainTab.setCurrentTab(0);
                break;
            }
            case R.id.shopping_car_network_fresh: {
                // 刷新网络
                if (!NetworkUtil.checkNetwork(getActivity())) {
                    // 网络不可用
                    mNetworkDown.setVisibility(View.VISIBLE);
                    mShopCarIsnot.setVisibility(View.GONE);
                } else {
                    mShoppingCartModel.addResponseListener(this);
                    mShoppingCartModel.cartList(userlogin, REP_TYPE_CART_LIST);
                }
                break;
            }
            default:
                break;
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending messages are dropped so no handler case runs after the fragment is gone, and the
        // cart model stops calling back.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        if (mShoppingCartModel != null) {
            mShoppingCartModel.removeResponseListener(this);
        }
        if (mGoodCarList != null) {
            mGoodCarList.clear();
            mGoodCarList = null;
        }
    }

    @Override
    public void slideItemLeft(int x, int y) {
        // Maps the touch point to a list position, then subtracts the first visible position to
        // find the child view; with first visible 3 and touch position 5 the child is 2. Position
        // 0 is not handled.
        int itemCount = mListView.getChildCount();
        int firstPosition = mListView.getFirstVisiblePosition();
        if (itemCount != 0) {
            int position = mListView.pointToPosition(x, y);
            int p = position - firstPosition;
            if (position > 0 && position <= mShopCarAdapter.getCount()) {
                View slide_parent = mListView.getChildAt(p);
                View info = slide_parent.findViewById(R.id.shop_car_item_info);
                View deletePanel = slide_parent.findViewById(R.id.shop_car_item_view3);
                // Only animates when the delete panel is hidden, so repeated left slides do not
                // replay the animation.
                if (deletePanel.getVisibility() == View.GONE) {
                    AnimationUtil.showAnimation(deletePanel, slide_parent, 5.0F);
                    deletePanel.setVisibility(View.VISIBLE);
                    info.setVisibility(View.GONE);
                }

            }
        }

    }

    @Override
    public void slideItemRight(int x, int y) {
        int itemCount = mListView.getChildCount();
        int firstPosition = mListView.getFirstVisiblePosition();
        if (itemCount != 0) {
            int position = mListView.pointToPosition(x, y);
            int p = position - firstPosition;
            if (position > 0 && position <= mShopCarAdapter.getCount()) {
                View slide_parent = mListView.getChildAt(p);
                View info = slide_parent.findViewById(R.id.shop_car_item_info);
                View deletePanel = slide_parent.findViewById(R.id.shop_car_item_view3);
                // The reverse of slideItemLeft: only a row whose delete panel is showing is slid
                // back.
                if (deletePanel.getVisibility() == View.VISIBLE) {
                    info.setVisibility(View.VISIBLE);
                    AnimationUtil.backAnimation(deletePanel);
                    deletePanel.setVisibility(View.GONE);
                }
            }
        }

    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Subtracting the header count turns a list position into an adapter index, so index 0 is
        // the first cart line.
        final int index = position - mListView.getHeaderViewsCount();
        if (index >= 0) {
            final UserShopCarsList goods = (UserShopCarsList) mShopCarAdapter.getItem(index);
            // The positive slot carries the cancel label and only closes the dialog; the negative
            // slot carries the confirm label and removes the line.
            mDialog = new CustomAlertDialog.Builder(getActivity())
                    .setTitle(R.string.good_item_del_title)
                    .setMessage(R.string.good_item_del_msg)
                    .setPositiveButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mDialog.dismiss();
                        }
                    })
                    .setNegativeButton(R.string.dialog_ensure, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mDialog.dismiss();
                            Message msg = new Message();
                            msg.what = ShoppingCartAdapter.CART_CHANGE_REMOVE;
                            msg.obj = goods;
                            // handleMessage is called directly, so the removal request starts
                            // inside this dialog click instead of being queued.
                            mHandler.handleMessage(msg);
                        }
                    }).create();
            mDialog.setCancelable(true);
            mDialog.show();
        }
        // Returning false leaves the long press unconsumed.
        return false;
    }
}
