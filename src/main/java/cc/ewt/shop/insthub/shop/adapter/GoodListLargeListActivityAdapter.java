/*
 * Supplies BeeBaseAdapter with three hooks for a large-picture row per EVENTGOODS. createCellView
 * inflates good_list_large_item. createCellHolder finds that layout's views once and strikes
 * through the market price. bindData fills the holder from the goods at that position and sets a
 * tap that opens the goods' detail screen with its id.
 */
package cc.ewt.shop.insthub.shop.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cc.ewt.shop.R;
import cc.ewt.shop.insthub.BeeFramework.adapter.BeeBaseAdapter;
import cc.ewt.shop.insthub.BeeFramework.view.WebImageView;
import cc.ewt.shop.insthub.shop.activity.GoodDetailActivity;
import cc.ewt.shop.insthub.shop.protocol.EVENTGOODS;

import java.util.ArrayList;

/**
 * The same goods as GoodListActivityAdapter, one large picture per row; a tap on a row opens the
 * goods' detail screen.
 */
public class GoodListLargeListActivityAdapter extends BeeBaseAdapter {

	public GoodListLargeListActivityAdapter(Context c, ArrayList dataList) {
		super(c, dataList);
	}

	class LargeCellHolder extends BeeCellHolder {
		WebImageView photo;
		TextView name;
		TextView price;
		TextView marketPrice;
	}

	@Override
	protected BeeCellHolder createCellHolder(View cell) {
		LargeCellHolder holder = new LargeCellHolder();
		holder.photo = (WebImageView) cell.findViewById(R.id.good_large_photo);
		holder.name = (TextView) cell.findViewById(R.id.good_large_name);
		holder.price = (TextView) cell.findViewById(R.id.good_large_price);
		holder.marketPrice = (TextView) cell.findViewById(R.id.good_large_market_price);
		// These paint flags stay on the TextView, so setting them once per new holder covers every
		// later bind.
		holder.marketPrice.getPaint().setAntiAlias(true);
		holder.marketPrice.getPaint().setStrikeThruText(true);
		return holder;
	}

	@Override
	protected View bindData(int position, View cell, ViewGroup parent, BeeCellHolder h) {
		// The cast holds because createCellHolder here only ever builds LargeCellHolder objects.
		LargeCellHolder holder = (LargeCellHolder) h;
		// Every entry in dataList must be an EVENTGOODS or one of its subtypes, or this cast
		// throws.
		final EVENTGOODS goods = (EVENTGOODS) dataList.get(position);
		holder.photo.setImageWithURL(mContext, goods.image, R.drawable.default_image);
		holder.name.setText(goods.name);
		// Prices are shown exactly as the goods carry them, after a "￥" sign, with no formatting.
		holder.price.setText("￥" + goods.price);
		holder.marketPrice.setText("￥" + goods.marketprice);
		// Each bind replaces the cell's listener, so a recycled cell opens the goods it shows now
		// and not an earlier one.
		cell.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(mContext, GoodDetailActivity.class);
				it.putExtra("id", goods.id);
				mContext.startActivity(it);
			}
		});
		return cell;
	}

	@Override
	public View createCellView() {
		return LayoutInflater.from(mContext).inflate(R.layout.good_list_large_item, null);
	}
}
