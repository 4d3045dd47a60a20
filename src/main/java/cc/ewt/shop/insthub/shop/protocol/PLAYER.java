/*
 * Stores an image, link, id and name record as a table row. It is filled from capitalised server
 * keys and written back under a separate set of lowercase keys.
 */
package cc.ewt.shop.insthub.shop.protocol;

import cc.ewt.shop.external.activeandroid.Model;
import cc.ewt.shop.external.activeandroid.annotation.Column;
import cc.ewt.shop.external.activeandroid.annotation.Table;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "PLAYER")
public class PLAYER extends Model implements Serializable {
	private static final long serialVersionUID = 1L;

	@Column(name = "image")
	public String image;

	@Column(name = "description")
	public String description;
	
	@Column(name = "url")
	public String url;
	
	@Column(name = "action")
	public String action;
	
	@Column(name = "action_id")
	public int action_id;
	
	@Column(name = "name")
	public String name;
	

	/**
	 * Returns null for a null object. Image, LinkUrl, Id and Name fill image, url, action_id and
	 * name, and missing keys give empty strings or 0. description and action are left null.
	 */
	public static PLAYER fromJson(JSONObject jsonObject) throws JSONException {
		PLAYER localItem = null;
		if(jsonObject == null) {
			return localItem;
		}
		else {
			localItem = new PLAYER();
			localItem.image = jsonObject.optString("Image"); // image
			localItem.url = jsonObject.optString("LinkUrl"); // url
			localItem.action_id = jsonObject.optInt("Id"); // action_id
			localItem.name = jsonObject.optString("Name");
		}

		return localItem;
	}

	/**
	 * Writes description, url, action and action_id only. A null description or action drops out
	 * of the object, and image and name are not written.
	 */
	public JSONObject toJson() throws JSONException {
		JSONObject localItemObject = new JSONObject();

		localItemObject.put("description", this.description);
		localItemObject.put("url", this.url);
		localItemObject.put("action", this.action);
		localItemObject.put("action_id", this.action_id);
		
		return localItemObject;
	}
}
