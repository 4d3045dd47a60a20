// Stand-in for the Umeng social SDK's com.umeng.socialize.weixin.controller.UMWXHandler, what
// SocializeConfig.supportWXPlatform / supportWXCirclePlatform return. The titles are not used.
package com.umeng.socialize.weixin.controller;

public class UMWXHandler {

    public UMWXHandler setWXTitle(String title) {
        return this;
    }

    public UMWXHandler setCircleTitle(String title) {
        return this;
    }
}
