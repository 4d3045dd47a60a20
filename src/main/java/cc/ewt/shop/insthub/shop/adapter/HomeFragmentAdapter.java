/*
 * Builds the home list from two sections of HomeModel: first the simple goods paired two per row
 * in HotSellingCell views, then one CategorySellingCell row per flash-sale entry. Section bounds
 * are recomputed from the model's list sizes on every call, so row counts follow those lists
 * directly.
 */
package cc.ewt.shop.insthub.shop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cc.ewt.shop.R;
import cc.ewt.shop.insthub.BeeFramework.adapter.BeeBaseAdapter;
import cc.ewt.shop.insthub.shop.component.CategorySellingCell;
import cc.ewt.shop.insthub.shop.component.HotSellingCell;
import cc.ewt.shop.insthub.shop.model.HomeModel;
import cc.ewt.shop.insthub.shop.protocol.EVENTGOODS;
import cc.ewt.shop.insthub.shop.protocol.SIMPLEGOODS;

import java.util.ArrayList;
import java.util.List;

public class HomeFragmentAdapter extends BeeBaseAdapter {

	protected static final int TYPE_HOTSELL = 0;
	protected static final int TYPE_CATEGORYSELL = 1;
	protected static final int TYPE_HELPSELL = 2;
	private HomeModel dataModel;

	public HomeFragmentAdapter(Context c, ArrayList dataList) {
		super(c, dataList);
	}

	public HomeFragmentAdapter(Context c, HomeModel dataModel) {
		// The base adapter gets playersList, but the rows are built from simplegoodsList and
		// flashSaleGoodsList.
		super(c, dataModel.playersList);
		this.dataModel = dataModel;
	}

	@Override
	protected BeeCellHolder createCellHolder(View cell) {

		return null;
	}

	/**
	 * Each position is reported as its own view type, so the list hands getView only a view last
	 * used at the same position; view types must stay below this count, which limits the list to
	 * 1000 rows.
	 */
	@Override
	public int getViewTypeCount() {
		return 1000;
	}

	@Override
	public int getCount() {
		// Hot rows are the simple goods halved and rounded up; e.g. 5 simple goods and 2
		// flash-sale goods give 3 + 2 = 5 rows.
		return (int) Math.ceil(dataModel.simplegoodsList.size() * 1.0 / 2) + dataModel.flashSaleGoodsList.size();
	}

	@Override
	public int getItemViewType(int position) {
		return position;
	}

	public int getItemViewRealType(int position) {
		if (position < Math.ceil(dataModel.simplegoodsList.size() * 1.0 / 2)) {
			return TYPE_HOTSELL;
		} else if (position < Math.ceil(dataModel.simplegoodsList.size() * 1.0 / 2) + dataModel.flashSaleGoodsList.size()) {
			return TYPE_CATEGORYSELL;
		} else {
			return TYPE_HELPSELL;
		}
	}

	/**
	 * Returns the index within the section: with 5 simple goods (3 hot rows), position 4 gives 4 -
	 * 3 = 1, the second flash-sale item.
	 */
	@Override
	public long getItemId(int position) {
		if (position < Math.ceil(dataModel.simplegoodsList.size() * 1.0 / 2)) {
			return position;
		} else if (position < Math.ceil(dataModel.simplegoodsList.size() * 1.0 / 2) + dataModel.flashSaleGoodsList.size()) {
			return position - (int) Math.ceil(dataModel.simplegoodsList.size() * 1.0 / 2);
		} else {
			return position - (int) Math.ceil(dataModel.simplegoodsList.size() * 1.0 / 2) - dataModel.flashSaleGoodsList.size();
		}
	}

	@Override
	protected View bindData(int position, View cell, ViewGroup parent, BeeCellHolder holder) {
		return null;
	}

	@Override
	public View createCellView() {
		return null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View v = convertView;

		if (getItemViewRealType(position) == TYPE_HOTSELL) {

			// A view is only inflated and bound when it is missing or of another class; because
			// each position has its own type, a view passing this check already shows this
			// position's data. The cast requires the root of hotselling_cell to be a
			// HotSellingCell.
			if (v == null || v.getClass() != HotSellingCell.class) {
				v = LayoutInflater.from(mContext).inflate(R.layout.hotselling_cell, null);
				int size = 0;
				// e.g. 5 simple goods at position 2: num is 1, so the last row gets subList(4, 5)
				// with one item.
				int num = dataModel.simplegoodsList.size() - position * 2;
				if (num >= 2) {
					size = 2;
				} else {
					size = num;
				}

				List<SIMPLEGOODS> itemList = dataModel.simplegoodsList.subList(position * 2, (position * 2) + size);
				((HotSellingCell) v).bindData(itemList);
			}

		} else if (TYPE_CATEGORYSELL == getItemViewRealType(position)) {

			if (v == null || v.getClass() != CategorySellingCell.class) {
				v = LayoutInflater.from(mContext).inflate(R.layout.categoryselling_cell, null);
				// Index into flashSaleGoodsList after the hot-sell rows. For example, with 5 simple
				// goods, position 3 gives 0.
				int index = position - (int) Math.ceil(dataModel.simplegoodsList.size() * 1.0 / 2);
				EVENTGOODS categorygoods = dataModel.flashSaleGoodsList.get(index);
				((CategorySellingCell) v).bindData(categorygoods);
			}

		}

		return v;
	}
}
