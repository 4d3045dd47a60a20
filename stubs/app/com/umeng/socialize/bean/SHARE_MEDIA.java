// Stand-in for the Umeng social SDK's com.umeng.socialize.bean.SHARE_MEDIA: the share platforms
// the app names.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    QQ, QZONE, WEIXIN, WEIXIN_CIRCLE, SINA, RENREN, DOUBAN, EMAIL, SMS
}
