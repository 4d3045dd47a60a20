package cc.ewt.shop.insthub.shop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cc.ewt.shop.R;

import java.util.ArrayList;
import java.util.List;

public class HomeGridViewAdapter extends BaseAdapter {
	private Context ctx;
	private List<Integer> imagePath;

	public HomeGridViewAdapter(Context ctx, List<Integer> imagePath) {
		this.ctx = ctx;
		// A null list becomes empty, so getCount returns 0 instead of throwing.
		if (imagePath != null) {
			this.imagePath = imagePath;
		} else {
			this.imagePath = new ArrayList<Integer>();
		}

	}

	@Override
	public int getCount() {
		return imagePath.size();
	}

	@Override
	public Integer getItem(int arg0) {
		return imagePath.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int arg0, View arg1, ViewGroup arg2) {
		// A new view is inflated on every call, and the recycled view in arg1 is not used.
		View view = LayoutInflater.from(ctx).inflate(R.layout.home_gridview_item, null);
		ImageView im = (ImageView) view.findViewById(R.id.ItemImage);
		// Items are drawable resource ids, not paths.
		im.setImageResource(getItem(arg0));
		return view;
	}

}
