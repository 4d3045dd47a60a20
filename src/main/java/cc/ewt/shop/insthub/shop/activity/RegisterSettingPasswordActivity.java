/*
 * Lets the user choose a password after SMS verification, either to finish registration or to
 * reset a forgotten password, depending on the JUMP_FLAG_FROM_FLAG extra read in onCreate. onClick
 * checks the two password fields and sends the request through RegisterModel.setPassword or
 * LoginModel.resetPw, tagged with a request type. OnMessageResponse uses that tag to parse the
 * server reply and, on success, opens LoginActivity and closes this screen. Any other flag value
 * sends the user to FindPasswordActivity instead. onCreate has to have captured the phone, code
 * and flag before any submit tap.
 */
package cc.ewt.shop.insthub.shop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cc.ewt.shop.R;
import com.androidquery.callback.AjaxStatus;
import cc.ewt.shop.insthub.BeeFramework.activity.BaseActivity;
import cc.ewt.shop.insthub.BeeFramework.model.BusinessResponse;
import cc.ewt.shop.insthub.shop.model.LoginModel;
import cc.ewt.shop.insthub.shop.model.RegisterModel;
import cc.ewt.shop.insthub.shop.protocol.STATUS;
import cc.ewt.shop.insthub.shop.utils.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterSettingPasswordActivity extends BaseActivity implements View.OnClickListener, BusinessResponse {

    /**
     * Request tags handed to the models and echoed back as returnType, so OnMessageResponse can
     * tell a registration reply from a reset reply.
     */
    private final static int REP_TYPE_SET_PWD = 0x01;
    private final static int REP_TYPE_RES_PWD = 0x02;

    private EditText mEtPassword;
    private EditText mEtConfirmPassword;
    private Button veritySubmit;
    /**
     * Phone, verify code and flag come from the launching intent; mPassword is kept after submit
     * so the registration success handler can forward it to LoginActivity.
     */
    private String mPhone;
    private String mPassword;
    private String mVerifyCode;
    private String mJumpFlag;
    private RegisterModel mRegisterModel;
    private LoginModel mLoginModel;
    private TextView title;
    private ImageView back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_setting_password);
        mActivityName = getString(R.string.register_setting_password_activity_name);

        back=(ImageView) findViewById(R.id.top_view_back);
        back.setOnClickListener(this);
        title=(TextView)findViewById(R.id.top_view_text);
        title.setText(getString(R.string.set_password_title));

        mEtPassword=(EditText)findViewById(R.id.edit_password);
        mEtConfirmPassword =(EditText)findViewById(R.id.confirm_password);


        veritySubmit = (Button)findViewById(R.id.verity_submit);
        veritySubmit.setOnClickListener(this);

        // 获取短信验证码activity界面传过来的电话号码和验证码
        Intent intent = getIntent();
        // With no intent, all three extras stay null.
        if(intent!=null){
            mVerifyCode = intent.getStringExtra("verifyCode");
            mPhone = intent.getStringExtra("telphone");
            // This flag alone picks the submit branch in onClick.
            mJumpFlag = intent.getStringExtra("JUMP_FLAG_FROM_FLAG");
        }
    }

    @Override
    public void onClick(View v) {
        String eventId = "";
        switch (v.getId()) {
            case R.id.top_view_back:
               finish();
                break;
            case R.id.verity_submit:

                // Needs the JUMP_FLAG_FROM_FLAG extra, because equals is called on mJumpFlag and a
                // null flag throws NullPointerException.
                if(mJumpFlag.equals("JUMP_FLAG_FROM_REGISTER_PASSWORD")){
                    eventId = getString(R.string.regitser_setting_password_set);
                    // The confirm field goes into mPassword and the first field into rePassword;
                    // because the two must be equal, which one is sent makes no difference.
                    mPassword = mEtConfirmPassword.getText().toString();
                    String rePassword = mEtPassword.getText().toString();

                    // If any value is empty, nothing is sent and no toast appears. Unlike the
                    // reset branch, this one also requires the SMS verify code.
                    if (StringUtil.isNotEmpty(mVerifyCode) && StringUtil.isNotEmpty(mPassword)&& StringUtil.isNotEmpty(rePassword)&& StringUtil.isNotEmpty(mPhone)) {
                       // Length must be 6 to 15 characters: "abc123" (6) passes, while a
                       // 16-character password gets the error toast like a mismatch does.
                       if(mPassword.equals(rePassword)&&mPassword.length()>=6&&mPassword.length()<16){
                           mRegisterModel = new RegisterModel(this);
                           mRegisterModel.addResponseListener(this);
                           // The reply arrives in OnMessageResponse with REP_TYPE_SET_PWD, so it
                           // runs the registration success path.
                           mRegisterModel.setPassword(mPassword,mPhone,null,null,REP_TYPE_SET_PWD);
                       }else{
                           Toast.makeText(this, R.string.password_set_error, Toast.LENGTH_LONG).show();
                       }
                    }
                }
                else if(mJumpFlag.equals("JUMP_FLAG_FROM_LOGIN")){
                    eventId = getString(R.string.regitser_setting_password_set);
                    mPassword = mEtConfirmPassword.getText().toString();
                    String rePassword = mEtPassword.getText().toString();
                    if (StringUtil.isNotEmpty(mVerifyCode) && StringUtil.isNotEmpty(mPassword)&& StringUtil.isNotEmpty(rePassword)&& StringUtil.isNotEmpty(mPhone)) {
                        if(mPassword.equals(rePassword)&&mPassword.length()>=6&&mPassword.length()<16){
                            mRegisterModel = new RegisterModel(this);
                            mRegisterModel.addResponseListener(this);
                            mRegisterModel.setPassword(mPassword,mPhone,null,null,REP_TYPE_SET_PWD);
                        }else{
                            Toast.makeText(this, R.string.password_set_error, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                // 重置密码
                else if(mJumpFlag.equals("JUMP_FLAG_FROM_RESET_PASSWORD")){
                    eventId = getString(R.string.regitser_setting_password_reset);
                    String setPassword = mEtConfirmPassword.getText().toString();
                    String reSetPassword = mEtPassword.getText().toString();
                    if( StringUtil.isNotEmpty(setPassword)&& StringUtil.isNotEmpty(reSetPassword)&& StringUtil.isNotEmpty(mPhone)){
                        if (setPassword.equals(reSetPassword)&&setPassword.length()>=6&&setPassword.length()<16) {
                            mLoginModel = new LoginModel(this);
                            mLoginModel.addResponseListener(this);
                            // 输入要提交给服务器的参数
                            mLoginModel.resetPw(mPhone, setPassword, REP_TYPE_RES_PWD);

                        }else{
                            Toast.makeText(this, R.string.password_set_error, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                else{
                    eventId = getString(R.string.regitser_setting_password_find);
                    Intent intent = new Intent(RegisterSettingPasswordActivity.this,FindPasswordActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                }
                // Every submit branch sets eventId, so one analytics event is sent per submit tap,
                // even when validation stops the request.
                sendAnalyticsEvents(RegisterSettingPasswordActivity.this, eventId);
                break;
        }
    }

    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status, int returnType)
            throws JSONException {
        if (returnType == REP_TYPE_SET_PWD) {
            // A null STATUS or any state other than 1 ends the reply silently, with no message to
            // the user.
            STATUS resultData = STATUS.fromJson(jo);
            if(resultData != null && resultData.state == 1) {
                // "data" holds a JSON string that has to be parsed a second time; a missing key
                // makes getString throw JSONException out of this method.
                String data = jo.getString("data");
                JSONObject object = new JSONObject(data);
                String userLogin = object.getString("userlogin");
                if(StringUtil.isNotEmpty(userLogin)){

                    //注册成功提醒
                    String registerSuccessIntro =  getResources().getString(R.string.register_success);
                    Toast.makeText(this, registerSuccessIntro, Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(RegisterSettingPasswordActivity.this,LoginActivity.class);
                    // The login screen receives a flag naming this source, plus the new login name
                    // and the password the user just typed.
                    intent.putExtra("JUMP_FLAG_FROM_FLAG", "JUMP_FLAG_FROM_REGISTER_SET_PASSWORD");
                    intent.putExtra("userlogin", userLogin);
                    intent.putExtra("register_password", mPassword);
                    // SINGLE_TOP reuses LoginActivity if it is already on top instead of stacking
                    // a second copy.
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                    finish();

                }
            }
        }else if(returnType == REP_TYPE_RES_PWD){
            STATUS resultData = STATUS.fromJson(jo);
            if(resultData != null && resultData.state == 1){
                String data = jo.getString("data");
                JSONObject object = new JSONObject(data);
                String resetResult = object.getString("result");
                // Only a result of exactly "1" counts as a successful reset; any other value
                // leaves the user on this screen.
                if(StringUtil.isNotEmpty(resetResult)&&resetResult.equals("1")){
                    Intent intent = new Intent(RegisterSettingPasswordActivity.this, LoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                    finish();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The login model exists only after a reset submit, hence the null check before detaching.
        if(mLoginModel != null){
            mLoginModel.removeResponseListener(this);
        }
        super.onDestroy();
    }
}
