/*
 * Second step of a password reset: it takes the session key and phone number from the previous
 * screen, shows the number partly masked, and sends the typed code with both through
 * LoginModel.findPw using request code 2. A Handler countdown, started in onCreate and ticking
 * once a second, keeps the resend button disabled until it runs out. Resend then asks for a new
 * code with request code 3 and restarts the count. When the server accepts the code, the user
 * moves on to RegisterSettingPasswordActivity and this screen closes. onDestroy unregisters the
 * listener and drops pending ticks.
 */
package cc.ewt.shop.insthub.shop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cc.ewt.shop.R;
import com.androidquery.callback.AjaxStatus;
import cc.ewt.shop.insthub.BeeFramework.activity.BaseActivity;
import cc.ewt.shop.insthub.BeeFramework.model.BusinessResponse;
import cc.ewt.shop.insthub.shop.model.LoginModel;
import cc.ewt.shop.insthub.shop.protocol.STATUS;
import cc.ewt.shop.insthub.shop.utils.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class FindPasswordVerityActivity extends BaseActivity implements
        View.OnClickListener, BusinessResponse {

    /**
     * The what-code of the countdown tick message; the two request codes below are separate
     * numbers passed to LoginModel.
     */
    private final int MSG_SEND_VERIFY_CODE = 1;
    private final int FIND_PASS_WORD = 2;
    /**
     * Used for resend requests; OnMessageResponse has no branch for this code, so a resend reply
     * changes nothing on screen.
     */
    private final int FIND_PASS_WORD_SEND_VERIFY = 3;

    private ImageView back;
    private TextView title;
    private EditText verity_edittext_hint;
    private TextView sms_verity_code;
    private Button veritySubmit;

    private Button mBtnVerityResend;

    private LoginModel mLoginModel;
    private String mSessionKey;
    private String mPhone;
    private String mVerifyCode;
    /**
     * Seconds left before resend is allowed; both onCreate and the resend click start the count
     * from 60.
     */
    private int mTimeCount = 60;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.find_password_verify);
        mActivityName = getString(R.string.findpassword_verity_activity_name);

        Intent intent = getIntent();
        // The extras are read here, and the masking below needs a phone of at least seven
        // characters, otherwise substring throws.
        if (intent!=null) {
            mSessionKey = intent.getStringExtra("sessionkey");
            mPhone = intent.getStringExtra("phone");
            mLoginModel = new LoginModel(FindPasswordVerityActivity.this);
        } else {
            finish();
        }

        back = (ImageView) findViewById(R.id.top_view_back);
        back.setOnClickListener(this);

        veritySubmit = (Button) findViewById(R.id.find_password_verify_verity_submit);
        veritySubmit.setText("下一步");
        veritySubmit.setOnClickListener(this);

        title = (TextView) findViewById(R.id.top_view_text);
        title.setText("手机验证");

        verity_edittext_hint = (EditText) findViewById(R.id.find_password_verify_verity_edittext_hint);
        verity_edittext_hint.setHint("请输入验证码");
        // The phone input type brings up a numeric keypad for entering the code.
        verity_edittext_hint.setInputType(InputType.TYPE_CLASS_PHONE);

        sms_verity_code = (TextView) findViewById(R.id.find_password_verify_sms_verity_code);
        sms_verity_code.setVisibility(View.VISIBLE);
        mBtnVerityResend = (Button) findViewById(R.id.find_password_verify_verity_resend);
        mBtnVerityResend.setVisibility(View.VISIBLE);
        mBtnVerityResend.setOnClickListener(this);
        // 隐藏手机号中间四位
        String showPhone = mPhone.substring(3, 7);
        sms_verity_code.setText("你绑定的手机号码是" + mPhone.replace(showPhone, "****"));
        // Shows the count at 60 and disables resend before the first tick, which comes one second
        // later.
        setSendView(true);
        mHandler.sendEmptyMessageDelayed(MSG_SEND_VERIFY_CODE, 1000);
    }

    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status, int returnType) throws JSONException {

        if (returnType == FIND_PASS_WORD) {
            STATUS responseStatus = STATUS.fromJson(jo);
            if (responseStatus != null) {
                if (responseStatus.state == 1) {
                    // Unlike the first step, the data comes from the parsed STATUS; getString
                    // below throws JSONException if result is absent.
                    JSONObject resultData = new JSONObject(responseStatus.data);

                    String result = resultData.getString("result");

                    // A result of 0 shows the code-error toast and 1 opens the new-password
                    // screen; any other value is ignored.
                    if (result.equals("0")) {
                        toast(this,  getString(R.string.register_verify_code_error));
                    } else if (result.equals("1")) {
                        // 设置新密码
                        Intent intent = new Intent(this, RegisterSettingPasswordActivity.class);
                        // The target screen gets the phone under telphone plus a string flag
                        // marking the reset flow, but not the session key or the code.
                        intent.putExtra("telphone", mPhone);
                        intent.putExtra("JUMP_FLAG_FROM_FLAG", "JUMP_FLAG_FROM_RESET_PASSWORD");
                        startActivity(intent);
                        finish();
                    }
                } else {
                    toast(this, responseStatus.msg);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        String eventId = "";
        switch (v.getId()) {

            case R.id.top_view_back:
                finish();
                break;

            case R.id.find_password_verify_verity_resend:
                eventId = getString(R.string.find_password_verify_re_verify_code);
                // Acts only once the count has run out; the analytics id above is set whether or
                // not the click acts.
                if (mTimeCount <= 0) {
                    if (StringUtil.isNotEmpty(mPhone)) {
                    mLoginModel.addResponseListener(this);
                        mLoginModel.findPwSendVerify(mPhone, FIND_PASS_WORD_SEND_VERIFY);
                    }
                    // The count restarts even when no request was sent, and the button keeps its
                    // enabled look until the first tick a second later calls setSendView(true).
                    mTimeCount = 60;
                    mHandler.sendEmptyMessageDelayed(MSG_SEND_VERIFY_CODE, 1000);
                }
                break;

            case R.id.find_password_verify_verity_submit:
                mVerifyCode = verity_edittext_hint.getText().toString();
                // Empty input shows a toast and sends no request.
                if (mVerifyCode != null && !mVerifyCode.isEmpty()) {
                    mLoginModel.addResponseListener(this);
                    mLoginModel.findPw(mPhone, mVerifyCode, mSessionKey, FIND_PASS_WORD);
                } else {
                    toast(this, this.getString(R.string.find_password_verify_error));
                }
                eventId = getString(R.string.find_password_verify_submit);
                break;
            default:
                break;
        }
        sendAnalyticsEvents(this, eventId);
    }

    // 每秒刷新一次重发倒计时
    private Handler mHandler = new Handler() {
        @Override

        public void handleMessage(Message msg) {
            // Tracing from 60: the ticks show 59 down to 0, and the tick that brings the count to
            // -1 enables resend, about 61 seconds after the start. A tick schedules the next one
            // only while the count is non-negative, so the chain stops by itself and a resend can
            // start it again.
            switch (msg.what) {
                case MSG_SEND_VERIFY_CODE:
                    mTimeCount--;
                    if (mTimeCount >= 0) {
                        setSendView(true);
                        mHandler.sendEmptyMessageDelayed(MSG_SEND_VERIFY_CODE,
                                1000);
                    } else {
                        setSendView(false);
                    }
                    break;
                default:
                    break;

            }
        }
    };

    /**
     * When true, the button is disabled and shows the seconds left formatted into
     * register_verify_geting_code; when false, it is enabled and shows the retry text.
     */
    private void setSendView(boolean sentOut) {

        if (sentOut) {
            String str = String.format(getString(R.string.register_verify_geting_code), mTimeCount);
            mBtnVerityResend.setText(str);
            mBtnVerityResend.setClickable(false);
            mBtnVerityResend.setEnabled(false);
        } else {
            String str = getString(R.string.register_verify_get_code_error);
            mBtnVerityResend.setText(str);
            mBtnVerityResend.setClickable(true);
            mBtnVerityResend.setEnabled(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mLoginModel != null) {
            mLoginModel.removeResponseListener(this);
        }
        if(mHandler!=null )
        {
            // Removing every pending message stops the countdown chain from touching views after
            // the activity is gone.
            mHandler.removeCallbacksAndMessages(null);
        }
    }
}
