/*
 * Parses a brand from server JSON, copying seven keys through opt getters; a missing key yields 0
 * for Id and an empty string for the text fields. A null input returns null.
 */
package cc.ewt.shop.insthub.shop.protocol;

import cc.ewt.shop.external.activeandroid.Model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class BRAND extends Model implements Serializable {
	private static final long serialVersionUID = 1L;
    
	public int Id;
	public String Code;
	public String Name;
	public String Image;
	public String LinkUrl;
	public String BeginTime;
	public String EndTime;
    
    public static BRAND fromJson(JSONObject jsonObject) throws JSONException {
    	BRAND localItem = null;
    	
        if (null == jsonObject) {
            return null;
        } else {
            localItem = new BRAND();
        }

		localItem.Id = jsonObject.optInt("Id");
		localItem.Code = jsonObject.optString("Code");
		localItem.Name = jsonObject.optString("Name");
		localItem.Image = jsonObject.optString("Image");
		localItem.LinkUrl = jsonObject.optString("LinkUrl");
		localItem.BeginTime = jsonObject.optString("BeginTime");
		localItem.EndTime = jsonObject.optString("EndTime");
        
        return localItem;
    }

}
