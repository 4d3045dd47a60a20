/*
 * Screen for entering a new delivery address and sending it to the server. onCreate reads the
 * logged-in user from the "userInfo" preferences and the caller's extras, then asks AddressModel
 * for the province, city and area list. OnMessageResponse uses that reply to fill the WheelMain
 * picker, and it later handles the reply to the add call. The area comes either from the picker
 * dialog in showWindow or from a result delivered to onActivityResult, and the add button refuses
 * to send until the area is set. After a successful add, the address is stored and the screen
 * either opens BalanceActivity or simply closes, depending on where it was launched from.
 */
package cc.ewt.shop.insthub.shop.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.ewt.shop.R;
import com.androidquery.callback.AjaxStatus;
import cc.ewt.shop.insthub.BeeFramework.activity.BaseActivity;
import cc.ewt.shop.insthub.BeeFramework.model.BusinessResponse;
import cc.ewt.shop.insthub.shop.ShopApp;
import cc.ewt.shop.insthub.shop.model.AddressModel;
import cc.ewt.shop.insthub.shop.protocol.ADDRESS;
import cc.ewt.shop.insthub.shop.protocol.STATUS;
import cc.ewt.shop.insthub.shop.protocol.UserShopCarsList;
import cc.ewt.shop.insthub.shop.selectCity.WheelMain;
import cc.ewt.shop.insthub.shop.utils.DialogUtil;
import cc.ewt.shop.insthub.shop.utils.StringUtil;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressAddActivity extends BaseActivity implements BusinessResponse
{
	private TextView mTitle;
	private EditText mEtName;
	private EditText mEtTel;
	private EditText mEtEmail;
	private EditText mEtPhoneNum;
	private EditText mEtZipCode;
	private LinearLayout mLayoutArea;
	private TextView mTvAddress;
	private EditText mEtDetail;
	private Button mBtnAdd;
	
	private View mViewProvinceCity;
	private Button mBtnAddressCancel;
	private Button mBtnAddressSure;
	private WheelMain mWheelMain;
	private Dialog mCustDialog;
	
	private AddressModel mAddressModel;
	private String userlogin;
	
	/**
	 * These hold the selected area values and stay null until the picker or onActivityResult sets
	 * them; the add button checks all three for null.
	 */
	private String mCurrentProvince;
	private String mCurrentCity;
	private String mCurrentArea;
	
	/**
	 * Launch source, read from the JUMP_FLAG_FROM_FLAG extra; after a successful add it decides
	 * whether to open BalanceActivity or just close.
	 */
	private String mJumpFrom;
	/**
	 * Whether the new address is marked default; it is true when the extra is absent.
	 */
	private boolean mAddressDefault;
	/**
	 * Cart items that are passed on unchanged to BalanceActivity as balance_list.
	 */
	private ArrayList<UserShopCarsList> mGoodList;
	/**
	 * Tag for the add request, also matched as the request code in onActivityResult;
	 * GET_ADDRESS_LIST tags the area list load.
	 */
	private final int ADD_ADDRESS = 1;
	private final int GET_ADDRESS_LIST = 2;
	
	/**
	 * Local copy of the address being sent; its id is filled from the server reply before the item
	 * is saved and passed on.
	 */
	private ADDRESS mAddressItem;
	
	private SharedPreferences shared;
	private SharedPreferences.Editor editor;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_address);
		
		mActivityName = this.getString(R.string.address_add_activity_name);
		
		shared = this.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		editor = shared.edit();
		userlogin = shared.getString("userlogin", "");
		
		Intent intent = this.getIntent();
		if (intent != null) {
			// 判断activity数据来源
			mJumpFrom = intent.getStringExtra("JUMP_FLAG_FROM_FLAG");
			// 获取地址是否默认
			mAddressDefault = intent.getBooleanExtra("add_address_default", true);
			// 获取购物列表
			mGoodList = (ArrayList<UserShopCarsList>) intent.getSerializableExtra("balance_list");
		}
		
		mTitle = (TextView) findViewById(R.id.top_view_text);
		mTitle.setText(this.getString(R.string.address_add_title));
		
		mEtName = (EditText) findViewById(R.id.add_address_name);
		mEtTel = (EditText) findViewById(R.id.add_address_telNum);
		mEtEmail = (EditText) findViewById(R.id.add_address_email);
		mEtPhoneNum = (EditText) findViewById(R.id.add_address_phoneNum);
		mEtZipCode = (EditText) findViewById(R.id.add_address_zipCode);
		mLayoutArea = (LinearLayout) findViewById(R.id.add_address_area);
		mTvAddress = (TextView) findViewById(R.id.add_address_hint);
		mEtDetail = (EditText) findViewById(R.id.add_address_detail);
		mBtnAdd = (Button) findViewById(R.id.add_address_add);
		
		mWheelMain = new WheelMain(this);
		
		// 弹出地区选择框
		mLayoutArea.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v)
			{
				showWindow(v);
				sendAnalytics(getString(R.string.add_address_area));
			}
			
		});
		
		// 添加地址
		mBtnAdd.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v)
			{
				sendAnalytics(getString(R.string.add_address_add));
				
				String name = mEtName.getText().toString();
				String tel = mEtTel.getText().toString();
				String email = mEtEmail.getText().toString();
				String phoneNum = mEtPhoneNum.getText().toString();
				String zipCode = mEtZipCode.getText().toString();
				String detail = mEtDetail.getText().toString();
				// Checks run in the order name, mobile, mobile format, area, detail, and the first
				// failure shows a toast and stops. Telephone, email and zip code may be empty.
				if(!StringUtil.isNotEmpty(name))
				{
					toast(AddressAddActivity.this, R.string.add_name);
					return ;
				}
				if(!StringUtil.isNotEmpty(phoneNum))
				{
					toast(AddressAddActivity.this, R.string.add_tel);
					return ;
				}
				if(!StringUtil.formatTelephone(phoneNum))
				{
					toast(AddressAddActivity.this, R.string.add_right_tel);
					return ;
				}
				if (mCurrentProvince == null || mCurrentCity == null || mCurrentArea == null) {
					toast(AddressAddActivity.this, getString(R.string.confirm_address));
					return;
				}
				if(!StringUtil.isNotEmpty(detail))
				{
					toast(AddressAddActivity.this, getString(R.string.add_address));
					return;
				}
				
				// The listener is registered before sending, so the reply reaches
				// OnMessageResponse tagged ADD_ADDRESS.
				mAddressModel.addResponseListener(AddressAddActivity.this);
				mAddressItem = new ADDRESS();
				mAddressItem.URA_Address = detail;
				mAddressItem.URA_Area = mCurrentArea;
				mAddressItem.URA_City = mCurrentCity;
				mAddressItem.URA_CreateDate ="";
				mAddressItem.URA_Email = email;
				// Id 0 is a placeholder; the real id is set from the server reply.
				mAddressItem.URA_Id = 0;
				mAddressItem.URA_IsDefault = mAddressDefault;
				mAddressItem.URA_Mobile = phoneNum;
				mAddressItem.URA_Post = zipCode;
				mAddressItem.URA_Province = mCurrentProvince;
				mAddressItem.URA_RecName = name;
				mAddressItem.URA_Telephone= tel;
				mAddressItem.URA_UserLogin = userlogin;
				
				// This sends the same values as mAddressItem, but with the current time as the
				// creation date text, while the local item keeps an empty one.
				mAddressModel.addAddress(0, userlogin, name, mCurrentProvince, mCurrentCity, mCurrentArea, detail, 
						zipCode, tel, phoneNum, email, mAddressDefault, new Date().toString(), ADD_ADDRESS);
			}
			
		});
		
		// 获取省市区数据
		mAddressModel = new AddressModel(this);
		// The reply to this local load arrives in OnMessageResponse as GET_ADDRESS_LIST, and that
		// is where mWheelMain.initData is fed.
		mAddressModel.addResponseListener(this);
		mAddressModel.getProvinceCityAreaListFromLocalDB(this, GET_ADDRESS_LIST);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only ADD_ADDRESS is handled. The returned ids become the selected area values, and the
		// four names are shown joined by spaces in the order country, province, city, county.
		switch (requestCode) {
		case ADD_ADDRESS:
			if (data != null) {
				mCurrentProvince = data.getStringExtra("province_id");
				mCurrentCity = data.getStringExtra("city_id");
				mCurrentArea = data.getStringExtra("county_id");

				StringBuffer sbf = new StringBuffer();
				sbf.append(data.getStringExtra("country_name")+" ");
				sbf.append(data.getStringExtra("province_name")+" ");
				sbf.append(data.getStringExtra("city_name")+" ");
				sbf.append(data.getStringExtra("county_name"));
				mTvAddress.setText(sbf.toString());
			}
			break;

		default:
			break;
		}
	}
	
	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status, int returnType) throws JSONException
	{
		if (returnType == ADD_ADDRESS) {
			STATUS responseStatus = STATUS.fromJson(jo);
			// State 1 marks success; any other state, or a null status, leaves the screen open
			// with no message. data is itself a JSON string holding the new id, and getInt throws
			// JSONException if the id is absent.
			if(responseStatus!=null && responseStatus.state==1){
				JSONObject resultData = new JSONObject(responseStatus.data);
				int addressId = resultData.getInt("id");
				mAddressItem.URA_Id = addressId;
				mAddressItem.save();
				
				// 跳转到结算中心，并实时更新结算中心地址数据
				if (mJumpFrom.equals("JUMP_FLAG_FROM_SHOP_CART_ACTIVITY")
						|| mJumpFrom.equals("JUMP_FLAG_FROM_SHOP_CART_FRAGMENT")) {
					editor.putString("address_model_person_name" , mAddressItem.toJson().toString());
					editor.commit();
					Intent intent = new Intent(AddressAddActivity.this, BalanceActivity.class);
					intent.putExtra("JUMP_FLAG_FROM_FLAG", "JUMP_FLAG_FROM_ADD_ADDRESS_ACTIVITY");
					intent.putExtra("address_model",mAddressItem);
					intent.putExtra("balance_list",mGoodList);
					startActivity(intent);
					AddressAddActivity.this.finish();
				}else{
					// Otherwise the static flag is set for AddressDetailActivity, and the address
					// is stored as current only when it was added as default.
					AddressDetailActivity.UPDATE_ADDRESS_FLAG = true;
					
					if (mAddressDefault) {
						editor.putString("address_model_person_name", mAddressItem.toJson().toString());
						editor.commit();
					}
					AddressAddActivity.this.finish();
				}
			}
		} else if (returnType == GET_ADDRESS_LIST) {
			// The area data has now loaded, so the picker wheels can be filled from the model.
			mWheelMain.initData(mAddressModel);
		}
	}
	
	/**
	 * 弹出地区选择框
	 * */
	private void showWindow(View view) {
		// Clearing first means mCustDialog is always null at the check below, so each call builds
		// a new dialog around the freshly inflated picker view.
		dismissDialog();

		mViewProvinceCity = LayoutInflater.from(this).inflate(
				R.layout.provice_city_area_picker, null);
		mWheelMain.setView(mViewProvinceCity);
		mWheelMain.initView(this);

		// The width is seven eighths of the screen, with integer division done first: 1080 / 8 =
		// 135, and 135 × 7 gives 945 pixels.
		if (mCustDialog == null)
			mCustDialog = DialogUtil.createDialog(this, mViewProvinceCity,
					ShopApp.ScreenWidth / 8 * 7, true);
		mBtnAddressSure = (Button) mViewProvinceCity.findViewById(R.id.btn_address_show_sure);
		mBtnAddressCancel = (Button) mViewProvinceCity
				.findViewById(R.id.btn_address_show_cancel);
		
		mBtnAddressCancel.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v)
			{
				dismissDialog();
			}
			
		});
		
		mBtnAddressSure.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v)
			{
				dismissDialog();
				
				// Unlike in onActivityResult, these values are shown joined with no spaces between
				// them.
				mCurrentProvince = mWheelMain.getSelectProvince();
				mCurrentCity = mWheelMain.getSelectCity();
				mCurrentArea = mWheelMain.getSelectArea();
				
				mTvAddress.setText(mCurrentProvince
						+ mCurrentCity + mCurrentArea);
			}
			
		});
		
		mCustDialog.show();
	}
	
	/**
	 * 关闭弹出框
	 * */
	private void dismissDialog() {
		// Nulling the field makes showWindow build a new dialog on its next call.
		if (mCustDialog != null) {
			mCustDialog.dismiss();
			mCustDialog = null;
		}

	}
	
	private void sendAnalytics(String label) {
		 sendAnalyticsEvents(this, label);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		// Removing the listener stops the model from calling back into this finished activity.
		if(mAddressModel!=null)
		{
			mAddressModel.removeResponseListener(this);
			mAddressModel = null;
		}
		userlogin = null;
		mCurrentCity = null;
		mCurrentArea = null;
		mAddressItem = null;
		mJumpFrom = null;
	}

}
