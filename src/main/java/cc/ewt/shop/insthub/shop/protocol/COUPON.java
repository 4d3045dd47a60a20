/*
 * Maps one coupon between a database row and a JSON object. The @Table and @Column annotations tie
 * each field to a column of the COUPON table. fromJson builds an instance from server JSON, and
 * toJson writes the same fifteen UC_ keys back. The two methods mirror each other over the UC_
 * fields only, and neither reads nor writes id.
 */
package cc.ewt.shop.insthub.shop.protocol;

import cc.ewt.shop.external.activeandroid.Model;
import cc.ewt.shop.external.activeandroid.annotation.Column;
import cc.ewt.shop.external.activeandroid.annotation.Table;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "COUPON")
public class COUPON extends Model implements Serializable {
 
	private static final long serialVersionUID = 1L;

	/**
	 * Unique column, separate from UC_Id. fromJson never sets it, so a parsed coupon keeps it
	 * null.
	 */
	@Column(name = "COUPON_id", unique = true)
	public String									id;

	@Column(name = "UC_Id")
	public int                                      UC_Id;                //主键Id
	@Column(name = "UC_SerialNumber")
	public String                                   UC_SerialNumber;      //券号
	@Column(name = "UC_UserLogin")
	public String                                   UC_UserLogin;         //用户名
	@Column(name = "UC_CouponType")
	public int                                      UC_CouponType;        //代金券类型

	@Column(name = "UC_Amount")
	public double                                   UC_Amount;            //代金券金额

	@Column(name = "UC_CouponAmount")
	public double                                   UC_CouponAmount;      //购物券金额

	@Column(name = "UC_Balance")
	public double                                   UC_Balance;           //代金券余额

	@Column(name = "UC_CouponPassword")
	public String                                   UC_CouponPassword;    //代金券密码

	@Column(name = "UC_StartTime")
	public String                                   UC_StartTime;         //有效期-开始时间

	@Column(name = "UC_EndTime")
	public String                                   UC_EndTime;           //有效期-结束时间

	@Column(name = "UC_CanHandsel")
	public boolean                                  UC_CanHandsel;        //是否可转赠

	@Column(name = "UC_CreateDate")
	public String                                   UC_CreateDate;        //券生成时间

	@Column(name = "UC_IsLock")
	public boolean                                  UC_IsLock;            //是否锁定

	@Column(name = "UC_IsCommon")
	public boolean                                  UC_IsCommon;          //是否通用

	@Column(name = "UC_ProductIDList")
	public String                                   UC_ProductIDList;     //可使用商品Id列表

	/**
	 * Returns null for a null object. Every key is read with an opt method, so a missing key gives
	 * a default rather than an exception: 0 for ints, false for booleans and NaN for the three
	 * amounts. For example, a coupon without UC_Balance gets UC_Balance = NaN.
	 */
	public static COUPON fromJson(JSONObject json) throws JSONException {
		if (json == null) {
			return null;
		}

		COUPON item = new COUPON();
		item.UC_Id = json.optInt("UC_Id");
		item.UC_SerialNumber = json.optString("UC_SerialNumber");
		item.UC_UserLogin = json.optString("UC_UserLogin");
		item.UC_CouponType = json.optInt("UC_CouponType");
		item.UC_Amount = json.optDouble("UC_Amount");
		item.UC_CouponAmount = json.optDouble("UC_CouponAmount");
		item.UC_Balance = json.optDouble("UC_Balance");
		item.UC_CouponPassword = json.optString("UC_CouponPassword");
		item.UC_StartTime = json.optString("UC_StartTime");
		item.UC_EndTime = json.optString("UC_EndTime");
		item.UC_CanHandsel = json.optBoolean("UC_CanHandsel");
		item.UC_CreateDate = json.optString("UC_CreateDate");
		item.UC_IsLock = json.optBoolean("UC_IsLock");
		item.UC_IsCommon = json.optBoolean("UC_IsCommon");
		item.UC_ProductIDList = json.optString("UC_ProductIDList");
		return item;
	}

	/**
	 * The key names match those fromJson reads, so fromJson(c.toJson()) restores the UC_ fields.
	 * JSONObject.put rejects NaN and infinite doubles with JSONException, so a coupon whose amount
	 * came back NaN from fromJson fails here. A null String field leaves its key out.
	 */
	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("UC_Id", this.UC_Id);
		json.put("UC_SerialNumber", this.UC_SerialNumber);
		json.put("UC_UserLogin", this.UC_UserLogin);
		json.put("UC_CouponType", this.UC_CouponType);
		json.put("UC_Amount", this.UC_Amount);
		json.put("UC_CouponAmount", this.UC_CouponAmount);
		json.put("UC_Balance", this.UC_Balance);
		json.put("UC_CouponPassword", this.UC_CouponPassword);
		json.put("UC_StartTime", this.UC_StartTime);
		json.put("UC_EndTime", this.UC_EndTime);
		json.put("UC_CanHandsel", this.UC_CanHandsel);
		json.put("UC_CreateDate", this.UC_CreateDate);
		json.put("UC_IsLock", this.UC_IsLock);
		json.put("UC_IsCommon", this.UC_IsCommon);
		json.put("UC_ProductIDList", this.UC_ProductIDList);
		return json;
	}
}
