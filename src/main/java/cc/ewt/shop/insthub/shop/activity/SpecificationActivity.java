/*
 * Lets the shopper pick a color, a size and a quantity for a good, shows the running total and
 * hands the picks back to the caller. The color and size lists come from the starting intent, and
 * each feeds a grid whose SpecificateAdapter records the tapped position. The quantity lives in
 * the GoodDetailDraft singleton, so changes made here are seen wherever that draft is read.
 * refreshTotalPrice prices that quantity with the chosen size and color. EventBus is registered in
 * onCreate and unregistered in onDestroy, so SPECIFICATION_VALUE events refresh the total while
 * the screen is alive.
 */
package cc.ewt.shop.insthub.shop.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.ewt.shop.R;
import com.androidquery.callback.AjaxStatus;
import de.greenrobot.event.EventBus;
import cc.ewt.shop.insthub.BeeFramework.activity.BaseActivity;
import cc.ewt.shop.insthub.BeeFramework.model.BusinessResponse;
import cc.ewt.shop.insthub.shop.adapter.SpecificateAdapter;
import cc.ewt.shop.insthub.shop.model.GoodDetailDraft;
import cc.ewt.shop.insthub.shop.protocol.SPECIFICATION_VALUE;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SpecificationActivity extends BaseActivity implements BusinessResponse, View.OnClickListener {
	
	/**页面元素*/
	private TextView goodTotalPriceTextView;
	private ImageView addImageView;
	private ImageView minusImageView;
	private EditText quantityEditText;
	private int mIndexColor;
	private int mIndexSize;
	private Button ok;
	private List<String> colors;
	private List<String> sizes;
	private LinearLayout specificationColorLayout;
	private LinearLayout specificationSizeLayout;
	
	private GridView  mGvColor,mGvSize;
	private SpecificateAdapter mColorAdapter,mSizeAdapter;
	private View addItemComponent;
	
	@SuppressLint("NewApi")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.specification_activity);
        
        mActivityName = getString(R.string.specification_activity_name);  
        
        Intent intent = getIntent();
        // Either list may be null or empty when the good has no such option; every later use
        // checks for both cases.
        colors=intent.getStringArrayListExtra("colors");
        sizes=intent.getStringArrayListExtra("sizes");
        
        specificationColorLayout = (LinearLayout)findViewById(R.id.specification_color_layout);
        specificationSizeLayout = (LinearLayout)findViewById(R.id.specification_size_layout);
        mGvColor = (GridView) findViewById(R.id.specification_list);
        mGvSize = (GridView) findViewById(R.id.specification_size_list);
        mColorAdapter = new SpecificateAdapter(this, colors);
        mSizeAdapter = new SpecificateAdapter(this, sizes);
        
        // Each option section is made visible only when it has entries; otherwise it keeps the
        // visibility the layout gives it.
        if(colors!=null && colors.size()>0){
        	specificationColorLayout.setVisibility(View.VISIBLE);
        }
        if(sizes!=null && sizes.size()>0){
        	specificationSizeLayout.setVisibility(View.VISIBLE);
        }
        
        // The price text, the plus and minus buttons and the quantity field are looked up in the
        // add_item_component the screen includes.
        addItemComponent = findViewById(R.id.add_item_component);
        mGvColor.setAdapter(mColorAdapter);
        mGvColor.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The tap only records the index and redraws the grid. The total is not recomputed
				// here, only on a SPECIFICATION_VALUE event or a quantity change.
				mColorAdapter.setmIndex(position);
				mColorAdapter.notifyDataSetChanged();

			}
		});
        mGvSize.setAdapter(mSizeAdapter);
        mGvSize.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				mSizeAdapter.setmIndex(position);
				mSizeAdapter.notifyDataSetChanged();
			}
		});
        goodTotalPriceTextView = (TextView)addItemComponent.findViewById(R.id.good_total_price);
        
        minusImageView = (ImageView)addItemComponent.findViewById(R.id.shop_car_item_min);
        minusImageView.setOnClickListener(this);
        addImageView = (ImageView)addItemComponent.findViewById(R.id.shop_car_item_sum);
        addImageView.setOnClickListener(this);

        
        quantityEditText = (EditText)addItemComponent.findViewById(R.id.shop_car_item_editNum);
        quantityEditText.setText(String.valueOf(GoodDetailDraft.getInstance().goodQuantity));
        
        quantityEditText.addTextChangedListener(new TextWatcher(){

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				String count = s.toString();
				// An emptied field is ignored, so the draft keeps its last quantity until digits
				// are typed: clearing "3" and typing "5" leaves 3 stored until the 5 arrives.
				if (count.length() > 0)
				{
					GoodDetailDraft.getInstance().goodQuantity = Integer.valueOf(count);
					refreshTotalPrice();
				}
			}

	    });
        ok = (Button)findViewById(R.id.shop_car_item_ok);
        ok.setOnClickListener(this);
        
		EventBus.getDefault().register(this);
		
		// Runs last, after both adapters and the price view exist, since it reads all three.
		refreshTotalPrice();
		
    }
    
    /**
     * Prefixes the localized total label to the draft's price for the current quantity and the two
     * adapters' chosen values, size first and then color.
     */
    void refreshTotalPrice() {
        String tot=getBaseContext().getResources().getString(R.string.total_price);
    	String  totalPrice = tot+GoodDetailDraft.getInstance().getTotalPrice(mSizeAdapter.getChosen(), mColorAdapter.getChosen());
    	goodTotalPriceTextView.setText(totalPrice);
    }
    
    public void onEvent(Object event){
		// The check compares the exact class, so only SPECIFICATION_VALUE itself triggers a
		// refresh, not a subclass; every other event is ignored.
		if(event.getClass() == SPECIFICATION_VALUE.class){
			refreshTotalPrice();
		}
		
	}
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
    	if (keyCode == KeyEvent.KEYCODE_BACK){
    		//动画效果
    		finish();
    		overridePendingTransition(R.anim.my_alpha_action, R.anim.my_scale_finish);
    		// Back is reported as handled after finish(), so the default back handling never runs.
    		return true;
    	}
    	return super.onKeyDown(keyCode, event);
    }

	@Override
	public void onClick(View v) {
		String eventId = "";
		switch (v.getId()) {
		case R.id.shop_car_item_min:
			eventId = getString(R.string.speacification_shop_car_item_min);  
			// Keeps the quantity at 1 or more: from 2 it drops to 1, and at 1 nothing changes. The
			// setText fires the text watcher, which stores the same value and refreshes the total.
			if(GoodDetailDraft.getInstance().goodQuantity - 1 > 0){
				GoodDetailDraft.getInstance().goodQuantity--;
				quantityEditText.setText(String.valueOf(GoodDetailDraft.getInstance().goodQuantity));
			}
			break;
		case R.id.shop_car_item_sum:
			eventId = getString(R.string.speacification_shop_car_item_sum); 
			// No upper bound is applied here. As with minus, the setText below reaches
			// afterTextChanged and so updates the price.
			GoodDetailDraft.getInstance().goodQuantity++;
			quantityEditText.setText(String.valueOf(GoodDetailDraft.getInstance().goodQuantity));
			break;
		case R.id.shop_car_item_ok:
			// An index below zero means nothing was picked in that grid. Size is checked before
			// color, so with both unpicked only the size prompt appears; the break still reaches
			// the analytics call.
			if(sizes!=null && sizes.size()>0 && mSizeAdapter.getmIndex()<0){
				toast(this,R.string.specification_choose_size);
				break;
			}else if(colors!=null && colors.size()>0 && mColorAdapter.getmIndex()<0){
				toast(this,R.string.specification_choose_color);
				break;
			}
			// The result carries only the options the good has, and the size's index is also sent,
			// under mIndex.
			Intent intent = new Intent(SpecificationActivity.this, GoodDetailActivity.class);
			if(colors!=null && colors.size()>0){
				intent.putExtra("color", colors.get(mColorAdapter.getmIndex()));
			}
			if(sizes!=null && sizes.size()>0){
				intent.putExtra("size", sizes.get(mSizeAdapter.getmIndex()));
				intent.putExtra("mIndex", mSizeAdapter.getmIndex());
			}
			setResult(RESULT_OK, intent);
			finish();
			overridePendingTransition(R.anim.my_alpha_action, R.anim.my_scale_finish);
			break;
		default:
			break;
			
		}
		// Runs for every click, including OK and failed validation; only minus and plus set their
		// own event id.
		sendAnalyticsEvents(this, eventId);
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status, int returnType) throws JSONException {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering stops EventBus from delivering onEvent to a destroyed activity.
		EventBus.getDefault().unregister(this);
	}

}
