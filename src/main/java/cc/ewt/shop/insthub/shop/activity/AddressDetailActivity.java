/*
 * Shows one saved delivery address in an editable form, where the user can change it, pick a
 * province, city and area from a wheel picker dialog, and save or delete it through AddressModel.
 * onCreate reads the address id and the serialized ADDRESS from the intent, fills the form and
 * asks the model for the region list. Every server or database reply arrives in OnMessageResponse,
 * which branches on the request code that was passed in. After a successful update or delete, the
 * copy of the selected address kept in the "userInfo" preferences is replaced or removed when it
 * is this address, and the static UPDATE_ADDRESS_FLAG is set before the screen closes.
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
import cc.ewt.shop.external.activeandroid.query.Delete;
import com.androidquery.callback.AjaxStatus;
import cc.ewt.shop.insthub.BeeFramework.activity.BaseActivity;
import cc.ewt.shop.insthub.BeeFramework.model.BusinessResponse;
import cc.ewt.shop.insthub.shop.ShopApp;
import cc.ewt.shop.insthub.shop.model.AddressModel;
import cc.ewt.shop.insthub.shop.protocol.ADDRESS;
import cc.ewt.shop.insthub.shop.protocol.STATUS;
import cc.ewt.shop.insthub.shop.selectCity.WheelMain;
import cc.ewt.shop.insthub.shop.utils.DialogUtil;
import cc.ewt.shop.insthub.shop.utils.StringUtil;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressDetailActivity extends BaseActivity implements BusinessResponse, View.OnClickListener {
	
	/**
	 * Static, so it outlives this activity; in this document it is only ever set to true, here and
	 * in AddressManageActivity, and nothing in this class clears it.
	 */
	public static boolean UPDATE_ADDRESS_FLAG = false;

	/**
	 * Request codes handed to AddressModel and returned as returnType to OnMessageResponse, which
	 * branches on them.
	 */
	private final int ADDRESS_DEL = 1;
	private final int ADDRESS_UPDATE = 2;
	private final int GET_ADDRESS_LIST = 3;

	private Button mBtnSave;
	private EditText mEtName;
	private EditText mEtPhone;
	private EditText mEtZipCode;
	private EditText mEtEmail;
	private EditText mEtMobile;
	private LinearLayout mLayoutArea;
	private TextView mTvAddress;
	private EditText mEtDetail;
	private Button mBtnAddressDel;
	private Button mBtnChange;
	private Button mBtnAddressCancel;
	private TextView mBtnDelCancel;
	private TextView mBtnDelSure;
	private Button mBtnAddressSure;

	/**
	 * Copies of the form fields that onSave takes when the user saves.
	 */
	private String mPersonNameStr, mTelNumStr, mMailStr, mMobileStr,
			mAddressStr, mZipcodeStr;

	private AddressModel mAddressModel;
	private WheelMain mWheelMain;
	private Dialog mCustDialog;
	private Dialog mDelDialog;
	private View mViewDel;
	private View mViewProvinceCity;
	private ADDRESS mCurrentAddress;

	/**
	 * Comes from the intent extra "Id" as text; onSave parses it to an int, and updateShareAddress
	 * compares it as a string with URA_Id.
	 */
	private String mCurrentAddressId;
	private String mCountryId; 

	/**
	 * The region for the address, seeded from the loaded address and replaced by the wheel picker
	 * or by onActivityResult; onSave will not submit while any of the three is null.
	 */
	private String mCurrentProvince;
	private String mCurrentCity;
	private String mCurrentArea;

    private String userlogin;
    
    private SharedPreferences shared;
    private SharedPreferences.Editor editor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.address_detail);
		mActivityName = getString(R.string.address_detail_activity_name);
		
		// The "userInfo" preferences hold the login name and the JSON of the currently selected
		// address, under the same keys AddressManageActivity uses.
		shared = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		editor = shared.edit();

		// Empty when no login is stored; passed as it is to the update and delete requests.
		userlogin = shared.getString("userlogin", "");

		Intent intent = getIntent();
		if (intent != null) {
			mCurrentAddressId = intent.getStringExtra("Id");
			mCurrentAddress = (ADDRESS) intent.getSerializableExtra("address_model");
		}
		mBtnSave = (Button) findViewById(R.id.address_manage2_save);
		mBtnSave.setOnClickListener(this);

		mEtName = (EditText) findViewById(R.id.address_manage2_name);
		mEtPhone = (EditText) findViewById(R.id.address_manage2_phone); 
		mEtEmail = (EditText) findViewById(R.id.address_manage2_email);
		mEtMobile = (EditText) findViewById(R.id.address_manage2_mobile); 
		mEtZipCode = (EditText) findViewById(R.id.address_manage2_zipCode);
		mLayoutArea = (LinearLayout) findViewById(R.id.address_manage2_area);
		mTvAddress = (TextView) findViewById(R.id.address_manage2_address);
		mEtDetail = (EditText) findViewById(R.id.address_manage2_detail);
		mBtnAddressDel = (Button) findViewById(R.id.address_manage2_del);
		mBtnChange = (Button) findViewById(R.id.address_manage2_change);

		mWheelMain = new WheelMain(this);

		mLayoutArea.setOnClickListener(this);
		mBtnAddressDel.setOnClickListener(this);
		mBtnChange.setOnClickListener(this);

		mAddressModel = new AddressModel(this);
		mAddressModel.addResponseListener(this);
		// The reply comes back through OnMessageResponse as GET_ADDRESS_LIST, which passes the
		// model to mWheelMain.initData to fill the picker.
		mAddressModel.getProvinceCityAreaListFromLocalDB(this, GET_ADDRESS_LIST);

		setAddressInfo();
	}

	/**
	 * An address from the intent becomes the model's address and fills the form; without one, a
	 * blank ADDRESS is created so onSave still has an object to write into. The phone box shows
	 * URA_Mobile and the mobile box shows URA_Telephone, the same crossed mapping that onSave
	 * writes back. The region label joins the parts with spaces, e.g. "A B C".
	 */
	public void setAddressInfo() {
		if (mCurrentAddress != null) {
			mAddressModel.address = mCurrentAddress;
		} else {
			mCurrentAddress = new ADDRESS();
		}
		if (mAddressModel.address != null) {
			mEtName.setText(mAddressModel.address.URA_RecName);
			mEtPhone.setText(mAddressModel.address.URA_Mobile);
			mEtEmail.setText(mAddressModel.address.URA_Email);
			mEtMobile.setText(mAddressModel.address.URA_Telephone);
			mEtZipCode.setText(mAddressModel.address.URA_Post);
			mEtDetail.setText(mAddressModel.address.URA_Address);
			
			StringBuffer sbf = new StringBuffer();
			sbf.append(mAddressModel.address.URA_Province + " ");
			sbf.append(mAddressModel.address.URA_City + " ");
			sbf.append(mAddressModel.address.URA_Area);
			
			mTvAddress.setText(sbf.toString());
			
			// mCountryId takes the area value here; onActivityResult later overwrites it with
			// "country_id".
			mCountryId = mAddressModel.address.URA_Area;
			mCurrentProvince = mAddressModel.address.URA_Province;
			mCurrentCity = mAddressModel.address.URA_City;
			mCurrentArea = mAddressModel.address.URA_Area;
		}
	}

	/**
	 * Checks run in this order: name present, phone present, phone passing
	 * StringUtil.formatTelephone, detail address present, then all three region parts set. The
	 * first check that fails shows its toast and stops. Email, mobile and zip code are not
	 * checked. Only when every check passes is the address copied and the ADDRESS_UPDATE request
	 * sent.
	 */
	private void onSave() {
		mPersonNameStr = mEtName.getText().toString();
		mTelNumStr = mEtPhone.getText().toString();
		mMailStr = mEtEmail.getText().toString();
		mMobileStr = mEtMobile.getText().toString();
		mZipcodeStr = mEtZipCode.getText().toString();
		mAddressStr = mEtDetail.getText().toString();

		String name = getString(R.string.add_name);
		String tel = getString(R.string.add_tel);
		String wrongTel = getString(R.string.add_right_tel);
		getString(R.string.add_email);
		getString(R.string.add_correct_email);
		String addr= getString(R.string.add_address);
		String con = getString(R.string.confirm_address);
		if ("".equals(mPersonNameStr)) {
			toast(this, name);
		} else if ("".equals(mTelNumStr)) {
			toast(this, tel);
		} else if (!StringUtil.formatTelephone(mTelNumStr)){
			toast(this, wrongTel);
		} else if ("".equals(mAddressStr)) {
			toast(this, addr);
		} else if (mCurrentProvince == null
				|| mCurrentCity == null
				|| mCurrentArea == null) {
			toast(this, con);
		} else {

			// The local ADDRESS is filled before the server answers so that, on success,
			// updateShareAddress can store it as JSON.
			mCurrentAddress.URA_RecName = mPersonNameStr;
			mCurrentAddress.URA_Province = mCurrentProvince;
			mCurrentAddress.URA_City = mCurrentCity;
			mCurrentAddress.URA_Area = mCurrentArea;
			mCurrentAddress.URA_Address = mAddressStr;
			mCurrentAddress.URA_Telephone = mMobileStr;
			mCurrentAddress.URA_Mobile = mTelNumStr;
			mCurrentAddress.URA_Post = mZipcodeStr;
			mCurrentAddress.URA_Email = mMailStr;

			// URA_IsDefault is passed through unchanged, so editing keeps the default status, and
			// the timestamp is the device clock's Date.toString().
			mAddressModel.addressUpdate(Integer.parseInt(mCurrentAddressId),userlogin,mPersonNameStr,mCurrentProvince,mCurrentCity,
					mCurrentArea, mAddressStr, mZipcodeStr,mMobileStr, mTelNumStr, mMailStr, 
					mCurrentAddress.URA_IsDefault,new Date().toString(),ADDRESS_UPDATE);
		}
	}

	/**
	 * A STATUS state of 1 counts as success. A successful delete removes the local ActiveAndroid
	 * row whose URA_Id matches, clears the stored selected address and closes the screen. A
	 * successful update shows a toast and replaces the stored address. Any other state changes
	 * nothing and leaves the screen open.
	 */
	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status, int returnType)
			throws JSONException {
		if (returnType == this.ADDRESS_DEL) {
			STATUS responseStatus = STATUS.fromJson(jo);
			if (responseStatus != null && responseStatus.state == 1) {
				new Delete().from(ADDRESS.class).where("URA_Id = ?",mCurrentAddressId).execute();
				updateShareAddress(false);
				finish();
			}

		} else if (returnType == this.ADDRESS_UPDATE) {
			STATUS responseStatus = STATUS.fromJson(jo);
			if (responseStatus != null && responseStatus.state == 1) {
				toast(this, R.string.successful_operation);
				// 判断是否在分享中的地址中
		        updateShareAddress(true);
				finish();
			}
		} else if (returnType == this.GET_ADDRESS_LIST) {
			mWheelMain.initData(mAddressModel);
		}
	}

	/**
	 * Acts only when JSON is stored and its URA_Id, turned to text, equals mCurrentAddressId; for
	 * example, a stored id 12 matches "12". With true, the stored JSON is replaced by
	 * mCurrentAddress; with false, the key is removed. Stored JSON that cannot be parsed is logged
	 * and otherwise ignored.
	 */
	private void updateShareAddress(boolean updateDel){
		String addressDefault = shared.getString("address_model_person_name","");
		try {
			if (StringUtil.isNotEmpty(addressDefault)) {

				JSONObject jo = new JSONObject(addressDefault);
				ADDRESS address = ADDRESS.fromJson(jo);
				if (address!=null&&mCurrentAddressId.equals(address.URA_Id+"")) {
					if (updateDel) {
						editor.putString("address_model_person_name", mCurrentAddress.toJson().toString());
						editor.commit();
						UPDATE_ADDRESS_FLAG = true;
					} else {
						editor.remove("address_model_person_name");
						editor.commit();
						UPDATE_ADDRESS_FLAG = true;
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * A result for request code 1 carries region ids and names: the ids become the current region,
	 * and the names are shown joined with spaces.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if ((requestCode == 1) && (data != null)) {
			mCountryId = data.getStringExtra("country_id");
			mCurrentProvince = data.getStringExtra("province_id");
			mCurrentCity = data.getStringExtra("city_id");
			mCurrentArea = data.getStringExtra("county_id");
			
			StringBuffer sbf = new StringBuffer();
			sbf.append(data.getStringExtra("province_name") + " ");
			sbf.append(data.getStringExtra("city_name") + " ");
			sbf.append(data.getStringExtra("county_name"));
			
			mTvAddress.setText(sbf.toString());
		}
	}

	/**
	 * Views without a case here still reach sendAnalytics, with eventId left at its initial value.
	 */
	@Override
	public void onClick(View v) {
		String eventId = "";
		switch (v.getId()) {
		case R.id.address_manage2_area:
			showArea();
			eventId = getString(R.string.address_detail_area);
			break;
		case R.id.address_manage2_del:
			showDelDialog();
			eventId = getString(R.string.address_detail_del);
			break;
		case R.id.address_manage2_save:
			onSave();
			eventId = getString(R.string.address_detail_save);
			break;
		default:
			break;
		}
		sendAnalytics(eventId);
	}

	/**
	 * dismissAreaDialog clears mCustDialog first, so each call inflates a fresh picker view and
	 * builds a new dialog around it. Confirming reads the wheel selection into the three region
	 * fields and shows them joined with no separator, unlike the spaced label from setAddressInfo.
	 */
	private void showArea() {
		dismissAreaDialog();
		mViewProvinceCity = LayoutInflater.from(this).inflate(R.layout.provice_city_area_picker,null);

		mWheelMain.setView(mViewProvinceCity);
		mWheelMain.initView(this);

		if (mCustDialog == null) {
			// The dialog width is seven eighths of the screen, with integer division first: 1080 /
			// 8 * 7 = 135 * 7 = 945.
			mCustDialog = DialogUtil.createDialog(this,
							mViewProvinceCity, ShopApp.ScreenWidth / 8 * 7, true);
		}

		mBtnAddressSure = (Button) mViewProvinceCity.findViewById(R.id.btn_address_show_sure);
		mBtnAddressCancel = (Button) mViewProvinceCity.findViewById(R.id.btn_address_show_cancel);
		
		mBtnAddressCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismissAreaDialog();
			}
		});
		mBtnAddressSure.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismissAreaDialog();
				mCurrentProvince = mWheelMain.getSelectProvince();
				mCurrentCity = mWheelMain.getSelectCity();
				mCurrentArea = mWheelMain.getSelectArea();
				mTvAddress.setText(mCurrentProvince + mCurrentCity + mCurrentArea);
			}
		});
		
		mCustDialog.show();
	}

	/**
	 * Nulling the field after dismissing forces the next showArea to build a new dialog.
	 */
	private void dismissAreaDialog() {
		if (mCustDialog != null) {
			mCustDialog.dismiss();
			mCustDialog = null;
		}
	}

	/**
	 * Uses the same rebuild pattern as showArea. Confirming dismisses the dialog and sends the
	 * ADDRESS_DEL request; the screen closes only when the reply reports success.
	 */
	private void showDelDialog() {
		dismissDelDialog();
		
		mViewDel = LayoutInflater.from(this).inflate(R.layout.dialog_layout,
				null);

		if (mDelDialog == null) {
			mDelDialog = DialogUtil.createDialog(this, mViewDel,
							ShopApp.ScreenWidth / 8 * 7, true);
		}

		TextView tvTitle = (TextView) mViewDel.findViewById(R.id.dialog_title);
		TextView tvMsg = (TextView) mViewDel.findViewById(R.id.dialog_message);

		tvTitle.setText(getString(R.string.address_detail_dialog_del_title));
		tvMsg.setText(getString(R.string.address_detail_dialog_del_msg));
		
		mBtnDelSure = (TextView) mViewDel.findViewById(R.id.yes);
		mBtnDelCancel = (TextView) mViewDel.findViewById(R.id.no);

		mBtnDelCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismissDelDialog();
			}
		});
		mBtnDelSure.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismissDelDialog();
				mAddressModel.addressDelete(mCurrentAddressId, userlogin, ADDRESS_DEL);
			}
		});
		mDelDialog.show();
	}

	private void dismissDelDialog() {
		if (mDelDialog != null) {
			mDelDialog.dismiss();
			mDelDialog = null;
		}
	}

    private void sendAnalytics(String eventId){
    	sendAnalyticsEvents(this, eventId);
    }
    
	/**
	 * Removing the listener stops later model replies from being delivered to this destroyed
	 * activity.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mAddressModel != null) {
			mAddressModel.removeResponseListener(this);
		}
	}
 
}
