package cc.ewt.shop.insthub.shop.model;

import android.content.Context;
import android.net.Uri;

import cc.ewt.shop.insthub.BeeFramework.model.BaseModel;
import cc.ewt.shop.insthub.shop.ProtocolConst;

import java.util.HashMap;
import java.util.Map;


/**
 * Log in and out, and find a lost password (send a code, check it, set the new password). Every
 * reply, a missing one too, goes to the listeners with the caller's returnType; the screens read
 * the reply themselves.
 */
public class LoginModel extends BaseModel {

    public LoginModel(Context context) {
        super(context);
    }

    /**
     * 登录: account is the login name, the phone or the e-mail. Sent as a POST form (u, password),
     * so the password stays out of the URL.
     */
    public void login(String account, String password, final int returnType) {
        String url = getHttpHost(true) + ProtocolConst.LOGIN;

        Map<String, String> params = new HashMap<String, String>();
        params.put("u", account);
        params.put("password", password);
        send(url, params, returnType);
    }

    /**
     * 退出登录: the server ends the session of clientkey.
     */
    public void logout(String uid, String clientkey, final int returnType) {
        String url = getHttpHost(true) + ProtocolConst.LOGOUT + Uri.encode(uid)
                + "&clientkey=" + Uri.encode(clientkey);
        send(url, null, returnType);
    }

    /**
     * 找回密码, step 1: the server sends a code to the phone bound to account and replies with
     * the session key, the login and the phone.
     */
    public void findPwSendVerify(String account, final int returnType) {
        String url = getHttpHost(true) + ProtocolConst.FIND_PASSWORD_VERIFY + Uri.encode(account);
        send(url, null, returnType);
    }

    /**
     * 找回密码, step 2: checks the code sent to phone.
     */
    public void findPw(String phone, String code, String sessionkey, final int returnType) {
        String url = getHttpHost(true) + ProtocolConst.FIND_PASSWORD + "&u=" + Uri.encode(phone)
                + ProtocolConst.VERIFYCODESECOND + Uri.encode(code)
                + ProtocolConst.VERIFYSESSION + Uri.encode(sessionkey);
        send(url, null, returnType);
    }

    /**
     * 重置密码, step 3: the new password of the phone checked in step 2 (POST form u, password).
     */
    public void resetPw(String phone, String password, final int returnType) {
        String url = getHttpHost(true) + ProtocolConst.RESET_PASSWORD;

        Map<String, String> params = new HashMap<String, String>();
        params.put("u", phone);
        params.put("password", password);
        send(url, params, returnType);
    }
}
