/*
 * Collects free-text feedback and submits it through UserInfoModel.feedBack with the stored user
 * login and a fixed title string. Text is sent only when it is non-empty and at most 2000
 * characters long; any other input shows a toast. The model answers through OnMessageResponse with
 * the FEED_BACK code, and a state-1 reply shows a success toast and closes the screen.
 */
package cc.ewt.shop.insthub.shop.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cc.ewt.shop.R;
import com.androidquery.callback.AjaxStatus;
import cc.ewt.shop.insthub.BeeFramework.activity.BaseActivity;
import cc.ewt.shop.insthub.BeeFramework.model.BusinessResponse;
import cc.ewt.shop.insthub.shop.model.UserInfoModel;
import cc.ewt.shop.insthub.shop.protocol.STATUS;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈
 */
public class FeedBackActivity extends BaseActivity implements View.OnClickListener, BusinessResponse {
    private final int FEED_BACK = 1;
    private ImageView back;
    private TextView title;
    private EditText content;
    private Button submit;

    private UserInfoModel  mUserInfoModel;

    private SharedPreferences mShare;
    private String mUserLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_activity);
        mActivityName = getString(R.string.feedback_activity_name);
        back = (ImageView) findViewById(R.id.top_view_back);
        title = (TextView) findViewById(R.id.top_view_text);
        submit = (Button) findViewById(R.id.feedback_submit);
        content = (EditText) findViewById(R.id.feedback_content_editText);
        title.setText(getString(R.string.feek_back_title));
        back.setOnClickListener(this);
        submit.setOnClickListener(this);
        mShare = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        // The login comes from the userInfo preferences and is an empty string if not stored.
        mUserLogin = mShare.getString("userlogin", "");
        mUserInfoModel = new UserInfoModel(this);
        // Registered here and removed in onDestroy.
        mUserInfoModel.addResponseListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_view_back:
                finish();
                break;
            case R.id.feedback_submit:
                String con = content.getText().toString();
                // Example: 2000 characters are submitted, 2001 show the too-long toast, and empty
                // text shows the no-length toast.
                if (con != null && !con.isEmpty() && con.length() <= 2000) {
                    // The other feedback fields are passed as null; only the login, title, text
                    // and request code are filled.
                    mUserInfoModel.feedBack(mUserLogin, null, null, null, getString(R.string.feek_back_title_msg), con, null, FEED_BACK);
                } else if (con.length() > 2000) {
                    toast(FeedBackActivity.this, getString(R.string.feek_back_too_long));
                } else {
                    toast(FeedBackActivity.this, getString(R.string.feek_back_no_length));
                }
                // The analytics event is sent on every tap, whether or not a request went out.
                sendAnalyticsEvents(this, getString(R.string.feek_back_submit));
                break;
            default:
                break;
        }
    }

    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status,
                                  int returnType) throws JSONException {
        if (returnType == FEED_BACK) {
            STATUS responseState = STATUS.fromJson(jo);
            // A failed reply shows nothing and keeps the screen open with the typed text.
            if (responseState != null && responseState.state == 1) {
                toast(FeedBackActivity.this, getString(R.string.feek_back_success));
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters so the model no longer calls back after the activity is destroyed.
        if (mUserInfoModel != null) {
            mUserInfoModel.removeResponseListener(this);
        }

    }
}
