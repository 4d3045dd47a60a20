package cc.ewt.shop.insthub.shop.protocol;

import cc.ewt.shop.external.activeandroid.Model;
import cc.ewt.shop.external.activeandroid.annotation.Column;
import cc.ewt.shop.external.activeandroid.annotation.Table;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A payment method: pay_id "1" cash on delivery, "2" online bank (web page), "11" UnionPay plug-in.
 * toJson writes the keys fromJson reads, so the copy kept in the preferences reads back as it was.
 * The table is not "PAYMENT", which VERSIONINFO already uses.
 */
@Table(name = "PAYMENT_METHOD")
public class PAYMENT extends Model implements Serializable {

	private static final long serialVersionUID = 1L;
	@Column(name = "pay_id")
	public String pay_id;
	@Column(name = "pay_name")
	public String pay_name;
	@Column(name = "is_cod")
	public String is_cod;

	/**
	 * Returns null for a null object; missing keys become empty strings.
	 */
	public static PAYMENT fromJson(JSONObject jsonObject) throws JSONException {
		if (jsonObject == null) {
			return null;
		}
		PAYMENT localItem = new PAYMENT();
		localItem.pay_id = jsonObject.optString("pay_id");
		localItem.pay_name = jsonObject.optString("pay_name");
		localItem.is_cod = jsonObject.optString("is_cod");
		return localItem;
	}

	/**
	 * A null field leaves its key out.
	 */
	public JSONObject toJson() throws JSONException {
		JSONObject localItemObject = new JSONObject();
		localItemObject.put("pay_id", pay_id);
		localItemObject.put("pay_name", pay_name);
		localItemObject.put("is_cod", is_cod);
		return localItemObject;
	}
}
