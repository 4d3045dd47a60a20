/*
 * Starts a password reset by asking for a phone number, sending it through LoginModel with request
 * code 1 and reading the asynchronous reply in OnMessageResponse. A successful reply that carries
 * a mobile number, a verification result and a session key opens FindPasswordVerityActivity with
 * the session key and that number, then closes this screen. A reply without a mobile number swaps
 * the form for an error panel instead. The activity joins the model's listeners only when a
 * request is sent and leaves them in onDestroy. A second button opens a web page, and every click
 * is reported through sendAnalyticsEvents.
 */
package cc.ewt.shop.insthub.shop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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

public class FindPasswordActivity extends BaseActivity implements View.OnClickListener,
        BusinessResponse {

    /**
     * Request code handed to findPwSendVerify and passed back as returnType, so OnMessageResponse
     * can tell this reply apart from others.
     */
    private final int FIND_PASS_WORD_SEND_VERIFY = 1;

    private ImageView back;
    private TextView title;
    private TextView verityCode;
    private EditText verity_edittext_hint;
    private TextView bottomHint;
    private Button submit;

    private RelativeLayout mErrorView;
    private LoginModel mLoginModel;
    /**
     * Holds the text typed before submit; the next screen is given the server's usermobile, not
     * this value.
     */
    private String mPhone;
    private LinearLayout mNormalView;
    private Button mBtnFindPWfromPC;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.find_password);
        mActivityName = getString(R.string.findpassword_activity_name);

        mLoginModel = new LoginModel(this);

        back = (ImageView) findViewById(R.id.top_view_back);
        back.setOnClickListener(this);
        title = (TextView) findViewById(R.id.top_view_text);
        title.setText(getString(R.string.find_password_title));

        mNormalView = (LinearLayout) findViewById(R.id.find_password_normal_view);
        mErrorView = (RelativeLayout) findViewById(R.id.find_password_error_view);
        mBtnFindPWfromPC = (Button) findViewById(R.id.btn_find_password_from_pc);
        mBtnFindPWfromPC.setOnClickListener(this);

        submit = (Button) findViewById(R.id.verity_submit);
        submit.setOnClickListener(this);
        submit.setText(getString(R.string.find_password_next));

        verityCode = (TextView) findViewById(R.id.verity_code);
        verityCode.setVisibility(View.GONE);
        verity_edittext_hint = (EditText) findViewById(R.id.verity_edittext_hint);
        verity_edittext_hint.setHint(getString(R.string.find_password_edit_hint));
        bottomHint = (TextView) findViewById(R.id.verity_buttom_hint);
        bottomHint.setVisibility(View.GONE);
        
        // The screen opens with the form shown and the error panel hidden.
        setViewVisible(true);
    }

    @SuppressWarnings("unused")
    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status, int returnType) throws JSONException {

        // Replies for any other request code are ignored, and a null STATUS drops the reply
        // without any feedback.
        if (returnType == FIND_PASS_WORD_SEND_VERIFY) {
            STATUS responseStatus = STATUS.fromJson(jo);
            if (responseStatus != null) {
                if (responseStatus.state == 1) {
                    // The data field is read as a string and parsed again, so it must hold JSON
                    // text; if it is missing, optString yields an empty string, the constructor
                    // throws, and the JSONException leaves this method.
                    JSONObject resultData = new JSONObject(jo.optString("data"));

                    String verifyCode = resultData.optString("result");
                    String sessionkey = resultData.optString("sessionkey");
                    String userlogin = resultData.optString("userlogin");
                    String usermobile = resultData.optString("usermobile");

                    // An empty usermobile is handled apart from a missing code or session key: the
                    // former shows the error panel, the latter only a toast.
                    if (StringUtil.isNotEmpty(usermobile)) {
                        if (StringUtil.isNotEmpty(verifyCode) && StringUtil.isNotEmpty(sessionkey)) {
                            // The next screen reads its values under the keys sessionkey and
                            // phone, and this screen is finished so back does not return to it.
                            Intent intent = new Intent(this, FindPasswordVerityActivity.class);
                            intent.putExtra("sessionkey", sessionkey);
                            intent.putExtra("phone", usermobile);
                            startActivity(intent);
                            finish();
                        } else {
                            toast(this, getString(R.string.find_password_error));
                        }
                    } else {
                        // 绑定了他人的手机。
                        setViewVisible(false);
                    }
                } else {
                    // Any state other than 1 shows the server's own message text.
                    toast(this, responseStatus.msg);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Stays empty for the back button and unknown views, and is still passed to
        // sendAnalyticsEvents at the end.
        String eventId = "";
        switch (v.getId()) {

            case R.id.top_view_back:
                finish();
                break;

            case R.id.verity_submit:
                mPhone = verity_edittext_hint.getText().toString();
                // Empty input sends no request, but the click is still recorded below.
                if (StringUtil.isNotEmpty(mPhone)) {
                    // Registration happens here rather than in onCreate, so the activity receives
                    // no replies before the first submit.
                    mLoginModel.addResponseListener(this);
                    mLoginModel.findPwSendVerify(mPhone, FIND_PASS_WORD_SEND_VERIFY);
                }
                eventId = getString(R.string.find_password_verify_code);
                break;

            case R.id.btn_find_password_from_pc:

                eventId = getString(R.string.find_password_verify_code_from_pc);
                // 跳转电脑网页
                Intent intent = new Intent(this, PayWebActivity.class);
                // Flag 5 and the page address travel as extras, and this screen is finished before
                // the web page shows.
                intent.putExtra("JUMP_FLAG_FROM_FLAG", 5);
                intent.putExtra("html", "http://www.store.example");
                startActivity(intent);
                finish();
                break;
            default:
                break;
        }
        sendAnalyticsEvents(this,eventId);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent carrying FLAG_ACTIVITY_CLEAR_TOP closes this instance instead of reusing
        // it; intents without that flag leave it running.
        int flag = intent.getFlags();
        if ((flag&Intent.FLAG_ACTIVITY_CLEAR_TOP)!=0) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        setViewVisible(true);
        if (mLoginModel != null) {
            // Removes this destroyed activity from the model's listeners.
            mLoginModel.removeResponseListener(this);
        }

    }

    /**
     * Shows exactly one of the two panels: true selects the form, false selects the error view.
     */
    private void setViewVisible(boolean mainView) {
        if (mainView){
            mErrorView.setVisibility(View.GONE);
            mNormalView.setVisibility(View.VISIBLE);
        } else {
            mErrorView.setVisibility(View.VISIBLE);
            mNormalView.setVisibility(View.GONE);
        }
    }
}
