package cc.ewt.shop.insthub.shop.protocol;

import cc.ewt.shop.external.activeandroid.Model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The "paginated" object of a list reply: more is 1 while another page exists, 0 on the last one.
 */
public class PAGINATED extends Model {

	public int more;

	/**
	 * A null object yields null. A missing more reads as 0.
	 */
	public static PAGINATED fromJson(JSONObject jsonObject) throws JSONException {
		PAGINATED localItem = null;
		if (jsonObject == null) {
			return localItem;
		} else {
			localItem = new PAGINATED();
			localItem.more = jsonObject.optInt("more");
		}
		return localItem;
	}
}
