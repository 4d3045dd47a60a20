/*
 * Parses a product comment from server JSON into string fields. Every value, including scores,
 * counts and dates, is read with optString, so a JSON number such as 5 arrives as "5" and a
 * missing key as an empty string. Only PA_ProductId carries a Column annotation and the class has
 * no Table annotation. There is no toJson method, so the object is only ever filled from the
 * server.
 */
package cc.ewt.shop.insthub.shop.protocol;

import cc.ewt.shop.external.activeandroid.Model;
import cc.ewt.shop.external.activeandroid.annotation.Column;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class COMMENTS extends Model implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Read from the key "content", which is not one of the PA_ keys the rest of the fields use.
	 */
	public String content;
    /**
     * fromJson never sets create or author, so both stay null unless assigned elsewhere.
     */
    public String create;
    public String author;
    /**
     * Filled from the server key PA_Id, not from a key named id.
     */
    public String id;
    
    public String PA_UserLogin;
    public String PA_AppraiseScore;
    public String PA_AppraiseTitle;
    public String PA_Advantage;
    public String PA_Shortcoming;
    public String PA_Summary;
    public String PA_BuyDate;
    public String PA_Useful;
    public String PA_Useless;
    public String PA_CreateDate;
    public String PA_IsValidate;
    public String PA_UserIp;
    public String PA_UserIpPlace;
    public String PA_GetIntegral;
    public String PA_Remark;
    public String PA_OrderSerial;
    public String PA_Type;
    public String PA_UserImage;
    public String PA_UserTitle;
    
    /**
     * The only field carrying a Column annotation, under the same name as the JSON key it is read
     * from.
     */
    @Column(name = "PA_ProductId")
    public String PA_ProductId;

    public static COMMENTS fromJson(JSONObject jsonObject) throws JSONException {
        COMMENTS localItem = null;

        // A null input returns null; any non-null object yields an item even if none of the
        // expected keys are present.
        if (null == jsonObject) {
            return null;
        } else {
            localItem = new COMMENTS();
        }
        
        localItem.content = jsonObject.optString("content");
        localItem.id = jsonObject.optString("PA_Id");

        localItem.PA_UserLogin = jsonObject.optString("PA_UserLogin");
        localItem.PA_ProductId = jsonObject.optString("PA_ProductId");
        
        localItem.PA_AppraiseScore = jsonObject.optString("PA_AppraiseScore");
        localItem.PA_AppraiseTitle = jsonObject.optString("PA_AppraiseTitle");
        localItem.PA_Advantage = jsonObject.optString("PA_Advantage");
        localItem.PA_Shortcoming = jsonObject.optString("PA_Shortcoming");

        localItem.PA_Summary = jsonObject.optString("PA_Summary");
        localItem.PA_BuyDate = jsonObject.optString("PA_BuyDate");
        localItem.PA_Useful = jsonObject.optString("PA_Useful");
        localItem.PA_Useless = jsonObject.optString("PA_Useless");
        localItem.PA_CreateDate = jsonObject.optString("PA_CreateDate");
        
        localItem.PA_IsValidate = jsonObject.optString("PA_IsValidate");
        localItem.PA_UserIp = jsonObject.optString("PA_UserIp");
        localItem.PA_UserIpPlace = jsonObject.optString("PA_UserIpPlace");
        localItem.PA_GetIntegral = jsonObject.optString("PA_GetIntegral");
        localItem.PA_Remark = jsonObject.optString("PA_Remark");
        
        localItem.PA_OrderSerial = jsonObject.optString("PA_OrderSerial");
        localItem.PA_Type = jsonObject.optString("PA_Type");
        localItem.PA_UserImage = jsonObject.optString("PA_UserImage");
        localItem.PA_UserTitle = jsonObject.optString("PA_UserTitle");
        return localItem;
    }
}
