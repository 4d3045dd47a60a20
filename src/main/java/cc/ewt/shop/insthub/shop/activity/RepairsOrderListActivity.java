/*
 * Shows the signed-in user's repair order list, under the refund title, with pull-to-refresh and
 * load-more. The login name comes from the "userInfo" preferences and is passed to OrderModel to
 * fetch page 1. The adapter is built over the model's mRepairOrderList, so OnMessageResponse only
 * has to switch between list and empty view and notify the adapter. The model's isFlag decides
 * after each reply whether load-more stays enabled. The screen adds itself to ShopApp.contextList
 * in onCreate and removes itself in onDestroy.
 */
package cc.ewt.shop.insthub.shop.activity;

import android.app.Activity;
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
import cc.ewt.shop.insthub.shop.adapter.RepairsOrderListAdapter;
import cc.ewt.shop.insthub.shop.fragment.MainTabActivity;
import cc.ewt.shop.insthub.shop.model.OrderModel;

import org.json.JSONException;
import org.json.JSONObject;

public class RepairsOrderListActivity extends BaseActivity implements BusinessResponse, XListView.IXListViewListener, View.OnClickListener {

    // 接口请求
    private final static int REP_TYPE_REPAIRS_ORDER_LIST = 0x01;

    private TextView mTvTitle;
    private XListView mListView;
    private RepairsOrderListAdapter mAdapter;
    private OrderModel mDataModel;
    /**
     * Nothing in this class changes this value, so refresh always asks for page 1.
     */
    private int mCurrentPage = 1;
    private View mViewNullPager;
    private TextView mTvNoResultContent;
    private Button mBtnGoHome; // 空数据view
    private SharedPreferences shared;
    private String mUserLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_list);
        mActivityName = getString(R.string.order_list_activity_name);
        ShopApp.contextList.add(RepairsOrderListActivity.this);

        // This has to run before the fetch at the end of onCreate, which needs mUserLogin; a
        // missing key gives "".
        initVariables();

        mTvTitle = (TextView)  findViewById(R.id.top_view_text);
        mTvTitle.setText(getResources().getString(R.string.refund));
        mViewNullPager = findViewById(R.id.null_pager);
        mTvNoResultContent = (TextView) mViewNullPager.findViewById(R.id.no_result_content);
        Drawable defaultImage = getResources().getDrawable(R.drawable.no_tepad);
        // setCompoundDrawables draws using the drawable's own bounds, so they are set to its
        // minimum size first.
        defaultImage.setBounds(0, 0, defaultImage.getMinimumWidth(), defaultImage.getMinimumHeight()); // 设置边界
        mTvNoResultContent.setCompoundDrawables(null, defaultImage, null, null);
        mBtnGoHome = (Button) mViewNullPager.findViewById(R.id.order_list_no_data);
        mBtnGoHome.setOnClickListener(this);

        mListView = (XListView)findViewById(R.id.trade_list);
        mListView.setRefreshTime();
        mListView.setSelector(R.drawable.order_list_selector);
        // Load-more stays off until the first reply shows, through isFlag, that more pages exist.
        mListView.setPullLoadEnable(false);
        mListView.setXListViewListener(this, 1);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                sendAnalyticsEvents(RepairsOrderListActivity.this, getString(R.string.repairs_order_list_order_detail));
                Intent intent = new Intent(RepairsOrderListActivity.this, OrderDetials.class);
                intent.putExtra("JUMP_FLAG_FROM_FLAG", "JUMP_FLAG_FROM_REPAIRS_ORDER_LIST");
                // The list's pull-to-refresh header takes position 0, so tapping the first order
                // gives position 1, which maps to index 0.
                intent.putExtra("repairs_order", mDataModel.mRepairOrderList.get(position-1).goodOrder);
                startActivity(intent);
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        });

        mDataModel = new OrderModel(this);
        mDataModel.addResponseListener(this);
        // OnMessageResponse passes no data to the adapter and only calls notifyDataSetChanged, so
        // the rows shown are whatever the adapter reads from the list given here.
        mAdapter = new RepairsOrderListAdapter(this, mDataModel.mRepairOrderList, mImageLoader);
        mListView.setAdapter(mAdapter);

        // Every fetch in this class uses the same tag, so first load, refresh and load-more
        // replies all go through the same branch.
        mDataModel.fetchRepairOrderList(mUserLogin, 1, REP_TYPE_REPAIRS_ORDER_LIST);
    }

    private void initVariables() {
        //获取本地存储空间
        shared = getSharedPreferences("userInfo", Activity.MODE_PRIVATE);
        mUserLogin = this.shared.getString("userlogin", "");
    }

    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        ShopApp.contextList.remove(RepairsOrderListActivity.this);
        if(mDataModel != null){
            mDataModel.removeResponseListener(this);
        }
    }

    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status, int returnType) throws JSONException {
        // Both spinners are stopped on any reply, because this method does not know whether the
        // request came from a refresh or a load-more.
        mListView.stopLoadMore();
        mListView.stopRefresh();
        if(!mDataModel.isFlag())  {
            mListView.setPullLoadEnable(false);
        }else{
            mListView.setPullLoadEnable(true);
        }

        if(returnType == REP_TYPE_REPAIRS_ORDER_LIST){
            // A null or empty list hides the list and shows the empty page with its go-home
            // button.
            if(mDataModel.mRepairOrderList == null || mDataModel.mRepairOrderList.size() <= 0){
                mListView.setVisibility(View.GONE);
                mViewNullPager.setVisibility(View.VISIBLE);
            }else{
                mListView.setVisibility(View.VISIBLE);
                mViewNullPager.setVisibility(View.GONE);
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    public void onRefresh(int id){
        mDataModel.fetchRepairOrderList(mUserLogin, mCurrentPage, REP_TYPE_REPAIRS_ORDER_LIST);
    }

    public void onLoadMore(int id) {
        // No page number is passed here; the load-more call takes only the login name and the tag.
        mDataModel.fetchRepairsOrderListMore(mUserLogin, REP_TYPE_REPAIRS_ORDER_LIST);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.order_list_no_data:
                sendAnalyticsEvents(RepairsOrderListActivity.this, getString(R.string.repairs_order_list_main));
                Intent intent = new Intent(RepairsOrderListActivity.this, MainTabActivity.class);
                // CLEAR_TOP returns to the existing main tab screen and drops the activities above
                // it; this screen then finishes as well.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                break;
        }
    }
}
