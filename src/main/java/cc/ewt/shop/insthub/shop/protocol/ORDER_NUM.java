package cc.ewt.shop.insthub.shop.protocol;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's order counts, one per order list of the profile: unpaid (list "0"), delivering
 * (list "3": paid, to ship or on the way), closed (list "9": closed, cancelled or completed) and
 * after_sales (list "4": repair, return and exchange applications). Travels inside USER, which is
 * passed as a Serializable extra.
 */
public class ORDER_NUM implements Serializable {
	private static final long serialVersionUID = 1L;

	public int unpaid;
	public int delivering;
	public int closed;
	public int after_sales;

	/**
	 * Missing keys give 0.
	 */
	public static ORDER_NUM fromJson(JSONObject jsonObject) throws JSONException {
		if (jsonObject == null) {
			return null;
		}

		ORDER_NUM localItem = new ORDER_NUM();

		localItem.unpaid = jsonObject.optInt("unpaid");
		localItem.delivering = jsonObject.optInt("delivering");
		localItem.closed = jsonObject.optInt("closed");
		localItem.after_sales = jsonObject.optInt("after_sales");
		return localItem;
	}

	public JSONObject toJson() throws JSONException {
		JSONObject localItemObject = new JSONObject();

		localItemObject.put("unpaid", unpaid);
		localItemObject.put("delivering", delivering);
		localItemObject.put("closed", closed);
		localItemObject.put("after_sales", after_sales);
		return localItemObject;
	}
}
