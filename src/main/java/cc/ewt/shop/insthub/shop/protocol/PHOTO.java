package cc.ewt.shop.insthub.shop.protocol;

import cc.ewt.shop.external.activeandroid.Model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A goods picture (the img of SIMPLEGOODS). Serializable because SIMPLEGOODS is.
 */
public class PHOTO extends Model implements Serializable {
	private static final long serialVersionUID = 1L;

	public String url;

	public JSONObject toJson() throws JSONException {
		JSONObject localItemObject = new JSONObject();
		localItemObject.put("url", this.url);
		return localItemObject;
	}
}
