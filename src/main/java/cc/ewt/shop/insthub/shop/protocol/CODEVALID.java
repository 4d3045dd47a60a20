/*
 * Wraps a single code value read from and written to the JSON key "code"; a null input to fromJson
 * returns null.
 */
package cc.ewt.shop.insthub.shop.protocol;

import cc.ewt.shop.external.activeandroid.Model;

import org.json.JSONException;
import org.json.JSONObject;

public class CODEVALID extends Model {

	public String code;

	/**
	 * A missing "code" key gives an empty string rather than null.
	 */
	public static CODEVALID fromJson(JSONObject jsonObject) throws JSONException {
        CODEVALID localItem = null;

        if (null == jsonObject) {
            return null;
        } else {
            localItem = new CODEVALID();
        }

        localItem.code = jsonObject.optString("code");
        return localItem;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject localItemObject = new JSONObject();

        localItemObject.put("code", code);
        return localItemObject;
    }

}
