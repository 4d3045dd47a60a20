// Stand-in for the Umeng social SDK's com.umeng.socialize.sso.QZoneSsoHandler (QQ zone sign-on).
// It does nothing.
package com.umeng.socialize.sso;

import android.app.Activity;

import com.umeng.socialize.controller.UMSsoHandler;

public class QZoneSsoHandler extends UMSsoHandler {

    public QZoneSsoHandler(Activity activity) {
    }
}
