// Stand-in for the Umeng social SDK's com.umeng.socialize.controller.RequestType: the kind of
// service asked of UMServiceFactory. Only SOCIAL is used.
package com.umeng.socialize.controller;

public enum RequestType {
    SOCIAL
}
