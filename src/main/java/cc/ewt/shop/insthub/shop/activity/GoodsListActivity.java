/*
 * Shows a pageable list of goods from one of three sources, chosen by the "JUMP_FLAG_FROM_FLAG"
 * extra: a search, a child category or a brand code. The list can be re-sorted from three tabs and
 * narrowed by a brand filter screen. fetchGoods and fetchGoodsMore send requests through
 * GoodsListModel, which calls back into OnMessageResponse. That callback updates the list, the
 * empty pager and load-more, then notifies the adapter. mCurrentIndex and mXDistance keep the tab
 * indicator in step with the selected tab, and mBrandId and mBrandList carry the brand filter
 * between this screen and BrandFilterActivity.
 */
package cc.ewt.shop.insthub.shop.activity;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.ewt.shop.R;
import com.androidquery.callback.AjaxStatus;
import cc.ewt.shop.external.maxwin.view.XListView;
import cc.ewt.shop.insthub.BeeFramework.activity.BaseActivity;
import cc.ewt.shop.insthub.BeeFramework.model.BusinessResponse;
import cc.ewt.shop.insthub.shop.ProtocolConst;
import cc.ewt.shop.insthub.shop.ShopApp;
import cc.ewt.shop.insthub.shop.adapter.GoodListAdapter;
import cc.ewt.shop.insthub.shop.model.GoodsListModel;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GoodsListActivity extends BaseActivity implements
		BusinessResponse, XListView.IXListViewListener, View.OnClickListener,
		AdapterView.OnItemClickListener {
	
	public static final String KEYWORD = "keyword";
	public static final String TITLE = "title";
	/**
	 * Key of the result extra that carries the chosen brand id back from the brand filter screen;
	 * onActivityResult reads it into mBrandId.
	 */
	public static final String FILTER = "filter";
	public static final String CATEGORY_ID = "category_id";

	/**
	 * Request tags handed to the model with each fetch; OnMessageResponse treats a reply carrying
	 * any of the three as a goods-list reply.
	 */
	private final int FETCH_SEARCH_GOODS = 1;
	private final int FETCH_CATEGORY_GOODS = 2;
	private final int FETCH_BRAND_GOODS = 3;

	/**
	 * Holds the current sort code, the fetched goods and the brand list; the adapter reads the
	 * same instance.
	 */
	private GoodsListModel mDataModel;
	private TextView mTvTitle;
	private View mViewNullPager;
	private LinearLayout mLayoutTopFilter;
	private FrameLayout mLayoutFilter;
	private View mViewRankLine;
	private GoodListAdapter mAdapter;
	private XListView mXListView;
	private Animation mAnim;
	/**
	 * Horizontal pixel offset of the indicator from tab 0. It stays at mCurrentIndex times
	 * ScreenWidth / 3, e.g. 0, 360 or 720 on a 1080-pixel screen.
	 */
	private int mXDistance = 0;
	/**
	 * Selected tab, 0 to 2; selectedTab compares it with the clicked index to choose between
	 * toggling the sort and moving the indicator.
	 */
	private int mCurrentIndex = 0;
	private TitleCellHolder tabOneCellHolder;
	private TitleCellHolder tabTwoCellHolder;
	private TitleCellHolder tabThreeCellHolder;
	/**
	 * Sort codes passed to mDataModel.setSort; each tab toggles between its own pair when clicked
	 * again.
	 */
	private static final String PRICE_ASC = "4";
	private static final String PRICE_DESC = "3";
	private static final String COMMENT_ASC = "10";
	private static final String COMMENT_DESC = "9";
	private static final String DEFAULT_DESC = "1";
	private static final String DEFAULT_ASC = "2";
	/**
	 * Tab indexes given to selectedTab; any index other than 0 or 1 is handled as the third tab.
	 */
	private static final int COMMENT_DESC_INT = 2;
	private static final int PRICE_ASC_INT = 1;
	private static final int IS_HOT = 0;

	private String mContent;
	/**
	 * Brand filter passed to every fetch; it is null until the filter screen returns one.
	 */
	private String mBrandId;
	private String mChildCategoryId;
	/**
	 * Brand id to checked state, sent to and returned from BrandFilterActivity so earlier choices
	 * reappear there.
	 */
	private Map<String, Boolean> mBrandList = new HashMap<String, Boolean>();
	private String mBrandCode;
	/**
	 * Chooses the request in fetchGoods and fetchGoodsMore; a value matching none of the three
	 * flags sends no request.
	 */
	private String mJumpFrom;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goodslist_activity2);
		mActivityName = getString(R.string.goods_list_activity_name);
		// Views are found first because initData sets the title and list adapter, and initData
		// creates mDataModel before the tab handlers can use it.
		initView();
		initData();
		initTitleCellHolder();
		initListener();
	}

	private void initView() {
		mLayoutTopFilter = (LinearLayout) findViewById(R.id.top_right_layout);
		mLayoutTopFilter.setVisibility(View.VISIBLE);

		mLayoutFilter = (FrameLayout) findViewById(R.id.goodslist_toolbar);
		mViewRankLine = mLayoutFilter.findViewById(R.id.index);
		// The indicator is a third of the screen wide and 4 px tall, so moving it by ScreenWidth /
		// 3 lines it up under the next tab.
		mViewRankLine.setLayoutParams(new FrameLayout.LayoutParams(
				ShopApp.ScreenWidth / 3, 4, Gravity.BOTTOM));

		mTvTitle = (TextView) findViewById(R.id.top_view_text);
		mViewNullPager = findViewById(R.id.null_pager);
		mXListView = (XListView) findViewById(R.id.goods_listview);
	}

	private void initData() {
		mJumpFrom = getIntent().getStringExtra("JUMP_FLAG_FROM_FLAG");
		mChildCategoryId = getIntent().getStringExtra("childId");
		mContent = getIntent().getStringExtra("content");
		mBrandCode = getIntent().getStringExtra("brand_code");
		mTvTitle.setText(getString(R.string.good_list_title_text));
		mDataModel = new GoodsListModel(this);
		mDataModel.addResponseListener(this);
		// The first page is requested at once with the model's current sort and no brand filter.
		fetchGoods();

		mAdapter = new GoodListAdapter(this, mDataModel, mImageLoader);
		mXListView.setAdapter(mAdapter);
		// Load-more starts enabled; OnMessageResponse turns it on or off after each reply.
		mXListView.setPullLoadEnable(true);
		mXListView.setRefreshTime();
	}

	private void initListener() {
		mLayoutTopFilter.setOnClickListener(this);
		// The id 1 is ignored by onRefresh and onLoadMore, which fetch the same way for any id.
		mXListView.setXListViewListener(this, 1);
		mXListView.setOnItemClickListener(this);
	}

	private void initTitleCellHolder() {
		tabOneCellHolder = new TitleCellHolder();
		tabTwoCellHolder = new TitleCellHolder();
		tabThreeCellHolder = new TitleCellHolder();

		tabOneCellHolder.titleTextView = (TextView) findViewById(R.id.filter_title_tabone);
		tabOneCellHolder.tabRelative = (RelativeLayout) findViewById(R.id.tabOne);
		// Each tab click updates the sort and list, then logs an analytics event for that tab.
		tabOneCellHolder.tabRelative.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedTab(IS_HOT);
				sendAnalyticsEvents(GoodsListActivity.this,
						getString(R.string.good_list_is_hot));
			}
		});

		tabTwoCellHolder.titleTextView = (TextView) findViewById(R.id.filter_title_tabtwo);
		tabTwoCellHolder.tabRelative = (RelativeLayout) findViewById(R.id.tabTwo);
		tabTwoCellHolder.tabRelative.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedTab(PRICE_ASC_INT);
				sendAnalyticsEvents(GoodsListActivity.this,
						getString(R.string.good_list_price));
			}
		});

		tabThreeCellHolder.titleTextView = (TextView) findViewById(R.id.filter_title_tabthree);
		tabThreeCellHolder.tabRelative = (RelativeLayout) findViewById(R.id.tabThree);
		tabThreeCellHolder.tabRelative
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						selectedTab(COMMENT_DESC_INT);
						sendAnalyticsEvents(GoodsListActivity.this,
								getString(R.string.good_list_comment_desc_int));
					}
				});
	}

	/**
	 * Highlights the clicked tab and resets the other two to the normal colour. Clicking the
	 * current tab again flips its sort pair, for example PRICE_ASC to PRICE_DESC on tab 1.
	 * Clicking another tab slides the indicator there and sets that tab's starting sort. In both
	 * cases the first page is fetched again with the new sort.
	 */
	private void selectedTab(int index) {

		// The normal colour is read as a colour state list, while the selected colour is a single
		// colour.
		ColorStateList  normalTextColor = getBaseContext().getResources()
				.getColorStateList(R.color.filter_default_text_color);

		if (index == 0) {
			tabOneCellHolder.titleTextView.setTextColor(getResources()
					.getColor(R.color.filter_select_text_color));
			tabTwoCellHolder.titleTextView.setTextColor( normalTextColor);
			tabThreeCellHolder.titleTextView.setTextColor(normalTextColor);

			if (mCurrentIndex == 0) {
				// Any sort other than DEFAULT_DESC becomes DEFAULT_DESC, so the first click after
				// DEFAULT_ASC returns to descending.
				if (mDataModel.getSort().equals(DEFAULT_DESC)) {
					mDataModel.setSort(DEFAULT_ASC);
				} else {
					mDataModel.setSort(DEFAULT_DESC);
				}
			} else {
				if (mCurrentIndex == 1) {
					// Java evaluates the arguments left to right, so the animation starts at the
					// old mXDistance and the compound assignment then stores and passes the new
					// one. For example, with ScreenWidth 1080 a move from tab 1 to tab 0 slides
					// from 360 to 0.
					mAnim = new TranslateAnimation(
						mXDistance, 
						mXDistance -= (ShopApp.ScreenWidth / 3),
						0.0F, 0.0F);
					mAnim.setFillAfter(true);
					mAnim.setDuration(500);
					mAnim.start();
					mCurrentIndex = 0;
					mViewRankLine.startAnimation(mAnim);
				} else if (mCurrentIndex == 2) {
					// A move from tab 2 skips two thirds of the screen, for example 720 to 0 on a
					// 1080-pixel screen.
					mAnim = new TranslateAnimation(
						mXDistance, 
						mXDistance -= (ShopApp.ScreenWidth / 3 * 2),
						0.0F, 0.0F);
					mAnim.setFillAfter(true);
					mAnim.setDuration(500);
					mAnim.start();
					mCurrentIndex = 0;
					mViewRankLine.startAnimation(mAnim);
				}
				
				// Arriving at tab 0 always starts descending.
				mDataModel.setSort(DEFAULT_DESC);
			}
		} else if (index == 1) {
			tabTwoCellHolder.titleTextView.setTextColor(getResources()
					.getColor(R.color.filter_select_text_color));
			tabOneCellHolder.titleTextView.setTextColor(normalTextColor);
			tabThreeCellHolder.titleTextView.setTextColor(normalTextColor);
			
			if (mCurrentIndex == 1) {
				if (mDataModel.getSort().equals(PRICE_ASC)) {
					mDataModel.setSort(PRICE_DESC);
				} else {
					mDataModel.setSort(PRICE_ASC);
				}
			} else {
				if (mCurrentIndex == 0) {
					// From tab 0 to tab 1 the indicator moves one third right, for example 0 to
					// 360.
					mAnim = new TranslateAnimation(mXDistance, mXDistance
							+= (ShopApp.ScreenWidth / 3), 0.0F, 0.0F);
					mAnim.setFillAfter(true);
					mAnim.setDuration(500);
					mAnim.start();
					mCurrentIndex = 1;
					mViewRankLine.startAnimation(mAnim);
				} else if (mCurrentIndex == 2) {
					// From tab 2 to tab 1 it moves one third left, for example 720 to 360.
					mAnim = new TranslateAnimation(mXDistance, mXDistance
							-= (ShopApp.ScreenWidth / 3), 0.0F, 0.0F);
					mAnim.setFillAfter(true);
					mAnim.setDuration(500);
					mCurrentIndex = 1;
					mViewRankLine.startAnimation(mAnim);
				}
				// Arriving at the price tab always starts ascending.
				mDataModel.setSort(PRICE_ASC);
			}
		} else {
			tabThreeCellHolder.titleTextView.setTextColor(getResources()
					.getColor(R.color.filter_select_text_color));
			tabOneCellHolder.titleTextView.setTextColor(normalTextColor);
			tabTwoCellHolder.titleTextView.setTextColor(normalTextColor);
			
			if (mCurrentIndex == 2) {
				if (mDataModel.getSort().equals(COMMENT_DESC)) {
					mDataModel.setSort(COMMENT_ASC);
				} else {
					mDataModel.setSort(COMMENT_DESC);
				}
			} else {

				if (mCurrentIndex == 0) {

					// From tab 0 to tab 2 it moves two thirds right, for example 0 to 720.
					mAnim = new TranslateAnimation(mXDistance, mXDistance
							+= (ShopApp.ScreenWidth / 3 * 2), 0.0F, 0.0F);
					mAnim.setFillAfter(true);
					mAnim.setDuration(500);
					mAnim.start();
					mCurrentIndex = 2;
					mViewRankLine.startAnimation(mAnim);
				} else if (mCurrentIndex == 1) {
					mAnim = new TranslateAnimation(mXDistance, mXDistance
							+= (ShopApp.ScreenWidth / 3), 0.0F, 0.0F);
					mAnim.setFillAfter(true);
					mAnim.setDuration(500);
					mAnim.start();
					mCurrentIndex = 2;
					mViewRankLine.startAnimation(mAnim);
				}
				
				// Arriving at the comment tab always starts with COMMENT_DESC.
				mDataModel.setSort(COMMENT_DESC);
			}
		}

		// Every tab click refetches from the first page, because the sort has just changed.
		fetchGoods();
	}

	/**
	 * Requests the first page for the source given by mJumpFrom. The home flag uses the category
	 * fetch with mBrandCode in place of a category id and tags the reply FETCH_BRAND_GOODS.
	 */
	private void fetchGoods() {
		if (mJumpFrom.equals("JUMP_FLAG_FROM_SEARCH")) {
			mDataModel.fetchSearchGood(mContent, mBrandId, FETCH_SEARCH_GOODS);
		} else if (mJumpFrom.equals("JUMP_FLAG_FROM_CHILD_CATEGORY")) {
			mDataModel.fetchCategoryGoods(mChildCategoryId, mBrandId,
					FETCH_CATEGORY_GOODS);
		} else if (mJumpFrom.equals("JUMP_FLAG_FROM_HOME")) {
			mDataModel.fetchCategoryGoods(mBrandCode, mBrandId,
					FETCH_BRAND_GOODS);
		}
	}
	
	/**
	 * Same dispatch as fetchGoods, but asks for the next page, and uses the same tags so
	 * OnMessageResponse handles both alike.
	 */
	private void fetchGoodsMore() {
		if (mJumpFrom.equals("JUMP_FLAG_FROM_SEARCH")) {
			mDataModel.fetchSearchGoodsMore(mContent, mBrandId, FETCH_SEARCH_GOODS);
		} else if (mJumpFrom.equals("JUMP_FLAG_FROM_CHILD_CATEGORY")) {
			mDataModel.fetchCategoryGoodsMore(mChildCategoryId, mBrandId, FETCH_CATEGORY_GOODS);
		} else if (mJumpFrom.equals("JUMP_FLAG_FROM_HOME")) {
			mDataModel.fetchCategoryGoodsMore(mBrandCode, mBrandId, FETCH_BRAND_GOODS);
		}
	}

	/**
	 * Both list indicators are stopped first, whatever the request was, so a failed or unrelated
	 * reply still ends the spinner.
	 */
	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status, int returnType)
			throws JSONException {
		mXListView.stopRefresh();
		mXListView.stopLoadMore();
		mXListView.setRefreshTime();
		
		if (FETCH_SEARCH_GOODS == returnType || FETCH_CATEGORY_GOODS == returnType  || FETCH_BRAND_GOODS == returnType) {
			// The model's isFlag result decides whether the list offers another page.
			if (!mDataModel.isFlag()) {
				mXListView.setPullLoadEnable(false);
			} else {
				mXListView.setPullLoadEnable(true);
			}
			
			// A null or empty goods list shows the empty pager in place of the list.
			if (mDataModel.categoryGoodsList != null
					&& mDataModel.categoryGoodsList.size() > 0) {
				mXListView.setVisibility(View.VISIBLE);
				mViewNullPager.setVisibility(View.GONE);
				
				// The brand map is seeded only while empty, so choices returned from the filter
				// screen survive later replies; for example three brands give three entries set to
				// false.
				if (mBrandList != null && mBrandList.size() <= 0) {
					for (int i = 0; i < mDataModel.brandList.size(); i++) {
						mBrandList.put(mDataModel.brandList.get(i).BId, false);
					}
				}
			} else {
				mXListView.setVisibility(View.GONE);
				mViewNullPager.setVisibility(View.VISIBLE);
			}
		} else if (url.startsWith(ProtocolConst.BRANDGOOD)) {
			
		}
		
		// The adapter is notified after every reply, including an empty one, so stale rows
		// disappear.
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.top_right_layout:
			sendAnalyticsEvents(this,
					getString(R.string.good_list_brand_filter));

			// Sends the model's brand list and the saved checked states; the request code is not
			// checked later, as onActivityResult switches only on the result code.
			Intent it = new Intent(this, BrandFilterActivity.class);
			it.putExtra("BL", mDataModel.brandList);
			it.putExtra("KEY_BRAND_LIST_SAVE", (Serializable) mBrandList);
			startActivityForResult(it, 1);
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes with a slide-out transition and returns false. Every other key goes to the
		// default handling, so volume and the other system keys still work here.
		boolean ret;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			
			ret = false;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}

		return ret;
	}

	@Override
	protected void onDestroy() {
	    
        // Clears the shared lists and detaches this listener and the adapter, so late replies and
        // the adapter no longer reach this activity.
        if (mBrandList != null) {
            mBrandList.clear();
            mBrandList = null;
        }
        
        if (mDataModel.categoryGoodsList != null) {
            mDataModel.categoryGoodsList.clear();
            mDataModel.categoryGoodsList = null;
        }
        
        if(mDataModel != null){
            mDataModel.removeResponseListener(this);
        }
        if(mXListView != null){
            mXListView.setAdapter(null);
            mXListView = null;
        }
		super.onDestroy();
	}

	@Override
	public void onRefresh(int id) {
		fetchGoods();
	}

	@Override
	public void onLoadMore(int id) {
		fetchGoodsMore();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// RESULT_OK with data applies the returned brand id and checked map; RESULT_OK without
		// data clears the filter. Any other result keeps the filter and sends no request.
		switch (resultCode) {
		case RESULT_OK:
			if (null != data) {
				mBrandId = data.getStringExtra(FILTER);
				mBrandList = (Map<String, Boolean>) data.getSerializableExtra("KEY_BRAND_LIST_SAVE");
			} else {
				mBrandId = null;
				mBrandList.clear();
			}
			// The first page is fetched again so the new brand filter takes effect.
			fetchGoods();
			break;

		default:
			break;
		}
	}
	
	public void CloseKeyBoard(){}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		sendAnalyticsEvents(this, getString(R.string.good_list_goods_detail));
		// Opens the detail screen for the tapped item, passing its PId as "id".
		Intent intent = new Intent(GoodsListActivity.this,
				GoodDetailActivity.class);
		// position is offset by one for the list header
		intent.putExtra("id",
				mDataModel.categoryGoodsList.get(position - 1).PId);
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	/**
	 * Pairs each tab's clickable cell with its title text, so selectedTab can recolour all three
	 * titles.
	 */
	protected class TitleCellHolder {
		public RelativeLayout tabRelative;
		public TextView titleTextView;
	}

}
