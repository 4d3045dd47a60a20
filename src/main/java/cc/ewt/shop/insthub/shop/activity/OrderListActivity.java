/*
 * Shows the signed-in user's orders for one status in a pull-to-refresh list, and opens an order's
 * detail screen when a row is tapped. onCreate reads the status flag and the stored login, builds
 * an OrderModel with this activity as its response listener, and starts the first fetch. Refresh,
 * load-more and a RESULT_FIRST_USER return from the detail screen then fetch again with the same
 * flag and login. Every reply lands in OnMessageResponse. It ends the list's animations, enables
 * load-more only while the model's isFlag is true, and switches between the list and the
 * empty-state panel depending on whether order_list has rows.
 */
package cc.ewt.shop.insthub.shop.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import cc.ewt.shop.R;
import com.androidquery.callback.AjaxStatus;
import cc.ewt.shop.external.maxwin.view.XListView;
import cc.ewt.shop.insthub.BeeFramework.activity.BaseActivity;
import cc.ewt.shop.insthub.BeeFramework.model.BusinessResponse;
import cc.ewt.shop.insthub.shop.ShopApp;
import cc.ewt.shop.insthub.shop.adapter.OrderListAdapter;
import cc.ewt.shop.insthub.shop.fragment.MainTabActivity;
import cc.ewt.shop.insthub.shop.model.OrderModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the user's orders for the status named by the "JUMP_FLAG_FROM_FLAG" extra. Flag "4" (the
 * after-sales orders) hands over to RepairsOrderListActivity; every other flag uses the order-list
 * calls, in onCreate, onRefresh and onLoadMore alike.
 */
public class OrderListActivity extends BaseActivity implements BusinessResponse, XListView.IXListViewListener,
        View.OnClickListener {
    private TextView mTvTitle;
    private TextView mTvNoResultContent;
    private Button mBtnGoHome;
    private OrderModel mDataModel;
    private OrderListAdapter mAdapter;
    /**
     * Passed as the class-type argument of every order-list fetch and fixed at -1 here.
     */
    private final int mClassType = -1;
    private XListView mListView;
    /**
     * Order status sent with each fetch. It comes from the launching intent and is replaced by
     * "finished" in the "rwe" case, so later refreshes reuse the replaced value.
     */
    private String flag;
    /**
     * Login read from the userInfo preferences, or the empty string when none is stored; the "rwe"
     * case sets it to null.
     */
    private String mUserLogin;
    private View mViewNullPager;

    private SharedPreferences shared;
    /**
     * Request codes that come back as returnType in OnMessageResponse, which only redraws the list
     * for these two.
     */
    private final int FETCH_ORDER_LIST = 2;
    private final int FETCH_REPAIRS_ORDER_LIST = 3;
    /**
     * Never changes from 1 in this class; further pages go through the load-more calls, which take
     * no page number.
     */
    private int mCurrentPage = 1;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_list);
        mActivityName = getString(R.string.order_list_activity_name);


        // Registered in the app-wide activity list; onDestroy takes it out again.
        ShopApp.contextList.add(this);

        // Must run before the flag checks below, which call equals on flag and so need the intent
        // to carry the "JUMP_FLAG_FROM_FLAG" extra.
        initVariables();

        mTvTitle = (TextView) findViewById(R.id.top_view_text);
        mViewNullPager = findViewById(R.id.null_pager);

        mTvNoResultContent = (TextView) mViewNullPager.findViewById(R.id.no_result_content);
        Drawable defaultImage = getResources().getDrawable(R.drawable.no_tepad);
        // setCompoundDrawables draws using the drawable's bounds, so the bounds are set to its
        // minimum size first; with no bounds the icon would not appear.
        defaultImage.setBounds(0, 0, defaultImage.getMinimumWidth(), defaultImage.getMinimumHeight());
        mTvNoResultContent.setCompoundDrawables(null, defaultImage, null, null);


        mBtnGoHome = (Button) mViewNullPager.findViewById(R.id.order_list_no_data);
        mBtnGoHome.setOnClickListener(this);

        mListView = (XListView) findViewById(R.id.trade_list);
        mListView.setRefreshTime();
        mListView.setSelector(R.drawable.order_list_selector);
        // Load-more starts disabled; OnMessageResponse enables it whenever the model's isFlag
        // returns true.
        mListView.setPullLoadEnable(false);
        mListView.setXListViewListener(this, 1);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                sendAnalyticsEvents(OrderListActivity.this, getString(R.string.order_list_into_order_detail));

                Intent intent = new Intent(OrderListActivity.this, OrderDetials.class);
                // Tap positions run one ahead of order_list because of the list's leading header
                // row, so position 1 reads element 0. Request code 1 is never checked on return,
                // because onActivityResult goes by resultCode alone.
                intent.putExtra("key", mDataModel.order_list.get(position - 1).UO_OrderSerial);
                startActivityForResult(intent, 1);
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        });

        // Creating the model after the click listener is fine, because the listener reads
        // mDataModel only when a row is tapped.
        mDataModel = new OrderModel(this);
        mDataModel.addResponseListener(this);

        mAdapter = new OrderListAdapter(this, mDataModel.order_list, 1, mImageLoader);
        mListView.setAdapter(mAdapter);

        // Each branch fetches page 1 and sets the title. A flag matching no branch sends no
        // request and leaves the title and empty panel as the layout has them, and flag "0" also
        // keeps the layout's empty-state text.
        if (flag.equals("0")) {// 待付款
            mDataModel.fetchOrderList(mUserLogin, flag, mClassType, mCurrentPage, FETCH_ORDER_LIST);
            mTvTitle.setText(getResources().getString(R.string.profile_obligation));

        } else if (flag.equals("3")) {// 待收货
            mDataModel.fetchOrderList(mUserLogin, flag, mClassType, mCurrentPage, FETCH_ORDER_LIST);
            mTvTitle.setText(getResources().getString(R.string.profile_deliverying));
            mTvNoResultContent.setText(getResources().getString(R.string.good_list_dispatch_no_data));

        } else if (flag.equals("9")) {// 已完成
            mDataModel.fetchOrderList(mUserLogin, flag, mClassType, mCurrentPage, FETCH_ORDER_LIST);
            mTvTitle.setText(getResources().getString(R.string.profile_deal_close));
            mTvNoResultContent.setText(getResources().getString(R.string.good_list_done_no_data));
        } else if (flag.equals("rwe")) {
            // Refresh, load more and a reload on return then ask for the same orders.
            mUserLogin = null;
            // Overwriting flag and mUserLogin here makes every later fetch send the "finished"
            // status with a null login.
            flag = "finished";
            mDataModel.fetchOrderList(null, "finished", mClassType, mCurrentPage, FETCH_ORDER_LIST);
        } else if (flag.equals("4")) {
            // The after-sales list is RepairsOrderListActivity's; this screen shows orders only.
            startActivity(new Intent(this, RepairsOrderListActivity.class));
            // The activity finishes right after starting the repairs screen, so no order fetch is
            // made for this flag and the repairs screen takes its place.
            finish();
        }
    }

    /**
     * Reads the status flag from the launching intent and the login from the userInfo preferences;
     * if the intent is null, flag stays null.
     */
    private void initVariables() {
        Intent intent = getIntent();
        if (intent != null) {
            flag = intent.getStringExtra("JUMP_FLAG_FROM_FLAG");
        }
        shared = getSharedPreferences("userInfo", MODE_PRIVATE);
        mUserLogin = shared.getString("userlogin", "");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (ShopApp.contextList.contains(this)) {
            ShopApp.contextList.remove(this);
        }

        if (mDataModel != null) {
            // Unregistering keeps the model from calling OnMessageResponse on a destroyed activity
            // and its views.
            mDataModel.removeResponseListener(this);
        }
    }

    /**
     * Both list animations stop before returnType is checked, so even an unrelated or failed reply
     * ends a pull gesture.
     */
    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status, int returnType) throws JSONException {
        mListView.stopLoadMore();
        mListView.stopRefresh();

        if (!mDataModel.isFlag()) {
            mListView.setPullLoadEnable(false);
        } else {
            mListView.setPullLoadEnable(true);
        }
        // Only the two order-list codes switch views. With rows, the list is shown and redrawn;
        // with a null or empty order_list, the empty-state panel replaces it.
        if (returnType == FETCH_ORDER_LIST || returnType == FETCH_REPAIRS_ORDER_LIST) {

            if (mDataModel.order_list != null && mDataModel.order_list.size() > 0) {
                mListView.setVisibility(View.VISIBLE);
                mViewNullPager.setVisibility(View.GONE);
                mAdapter.notifyDataSetChanged();
            } else {
                mListView.setVisibility(View.GONE);
                mViewNullPager.setVisibility(View.VISIBLE);
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Keyed on resultCode only: RESULT_FIRST_USER reloads page 1, while RESULT_OK,
        // RESULT_CANCELED and other codes change nothing.
        switch (resultCode) {
            case RESULT_FIRST_USER:
                mDataModel.fetchOrderList(mUserLogin, flag, mClassType, mCurrentPage, FETCH_ORDER_LIST);
                // changeData gives the adapter the model's list as soon as the fetch call returns,
                // and OnMessageResponse redraws again when the reply arrives.
                mAdapter.changeData(mDataModel.order_list);
                break;
        }
    }

    /**
     * Pull-down refresh reloads page mCurrentPage, which is always 1. The "4" branch uses the
     * repairs call, although onCreate finishes the activity for that flag.
     */
    @Override
    public void onRefresh(int id) {
        if (flag.equals("4")) {
            mDataModel.fetchRepairOrderList(mUserLogin, mCurrentPage, FETCH_REPAIRS_ORDER_LIST);
        } else {
            mDataModel.fetchOrderList(mUserLogin, flag, mClassType, mCurrentPage, FETCH_ORDER_LIST);
        }
    }

    /**
     * Pull-up load asks the model for more of the same status without passing a page number.
     */
    @Override
    public void onLoadMore(int id) {
        if (flag.equals("4")) {
            mDataModel.fetchRepairsOrderListMore(mUserLogin, FETCH_REPAIRS_ORDER_LIST);
        } else {
            mDataModel.fetchOrderListMore(mUserLogin, flag, mClassType, FETCH_ORDER_LIST);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.order_list_no_data:
                sendAnalyticsEvents(this, getString(R.string.order_list_no_data));
                Intent intent = new Intent(this, MainTabActivity.class);
                // With FLAG_ACTIVITY_CLEAR_TOP, if the main tab screen is already in the task, the
                // activities above it are closed instead of a new copy being stacked, and this
                // screen finishes as well.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                break;

            default:
                break;
        }

    }

}
