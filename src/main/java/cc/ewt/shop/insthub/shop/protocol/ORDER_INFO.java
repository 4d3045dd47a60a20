package cc.ewt.shop.insthub.shop.protocol;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The optional "order_info" object of an order. Nothing reads its fields, so it keeps the object
 * as it came, as text, and gives it back whole from toJson. Travels inside GOODORDER, which is
 * passed as a Serializable extra.
 */
public class ORDER_INFO implements Serializable {
	private static final long serialVersionUID = 1L;

	private String json;

	/**
	 * Returns null for a null object.
	 */
	public static ORDER_INFO fromJson(JSONObject jsonObject) throws JSONException {
		if (jsonObject == null) {
			return null;
		}

		ORDER_INFO localItem = new ORDER_INFO();

		localItem.json = jsonObject.toString();
		return localItem;
	}

	public JSONObject toJson() throws JSONException {
		return new JSONObject(json);
	}
}
