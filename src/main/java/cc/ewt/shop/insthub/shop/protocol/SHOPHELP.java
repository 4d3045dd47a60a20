/*
 * Groups help articles under one named heading and presents them as a flat list whose first row is
 * the heading. fromJson fills the heading fields and parses the ATArticleData array into ARTICLE
 * objects. getItemCount and getItem then index into that list, with the heading at position 0.
 */
package cc.ewt.shop.insthub.shop.protocol;

import android.util.Log;

import cc.ewt.shop.external.activeandroid.Model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SHOPHELP extends Model {
	public String ATId; 
	public String ATName;
	public String ATPId; 
    public ArrayList<ARTICLE> ATArticleData = new ArrayList<ARTICLE>(); 
    
    public static SHOPHELP fromJson(JSONObject jsonObject) throws JSONException { 
    	SHOPHELP localItem = null;
        if(jsonObject == null) { 
            return localItem;
        }
        else { 
            localItem = new SHOPHELP(); 
            localItem.ATId = jsonObject.optString("ATId"); 
            localItem.ATName = jsonObject.optString("ATName"); 
            localItem.ATPId = jsonObject.optString("ATPId"); 

            // getString throws when the key is absent. A JSON null comes back as the text null,
            // which the next check treats as no articles, leaving the list empty.
            String subItemArr = jsonObject.getString("ATArticleData");
            if (subItemArr != null && !subItemArr.equals("null")) {
	            JSONArray subItemArray = new JSONArray(subItemArr);
	            
	            if(subItemArray != null) {
	            	for (int j = 0; j < subItemArray.length(); j++) { 
	                    JSONObject subItemObject = subItemArray.getJSONObject(j);
	                    ARTICLE subItem = ARTICLE.fromJson(subItemObject); 
	                    localItem.ATArticleData.add(subItem);
	                    Log.i("xdr", subItem.AContentUrl);
	                } 
	            }
            }

        } 

        return localItem; 
    } 
    
    /**
     * Counts the heading plus the articles, so 3 articles give 4. A null group or an empty list
     * gives 0, so no lone heading row is shown.
     */
    public static int getItemCount(SHOPHELP localItem) { 
        int count = 0; 

        if(localItem != null && localItem.ATArticleData != null && localItem.ATArticleData.size() > 0) 
        { 
            // name
        	count += localItem.ATArticleData.size() + 1;
        } 

        return count; 
    }
    
    /**
     * Position 0 returns the heading text and position k returns article k-1, so position 2 gives
     * the second article. position must be below getItemCount, and localItem must not be null.
     */
    public static Object getItem(int position, SHOPHELP localItem) { 
        // name 
        if(position == 0) { 
            return localItem.ATName;
        } 
        else { 
            return localItem.ATArticleData.get(position - 1);
        } 
    } 
}
