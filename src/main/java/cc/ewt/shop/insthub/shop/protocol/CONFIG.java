package cc.ewt.shop.insthub.shop.protocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The shop's settings from the server: whether the shop is closed (1) and the service phone.
 */
public class CONFIG {

	public int shop_closed;
	public String service_phone;

	/**
	 * Missing keys give 0 and "".
	 */
	public static CONFIG fromJson(JSONObject jsonObject) throws JSONException {
		if (jsonObject == null) {
			return null;
		}

		CONFIG localItem = new CONFIG();

		localItem.shop_closed = jsonObject.optInt("shop_closed");
		localItem.service_phone = jsonObject.optString("service_phone");
		return localItem;
	}
}
