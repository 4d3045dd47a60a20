/*
 * Subclasses supply three hooks. createCellView builds a fresh row, createCellHolder captures its
 * views, and bindData fills them for a position. getView picks between building and reusing a row,
 * and always ends in bindData, whose returned view is what the list shows.
 */
package cc.ewt.shop.insthub.BeeFramework.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * List adapter over dataList: a cell is made once with its holder and bound for each position.
 */
public abstract class BeeBaseAdapter extends BaseAdapter {
	protected Context mContext;
	public ArrayList dataList;

	public BeeBaseAdapter(Context c, ArrayList dataList) {
		mContext = c;
		this.dataList = dataList;
	}

	public static class BeeCellHolder {
	}

	protected abstract BeeCellHolder createCellHolder(View cell);

	protected abstract View bindData(int position, View cell, ViewGroup parent, BeeCellHolder holder);

	public abstract View createCellView();

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows.
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View cell = convertView;
		BeeCellHolder holder;
		// A recycled cell already carries its holder as its tag, so only a brand-new cell is built
		// and tagged.
		if (cell == null) {
			cell = createCellView();
			holder = createCellHolder(cell);
			cell.setTag(holder);
		} else {
			holder = (BeeCellHolder) cell.getTag();
		}
		return bindData(position, cell, parent, holder);
	}
}
