/*
 * The product is read from the GoodDetailDraft singleton, not from the intent. With no product or
 * no image list there are no pages. One image view is built per entry of pImage, the list goes to
 * Bee_PageAdapter, the dot indicator is bound, and the pager then jumps to the requested page.
 * Both ways out go through close, which pairs finish with the slide animation.
 */
package cc.ewt.shop.insthub.shop.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import cc.ewt.shop.R;
import cc.ewt.shop.external.viewpagerindicator.CirclePageIndicator;
import cc.ewt.shop.insthub.BeeFramework.activity.BaseActivity;
import cc.ewt.shop.insthub.shop.adapter.Bee_PageAdapter;
import cc.ewt.shop.insthub.shop.model.GoodDetailDraft;
import cc.ewt.shop.insthub.shop.protocol.GOODS;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;

/**
 * The images of the product being viewed (GoodDetailDraft's), one page each over the whole
 * screen, opened at the "position" extra. A tap on an image or Back closes it.
 */
public class FullScreenViewPagerActivity extends BaseActivity {

	private ViewPager mViewPager;
	private CirclePageIndicator mIndicator;
	private ArrayList<View> mImageViews = new ArrayList<View>();
	private DisplayImageOptions mOptions;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.full_screen_view_pager);
		mActivityName = getString(R.string.full_screen_activity_name);

		mOptions = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.default_image)
				.cacheInMemory()
				.cacheOnDisc()
				.build();

		GOODS good = GoodDetailDraft.getInstance().goodDetail;
		if (good != null && good.pImage != null) {
			for (int i = 0; i < good.pImage.size(); i++) {
				// The banner layout is inflated with no parent, and only the ImageView inside it
				// is kept. Bee_PageAdapter detaches that view from the inflated root before adding
				// it as a page. FIT_CENTER shows the whole picture.
				ImageView image = (ImageView) LayoutInflater.from(this).inflate(R.layout.banner_imageview, null).findViewById(R.id.home_banner_view);
				image.setScaleType(ImageView.ScaleType.FIT_CENTER);
				mImageLoader.displayImage(good.pImage.get(i), image, mOptions);
				image.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						close();
					}
				});
				mImageViews.add(image);
			}
		}

		mViewPager = (ViewPager) findViewById(R.id.full_screen_viewpager);
		mViewPager.setAdapter(new Bee_PageAdapter(mImageViews));
		mIndicator = (CirclePageIndicator) findViewById(R.id.full_screen_indicator);
		mIndicator.setStrokeColor(getResources().getColor(R.color.white));
		mIndicator.setViewPager(mViewPager);
		// The position defaults to 0. It is set after the indicator is bound, so the indicator
		// hears of the change.
		mViewPager.setCurrentItem(getIntent().getIntExtra("position", 0));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here, so leaving by key uses the same slide as tapping an image.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			close();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void close() {
		finish();
		// The transition is set straight after finish so that it applies to this screen's exit.
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
}
