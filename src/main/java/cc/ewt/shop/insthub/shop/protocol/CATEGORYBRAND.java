/*
 * Parses a brand entry within a category from server JSON. Missing text keys become empty strings,
 * and a missing or non-numeric BCount becomes 0.
 */
package cc.ewt.shop.insthub.shop.protocol;

import cc.ewt.shop.external.activeandroid.Model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class CATEGORYBRAND extends Model implements Serializable {
	private static final long serialVersionUID = 1L;

	public String BId;
	public String BName;
	public String BPId;
	public int BCount;
    
    public static CATEGORYBRAND fromJson(JSONObject jsonObject) throws JSONException {
    	CATEGORYBRAND localItem = null;

        if (null == jsonObject) {
            return null;
        } else {
            localItem = new CATEGORYBRAND();
        }

		localItem.BId = jsonObject.optString("BId");
		localItem.BName = jsonObject.optString("BName");
		localItem.BPId = jsonObject.optString("BPId");
		localItem.BCount = jsonObject.optInt("BCount");
        
        return localItem;
    }


}
