/*
 * Holds a product summary as a table row. fromJson fills it from P-prefixed server keys plus
 * goods_id. toJson writes a separate lowercase key set that includes fields fromJson never sets.
 */
package cc.ewt.shop.insthub.shop.protocol;

import cc.ewt.shop.external.activeandroid.Model;
import cc.ewt.shop.external.activeandroid.annotation.Column;
import cc.ewt.shop.external.activeandroid.annotation.Table;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "SIMPLEGOODS")
public class SIMPLEGOODS extends Model implements Serializable {
	private static final long serialVersionUID = 1L;

	@Column(name = "SIMPLEGOODS_id", unique = true)
	public String id;

	@Column(name = "market_price")
	public String market_price;
	@Column(name = "shop_price")
	public String shop_price;

	@Column(name = "name")
	public String name;

	@Column(name = "goods_id")
	public int goods_id;

	@Column(name = "PCommentCount")
	public String commentCount;

	@Column(name = "PStar")
	public String star;

	@Column(name = "image")
	public String image;
	
	@Column(name = "brief")
	public String brief;
	@Column(name = "PDescriptionUrl")
	public String PDescriptionUrl;
	
	@Column(name = "promote_price")
	public String promote_price;
	
	@Column(name = "img")
	public PHOTO img;
	
	/**
	 * Returns null for a null object. PId, PName, PImage, PMarketPrice and PPrice become id, name,
	 * image, market_price and shop_price, and the prices stay strings. Missing keys give empty
	 * strings or 0, and img, brief and promote_price are left null.
	 */
	public static SIMPLEGOODS fromJson(JSONObject jsonObject) throws JSONException {
		SIMPLEGOODS localItem = null;
		if (jsonObject == null) {
			return localItem;
		} else {
			localItem = new SIMPLEGOODS();
			localItem.id = jsonObject.optString("PId"); // PId
			localItem.name = jsonObject.optString("PName"); // PName
			localItem.image = jsonObject.optString("PImage"); // PImage
			localItem.market_price = jsonObject.optString("PMarketPrice"); // PMarketPrice
			localItem.shop_price = jsonObject.optString("PPrice"); // PPrice
			localItem.commentCount = jsonObject.optString("PCommentCount");
			localItem.star = jsonObject.optString("PStar");
			localItem.PDescriptionUrl = jsonObject.optString("PDescriptionUrl");
			localItem.goods_id = jsonObject.optInt("goods_id");
		}
		
		return localItem;
	}

	/**
	 * image, commentCount, star and PDescriptionUrl are not written. A null string such as brief
	 * drops out, since put with null removes the key.
	 */
	public JSONObject toJson() throws JSONException {
		JSONObject localItemObject = new JSONObject();
		
		localItemObject.put("id", this.id);
		localItemObject.put("shop_price", this.shop_price);
		localItemObject.put("market_price", this.market_price);
		localItemObject.put("name", this.name);
		localItemObject.put("goods_id", this.goods_id);
		// img is nested as its own JSON object only when it is set, and fromJson never sets it.
		if(this.img != null){
		localItemObject.put("img", this.img.toJson());
		}
		localItemObject.put("brief", this.brief);
		localItemObject.put("promote_price", this.promote_price);

		return localItemObject;
	}

}
