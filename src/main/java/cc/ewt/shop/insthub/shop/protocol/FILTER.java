package cc.ewt.shop.insthub.shop.protocol;

import cc.ewt.shop.external.activeandroid.Model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The conditions of a goods list, passed between screens as JSON text. fromJson reads the keys
 * toJson writes; an absent key leaves its field null.
 */
public class FILTER extends Model {

	public String keywords;

	public String category_id;

	public PRICE_RANGE price_range;

	public String brand_id;

	public String sort_by;

	public static FILTER fromJson(JSONObject jsonObject) throws JSONException {
		FILTER localItem = null;
		if (jsonObject == null) {
			return localItem;
		} else {
			localItem = new FILTER();
			localItem.keywords = jsonObject.has("keywords") ? jsonObject.optString("keywords") : null;
			localItem.category_id = jsonObject.has("category_id") ? jsonObject.optString("category_id") : null;
			localItem.price_range = PRICE_RANGE.fromJson(jsonObject.optJSONObject("price_range"));
			localItem.brand_id = jsonObject.has("brand_id") ? jsonObject.optString("brand_id") : null;
			localItem.sort_by = jsonObject.has("sort_by") ? jsonObject.optString("sort_by") : null;
		}
		return localItem;
	}

	/**
	 * Null fields are left out.
	 */
	public JSONObject toJson() throws JSONException {
		JSONObject localItemObject = new JSONObject();
		localItemObject.put("keywords", this.keywords);
		localItemObject.put("category_id", this.category_id);
		if (this.price_range != null) {
			localItemObject.put("price_range", this.price_range.toJson());
		}
		localItemObject.put("brand_id", this.brand_id);
		localItemObject.put("sort_by", this.sort_by);
		return localItemObject;
	}
}
