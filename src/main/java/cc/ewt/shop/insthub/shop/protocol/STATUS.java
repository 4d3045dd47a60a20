/*
 * Holds a response status, with a state, an error code, a message and data, as a table row, and
 * converts it to and from JSON using matching keys.
 */
package cc.ewt.shop.insthub.shop.protocol;

import cc.ewt.shop.external.activeandroid.Model;
import cc.ewt.shop.external.activeandroid.annotation.Column;
import cc.ewt.shop.external.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "STATUS")
public class STATUS extends Model {
	@Column(name = "state")
	public int state;
	@Column(name = "errcode")
	public int errcode;
	@Column(name = "msg")
	public String msg;
	@Column(name = "data")
	public String data;
	/**
	 * Returns null for a null object. A missing state or errcode becomes 0, and a missing text
	 * field becomes an empty string. data is read as a string, so an object or array there is kept
	 * as its JSON text and would need parsing again.
	 */
	public static STATUS fromJson(JSONObject jsonObject) throws JSONException {
		STATUS localItem = null;
		if(jsonObject == null) {
			return localItem;
		}
		else {
			localItem = new STATUS();
			localItem.state = jsonObject.optInt("state");
			localItem.errcode = jsonObject.optInt("errcode");
			localItem.msg = jsonObject.optString("msg");
			localItem.data = jsonObject.optString("data");
		}
		return localItem;
	}
	
    public JSONObject toJson() throws JSONException {
        JSONObject localItemObject = new JSONObject();
        localItemObject.put("state", this.state);
        localItemObject.put("errcode", this.errcode);
        localItemObject.put("msg", this.msg);
        localItemObject.put("data", this.data);


        return localItemObject;
    }
}
