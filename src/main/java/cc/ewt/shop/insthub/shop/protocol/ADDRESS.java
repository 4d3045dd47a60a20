/*
 * Maps an address record between server JSON and an ActiveAndroid table row named ADDRESS.
 * fromJson copies each URA_ key through opt getters, so missing keys become 0, an empty string or
 * false instead of throwing. toJson writes the same thirteen keys back under the same names, so
 * the two methods round-trip these fields. The id column is never read or written by either JSON
 * method.
 */
package cc.ewt.shop.insthub.shop.protocol;

import cc.ewt.shop.external.activeandroid.Model;
import cc.ewt.shop.external.activeandroid.annotation.Column;
import cc.ewt.shop.external.activeandroid.annotation.Table;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "ADDRESS")
public class ADDRESS extends Model implements Serializable {
	private static final long serialVersionUID = 1L;
    /**
     * fromJson never assigns this unique column, so it keeps its default of 0 unless set
     * elsewhere.
     */
    @Column(name = "ADDRESS_id", unique = true)
	public int id;
    
	@Column(name = "URA_Id")
	public int URA_Id;

	@Column(name = "URA_UserLogin")
	public String URA_UserLogin;

	@Column(name = "URA_RecName")
	public String URA_RecName;

	@Column(name = "URA_Province")
	public String URA_Province;

	@Column(name = "URA_City")
	public String URA_City;

	@Column(name = "URA_Area")
	public String URA_Area;

	@Column(name = "URA_Address")
	public String URA_Address;

	@Column(name = "URA_Post")
	public String URA_Post;

	@Column(name = "URA_Telephone")
	public String URA_Telephone;

	@Column(name = "URA_Mobile")
	public String URA_Mobile;

	@Column(name = "URA_Email")
	public String URA_Email;

	@Column(name = "URA_IsDefault")
	public boolean URA_IsDefault;

	@Column(name = "URA_CreateDate")
	public String URA_CreateDate;
	
    /**
     * A null input returns null rather than an empty address, so callers must check the result.
     */
    public static ADDRESS fromJson(JSONObject jsonObject) throws JSONException {
    	ADDRESS localItem = null;

        if (null == jsonObject) {
            return null;
        } else {
            localItem = new ADDRESS();
        }

		// optInt yields 0 when the key is absent or cannot be read as a number.
		localItem.URA_Id = jsonObject.optInt("URA_Id");
		localItem.URA_UserLogin = jsonObject.optString("URA_UserLogin");
		localItem.URA_RecName = jsonObject.optString("URA_RecName");
		localItem.URA_Province = jsonObject.optString("URA_Province");
		localItem.URA_City = jsonObject.optString("URA_City");
		localItem.URA_Area = jsonObject.optString("URA_Area");
		localItem.URA_Address = jsonObject.optString("URA_Address");
		localItem.URA_Post = jsonObject.optString("URA_Post");
		localItem.URA_Telephone = jsonObject.optString("URA_Telephone");
		localItem.URA_Mobile = jsonObject.optString("URA_Mobile");
		localItem.URA_Email = jsonObject.optString("URA_Email");
		// optBoolean yields false when the key is absent; a string "true" is also accepted.
		localItem.URA_IsDefault = jsonObject.optBoolean("URA_IsDefault");
		localItem.URA_CreateDate = jsonObject.optString("URA_CreateDate");
        
        return localItem;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject localItemObject = new JSONObject();

		// JSONObject.put with a null value removes the key, so a field left null is omitted from
		// the output rather than written as null.
		localItemObject.put("URA_Id", URA_Id);
		localItemObject.put("URA_UserLogin", URA_UserLogin);
		localItemObject.put("URA_RecName", URA_RecName);
		localItemObject.put("URA_Province", URA_Province);
		localItemObject.put("URA_City", URA_City);
		localItemObject.put("URA_Area", URA_Area);
		localItemObject.put("URA_Address", URA_Address);
		localItemObject.put("URA_Post", URA_Post);
		localItemObject.put("URA_Telephone", URA_Telephone);
		localItemObject.put("URA_Mobile", URA_Mobile);
		localItemObject.put("URA_Email", URA_Email);
		localItemObject.put("URA_IsDefault", URA_IsDefault);
		localItemObject.put("URA_CreateDate", URA_CreateDate);
        return localItemObject;
    }

}
