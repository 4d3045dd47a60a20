/*
 * Lists search history strings as search_history_item rows. changeData swaps in a new list and
 * redraws the list right away.
 */
package cc.ewt.shop.insthub.shop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cc.ewt.shop.R;

import java.util.List;

/**
 * One row per search history term; getItem gives the term.
 */
public class SearchAdapter extends BaseAdapter {

	private Context mContext;
	private List<String> mListData;

	public SearchAdapter(Context context, List<String> listData) {
		mContext = context;
		mListData = listData;
	}

	/**
	 * The list is held as given, not copied; null is allowed and shows no rows.
	 */
	public void changeData(List<String> listData) {
		mListData = listData;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, but getItem and getView still expect positions inside a
		// non-null list.
		return mListData == null ? 0 : mListData.size();
	}

	@Override
	public Object getItem(int position) {
		return mListData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.search_history_item, null);
		}
		// No holder is kept, so the text view is looked up again on each bind.
		TextView term = (TextView) convertView.findViewById(R.id.search_history_text);
		term.setText(mListData.get(position));
		return convertView;
	}
}
