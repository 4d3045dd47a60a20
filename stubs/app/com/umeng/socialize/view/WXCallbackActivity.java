// Stand-in for the Umeng social SDK's com.umeng.socialize.view.WXCallbackActivity, the activity
// WeChat calls back into after a share. Nothing calls back here; it is a plain Activity.
package com.umeng.socialize.view;

import android.app.Activity;

public class WXCallbackActivity extends Activity {
}
