/*
 * Feeds an expandable list with one fixed group row whose children are the brands, and draws each
 * child's check box from a status map keyed by brand id. The adapter only reads that map while
 * binding rows. It holds the map it was given (or a new empty one), not a copy, so changes the
 * caller makes to the map appear after the list is told to redraw.
 */
package cc.ewt.shop.insthub.shop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import cc.ewt.shop.R;
import cc.ewt.shop.insthub.shop.protocol.CATEGORYBRAND;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The brand filter list: one group whose children are the brands, each with a check box showing
 * its state in the status map (BId to checked). The screen toggles the boxes and writes the map.
 */
public class BrandListAdapter extends BaseExpandableListAdapter {

	private Context mContext;
	private ArrayList<CATEGORYBRAND> mBrandList;
	private Map<String, Boolean> mStatusMap;

	/**
	 * Held by every child row as its tag.
	 */
	public static class ChildHolder {
		public TextView brandName;
		public CheckBox brandCheckBox;
	}

	/**
	 * Either argument may be null: no brands, or nothing checked yet.
	 */
	public BrandListAdapter(Context context, ArrayList<CATEGORYBRAND> brandList, Map<String, Boolean> statusMap) {
		mContext = context;
		// A null list is replaced by an empty one, so the child count is 0 instead of a failing
		// size() call.
		mBrandList = brandList != null ? brandList : new ArrayList<CATEGORYBRAND>();
		setStatusMap(statusMap);
	}

	public void setStatusMap(Map<String, Boolean> statusMap) {
		// Swapping the map does not redraw anything; the caller must still call
		// notifyDataSetChanged for the boxes to follow it.
		mStatusMap = statusMap != null ? statusMap : new HashMap<String, Boolean>();
	}

	/**
	 * Never null.
	 */
	public Map<String, Boolean> getStatusMap() {
		return mStatusMap;
	}

	@Override
	public int getGroupCount() {
		return 1;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Every brand hangs under the one group, so groupPosition is ignored here and in getChild.
		return mBrandList.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mBrandList;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return mBrandList.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are bare positions, and these shift when the brand list changes, so they are not
		// stable.
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The group row is a fixed layout with nothing bound to it, so a recycled one is
			// returned as it is.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.brand_list_group, null);
		}
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		ChildHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.brand_list_child, null);
			holder = new ChildHolder();
			holder.brandName = (TextView) convertView.findViewById(R.id.brand_child_name);
			holder.brandCheckBox = (CheckBox) convertView.findViewById(R.id.brand_child_check);
			// A recycled row carries its holder in the tag, so later binds skip the findViewById
			// lookups.
			convertView.setTag(holder);
		} else {
			holder = (ChildHolder) convertView.getTag();
		}
		CATEGORYBRAND brand = mBrandList.get(childPosition);
		// For example, BName "X" with BCount 12 shows as "X (12)".
		holder.brandName.setText(brand.BName + " (" + brand.BCount + ")");
		// Boolean.TRUE.equals treats an absent key and a null value as unchecked, and it does not
		// unbox a null.
		holder.brandCheckBox.setChecked(Boolean.TRUE.equals(mStatusMap.get(brand.BId)));
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
