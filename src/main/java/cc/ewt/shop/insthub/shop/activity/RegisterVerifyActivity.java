/*
 * Screen where the user types the SMS code sent to their phone, with a 60-second countdown that
 * keeps the resend button disabled. A Handler ticks mTimeCount down once a second; that counter is
 * shared with the resend click and with the replies. The JUMP_FLAG_FROM_FLAG extra picks the
 * normal path or the fast path for both resend and verify. On the normal path, a good code
 * forwards phone, code and flag to RegisterSettingPasswordActivity. On the fast path, a good code
 * stores the returned login data in the "userInfo" preferences, sets REQUEST_LOGIN_ADD_SHOP_CAR
 * and closes the screen.
 */
package cc.ewt.shop.insthub.shop.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.ewt.shop.R;
import com.androidquery.callback.AjaxStatus;
import cc.ewt.shop.insthub.BeeFramework.activity.BaseActivity;
import cc.ewt.shop.insthub.BeeFramework.model.BusinessResponse;
import cc.ewt.shop.insthub.shop.model.RegisterModel;
import cc.ewt.shop.insthub.shop.protocol.STATUS;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterVerifyActivity extends BaseActivity implements View.OnClickListener, BusinessResponse{

    // 请求类型：发送验证码
    private static final int REP_TYPE_SIGNUP_FIELDS = 1;
    private static final int REP_TYPE_SIGNUP_FIELDS_FAST = 3;
    // 请求类型：输入验证码
    private static final int REP_TYPE_VERIFY_CODE = 2;
    private static final int REP_TYPE_VERIFY_CODE_FAST = 4;

    /**
     * Handler message id for one countdown tick.
     */
    private final int MSG_SEND_VERIFY_CODE = 1; // 请求短信验证码handler的消息类型
    private Button mBtnSubmit;
    private ImageView mIvBack;
    private TextView mTvTitle;
    private TextView mTvSmsVerityCode; // 短信验证码
    private TextView mBtnVerityResend; // 重新获取验证码
    private LinearLayout body;
    private EditText mEtVerifyCode;
    private RegisterModel mRegisterModel;
    private String telephone;
    private String sessionkey;
    private String mJumpFlag;

    private SharedPreferences shared;
    private SharedPreferences.Editor editor;
    /**
     * Public static, so it outlives this screen; it is set true only after a successful fast-path
     * verify, and this class never sets it back to false.
     */
    public static boolean REQUEST_LOGIN_ADD_SHOP_CAR=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_verify);
        mActivityName = getString(R.string.register_verify_activity_name);

        //获取本地存储空间
        shared = getSharedPreferences("userInfo", Activity.MODE_PRIVATE);
        editor = shared.edit();//获取编辑器

        Intent intent = getIntent();
        telephone = intent.getStringExtra("telphone");
        sessionkey = intent.getStringExtra("sessionkey");
        // onClick calls equals on this flag, so the launching intent has to supply it.
        mJumpFlag = intent.getStringExtra("JUMP_FLAG_FROM_FLAG");

        mIvBack = (ImageView) findViewById(R.id.top_view_back);
        mTvTitle = (TextView)  findViewById(R.id.top_view_text);
        mTvTitle.setText(getString(R.string.register_verify_input_mark));

        mBtnSubmit = (Button) findViewById(R.id.register_verify_verity_submit);

        body = (LinearLayout)findViewById(R.id.register_verify_register_body);
        mBtnVerityResend = (Button) findViewById(R.id.register_verify_verity_resend);
        mBtnVerityResend.setVisibility(View.VISIBLE);
        // mTimeCount already holds 60 here because field initializers run before onCreate, so the
        // button shows a 60-second countdown.
        setSendView(true);
        mTvSmsVerityCode = (TextView) findViewById(R.id.register_verify_sms_verity_code);
        mTvSmsVerityCode.setVisibility(View.VISIBLE);
        mEtVerifyCode = (EditText) findViewById(R.id.register_verify_verity_edittext_hint);
        mEtVerifyCode.setHint(getString(R.string.login_verify_hint));

        mIvBack.setOnClickListener(this);
        mBtnSubmit.setOnClickListener(this);
        mBtnVerityResend.setOnClickListener(this);

        // The first tick comes one second later; no code request is sent from onCreate.
        mHandler.sendEmptyMessageDelayed(MSG_SEND_VERIFY_CODE, 1000);
        // The listener is not registered here; each resend or submit click registers it just
        // before sending.
        mRegisterModel = new RegisterModel(this);
    }

    @Override
    public void onClick(View v) {
        String eventId = "";
        switch (v.getId()) {
            case R.id.top_view_back:
                finish();
                CloseKeyBoard();
                overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
                break;
            case R.id.register_verify_verity_resend:
                eventId = getString(R.string.reigister_verify_resend);
                // A resend is accepted only once the countdown has run out; while it runs,
                // setSendView also keeps the button disabled.
                if (mTimeCount <= 0) {
                    mRegisterModel.addResponseListener(this);
                    // With a flag that matches neither value, no request is sent, but the
                    // countdown below still restarts.
                    if(mJumpFlag.equals("JUMP_FLAG_FROM_LOGIN")){
                        mRegisterModel.registerGetVerifyCode(telephone, REP_TYPE_SIGNUP_FIELDS);
                    }else if(mJumpFlag.equals("JUMP_FLAG_FROM_GOOD_DETAIL")){
                        mRegisterModel.registerGetVerifyCodeFast(telephone, REP_TYPE_SIGNUP_FIELDS_FAST);
                    }
                    // Restarts the countdown: the first tick lowers 60 to 59 one second from now.
                    mTimeCount = 60;
                    mHandler.sendEmptyMessageDelayed(MSG_SEND_VERIFY_CODE, 1000);
                }
                break;
            case R.id.register_verify_verity_submit:
                eventId = getString(R.string.reigister_verify_submit);
                // The dialog is dismissed at the top of OnMessageResponse, whatever the reply.
                pd = new ProgressDialog(this);
                String holdon = getString(R.string.hold_on);
                pd.setMessage(holdon);
                pd.show();
                mRegisterModel.addResponseListener(this);
                String code = mEtVerifyCode.getText().toString();
                if(mJumpFlag.equals("JUMP_FLAG_FROM_LOGIN")){
                    mRegisterModel.verifyCode(telephone, code, sessionkey, REP_TYPE_VERIFY_CODE);
                }else if(mJumpFlag.equals("JUMP_FLAG_FROM_GOOD_DETAIL")){
                    mRegisterModel.verifyCodeFast(telephone,code,sessionkey,REP_TYPE_VERIFY_CODE_FAST);
                }
                break;
        }
        // Runs for every click, including back, where eventId is still the empty string.
        sendAnalyticsEvents(RegisterVerifyActivity.this, eventId);
    }
    private void setSendView(boolean isGetting) {
        if (isGetting) {
            // The current count is formatted into the label, and the span colours as many leading
            // characters as the count has digits: two for 60, one for 9.
            String getCodeStr = String.format(getString(R.string.register_verify_geting_code),mTimeCount);
            SpannableString spanString = new SpannableString(getCodeStr);
            ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.red_line));
            spanString.setSpan(span, 0, String.valueOf(mTimeCount).length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            mBtnVerityResend.setText(spanString);
            mBtnVerityResend.setClickable(false); // 不可点击
            mBtnVerityResend.setEnabled(false);   // 不可使用
        } else {
            String getCodeErrorStr = getString(R.string.register_verify_get_code_error);
            mBtnVerityResend.setText(getCodeErrorStr);
            mBtnVerityResend.setClickable(true); // 可点击
            mBtnVerityResend.setEnabled(true);   // 可使用
        }
    }

    /**
     * Each tick lowers the count: from 60, values 59 down to 0 are shown and rescheduled, so after
     * 61 seconds the count is -1, the resend text appears and the resend button is enabled again.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SEND_VERIFY_CODE:
                    mTimeCount--;
                    if (mTimeCount >= 0) {
                        setSendView(true);
                        this.sendEmptyMessageDelayed(MSG_SEND_VERIFY_CODE, 1000);
                    } else{
                        setSendView(false);
                    }
                    break;
            }
        }
    };

    private ProgressDialog pd = null;
    private int mTimeCount = 60;
    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status, int returnType) throws JSONException {
        // Dismissed first so that even a null or failed reply does not leave the dialog stuck on
        // screen.
        if(pd != null && pd.isShowing()){
            pd.dismiss();
        }
        // A reply that never came (the model has told the user) leaves the screen as it is.
        if(jo == null){
            return;
        }
        // This normal-path check reads data.result directly, without STATUS; any result other than
        // "1" keeps the user here to try again.
        if(returnType == REP_TYPE_VERIFY_CODE){

            String data = jo.getString("data");
            JSONObject object = new JSONObject(data);
            String verifyResult = object.getString("result");

            if(verifyResult.equals("1")){
                Intent intent = new Intent(RegisterVerifyActivity.this, RegisterSettingPasswordActivity.class);
                // Both puts use the same key, so the later put with mJumpFlag wins. Since this
                // reply type is only sent for JUMP_FLAG_FROM_LOGIN, the password screen takes its
                // login branch.
                intent.putExtra("JUMP_FLAG_FROM_FLAG" , "JUMP_FLAG_FROM_REGISTER_PASSWORD");
                intent.putExtra("telphone", telephone);
                intent.putExtra("sessionkey", sessionkey);
                intent.putExtra("JUMP_FLAG_FROM_FLAG", mJumpFlag);
                // The code is read from the field again when the reply arrives and passed on as
                // the password screen's verifyCode.
                String code = mEtVerifyCode.getText().toString();
                intent.putExtra("verifyCode", code );
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                finish();
            }
        }else if(returnType == REP_TYPE_VERIFY_CODE_FAST){
            STATUS responseStatus = STATUS.fromJson(jo);
            if (responseStatus == null) {
                return;
            }
            if(responseStatus.state == 1){
                // optString gives "" when "data" is missing, and new JSONObject("") throws
                // JSONException out of this method.
                JSONObject data = new JSONObject(jo.optString("data"));
                String clientkey = data.optString("clientkey");
                String userlogin = data.optString("userlogin");
                String usermobile = data.optString("usermobile");
                // uid and userlogin get the same value, the stored check password is blanked, and
                // commit writes all keys together.
                editor.putString("uid", userlogin);
                editor.putString("clientkey", clientkey);
                editor.putString("userlogin", userlogin);
                editor.putString("usermobile", usermobile);
                editor.putString("login_check_name", userlogin);
                editor.putString("login_check_pass","");
                editor.commit();
                REQUEST_LOGIN_ADD_SHOP_CAR=true;
                finish();
            }else{
                // A failed fast verify bumps LoginActivity's shared static error counter before
                // showing the login error toast.
                LoginActivity.errorCount++;
                toast(this, R.string.login_error);
            }
        }else if(returnType == REP_TYPE_SIGNUP_FIELDS){
            String data = jo.getString("data");
            String state = jo.getString("state");
            // A successful resend resets the counter to 60 again, even though the click had
            // already restarted it.
            if(state.equals("1")){
                mTimeCount=60;
            }
        }else if(returnType == REP_TYPE_SIGNUP_FIELDS_FAST){
            String data = jo.getString("data");
            String state = jo.getString("state");
            if(state.equals("1")){
                mTimeCount=60;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 with result data is handled: it reports login=true to this screen's
        // caller and closes.
        if(requestCode == 1 && data != null){
            Intent ret = new Intent();
            ret.putExtra("login", true);
            setResult(RESULT_OK, ret);
            finish();
            overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
        }
    }

    /**
     * Back closes the screen and is consumed; other keys get the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void CloseKeyBoard(){
        // Uses the code field's window token to hide the soft keyboard.
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEtVerifyCode.getWindowToken(), 0);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mRegisterModel != null){
            mRegisterModel.removeResponseListener(this);
        }
        if(mHandler != null){
            // Drops pending ticks so the countdown cannot touch views after the screen is
            // destroyed.
            mHandler.removeCallbacksAndMessages(null);
        }
    }
}
