/*
 * Shows up to two SIMPLEGOODS in the two halves of one row. On the first bindData, init finds both
 * halves and strikes through their market prices. bindData then walks the halves by index, filling
 * half i from list entry i and hiding any half with no entry. Both halves hold views with the same
 * ids, so each lookup is made inside its half.
 */
package cc.ewt.shop.insthub.shop.component;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.ewt.shop.R;
import cc.ewt.shop.insthub.BeeFramework.view.WebImageView;
import cc.ewt.shop.insthub.shop.activity.GoodDetailActivity;
import cc.ewt.shop.insthub.shop.protocol.SIMPLEGOODS;

import java.util.List;

/**
 * Two goods side by side (good_item_one, good_item_two); with one goods the second half is
 * hidden. A tap on a half opens that goods' detail screen.
 */
public class HotSellingCell extends LinearLayout {

	private Context mContext;
	private LinearLayout[] mCells;

	public HotSellingCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	private void init() {
		// The halves are looked up on the first bind, because the children do not exist yet when
		// the constructor runs.
		if (mCells == null) {
			mCells = new LinearLayout[] { (LinearLayout) findViewById(R.id.good_item_one),
					(LinearLayout) findViewById(R.id.good_item_two) };
			for (LinearLayout cell : mCells) {
				// Both halves use the same ids, so the lookup is made in each half and not in the
				// whole row.
				TextView marketPrice = (TextView) cell.findViewById(R.id.promote_price);
				marketPrice.getPaint().setAntiAlias(true);
				marketPrice.getPaint().setStrikeThruText(true);
			}
		}
	}

	public void bindData(List<SIMPLEGOODS> listData) {
		init();
		for (int i = 0; i < mCells.length; i++) {
			LinearLayout cell = mCells[i];
			// For example, with a one-item list, i=0 fills the first half and i=1 is at least size
			// 1, so the second half is hidden. Entries after the second are never shown.
			if (i >= listData.size()) {
				// INVISIBLE keeps the hidden half's space, so a single goods still takes only half
				// the row.
				cell.setVisibility(View.INVISIBLE);
				// Clearing the listener stops a hidden, recycled half from still opening the goods
				// it showed before.
				cell.setOnClickListener(null);
				continue;
			}
			final SIMPLEGOODS goods = listData.get(i);
			// The half is made visible again because an earlier bind with a shorter list may have
			// hidden it.
			cell.setVisibility(View.VISIBLE);
			((WebImageView) cell.findViewById(R.id.gooditem_photo)).setImageWithURL(mContext, goods.image,
					R.drawable.default_image);
			((TextView) cell.findViewById(R.id.good_desc)).setText(goods.name);
			((TextView) cell.findViewById(R.id.shop_price)).setText("￥" + goods.shop_price);
			((TextView) cell.findViewById(R.id.promote_price)).setText("￥" + goods.market_price);
			cell.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent it = new Intent(mContext, GoodDetailActivity.class);
					it.putExtra("id", goods.id);
					mContext.startActivity(it);
				}
			});
		}
	}
}
