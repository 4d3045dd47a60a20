/*
 * Shows the subcategories of the category passed in as "cid", with "cName" as the title, in an
 * expandable list. A ChildCategoryModel fetches the data. The adapter reads that model directly,
 * so the response only has to trigger a refresh. Only one group stays expanded at a time. Tapping
 * a child opens GoodsListActivity for that child's id.
 */
package cc.ewt.shop.insthub.shop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import cc.ewt.shop.R;
import com.androidquery.callback.AjaxStatus;
import cc.ewt.shop.insthub.BeeFramework.activity.BaseActivity;
import cc.ewt.shop.insthub.BeeFramework.model.BusinessResponse;
import cc.ewt.shop.insthub.BeeFramework.view.MyExpandableListView;
import cc.ewt.shop.insthub.shop.adapter.CategoryChildListAdapter;
import cc.ewt.shop.insthub.shop.model.ChildCategoryModel;
import cc.ewt.shop.insthub.shop.protocol.CATEGORY;

import org.json.JSONException;
import org.json.JSONObject;

public class CategoryChildActivity extends BaseActivity
implements BusinessResponse {
	private TextView mTvTitle;
	private ChildCategoryModel mDataModel;
	private CategoryChildListAdapter mAdapter;
	private MyExpandableListView mExpandListView;
	/**
	 * Request code passed to the fetch and checked in OnMessageResponse.
	 */
	private final int FETCH_CHILD_CATEGORY = 0x01;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_child);
		mActivityName = getString(R.string.category_child_activity_name);

		initView();
		initData();
	}

	private void initView(){
		mTvTitle = (TextView) findViewById(R.id.top_view_text);
		mExpandListView = (MyExpandableListView) findViewById(R.id.child_list);
	}

	private void initData() {
		Intent intent = getIntent();
		String cid = intent.getStringExtra("cid");
		String cName = intent.getStringExtra("cName");

		mTvTitle.setText(cName);
		// The model and its request are created only once; the fetch answers later through
		// OnMessageResponse.
		if (mDataModel == null){
			mDataModel = new ChildCategoryModel(this);
			mDataModel.addResponseListener(this);
			mDataModel.fetchChildCategory(cid, FETCH_CHILD_CATEGORY);
		}

		// The adapter is built on the model itself, so rows show whatever the model holds after
		// the response arrives.
		mAdapter = new CategoryChildListAdapter(this,mDataModel);
		mExpandListView.setGroupIndicator(null);
		mExpandListView.setAdapter(mAdapter);
		mExpandListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

			@Override
			public void onGroupExpand(int groupPosition) {
				// Works like an accordion: expanding one group collapses every other one.
				for (int i = 0; i < mAdapter.getGroupCount(); i++) {
					if (groupPosition != i)
						mExpandListView.collapseGroup(i);
				}
			}
		});
		mExpandListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				try{
					// Taps before any data has arrived are ignored; any exception during lookup or
					// launch is printed and the tap is still consumed.
					if (mDataModel.childCategoryArrayList.size() > 0){
						sendAnalyticsEvents(CategoryChildActivity.this , getString(R.string.category_child_into_good_list)); 
						Intent intent=new Intent(CategoryChildActivity.this,GoodsListActivity.class);
						CATEGORY category=mDataModel.childCategoryArrayList.get(groupPosition).get(childPosition);
						// Tells GoodsListActivity that it was opened from a subcategory, so it
						// reads "childId".
						intent.putExtra("JUMP_FLAG_FROM_FLAG", "JUMP_FLAG_FROM_CHILD_CATEGORY");
						intent.putExtra("childId", category.childId);
						startActivity(intent);
						overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				return true;
			}
		});
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status,
			int returnType) throws JSONException {
		if(returnType == FETCH_CHILD_CATEGORY){
			// This only refreshes the view, because the adapter reads from the model's lists.
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mDataModel.childCategoryArrayList != null){
			mDataModel.childCategoryArrayList.clear();
			mDataModel.childCategoryArrayList = null;
		}
		if(mDataModel != null){
			mDataModel.removeResponseListener(this);
		}
	}
}
