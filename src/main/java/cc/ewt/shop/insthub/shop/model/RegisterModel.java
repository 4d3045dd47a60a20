package cc.ewt.shop.insthub.shop.model;

import android.content.Context;
import android.net.Uri;

import cc.ewt.shop.insthub.BeeFramework.model.BaseModel;
import cc.ewt.shop.insthub.shop.ProtocolConst;

import java.util.HashMap;
import java.util.Map;


/**
 * Register by phone: send a code, check it, then set the password. The "fast" calls register
 * (or find) the phone's account and log it in when the code checks, with no password. Every
 * reply, a missing one too, goes to the listeners with the caller's returnType.
 */
public class RegisterModel extends BaseModel {

    public RegisterModel(Context context) {
        super(context);
    }

    /**
     * 注册发送验证码; the reply holds the session key, the same one for every resend to a phone.
     */
    public void registerGetVerifyCode(String phone, final int returnType) {
        send(getHttpHost(true) + ProtocolConst.SIGNUPFIELDS + Uri.encode(phone), null, returnType);
    }

    /**
     * 快速注册发送验证码
     */
    public void registerGetVerifyCodeFast(String phone, final int returnType) {
        send(getHttpHost(true) + ProtocolConst.SIGNUPFIELDS_FAST + Uri.encode(phone), null, returnType);
    }

    /**
     * 注册第一步验证码验证; data.result is "1" when the code is right.
     */
    public void verifyCode(String phone, String code, String sessionkey, final int returnType) {
        send(getHttpHost(true) + ProtocolConst.VERIFYCODEFIRST + codeQuery(phone, code, sessionkey), null, returnType);
    }

    /**
     * 快速注册验证码验证; on success data holds clientkey, userlogin and usermobile.
     */
    public void verifyCodeFast(String phone, String code, String sessionkey, final int returnType) {
        send(getHttpHost(true) + ProtocolConst.VERIFYCODEFIRST_FAST + codeQuery(phone, code, sessionkey), null, returnType);
    }

    /**
     * 注册，传入密码: POST form phone, password, and verifycode and sessionkey when given (null
     * values are not sent). The server accepts a phone whose code was checked before.
     */
    public void setPassword(String password, String phone, String verifycode, String sessionkey, final int returnType) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("phone", phone);
        params.put("password", password);
        params.put("verifycode", verifycode);
        params.put("sessionkey", sessionkey);
        send(getHttpHost(true) + ProtocolConst.REGISTER_USER_SET_PASSWORD, params, returnType);
    }

    private static String codeQuery(String phone, String code, String sessionkey) {
        return Uri.encode(phone) + ProtocolConst.VERIFYCODESECOND + Uri.encode(code)
                + ProtocolConst.VERIFYSESSION + Uri.encode(sessionkey);
    }
}
