/*
 * Holds a whole-number minimum and maximum price and copies both to and from JSON under the same
 * keys. Unlike most row classes here, it has no Table annotation.
 */
package cc.ewt.shop.insthub.shop.protocol;

import cc.ewt.shop.external.activeandroid.Model;
import cc.ewt.shop.external.activeandroid.annotation.Column;

import org.json.JSONException;
import org.json.JSONObject;

public class PRICE_RANGE extends Model {
	@Column(name = "price_min")
	public int price_min;

	@Column(name = "price_max")
	public int price_max;

	/**
	 * Returns null for a null object. A missing bound becomes 0, so the input price_min 100 with
	 * no price_max gives min 100 and max 0.
	 */
	public static PRICE_RANGE fromJson(JSONObject jsonObject) throws JSONException {
		PRICE_RANGE localItem = null;
		if(jsonObject == null) {
			return localItem;
		}
		else {
			localItem = new PRICE_RANGE();
			localItem.price_min = jsonObject.optInt("price_min");
			localItem.price_max = jsonObject.optInt("price_max");
		}
		return localItem;
	}
	
    public JSONObject toJson() throws JSONException {
        JSONObject localItemObject = new JSONObject();
        localItemObject.put("price_min", this.price_min);
        localItemObject.put("price_max", this.price_max);
        return localItemObject;
    }
}
