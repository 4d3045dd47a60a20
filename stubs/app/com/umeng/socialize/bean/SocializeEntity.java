// Stand-in for the Umeng social SDK's com.umeng.socialize.bean.SocializeEntity: the shared
// content's record handed to SnsPostListener.onComplete. It carries nothing here.
package com.umeng.socialize.bean;

public class SocializeEntity {
}
