/*
 * Lists repair orders, one row per REPAIRSGOODORDER, showing the order serial, creation time, a
 * status text and one sub-view per ordered good with its image, name, price and quantity. Each
 * getView call inflates a new row and ignores the recycled one. Because goods views are appended
 * to body, a fresh row never carries goods from another order. Images load through the ImageLoader
 * passed in, and changeData swaps the list and asks the list view to redraw.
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
import cc.ewt.shop.insthub.shop.protocol.REPAIRSGOODORDER;
import cc.ewt.shop.insthub.shop.utils.PropertiesUtil;
import cc.ewt.shop.insthub.shop.utils.StringUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class RepairsOrderListAdapter extends BaseAdapter {

    public List<REPAIRSGOODORDER> list;
    public Handler parentHandler;
    private LayoutInflater inflater;
    private Context context;
    private ImageLoader mImageLoader;
    private DisplayImageOptions mOptions;
    private final static int REP_TYPE_REPAIR = 0x1;//维修
    private final static int REP_TYPE_REFUND = 0X2;//退货
    private final static int REP_TYPE_REPLACEMENT = 0X3;//换货


    public RepairsOrderListAdapter(Context context, List<REPAIRSGOODORDER> list, ImageLoader imageLoader) {
        this.context = context;
        this.list = list;
        mImageLoader = imageLoader;
        // One set of display options for every goods image: default_image shows while loading, and
        // loaded images are cached in memory and on disc.
        mOptions = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.default_image)
                .cacheInMemory()
                .cacheOnDisc()
                .build();
        inflater = LayoutInflater.from(context);
    }

    class ViewHolder {
        private TextView sno;
        private TextView time;
        private TextView ok;
        private LinearLayout body;
    }

    public int getCount() {
        return list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {

        return position;
    }

    /**
     * All rows share one layout; getView builds each row anew whatever the type.
     */
    public int getViewTypeCount() {
        return 1;
    }

    public int getItemViewType(int position) {
        return 1;
    }


    /**
     * Builds the row from the item's goodOrder, so a null goodOrder or goods_list at this position
     * throws.
     */
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder = new ViewHolder();
        View row = inflater.inflate(R.layout.order_list_item, null);
        holder.sno = (TextView) row.findViewById(R.id.trade_item_sno);
        holder.time = (TextView) row.findViewById(R.id.trade_item_time);
        holder.body = (LinearLayout) row.findViewById(R.id.trade_item_body);
        holder.ok = (TextView) row.findViewById(R.id.trade_item_ok);
        // Each good gets its own trade_body view added to body in list order; an empty goods_list
        // leaves body with no goods views.
        ArrayList<ORDERGOODS> goods_list = list.get(position).goodOrder.goods_list;
        for (int i = 0; i < goods_list.size(); i++) {
            LayoutInflater factory = LayoutInflater.from(context);
            View goodsView = factory.inflate(R.layout.trade_body, null);
            ImageView image = (ImageView) goodsView.findViewById(R.id.trade_body_image);
            TextView text = (TextView) goodsView.findViewById(R.id.trade_body_text);
            TextView total = (TextView) goodsView.findViewById(R.id.trade_body_total);
            TextView num = (TextView) goodsView.findViewById(R.id.trade_body_num);
            holder.body.addView(goodsView);
            mImageLoader.displayImage(goods_list.get(i).Pic, image, mOptions);
            text.setText(goods_list.get(i).Name);
            // Price is joined with an empty string to make text, with no money formatting, and the
            // quantity gets a leading space.
            total.setText(goods_list.get(i).Price + "");
            num.setText(" " + goods_list.get(i).Quantity);
        }
        REPAIRSGOODORDER repair = list.get(position);
        GOODORDER order = repair.goodOrder;
        holder.time.setText(StringUtil.getTime(order.UO_CreateDate));
        holder.sno.setText(order.UO_OrderSerial);
        // Status text is looked up by "repairStatus_" plus R_RepState, so state 2 reads the key
        // repairStatus_2.
        holder.ok.setText(PropertiesUtil.getValue("repairStatus_" + repair.R_RepState));
        return row;
    }

    //刷新列表数据
    public void changeData(List<REPAIRSGOODORDER> newData) {
        // A null newData keeps the current list but still notifies, so rows are redrawn from the
        // data already held.
        if (newData != null) {
            this.list = newData;
        }
        notifyDataSetChanged();
    }
}
