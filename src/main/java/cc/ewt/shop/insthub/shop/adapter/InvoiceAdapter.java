package cc.ewt.shop.insthub.shop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cc.ewt.shop.R;
import cc.ewt.shop.insthub.shop.protocol.INV_LIST;

import java.util.List;

/**
 * The choices of one invoice category (type, heading or content), the chosen one ticked.
 */
public class InvoiceAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<INV_LIST> list;
	private String mSelectedId;

	public InvoiceAdapter(Context context, List<INV_LIST> list, String selectedId) {
		this.list = list;
		inflater = LayoutInflater.from(context);
		mSelectedId = selectedId;
	}

	/**
	 * Ticks the choice with this id instead of the one before.
	 */
	public void setSelectedId(String selectedId) {
		mSelectedId = selectedId;
		notifyDataSetChanged();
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
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.invoice_item, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.invoice_item_name);
			holder.check = (ImageView) convertView.findViewById(R.id.invoice_item_check);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		INV_LIST item = list.get(position);
		holder.name.setText(item.value);
		holder.check.setBackgroundResource(item.id != null && item.id.equals(mSelectedId)
				? R.drawable.check_checked : R.drawable.check_unchecked);
		return convertView;
	}

	class ViewHolder {
		private TextView name;
		private ImageView check;
	}
}
