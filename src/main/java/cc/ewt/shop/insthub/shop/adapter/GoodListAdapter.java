/*
 * Shows one list row per goods item of the category browse result, read from the model's
 * categoryGoodsList. Rows are inflated from gooditemone once, their child views cached in a
 * ViewHolder tag, and each bind fills the first image, name, formatted prices, comment count and
 * sales count.
 */
package cc.ewt.shop.insthub.shop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cc.ewt.shop.R;
import cc.ewt.shop.insthub.shop.model.GoodsListModel;
import cc.ewt.shop.insthub.shop.protocol.GOODS;
import cc.ewt.shop.insthub.shop.utils.StringUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/*
* 用来对分类浏览后的列表
* 布局( gooditemone)后面的数据显示
*
* 包含内部类：ViewHolder
*/
public class GoodListAdapter extends BaseAdapter {

	private Context ctx;
	/**
	 * Holds the list object the model held at construction; items added to it show after
	 * notifyDataSetChanged, but assigning a new list to the model field later does not reach this
	 * adapter.
	 */
	private ArrayList<GOODS> dataList;
	private ImageLoader mImageLoader;
	private DisplayImageOptions mOptions;

	public GoodListAdapter(Context c, GoodsListModel dataModel, ImageLoader imageLoader) {
		ctx = c;
		dataList = dataModel.categoryGoodsList;
		mImageLoader = imageLoader;
		mOptions = new DisplayImageOptions.Builder().showStubImage(R.drawable.default_image).cacheInMemory().cacheOnDisc().build();
	}

	@Override
	public int getCount() {

		// A null list throws inside the try and is reported as zero rows, as is an empty one.
		try {
			if (dataList.size() > 0) {
				return dataList.size();
			} else {
				return 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}

	}

	@Override
	public Object getItem(int position) {

		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(ctx).inflate(R.layout.gooditemone, null);
			holder.icon = (ImageView) convertView.findViewById(R.id.gooditem_photo);
			holder.desc = (TextView) convertView.findViewById(R.id.good_desc);
			holder.price = (TextView) convertView.findViewById(R.id.shop_price);
 
			holder.price.getPaint().setFakeBoldText(true);
			
			// The original price is struck through once at inflation; the flag stays on the
			// recycled view.
			holder.marketPrice = (TextView) convertView.findViewById(R.id.promote_price);
			holder.marketPrice.getPaint().setAntiAlias(true);
			holder.marketPrice.getPaint().setStrikeThruText(true);
			holder.commentCount = (TextView) convertView.findViewById(R.id.comment_count);
			holder.saleNum = (TextView) convertView.findViewById(R.id.sale_num);

			// 保存标签数据状态
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		GOODS item = dataList.get(position);

		// Only the first image is shown, and pImage must hold at least one entry or get(0) throws.
		mImageLoader.displayImage(item.pImage.get(0), holder.icon, mOptions);

		holder.desc.setText(item.PName);

		// PPrice is a string parsed by Double.valueOf, so a non-numeric value throws
		// NumberFormatException; the value is added to 0.00 through StringUtil.doubleAdd and then
		// formatted by formatToIntMoney after the yuan sign.
		holder.price.setText("￥"+StringUtil.formatToIntMoney(StringUtil.doubleAdd(0.00, Double.valueOf(item.PPrice).doubleValue())));
		holder.marketPrice.setText("￥"+StringUtil.formatToIntMoney(StringUtil.doubleAdd(0.00, Double.valueOf(item.PMarketPrice).doubleValue())));
		holder.commentCount.setText("评论数：" + item.PCommentCount);
		holder.saleNum.setText(String.format(ctx.getString(R.string.good_list_sale_num), item.PSalesNum));
		
		return convertView;
	}

	class ViewHolder 
	{
		private ImageView icon;
		private TextView desc;
		private TextView price;
		private TextView marketPrice;
		private TextView commentCount;
		private TextView saleNum;
	}
}
