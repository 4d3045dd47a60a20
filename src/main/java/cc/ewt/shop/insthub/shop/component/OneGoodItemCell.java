/*
 * Shows a single product tile with photo, name, current price and a struck-through second price,
 * and opens the product detail screen when the tile is tapped. bindData must run after the
 * layout's children exist, since init finds them by id; each view is resolved once and later calls
 * reuse the cached reference. Only the first element of the list is displayed, and an empty list
 * leaves the views and any earlier click handler unchanged.
 */
package cc.ewt.shop.insthub.shop.component;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.ewt.shop.R;
import cc.ewt.shop.insthub.BeeFramework.view.WebImageView;
import cc.ewt.shop.insthub.shop.activity.GoodDetailActivity;
import cc.ewt.shop.insthub.shop.protocol.SIMPLEGOODS;

import java.util.List;

public class OneGoodItemCell extends LinearLayout {

	Context mContext;
	
	private LinearLayout good_cell_one;
	private WebImageView good_cell_photo_one;
	private TextView good_cell_desc_one;
	private TextView good_cell_price_one;
	private TextView market_price_one;
	
	private SharedPreferences shared;
	private SharedPreferences.Editor editor;
	
	public OneGoodItemCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		mContext = context;
	}
	
	/**
	 * good_cell_one is resolved first because the other four views are searched inside it rather
	 * than across the whole cell.
	 */
	private void init() {

		if (good_cell_one == null) {
			good_cell_one = (LinearLayout)findViewById(R.id.good_item_one);
		}
		
		if (good_cell_photo_one == null) {
			good_cell_photo_one = (WebImageView)good_cell_one.findViewById(R.id.gooditem_photo);
		}
		
		if (good_cell_price_one == null) {
			good_cell_price_one = (TextView) good_cell_one.findViewById(R.id.shop_price);
		}
		
		if (good_cell_desc_one == null) {
			good_cell_desc_one = (TextView) good_cell_one.findViewById(R.id.good_desc);
		}
		
		if (market_price_one == null) {
			// The paint flags are set only on the first lookup; they stay on the TextView for
			// every later binding.
			market_price_one = (TextView) good_cell_one.findViewById(R.id.promote_price);
			market_price_one.getPaint().setAntiAlias(true);//抗锯齿
			// strike through the market price
			market_price_one.getPaint().setStrikeThruText(true); 
		}
		
	}

	public void bindData(List<SIMPLEGOODS> listData) {
		init();
		shared = mContext.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		editor=shared.edit();
		shared.getString("imageType", "mind");
		// A null list throws here; an empty one skips all binding.
		if(listData.size() > 0)
		{
			final SIMPLEGOODS goodOne = listData.get(0);
			good_cell_photo_one.setImageWithURL(mContext, goodOne.image,R.drawable.default_image);
			if(goodOne.shop_price != null && goodOne.shop_price.length() > 0){
				good_cell_price_one.setText(goodOne.shop_price);
			}else{
				good_cell_price_one.setText(goodOne.shop_price);
			}
			// market_price goes into the view found by the promote_price id, which is the one
			// drawn with strike-through.
			market_price_one.setText(goodOne.market_price);
			good_cell_desc_one.setText(goodOne.name);
			// The item is captured as final, so a click opens the detail screen for the goods
			// bound here, passed as the String "id" extra that GoodDetailActivity reads.
			good_cell_one.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent it = new Intent(mContext, GoodDetailActivity.class);
					it.putExtra("id", goodOne.id);
					mContext.startActivity(it);
				}
			});
			
		}
	}
}
