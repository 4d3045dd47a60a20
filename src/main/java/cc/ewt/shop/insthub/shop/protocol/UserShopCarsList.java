/*
 * Maps one shopping-cart line between a JSON object and a Serializable object whose fields carry
 * column annotations. fromJson reads each key with the lenient opt getters, so absent keys become
 * empty strings, zero or false, and it derives the stock count from a '&'-separated string. toJson
 * writes every field back under the same key except the stock count.
 */
package cc.ewt.shop.insthub.shop.protocol;

import cc.ewt.shop.external.activeandroid.annotation.Column;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class UserShopCarsList implements Serializable
{
	private static final long	serialVersionUID	= 1L;
	public @Column(name = "Id", unique = true) String Id;
	public @Column(name = "USCID") int USCID;
	public @Column(name = "USCUserlogin") String USCUserlogin;// 用户登陆名
	public @Column(name = "USCProductName") String USCProductName; // 产品名称
	public @Column(name = "USCProductID") int USCProductID; // 产品ID
	public @Column(name = "USCQuantity") int USCQuantity; // 数量

	public @Column(name = "USCProductImage") String USCProductImage; // 产品图片
	public @Column(name = "USCProductPrice") double USCProductPrice; // 产品价格
	public @Column(name = "USCProductSerial") String USCProductSerial; // 产品序列号
	public @Column(name = "USCProductBarCode") int USCProductBarCode; // 产品条码
	public @Column(name = "USCUrl") String USCUrl; // 产品相对名url
	/**
	 * Has no column annotation and is not written by toJson, so it lives only in memory, and a
	 * toJson then fromJson round trip leaves it at 0.
	 */
	public int USCStore; // 库存
	public @Column(name = "USCWeight") float USCWeight;// 重量
	public @Column(name = "USCPrefer") float USCPrefer;// 优惠
	public @Column(name = "USCIntegral") float USCIntegral;// 积分
	public @Column(name = "USCCoupon") float USCCoupon;// 优惠券
	public @Column(name = "USCPriceUnknow") boolean USCPriceUnknow;// 价格未知

	public static UserShopCarsList fromJson(JSONObject jsonObject) throws JSONException
	{
		// A null object yields null rather than an empty item, so callers must check the result.
		if (jsonObject == null)
			return null;
		UserShopCarsList localItem = new UserShopCarsList();
		localItem.Id = jsonObject.optString("Id");
		localItem.USCID = jsonObject.optInt("USCID");
		localItem.USCUserlogin = jsonObject.optString("USCUserlogin");
		localItem.USCProductName = jsonObject.optString("USCProductName");
		localItem.USCProductID = jsonObject.optInt("USCProductID");
		localItem.USCQuantity = jsonObject.optInt("USCQuantity");

		localItem.USCProductImage = jsonObject.optString("USCProductImage");
		// Unlike the float fields below, this read has no default: a missing or non-numeric price
		// becomes NaN, and putting NaN back in toJson throws JSONException.
		localItem.USCProductPrice = jsonObject.optDouble("USCProductPrice");

		localItem.USCProductSerial = jsonObject.optString("USCProductSerial");
		localItem.USCProductBarCode = jsonObject.optInt("USCProductBarCode");
		localItem.USCUrl = jsonObject.optString("USCUrl");
		localItem.USCWeight = (float) jsonObject.optDouble("USCWeight", 0);
		localItem.USCPrefer = (float) jsonObject.optDouble("USCPrefer", 0);
		localItem.USCIntegral = (float) jsonObject.optDouble("USCIntegral", 0);
		localItem.USCCoupon = (float) jsonObject.optDouble("USCCoupon", 0);
		localItem.USCPriceUnknow = jsonObject.optBoolean("USCPriceUnknow");
		
		// the stock count is the third '&'-separated part, possibly with a fraction; a line
		// without it has a stock of 0
		String[] store = jsonObject.optString("USCStore").split("&");
		// split drops trailing empty strings, so "a&b&" has only two parts and, like "a&b", gives
		// "0".
		String numStr = store.length > 2 && store[2].length() > 0 ? store[2] : "0";
		// Cuts at the first '.', so "x&y&12.75" gives 12; a part that is not an integer, such as
		// "x&y&.5" or "x&y&ten", makes parseInt throw NumberFormatException even though every
		// other key is read leniently.
		if(numStr.contains("."))
			localItem.USCStore = Integer.parseInt(numStr.substring(0, numStr.indexOf(".")));
		else
			localItem.USCStore = Integer.parseInt(numStr);
		
		return localItem;
	}

	/**
	 * Builds a new object on each call; a null String field, as on an instance not filled by
	 * fromJson, leaves its key out, because put with null removes the key.
	 */
	public JSONObject toJson() throws JSONException
	{
		JSONObject localItemObject = new JSONObject();
		
		localItemObject.put("Id", Id);
		localItemObject.put("USCID", USCID);
		localItemObject.put("USCUserlogin", USCUserlogin);
		localItemObject.put("USCProductName", USCProductName);
		localItemObject.put("USCProductID", USCProductID);
		localItemObject.put("USCQuantity", USCQuantity);
		localItemObject.put("USCProductImage", USCProductImage);
		localItemObject.put("USCProductPrice", USCProductPrice);
		localItemObject.put("USCProductSerial", USCProductSerial);
		localItemObject.put("USCProductBarCode", USCProductBarCode);
		localItemObject.put("USCUrl", USCUrl);
		localItemObject.put("USCWeight", USCWeight);
	    localItemObject.put("USCPrefer", USCPrefer);
		localItemObject.put("USCIntegral", USCIntegral);
		localItemObject.put("USCCoupon", USCCoupon);
		localItemObject.put("USCPriceUnknow", USCPriceUnknow);
		
		return localItemObject;
	}
}
