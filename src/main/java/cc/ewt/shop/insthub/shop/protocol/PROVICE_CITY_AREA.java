/*
 * Stores one named area record as a table row, with its own id, a parent id, an image and child
 * data. It converts to and from JSON using matching keys for all five string fields, so a round
 * trip keeps the strings as they are.
 */
package cc.ewt.shop.insthub.shop.protocol;

import cc.ewt.shop.external.activeandroid.Model;
import cc.ewt.shop.external.activeandroid.annotation.Column;
import cc.ewt.shop.external.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "PROVICE_CITY_AREA")
public class PROVICE_CITY_AREA extends Model {
	@Column(name = "AId")
	public String AId;
	@Column(name = "AName")
	public String AName;
	@Column(name = "APId")
	public String APId;
	@Column(name = "AImage")
	public String AImage;
	@Column(name = "AChildData")
	public String AChildData;
	
	/**
	 * Returns null for a null object. Every field is read as a string, so a missing key gives an
	 * empty string, and a nested AChildData array or object is kept as its JSON text rather than
	 * parsed.
	 */
	public static PROVICE_CITY_AREA fromJson(JSONObject jsonObject) throws JSONException {
		PROVICE_CITY_AREA localItem = null;
		if(jsonObject == null) {
			return localItem;
		}
		else {
			localItem = new PROVICE_CITY_AREA();
			localItem.AId = jsonObject.optString("AId");
			localItem.AName = jsonObject.optString("AName");
			localItem.APId = jsonObject.optString("APId");
			localItem.AImage = jsonObject.optString("AImage"); // image
			localItem.AChildData = jsonObject.optString("AChildData");
		}
		return localItem;
	}
	
    public JSONObject toJson() throws JSONException {
        JSONObject localItemObject = new JSONObject();
        localItemObject.put("AId", this.AId);
        localItemObject.put("AName", this.AName);
        localItemObject.put("APId", this.APId);
        localItemObject.put("AImage", this.AImage);
        localItemObject.put("AChildData", this.AChildData);
        return localItemObject;
    }
}
