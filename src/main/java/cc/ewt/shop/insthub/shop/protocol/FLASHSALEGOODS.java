package cc.ewt.shop.insthub.shop.protocol;

import cc.ewt.shop.insthub.shop.utils.StringUtil;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class FLASHSALEGOODS extends EVENTGOODS implements Serializable {
 
	private static final long serialVersionUID = 1L;

	public String ServerTime;

	/**
	 * This is static, so it hides EVENTGOODS.fromJson rather than overriding it, and the class
	 * named in the call picks which one runs. Use flashSaleFromJson to get the subtype.
	 */
	public static EVENTGOODS fromJson(JSONObject json) throws JSONException {
		return flashSaleFromJson(json);
	}

	public static FLASHSALEGOODS flashSaleFromJson(JSONObject json) throws JSONException {
		if (json == null) {
			return null;
		}

		FLASHSALEGOODS item = new FLASHSALEGOODS();
		item.id = json.optString("ProductId");
		item.name = json.optString("Name");
		item.image = json.optString("Image");
		item.summary = json.optString("Summary");
		item.marketprice = json.optString("MarketPrice");
		item.price = json.optString("Price");
		item.begintime = StringUtil.getJsonTime(json.getString("BeginTime"));
		item.endtime = StringUtil.getJsonTime(json.getString("EndTime"));
		// ServerTime is also required; without it, parsing throws.
		item.ServerTime = StringUtil.getJsonTime(json.getString("ServerTime"));
		return item;
	}
}
