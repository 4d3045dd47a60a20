/*
 * Loads the shop configuration for the current session and opens the closed-shop screen when the
 * server says the shop is closed. getConfig posts the session as JSON under a "json" parameter.
 * The callback first hands the reply to the inherited callback, then stores the parsed data in
 * config, and from finally always notifies listeners through OnMessageResponse with returnType.
 * The last model built with a Context is published as a static instance.
 */
package cc.ewt.shop.insthub.shop.model;

import android.content.Context;
import android.content.Intent;

import com.androidquery.callback.AjaxStatus;
import cc.ewt.shop.insthub.BeeFramework.model.BaseModel;
import cc.ewt.shop.insthub.BeeFramework.model.BeeCallback;
import cc.ewt.shop.insthub.shop.ProtocolConst;
import cc.ewt.shop.insthub.shop.activity.AppOutActivity;
import cc.ewt.shop.insthub.shop.protocol.CONFIG;
import cc.ewt.shop.insthub.shop.protocol.SESSION;
import cc.ewt.shop.insthub.shop.protocol.STATUS;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigModel extends BaseModel {

    /**
     * Set only by the Context constructor, so getInstance returns null until such a model exists,
     * and each later one replaces the earlier.
     */
    private static ConfigModel instance;

    public static ConfigModel getInstance() {
        return instance;
    }

    public ConfigModel() {
        super();
    }


    public ConfigModel(Context context) {
        super(context);
        instance = this;
    }

    /**
     * Replaced only on state 1; a failed request keeps the previous value, which starts out null.
     */
    public CONFIG config;

    public void getConfig(final int returnType) {

        String url = getHttpHost(false) + "/" + ProtocolConst.CONFIG;

        BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
            public void callback(String url, JSONObject jo, AjaxStatus status) {
                try {
                    ConfigModel.this.callback(url, jo, status);

                    STATUS statusModel = STATUS.fromJson(jo);
                    if (statusModel != null && 1 == statusModel.state) {

                        JSONObject dataJsonObject = jo.optJSONObject("data");
                        config = CONFIG.fromJson(dataJsonObject);

                        // A shop_closed of 1 starts AppOutActivity from the model's context,
                        // passing extra "flag" = 1.
                        if (config.shop_closed == 1) {
                            Intent intent = new Intent(mContext, AppOutActivity.class);
                            intent.putExtra("flag", 1);
                            mContext.startActivity(intent);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        OnMessageResponse(url, jo, status, returnType);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };

        SESSION session = SESSION.getInstance();
        JSONObject param = new JSONObject();
        Map<String, String> params = new HashMap<String, String>();
        // If adding the session fails the error is ignored and the request carries an empty JSON
        // object.
        try {
            param.put("session", session.toJson());
        } catch (JSONException e) {
        }
        params.put("json", param.toString());
        cb.url(url).type(JSONObject.class).params(params);
        aq.ajax(cb);
    }
}
