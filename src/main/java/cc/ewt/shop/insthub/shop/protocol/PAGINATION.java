package cc.ewt.shop.insthub.shop.protocol;

import cc.ewt.shop.external.activeandroid.Model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The page a list request asks for: page counts from 1, count is the page size.
 */
public class PAGINATION extends Model {

	public int page;

	public int count;

	public JSONObject toJson() throws JSONException {
		JSONObject localItemObject = new JSONObject();
		localItemObject.put("page", this.page);
		localItemObject.put("count", this.count);
		return localItemObject;
	}
}
