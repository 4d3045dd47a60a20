/*
 * Copies seven fields between a JSON object and a Model row whose table annotation names PAYMENT,
 * using the same keys in both directions.
 */
package cc.ewt.shop.insthub.shop.protocol;

import cc.ewt.shop.external.activeandroid.Model;
import cc.ewt.shop.external.activeandroid.annotation.Column;
import cc.ewt.shop.external.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "PAYMENT")
public class VERSIONINFO extends Model
{
	public @Column(name = "packageName") String	packageName;
	public @Column(name = "versionCode") String	versionCode;
	public @Column(name = "versionName") String	versionName;
	public @Column(name = "isUpgrade") boolean	isUpgrade;
	public @Column(name = "fileUrl") String		fileUrl;
	public @Column(name = "appSize") String		appSize;
	public @Column(name = "remark") String			remark;
	
	/**
	 * Missing keys read as empty strings and false; versionCode is kept as text, so a numeric code
	 * in the JSON arrives as its string form.
	 */
	public static VERSIONINFO fromJson(JSONObject jsonObject) throws JSONException
	{
		if (jsonObject == null)
			return null;

		VERSIONINFO localItem = new VERSIONINFO();

		localItem.packageName = jsonObject.optString("packageName");
		localItem.versionCode = jsonObject.optString("versionCode");
		localItem.versionName = jsonObject.optString("versionName");
		localItem.isUpgrade = jsonObject.optBoolean("isUpgrade");
		localItem.fileUrl = jsonObject.optString("fileUrl");
		localItem.appSize = jsonObject.optString("appSize");
		localItem.remark = jsonObject.optString("remark");

		return localItem;
	}

	/**
	 * Writes the same seven keys fromJson reads, so its output parses back to equal fields; a null
	 * field on a fresh instance drops its key, since put with null removes it.
	 */
	public JSONObject toJson() throws JSONException
	{
		JSONObject localItemObject = new JSONObject();

		localItemObject.put("packageName",packageName);
		localItemObject.put("versionCode",versionCode);
		localItemObject.put("versionName",versionName);
		localItemObject.put("isUpgrade",isUpgrade);
		localItemObject.put("fileUrl", fileUrl);
		localItemObject.put("appSize", appSize);
		localItemObject.put("remark", remark);
		return localItemObject;
	}
}
