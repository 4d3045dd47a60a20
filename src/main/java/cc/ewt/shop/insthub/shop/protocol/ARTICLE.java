/*
 * Parses an article from server JSON using the keys AId, ATitle, AContent and AContentUrl. toJson
 * writes a different set of keys (short_title, id, title), so its output cannot be read back by
 * fromJson.
 */
package cc.ewt.shop.insthub.shop.protocol;

import cc.ewt.shop.external.activeandroid.Model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ARTICLE extends Model implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public String AId;
	public String ATitle;
	public String AContent;
	public String AContentUrl;
	/**
	 * fromJson never fills this, so it stays null unless assigned elsewhere, and toJson then omits
	 * the key.
	 */
	public String short_title;
	
    public static ARTICLE fromJson(JSONObject jsonObject) throws JSONException {
    	ARTICLE localItem = null;

        if (null == jsonObject) {
            return null;
        } else {
            localItem = new ARTICLE();
        }

		localItem.AId = jsonObject.optString("AId");
		localItem.ATitle = jsonObject.optString("ATitle");
		localItem.AContent = jsonObject.optString("AContent");
		localItem.AContentUrl = jsonObject.optString("AContentUrl");
        
        return localItem;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject localItemObject = new JSONObject();

        localItemObject.put("short_title", short_title);
        localItemObject.put("id", AId);
        localItemObject.put("title", ATitle);
        return localItemObject;
    }

}
