package cc.ewt.shop.insthub.shop.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Pages of a ViewPager taken from a list of views. The owner may refill the list and call
 * notifyDataSetChanged, or assign mListViews anew; every page is then rebuilt from the list.
 */
public class Bee_PageAdapter extends PagerAdapter {

	public ArrayList<View> mListViews;

	public Bee_PageAdapter(ArrayList<View> listViews) {
		this.mListViews = listViews;
	}

	@Override
	public int getCount() {
		return mListViews == null ? 0 : mListViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mListViews.get(position);
		// A page view can still sit in the pager from before a refresh.
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	/**
	 * Every page counts as changed, so a refilled list replaces the pages shown.
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}
