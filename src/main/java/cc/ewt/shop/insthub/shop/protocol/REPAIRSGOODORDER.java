/*
 * Builds a repair request record from a JSON object, with contact, address, product and state
 * fields plus the order it refers to. fromJson reads the flat fields leniently, then hands two
 * embedded JSON strings to GOODORDER.fromJson to build goodOrder. There is no toJson, so data only
 * flows in from JSON.
 */
package cc.ewt.shop.insthub.shop.protocol;

import cc.ewt.shop.external.activeandroid.Model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class REPAIRSGOODORDER extends Model implements Serializable {
	private static final long serialVersionUID = 1L;
	
    public String R_ID;
    public String R_UserLogin;
    public String R_OrderID;
    public String R_ProID;
    public String R_ProName;
    public int R_RepType;
    public String R_RepArea;
    public int R_IsDoor;           // 是否上门安装
    public String R_Person;			//送修联系人信息 
    public String R_Mobile;
    public String R_Phone;
    public String R_Zip;
    public String R_TakeAdress;     		//详细地址
    public String R_ReceiveAdress;
    public String R_Attachment;     		//相关的附件;
    public String R_ProAppear;			//产品外观描述
    public String R_Pack;
    public int R_IsInvoice;               //是否随附发票 
    public int R_IsReport;                //是否需要维修报告
    public String R_ProblemDesc;		//利用文字，简单扼要地描述您的问题
    public String R_AppDateTime;
    /**
     * These four int codes, like the other int fields, default to 0 when absent, so a real 0
     * cannot be told apart from a missing key.
     */
    public int R_RepState;
    public int R_ProductSecial;
    public int R_NewProductSecial;
    public int R_RepCode;
    
    // order Goods list
    public GOODORDER goodOrder;

    /**
     * Returns null for a null object. Flat fields fall back to an empty string or 0. The nested
     * order is parsed last, so an exception there comes only after all flat fields are read, and
     * the caller still gets no object.
     */
    public static REPAIRSGOODORDER fromJson(JSONObject jsonObject) throws JSONException { 
    	REPAIRSGOODORDER localItem = null;
        if(jsonObject == null) { 
            return localItem;
        }
        else { 
        	localItem = new REPAIRSGOODORDER();
            localItem.R_ID = jsonObject.optString("R_ID");
            localItem.R_UserLogin = jsonObject.optString("R_UserLogin"); 
            localItem.R_OrderID = jsonObject.optString("R_OrderID"); 
            localItem.R_ProID = jsonObject.optString("R_ProID"); 
            localItem.R_ProName = jsonObject.optString("R_ProName");
            localItem.R_RepType = jsonObject.optInt("R_RepType");
            localItem.R_RepArea = jsonObject.optString("R_RepArea"); 
            localItem.R_IsDoor = jsonObject.optInt("R_IsDoor"); 
            localItem.R_Person = jsonObject.optString("R_Person"); 
            localItem.R_Mobile = jsonObject.optString("R_Mobile"); 
            localItem.R_Phone = jsonObject.optString("R_Phone"); 
            localItem.R_Zip = jsonObject.optString("R_Zip"); 
            localItem.R_TakeAdress = jsonObject.optString("R_TakeAdress"); 
            localItem.R_ReceiveAdress = jsonObject.optString("R_ReceiveAdress");
            localItem.R_Attachment = jsonObject.optString("R_Attachment");
            localItem.R_ProAppear = jsonObject.optString("R_ProAppear");
            localItem.R_Pack = jsonObject.optString("R_Pack");
            localItem.R_IsInvoice = jsonObject.optInt("R_IsInvoice");
            localItem.R_IsReport = jsonObject.optInt("R_IsReport");
            localItem.R_ProblemDesc = jsonObject.optString("R_ProblemDesc");
            localItem.R_AppDateTime = jsonObject.optString("R_AppDateTime");

            localItem.R_RepState = jsonObject.optInt("R_RepState");
            localItem.R_ProductSecial = jsonObject.optInt("R_ProductSecial");
            localItem.R_NewProductSecial = jsonObject.optInt("R_NewProductSecial");
            localItem.R_RepCode = jsonObject.optInt("R_RepCode");
       
            // R_OrderJsonData must be present and must hold JSON object text: getString throws for
            // a missing key, and the JSONObject constructor throws for text that is not an object.
            // R_ProductJsonData is passed on as raw text and is empty when absent.
            localItem.goodOrder = GOODORDER.fromJson(new JSONObject(jsonObject.getString("R_OrderJsonData")), jsonObject.optString("R_ProductJsonData"));
        } 

        return localItem; 
    } 

}
