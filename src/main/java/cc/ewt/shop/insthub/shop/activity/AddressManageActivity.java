/*
 * Lists the user's saved addresses and lets one be made the default. Each onResume fetches the
 * list again, and its reply either builds a fresh AddressManageAdapter or shows the empty-state
 * view. The adapter posts the chosen ADDRESS to messageHandler, which marks it as default and
 * sends an update request. After a successful update the address JSON is stored in the "userInfo"
 * preferences. When the screen was opened with jump flag 1, it also sets
 * AddressDetailActivity.UPDATE_ADDRESS_FLAG and returns the address to the caller; otherwise it
 * reloads the list.
 */
package cc.ewt.shop.insthub.shop.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cc.ewt.shop.R;
import cc.ewt.shop.external.activeandroid.query.Select;
import com.androidquery.callback.AjaxStatus;
import cc.ewt.shop.insthub.BeeFramework.activity.BaseActivity;
import cc.ewt.shop.insthub.BeeFramework.model.BusinessResponse;
import cc.ewt.shop.insthub.shop.ProtocolConst;
import cc.ewt.shop.insthub.shop.adapter.AddressManageAdapter;
import cc.ewt.shop.insthub.shop.model.AddressModel;
import cc.ewt.shop.insthub.shop.protocol.ADDRESS;
import cc.ewt.shop.insthub.shop.protocol.STATUS;

import com.umeng.analytics.MobclickAgent;

import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressManageActivity extends BaseActivity implements BusinessResponse, View.OnClickListener {
	
	/**
	 * Result code sent back with the chosen address when mJumpFromFlag is 1.
	 */
	public static final int RESULT_CODE_FROM_BALANCE_ACTIVITY = 3;
	
	/**
	 * Values of Message.what that the adapter posts; both are handled the same way.
	 */
	public static final int MSG_UPDATE_ADDRESS_DEFAULT = 1;
	public static final int MSG_SELECT_ADDRESS_DEFAULT = 2;
	
	/**
	 * Set in onCreate; the adapter is given this handler in setAddress.
	 */
	private Handler messageHandler;
	
	/**
	 * Request codes for this activity's own AddressModel, so they do not clash with the values in
	 * AddressDetailActivity.
	 */
	private final int ADDRESS_UPDATE = 1;
	private final int GET_ADDRESS_LIST = 2;

	private Button mBtnCreateAddress;
	private ListView mListView;
	private RelativeLayout mBtnNoData;
	private ImageView mIvBg;

	private AddressModel mAddressModel;
	private ADDRESS mAddressData;
	private AddressManageAdapter mAddressManageAdapter;
	/**
	 * Read as an int from the "JUMP_FLAG_FROM_FLAG" extra and set to 1 when that extra is absent;
	 * 1 returns the new default to the caller and finishes, and any other value stays on the list.
	 */
	public int mJumpFromFlag;

    private String mUserLogin;
    
    private SharedPreferences shared;
    private SharedPreferences.Editor editor;
    
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.address_manage);
		mActivityName = getString(R.string.address_manage_activity_name);
		
		shared = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		editor = shared.edit();
		mUserLogin = shared.getString("userlogin","");
		mJumpFromFlag = getIntent().getIntExtra("JUMP_FLAG_FROM_FLAG", 1);
		
		mListView = (ListView) findViewById(R.id.address_manage_list);
		mIvBg = (ImageView) findViewById(R.id.address_list_bg);
		mBtnNoData = (RelativeLayout) findViewById(R.id.address_no_data);
		mBtnNoData.setOnClickListener(this);
		
		mBtnCreateAddress = (Button) findViewById(R.id.btn_address_add);
		mBtnCreateAddress.setOnClickListener(this);
		
		mAddressModel = new AddressModel(this);
		mAddressModel.addResponseListener(this);
        
        // Created in onCreate on the main thread, so messages are handled there. Each message type
        // keeps the ADDRESS from msg.obj in mAddressData, which the ADDRESS_UPDATE reply reads
        // later.
        messageHandler=new Handler(){
            public void handleMessage(Message msg) {
                if(msg.what==MSG_UPDATE_ADDRESS_DEFAULT){
                	mAddressData = (ADDRESS) msg.obj;
                	updateAddressDefault(mAddressData);
                }else if(msg.what==MSG_SELECT_ADDRESS_DEFAULT){
                	mAddressData = (ADDRESS) msg.obj;
                	updateAddressDefault(mAddressData);
                }
            }
        };
	}

	/**
	 * An empty list hides the list and shows the background and a clickable no-data area, and it
	 * repeats the toast on every load. Otherwise a new adapter is built on every call and given
	 * messageHandler.
	 */
	public void setAddress() {
		if (mAddressModel.addressList.size() == 0 ) {
			mListView.setVisibility(View.GONE);
			toast(this, R.string.non_address);
			mIvBg.setVisibility(View.VISIBLE);
			mBtnNoData.setVisibility(View.VISIBLE);
			mBtnCreateAddress.setVisibility(View.GONE);
		} else {
			mIvBg.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			mBtnNoData.setVisibility(View.GONE);
			mBtnCreateAddress.setVisibility(View.VISIBLE);

			mAddressManageAdapter = new AddressManageAdapter(this, mAddressModel.addressList, mJumpFromFlag);
			mListView.setAdapter(mAddressManageAdapter);
			mAddressManageAdapter.parentHandler=messageHandler;
		}
	}
	
	/**
	 * Changes the passed object itself, setting URA_IsDefault to true before the request, and
	 * passes the fields in the same order as AddressDetailActivity.onSave.
	 */
	private void updateAddressDefault(ADDRESS model){
		model.URA_IsDefault = true;
		mAddressModel.addressUpdate(model.URA_Id,mUserLogin,model.URA_RecName,model.URA_Province,model.URA_City,
				model.URA_Area,model.URA_Address,model.URA_Post,model.URA_Telephone,model.URA_Mobile,
				model.URA_Email,model.URA_IsDefault,new Date().toString(),ADDRESS_UPDATE);
	}

	/**
	 * Reloading on every resume picks up addresses added in AddressAddActivity after it returns.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		mAddressModel.getAddressList(mUserLogin, GET_ADDRESS_LIST);
	}

	/**
	 * Branch order matters: the list reply is checked first. Next, any URL ending in
	 * ProtocolConst.ADDRESS_DEFAULT returns RESULT_OK and finishes, whatever the returnType. Only
	 * then does ADDRESS_UPDATE apply.
	 */
	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status, int returnType)
			throws JSONException {
		if(returnType == this.GET_ADDRESS_LIST){
			this.setAddress();
		} else if(url.endsWith(ProtocolConst.ADDRESS_DEFAULT)){
			Intent intent = new Intent();
			intent.putExtra("address","address");
			this.setResult(RESULT_OK,intent);
			finish();
		} else if(returnType == this.ADDRESS_UPDATE){
			STATUS responseStatus = STATUS.fromJson(jo);
			if (responseStatus != null && responseStatus.state == 1) {
				// 设为默认成功之后,将选中的对象带到结算页面.
				if (mJumpFromFlag == 1) {

					// The address goes back as the extra "address_model" and is also stored under
					// "address_model_person_name", the key that
					// AddressDetailActivity.updateShareAddress checks.
					Intent intent = new Intent();
					intent.putExtra("address_model", mAddressData);
					
					try {
						JSONObject jo2 = mAddressData.toJson();
						editor.putString("address_model_person_name",jo2.toString());
						editor.commit();
						
						AddressDetailActivity.UPDATE_ADDRESS_FLAG = true;
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					setResult(AddressManageActivity.RESULT_CODE_FROM_BALANCE_ACTIVITY, intent);
					finish();
				} else {
					
					// With any flag other than 1 the screen stays open: the address is stored, the
					// rows are redrawn at once, and the reload builds a new adapter when its reply
					// arrives.
					try {
						JSONObject jo2 = mAddressData.toJson();
						editor.putString("address_model_person_name",jo2.toString());
						editor.commit();	
					} catch (JSONException e) {
						e.printStackTrace();
					}
					mAddressManageAdapter.notifyDataSetChanged();
					mAddressModel.getAddressList(mUserLogin, GET_ADDRESS_LIST);
				}
			}
				
		}
	}

	/**
	 * Back is consumed and finishes without setting a result here; other keys go to the default
	 * handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Reads every ADDRESS row from the local ActiveAndroid table.
	 */
	public static List<ADDRESS> getAll() {
		return new Select().from(ADDRESS.class).execute();
	}
	/**
	 * Both controls open AddressAddActivity; only the empty-state area asks for the new address to
	 * become the default.
	 */
	@Override
	public void onClick(View v) {
		String action = "";
		switch (v.getId()) {
        case R.id.address_no_data:
        	jumpToAddAddress(true);
        	action = getString(R.string.address_manage_add);
        	break;
		case R.id.btn_address_add:
			jumpToAddAddress(false);
			action = getString(R.string.address_manage_add);
			break;
		default:
			break;
		}
		sendAnalyticsEvents(this,action);
	}
	
	/**
	 * Started without asking for a result; the list updates through onResume when the user comes
	 * back.
	 */
	private void jumpToAddAddress(boolean isDefault){
		MobclickAgent.onEvent(this, "address_add", "address_add_add");
		Intent intent = new Intent(this, AddressAddActivity.class);
		intent.putExtra("JUMP_FLAG_FROM_FLAG", "JUMP_FLAG_FROM_ADDRESS_MANAGER_ACTIVITY");
		intent.putExtra("add_address_default", isDefault);
		startActivity(intent);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mAddressModel != null) {
			mAddressModel.removeResponseListener(this);
		}
		
		if(messageHandler!=null){
			// Pending messages are cleared to stop them reaching this finished activity.
			messageHandler.removeCallbacksAndMessages(null);
		}
	}

}
