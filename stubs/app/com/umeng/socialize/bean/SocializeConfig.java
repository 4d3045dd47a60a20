// Stand-in for the Umeng social SDK's com.umeng.socialize.bean.SocializeConfig, the share service's
// settings (UMSocialService.getConfig()). It keeps the registered share listeners and the platform
// order, which openShare reports to; the other settings are taken and not used.
package com.umeng.socialize.bean;

import android.app.Activity;
import android.content.Context;

import com.umeng.socialize.controller.UMSsoHandler;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SocializeConfig {
    private final List<SnsPostListener> listeners = new ArrayList<SnsPostListener>();
    private final List<SHARE_MEDIA> platformOrder = new ArrayList<SHARE_MEDIA>();

    public void supportQQPlatform(Activity activity, String targetUrl) {
    }

    public void setSsoHandler(UMSsoHandler handler) {
    }

    /** No sign-on is ever started, so no request code has a handler. */
    public UMSsoHandler getSsoHandler(int requestCode) {
        return null;
    }

    public void removePlatform(SHARE_MEDIA... platforms) {
    }

    public void setPlatformOrder(SHARE_MEDIA... platforms) {
        platformOrder.clear();
        platformOrder.addAll(Arrays.asList(platforms));
    }

    public UMWXHandler supportWXPlatform(Context context, String appId, String contentUrl) {
        return new UMWXHandler();
    }

    public UMWXHandler supportWXCirclePlatform(Context context, String appId, String contentUrl) {
        return new UMWXHandler();
    }

    public void registerListener(SnsPostListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /** The real SDK's spelling. */
    public void unregisterLisreners(SnsPostListener... remove) {
        listeners.removeAll(Arrays.asList(remove));
    }

    /** The registered listeners, as a copy (a listener may unregister while being told). */
    public List<SnsPostListener> listeners() {
        return new ArrayList<SnsPostListener>(listeners);
    }

    /** The platform a share is reported under: the first of the order, or null when none is set. */
    public SHARE_MEDIA platform() {
        return platformOrder.isEmpty() ? null : platformOrder.get(0);
    }
}
