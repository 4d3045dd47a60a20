/*
 * Holds one promotional product parsed from server JSON. fromJson copies the product fields and
 * passes the begin and end times through StringUtil.getJsonTime. Prices stay as strings, and goods
 * stays empty because fromJson never fills it.
 */
package cc.ewt.shop.insthub.shop.protocol;

import cc.ewt.shop.external.activeandroid.Model;
import cc.ewt.shop.insthub.shop.utils.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class EVENTGOODS extends Model implements Serializable {

	private static final long serialVersionUID = 1L;

	public String                     id;           //商品编号
	public String                     name;         //商品名称
	public String                     image;        //商品图片
	public String                     summary;      //商品简介
	public ArrayList<SIMPLEGOODS>     goods = new ArrayList<SIMPLEGOODS>();
	public String                     marketprice;  //市场价
	public String                     price;        //销售价
	public String                     begintime;    //活动开始时间
	public String                     endtime;      //活动结束时间

	public static EVENTGOODS fromJson(JSONObject json) throws JSONException {
		if (json == null) {
			return null;
		}

		EVENTGOODS item = new EVENTGOODS();
		item.id = json.optString("ProductId");
		item.name = json.optString("Name");
		item.image = json.optString("Image");
		item.summary = json.optString("Summary");
		item.marketprice = json.optString("MarketPrice");
		item.price = json.optString("Price");
		// Unlike the opt reads above, getString throws JSONException when BeginTime or EndTime is
		// absent, so both keys are required for parsing to succeed.
		item.begintime = StringUtil.getJsonTime(json.getString("BeginTime"));
		item.endtime = StringUtil.getJsonTime(json.getString("EndTime"));
		return item;
	}

}
