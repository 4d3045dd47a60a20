/*
 * Lets the user tick brands from a list handed in by the launching screen and sends the choice
 * back. The brand list arrives under "BL" and the earlier ticks under "KEY_BRAND_LIST_SAVE". Both
 * go to a BrandListAdapter, which keeps the BId-to-checked map. Tapping a row flips its checkbox
 * and writes the new state into that map. Clear resets every brand to unchecked. Submit joins the
 * checked BIds into a colon-separated "filter" string, returns it with the whole map, and
 * finishes.
 */
package cc.ewt.shop.insthub.shop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.ewt.shop.R;
import com.androidquery.callback.AjaxStatus;
import cc.ewt.shop.insthub.BeeFramework.activity.BaseActivity;
import cc.ewt.shop.insthub.BeeFramework.model.BusinessResponse;
import cc.ewt.shop.insthub.BeeFramework.view.MyExpandableListView;
import cc.ewt.shop.insthub.shop.adapter.BrandListAdapter;
import cc.ewt.shop.insthub.shop.adapter.BrandListAdapter.ChildHolder;
import cc.ewt.shop.insthub.shop.model.AdvanceSearchModel;
import cc.ewt.shop.insthub.shop.protocol.CATEGORYBRAND;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 品牌列表
 */
public class BrandFilterActivity extends BaseActivity implements BusinessResponse, View.OnClickListener, ExpandableListView.OnChildClickListener {
	/**
	 * Maps each brand BId to its checked state; it is replaced on clear, read back from the
	 * adapter on submit and returned to the caller, so reopening the screen with it restores the
	 * ticks.
	 */
	private Map<String, Boolean> mSelectedMap;
	private ArrayList<CATEGORYBRAND> mBrandList;//品牌列表
	private AdvanceSearchModel mDataModel;
	private BrandListAdapter mAdapter;
	private MyExpandableListView mExpandListView;//筛选列表控件
	private Button mBtnClear;//清除选项按钮
	private Button mBtnSubmit;//提交筛选按钮
	private LinearLayout mLayoutNullPage;//空页面	
	/**
	 * Return type that OnMessageResponse matches to recognise the brand response.
	 */
	private final int CATEGORY_BRAND = 0x01;
	private TextView mTvTitle;
	private TextView mTvFilter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.brand_filter_activity);
		mActivityName = getString(R.string.brand_filter_activity_name); //Analytics 当前Activity名称
		init();
		initData();
	}
	
	/**
	 * @title 初始化视图控件
	 */
	private void init()
	{
		mTvTitle = (TextView)findViewById(R.id.top_view_text);
		mLayoutNullPage = (LinearLayout)findViewById(R.id.null_page);
		mExpandListView = (MyExpandableListView)findViewById(R.id.filter_exListView);
		mBtnClear = (Button)findViewById(R.id.bottom_left_button);
		mBtnSubmit = (Button)findViewById(R.id.bottom_right_button);
		mTvFilter = (TextView)findViewById(R.id.top_right_text);
	}
	
	/**
	 * @title 对控件赋值
	 */
	private void initData()
	{
		Intent intent = getIntent();
		if(intent!=null){
			// Stays null when the caller passed no saved selection; the adapter then gets a null
			// map.
			mSelectedMap = (Map<String, Boolean>) intent.getSerializableExtra("KEY_BRAND_LIST_SAVE");
		}
		mTvTitle.setText(R.string.filter);
		mTvFilter.setText(R.string.collect_done);
		// The brands come from the launching screen rather than from mDataModel.
		mBrandList = (ArrayList<CATEGORYBRAND>) getIntent().getSerializableExtra("BL");
		mDataModel = new AdvanceSearchModel(this);
		mDataModel.addResponseListener(this);
		mExpandListView.setGroupIndicator(null);
		// The list stays hidden unless the brand list is non-empty, as checked below.
		mExpandListView.setVisibility(View.GONE);
		mExpandListView.setOnChildClickListener(this);
		mAdapter = new BrandListAdapter(this,mBrandList,mSelectedMap);
		mExpandListView.setAdapter(mAdapter);
		// Before any expansion each group takes one flat row, so this count is the group count and
		// the loop opens every group.
		int groupCount = mExpandListView.getCount();
		for (int i=0; i<groupCount; i++) {
			mExpandListView.expandGroup(i);
		}
	
		if(mBrandList != null && mBrandList.size() > 0)
		{
			mExpandListView.setVisibility(View.VISIBLE);
		}
		mBtnClear.setOnClickListener(this);
		mBtnSubmit.setOnClickListener(this);
	}
	
	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status, int returnType) throws JSONException 
	{
		if (CATEGORY_BRAND == returnType)
		{
			if (mAdapter == null)
			{
				if (mDataModel.brandArrayList != null && mDataModel.brandArrayList.size() > 0)
				{
					mExpandListView.setVisibility(View.VISIBLE);
					mAdapter.notifyDataSetChanged();
				}
				else
				{
					mLayoutNullPage.setVisibility(View.VISIBLE);
				}
			}
			else
			{
				if(mDataModel.brandArrayList != null && mDataModel.brandArrayList.size() > 0)
				{
					mAdapter.notifyDataSetChanged();
					mExpandListView.setVisibility(View.VISIBLE);
				}
				else
				{
					mLayoutNullPage.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	@Override
	public void onClick(View view)
	{
		String eventId = "";
		switch (view.getId())
		{
		case R.id.bottom_left_button://清空所有选项
		{
			// Only runs with brands to show; each BId is put back as false, so clearing then
			// submitting returns no "filter" extra.
			if(mBrandList != null && mBrandList.size() > 0){
				mSelectedMap = new HashMap<String, Boolean>();
				for(int i=0;i<mBrandList.size();i++){
					mSelectedMap.put(mBrandList.get(i).BId, false);
				}
				mAdapter.setStatusMap(mSelectedMap);
				mAdapter.notifyDataSetChanged();
			}
			eventId = getString(R.string.brand_filter_clear); //Analytics
		}
		break;
		case R.id.bottom_right_button://提交筛选条件
		{
			String filter = "";
			Intent intent = new Intent();
			// The adapter's map is the live one, since row taps write into it.
			mSelectedMap = mAdapter.getStatusMap();
			Set<Entry<String, Boolean>> set = mSelectedMap.entrySet();
			for(Iterator<Entry<String, Boolean>> ite = set.iterator();ite.hasNext();)
			{
				Entry<String, Boolean> entry =ite.next();
				boolean check = entry.getValue();
				if(check == true)
				{
					// The keys are joined in the map's iteration order, so the order of BIds in
					// the string is not fixed.
					filter += entry.getKey()+":";
				}
			}
			if(filter.length()>0){
				// Drops the trailing separator: checked BIds "3" and "7" build "3:7:", which
				// becomes "3:7".
				filter = filter.trim().substring(0, filter.lastIndexOf(":"));
				intent.putExtra("filter", filter);
			}
			// The map goes back even when nothing is checked, so the caller can restore the ticks
			// next time.
			intent.putExtra("KEY_BRAND_LIST_SAVE", (Serializable)mSelectedMap);
			setResult(RESULT_OK, intent);
			finish();
			eventId = getString(R.string.brand_filter_done); //Analytics
		}
		break;
		}
		//Analytics 统计
		sendAnalytics(eventId);
	}
	
	@Override
	public boolean onChildClick(ExpandableListView parent, View v,int groupPosition, int childPosition, long id) 
	{
		// The brand is taken from the flat mBrandList by child position alone, and the toggled
		// checkbox state is stored under its BId for submit to read.
		CATEGORYBRAND brand = mBrandList.get(childPosition);
		CheckBox cb = ((ChildHolder) v.getTag()).brandCheckBox;
		cb.toggle();
		mAdapter.getStatusMap().put(brand.BId, cb.isChecked());  
		
		// Returning true marks the click as handled.
		return true;
	}
	
	//Analytics 统计
	private void sendAnalytics(String eventId) {
		sendAnalyticsEvents(this, eventId);
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		if (mBrandList != null)
		{
			// This is the list taken from the intent and shared with the adapter; it is emptied
			// only after super.onDestroy has run.
			mBrandList.clear();
			mBrandList = null;
		}
		
		if (mSelectedMap != null)
		{
			mSelectedMap.clear();
			mSelectedMap = null;
		}
		
		if (mDataModel != null)
		{
			mDataModel.removeResponseListener(this);
		}
	}
}
