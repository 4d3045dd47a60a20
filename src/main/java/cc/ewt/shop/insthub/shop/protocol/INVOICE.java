/*
 * Holds one invoice setting, read from JSON and written back with the same eight keys, so toJson
 * output passed to fromJson gives equal values except that null strings come back as empty
 * strings. The Column annotations map each field to a column of the same name for the persistence
 * package behind Model.
 */
package cc.ewt.shop.insthub.shop.protocol;

import cc.ewt.shop.external.activeandroid.Model;
import cc.ewt.shop.external.activeandroid.annotation.Column;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class INVOICE extends Model implements Serializable {
	
	private static final long serialVersionUID = 1L;
	/**
	 * Declared unique, so the table described by these annotations keys its rows on UII_ID.
	 */
	@Column(name = "UII_ID", unique = true)
	public int UII_ID;
	@Column(name = "UII_UserLogin")
	public String UII_UserLogin;
	@Column(name = "UII_InvoiceType")
	public int UII_InvoiceType;
	@Column(name = "UII_InvoiceHead")
	public int UII_InvoiceHead;
	@Column(name = "UII_CompanyInfo")
	public String UII_CompanyInfo;
	@Column(name = "UII_InvoinceContent")
	public String UII_InvoinceContent;
	@Column(name = "UII_CreateDate")
	public String UII_CreateDate;
	@Column(name = "UII_IsDefault")
	public boolean UII_IsDefault;
	
	public static INVOICE fromJson(JSONObject pObject) throws JSONException{
		INVOICE localItem = null;
    
        if (pObject == null){
            return null;
        }
    
        localItem = new INVOICE();
        // optInt gives 0 and optBoolean gives false when a key is missing or cannot be converted;
        // a numeric string such as "5" still becomes 5.
        localItem.UII_ID = pObject.optInt("UII_ID");
        localItem.UII_UserLogin = pObject.optString("UII_UserLogin");
        localItem.UII_InvoiceType = pObject.optInt("UII_InvoiceType");
        localItem.UII_InvoiceHead = pObject.optInt("UII_InvoiceHead");
        localItem.UII_CompanyInfo = pObject.optString("UII_CompanyInfo");
        localItem.UII_InvoinceContent = pObject.optString("UII_InvoinceContent");
        localItem.UII_CreateDate = pObject.optString("UII_CreateDate");
        localItem.UII_IsDefault = pObject.optBoolean("UII_IsDefault");
        return localItem;
	}
	
	/**
	 * put with a null value drops the key, so a null UII_UserLogin is left out of the output and
	 * reads back as an empty string.
	 */
	public JSONObject toJson() throws JSONException{
		JSONObject localItemObject = new JSONObject();
		localItemObject.put("UII_ID", UII_ID);
		localItemObject.put("UII_UserLogin", UII_UserLogin);
		localItemObject.put("UII_InvoiceType", UII_InvoiceType);
		localItemObject.put("UII_InvoiceHead", UII_InvoiceHead);
		localItemObject.put("UII_CompanyInfo", UII_CompanyInfo);
		localItemObject.put("UII_InvoinceContent", UII_InvoinceContent);
		localItemObject.put("UII_CreateDate", UII_CreateDate);
		localItemObject.put("UII_IsDefault", UII_IsDefault);
		return localItemObject;
	}
}
