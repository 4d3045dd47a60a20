/*
 * Shows a pull-to-refresh list of special events and opens the page of the event that is tapped.
 * init builds a HomeModel, subscribes to its responses and asks for banner data tagged
 * REP_TYPE_BANNER. The list adapter wraps the model's playersList directly, so it always reads
 * whatever that list holds. When a response carrying that tag arrives, OnMessageResponse ends the
 * refresh animation and redraws the list, and a pull-down repeats the same request. The listener
 * is dropped again in onDestroy.
 */
package cc.ewt.shop.insthub.shop.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import cc.ewt.shop.R;
import com.androidquery.callback.AjaxStatus;
import cc.ewt.shop.external.maxwin.view.XListView;
import cc.ewt.shop.insthub.BeeFramework.activity.BaseActivity;
import cc.ewt.shop.insthub.BeeFramework.model.BusinessResponse;
import cc.ewt.shop.insthub.shop.adapter.SpecialEventsAdapter;
import cc.ewt.shop.insthub.shop.model.HomeModel;

import org.json.JSONException;
import org.json.JSONObject;

public class SpecialEventsActivity extends BaseActivity implements BusinessResponse, XListView.IXListViewListener, View.OnClickListener {

	/***
	 * 网络请求类型的标志
	 */
	
	private static final int REP_TYPE_BANNER = 1;
	

	/**页面元素*/
	private XListView goodListView;
	private SpecialEventsAdapter seAdapter;
	
	private HomeModel dataModel;
	private View null_pager;
    private SharedPreferences shared;
    
    
    private TextView top_view_text;
	

	/**
	 * 搜索条件
	 */
	
	public static final int PRICE_DESC_INT = 1;
	public static final int PRICE_ASC_INT = 2;
	
	public static final int IS_HOT = 0;
	
	public String predefine_category_id;
	
	public static final String CATEGORY_ID = "category_id";
	public static final String FILTER = "filter";
	public static final String TITLE = "title";
	public static final String KEYWORD = "keyword";

    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.special_events_actvity);
        
		mActivityName = getString(R.string.special_events_activity_name);
		
		init();
    }
    
    
    private void init() {
    	
        top_view_text = (TextView) findViewById(R.id.top_view_text);
        top_view_text.setText(R.string.special_event_title);
        dataModel = new HomeModel(this);
        dataModel.addResponseListener(this);
        dataModel.fetchBanner(REP_TYPE_BANNER);
        goodListView = (XListView) findViewById(R.id.special_events_listView);
        // Only pull-down refresh is offered; loading further pages is switched off, matching the
        // empty onLoadMore.
        goodListView.setPullLoadEnable(false);
        goodListView.setRefreshTime();
        goodListView.setXListViewListener(this, REP_TYPE_BANNER);
        goodListView.setPullRefreshEnable(true);
    	
        seAdapter = new SpecialEventsAdapter(this, dataModel.playersList);
        
		goodListView.setAdapter(seAdapter);
		goodListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(SpecialEventsActivity.this, GoodsDescActivity.class);
				intent.putExtra("JUMP_FLAG_FROM_FLAG", "JUMP_FLAG_FROM_SPECIAL_EVENT");
				// position counts the header row XListView places above the data, so subtracting
				// one maps it into playersList: the first event row, at position 1, reads index 0.
				intent.putExtra("url", dataModel.playersList.get(position-1).url);
				startActivity(intent);
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}
		});

    }
    

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}

	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
    	// Back closes the page with the slide-out animation. Every other key goes to the default
    	// handling.
    	if (keyCode == KeyEvent.KEYCODE_BACK){
    		//动画效果
	    	finish();
			overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			
			return false;
    	}
    	else{
    		return super.onKeyDown(keyCode, event);
    	}
    }

	@Override
	public void onRefresh(int id) {
	
			// Re-requesting with the same tag routes the reply through OnMessageResponse, which is
			// what stops the pull-down indicator.
			dataModel.fetchBanner(REP_TYPE_BANNER);
		
	}

	@Override
	public void onLoadMore(int id) {

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status, int returnType) throws JSONException {
		
		
		// Stopping both indicators covers either gesture; notifyDataSetChanged redraws from the
		// playersList the adapter shares with the model.
		if (returnType == REP_TYPE_BANNER) {
			goodListView.stopRefresh();
			goodListView.stopLoadMore();
			goodListView.setRefreshTime();
			seAdapter.notifyDataSetChanged();
		} 
	}

	@Override
    protected void onDestroy(){
		// Unsubscribing keeps the model from calling back into this activity once it is destroyed;
		// the null check covers dataModel never having been assigned.
		if (dataModel != null) {
			dataModel.removeResponseListener(this);
		}
		super.onDestroy();
    }
	
}
