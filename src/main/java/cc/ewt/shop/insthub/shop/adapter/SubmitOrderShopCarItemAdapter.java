/*
 * Adapts a list of cart entries into rows for an order-submission list, one row per entry showing
 * name, image, price and quantity. getCount and getItem treat a null list as empty, but getView
 * reads the list directly, so it relies on a non-null list whenever rows are requested. Rows are
 * recycled: a row is inflated only when the list view passes no convertView, and its child views
 * are cached in a ViewHolder tag so later bindings skip the id lookups.
 */
package cc.ewt.shop.insthub.shop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cc.ewt.shop.R;
import cc.ewt.shop.insthub.BeeFramework.view.WebImageView;
import cc.ewt.shop.insthub.shop.protocol.UserShopCarsList;
import cc.ewt.shop.insthub.shop.utils.StringUtil;

import java.util.List;

public class SubmitOrderShopCarItemAdapter extends BaseAdapter {
	private Context mContext;
    private LayoutInflater inflater;
    /**
     * Public and held by reference, so the caller may replace or edit it and should then notify
     * the adapter.
     */
    public List<UserShopCarsList> list;
    
    public SubmitOrderShopCarItemAdapter(Context context,List<UserShopCarsList> data) {
        mContext = context;
        this.list = data;
        inflater = LayoutInflater.from(context);
    }

    public int getCount() {
        return list != null ? list.size() : 0;
    }

    public Object getItem(int position) {
        return list != null ? list.get(position) : null;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
    	ViewHolder holder;
    	// A recycled row already carries its ViewHolder as its tag, so only new rows pay for
    	// findViewById.
    	if (convertView == null) {
    		holder = new ViewHolder();
    		convertView = inflater.inflate(R.layout.submit_order_shop_car_item, null);
    		holder.mTvName = (TextView) convertView.findViewById(R.id.submit_order_shop_car_item_name);
    		holder.mIvImage = (WebImageView) convertView.findViewById(R.id.submit_order_shop_car_item_image);
    		holder.mTvPrice = (TextView) convertView.findViewById(R.id.submit_order_shop_car_item_price);
    		holder.mTvNum = (TextView) convertView.findViewById(R.id.submit_order_shop_car_item_num);
    		
    		convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
    	
    	UserShopCarsList item = list.get(position);
    	holder.mTvName.setText(item.USCProductName);
    	holder.mIvImage.setImageWithURL(mContext, item.USCProductImage,
				R.drawable.default_image);
    	// The price is turned into a String by concatenation, passed through
    	// StringUtil.formatToMoney, then placed into the price format resource.
    	holder.mTvPrice.setText(String.format(mContext.getResources().getString(
				R.string.submit_order_shop_car_item_price),
				StringUtil.formatToMoney(item.USCProductPrice+"")));
    	// USCQuantity is passed as-is, so the resource's placeholder has to match its type or
    	// String.format throws.
    	holder.mTvNum.setText(String.format(mContext.getResources().getString(
				R.string.submit_order_shop_car_item_num),
				item.USCQuantity));
    	return convertView;
    }
    
    class ViewHolder {
    	private TextView mTvName;
    	private WebImageView mIvImage;
    	private TextView mTvPrice;
    	private TextView mTvNum;
    }
}
