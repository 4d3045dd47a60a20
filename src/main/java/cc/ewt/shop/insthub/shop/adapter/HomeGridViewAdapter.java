/*
 * Shows a grid of drawable resource ids, one image per cell from home_gridview_item.
 */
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
	private List<Integer> imageIds;

	public HomeGridViewAdapter(Context ctx, List<Integer> imageIds) {
		this.ctx = ctx;
		// A null list is replaced by an empty one so getCount returns 0 instead of throwing.
		if (imageIds != null) {
			this.imageIds = imageIds;
		} else {
			this.imageIds = new ArrayList<Integer>();
		}

	}

	@Override
	public int getCount() {
		return imageIds.size();
	}

	@Override
	public Integer getItem(int position) {
		return imageIds.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id since the list carries no other key.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new view is inflated on every call, and the recycled convertView is not used.
		View view = LayoutInflater.from(ctx).inflate(R.layout.home_gridview_item, null);
		ImageView im = (ImageView) view.findViewById(R.id.ItemImage);
		im.setImageResource(getItem(position));
		return view;
	}

}
