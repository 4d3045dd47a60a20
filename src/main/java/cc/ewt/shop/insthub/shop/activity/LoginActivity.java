/*
 * Shows a login form whose fields are refilled on every resume from the "userInfo"
 * SharedPreferences, or from registration extras in the Intent, and sends the typed credentials
 * through LoginModel. Replies come back through OnMessageResponse and are told apart by
 * returnType. A successful login (type 1) stores the session values and then asks GoodDetailModel
 * for the cart count (type 2), because that request needs the clientkey and userlogin from the
 * login reply. Only a successful cart-count reply sets RESULT_OK and closes the screen. onDestroy
 * detaches this activity from whichever models were created.
 */
package cc.ewt.shop.insthub.shop.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cc.ewt.shop.R;
import com.androidquery.callback.AjaxStatus;
import cc.ewt.shop.insthub.BeeFramework.activity.BaseActivity;
import cc.ewt.shop.insthub.BeeFramework.model.BusinessResponse;
import cc.ewt.shop.insthub.shop.fragment.MainTabActivity;
import cc.ewt.shop.insthub.shop.model.GoodDetailModel;
import cc.ewt.shop.insthub.shop.model.LoginModel;
import cc.ewt.shop.insthub.shop.model.ShoppingCartModel;
import cc.ewt.shop.insthub.shop.protocol.STATUS;
import cc.ewt.shop.insthub.shop.utils.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener, BusinessResponse {
	/**ImageView 返回键*/
	private ImageView back;
	/**TextView 找回密码*/
	private TextView loginFindPassword;
	/**EditText 手机号码和邮箱*/
	private EditText userName;
	/**EditText 密码*/
	private EditText password;
	/**Button 用户注册*/
	private Button register;
	/**Button 登录*/
	private Button login;
	/**CheckBox 下次自动登录*/
	private CheckBox mCheckAuto;
	/**ImageView 清除手机号码 删除按钮*/
	private ImageView mIvLoginDel;
	/**ImageView 清除密码 删除按钮*/
	private ImageView mIvPasswordDel;

	/**
	 * A new instance is created on each valid login click, so onDestroy detaches only from the
	 * most recent one.
	 */
	private LoginModel loginModel;
	private GoodDetailModel mGoodDetailModel;
	/**
	 * Preferences file "userInfo" holds the refill values, the auto-login flag and the session
	 * keys; the single editor is reused for every write and each batch is committed synchronously.
	 */
	private SharedPreferences shared;
	private SharedPreferences.Editor editor;

	/** 登录 Reop */
	private static final int REP_TYPE_LOGIN = 1;
	/**
	 * Request tag for the cart-count reply; it must differ from REP_TYPE_LOGIN because both
	 * replies arrive in the same callback.
	 */
	private final int FETCH_SHOP_CAR_COUNT = 2;
	/**
	 * Static, so the count is shared by all instances: it is reset to 0 on a successful login and
	 * increased on a rejected one.
	 */
	public static int errorCount = 0;

	private String mJumpFrom;
	/**
	 * Captured when login is clicked and read again when the reply arrives, so the stored name and
	 * password are the ones that were sent, even if the fields were edited meanwhile.
	 */
	private String mUserName;
	private String mUserPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		mActivityName = getString(R.string.login_activity_name);

		initViews();
	}


	private void initViews() {
		mActivityName = getString(R.string.login_activity_name);

		shared = this.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		editor = shared.edit();
		back = (ImageView) findViewById(R.id.login_back);
		login = (Button) findViewById(R.id.login_login);
		userName = (EditText) findViewById(R.id.login_name);
		password = (EditText) findViewById(R.id.login_password);
		mIvLoginDel = (ImageView) findViewById(R.id.login_name_del);
		mIvPasswordDel = (ImageView) findViewById(R.id.login_password_del);
		mCheckAuto = (CheckBox) findViewById(R.id.login_check_auto);
		register = (Button) findViewById(R.id.login_register);
		loginFindPassword = (TextView) findViewById(R.id.login_find_password);

		// Shows the clear icon only while the field has text, for example after typing one
		// character, and hides it again when the field is emptied.
		userName.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				if (userName.getText().length() > 0) {
					mIvLoginDel.setVisibility(View.VISIBLE);
				} else {
					mIvLoginDel.setVisibility(View.GONE);
				}				
			}
		});
		
		password.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				if (password.getText().length() > 0) {
					mIvPasswordDel.setVisibility(View.VISIBLE);
				} else {
					mIvPasswordDel.setVisibility(View.GONE);
				}				
			}
		});

		mIvLoginDel.setOnClickListener(this);
		mIvPasswordDel.setOnClickListener(this);
		loginFindPassword.setOnClickListener(this);
		back.setOnClickListener(this);
		login.setOnClickListener(this);
		register.setOnClickListener(this);
	}

	/**
	 * Runs from onResume, so each return to this screen overwrites whatever the user typed. The
	 * Intent extras are applied after the stored values and therefore win: stored name "a" with
	 * extra userlogin "b" shows "b".
	 */
	private void setView() {
		// 回显登录用户名和密码
		userName.setText(shared.getString("login_check_name", ""));
		password.setText(shared.getString("login_check_pass", ""));
		
		Intent intent = getIntent();
		if (intent != null) {
			mJumpFrom = intent.getStringExtra("JUMP_FLAG_FROM_FLAG");
			if (StringUtil.isNotEmpty(mJumpFrom)) {
				if (mJumpFrom.equals("JUMP_FLAG_FROM_REGISTER_SET_PASSWORD")) {
					mUserName = intent.getStringExtra("userlogin");
					mUserPassword = intent.getStringExtra("register_password");
					userName.setText(mUserName);
					password.setText(mUserPassword);
				}
			}
		}
		
		String pwd = password.getText().toString();
		
		// When a password is present, focus moves to the password field with the cursor at its
		// end, ready for editing.
		if (pwd != null && !pwd.isEmpty()) {
			password.setFocusable(true);
			password.requestFocus();
			password.setSelection(password.length());
		}
	}

	public void onClick(View v) {
		// Stays "" for the password-clear button and unknown views, and sendAnalyticsEvents is
		// still called with it.
		String eventId = "";
		switch (v.getId()) {
		case R.id.login_back: {
			eventId = getString(R.string.login_back);
			// finish() is followed by overridePendingTransition so the exit uses the push-up
			// animation instead of the default one.
			finish();
            CloseKeyBoard();
			this.overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
			break;
		}

		case R.id.login_name_del:{
			eventId = getString(R.string.login_del_input);
			// Clearing the name also clears the password, and focus returns to the name field.
			userName.setText("");
			password.setText("");
			userName.setFocusable(true);
			userName.requestFocus();
			break;
		}
		
		case R.id.login_password_del:{
			password.setText("");
		break;
		}
		
		case R.id.login_find_password: {
			eventId = getString(R.string.login_find_password);
			Intent intent = new Intent(LoginActivity.this, FindPasswordActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// The login screen finishes after starting the next one, so it is not left behind on
			// the back stack.
			startActivity(intent);
			finish();
			break;
		}

		case R.id.login_register: {
			eventId = getString(R.string.login_register);
			Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
			// Tells the registration screen it was opened from login.
			intent.putExtra("JUMP_FLAG_FROM_FLAG", "JUMP_FLAG_FROM_LOGIN");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			this.finish();
			break;
		}

		case R.id.login_login: {
			eventId = getString(R.string.login_login);
			mUserName = userName.getText().toString();
			mUserPassword = password.getText().toString();

			// Only an exactly empty string is rejected; input made only of spaces passes through.
			if ("".equals(mUserName)) {
				toast(this, getString(R.string.login_user_name_cannot_be_empty));
				break;
			}

			if ("".equals(mUserPassword)) {
				toast(this, getString(R.string.login_password_cannot_be_empty));
				break;
			}

			// The auto-login choice is saved before the request is sent, so it persists even if
			// the login is later rejected.
			boolean autoLogin = mCheckAuto.isChecked();
			editor.putBoolean("user_auto_login", autoLogin);
			editor.commit();

			loginModel = new LoginModel(LoginActivity.this);
			loginModel.addResponseListener(this);
			// The reply arrives later in OnMessageResponse with returnType 1; the keyboard is
			// hidden right after the request is sent.
			loginModel.login(mUserName, mUserPassword, REP_TYPE_LOGIN);
            CloseKeyBoard();
			break;
		}

		default:
			break;
		}
		sendAnalyticsEvents(this, eventId);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		setView();
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status, int returnType) throws JSONException {
		if (returnType == REP_TYPE_LOGIN) {
			STATUS statusCode;
			
			statusCode = STATUS.fromJson(jo);
			// If the status cannot be read, the method returns without a toast or any state
			// change.
			if (statusCode == null) {
				return;
			}
			
			if (statusCode.state == 1) {
				// "data" is a string holding JSON. If it is missing, optString gives "" and the
				// JSONObject constructor throws JSONException to the caller.
				JSONObject Jobj = new JSONObject(jo.optString("data"));
				Jobj.optString("result");
				
				String clientkey = Jobj.optString("clientkey");
				String userlogin = Jobj.optString("userlogin");
				String usermobile = Jobj.optString("usermobile");
				// "uid" stores the name as typed, while "userlogin" stores the value returned by
				// the server.
				editor.putString("uid", mUserName);
				editor.putString("clientkey", clientkey);
				editor.putString("userlogin", userlogin);
				editor.putString("usermobile", usermobile);
				editor.putString("login_check_name", mUserName);
				editor.putString("login_check_pass", mUserPassword);
				editor.commit();

				errorCount = 0;
				mGoodDetailModel = new GoodDetailModel(LoginActivity.this);
				mGoodDetailModel.addResponseListener(this);
				// The screen stays open until this cart-count reply succeeds.
				mGoodDetailModel.fetchShopCarCount(userlogin, clientkey, FETCH_SHOP_CAR_COUNT);
			
			} else {
				errorCount++;
				toast(this, R.string.login_error);
			}
		} else if (returnType == FETCH_SHOP_CAR_COUNT) {
			if (jo == null) {
			    return;
			}
			
			STATUS statusCode = STATUS.fromJson(jo);
            if (statusCode == null) {
                return;
            }
            
			if (statusCode.state == 1) {
				// getInt throws JSONException when "result" or "count" is missing, unlike the
				// optString reads in the login branch.
				JSONObject Jobj = new JSONObject(statusCode.data);
				if (Jobj.getInt("result") == 1) {
					// The static cart count is updated before MainTabActivity is asked to refresh
					// its display.
					ShoppingCartModel.goods_num = Jobj.getInt("count");
					MainTabActivity.setShoppingcartNum();
					Intent intent = new Intent();
					intent.putExtra("KEY_LOGIN_FLAG", true);
					// The caller receives RESULT_OK with KEY_LOGIN_FLAG set to true; any other way
					// of closing sets no result.
					setResult(RESULT_OK, intent);
					finish();
					this.overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
				} else {
					toast(this, R.string.login_error);
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Consumes the back key and closes with the same push-up animation used by the back
		// button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			this.overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void CloseKeyBoard() {
		userName.clearFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// The window token is the same for every view in the window, so this hides the keyboard
		// whichever field has focus.
		imm.hideSoftInputFromWindow(userName.getWindowToken(), 0);
	}

	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Detaches this activity from the models so their later replies are not delivered to a
		// destroyed screen.
		if (loginModel != null)
			loginModel.removeResponseListener(this);

		if (mGoodDetailModel != null)
			mGoodDetailModel.removeResponseListener(this);
	}
}
