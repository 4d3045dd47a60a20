/*
 * Maps a child category between server JSON and an ActiveAndroid table named CHILDCATEGORY.
 * fromJson reads CId, CName, CPId and CSerial into id, name, pid and serial. toJson writes those
 * four fields under the local names, not the server keys.
 */
package cc.ewt.shop.insthub.shop.protocol;

import cc.ewt.shop.external.activeandroid.Model;
import cc.ewt.shop.external.activeandroid.annotation.Column;
import cc.ewt.shop.external.activeandroid.annotation.Table;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "CHILDCATEGORY")
public class CHILDCATEGORY extends Model {

	@Column(name = "CHILDCATEGORY_id")
	public String id;

	@Column(name = "name")
	public String name;

	@Column(name = "pid")
	public String pid;

	@Column(name = "serial")
	public String serial;

	/**
	 * Not a column and not filled by fromJson; it starts empty, and nesting is left to the caller.
	 */
	public ArrayList<CHILDCATEGORY> children = new ArrayList<CHILDCATEGORY>();

	public static CHILDCATEGORY fromJson(JSONObject jsonObject)
			throws JSONException {
		CHILDCATEGORY localItem = null;

		if (null == jsonObject) {
			return null;
		} else {
			localItem = new CHILDCATEGORY();
		}

		localItem.id = jsonObject.optString("CId");
		localItem.name = jsonObject.optString("CName");
		localItem.pid = jsonObject.optString("CPId");
		localItem.serial = jsonObject.optString("CSerial");
		return localItem;
	}

	public JSONObject toJson() throws JSONException {
		JSONObject localItemObject = new JSONObject();

		localItemObject.put("id", id);
		localItemObject.put("name", name);
		localItemObject.put("pid", pid);
		localItemObject.put("serial", serial);
		return localItemObject;
	}

}
