/*
 * First step of sign-up. It checks the phone number the user typed and asks RegisterModel to send
 * a verification code, using the normal or the fast request depending on the JUMP_FLAG_FROM_FLAG
 * extra. The reply arrives in OnMessageResponse under the matching request tag. On state "1" it
 * opens RegisterVerifyActivity with the phone, the returned sessionkey and the same jump flag,
 * then finishes. A new model is created on each valid submit, and its listener is removed in
 * onDestroy.
 */
package cc.ewt.shop.insthub.shop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cc.ewt.shop.R;
import com.androidquery.callback.AjaxStatus;
import cc.ewt.shop.insthub.BeeFramework.activity.BaseActivity;
import cc.ewt.shop.insthub.BeeFramework.model.BusinessResponse;
import cc.ewt.shop.insthub.shop.model.RegisterModel;
import cc.ewt.shop.insthub.shop.utils.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements View.OnClickListener, BusinessResponse {
    /**
     * Request tags: 1 for sign-up started from login, 2 for the fast sign-up started from a
     * product page.
     */
    private static final int REP_TYPE_SIGN_UP_FIELDS_FAST = 2;
    private static final int REP_TYPE_SIGN_UP_FIELDS = 1;
    /**
     * 返回键
     */
    private ImageView mIvBack;
    /**
     * 标题
     */
    private TextView mTvTitle;
    /**
     * 输入手机号
     */
    private EditText mEtPhone;
    /**
     * 注册协议
     */
    private TextView mTvBottomHint;
    /**
     * 下一步按钮
     */
    private Button mBtnRegister;
    private RegisterModel mRegisterModel;
    private String telephone;
    private String sessionkey;
    /**
     * 跳转至注册页面 * JUMP_FLAG_FROM_LOGIN /JUMP_FLAG_FROM_GOOD_DETAIL 两种情况
     */
    private String mJumpFlag;
    private boolean flag = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register);
        mActivityName = getString(R.string.register_activity_name);
        Intent intent = getIntent();
        if (intent != null) {
            // Stays null when the extra is missing. The submit handler calls equals on it, so this
            // activity expects the extra to be set.
            mJumpFlag = intent.getStringExtra("JUMP_FLAG_FROM_FLAG");
        }
        mIvBack = (ImageView) findViewById(R.id.register_back);
        mTvTitle = (TextView) findViewById(R.id.register_text);
        mTvTitle.setText(getString(R.string.register_regist));

        mBtnRegister = (Button) findViewById(R.id.register_submit);
        mBtnRegister.setText(R.string.register_next);
        mTvBottomHint = (TextView) findViewById(R.id.verity_buttom_hint);
        String registerMark = getString(R.string.register_remark);
        SpannableString spanString = new SpannableString(registerMark);
        ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(
                R.color.register_mark_color));
        // Colours the hint from index 9, the tenth character, to the end. The text must have at
        // least 9 characters, or setSpan throws.
        spanString.setSpan(span, 9, spanString.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        mTvBottomHint.setText(spanString);
        mEtPhone = (EditText) findViewById(R.id.register_phone);

        mIvBack.setOnClickListener(this);
        mBtnRegister.setOnClickListener(this);
        mTvBottomHint.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.register_back:
            case R.id.top_view_back:
                finish();
                break;
            case R.id.verity_buttom_hint:
                Intent intent = new Intent(this, UserAgreementActivity.class);
                startActivity(intent);
                break;

            case R.id.register_submit:
                telephone = mEtPhone.getText().toString();
                // formatTelephone decides whether the number is valid. A rejected number only
                // shows a toast and sends no request.
                if (StringUtil.formatTelephone(telephone)) {
                    mRegisterModel = new RegisterModel(this);
                    mRegisterModel.addResponseListener(this);

                    // A flag with neither value sends no request, but the analytics event below is
                    // still sent.
                    if (mJumpFlag.equals("JUMP_FLAG_FROM_LOGIN")) {
                        mRegisterModel.registerGetVerifyCode(telephone, REP_TYPE_SIGN_UP_FIELDS);
                    } else if (mJumpFlag.equals("JUMP_FLAG_FROM_GOOD_DETAIL")) {
                        mRegisterModel.registerGetVerifyCodeFast(telephone, REP_TYPE_SIGN_UP_FIELDS_FAST);
                    }
                    sendAnalyticsEvents(RegisterActivity.this, getString(R.string.register_submit));
                } else {
                    toast(this, R.string.add_right_tel);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // When relaunched with FLAG_ACTIVITY_CLEAR_TOP, this instance closes itself.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            finish();
        }
    }

    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status, int returnType) throws JSONException {
        if (returnType == REP_TYPE_SIGN_UP_FIELDS) {
            if (jo != null) {
                // data is a JSON string parsed again to read sessionkey. sessionkey is read before
                // state is checked, so a reply without it throws JSONException out of this method.
                String data = jo.getString("data");
                sessionkey = new JSONObject(data).getString("sessionkey");
                if (jo.getString("state").equals("1")) {
                    Intent intent = new Intent(RegisterActivity.this, RegisterVerifyActivity.class);
                    intent.putExtra("telphone", telephone);
                    intent.putExtra("sessionkey", sessionkey);
                    intent.putExtra("JUMP_FLAG_FROM_FLAG", mJumpFlag);
                    // SINGLE_TOP reuses a RegisterVerifyActivity already at the top of the stack
                    // instead of stacking a second one.
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                    finish();
                }
            }
        } else if (returnType == REP_TYPE_SIGN_UP_FIELDS_FAST) {
            // Handled like the branch above; passing the same jump flag lets the verify screen
            // tell which sign-up path started it.
            String data = jo.getString("data");
            sessionkey = new JSONObject(data).getString("sessionkey");
            if (jo.getString("state").equals("1")) {
                Intent intent = new Intent(RegisterActivity.this, RegisterVerifyActivity.class);
                intent.putExtra("telphone", telephone);
                intent.putExtra("sessionkey", sessionkey);
                intent.putExtra("JUMP_FLAG_FROM_FLAG", mJumpFlag);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // mRegisterModel stays null if no valid number was ever submitted, hence the guard.
        if (mRegisterModel != null) {
            mRegisterModel.removeResponseListener(this);
        }
        super.onDestroy();
    }
}
