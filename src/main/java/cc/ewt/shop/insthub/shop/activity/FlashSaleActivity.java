/*
 * Shows a pull-to-refresh list of flash sale goods backed by GoodsListModel. onCreate binds the
 * views, starts the first fetch, attaches a FlashSaleAdapter over the model's flashsaleGoodsList,
 * and then registers this activity for list gestures and model replies. Refresh and load-more both
 * call the model with the same request code, so a single branch in OnMessageResponse ends the
 * list's loading state and then either redraws the list or shows the empty page.
 */
package cc.ewt.shop.insthub.shop.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cc.ewt.shop.R;
import com.androidquery.callback.AjaxStatus;
import cc.ewt.shop.external.maxwin.view.XListView;
import cc.ewt.shop.insthub.BeeFramework.activity.BaseActivity;
import cc.ewt.shop.insthub.BeeFramework.model.BusinessResponse;
import cc.ewt.shop.insthub.shop.adapter.FlashSaleAdapter;
import cc.ewt.shop.insthub.shop.model.GoodsListModel;

import org.json.JSONException;
import org.json.JSONObject;

public class FlashSaleActivity extends BaseActivity implements BusinessResponse, XListView.IXListViewListener 
{
	private XListView mListView;
	private FlashSaleAdapter mAdapter;
	private GoodsListModel mDataModel;	
	
	private TextView mTvTitle;
	private View mViewNullPage;
	
	/**
	 * Request code shared by the first fetch, refresh and load-more, and also passed as the list's
	 * listener id.
	 */
	private final int FETCH_FLASH_SALES = 1;
		
	@Override
    protected void onCreate( Bundle savedInstanceState ) 
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.promotion_product_list );          
        
        initView();
        // initData must run before initListener, which uses the model that initData creates.
        initData();
        initListener();
    }
	
	private void initView()
	{
		mActivityName = getString(R.string.flash_sale_activity_name);
		mTvTitle = ( TextView ) findViewById( R.id.top_view_text );
	    mTvTitle.setText( getString(R.string.flash_sale_title) );	
	    
	    mViewNullPage = findViewById( R.id.null_pager );
		mListView = ( XListView ) findViewById( R.id.goods_listview ); 
	}
	
	private void initData() 
	{
		// Only the first call creates the model and fetches; the adapter is built on every call.
		if( mDataModel == null )
		{
			mDataModel = new GoodsListModel( this );		
			mDataModel.fetchFlashSaleGoods( FETCH_FLASH_SALES );
		}
		
		mAdapter = new FlashSaleAdapter( this, mDataModel.flashsaleGoodsList, mImageLoader );
		mListView.setAdapter( mAdapter );
		// Load-more starts enabled, and later replies switch it according to the model's flag.
		mListView.setPullLoadEnable( true );
		mListView.setRefreshTime();		
	}

	private void initListener() 
	{
		mListView.setXListViewListener( this, FETCH_FLASH_SALES );		
		mDataModel.addResponseListener( this );
	}

	@Override
	public void OnMessageResponse( String url, JSONObject jo, AjaxStatus status, int returnType ) throws JSONException 
	{
		
		if( returnType == FETCH_FLASH_SALES )
		{		
			// Both spinners are stopped because the same code answers refresh and load-more.
			mListView.stopRefresh();
			mListView.stopLoadMore();
	        mListView.setRefreshTime();
	        
        	if( mDataModel.flashsaleGoodsList != null && mDataModel.flashsaleGoodsList.size() > 0 )
    		{
    			mViewNullPage.setVisibility( View.GONE );
    			
    			// isFlag() false turns load-more off, and true (a refresh) turns it on again.
    			mListView.setPullLoadEnable( mDataModel.isFlag() );
    			
        		mAdapter.notifyDataSetChanged();
    		}
        	else
        	{
        		// A null or empty list hides the list view and shows the placeholder page.
        		mViewNullPage.setVisibility( View.VISIBLE );
        		mListView.setVisibility( View.GONE );
        	}
		}
	}
	
	@Override
    public boolean onKeyDown( int keyCode, KeyEvent event ) 
    {
        if ( keyCode == KeyEvent.KEYCODE_BACK ) 
        {        
        	// Back closes the screen with a left-push animation and returns false instead of
        	// passing the key to the superclass.
        	finish();
        	overridePendingTransition( R.anim.push_left_in, R.anim.push_left_out );
        	
        	return false;
        }
        return super.onKeyDown( keyCode, event );
    }
	
	@Override
    public void onRefresh( int id ) 	
    {
		mDataModel.fetchFlashSaleGoods( FETCH_FLASH_SALES );
    }	  
	    
    @Override
    public void onLoadMore( int id ) 
    {
    	mDataModel.fetchFlashSaleGoodsMore( FETCH_FLASH_SALES );
    }
    
    @Override
    protected void onDestroy() 
    {        
        super.onDestroy();
        
    	// The model's list is cleared and released first, then the listener is removed and the
    	// adapter is detached.
    	if( mDataModel.flashsaleGoodsList != null )
    	{
    		mDataModel.flashsaleGoodsList.clear();
    		mDataModel.flashsaleGoodsList = null;
    	}
    	if(mDataModel!= null)
    	{
	        mDataModel.removeResponseListener( this );
    	}
        if(mListView!= null)
        {
	        mListView.setAdapter( null );
	        mListView = null;
        }
    }
}
