/*
 * Shows a four-page swipeable introduction and then hands over to MainTabActivity. The Gallery's
 * adapter builds each page from two parallel drawable arrays. Its selection listener records the
 * 1-based page in mCurrentNum, moves the arrow indicator and logs an analytics event. Touches on
 * the Gallery also pass through a GestureDetector. A leftward fling while mCurrentNum is 4, or a
 * tap on the skip button, starts the main screen, finishes this activity and stores isFirstRun as
 * false in the private userInfo preferences.
 */
package cc.ewt.shop.insthub.shop.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;

import cc.ewt.shop.R;
import cc.ewt.shop.insthub.shop.fragment.MainTabActivity;
import cc.ewt.shop.insthub.shop.utils.StringUtil;
import cc.ewt.shop.insthub.shop.widget.GalleryGuide;

import com.umeng.analytics.MobclickAgent;

public class GuideActivity extends FragmentActivity implements GestureDetector.OnGestureListener,
		View.OnTouchListener, View.OnClickListener {
	private GalleryGuide mGalleryGuide;

	private Button mBtnSkip;

	/**
	 * 1-based number of the selected page, set by the selection listener and read by onFling; it
	 * stays 0 until the first selection callback.
	 */
	private int mCurrentNum;

	private String mActivityName;

	/**
	 * Top image for each page; mImagesText must have the same length because the adapter indexes
	 * both arrays with the same position.
	 */
	private int[] mImages = new int[] { R.drawable.guide_top_info_one, R.drawable.guide_top_info_two,
			R.drawable.guide_top_info_three, R.drawable.guide_top_info_four };
	private int[] mImagesText = new int[] { R.drawable.guide_text_one, R.drawable.guide_text_two,
			R.drawable.guide_text_three, R.drawable.guide_text_four };
	private ImageView mIvIndicatorOne;
	private ImageView mIvIndicatorTwo;
	private ImageView mIvIndicatorThree;
	private ImageView mIvIndicatorFour;
	private SharedPreferences shared;
	private SharedPreferences.Editor editor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_activity);
		mActivityName = getString(R.string.guide_activity_name);
		shared = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		editor = shared.edit();
		mBtnSkip = (Button) findViewById(R.id.skip_guide_page);
		mBtnSkip.setOnClickListener(this);
		mGalleryGuide = (GalleryGuide) findViewById(R.id.pager);
		mGalleryGuide.setAdapter(new GuidingAdapter());
		mGalleryGuide.setOnTouchListener(this);

		mGalleryGuide.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Gallery positions start at 0, so position 3 becomes page 4, which lights the
				// fourth indicator and is the only page from which a fling leaves.
				mCurrentNum = position + 1;
				String eventId = "";
				switch (mCurrentNum) {
				case 1:
					eventId = getString(R.string.guide_one);
					mIvIndicatorOne.setImageResource(R.drawable.guide_arraw);
					mIvIndicatorTwo.setImageResource(R.drawable.guide_point);
					mIvIndicatorThree.setImageResource(R.drawable.guide_point);
					mIvIndicatorFour.setImageResource(R.drawable.guide_point);
					break;
				case 2:
					eventId = getString(R.string.guide_two);
					mIvIndicatorOne.setImageResource(R.drawable.guide_point);
					mIvIndicatorTwo.setImageResource(R.drawable.guide_arraw);
					mIvIndicatorThree.setImageResource(R.drawable.guide_point);
					mIvIndicatorFour.setImageResource(R.drawable.guide_point);
					break;
				case 3:
					eventId = getString(R.string.guide_three);
					mIvIndicatorOne.setImageResource(R.drawable.guide_point);
					mIvIndicatorTwo.setImageResource(R.drawable.guide_point);
					mIvIndicatorThree.setImageResource(R.drawable.guide_arraw);
					mIvIndicatorFour.setImageResource(R.drawable.guide_point);
					break;
				case 4:
					eventId = getString(R.string.guide_four);
					mIvIndicatorOne.setImageResource(R.drawable.guide_point);
					mIvIndicatorTwo.setImageResource(R.drawable.guide_point);
					mIvIndicatorThree.setImageResource(R.drawable.guide_point);
					mIvIndicatorFour.setImageResource(R.drawable.guide_arraw);
					break;

				// Any other position leaves eventId empty, and sendAnalyticsEvents then sends
				// nothing.
				default:
					break;
				}
				sendAnalyticsEvents(eventId);
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}

		});

		mIvIndicatorOne = (ImageView) findViewById(R.id.page_one);
		mIvIndicatorTwo = (ImageView) findViewById(R.id.page_two);
		mIvIndicatorThree = (ImageView) findViewById(R.id.page_three);
		mIvIndicatorFour = (ImageView) findViewById(R.id.page_four);
	}

	/**
	 * Built in the field initializer with this activity as listener, so it exists before onCreate
	 * and receives the gesture callbacks below.
	 */
	GestureDetector mGestureDetector = new GestureDetector(this);

	public boolean onTouch(View v, MotionEvent event) {
		// The detector's result is returned as is; since onDown answers false, the down event is
		// not consumed and the Gallery still does its own scrolling.
		return mGestureDetector.onTouchEvent(event);
	}

	public boolean onDown(MotionEvent e) {
		return false;
	}

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// a leftward swipe on the last page opens the main screen
		if (e1.getX() - e2.getX() > 100 && mCurrentNum == 4) {
			sendAnalyticsEvents(getString(R.string.guide_into_main));
			Intent intent = new Intent(GuideActivity.this,
					MainTabActivity.class);
			startActivity(intent);
			finish();
			// The flag is still written after finish() because finish only schedules the end of
			// the activity and does not stop this method.
			editor.putBoolean("isFirstRun", false);
			editor.commit();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		}
		return false;
	}

	public void onLongPress(MotionEvent e) {
	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	public void onShowPress(MotionEvent e) {
	}

	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.skip_guide_page:
			// Same exit path as the last-page fling, but available from any page.
			sendAnalyticsEvents(getString(R.string.guide_into_main));
			Intent intent = new Intent(GuideActivity.this,
					MainTabActivity.class);
			startActivity(intent);
			finish();
			editor.putBoolean("isFirstRun", false);
			editor.commit();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Page start and end are paired with onPause under the same mActivityName read in
		// onCreate.
		MobclickAgent.onPageStart(mActivityName);
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mActivityName);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the drawable arrays and lets the Gallery release its resources through clean();
		// getCount reads mImages, so the adapter must not be asked for views after this.
		mImages = null;
		mImagesText = null;
		if (mGalleryGuide != null) {
			mGalleryGuide.clean();
			mGalleryGuide = null;
		}
	}

	/**
	 * Gives one page per entry of mImages, each inflated from lead_a with a top image and a bottom
	 * text image.
	 */
	class GuidingAdapter extends BaseAdapter {
		private static final int TWO = 2;

		private static final int ANIMATION_DURING = 500;

		public int getCount() {
			return mImages.length;
		}

		public Object getItem(int position) {
			return mImages[position];
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled page keeps its ViewHolder in the view tag, so only new views inflate the
			// layout and look up the two ImageViews.
			if (convertView == null) {
				holder = new ViewHolder();

				convertView = View.inflate(getApplicationContext(), R.layout.lead_a, null);
				holder.mIvTop = (ImageView) convertView.findViewById(R.id.guide_image_top);
				holder.mIvBottom = (ImageView) convertView.findViewById(R.id.guide_image_bottom);
				// Page views fill the Gallery so each swipe shows one whole page.
				convertView.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.FILL_PARENT));
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.mIvTop.setImageResource(mImages[position]);
			holder.mIvBottom.setImageResource(mImagesText[position]);
			return convertView;
		}

		class ViewHolder {
			ImageView mIvTop;
			ImageView mIvBottom;
		}
	}

	private void sendAnalyticsEvents(String eventId) {
		// Each non-empty id is logged twice, once plain and once with the label button.
		if (StringUtil.isNotEmpty(eventId)) {
			MobclickAgent.onEvent(this, eventId);
			MobclickAgent.onEvent(this, eventId, "button");
		}
	}
}
