/*
 * Lays out flash-sale goods two per list row: each two_good_item row holds two matching cells, and
 * row N shows goods 2N and 2N+1. getView inflates a row once and has init find and style its child
 * views into a ViewHolder kept as the row's tag. On each bind it fills prices, name and image,
 * sets a click that opens the goods detail screen, and starts a per-cell countdown from end time
 * minus server time. The timers are held in the holder, so they stay with the recycled row, not
 * with a goods item.
 */
package cc.ewt.shop.insthub.shop.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.ewt.shop.R;
import cc.ewt.shop.insthub.BeeFramework.utils.CountDownUtils;
import cc.ewt.shop.insthub.shop.activity.GoodDetailActivity;
import cc.ewt.shop.insthub.shop.protocol.FLASHSALEGOODS;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/*
* 该类为秒杀活动列表的Adapter类，显示了秒杀活动的商品图标、名称、
*原价、秒杀价等等信息。
*
* 包含内部类： ViewHolder
*
*/
public class FlashSaleAdapter extends BaseAdapter {

	private Context mContext;
	private List<FLASHSALEGOODS> mListData;
	private DisplayImageOptions mOptions;
	private ImageLoader mImageLoader;

	public FlashSaleAdapter(Context ctx, List<FLASHSALEGOODS> data, ImageLoader imageLoader) {
		mContext = ctx;
		mListData = data;
		mOptions = new DisplayImageOptions.Builder().showStubImage(R.drawable.default_image).cacheInMemory().cacheOnDisc().build();
		mImageLoader = imageLoader;
	}
	
	/**
	 * Both cells use the same child ids, so each lookup goes through its own cell layout rather
	 * than the whole row; otherwise both halves would get the same match. Run once per freshly
	 * inflated row: the bold price, struck-through original price and visible time-left area then
	 * stay on the view across rebinds.
	 */
	private void init(ViewHolder holder, View convertView){
		holder.good_cell_one = (LinearLayout) convertView.findViewById(R.id.good_item_one);
		holder.good_cell_two = (LinearLayout) convertView.findViewById(R.id.good_item_two);
		holder.good_cell_photo_one = (ImageView) holder.good_cell_one.findViewById(R.id.gooditem_photo);
		holder.good_cell_photo_two = (ImageView) holder.good_cell_two.findViewById(R.id.gooditem_photo);
		holder.good_cell_price_one = (TextView) holder.good_cell_one.findViewById(R.id.shop_price);
		holder.good_cell_price_one.getPaint().setFakeBoldText(true);
		holder.good_cell_price_two = (TextView) holder.good_cell_two.findViewById(R.id.shop_price);
		holder.good_cell_price_two.getPaint().setFakeBoldText(true);
		holder.good_cell_desc_one = (TextView) holder.good_cell_one.findViewById(R.id.good_desc);
		holder.good_cell_desc_two = (TextView) holder.good_cell_two.findViewById(R.id.good_desc);
		// 原价加删除线
		holder.market_price_one = (TextView) holder.good_cell_one.findViewById(R.id.promote_price);
		holder.market_price_one.getPaint().setAntiAlias(true);
		holder.market_price_one.getPaint().setStrikeThruText(true);
		holder.market_price_two = (TextView) holder.good_cell_two.findViewById(R.id.promote_price);
		holder.market_price_two.getPaint().setAntiAlias(true);
		holder.market_price_two.getPaint().setStrikeThruText(true);
		holder.mLayoutTimeLeftOne = (LinearLayout) holder.good_cell_one.findViewById(R.id.layout_time_left);
		holder.mLayoutTimeLeftOne.setVisibility(View.VISIBLE);
		holder.mLayoutTimeLeftTwo = (LinearLayout) holder.good_cell_two.findViewById(R.id.layout_time_left);
		holder.mLayoutTimeLeftTwo.setVisibility(View.VISIBLE);
		holder.mTvTimeLeftOne = (TextView) holder.good_cell_one.findViewById(R.id.time_left);
		holder.mTvTimeLeftTwo = (TextView) holder.good_cell_two.findViewById(R.id.time_left);
	}

	@Override
	public int getCount() {
		// Two goods per row, rounded up: 5 goods give 5/2 + 1 = 3 rows, 4 goods give 2, and an
		// empty list gives 0.
		if (mListData.size() % 2 > 0) {
			return mListData.size() / 2 + 1;
		}
		return mListData.size() / 2;
	}

	@Override
	public Object getItem(int position) {
		return mListData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.two_good_item, null);
			holder = new ViewHolder();

			convertView.setTag(holder);
			init(holder, convertView);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final FLASHSALEGOODS goodOne, goodTwo;

		int size = 0;
		// num is how many goods remain from this row's first index; for 5 goods at position 2 it
		// is 1, so size is 1 and the slice is subList(4, 5).
		int num = mListData.size() - position * 2;
		if (num >= 2) {
			size = 2;
		} else {
			size = num;
		}

		List<FLASHSALEGOODS> itemList = mListData.subList(position * 2, (position * 2) + size);
		if (itemList.size() > 0) {

			/*--------------------------------first cell-----------------------------------*/
			goodOne = itemList.get(0);

			if (goodOne != null && goodOne.image != null) {
				mImageLoader.displayImage(goodOne.image, holder.good_cell_photo_one, mOptions);
			}
			holder.good_cell_price_one.setText("￥" + goodOne.price);
			holder.market_price_one.setText("￥" + goodOne.marketprice);
			holder.good_cell_desc_one.setText(goodOne.name);

			// A new listener replaces the previous one on every bind, so a recycled cell opens the
			// goods it now shows; goodOne is final so the anonymous class can capture it.
			holder.good_cell_one.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent it = new Intent(mContext, GoodDetailActivity.class);
					it.putExtra("id", goodOne.id);
					mContext.startActivity(it);
				}
			});
			
			// 将结束时间和服务器当前时间作差得到剩余时间
			Long timeStampOne = Long.parseLong(goodOne.endtime) - Long.parseLong(goodOne.ServerTime);
			// 开启倒计时
			if (timeStampOne > 0) {
				// endtime and ServerTime are strings and must parse as longs, or Long.parseLong
				// throws NumberFormatException and the row fails to bind. A timer left from this
				// holder's previous item is cancelled and dropped first, so only one timer is made
				// for this TextView.
				if (holder.mCDOne != null) {
					holder.mCDOne.cancel();
					holder.mCDOne = null;
				}
				// The difference is the total and 1000L the tick interval; e.g. endtime 5000 and
				// ServerTime 2000 pass 3000.
				holder.mCDOne = new CountDownUtils(timeStampOne, 1000L, holder.mTvTimeLeftOne);
				holder.mCDOne.start();
			} else {
				// For an ended sale the old timer is cancelled before the ended text is written,
				// so no later tick replaces that text; the field keeps the cancelled timer until
				// the next bind.
				if (holder.mCDOne != null) {
					holder.mCDOne.cancel();
				}
				holder.mTvTimeLeftOne.setText("已结束");
			}

			/*--------------------------------second cell-----------------------------------*/
			if (itemList.size() > 1) {
				// Made visible again because this recycled row may have hidden the cell when it
				// last showed an odd final item.
				holder.good_cell_two.setVisibility(View.VISIBLE);
				goodTwo = itemList.get(1);

				if (goodTwo != null && goodTwo.image != null) {
					mImageLoader.displayImage(goodTwo.image, holder.good_cell_photo_two, mOptions);
				}
				if (goodTwo.price != null && goodTwo.price.length() > 0) {
					holder.good_cell_price_two.setText("￥" + goodTwo.price);
				} else {
					holder.good_cell_price_two.setText("￥" + goodTwo.price);
				}
				holder.market_price_two.setText("￥" + goodTwo.marketprice);

				holder.good_cell_desc_two.setText(goodTwo.name);

				holder.good_cell_two.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent it = new Intent(mContext, GoodDetailActivity.class);
						it.putExtra("id", goodTwo.id);
						mContext.startActivity(it);
					}
				});
				
				// 将结束时间和服务器当前时间作差得到剩余时间
				Long timeStampTwo = Long.parseLong(goodTwo.endtime) - Long.parseLong(goodTwo.ServerTime);
				// 开启倒计时
				if (timeStampTwo > 0) {
					if (holder.mCDTwo != null) {
						holder.mCDTwo.cancel();
						holder.mCDTwo = null;
					}
					holder.mCDTwo = new CountDownUtils(timeStampTwo, 1000L, holder.mTvTimeLeftTwo);
					holder.mCDTwo.start();
				} else {
					if (holder.mCDTwo != null) {
						holder.mCDTwo.cancel();
					}
					holder.mTvTimeLeftTwo.setText("已结束");
				}
			} else {
				// INVISIBLE rather than GONE keeps the empty cell's space, so a lone last item
				// keeps the same width and place as in full rows.
				holder.good_cell_two.setVisibility(View.INVISIBLE);
			}
		}

		return convertView;
	}

	/**
	 * Caches every child view of one row plus the two countdown timers, so a timer can be
	 * cancelled when the row is rebound to other goods.
	 */
	class ViewHolder {
		private LinearLayout good_cell_one;
		private ImageView good_cell_photo_one;
		private TextView good_cell_desc_one;
		private TextView good_cell_price_one;
		private TextView market_price_one;

		private LinearLayout good_cell_two;
		private ImageView good_cell_photo_two;
		private TextView good_cell_desc_two;
		private TextView good_cell_price_two;
		private TextView market_price_two;
		
		private LinearLayout mLayoutTimeLeftOne;
		private LinearLayout mLayoutTimeLeftTwo;
		private TextView mTvTimeLeftOne;
		private TextView mTvTimeLeftTwo;
		private CountDownUtils mCDOne;
		private CountDownUtils mCDTwo;

	}
}
