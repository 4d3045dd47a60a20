/*
 * Sends the user-related server requests: fetching the profile, posting feedback, uploading a head
 * image and checking the system version. Each request goes through the inherited aq instance with
 * the progress dialog mPd and carries a BeeCallback. That callback first hands the response to the
 * base class callback. It then calls OnMessageResponse with the caller's returnType in a finally
 * block, so listeners are notified even when parsing throws. Only getUserInfo changes this model's
 * state, by parsing and saving the shared user field; the other three methods leave the response
 * to whoever handles OnMessageResponse.
 */
package cc.ewt.shop.insthub.shop.model;

import android.content.Context;
import android.net.Uri;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import cc.ewt.shop.insthub.BeeFramework.model.BaseModel;
import cc.ewt.shop.insthub.BeeFramework.model.BeeCallback;
import cc.ewt.shop.insthub.shop.ProtocolConst;
import cc.ewt.shop.insthub.shop.protocol.STATUS;
import cc.ewt.shop.insthub.shop.protocol.USER;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoModel extends BaseModel {

    public static final int RANK_LEVEL_NORMAL = 0;
    public static final int RANK_LEVEL_VIP = 1;

    /**
     * Holds the last profile parsed by getUserInfo; if a later fetch fails or throws before
     * assignment, the previous value stays in place.
     */
    public USER user;

    public UserInfoModel(Context context) {
        super(context);
    }//构造

    /**
     * 获取用户信息
     */
    public void getUserInfo(String uid, String clientkey, final int returnType) {

        // The query string is built by plain concatenation: host, USERINFO path, USERINFO_PARAM,
        // then uid, then "&clientkey=" and clientkey, with both values appended exactly as given.
        String url = "";
        url += getHttpHost(true);
        url += ProtocolConst.USERINFO;

        url += ProtocolConst.USERINFO_PARAM;
        url += uid;
        url += "&clientkey=";
        url += clientkey;

        BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject jo, AjaxStatus status) {
                try {
                    // The base class sees the raw response before any parsing, so its handling
                    // runs even when the parsing below throws.
                    UserInfoModel.this.callback(url, jo, status);
                    STATUS sts = STATUS.fromJson(jo);
                    // Only a state of 1 leads to parsing; any other state leaves user unchanged
                    // but still reaches OnMessageResponse.
                    if (sts.state == 1) {
                        // The "data" member is read as a string and parsed again as JSON; if it is
                        // missing or not valid JSON, a JSONException skips the assignment and
                        // save.
                        JSONObject u = new JSONObject(jo.getString("data"));
                        if (u != null)
                            user = USER.fromJson(u);
                        // save persists the parsed profile through the Model base class, so it is
                        // stored locally as well as kept in memory.
                        if (user != null)
                            user.save();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        // Runs in finally, so the caller's listener is notified with returnType
                        // whether parsing succeeded or not.
                        UserInfoModel.this.OnMessageResponse(url, jo, status, returnType);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        cb.url(url).type(JSONObject.class);

        aq.progress(mPd).ajax(cb);
    }

     /**
      * Posts feedback as form parameters. Only title and content are passed through Uri.encode, so
      * they arrive percent-encoded inside the POST body, while the other fields are sent as given.
      */
     public void feedBack (String UserLogin, String fromSys,String fromUrl, String fromSysName, String title,String content, String Contact,final int returnType) {
        String url = "";
        url += getHttpHost(true);
        url += ProtocolConst.USER_FEED_BACK;

        BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject jo, AjaxStatus status) {
                try {
                    UserInfoModel.this.callback(url, jo, status);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        UserInfoModel.this.OnMessageResponse(url, jo, status, returnType);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };

        Map<String, String> params = new HashMap<String, String>();
        params.put("UserLogin", UserLogin);
        params.put("fromSys", fromSys);
        params.put("fromUrl", fromUrl);
        params.put("fromSysName", fromSysName);
        params.put("title", Uri.encode(title));
        params.put("content", Uri.encode(content));
        params.put("Contact", Contact);
        // Every feedback request carries debug set to "1"; no argument changes it.
        params.put("debug", "1");
        cb.url(url).type(JSONObject.class).params(params);
        cb.method(AQuery.METHOD_POST);
        aq.progress(mPd).ajax(cb);
    }


    /**
     * Posts the login, client key and a File built from filePath to the head-image endpoint. The
     * caller learns of the result only through OnMessageResponse.
     */
    public void uploadHeadImage(String clientkey, String UserLogin,
                                String filePath, final int returnType) {

        String url = "";

        url += getHttpHost(true);
        url += ProtocolConst.USER_UPLOAD_HEAD_IMAGE;

        BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject jo, AjaxStatus status) {
                try {
                    UserInfoModel.this.callback(url, jo, status);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        UserInfoModel.this.OnMessageResponse(url, jo, status,
                                returnType);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };

        // Values are typed Object rather than String so the File can sit in the same map as the
        // string fields.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("UserLogin", UserLogin);
        params.put("clientkey", clientkey);
        // new File does not check that the path exists; a bad path only surfaces when the request
        // is sent.
        params.put("file", new File(filePath));

        cb.url(url).type(JSONObject.class).params(params);
        System.out.println(url);
        cb.method(AQuery.METHOD_POST);
        aq.progress(mPd).ajax(cb);
    }

    /**
     * Fetches the version-upgrade endpoint with a plain GET and no parameters.
     */
    public void versionUpdate(final int returnType){
        String url = "";
        // Passes false to getHttpHost, where the other three requests pass true, so the host may
        // differ from theirs.
        url += getHttpHost(false);
        url += ProtocolConst.SYSTEM_VERSION_UPGRADE;
        BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject jo, AjaxStatus status) {
                try {
                    UserInfoModel.this.callback(url, jo, status);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        UserInfoModel.this.OnMessageResponse(url, jo, status, returnType);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        cb.url(url).type(JSONObject.class);

        aq.progress(mPd).ajax(cb);
    }
}
