/*
 * Shows one product, fetched by the id passed in the launching Intent: a banner pager of its
 * images, plus its name, prices, rating and stock in list headers, an add-to-cart button and a
 * cart badge. Loading runs as a chain of asynchronous GoodDetailModel requests, and
 * OnMessageResponse tells the answers apart by request code: the detail comes first, then its
 * specification variants, then the server's cart count. SpecificationActivity returns a colour and
 * size that select a variant, and that variant replaces the product on screen. A login result
 * resumes a pending add-to-cart. The GoodDetailDraft singleton holds the current product, its
 * variants and the chosen quantity, and it is cleared when the screen is destroyed.
 */
package cc.ewt.shop.insthub.shop.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import cc.ewt.shop.R;
import com.androidquery.callback.AjaxStatus;
import cc.ewt.shop.external.maxwin.view.XListView;
import cc.ewt.shop.external.viewpagerindicator.CirclePageIndicator;
import cc.ewt.shop.insthub.BeeFramework.activity.BaseActivity;
import cc.ewt.shop.insthub.BeeFramework.model.BusinessResponse;
import cc.ewt.shop.insthub.BeeFramework.view.MyListView;
import cc.ewt.shop.insthub.BeeFramework.view.ToastView;
import cc.ewt.shop.insthub.shop.adapter.Bee_PageAdapter;
import cc.ewt.shop.insthub.shop.model.GoodDetailDraft;
import cc.ewt.shop.insthub.shop.model.GoodDetailModel;
import cc.ewt.shop.insthub.shop.model.ShoppingCartModel;
import cc.ewt.shop.insthub.shop.protocol.GOODS;
import cc.ewt.shop.insthub.shop.protocol.STATUS;
import cc.ewt.shop.insthub.shop.protocol.UserShopCarsList;
import cc.ewt.shop.insthub.shop.utils.StringUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GoodDetailActivity extends BaseActivity implements BusinessResponse, XListView.IXListViewListener, View.OnClickListener
{
	public static final int REQUEST_LOGIN_CODE=1001;//表示登录请求的发送code
	public static final int REQUEST_SPECIFICATION_CODE=1002;//表示选择规格
	/**
	 * Set to true after each successful add to cart; this class only ever sets it to true and
	 * never reads it.
	 */
	public static boolean SHOP_CAR_COUNT_CHANGED = false;
	
	/**
	 * Product id taken from the Intent's "id" extra; it is sent again on every pull-to-refresh.
	 */
	private String mId;

	private FrameLayout mLayoutBannerView;
	private ImageView mIvPager;
	private View mViewHeadView;

	/**
	 * Holds the banner pager while the user is dragging it and null otherwise; only the
	 * page-change listener in onCreate writes it.
	 */
	private View mTouchTarget;

	private TextView mTvGoodBriefTextView;
	private TextView mTvGoodShopPriceTextView;
	private TextView mTvGoodMarketPriceTextView;
	private TextView mTvGoodStore;
	private TextView mTvPulledShelves;
	private RatingBar ratingbar;
	private FrameLayout mLayoutColorAndSize;
	private TextView mTvColorAndSize;

	private TextView mTvAddToCartTextView;
	
	private SharedPreferences shared;
	private SharedPreferences.Editor editor;
	
	private CirclePageIndicator mIndicator;
	private ViewPager mVpBanner;
	/**
	 * Integer part of the stock value parsed in setData.
	 */
	private int mStoreNumber;
	private TextView mTvTitle;


	private GoodDetailModel mDataModel;

	/**
	 * Starts as the cart's goods_num in setShopCarNumber; cartCreate refuses to send once it
	 * passes 999.
	 */
	private int mCurrentAddCount;
	
	private ImageView mIvGoodDetailShoppingCart;
	private TextView mTvGoodDetailShoppingCartNum;
	private LinearLayout mLayoutGoodDetailShoppingCartNumBg;
	
	private MyListView mListView;
	
	private ArrayList<View> mBannerListView;
	private Bee_PageAdapter mBannerPageAdapter;
	
	private FrameLayout mLayoutGoodsDesc;
	private FrameLayout mLayoutGoodsComment;
	
	private DisplayImageOptions mOptions;
	private String mUserLogin;
	private String mClientKey;
	/**
	 * Request codes passed with each model call; they come back as returnType so OnMessageResponse
	 * can route each response.
	 */
	private final int FETCH_GOODS_DETAIL = 1;
	private final int SHOP_CAR_CREATE = 2;
	private final int FETCH_GOODS_SPECIFICATION = 3;
	private final int FETCH_SHOP_CAR_COUNT = 4;


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.good_detail_list);

		mActivityName = getString(R.string.good_detail_activity_name);

		mOptions = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.default_image)
				.cacheInMemory()
				.cacheOnDisc()
				.build();

		mId = getIntent().getStringExtra("id");


		mLayoutBannerView = (FrameLayout) LayoutInflater.from(this).inflate(R.layout.banner_scroll_view, null);

		mVpBanner = (ViewPager) mLayoutBannerView.findViewById(R.id.banner_viewpager);
		ViewGroup.LayoutParams bannerParams = mVpBanner.getLayoutParams();
		bannerParams.width = getDisplayMetricsWidth();
		// Keeps the banner at a 484:200 aspect ratio; for example, a width of 1080 gives 1080 /
		// 484 * 200 = 446.28, which truncates to 446.
		bannerParams.height = (int) ((double) bannerParams.width * 1.0 / 484 * 200);
		
		mVpBanner.setLayoutParams(bannerParams);
		mBannerListView = new ArrayList<View>();
		mBannerPageAdapter = new Bee_PageAdapter(mBannerListView);
		mVpBanner.setAdapter(mBannerPageAdapter);
		mVpBanner.setCurrentItem(0);
		mVpBanner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			private int mPreviousState = ViewPager.SCROLL_STATE_IDLE;

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// A drag that starts from rest marks the pager as the touch target; from any
				// non-idle state, moving to idle or settling clears it. For example, idle→dragging
				// sets it, and dragging→settling clears it.
				if (mPreviousState == ViewPager.SCROLL_STATE_IDLE) {

					if (state == ViewPager.SCROLL_STATE_DRAGGING) {
						mTouchTarget = mVpBanner;
					}

				} else if (state == ViewPager.SCROLL_STATE_IDLE || state == ViewPager.SCROLL_STATE_SETTLING) {
					mTouchTarget = null;
				}
				mPreviousState = state;
			}

		});

		mIndicator = (CirclePageIndicator) mLayoutBannerView.findViewById(R.id.indicator);

		// The login name and client key are read once here for the cart-count request; cartCreate
		// reads the preferences again because a login may happen later.
		shared = getSharedPreferences("userInfo", MODE_PRIVATE);
		editor = shared.edit();
		
		mUserLogin = shared.getString("userlogin", "");
		mClientKey = shared.getString("clientkey", "");

		mListView = (MyListView)findViewById(R.id.good_detail_list);
		mViewHeadView = LayoutInflater.from(this).inflate(R.layout.good_detail_activity, null);
		// The banner is added before the detail header, so it sits on top; with a null adapter,
		// the list shows only these two headers.
		mListView.addHeaderView(mLayoutBannerView);
		mListView.addHeaderView(mViewHeadView);
		mListView.setPullLoadEnable(false);
		mListView.setRefreshTime();
		// The id 1 given here is passed back to onRefresh.
		mListView.setXListViewListener(this, 1);
		mListView.setAdapter(null);

		mDataModel = new GoodDetailModel(this);
		mDataModel.addResponseListener(this);
		// Starts the chain; the specification request and the cart-count request are each sent
		// from OnMessageResponse once the previous answer arrives.
		mDataModel.fetchGoodDetail(mId, FETCH_GOODS_DETAIL);
		
		Resources resource = getBaseContext().getResources();

		ratingbar = (RatingBar)mViewHeadView.findViewById(R.id.ratingbar);
		mTvTitle = (TextView)findViewById(R.id.top_view_text);
		mTvTitle.setText(resource.getString(R.string.gooddetail_product));

		mTvGoodBriefTextView = (TextView) mViewHeadView.findViewById(R.id.good_brief);
		mTvGoodBriefTextView.getPaint().setFakeBoldText(true);

		mTvGoodShopPriceTextView = (TextView)mViewHeadView.findViewById(R.id.promote_price);
		mTvGoodShopPriceTextView.getPaint().setFakeBoldText(true);

		mTvGoodMarketPriceTextView = (TextView)mViewHeadView.findViewById(R.id.market_price);
		mTvGoodMarketPriceTextView.getPaint().setAntiAlias(true);
		mTvGoodMarketPriceTextView.getPaint().setStrikeThruText(true);
		
		mTvGoodStore = (TextView)mViewHeadView.findViewById(R.id.details_store);

		mLayoutColorAndSize = (FrameLayout)findViewById(R.id.layout_color_and_size);
		mLayoutColorAndSize.setOnClickListener(this);
		mTvColorAndSize = (TextView)findViewById(R.id.details_color_and_size);
		// The colour/size label starts with the placeholder "请选择" until a specification comes
		// back.
		mTvColorAndSize.setText(String.format(getResources().getString(R.string.details_good_color_and_size), "请选择"));
		
		mTvPulledShelves = (TextView) findViewById(R.id.pulled_shelves);
		
		mLayoutGoodsDesc = (FrameLayout) mViewHeadView.findViewById(R.id.goods_desc);
		mLayoutGoodsDesc.setOnClickListener(this);
		
		mLayoutGoodsComment = (FrameLayout) mViewHeadView.findViewById(R.id.goods_comment);
		mLayoutGoodsComment.setOnClickListener(this);
		
		mTvAddToCartTextView = (TextView) findViewById(R.id.add_to_cart);
		mTvAddToCartTextView.setOnClickListener(this);
		
		mIvGoodDetailShoppingCart = (ImageView)findViewById(R.id.good_detail_shopping_cart);
		mIvGoodDetailShoppingCart.setOnClickListener(this);
		
		mTvGoodDetailShoppingCartNum = (TextView) findViewById(R.id.good_detail_shopping_cart_num);
		mLayoutGoodDetailShoppingCartNumBg = (LinearLayout) findViewById(R.id.good_detail_shopping_cart_num_bg);
		
		mIvPager = (ImageView) findViewById(R.id.good_detail_pager);
		mIvPager.setOnClickListener(this);
		
		// Shows the locally cached cart count right away, before the server count arrives.
		setShopCarNumber();
	}
	
	/**
	 * Returns the shorter screen side, so the banner takes the portrait width even in landscape;
	 * for example, 1920x1080 gives 1080.
	 */
	public int getDisplayMetricsWidth() {
		int width  = getWindowManager().getDefaultDisplay().getWidth();
        int height = getWindowManager().getDefaultDisplay().getHeight();
		return Math.min(width, height);
	}
	
	
	/**
	 * Copies the singleton's goods_num into mCurrentAddCount and into the badge; a count of zero
	 * hides the badge entirely.
	 */
	private void setShopCarNumber() {
		ShoppingCartModel cartModel = ShoppingCartModel.getInstance();
		
		int goodsNumber = cartModel.goods_num;
		mCurrentAddCount = goodsNumber;
		if (goodsNumber == 0) {
			mLayoutGoodDetailShoppingCartNumBg.setVisibility(View.GONE);
		}else {
			mLayoutGoodDetailShoppingCartNumBg.setVisibility(View.VISIBLE);
			mTvGoodDetailShoppingCartNum.setText(String.valueOf(goodsNumber));
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Only the back key closes the screen, with the slide-out animation. All other keys go to
		// the default handling.
		boolean ret;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			ret = false;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	

	/**
	 * Checks run in this order: a missing colour or size, then whether the detail has loaded, then
	 * the count limit. For example, a count of 999 still sends, while 1000 shows the too-many
	 * toast.
	 */
	private void cartCreate()
	{
		// When the product has sizes or colors and none was picked, nothing is sent.
		if((sizes.size()>0&&size==null)||(colors.size()>0&&color==null)){
			ToastView toast = new ToastView(GoodDetailActivity.this, "您还没选择商品颜色或尺寸!");
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}else{
			// Read fresh because this can run right after a login returns through
			// onActivityResult.
			String userlogin = shared.getString("userlogin", "");
			String uid = shared.getString("uid", "");
			String clientKey=shared.getString("clientkey", "");
			if (mDataModel != null && mDataModel.goodDetail != null)
			{
				if (mCurrentAddCount <= 999)
				{
					UserShopCarsList  shopCar;
					// mVariantIndex is -1 until a specification is chosen. Until then the base product is
					// sent.
					if(mVariantIndex==-1){
						shopCar = mDataModel.convertGoodToShopCar(mDataModel.goodDetail, uid, userlogin);
					}else{
						shopCar = mDataModel.convertGoodToShopCar(mDataModel.goodSpecificationList.get(mVariantIndex), uid, userlogin);
					}
					mDataModel.addResponseListener(this);
					// The server's answer comes back to OnMessageResponse as SHOP_CAR_CREATE.
					mDataModel.cartCreate(shopCar, userlogin, clientKey, SHOP_CAR_CREATE);
				}
				else
				{
					toast(GoodDetailActivity.this, getString(R.string.details_add_to_car_too_count));
				}
			}
			else
			{
				toast(GoodDetailActivity.this, getString(R.string.details_add_to_car_failed));
			}
		}
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status, int returnType) throws JSONException
	{
		STATUS statusModel;
		// The specification request and filling the views happen only when a detail was parsed,
		// but setViewPager runs either way and rebinds the banner with whatever pages exist.
		if (returnType == FETCH_GOODS_DETAIL)
		{
			mListView.stopRefresh();
			if(mDataModel.goodDetail!=null){
				// Variants are looked up by the product code, not by mId.
				mDataModel.fetchGoodSpecification(mDataModel.goodDetail.PProductCode, FETCH_GOODS_SPECIFICATION);
				setData();
			}			
			setViewPager();
		}
		else if (returnType == SHOP_CAR_CREATE)
		{
			// statusModel.data is a JSON string. State 1 with result 1 means the add succeeded.
			// Result 2, or state 2, means the product is off the shelves: the button is disabled
			// and greyed, and the notice is shown. Anything else gets the failure toast.
			statusModel = STATUS.fromJson(jo);
			if (statusModel != null && statusModel.state == 1)
			{
				JSONObject jsonData = new JSONObject(statusModel.data);
				
				int result = jsonData.getInt("result");
				if (result == 1)
				{
					// mCurrentAddCount rises by one per add, while goods_num grows by the draft
					// quantity. setShopCarNumber then overwrites mCurrentAddCount with goods_num:
					// goods_num 3 plus quantity 2 gives 5 on the badge and in mCurrentAddCount.
					mCurrentAddCount++;
					toast(GoodDetailActivity.this, getString(R.string.add_car_success));
					
					ShoppingCartModel.getInstance().goods_num = ShoppingCartModel.getInstance().goods_num + GoodDetailDraft.getInstance().goodQuantity;// the count is the cart's quantities
					setShopCarNumber();
					SHOP_CAR_COUNT_CHANGED = true;
				}
				else if (result == 2) {
					mTvAddToCartTextView.setClickable(false);
					mTvAddToCartTextView.setBackgroundColor(Color.GRAY);
					mTvPulledShelves.setVisibility(View.VISIBLE);
				}
			}
			else if (statusModel != null && statusModel.state == 2) {
				
				mTvAddToCartTextView.setClickable(false);
				mTvAddToCartTextView.setBackgroundColor(Color.GRAY);
				mTvPulledShelves.setVisibility(View.VISIBLE);
			}else {
				toast(GoodDetailActivity.this, getString(R.string.details_add_to_car_failed));
			}
			
		}else if (returnType == FETCH_GOODS_SPECIFICATION) {
			// The lists are rebuilt from each variant, skipping null or empty values and keeping
			// duplicates, so two variants both sized "M" give sizes ["M","M"]. The cart count is
			// requested only when at least one variant exists.
			if(mDataModel.goodSpecificationList.size()>0){
				// Cleared first because a pull-to-refresh runs this chain again.
				sizes.clear();
				colors.clear();
				for (int j = 0; j < mDataModel.goodSpecificationList.size(); j++) {
					GOODS goods = mDataModel.goodSpecificationList.get(j);
					if(goods.PSizeStandard!=null&&!goods.PSizeStandard.isEmpty()){
						sizes.add(goods.PSizeStandard);
					}
					if(goods.PColorStandard!=null&&!goods.PColorStandard.isEmpty()){
						colors.add(goods.PColorStandard);
					}
				}
				
				mDataModel.fetchShopCarCount(mUserLogin, mClientKey, FETCH_SHOP_CAR_COUNT);
				
			}
		} else if (returnType == FETCH_SHOP_CAR_COUNT) {
			// The server's count replaces the local goods_num, and the badge follows it.
			if(jo != null){
				statusModel = STATUS.fromJson(jo);
				if (statusModel != null && statusModel.state == 1)
				{
					JSONObject jsonData = new JSONObject(statusModel.data);
					
					int result = jsonData.getInt("result");
					if (result == 1)
					{
						int goodsCount = jsonData.getInt("count");
						
						ShoppingCartModel.getInstance().goods_num = goodsCount;
						setShopCarNumber();
					}
				}
			}
		}
	}
	
	/**
	 * Resets the draft before storing the detail and its variants, so anything kept in the draft
	 * must be saved by the caller first.
	 */
	public void setData() {

		GoodDetailDraft.getInstance().clear();
		GoodDetailDraft.getInstance().goodDetail = mDataModel.goodDetail;
		GoodDetailDraft.getInstance().variants = mDataModel.goodSpecificationList;

		float rating = 0.0f;
		try {
			// The rating stays 0 when PStar is missing or not a number.
			rating = Float.parseFloat(mDataModel.goodDetail.PStar);
		} catch (Exception e) {
			e.printStackTrace();
		}
		ratingbar.setRating(rating);
		mTvGoodBriefTextView.setText(mDataModel.goodDetail.PName);
		// The shop price is formatted through StringUtil, while the market price is shown as
		// received.
		mTvGoodShopPriceTextView.setText("￥"+StringUtil.formatToMoney(mDataModel.goodDetail.PPrice));
		mTvGoodMarketPriceTextView.setText("￥"+mDataModel.goodDetail.PMarketPrice);
		// PStore is split on '&' and its third field is the stock; any fractional part is cut at
		// the first '.', so "x&y&12.00" gives "12" and 12.
		String textStore = mDataModel.goodDetail.PStore.split("&")[2];
		if(textStore.contains(".")){
			String store = textStore.substring(0,textStore.indexOf("."));
			mStoreNumber = Integer.parseInt(store);
			mTvGoodStore.setText(store);
		}else{
			mStoreNumber = Integer.parseInt(textStore);
			mTvGoodStore.setText(textStore);
		}
		
		int i = 0;
		// The page list is rebuilt on every call; the new pages reach the pager only when
		// setViewPager runs.
		mBannerListView.clear();
		for (i = 0; i < mDataModel.goodDetail.pImage.size(); i++) {
			// The index is captured per image so each click opens the full-screen viewer at that
			// image's "position".
			final int position = i;
			ImageView imageOne = (ImageView) LayoutInflater.from(this).inflate(R.layout.banner_imageview, null).findViewById(R.id.home_banner_view);
			imageOne.setScaleType(ImageView.ScaleType.FIT_CENTER);
			mImageLoader.displayImage(mDataModel.goodDetail.pImage.get(i), imageOne, mOptions);
			imageOne.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(GoodDetailActivity.this, cc.ewt.shop.insthub.shop.activity.FullScreenViewPagerActivity.class);
					intent.putExtra("position", position);
					startActivity(intent);
					overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				}
			});
			mBannerListView.add(imageOne);

		}
	}

	/**
	 * Hands the rebuilt page list to the adapter and sets the adapter again so the pager recreates
	 * its pages; the indicator is bound to the same pager.
	 */
	public void setViewPager() {

		mIndicator.setStrokeColor(getResources().getColor(R.color.white));
		mIndicator.setViewPager(mVpBanner);
		mBannerPageAdapter.mListViews = mBannerListView;
		mVpBanner.setAdapter(mBannerPageAdapter);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	public String getSpecificationDesc()
	{
		getBaseContext().getResources().getString(R.string.none);
		if (GoodDetailDraft.getInstance().selectedSpecification.size() > 0)
		{
		}

		// The result is the R.string.number text followed by the draft quantity; a quantity of 2
		// appends "2".
		String info = "";
		String number = getBaseContext().getResources().getString(R.string.number);
		info += number;
		info += GoodDetailDraft.getInstance().goodQuantity;
		return info;
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Clears the shared draft so the next detail screen starts empty, and stops this screen
		// from receiving model responses.
		GoodDetailDraft.getInstance().clear();
		if (mDataModel != null)
			mDataModel.removeResponseListener(this);
	}

	@Override
	public void onRefresh(int id)
	{
		// Re-requesting the detail runs the whole detail → specification → cart-count chain again.
		mDataModel.fetchGoodDetail(mId, FETCH_GOODS_DETAIL);
	}

	@Override
	public void onLoadMore(int id)
	{

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Code 1 is the return from ShoppingCartActivity; the badge is refreshed from goods_num,
		// which that screen may have changed.
		if (requestCode ==1) {
			setShopCarNumber();
		}else if (requestCode == REQUEST_LOGIN_CODE) {// 判断是点击购物车成功登录后跳转过来的
			// With a result Intent, the add proceeds only when KEY_LOGIN_FLAG is true. Without
			// one, the static flag from RegisterVerifyActivity stands in, and it is reset before
			// adding so it triggers a single add.
			if(intent!=null){
				boolean loginFlag = intent.getBooleanExtra("KEY_LOGIN_FLAG", false);
				if (loginFlag) 
					cartCreate();
			}else if(RegisterVerifyActivity.REQUEST_LOGIN_ADD_SHOP_CAR){
				RegisterVerifyActivity.REQUEST_LOGIN_ADD_SHOP_CAR = false;
				cartCreate();
			}
		}else if (requestCode == REQUEST_SPECIFICATION_CODE) {
			if(intent!=null){
				// Either extra may be null; the label shows whichever values are present, joined
				// by a space when both are.
				color = intent.getStringExtra("color");
				size = intent.getStringExtra("size");
				// The chosen size and colour name the variant; mVariantIndex is its position in the variant list, or -1 when none matches.
				mVariantIndex = GoodDetailDraft.variantIndex(mDataModel.goodSpecificationList, size, color);
				if(color==null){
					mTvColorAndSize.setText(String.format(getResources().getString(R.string.details_good_color_and_size), size));	
				}else if (size==null) {
					mTvColorAndSize.setText(String.format(getResources().getString(R.string.details_good_color_and_size), color));
				}else {
					mTvColorAndSize.setText(String.format(getResources().getString(R.string.details_good_color_and_size), size +" "+ color));
				}
				if (mVariantIndex != -1) {
					int quantity = GoodDetailDraft.getInstance().goodQuantity;// setData clears the draft; the chosen quantity is kept
					// The chosen variant replaces the shown product, so the description and
					// comment screens use the variant's data from now on.
					mDataModel.goodDetail = mDataModel.goodSpecificationList.get(mVariantIndex);
					setData();
					GoodDetailDraft.getInstance().goodQuantity = quantity;
					setViewPager();
				}
			}
		}
	}
	/**
	 * Last colour and size returned by SpecificationActivity, null until chosen; cartCreate
	 * requires each one whose list is non-empty.
	 */
	private String color, size;
	private Boolean isBuyNow = false;
	/**
	 * Filled from the variants when the specifications arrive; empty lists mean no choice is
	 * needed and the chooser will not open.
	 */
	private ArrayList<String> colors = new ArrayList<String>();
	private ArrayList<String> sizes = new ArrayList<String>();
	/**
	 * Index into goodSpecificationList, set in onActivityResult after a specification is chosen.
	 */
	private int mVariantIndex = -1;
	@Override
	public void onClick(View v) {
		String eventId = "";
		switch (v.getId())
		{
		case R.id.layout_color_and_size:
			eventId = getString(R.string.good_detail_color_and_size);
			// The chooser opens only when at least one colour or size exists; otherwise the user
			// gets a toast.
			if (colors.size() > 0 || sizes.size() > 0) {
				Intent intent = new Intent(this,SpecificationActivity.class);
				intent.putStringArrayListExtra("colors", colors);
				intent.putStringArrayListExtra("sizes", sizes);
				startActivityForResult(intent, REQUEST_SPECIFICATION_CODE);
				overridePendingTransition(R.anim.my_scale_action, R.anim.my_alpha_action);
			}else {
				toast(GoodDetailActivity.this, getString(R.string.details_no_color_and_size_choice));
			}
			break;
		case R.id.goods_desc:
			eventId = getString(R.string.good_detail_goods_desc);
			// The page's address comes with the detail, so the row opens nothing until it has arrived.
			if (mDataModel.goodDetail == null)
				break;
			Intent intent = new Intent(this,GoodsDescActivity.class);
			intent.putExtra("url", mDataModel.goodDetail.PDescriptionUrl);
			intent.putExtra("JUMP_FLAG_FROM_FLAG", "JUMP_FLAG_FROM_GOOD_DETAIL");
			startActivity(intent);
			break;
		case R.id.goods_comment:
			eventId = getString(R.string.good_detail_goods_comment);
			// The comment screen opens even before the detail loads, just without the id and count
			// extras.
			Intent commentIntent = new Intent(this, CommentActivity.class);
			if (mDataModel.goodDetail != null) {
				commentIntent.putExtra("id", mDataModel.goodDetail.PId);
				commentIntent.putExtra("PGoodCommentCount", mDataModel.goodDetail.PGoodCommentCount);
				commentIntent.putExtra("PMidCommentCount", mDataModel.goodDetail.PMidCommentCount);
				commentIntent.putExtra("PLowCommentCount", mDataModel.goodDetail.PLowCommentCount);
				commentIntent.putExtra("PCommentCount", mDataModel.goodDetail.PCommentCount);
			}
			
			startActivity(commentIntent);
			
			break;
		case R.id.add_to_cart:
			eventId = getString(R.string.good_detail_add_to_cart);
			String clientkey = shared.getString("clientkey", "");
			// a stored client key means the user is logged in
			if (StringUtil.isNotEmpty(clientkey)) {
				cartCreate();
			}else {
				// Without a key, login opens for a result; a successful return reaches
				// onActivityResult under REQUEST_LOGIN_CODE and resumes cartCreate.
				Intent loginIntent = new Intent(this, LoginFastActivity.class);
				loginIntent.putExtra("JUMP_FLAG_FROM_FLAG", "JUMP_FLAG_FROM_GOOD_DETAIL");
				startActivityForResult(loginIntent, REQUEST_LOGIN_CODE);
				overridePendingTransition(R.anim.push_buttom_in, R.anim.push_buttom_out);
				toast(GoodDetailActivity.this,getString(R.string.no_login));
			}
			
			break;
		case R.id.good_detail_shopping_cart:
			eventId = getString(R.string.good_detail_shopping_cart);
			// The cart icon checks uid rather than the client key, and it starts LoginActivity
			// without asking for a result, so no action resumes after that login.
			String uid = shared.getString("uid", "");
			if (uid.equals("")) {
				Intent loginIntent = new Intent(this, LoginActivity.class);
				startActivity(loginIntent);
				overridePendingTransition(R.anim.push_buttom_in, R.anim.push_buttom_out);
				toast(GoodDetailActivity.this,getString(R.string.no_login));
			}else {
				Intent cartIntent = new Intent(this, ShoppingCartActivity.class);
				startActivityForResult(cartIntent, 1);
			}
			
			break;
		}
		// Sent for every click; the pager image registered in onCreate has no case above, so its
		// clicks send an empty event id.
		sendAnalyticsEvents(GoodDetailActivity.this, eventId);
	}
}
