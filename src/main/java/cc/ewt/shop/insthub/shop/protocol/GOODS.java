/*
 * Turns one product JSON object into a GOODS that holds its fields as strings, with the
 * semicolon-separated PImage text split into a list of image entries. Only reading is provided;
 * there is no toJson.
 */
package cc.ewt.shop.insthub.shop.protocol;

import cc.ewt.shop.external.activeandroid.Model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GOODS extends Model implements Serializable {
	
	private static final long serialVersionUID = 1L;
    public String PId;
    public String PName;
    public String PType;
    public String PProductCode;
    /**
     * Filled only by fromJson; it stays null on an instance made with new GOODS().
     */
    public ArrayList<String> pImage;
    public String PMarketPrice;
    public String PSalesNum;
    public String PPrice;
    public String PCommentCount;
    public String PGoodCommentCount;
    public String PMidCommentCount;
    public String PLowCommentCount;
    public String PCommentIntegral;
    public String PPostCount;
    public String PStar;
    public String PDescriptionUrl;
    public String PColorStandard;
    public String PSizeStandard;
    public String PViewCount;
    public String PFavoriteCount;

    public String PStore;
    
    /**
     * Returns null for a null object. Each string comes from optString of the key with the same
     * name, so a missing key gives an empty string rather than null.
     */
    public static GOODS fromJson(JSONObject pObject) throws JSONException
    {
        GOODS localItem = null;
    
        if (pObject == null)
        {
            return null;
        }
    
        localItem = new GOODS();
        localItem.PId = pObject.optString("PId");
        localItem.PName = pObject.optString("PName");
        localItem.PType = pObject.optString("PType");
        localItem.PProductCode = pObject.optString("PProductCode");
        localItem.pImage = new ArrayList<String>();
        // split takes a regular expression, but a semicolon has no special meaning there. For
        // example, a;b gives two entries, a;;b gives three with an empty middle one, and a;b;
        // drops the trailing empty piece. A missing PImage gives one empty string, so pImage never
        // ends up empty.
        String[] images = pObject.optString("PImage").split(";");
        for (int i=0;i<images.length;i++){
        	localItem.pImage.add(images[i]);
        }
        localItem.PMarketPrice = pObject.optString("PMarketPrice");
        localItem.PSalesNum = pObject.optString("PSalesNum");
        localItem.PPrice = pObject.optString("PPrice");
        localItem.PCommentCount = pObject.optString("PCommentCount");
        localItem.PGoodCommentCount = pObject.optString("PGoodCommentCount");
        localItem.PMidCommentCount = pObject.optString("PMidCommentCount");
        localItem.PLowCommentCount = pObject.optString("PLowCommentCount");
        localItem.PCommentIntegral = pObject.optString("PCommentIntegral");
        localItem.PPostCount = pObject.optString("PPostCount");
        localItem.PStar = pObject.optString("PStar");
        localItem.PDescriptionUrl = pObject.optString("PDescriptionUrl");
        localItem.PColorStandard = pObject.optString("PColorStandard");
        localItem.PSizeStandard = pObject.optString("PSizeStandard");
        localItem.PViewCount = pObject.optString("PViewCount");
        localItem.PFavoriteCount = pObject.optString("PFavoriteCount");
        localItem.PStore = pObject.optString("PStore");
        return localItem;
    }
}
