/*
 * Shows a pull-to-refresh list of goods for the kind passed in the intent extra "kind". initData
 * sets the title and starts the first fetch through GoodsListModel. Every model response arrives
 * in OnMessageResponse, which ends the list's refresh or load-more state and calls setContent.
 * onRefresh and onLoadMore set isSetAdapter before fetching, which tells setContent whether to
 * rebuild the adapter or extend the existing one.
 */
package cc.ewt.shop.insthub.shop.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cc.ewt.shop.R;
import com.androidquery.callback.AjaxStatus;
import cc.ewt.shop.external.maxwin.view.XListView;
import cc.ewt.shop.insthub.BeeFramework.activity.BaseActivity;
import cc.ewt.shop.insthub.BeeFramework.model.BusinessResponse;
import cc.ewt.shop.insthub.shop.adapter.GoodListActivityAdapter;
import cc.ewt.shop.insthub.shop.model.GoodsListModel;

import org.json.JSONException;
import org.json.JSONObject;

public class HotSellGoodsListActivity extends BaseActivity implements BusinessResponse, XListView.IXListViewListener {

	private TextView mTvTitle;
	private View mViewNullPager;
	private XListView mListView;
	private GoodsListModel mDataModel;
	private GoodListActivityAdapter mAdapter;
	private static final int REP_TYPE_FETCH_HOT_SELL_GOODS = 0x01;
	private int mActiveKind;
	/**
	 * True when the next response comes from a full fetch and the adapter should be replaced;
	 * false after a load-more.
	 */
	private boolean isSetAdapter = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.promotion_product_list);
		mActivityName = getString(R.string.hot_sell_goods_list_activity_name);
		initView();
		initData();
	}

	private void initView() {
		mTvTitle = (TextView) findViewById(R.id.top_view_text);
		mViewNullPager = findViewById(R.id.null_pager);
		mListView = (XListView) findViewById(R.id.goods_listview);
		mListView.setPullLoadEnable(true);
		mListView.setRefreshTime();
		mListView.setXListViewListener(this, REP_TYPE_FETCH_HOT_SELL_GOODS);
	}

	private void initData() {
		mDataModel = new GoodsListModel(this);
		mDataModel.addResponseListener(this);
		// Kinds 1 to 4 choose the title; -1 (the default when the extra is missing) or any other
		// value returns before any fetch, so the list stays empty.
		mActiveKind = getIntent().getIntExtra("kind", -1);
		switch (mActiveKind) {
		case 1:
			mTvTitle.setText(getString(R.string.promotion_good));
			break;
		case 2:
			mTvTitle.setText(getString(R.string.hot_sell_good));
			break;
		case 3:
			mTvTitle.setText(getString(R.string.new_good));
			break;
		case 4:
			mTvTitle.setText(getString(R.string.crazy_purchase));
			break;
		default:
			return;
		}
		mDataModel.fetchHotSell(mActiveKind, REP_TYPE_FETCH_HOT_SELL_GOODS);
	}

	public void setContent() {
		// First response: an empty result shows the null page and creates no adapter, so a later
		// response enters this branch again.
		if (mAdapter == null) {
			if (mDataModel.hotSellList.size() == 0) {
				mViewNullPager.setVisibility(View.VISIBLE);
			} else {
				mViewNullPager.setVisibility(View.GONE);
				// When the model's isFlag is false, pull-to-load is turned off.
				if (!mDataModel.isFlag()) {
					mListView.setPullLoadEnable(false);
				}
				mAdapter = new GoodListActivityAdapter(this, mDataModel.hotSellList);
				mListView.setAdapter(mAdapter);
			}
		} else if (isSetAdapter) {
			// After a refresh the list gets a new adapter over the model's list, and pull-to-load
			// follows isFlag in both directions.
			mListView.setPullLoadEnable(mDataModel.isFlag());
			mAdapter = new GoodListActivityAdapter(this, mDataModel.hotSellList);
			mListView.setAdapter(mAdapter);
		} else {
			if (!mDataModel.isFlag()) {
				mListView.setPullLoadEnable(false);
			}
			// After a load-more the existing adapter is pointed at the model's list and redrawn;
			// pull-to-load can only be turned off here.
			mAdapter.dataList = mDataModel.hotSellList;
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status, int returnType) throws JSONException {
		// Every response is handled the same way, whatever url or returnType it carries.
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime();
		setContent();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			// Super is not called for back, so the left-slide animation replaces the default exit.
			return false;
		}
		// Every key other than back goes to the default handling.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears and drops the model's list before detaching the adapter and removing this
		// activity as a response listener.
		if (mDataModel.hotSellList != null) {
			mDataModel.hotSellList.clear();
			mDataModel.hotSellList = null;
		}
		if (mListView != null) {
			mListView.setAdapter(null);
			mListView = null;
		}
		if (mDataModel != null) {
			mDataModel.removeResponseListener(this);
		}
	}

	public void onRefresh(int id) {
		isSetAdapter = true;
		mDataModel.fetchHotSell(mActiveKind, REP_TYPE_FETCH_HOT_SELL_GOODS);
	}

	public void onLoadMore(int id) {
		isSetAdapter = false;
		mDataModel.fetchHotSellGoodsMore(mActiveKind, REP_TYPE_FETCH_HOT_SELL_GOODS);
	}
}
