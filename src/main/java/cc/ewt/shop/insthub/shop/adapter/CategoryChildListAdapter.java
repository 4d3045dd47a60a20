/*
 * Shows a two-level category tree read from a ChildCategoryModel. Each group row shows a
 * category's picture and name, and its child rows show the names of that category's subcategories.
 * Nothing is copied: every count and lookup reads the model's lists at the moment of the call.
 * Those lists therefore have to match each other whenever the list view redraws.
 */
package cc.ewt.shop.insthub.shop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import cc.ewt.shop.R;
import cc.ewt.shop.insthub.BeeFramework.view.WebImageView;
import cc.ewt.shop.insthub.shop.model.ChildCategoryModel;
import cc.ewt.shop.insthub.shop.protocol.CATEGORY;

/**
 * Groups are the model's categoryArrayList, the children of group g are
 * childCategoryArrayList.get(g). Reads the model on every call, so notifyDataSetChanged after a
 * fetch shows the new lists; shows nothing once the screen has dropped them.
 */
public class CategoryChildListAdapter extends BaseExpandableListAdapter {

	private Context mContext;
	private ChildCategoryModel mDataModel;

	public CategoryChildListAdapter(Context context, ChildCategoryModel dataModel) {
		mContext = context;
		mDataModel = dataModel;
	}

	@Override
	public int getGroupCount() {
		// The group count comes from childCategoryArrayList. A null list gives 0 groups, so the
		// list view asks for no rows.
		return mDataModel.childCategoryArrayList == null ? 0 : mDataModel.childCategoryArrayList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// The children of group g are the entries of the g-th inner list.
		return mDataModel.childCategoryArrayList.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mDataModel.categoryArrayList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return mDataModel.childCategoryArrayList.get(groupPosition).get(childPosition);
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
		// Group and child ids are positions, which change when the model's lists change.
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// No holder is kept, so the picture and name views are looked up again on every bind.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.category_child_group, null);
		}
		CATEGORY category = (CATEGORY) getGroup(groupPosition);
		WebImageView image = (WebImageView) convertView.findViewById(R.id.category_group_image);
		// default_image is the same drawable id that the goods cells pass with their picture URLs.
		image.setImageWithURL(mContext, category.cImage, R.drawable.default_image);
		TextView name = (TextView) convertView.findViewById(R.id.category_group_name);
		name.setText(category.name);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.category_child_item, null);
		}
		// A child row shows only the subcategory's name and no picture.
		CATEGORY category = (CATEGORY) getChild(groupPosition, childPosition);
		TextView name = (TextView) convertView.findViewById(R.id.category_child_name);
		name.setText(category.name);
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Child rows must be selectable for the list view to pass their clicks to a child click
		// listener.
		return true;
	}
}
