/*
 * Fetches the brands of one category from the server and keeps them in brandArrayList for the
 * caller to read once notified. fetchBrandList appends the category id to the brand endpoint and
 * sends the request through the inherited aq. The callback refills the list on a successful
 * status, then reports back through OnMessageResponse with the caller's returnType whether parsing
 * worked or not.
 */
package cc.ewt.shop.insthub.shop.model;

import android.content.Context;

import com.androidquery.callback.AjaxStatus;
import cc.ewt.shop.insthub.BeeFramework.model.BaseModel;
import cc.ewt.shop.insthub.BeeFramework.model.BeeCallback;
import cc.ewt.shop.insthub.shop.ProtocolConst;
import cc.ewt.shop.insthub.shop.protocol.BRAND;
import cc.ewt.shop.insthub.shop.protocol.CATEGORY;
import cc.ewt.shop.insthub.shop.protocol.CATEGORYBRAND;
import cc.ewt.shop.insthub.shop.protocol.PRICE_RANGE;
import cc.ewt.shop.insthub.shop.protocol.STATUS;
import cc.ewt.shop.insthub.shop.utils.CustomProgressDialog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdvanceSearchModel extends BaseModel {

    public ArrayList<BRAND> brandList = new ArrayList<BRAND>();
    public ArrayList<PRICE_RANGE> priceRangeArrayList = new ArrayList<PRICE_RANGE>();
    public ArrayList<CATEGORY> categoryArrayList = new ArrayList<CATEGORY>();
    /**
     * Filled only by fetchBrandList and cleared just before parsing, so a reply that fails part
     * way leaves the entries added so far, while a non-success status leaves the previous brands
     * untouched.
     */
    public ArrayList<CATEGORYBRAND> brandArrayList = new ArrayList<CATEGORYBRAND>();

    //进度条
    private CustomProgressDialog mPd = CustomProgressDialog.createCustomProgressDialog(mContext);

    public AdvanceSearchModel(Context context) {

        super(context);

    }

    public void fetchBrandList(String categoryId, final int returnType) {
        // categoryId is concatenated as is, without encoding, right after the endpoint constant.
        String url = getHttpHost(false) + ProtocolConst.CATEGORYBRAND + categoryId;

        BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
            @Override
            public void callback(
                    String url, JSONObject jo, AjaxStatus status) {
                try {

                    STATUS statusModel = STATUS.fromJson(jo);
                    if (1 == statusModel.state) {

                        brandArrayList.clear();

                        // The "data" field is read as a string and reparsed as an array, so a
                        // missing or non-array field throws JSONException and goes straight to the
                        // finally block.
                        String data = jo.getString("data");
                        JSONArray brandArray = new JSONArray(data);

                        if ((null != brandArray) &&
                                (brandArray.length() > 0)) {
                            for (int i = 0; i < brandArray.length(); i++) {
                                JSONObject brandObject = brandArray.getJSONObject(i);
                                CATEGORYBRAND brand = CATEGORYBRAND.fromJson(brandObject);
                                brandArrayList.add(brand);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                finally {
                    // Running in finally makes the returnType handler fire even after a parse
                    // error; its own JSONException is only printed.
                    try {
                        OnMessageResponse(url, jo, status, returnType);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };

        cb.url(url).type(JSONObject.class);
        aq.ajax(cb);
    }
}
