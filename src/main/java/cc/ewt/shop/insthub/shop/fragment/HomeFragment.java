/*
 * Builds and drives the shop's home screen: a list whose header holds a banner pager, a flash-sale
 * card with a countdown, a brand grid, promotion and hot-sell previews and shortcut icons.
 * onCreate inflates the views, shows any cached flash sale, starts the requests on HomeModel and
 * GoodsListModel and registers this fragment as their listener. Each request carries an integer
 * tag, and OnMessageResponse uses it to decide which part of the header to redraw. Pull-to-refresh
 * repeats the same five requests. onDestroy cancels the countdown, detaches the header and
 * unregisters from both models.
 */
package cc.ewt.shop.insthub.shop.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.ewt.shop.R;
import com.androidquery.callback.AjaxStatus;
import cc.ewt.shop.external.maxwin.view.XListView;
import cc.ewt.shop.external.viewpagerindicator.CirclePageIndicator;
import cc.ewt.shop.insthub.BeeFramework.fragment.BaseFragment;
import cc.ewt.shop.insthub.BeeFramework.model.BusinessResponse;
import cc.ewt.shop.insthub.BeeFramework.utils.CountDownUtils;
import cc.ewt.shop.insthub.BeeFramework.utils.TimeUtil;
import cc.ewt.shop.insthub.BeeFramework.view.MyListView;
import cc.ewt.shop.insthub.shop.ShopApp;
import cc.ewt.shop.insthub.shop.activity.FlashSaleActivity;
import cc.ewt.shop.insthub.shop.activity.GoodsDescActivity;
import cc.ewt.shop.insthub.shop.activity.GoodsListActivity;
import cc.ewt.shop.insthub.shop.activity.HotSellGoodsListActivity;
import cc.ewt.shop.insthub.shop.activity.LoginActivity;
import cc.ewt.shop.insthub.shop.activity.OrderListActivity;
import cc.ewt.shop.insthub.shop.activity.PromotionSessionActivity;
import cc.ewt.shop.insthub.shop.activity.SearchActivity;
import cc.ewt.shop.insthub.shop.activity.SpecialEventsActivity;
import cc.ewt.shop.insthub.shop.adapter.Bee_PageAdapter;
import cc.ewt.shop.insthub.shop.adapter.BrandAdapter;
import cc.ewt.shop.insthub.shop.model.GoodsListModel;
import cc.ewt.shop.insthub.shop.model.HomeModel;
import cc.ewt.shop.insthub.shop.protocol.EVENTGOODS;
import cc.ewt.shop.insthub.shop.protocol.FLASHSALEGOODS;
import cc.ewt.shop.insthub.shop.protocol.PLAYER;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends BaseFragment implements BusinessResponse,
		XListView.IXListViewListener, View.OnClickListener {

	private View mMainView;
	private HomeModel mDataModel;
	private GoodsListModel mGoodsModel;
	private BrandAdapter mBrandAdapter;
	private static final int MSG_FRESH_ITEM_TIME = 1;
	private View mHeadView;
	private MyListView mListView;
	private GridView mGridViewBrand;
	private LinearLayout mPromotionLayout, mCrazyGoodsLayout;
	private FrameLayout mLayoutSearch;
	private ViewPager mViewPagerBanner;
	private Bee_PageAdapter mBannerPageAdapter;
	private CirclePageIndicator mIndicator;
	private DisplayImageOptions mOptions;
	private ImageView mIvSpecialEvent, mIvNewGood, mIvOrder, mIvCrazyGood;
	private TextView mTvMarketPrice, mTvPrice, flashSaleCountDown,
			mTvPromotionGoodDescription, mTvHotSellGoodDescription;
	private LinearLayout mRushToPurchase;
	private ImageView mIvPromotionGoodIcon, mIvHotsellGoodIcon,
			flashSaleIcon;
	/**
	 * Countdown currently bound to flashSaleCountDown; at most one is kept, because addFlashView
	 * cancels the old one before it creates another.
	 */
	private CountDownUtils mTimer;
	
	public HomeFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Views and data are set up here, before onCreateView, so onCreateView only hands back the
		// view that is already built.
		mActivityName = this.getString(R.string.home_fragment_name);
		initView();
		initData();
		initListener();
	}

	private void initView() {
		// Two layouts are inflated: home_fragment holds the pull-to-refresh list and the search
		// bar, and home_main becomes that list's header. Every other widget is looked up in one of
		// these two.
		mMainView = LayoutInflater.from(getActivity()).inflate(
				R.layout.home_fragment, null);
		mHeadView = LayoutInflater.from(getActivity()).inflate(
				R.layout.home_main, null);
		flashSaleCountDown = (TextView) mHeadView
				.findViewById(R.id.flash_sale_count_down);
		flashSaleIcon = (ImageView) mHeadView
				.findViewById(R.id.flash_sale_icon);
		mTvMarketPrice = (TextView) mHeadView.findViewById(R.id.market_price);
		// Anti-aliasing plus strike-through draws the market price crossed out next to the sale
		// price.
		mTvMarketPrice.getPaint().setAntiAlias(true);// 抗锯齿
		mTvMarketPrice.getPaint().setStrikeThruText(true); // 中划线
		mTvPrice = (TextView) mHeadView.findViewById(R.id.price);
		mTvPrice.getPaint().setFakeBoldText(true);
		mGridViewBrand = (GridView) mHeadView
				.findViewById(R.id.brand_gridview);
		mListView = (MyListView) mMainView.findViewById(R.id.home_listview);
		mPromotionLayout = (LinearLayout) mHeadView
				.findViewById(R.id.promotion_layout);
		mCrazyGoodsLayout = (LinearLayout) mHeadView
				.findViewById(R.id.crazy_goods_layout);
		mIvSpecialEvent = (ImageView) mHeadView
				.findViewById(R.id.home_special_event_icon);
		mIvNewGood = (ImageView) mHeadView.findViewById(R.id.new_good);
		mIvOrder = (ImageView) mHeadView.findViewById(R.id.home_order_icon);
		mIvCrazyGood = (ImageView) mHeadView
				.findViewById(R.id.crazy_purchase);
		mRushToPurchase = (LinearLayout) mHeadView
				.findViewById(R.id.home_rush_to_purchase);
		mTvPromotionGoodDescription = (TextView) mHeadView
				.findViewById(R.id.promotion_goods_discription);
		mTvHotSellGoodDescription = (TextView) mHeadView
				.findViewById(R.id.hotsell_good_description);
		mIvPromotionGoodIcon = (ImageView) mHeadView
				.findViewById(R.id.promotion_good_icon);
		mIvHotsellGoodIcon = (ImageView) mHeadView
				.findViewById(R.id.hotsell_good_icon);
		mLayoutSearch = (FrameLayout) mMainView
				.findViewById(R.id.top_search_layout);
		mViewPagerBanner = (ViewPager) mHeadView
				.findViewById(R.id.banner_viewpager);
	}

	private void initData() {
		mOptions = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.default_image).cacheInMemory()
				.cacheOnDisc().build();
		// Preferences file read by onClick to get the stored uid when the order icon is tapped.
		shared = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		
		// The banner is sized against the shorter screen side, so it fits in either orientation,
		// and keeps a 484:250 aspect ratio.
		ViewGroup.LayoutParams params = mViewPagerBanner.getLayoutParams();
		params.width = Math.min(ShopApp.ScreenWidth, ShopApp.ScreenHeight);
		// Example: a width of 1080 gives 1080 / 484 * 250 = 557.85, which the cast truncates to a
		// height of 557.
		params.height = (int) (params.width * 1.0 / 484 * 250);
		mViewPagerBanner.setLayoutParams(params);
		
		// The adapter receives the mBannerList object itself; addBannerView later refills that
		// same list and notifies the adapter.
		mBannerPageAdapter = new Bee_PageAdapter(this.mBannerList);
		mViewPagerBanner.setAdapter(mBannerPageAdapter);
		mViewPagerBanner.setCurrentItem(0);
		mViewPagerBanner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			// Holds the last scroll state so each state change can be compared with the one before
			// it.
			private int mPreviousState = 0;

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {
				if (mPreviousState == ViewPager.SCROLL_STATE_IDLE
						|| state == ViewPager.SCROLL_STATE_IDLE) {

				}
				// Saved after the check so the next callback compares against this state.
				mPreviousState = state;
			}
		});
		mIndicator = (CirclePageIndicator) mHeadView
				.findViewById(R.id.indicator);
		mIndicator.setStrokeColor(getResources().getColor(R.color.white));
		// The header must be added before any adapter is set on the list, which is why
		// setAdapter(null) comes after it.
		mListView.addHeaderView(mHeadView);
		// Only true on the first creation; the grid setup and the three HomeModel requests run
		// once here, and later reloads go through onRefresh.
		if (mDataModel == null) {
			mDataModel = new HomeModel(getActivity());
			mListView.setAdapter(null);
			// Shows the first cached flash-sale item at once, so the card is filled before the
			// network reply arrives; it needs both a cache and a non-empty list.
			if (mDataModel.goodsDataCache() != null && mDataModel.flashSaleGoodsList.size()>0) {
				EVENTGOODS goods = mDataModel.flashSaleGoodsList.get(0);
				mTvMarketPrice.setText("￥" + goods.marketprice);
				mTvPrice.setText("￥" + goods.price);
				mImageLoader.displayImage(goods.image, flashSaleIcon, mOptions);
			}
			
			// The adapter shares mDataModel.brandsList, so a FETCH_BRAND reply only needs
			// notifyDataSetChanged.
			mBrandAdapter = new BrandAdapter(getActivity(),mDataModel.brandsList, mImageLoader);
			mGridViewBrand.setAdapter(mBrandAdapter);
			mGridViewBrand.setSelector(R.drawable.brand_list_selector);
			mGridViewBrand.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				// go to brand page
				@Override
				public void onItemClick(AdapterView<?> parent,
						View view, int position, long id) {
					Intent intent = new Intent(getActivity(),
							GoodsListActivity.class);
					intent.putExtra("JUMP_FLAG_FROM_FLAG", "JUMP_FLAG_FROM_HOME");
					// The brand code of the tapped cell is turned into a string by appending an
					// empty string.
					intent.putExtra("brand_code",mDataModel.brandsList.get(position).Code + "");
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				}
			});

			// Each tag comes back as returnType in OnMessageResponse and picks the view to update.
			mDataModel.fetchBanner(FETCH_BANNER);
			mDataModel.fetchFlashSales(FETCH_FLASH_SALES);
			mDataModel.fetchBrands(FETCH_BRAND);
		}

		mGoodsModel = new GoodsListModel(getActivity());
		// Registered before the two fetches so their replies reach OnMessageResponse.
		mGoodsModel.addResponseListener(this);
		// Both calls fill the same hotSellList on mGoodsModel, with kind 1 and kind 2. Each reply
		// branch reads that list's first item at the moment its own reply is handled.
		mGoodsModel.fetchHotSell(1, FETCH_HOT_PROMOTIONGOODS_SELLS);
		mGoodsModel.fetchHotSell(2, FETCH_HOT_SELLS);
		// Only pull-to-refresh is on; onLoadMore is empty.
		mListView.setPullLoadEnable(false);
		mListView.setPullRefreshEnable(true);
		mListView.setXListViewListener(this, 0);
		mListView.setRefreshTime();

	}

	private void initListener() {
		// Registered after initData has queued its HomeModel requests; the listener is attached
		// later in the same call chain.
		mDataModel.addResponseListener(this);
		mPromotionLayout.setOnClickListener(this);
		mCrazyGoodsLayout.setOnClickListener(this);
		mIvSpecialEvent.setOnClickListener(this);
		mIvNewGood.setOnClickListener(this);
		mIvOrder.setOnClickListener(this);
		mIvCrazyGood.setOnClickListener(this);
		mRushToPurchase.setOnClickListener(this);
		mHeadView.findViewById(R.id.home_promotion_session).setOnClickListener(this);
		mLayoutSearch.setOnClickListener(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// In practice mMainView is already set by initView, so the fallback inflate only runs if
		// the fragment reaches this point without it.
		if (mMainView == null) {
			mMainView = inflater.inflate(R.layout.home_main, null);
		}
		// A View can have only one parent. Detaching the cached view from its previous container
		// lets it be returned again when the fragment's view is recreated.
		ViewGroup parent = (ViewGroup) mMainView.getParent();
		if (parent != null) {
			parent.removeView(mMainView);
		}
		return mMainView;
	}

	/**
	 * Request tags shared between the fetch calls and OnMessageResponse; each value must stay
	 * distinct.
	 */
	private final int FETCH_BANNER = 2;
	private final int FETCH_FLASH_SALES = 3;
	private final int FETCH_BRAND = 4;
	private final int FETCH_HOT_PROMOTIONGOODS_SELLS = 5;
	private final int FETCH_HOT_SELLS = 6;

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status,
			int returnType) {
		// Any reply, whichever tag it carries, ends the pull-to-refresh spinner.
		mListView.stopRefresh();
		mListView.setRefreshTime();
		if (returnType == FETCH_BANNER) {
			addBannerView();
		} else if (returnType == FETCH_FLASH_SALES && mDataModel.flashSaleGoodsList.size() > 0) {
			addFlashView();
		} else if (returnType == FETCH_BRAND) {
			mBrandAdapter.notifyDataSetChanged();
		}else if(returnType == FETCH_HOT_PROMOTIONGOODS_SELLS){
			// Guards against an empty or missing list, so a reply with no goods leaves the
			// previous preview shown.
			if(mGoodsModel.hotSellList != null && mGoodsModel.hotSellList.size()>0){
				EVENTGOODS goods = mGoodsModel.hotSellList.get(0);
				mImageLoader.displayImage(goods.image, mIvPromotionGoodIcon, mOptions);
				mTvPromotionGoodDescription.setText(goods.name);
			}
		}else if(returnType == FETCH_HOT_SELLS){
			if(mGoodsModel.hotSellList != null && mGoodsModel.hotSellList.size()>0){
				EVENTGOODS goods = mGoodsModel.hotSellList.get(0);
				mImageLoader.displayImage(goods.image, mIvHotsellGoodIcon, mOptions);
				mTvHotSellGoodDescription.setText(goods.name);
			}
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		destroyTimer();
		clearData();
	}

	@Override
	public void onRefresh(int id) {
		// Repeats every request from initData; each reply updates its own section and stops the
		// spinner.
		mDataModel.fetchBanner(FETCH_BANNER);
		mDataModel.fetchFlashSales(FETCH_FLASH_SALES);
		mDataModel.fetchBrands(FETCH_BRAND);
		mGoodsModel.fetchHotSell(1, FETCH_HOT_PROMOTIONGOODS_SELLS);
		mGoodsModel.fetchHotSell(2, FETCH_HOT_SELLS);
	}

	@Override
	public void onLoadMore(int id) {
	}

	/**
	 * Fills the flash-sale card from the first item and decides whether the countdown runs.
	 * Missing or empty begin or end times, or no time remaining, show the ended label and make the
	 * purchase row unclickable.
	 */
	public void addFlashView() {
		FLASHSALEGOODS sale = mDataModel.flashSaleGoodsList.get(0);
		mImageLoader.displayImage(sale.image, flashSaleIcon, mOptions);
		mTvMarketPrice.setText("￥" + sale.marketprice);
		mTvPrice.setText("￥" + sale.price);
		if (sale.begintime == null || sale.endtime == null || sale.begintime.length() <= 0 || sale.endtime.length() <= 0) {
			destroyTimer();
			flashSaleCountDown.setVisibility(View.VISIBLE);
			flashSaleCountDown.setText("已结束");
			mRushToPurchase.setClickable(false);
		} else {
			// Any earlier countdown is cancelled first, so repeated replies never leave two timers
			// writing to the same TextView.
			destroyTimer();
			// The remaining time is measured against the server's time rather than the device
			// clock. Example: endtime 5000 and ServerTime 2000 give 3000, which is above zero, so
			// a timer starts with a 1000 tick.
			long endtime = Long.parseLong(sale.endtime + "");
			long serverTime = Long.parseLong(sale.ServerTime + "");
			// A result of zero or less means the sale has ended, which is handled by the else
			// branch.
			long timeStamp = endtime-serverTime;
			flashSaleCountDown.setVisibility(View.VISIBLE);
			if(timeStamp>0) {
				mTimer = new CountDownUtils(timeStamp, 1000, flashSaleCountDown);
				mTimer.start();
				mRushToPurchase.setClickable(true);
			}else {
				flashSaleCountDown.setText("已结束");
				mRushToPurchase.setClickable(false);
			}
		}
	}

	public void addBrandView() {
		mBrandAdapter = new BrandAdapter(getActivity(),
				mDataModel.brandsList, mImageLoader);
		mGridViewBrand.setAdapter(mBrandAdapter);
	}

	private ArrayList<View> mBannerList = new ArrayList<View>();

	/**
	 * Rebuilds the banner pages from playersList. Each page's image keeps its PLAYER as JSON in
	 * the tag, and a click opens GoodsDescActivity with that player's url and object.
	 */
	public void addBannerView() {
		// The list is cleared in place, not replaced, because the pager adapter holds this same
		// object.
		mBannerList.clear();
		for (int i = 0; i < mDataModel.playersList.size(); i++) {
			final PLAYER player = mDataModel.playersList.get(i);
			View view = LayoutInflater.from(getActivity()).inflate(
					R.layout.banner_imageview, null);
			ImageView bannerImage = (ImageView) view
					.findViewById(R.id.home_banner_view);
			mImageLoader.displayImage(player.image, bannerImage, mOptions);
			try {
				// If toJson throws, the image is left without a tag and the banner is still added.
				bannerImage.setTag(player.toJson().toString());
			} catch (JSONException e) {
			}
			bannerImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),GoodsDescActivity.class);
					intent.putExtra("JUMP_FLAG_FROM_FLAG", "JUMP_FLAG_FROM_HOME");
					intent.putExtra("url", player.url);
					intent.putExtra("PLAY_ENTITY", player);
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				}
			});
			mBannerList.add(bannerImage);
		}
		mBannerPageAdapter.notifyDataSetChanged();
		// The indicator is rebound after the page count changes so its dots match the new number
		// of banners.
		mIndicator.setViewPager(mViewPagerBanner);
	}

	private SharedPreferences shared;
	/**
	 * Holds the uid last read from the preferences; an empty string means no user is stored.
	 */
	private String uid;

	@Override
	public void onClick(View v) {
		// The taps are told apart by view id. The four list shortcuts open
		// HotSellGoodsListActivity with kind values 1 to 4.
		switch (v.getId()) {
		case R.id.top_search_layout:
			startActivity(new Intent(getActivity(), SearchActivity.class));
			getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		case R.id.home_rush_to_purchase:
			startActivity(new Intent(getActivity(), FlashSaleActivity.class));
			break;
		case R.id.promotion_layout:
			Intent promotionIntent = new Intent(getActivity(), HotSellGoodsListActivity.class);
			promotionIntent.putExtra("kind", 1);
			startActivity(promotionIntent);
			break;
		case R.id.crazy_goods_layout:
			Intent crazyGoodsIntent = new Intent(getActivity(), HotSellGoodsListActivity.class);
			crazyGoodsIntent.putExtra("kind", 2);
			startActivity(crazyGoodsIntent);
			break;
		case R.id.home_special_event_icon:
			startActivity(new Intent(getActivity(), SpecialEventsActivity.class));
			break;
		case R.id.new_good:
			Intent newGoodsIntent = new Intent(getActivity(), HotSellGoodsListActivity.class);
			newGoodsIntent.putExtra("kind", 3);
			startActivity(newGoodsIntent);
			break;
		case R.id.home_order_icon:
			uid = shared.getString("uid", "");
			// A missing uid falls back to "", so the user is sent to login before the order list
			// opens.
			if (uid.equals("")) {
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.push_buttom_in, R.anim.push_buttom_out);
			} else {
				Intent intent = new Intent(getActivity(),OrderListActivity.class);
				intent.putExtra("JUMP_FLAG_FROM_FLAG", "0");
				// The order list is started with request code 7.
				startActivityForResult(intent, 7);
			}
			break;
		case R.id.crazy_purchase:
			Intent crazyPurchaseIntent = new Intent(getActivity(), HotSellGoodsListActivity.class);
			crazyPurchaseIntent.putExtra("kind", 4);
			startActivity(crazyPurchaseIntent);
			break;
		case R.id.home_promotion_session:
			startActivity(new Intent(getActivity(), PromotionSessionActivity.class));
			break;
		default:
			break;
		}
	}
	
	/**
	 * Cancels and drops the countdown; calling it when no timer exists does nothing.
	 */
	private void destroyTimer() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}
	
	/**
	 * Runs from onDestroy. It releases the banner views and the header, unregisters from both
	 * models so late replies no longer reach this fragment, and removes any pending handler
	 * messages.
	 */
	private void clearData() {
		if(mBannerList != null) {
			mBannerList.clear();
			mBannerList = null;
		}
		if(mListView != null && mHeadView != null) {
			mListView.removeHeaderView(mHeadView);
			mHeadView = null;
			this.mListView.setAdapter(null);
			mListView = null;
		}
		if(mDataModel != null) {
			mDataModel.removeResponseListener(this);
		}
		if(mGoodsModel != null) {
			mGoodsModel.removeResponseListener(this);
		}
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
		// The brand list is emptied last, after both listeners have been removed.
		mDataModel.brandsList.clear();
		
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_FRESH_ITEM_TIME:
				FLASHSALEGOODS sale = mDataModel.flashSaleGoodsList.get(1);
				flashSaleCountDown.setText(TimeUtil.timeLeft(Long
						.parseLong((sale.endtime.substring(0,
								sale.endtime.length() - 3)))
						- System.currentTimeMillis() / 1000));
				flashSaleCountDown.setVisibility(View.INVISIBLE);
				break;
			}
		}
	};

}
