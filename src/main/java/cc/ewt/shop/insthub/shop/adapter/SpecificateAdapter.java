package cc.ewt.shop.insthub.shop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cc.ewt.shop.R;
import cc.ewt.shop.insthub.shop.protocol.SPECIFICATION_VALUE;
import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * The values of one specification (sizes or colours) as a grid of cells; the chosen cell is drawn
 * activated (a grid resets its cells' selected state on layout). Nothing is chosen at first
 * (index -1). Choosing a value posts it as a SPECIFICATION_VALUE on the default EventBus.
 */
public class SpecificateAdapter extends BaseAdapter {
	private List<String> list;
	private LayoutInflater inflater;
	private int mIndex = -1;

	/**
	 * list may be null: the grid is then empty.
	 */
	public SpecificateAdapter(Context context, List<String> list) {
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	public int getmIndex() {
		return mIndex;
	}

	/** The chosen value, or null while none is chosen. */
	public String getChosen() {
		return mIndex < 0 ? null : list.get(mIndex);
	}

	public void setmIndex(int index) {
		mIndex = index;
		SPECIFICATION_VALUE value = new SPECIFICATION_VALUE();
		value.label = list.get(index);
		EventBus.getDefault().post(value);
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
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
		TextView cell = (TextView) convertView;
		if (cell == null) {
			cell = (TextView) inflater.inflate(R.layout.specificate_item, parent, false);
		}
		cell.setText(list.get(position));
		cell.setActivated(position == mIndex);
		return cell;
	}
}
