/*
 * Shows one goods inside an inflated row layout. On the first bindData, init finds the child
 * views, because they do not yet exist when the constructor runs during inflation. Each bindData
 * then fills in the picture, name and both prices, and sets a tap that opens the goods' detail
 * screen with the goods id.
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
import cc.ewt.shop.insthub.shop.protocol.EVENTGOODS;

/**
 * One goods in a row: picture, name, price and the struck-through market price. A tap opens the
 * goods' detail screen.
 */
public class CategorySellingCell extends LinearLayout {

	private Context mContext;
	private WebImageView mPhoto;
	private TextView mDesc;
	private TextView mPrice;
	private TextView mMarketPrice;

	public CategorySellingCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	private void init() {
		// A null mPhoto marks the first bind; all four views are looked up together, so one null
		// check covers them.
		if (mPhoto == null) {
			mPhoto = (WebImageView) findViewById(R.id.gooditem_photo);
			mDesc = (TextView) findViewById(R.id.good_desc);
			mPrice = (TextView) findViewById(R.id.shop_price);
			// Bold and strike-through are paint flags that persist, so they are set only once here
			// and not on each bind.
			mPrice.getPaint().setFakeBoldText(true);
			mMarketPrice = (TextView) findViewById(R.id.promote_price);
			mMarketPrice.getPaint().setAntiAlias(true);
			mMarketPrice.getPaint().setStrikeThruText(true);
		}
	}

	public void bindData(final EVENTGOODS goods) {
		init();
		mPhoto.setImageWithURL(mContext, goods.image, R.drawable.default_image);
		mDesc.setText(goods.name);
		mPrice.setText("￥" + goods.price);
		mMarketPrice.setText("￥" + goods.marketprice);
		// A new listener replaces the previous one each time, so a recycled row opens the goods it
		// shows now.
		setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent it = new Intent(mContext, GoodDetailActivity.class);
				it.putExtra("id", goods.id);
				mContext.startActivity(it);
			}
		});
	}
}
