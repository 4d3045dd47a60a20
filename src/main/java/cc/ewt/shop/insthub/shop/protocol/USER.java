/*
 * Holds an account profile as a table row and maps it to and from JSON with the same key for each
 * field. The order count is a nested ORDER_NUM object, read and written through that class's own
 * fromJson and toJson. The unique id column is neither read nor written by these methods, so it
 * stays null unless assigned directly.
 */
package cc.ewt.shop.insthub.shop.protocol;

import cc.ewt.shop.external.activeandroid.Model;
import cc.ewt.shop.external.activeandroid.annotation.Column;
import cc.ewt.shop.external.activeandroid.annotation.Table;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "USER")
public class USER extends Model implements Serializable {
	private static final long serialVersionUID = 1L;

	@Column(name = "id", unique = true)
	public String id;

	@Column(name = "UserLogin")
	public String UserLogin;
	@Column(name = "Nick")
	public String Nick;
	@Column(name = "TrueName")
	public String TrueName;
	@Column(name = "Sex")
	public String Sex;
	
	@Column(name = "HeadPicture")
	public String HeadPicture;
	
	@Column(name = "Email")
	public String Email;
	@Column(name = "EmailState")
	public int EmailState;
	
	@Column(name = "Mobile")
	public String Mobile;
	@Column(name = "MobileState")
	public int MobileState;
	@Column(name = "RegDateTime")
	public String RegDateTime;
	@Column(name = "order_num")
	public ORDER_NUM order_num;
	@Column(name = "collection_num")
	public String collection_num;
	
	/**
	 * Returns null for a null object. String fields fall back to empty strings, and EmailState and
	 * MobileState fall back to 0. optJSONObject gives null when order_num is absent or is not an
	 * object, and that null is passed on to ORDER_NUM.fromJson.
	 */
	public static USER fromJson(JSONObject jsonObject) throws JSONException {
		USER localItem = null;
		if(jsonObject == null) {
			return localItem;
		}
		else {
			localItem = new USER();
			localItem.UserLogin = jsonObject.optString("UserLogin");
			localItem.Nick = jsonObject.optString("Nick");
			localItem.TrueName = jsonObject.optString("TrueName");
			localItem.Sex = jsonObject.optString("Sex");
			localItem.HeadPicture = jsonObject.optString("HeadPicture");
			localItem.Email = jsonObject.optString("Email");
			localItem.EmailState = jsonObject.optInt("EmailState");
			localItem.Mobile = jsonObject.optString("Mobile");
			localItem.MobileState = jsonObject.optInt("MobileState");
			localItem.RegDateTime = jsonObject.optString("RegDateTime");
			localItem.order_num = ORDER_NUM.fromJson(jsonObject.optJSONObject("order_num"));
			// collection_num is kept as a string even when the value is a number, so 5 is read as
			// the text 5.
			localItem.collection_num = jsonObject.optString("collection_num");
		}

		return localItem;
	}
	
    /**
     * Writes the same keys fromJson reads, leaving out id. order_num goes last and only when set,
     * as its own nested object.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject localItemObject = new JSONObject();
        
        localItemObject.put("UserLogin", this.UserLogin);
        localItemObject.put("Nick", this.Nick);
        localItemObject.put("TrueName", this.TrueName);
        localItemObject.put("Sex", this.Sex);
        localItemObject.put("HeadPicture", this.HeadPicture);
        localItemObject.put("Email", this.Email);
        localItemObject.put("EmailState", this.EmailState);
        localItemObject.put("Mobile", this.Mobile);
        localItemObject.put("MobileState", this.MobileState);
        localItemObject.put("RegDateTime", this.RegDateTime);
        localItemObject.put("collection_num", this.collection_num);
        
        // Skipping the null case avoids calling toJson on a null reference.
        if(this.order_num != null) {
        	localItemObject.put("order_num", this.order_num.toJson());
        }

        return localItemObject;
    }
}
