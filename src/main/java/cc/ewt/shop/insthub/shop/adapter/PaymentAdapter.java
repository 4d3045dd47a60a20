/*
 * Shows a list of payment methods, each with a check image that is drawn on only for the method
 * whose pay_id matched the id given at construction. The constructor builds the selection map
 * once, and getView reads it to choose the checked or unchecked drawable. A tap on a row's layout,
 * name or check image passes that row's PAYMENT to the listener set through setOnCheckListener.
 * The tap does not change the map, so the drawn check stays as built unless the map is changed and
 * the list redrawn.
 */
package cc.ewt.shop.insthub.shop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.ewt.shop.R;
import cc.ewt.shop.insthub.shop.protocol.PAYMENT;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PaymentAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<PAYMENT> list;
    private Context context;
    /**
     * Id of the method to draw as checked; the constructor replaces the empty default with its
     * argument.
     */
    private String mCurrentPayId = "";
    /**
     * Maps each pay_id to whether its row is drawn checked; it is static, so every instance shares
     * one map and each constructor call replaces it with a new one.
     */
    public static Map<String, Boolean> isSelected;

    /**
     * Callback for a tap anywhere on a payment row; it receives that row's PAYMENT.
     */
    public interface onCheckListener {
        void onCheck(PAYMENT paymentItem);
    }

    private onCheckListener mOnCheckListener;

    public PaymentAdapter(Context context, List<PAYMENT> list, String currentPayId) {
        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
        mCurrentPayId = currentPayId;
        init(mCurrentPayId);
    }

    /**
     * Puts one entry per payment into a fresh map: true for the one whose pay_id equals
     * currentPayId, false for the rest. Example: ids a, b, c with currentPayId b give {a=false,
     * b=true, c=false}. An id that matches none leaves all false, and a null pay_id throws on
     * equals.
     */
    private void init(String currentPayId) {
        isSelected = new HashMap<String, Boolean>();
        for (int i = 0; i < list.size(); i++) {
            PAYMENT payment = list.get(i);
            String payId = payment.pay_id;
            if (payId.equals(currentPayId)) {
                isSelected.put(currentPayId, true);
            } else {
                isSelected.put(payId, false);
            }

        }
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The holder rides on the row's tag, so findViewById runs only when a row is first
        // inflated and recycled rows reuse it.
        final ViewHolder holder;
        if (null == convertView) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.payment_item, null);
            holder.mPayLayout = (LinearLayout) convertView.findViewById(R.id.payment_item_layout);
            holder.name = (TextView) convertView.findViewById(R.id.payment_item_name);/*这为条目中的控件*/
            holder.checkBox = (ImageView) convertView.findViewById(R.id.payment_item_check);
            holder.fee = (TextView) convertView.findViewById(R.id.payment_item_fee);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final PAYMENT item = list.get(position);
        if (item != null) {
            holder.checkBox.setVisibility(View.VISIBLE);
            // Every pay_id needs an entry, which init gives each item present at construction; a
            // missing key returns null and unboxing it throws.
            if (isSelected.get(item.pay_id)) {
                holder.checkBox.setBackgroundResource(R.drawable.check_checked);
            } else {
                holder.checkBox.setBackgroundResource(R.drawable.check_unchecked);
            }
            holder.fee.setVisibility(View.GONE);
            holder.name.setText(item.pay_name);
            // All three targets report the same item, so a tap anywhere on the row reaches
            // onCheck; the listener must be set before the first tap.
            holder.name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnCheckListener.onCheck(item);
                }
            });
            holder.mPayLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnCheckListener.onCheck(item);
                }
            });
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnCheckListener.onCheck(item);
                }
            });
        }
        return convertView;
    }

    public void setOnCheckListener(onCheckListener onCheckListener) {
        mOnCheckListener = onCheckListener;
    }

    class ViewHolder {
        private LinearLayout mPayLayout;
        private TextView name;
        private TextView fee;
        private ImageView checkBox;
    }

}
