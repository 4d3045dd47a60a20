/*
 * Maps a category between server JSON and an ActiveAndroid table named CATEGORY. fromJson renames
 * the server keys CId, CName, CPId, CImage and CSerial to local fields. toJson writes local names
 * and leaves out childId, so its output neither matches the server keys nor round-trips through
 * fromJson.
 */
package cc.ewt.shop.insthub.shop.protocol;

import cc.ewt.shop.external.activeandroid.Model;
import cc.ewt.shop.external.activeandroid.annotation.Column;
import cc.ewt.shop.external.activeandroid.annotation.Table;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "CATEGORY")
public class CATEGORY extends Model {

	@Column(name = "CATEGORY_id")
	public String id;

	@Column(name = "name")
	public String name;

	@Column(name = "pid")
	public String pid;

	@Column(name = "cImage")
	public String cImage;

	/**
	 * Filled from the server key CSerial and never written by toJson.
	 */
	@Column(name = "childId")
	public String childId;

	/**
	 * Not a column and not filled by fromJson, so it starts empty and must be populated by whoever
	 * builds the tree.
	 */
	public ArrayList<CATEGORY> children = new ArrayList<CATEGORY>();

	public static CATEGORY fromJson(JSONObject jsonObject) throws JSONException {
		CATEGORY localItem = null;

		if (null == jsonObject) {
			return null;
		} else {
			localItem = new CATEGORY();
		}

		localItem.id = jsonObject.optString("CId");
		localItem.name = jsonObject.optString("CName");
		localItem.pid = jsonObject.optString("CPId");
		localItem.cImage = jsonObject.optString("CImage");
		localItem.childId = jsonObject.optString("CSerial");
		return localItem;
	}

	public JSONObject toJson() throws JSONException {
		JSONObject localItemObject = new JSONObject();

		localItemObject.put("id", id);
		localItemObject.put("name", name);
		localItemObject.put("pid", pid);
		localItemObject.put("cImage", cImage);
		return localItemObject;
	}

}
