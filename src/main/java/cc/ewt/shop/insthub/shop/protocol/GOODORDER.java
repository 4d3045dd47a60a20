/*
 * Builds an order record from a server JSON object and turns part of it back into JSON. Either
 * fromJson copies every UO_ key and the lower-case fee and time keys into String fields. It then
 * fills goods_list with one ORDERGOODS per element of a JSON array held as text, and reads the
 * nested order_info object. The one-argument overload takes that array text from the object's own
 * UO_ProductJsonData, and the two-argument one takes it from its product_json parameter. toJson
 * writes only the order id and serial under other key names, the fee and time strings, the goods
 * list and order_info, so most UO_ fields are not carried back out.
 */
package cc.ewt.shop.insthub.shop.protocol;

import cc.ewt.shop.external.activeandroid.Model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Unlike INVOICE, no field here carries a Column annotation from the persistence package behind
 * Model.
 */
public class GOODORDER extends Model implements Serializable{
	
	/**
	 * A fixed serialVersionUID keeps Java serialization from deriving one from the class shape, so
	 * adding a field does not by itself make earlier serialized instances unreadable.
	 */
	private static final long serialVersionUID = 1L;
    
	/**
	 * total_fee, order_time and the three formated_ strings come from lower-case keys of the same
	 * names. Unlike the UO_ fields, toJson also writes them back under those names.
	 */
	public String total_fee;
	public String formated_shipping_fee;
	public String formated_bonus;
	public String formated_integral_money;
	/**
	 * Starts empty and is only appended to, by fromJson; toJson serializes it in list order, so it
	 * must not be set to null before toJson runs.
	 */
	public ArrayList<ORDERGOODS> goods_list = new ArrayList<ORDERGOODS>();
	public String order_time;
	public String UO_Remark;
	
	//订单使用的收货地址信息
	public String UO_RecAddress;
	public String UO_RecName;
	public String UO_RecTelephone;
	
	/**
	 * Each UO_ string is filled by optString from the key of the same name, except
	 * UO_InvoiceContent. A missing key gives an empty string, not null, and a JSON number such as
	 * 12.5 arrives as the text "12.5".
	 */
	public String UO_CancelReason;
	
    public String UO_CancelTime;
	
    public String UO_CancelType;
	
    public String UO_Carrier;
	
    public String UO_CarrierTel;
    
    public String UO_CoinPay;
    
    public String UO_CompanyInfo;
    
    public String UO_ConfirmationTime;
    
    public String UO_ContainUnknowPrice;
    
    public String UO_CouponAmount;
    
    public String UO_CreateDate;
    
    public String UO_DeliveryInfo;
    
    public String UO_DeliveryType;
    
    public String UO_Fare;
    
    public String UO_GiftsAmount;
    
    public String UO_HasPayAmount;
    
    public String UO_ID;
    
    public String UO_InstallmentFee;
    
    public String UO_InstallmentBankId;
    
    public String UO_InstallmentTimes;
    
    public String UO_Integral;
    
    /**
     * Read from the key spelled UO_InvoinceContent, the same spelling INVOICE uses for its content
     * key, so a search for the field name will not find the key.
     */
    public String UO_InvoiceContent;
    
    public String UO_InvoiceHead;
    
    public String UO_InvoiceType;
    
    public String UO_IsEntity;
    
    public String UO_IsGroup;
    
    public String UO_IsHasStockSend;
    
    public String UO_IsLock;
    
    public String UO_IsReserve;
    
    public String UO_IsStockOut;
    
    public String UO_IsWTProduct;
    
    public String UO_LogisticsSerial;
    
    public String UO_OperateRemark;
    
    public String UO_OrderCount;
    
    public String UO_OrderSerial;
    
    public String UO_OutOfStockProIds;
    
    public String UO_OutWarehouseSerial;
    
    public String UO_OutWarehouseTime;
    
    public String UO_OwnDeliveryId;
    
    public String UO_PayTime;
    
    public String UO_PayType;
    
    public String UO_Preferential;
    
    public String UO_ProductAmount;
    
    public String UO_ProductBarCode;
    
    public String UO_ProductIdList;
    
    public String UO_ProductImageList;
    
    /**
     * Text of a JSON array of goods objects. The one-argument fromJson parses it into goods_list;
     * the two-argument overload stores it too but builds goods_list from product_json instead.
     */
    public String UO_ProductJsonData;
    
    public String UO_ProductNameList;
    
    public String UO_QueryCarrierWeb;
    
    public String UO_RecArea;
    
    public String UO_RecCity;
    
    public String UO_RecGiveDate;
    
    public String UO_RecGiveNotice;
    
    public String UO_RecMail;
    
    public String UO_RecMobile;
    
    public String UO_RecPost;
    
    public String UO_RecProvince;
    
    public String UO_SendGoodsTime;
    
    public String UO_SpitOrderParent;
    
    public String UO_Status;
    
    public String UO_SuccessTime;
    
    public String UO_SystemRemark;
    
    public String UO_TotalPayAmount;
    
    public String UO_UserIp;
    
    public String UO_UserLogin;
    
    public String UO_UserPlace;
    /**
     * Filled from the nested "order_info" object; null when the reply has none, and then toJson
     * writes no "order_info".
     */
    public ORDER_INFO order_info;
    
	/**
	 * Returns null for a null object; otherwise a new instance whose strings are never null, since
	 * optString falls back to an empty string. Any JSONException from the goods array escapes, and
	 * then no partial order is returned.
	 */
	public static GOODORDER fromJson(JSONObject pObject) throws JSONException
    {
		GOODORDER localItem = null;
        if (pObject == null)
        {
            return null;
        }
        
        localItem = new GOODORDER();
        
	    localItem.UO_ID = pObject.optString("UO_ID");
	    localItem.UO_OrderSerial = pObject.optString("UO_OrderSerial");
	    localItem.UO_UserLogin = pObject.optString("UO_UserLogin");
	    localItem.UO_RecName = pObject.optString("UO_RecName");
	    localItem.UO_RecProvince = pObject.optString("UO_RecProvince");
	    localItem.UO_RecCity = pObject.optString("UO_RecCity");
	    localItem.UO_RecArea = pObject.optString("UO_RecArea");
	    localItem.UO_RecAddress = pObject.optString("UO_RecAddress");
	    localItem.UO_RecPost = pObject.optString("UO_RecPost");
	    localItem.UO_RecTelephone = pObject.optString("UO_RecTelephone");
	    localItem.UO_RecMobile = pObject.optString("UO_RecMobile");
	    localItem.UO_RecMail = pObject.optString("UO_RecMail");
	    localItem.UO_DeliveryType = pObject.optString("UO_DeliveryType");
	    localItem.UO_RecGiveNotice = pObject.optString("UO_RecGiveNotice");
	    localItem.UO_RecGiveDate = pObject.optString("UO_RecGiveDate");
	    localItem.UO_DeliveryInfo = pObject.optString("UO_DeliveryInfo");
	    localItem.UO_Carrier = pObject.optString("UO_Carrier");
	    localItem.UO_CarrierTel = pObject.optString("UO_CarrierTel");
	    localItem.UO_QueryCarrierWeb = pObject.optString("UO_QueryCarrierWeb");
	    localItem.UO_InvoiceType = pObject.optString("UO_InvoiceType");
	    localItem.UO_ProductBarCode = pObject.optString("UO_ProductBarCode");
	    localItem.UO_CompanyInfo = pObject.optString("UO_CompanyInfo");
	    localItem.UO_InvoiceContent = pObject.optString("UO_InvoinceContent");
	    localItem.UO_InvoiceHead = pObject.optString("UO_InvoiceHead");
	    localItem.UO_Remark = pObject.optString("UO_Remark");
	    localItem.UO_TotalPayAmount = pObject.optString("UO_TotalPayAmount");
	    localItem.UO_Preferential = pObject.optString("UO_Preferential");
	    localItem.UO_ProductAmount = pObject.optString("UO_ProductAmount");
	    localItem.UO_HasPayAmount = pObject.optString("UO_HasPayAmount");
	    localItem.UO_Fare = pObject.optString("UO_Fare");
	    localItem.UO_GiftsAmount = pObject.optString("UO_GiftsAmount");
	    localItem.UO_CouponAmount = pObject.optString("UO_CouponAmount");
	    localItem.UO_CoinPay = pObject.optString("UO_CoinPay");
	    localItem.UO_Integral = pObject.optString("UO_Integral");
	    localItem.UO_IsReserve = pObject.optString("UO_IsReserve");
	    localItem.UO_PayTime = pObject.optString("UO_PayTime");
	    localItem.UO_SuccessTime = pObject.optString("UO_SuccessTime");
	    localItem.UO_CancelTime = pObject.optString("UO_CancelTime");
	    localItem.UO_SendGoodsTime = pObject.optString("UO_SendGoodsTime");
	    localItem.UO_OutWarehouseSerial = pObject.optString("UO_OutWarehouseSerial");
	    localItem.UO_OutWarehouseTime = pObject.optString("UO_OutWarehouseTime");
	    localItem.UO_CreateDate = pObject.optString("UO_CreateDate");
	    localItem.UO_ConfirmationTime = pObject.optString("UO_ConfirmationTime");
	    localItem.UO_CancelReason = pObject.optString("UO_CancelReason");
	    localItem.UO_CancelType = pObject.optString("UO_CancelType");
	    localItem.UO_ProductIdList = pObject.optString("UO_ProductIdList");
	    localItem.UO_ProductNameList = pObject.optString("UO_ProductNameList");
	    localItem.UO_IsEntity = pObject.optString("UO_IsEntity");
	    localItem.UO_UserIp = pObject.optString("UO_UserIp");
	    localItem.UO_UserPlace = pObject.optString("UO_UserPlace");
	    localItem.UO_OutOfStockProIds = pObject.optString("UO_OutOfStockProIds");
	    localItem.UO_LogisticsSerial = pObject.optString("UO_LogisticsSerial");
	    localItem.UO_InstallmentFee = pObject.optString("UO_InstallmentFee");
	    localItem.UO_InstallmentBankId = pObject.optString("UO_InstallmentBankId");
	    localItem.UO_InstallmentTimes = pObject.optString("UO_InstallmentTimes");
	    localItem.UO_OwnDeliveryId = pObject.optString("UO_OwnDeliveryId");
	    localItem.UO_PayType = pObject.optString("UO_PayType");
	    localItem.UO_Status = pObject.optString("UO_Status");
	    localItem.UO_IsLock = pObject.optString("UO_IsLock");
	    localItem.UO_SpitOrderParent = pObject.optString("UO_SpitOrderParent");
	    localItem.UO_IsGroup = pObject.optString("UO_IsGroup");
	    localItem.UO_IsWTProduct = pObject.optString("UO_IsWTProduct");
	    localItem.UO_ProductImageList = pObject.optString("UO_ProductImageList");
	    localItem.UO_OrderCount = pObject.optString("UO_OrderCount");
	    localItem.UO_OperateRemark = pObject.optString("UO_OperateRemark");
	    localItem.UO_SystemRemark = pObject.optString("UO_SystemRemark");
	    localItem.UO_ContainUnknowPrice = pObject.optString("UO_ContainUnknowPrice");
	    localItem.UO_IsStockOut = pObject.optString("UO_IsStockOut");
	    localItem.UO_IsHasStockSend = pObject.optString("UO_IsHasStockSend");
	    localItem.UO_ProductJsonData = pObject.optString("UO_ProductJsonData");
        localItem.order_time = pObject.optString("order_time");
        localItem.total_fee = pObject.optString("total_fee");
        
        // An absent UO_ProductJsonData key yields an empty string and skips parsing, which leaves
        // goods_list empty. With the text [{...},{...}] the loop runs twice and appends two
        // ORDERGOODS in array order.
        if (null!=localItem.UO_ProductJsonData && !localItem.UO_ProductJsonData.isEmpty())
        {
        	// Throws JSONException when the text is not a JSON array, for example a plain word,
        	// and that aborts the whole parse.
        	JSONArray  lList = new JSONArray(localItem.UO_ProductJsonData);
        	for (int i = 0; i < lList.length(); i++)
        	{
        		// getJSONObject throws when an element is not an object, so an array like [1]
        		// fails the same way.
        		JSONObject lJson = lList.getJSONObject(i);
        		ORDERGOODS item = ORDERGOODS.fromJson(lJson);
            	localItem.goods_list.add(item);
        	}
        }
        
        localItem.formated_integral_money = pObject.optString("formated_integral_money");
        localItem.formated_bonus = pObject.optString("formated_bonus");
        localItem.formated_shipping_fee = pObject.optString("formated_shipping_fee");
        // optJSONObject yields null both when the key is missing and when its value is not an
        // object, such as a string.
        localItem.order_info = ORDER_INFO.fromJson(pObject.optJSONObject("order_info"));
        return localItem;
    }
	
	
	/**
	 * Same mapping as the one-argument fromJson, except that goods_list comes from product_json,
	 * so the caller can supply the goods array separately from the order object.
	 */
	public static GOODORDER fromJson(JSONObject pObject, String product_json) throws JSONException
    {
		GOODORDER localItem = null;
        
        if (pObject == null)
        {
            return null;
        }
        localItem = new GOODORDER();
        
        localItem.UO_ID = pObject.optString("UO_ID");
	    localItem.UO_OrderSerial = pObject.optString("UO_OrderSerial");
	    localItem.UO_UserLogin = pObject.optString("UO_UserLogin");
	    localItem.UO_RecName = pObject.optString("UO_RecName");
	    localItem.UO_RecProvince = pObject.optString("UO_RecProvince");
	    localItem.UO_RecCity = pObject.optString("UO_RecCity");
	    localItem.UO_RecArea = pObject.optString("UO_RecArea");
	    localItem.UO_RecAddress = pObject.optString("UO_RecAddress");
	    localItem.UO_RecPost = pObject.optString("UO_RecPost");
	    localItem.UO_RecTelephone = pObject.optString("UO_RecTelephone");
	    localItem.UO_RecMobile = pObject.optString("UO_RecMobile");
	    localItem.UO_RecMail = pObject.optString("UO_RecMail");
	    localItem.UO_DeliveryType = pObject.optString("UO_DeliveryType");
	    localItem.UO_RecGiveNotice = pObject.optString("UO_RecGiveNotice");
	    localItem.UO_RecGiveDate = pObject.optString("UO_RecGiveDate");
	    localItem.UO_DeliveryInfo = pObject.optString("UO_DeliveryInfo");
	    localItem.UO_Carrier = pObject.optString("UO_Carrier");
	    localItem.UO_CarrierTel = pObject.optString("UO_CarrierTel");
	    localItem.UO_QueryCarrierWeb = pObject.optString("UO_QueryCarrierWeb");
	    localItem.UO_InvoiceType = pObject.optString("UO_InvoiceType");
	    localItem.UO_ProductBarCode = pObject.optString("UO_ProductBarCode");
	    localItem.UO_CompanyInfo = pObject.optString("UO_CompanyInfo");
	    localItem.UO_InvoiceContent = pObject.optString("UO_InvoinceContent");
	    localItem.UO_InvoiceHead = pObject.optString("UO_InvoiceHead");
	    localItem.UO_Remark = pObject.optString("UO_Remark");
	    localItem.UO_TotalPayAmount = pObject.optString("UO_TotalPayAmount");
	    localItem.UO_Preferential = pObject.optString("UO_Preferential");
	    localItem.UO_ProductAmount = pObject.optString("UO_ProductAmount");
	    localItem.UO_HasPayAmount = pObject.optString("UO_HasPayAmount");
	    localItem.UO_Fare = pObject.optString("UO_Fare");
	    localItem.UO_GiftsAmount = pObject.optString("UO_GiftsAmount");
	    localItem.UO_CouponAmount = pObject.optString("UO_CouponAmount");
	    localItem.UO_CoinPay = pObject.optString("UO_CoinPay");
	    localItem.UO_Integral = pObject.optString("UO_Integral");
	    localItem.UO_IsReserve = pObject.optString("UO_IsReserve");
	    localItem.UO_PayTime = pObject.optString("UO_PayTime");
	    localItem.UO_SuccessTime = pObject.optString("UO_SuccessTime");
	    localItem.UO_CancelTime = pObject.optString("UO_CancelTime");
	    localItem.UO_SendGoodsTime = pObject.optString("UO_SendGoodsTime");
	    localItem.UO_OutWarehouseSerial = pObject.optString("UO_OutWarehouseSerial");
	    localItem.UO_OutWarehouseTime = pObject.optString("UO_OutWarehouseTime");
	    localItem.UO_CreateDate = pObject.optString("UO_CreateDate");
	    localItem.UO_ConfirmationTime = pObject.optString("UO_ConfirmationTime");
	    localItem.UO_CancelReason = pObject.optString("UO_CancelReason");
	    localItem.UO_CancelType = pObject.optString("UO_CancelType");
	    localItem.UO_ProductIdList = pObject.optString("UO_ProductIdList");
	    localItem.UO_ProductNameList = pObject.optString("UO_ProductNameList");
	    localItem.UO_IsEntity = pObject.optString("UO_IsEntity");
	    localItem.UO_UserIp = pObject.optString("UO_UserIp");
	    localItem.UO_UserPlace = pObject.optString("UO_UserPlace");
	    localItem.UO_OutOfStockProIds = pObject.optString("UO_OutOfStockProIds");
	    localItem.UO_LogisticsSerial = pObject.optString("UO_LogisticsSerial");
	    localItem.UO_InstallmentFee = pObject.optString("UO_InstallmentFee");
	    localItem.UO_InstallmentBankId = pObject.optString("UO_InstallmentBankId");
	    localItem.UO_InstallmentTimes = pObject.optString("UO_InstallmentTimes");
	    localItem.UO_OwnDeliveryId = pObject.optString("UO_OwnDeliveryId");
	    localItem.UO_PayType = pObject.optString("UO_PayType");
	    localItem.UO_Status = pObject.optString("UO_Status");
	    localItem.UO_IsLock = pObject.optString("UO_IsLock");
	    localItem.UO_SpitOrderParent = pObject.optString("UO_SpitOrderParent");
	    localItem.UO_IsGroup = pObject.optString("UO_IsGroup");
	    localItem.UO_IsWTProduct = pObject.optString("UO_IsWTProduct");
	    localItem.UO_ProductImageList = pObject.optString("UO_ProductImageList");
	    localItem.UO_OrderCount = pObject.optString("UO_OrderCount");
	    localItem.UO_OperateRemark = pObject.optString("UO_OperateRemark");
	    localItem.UO_SystemRemark = pObject.optString("UO_SystemRemark");
	    localItem.UO_ContainUnknowPrice = pObject.optString("UO_ContainUnknowPrice");
	    localItem.UO_IsStockOut = pObject.optString("UO_IsStockOut");
	    localItem.UO_IsHasStockSend = pObject.optString("UO_IsHasStockSend");
	    // Still copied, but this overload never parses it.
	    localItem.UO_ProductJsonData = pObject.optString("UO_ProductJsonData");
        localItem.order_time = pObject.optString("order_time");
        localItem.total_fee = pObject.optString("total_fee");
        
        // A null or empty product_json leaves goods_list empty even when UO_ProductJsonData holds
        // goods.
        if (null!=product_json && !product_json.isEmpty())
        {
        	JSONArray  lList = new JSONArray(product_json);
        	for (int i = 0; i < lList.length(); i++)
        	{
        		JSONObject lJson = lList.getJSONObject(i);
        		ORDERGOODS item = ORDERGOODS.fromJson(lJson);
            	localItem.goods_list.add(item);
        	}
        }
        
        localItem.formated_integral_money = pObject.optString("formated_integral_money");
        localItem.formated_bonus = pObject.optString("formated_bonus");
        localItem.formated_shipping_fee = pObject.optString("formated_shipping_fee");
        localItem.order_info = ORDER_INFO.fromJson(pObject.optJSONObject("order_info"));
        return localItem;
    }
	/**
	 * Builds a smaller object than fromJson reads. Besides the fee and time keys, it writes UO_ID
	 * as order_id and UO_OrderSerial as order_sn, and writes no UO_ key at all. Passing its result
	 * back to fromJson therefore gives empty strings for every UO_ field and an empty goods_list.
	 */
	public JSONObject toJson() throws JSONException{
		JSONObject localItemObject = new JSONObject();
		JSONArray itemJSONArray = new JSONArray();
		for (int i = 0; i < goods_list.size(); i++) {
			itemJSONArray.put(goods_list.get(i).toJson());
		}
		// JSONObject.put with a null value removes the key. On an instance made with new
		// GOODORDER() rather than fromJson, the null strings are therefore left out of the result.
		localItemObject.put("order_time", order_time);
		localItemObject.put("total_fee", total_fee);
        localItemObject.put("goods_list", itemJSONArray);
        localItemObject.put("formated_integral_money", formated_integral_money);
        localItemObject.put("formated_bonus", formated_bonus);
        localItemObject.put("order_sn", UO_OrderSerial);
        localItemObject.put("order_id", UO_ID);
        localItemObject.put("formated_shipping_fee", formated_shipping_fee);
        localItemObject.put("order_info", order_info == null ? null : order_info.toJson());
        return localItemObject;
	}
}
