/*
 * Builds the category tab. A ChildCategoryModel fetches the categories and reports to this
 * fragment as its response listener. An inline adapter reads the model's categoryArrayList on
 * every call, and any response makes the list redraw. A tap starts CategoryChildActivity with the
 * tapped category's childId and name. The listener is removed again when the fragment is
 * destroyed.
 */
package cc.ewt.shop.insthub.shop.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;

import cc.ewt.shop.R;
import cc.ewt.shop.insthub.BeeFramework.fragment.BaseFragment;
import cc.ewt.shop.insthub.BeeFramework.model.BusinessResponse;
import cc.ewt.shop.insthub.BeeFramework.view.WebImageView;
import cc.ewt.shop.insthub.shop.activity.CategoryChildActivity;
import cc.ewt.shop.insthub.shop.model.ChildCategoryModel;
import cc.ewt.shop.insthub.shop.protocol.CATEGORY;

import org.json.JSONObject;

/**
 * The category tab: the top categories; one opens its subcategories.
 */
public class CategoryFragment extends BaseFragment implements BusinessResponse {
	/**
	 * The request code passed to the fetch; the response handler does not look at it.
	 */
	private static final int FETCH_CATEGORY = 1;

	private ChildCategoryModel mCategoryModel;
	private BaseAdapter mAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mActivityName = getString(R.string.main_tab_category);
		View view = inflater.inflate(R.layout.category_fragment, null);
		((TextView) view.findViewById(R.id.top_view_text)).setText(mActivityName);
		mCategoryModel = new ChildCategoryModel(getActivity());
		// The listener is added before the fetch starts, so the response cannot be missed.
		mCategoryModel.addResponseListener(this);
		// This adapter keeps no copy of the data: count, items and rows all come from the model's
		// list at call time.
		mAdapter = new BaseAdapter() {
			public int getCount() {
				return mCategoryModel.categoryArrayList.size();
			}

			public Object getItem(int position) {
				return mCategoryModel.categoryArrayList.get(position);
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View cell, ViewGroup parent) {
				if (cell == null) {
					// Uses the same row layout as the group rows in CategoryChildListAdapter,
					// inflated against the list but not attached to it.
					cell = LayoutInflater.from(getActivity()).inflate(R.layout.category_child_group, parent, false);
				}
				CATEGORY category = mCategoryModel.categoryArrayList.get(position);
				((TextView) cell.findViewById(R.id.category_group_name)).setText(category.name);
				((WebImageView) cell.findViewById(R.id.category_group_image)).setImageWithURL(getActivity(),
						category.cImage, R.drawable.default_image);
				return cell;
			}
		};
		ListView list = (ListView) view.findViewById(R.id.category_list);
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View cell, int position, long id) {
				CATEGORY category = mCategoryModel.categoryArrayList.get(position);
				Intent intent = new Intent(getActivity(), CategoryChildActivity.class);
				// The child screen receives the category's childId under "cid" and its name under
				// "cName".
				intent.putExtra("cid", category.childId);
				intent.putExtra("cName", category.name);
				startActivity(intent);
			}
		});
		// From the root, the first level of the tree is the top categories.
		mCategoryModel.fetchChildCategory("", FETCH_CATEGORY);
		return view;
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status, int returnType) {
		// Any response, whatever its url or type, just redraws the list from the model's current
		// contents.
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregistering stops the model from calling back into a fragment that has been destroyed.
		mCategoryModel.removeResponseListener(this);
	}
}
