/*
 * Carries one order line as public fields and maps it to and from a JSON object, using the same
 * key for each field in both directions. Unlike the table classes here, no field has a column
 * annotation. fromJson reads most keys leniently but the six price-like numbers strictly, so an
 * object missing any of them fails as a whole.
 */
package cc.ewt.shop.insthub.shop.protocol;

import cc.ewt.shop.external.activeandroid.Model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

// 商品的详细描述信息
public class ORDERGOODS extends Model implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public int Id;
	public String Name;
	public int SuitId;
	public int Quantity;
	public float Price;
	public String Url;
    public float Weight;
    public float Prefer;
    public float Integral;
    public String Pic;
    public String OrderSerial;
    public int ProductId;
    
    public String BarCode;
    public float Coupon;
    public float CouponLimit;
    public boolean PriceUnknow;
    public String ProductSecial;
    public boolean IsStockOut;
    
    public boolean IsPrinted;
    public boolean IsAllot;

	/**
	 * Returns null for a null object. Int, string and boolean keys fall back to 0, empty string
	 * and false when absent. Price, Weight, Prefer, Integral, Coupon and CouponLimit use
	 * getDouble, which throws JSONException on a missing or non-numeric value, and then no partial
	 * object is returned.
	 */
	public static ORDERGOODS fromJson(JSONObject jsonObject) throws JSONException {
		ORDERGOODS localItem = null;
		if(jsonObject == null) {
			return localItem;
		}
		else {
			localItem = new ORDERGOODS();
			localItem.Id = jsonObject.optInt("Id");
			localItem.Name = jsonObject.optString("Name");
			localItem.SuitId = jsonObject.optInt("SuitId");
			localItem.Quantity = jsonObject.optInt("Quantity");
            // The double is narrowed to float, so a value such as 19.99 is kept only to float
            // precision.
            localItem.Price = (float) jsonObject.getDouble("Price");
            localItem.Url = jsonObject.optString("Url");
            localItem.Weight = (float) jsonObject.getDouble("Weight");
            localItem.Prefer = (float) jsonObject.getDouble("Prefer");
            localItem.Integral = (float) jsonObject.getDouble("Integral");
            localItem.Pic = jsonObject.optString("Pic");
            localItem.OrderSerial = jsonObject.optString("OrderSerial");
            localItem.ProductId = jsonObject.optInt("ProductId");

            localItem.BarCode = jsonObject.optString("BarCode");
            localItem.Coupon = (float)jsonObject.getDouble("Coupon");
            localItem.CouponLimit = (float)jsonObject.getDouble("CouponLimit");
            localItem.PriceUnknow = jsonObject.optBoolean("PriceUnknow");
            localItem.ProductSecial = jsonObject.optString("ProductSecial");
            localItem.IsStockOut = jsonObject.optBoolean("IsStockOut");

            localItem.IsPrinted = jsonObject.optBoolean("IsPrinted");
            localItem.IsAllot = jsonObject.optBoolean("IsAllot");
		}

		return localItem;
	}

	/**
	 * Each field goes under the key fromJson reads it from.
	 */
	public JSONObject toJson() throws JSONException {
		JSONObject localItemObject = new JSONObject();
		localItemObject.put("Id", Id);
		localItemObject.put("Name", Name);
		localItemObject.put("SuitId", SuitId);
		localItemObject.put("Quantity", Quantity);
		// The float is widened to double on put, so a stored 0.1f is written as
		// 0.10000000149011612 rather than 0.1.
		localItemObject.put("Price", Price);
		// A null string such as Url drops out of the output because put with null removes the key.
		// Strings filled by fromJson are never null, since optString gives an empty string for a
		// missing key.
		localItemObject.put("Url", Url);
		localItemObject.put("Weight", Weight);
		localItemObject.put("Prefer", Prefer);
		localItemObject.put("Integral", Integral);
		localItemObject.put("Pic", Pic);
		localItemObject.put("OrderSerial", OrderSerial);
		localItemObject.put("ProductId", ProductId);
		localItemObject.put("BarCode", BarCode);
		localItemObject.put("Coupon", Coupon);
		localItemObject.put("CouponLimit", CouponLimit);
		localItemObject.put("PriceUnknow", PriceUnknow);
		localItemObject.put("ProductSecial", ProductSecial);
		localItemObject.put("IsStockOut", IsStockOut);
		localItemObject.put("IsPrinted", IsPrinted);
		localItemObject.put("IsAllot", IsAllot);
		return localItemObject;
	}

}
