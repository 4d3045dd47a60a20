package cc.ewt.shop.insthub.shop.protocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The session in memory: the user id and the session id, sent by ConfigModel as "session".
 */
public class SESSION {

	private static SESSION instance;

	public String uid;
	public String sid;

	public static SESSION getInstance() {
		if (instance == null) {
			instance = new SESSION();
		}
		return instance;
	}

	/**
	 * A null field leaves its key out, since JSONObject.put removes the key on null.
	 */
	public JSONObject toJson() throws JSONException {
		JSONObject localItemObject = new JSONObject();

		localItemObject.put("uid", uid);
		localItemObject.put("sid", sid);
		return localItemObject;
	}
}
