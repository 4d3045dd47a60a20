/*
 * Shows one row per order: the row is inflated fresh, a trade_body view with image, name, price
 * and quantity is added to its body for every goods line, and then the order serial, creation time
 * and status text are filled in. changeData swaps the backing list and refreshes the list.
 */
package cc.ewt.shop.insthub.shop.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.ewt.shop.R;
import cc.ewt.shop.insthub.shop.protocol.GOODORDER;
import cc.ewt.shop.insthub.shop.protocol.ORDERGOODS;
import cc.ewt.shop.insthub.shop.utils.PropertiesUtil;
import cc.ewt.shop.insthub.shop.utils.StringUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class OrderListAdapter extends BaseAdapter {
    private Context context;
    public int flag;
    /**
     * Public and replaced by changeData; getCount and getView read it directly, so it must not be
     * null.
     */
    public List<GOODORDER> list;
    public Handler parentHandler;
    private ImageLoader mImageLoader;
	private DisplayImageOptions mOptions;
	private LayoutInflater inflater;

    public OrderListAdapter(Context context, List<GOODORDER> list, int flag, ImageLoader imageLoader) {
        this.context = context;
        this.list = list;
        this.flag = flag;
        this.mImageLoader = imageLoader;
        mOptions = new DisplayImageOptions.Builder().showStubImage(R.drawable.default_image).cacheInMemory().cacheOnDisc().build();
        inflater = LayoutInflater.from(context);
    }
    
    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    
    /**
     * 
     * 功能描述：所有数据项使用同一种类型
     * @param position 第几项
     * @return 数据类型
     */
    @Override
	public int getItemViewType(int position) {
		return 1;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

    /**
     * A new holder and row are made on every call and convertView is not reused; the body layout
     * therefore starts empty, so goods views added below never pile onto those of another order.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = new ViewHolder();
        
        	convertView = inflater.inflate(R.layout.order_list_item, null);
        	 holder.sno = (TextView) convertView.findViewById(R.id.trade_item_sno);
             holder.time = (TextView) convertView.findViewById(R.id.trade_item_time);
             holder.body = (LinearLayout) convertView.findViewById(R.id.trade_item_body);
             holder.ok = (TextView) convertView.findViewById(R.id.trade_item_ok);
             // goods_list must be non-null; an empty one leaves the body with no goods views.
             ArrayList<ORDERGOODS> goods_list = list.get(position).goods_list;
             for (int i = 0; i < goods_list.size(); i++) {
                 View view = LayoutInflater.from(context).inflate(R.layout.trade_body, null);

                 ImageView image = (ImageView) view.findViewById(R.id.trade_body_image);
                 TextView text = (TextView) view.findViewById(R.id.trade_body_text);
                 TextView total = (TextView) view.findViewById(R.id.trade_body_total);
                 TextView num = (TextView) view.findViewById(R.id.trade_body_num);
                 holder.body.addView(view);
                 mImageLoader.displayImage(goods_list.get(i).Pic, image, mOptions);
                 text.setText(goods_list.get(i).Name);
                 // Price is turned into a string by concatenation before StringUtil.formatToMoney
                 // formats it.
                 total.setText(StringUtil.formatToMoney(goods_list.get(i).Price+""));
                 num.setText(" " + goods_list.get(i).Quantity);
             }

             GOODORDER order = list.get(position);
             holder.time.setText(StringUtil.getTime(order.UO_CreateDate));
             // The status code is mapped to display text through a properties key, e.g. status 2
             // looks up status_2.
             holder.ok.setText(PropertiesUtil.getValue("status_" + order.UO_Status));
             holder.sno.setText(order.UO_OrderSerial);
       
        return convertView;
    }

    class ViewHolder {
    	private TextView sno;
		private TextView time;
		private LinearLayout body;
		private TextView ok;
    }

    /**
     * A null argument keeps the current list, but the list is still told to redraw.
     */
    public void changeData(List<GOODORDER> data) {
        if (data != null) {
            this.list = data;
        }
        notifyDataSetChanged();
    }
}
