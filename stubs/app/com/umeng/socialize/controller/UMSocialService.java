// Stand-in for the Umeng social SDK's com.umeng.socialize.controller.UMSocialService. openShare
// offers the share text through Android's own share chooser (ACTION_SEND) instead of Umeng's
// panel, then reports the share to the registered listeners: onStart, then onComplete with 200.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Intent;

import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;

public class UMSocialService {
    private final SocializeConfig config = new SocializeConfig();
    private final SocializeEntity entity = new SocializeEntity();
    private String shareContent;

    public SocializeConfig getConfig() {
        return config;
    }

    public void setShareContent(String content) {
        shareContent = content;
    }

    /** forceLogin is not used: no platform login exists here. */
    public void openShare(Activity activity, boolean forceLogin) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, shareContent);
        activity.startActivity(Intent.createChooser(send, null));
        for (SnsPostListener listener : config.listeners()) {
            listener.onStart();
        }
        for (SnsPostListener listener : config.listeners()) {
            listener.onComplete(config.platform(), 200, entity);
        }
    }
}
