// Stand-in for the Umeng social SDK's single-sign-on handler (imported by the app as
// com.umeng.socialize.controller.UMSsoHandler). No sign-on is ever started, so the result it is
// given is dropped.
package com.umeng.socialize.controller;

import android.content.Intent;

public class UMSsoHandler {

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
