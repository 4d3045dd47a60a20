/*
 * Loads the user's coupons and redeems a coupon code against the server, keeping the results in
 * public fields for callers notified through OnMessageResponse. Both requests put userlogin and
 * clientkey URL-encoded in the query string and show the progress dialog mPd while running. Each
 * callback parses STATUS and, on state 1, turns its data string into coupons through parseCoupon,
 * then always calls OnMessageResponse with the caller's returnType from finally. parseCoupon is
 * shared by both and converts the three date fields with StringUtil.getJsonTime.
 */
package cc.ewt.shop.insthub.shop.model;

import android.content.Context;
import android.net.Uri;

import com.androidquery.callback.AjaxStatus;
import cc.ewt.shop.insthub.BeeFramework.model.BaseModel;
import cc.ewt.shop.insthub.BeeFramework.model.BeeCallback;
import cc.ewt.shop.insthub.shop.ProtocolConst;
import cc.ewt.shop.insthub.shop.protocol.COUPON;
import cc.ewt.shop.insthub.shop.protocol.STATUS;
import cc.ewt.shop.insthub.shop.utils.StringUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponModel extends BaseModel {

    /**
     * Rebuilt by getCouponList; parseCoupon returns null for error entries or failures, so the
     * list can hold null elements.
     */
    public ArrayList<COUPON> mCouponList = new ArrayList<COUPON>();
    /**
     * Set only by a successful addCoupon; a failed or rejected call leaves the previous coupon, or
     * null, in place.
     */
    public COUPON addedCoupon;

    public CouponModel(Context context) {

        super(context);

    }

    public void getCouponList(String userlogin, String clientkey, int type, final int returnType) {
        // type is appended as a plain number, while the two strings are encoded.
        String url = getHttpHost(false) + ProtocolConst.COUPON_LIST
                + "&userlogin=" + Uri.encode(userlogin) + "&clientkey=" + Uri.encode(clientkey) + "&type=" + type;

        BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
            @Override
            public void callback(
                    String url, JSONObject jo, AjaxStatus status) {
                try {
                    // The base-class callback sees the raw reply before it is parsed here.
                    CouponModel.this.callback(url, jo, status);

                    STATUS statusModel = STATUS.fromJson(jo);
                    if (null != statusModel && 1 == statusModel.state) {

                        // statusModel.data must be JSON array text; if it is not, JSONException
                        // skips the clear below and the old list stays.
                        JSONArray couponArray = new JSONArray(statusModel.data);

                        // A fresh list replaces the previous coupons, so an empty reply leaves
                        // none.
                        mCouponList.clear();
                        if ((null != couponArray) &&
                                (couponArray.length() > 0)) {
                            for (int i = 0; i < couponArray.length(); i++) {

                                JSONObject couponJsonObject = couponArray.getJSONObject(i);
                                COUPON coupon = parseCoupon(couponJsonObject);

                                mCouponList.add(coupon);

                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                finally {
                    try {
                        OnMessageResponse(url, jo, status, returnType);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };

        cb.url(url).type(JSONObject.class);
        // progress(mPd) makes the AndroidQuery call show the dialog while the request is in
        // flight.
        aq.progress(mPd).ajax(cb);
    }

    public void addCoupon(String userlogin, String clientkey, String couponCode, final int returnType) {

        String url = getHttpHost(false) + ProtocolConst.ADD_COUPON
                + "&userlogin=" + Uri.encode(userlogin) + "&clientkey=" + Uri.encode(clientkey) + "&SerialNumber=" + Uri.encode(couponCode);

        BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
            @Override
            public void callback(
                    String url, JSONObject jo, AjaxStatus status) {
                try {
                    STATUS statusModel = STATUS.fromJson(jo);
                    if (statusModel != null && 1 == statusModel.state) {
                        // Unlike the list call, this catches any Exception, so a malformed data
                        // string just leaves addedCoupon unchanged.
                        addedCoupon = parseCoupon(new JSONObject(statusModel.data));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                finally {
                    try {
                        OnMessageResponse(url, jo, status, returnType);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        cb.url(url).type(JSONObject.class);
        aq.progress(mPd).ajax(cb);
    }

    public COUPON parseCoupon(JSONObject couponJsonObject) {
        COUPON coupon = null;
        try {
            // optString yields an empty string when the key is absent, so a plain coupon object
            // without "result" passes the check below.
            String result = couponJsonObject.optString("result");

            // a non-empty "result" marks an error reply, not a coupon
            if (null == result || result.equals("")) {
                coupon = COUPON.fromJson(couponJsonObject);

                if (null != coupon) {
                    // The raw create, end and start dates are overwritten in place with their
                    // getJsonTime form, so callers only ever see the converted strings.
                    String createTime = StringUtil.getJsonTime(coupon.UC_CreateDate);
                    String endTime = StringUtil.getJsonTime(coupon.UC_EndTime);
                    String startTime = StringUtil.getJsonTime(coupon.UC_StartTime);

                    coupon.UC_CreateDate = createTime;
                    coupon.UC_EndTime = endTime;
                    coupon.UC_StartTime = startTime;
                }
            }

        } catch (Exception e) {
            // Any exception, including one from date conversion, gives null rather than a
            // half-built coupon.
            e.printStackTrace();
            coupon = null;
        }

        return coupon;
    }
}
