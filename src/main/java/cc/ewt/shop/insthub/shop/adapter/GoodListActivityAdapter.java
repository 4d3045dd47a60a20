package cc.ewt.shop.insthub.shop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cc.ewt.shop.R;
import cc.ewt.shop.insthub.BeeFramework.adapter.BeeBaseAdapter;
import cc.ewt.shop.insthub.shop.component.CategorySellingCell;
import cc.ewt.shop.insthub.shop.protocol.EVENTGOODS;

import java.util.ArrayList;

/**
 * One goods per row (EVENTGOODS, or its subtype FLASHSALEGOODS); a tap on a row opens the goods'
 * detail screen (the cell handles it).
 */
public class GoodListActivityAdapter extends BeeBaseAdapter {

	public GoodListActivityAdapter(Context c, ArrayList dataList) {
		super(c, dataList);
	}

	@Override
	protected BeeCellHolder createCellHolder(View cell) {
		return new BeeCellHolder();
	}

	@Override
	protected View bindData(int position, View cell, ViewGroup parent, BeeCellHolder holder) {
		((CategorySellingCell) cell).bindData((EVENTGOODS) dataList.get(position));
		return cell;
	}

	@Override
	public View createCellView() {
		return LayoutInflater.from(mContext).inflate(R.layout.categoryselling_cell, null);
	}
}
