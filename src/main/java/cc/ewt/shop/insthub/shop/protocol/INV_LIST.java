/*
 * Holds an id and value pair as a table row and converts it to and from JSON under the keys id and
 * value, so passing toJson output back to fromJson gives the same strings.
 */
package cc.ewt.shop.insthub.shop.protocol;

import cc.ewt.shop.external.activeandroid.Model;
import cc.ewt.shop.external.activeandroid.annotation.Column;
import cc.ewt.shop.external.activeandroid.annotation.Table;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "INV_LIST")
public class INV_LIST extends Model implements Serializable {
	private static final long serialVersionUID = 1L;

	@Column(name = "INV_LIST_id", unique = true)
	public String id;
	@Column(name = "value")
	public String value;
	
	public INV_LIST() {}
	
	public INV_LIST(String id, String value) {
		this.id = id;
		this.value = value;
	}

	/**
	 * Returns null for a null object; otherwise a missing key leaves that field as an empty string
	 * rather than null.
	 */
	public static INV_LIST fromJson(JSONObject jsonObject) throws JSONException {
		INV_LIST localItem = null;
		if(jsonObject == null) {
			return localItem;
		}
		else {
			localItem = new INV_LIST();
			localItem.id = jsonObject.optString("id"); // id
			localItem.value = jsonObject.optString("value");
		}
		return localItem;
	}

	public JSONObject toJson() throws JSONException {
		JSONObject localItemObject = new JSONObject();
		// A null field is dropped from the object, since put with a null value removes the key.
		localItemObject.put("id", this.id);
		localItemObject.put("value", this.value);

		return localItemObject;
	}
}
