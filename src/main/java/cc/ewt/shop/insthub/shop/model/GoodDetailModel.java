package cc.ewt.shop.insthub.shop.model;

import android.content.Context;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import cc.ewt.shop.insthub.BeeFramework.model.BaseModel;
import cc.ewt.shop.insthub.BeeFramework.model.BeeCallback;
import cc.ewt.shop.insthub.shop.ProtocolConst;
import cc.ewt.shop.insthub.shop.protocol.GOODS;
import cc.ewt.shop.insthub.shop.protocol.STATUS;
import cc.ewt.shop.insthub.shop.protocol.UserShopCarsList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One product: its detail and its variants (specifications), plus the calls the detail and
 * description screens make about it: the cart count, adding to the cart, and the page's share and
 * coupon. The cart count, add, share and coupon replies are not parsed here; the screens read jo.
 */
public class GoodDetailModel extends BaseModel {

	/**
	 * The shown product, null until the first detail reply. A failed reply leaves it as it was.
	 */
	public GOODS goodDetail;
	/**
	 * The product's variants, each a full product. Refilled by every successful variant reply.
	 */
	public ArrayList<GOODS> goodSpecificationList = new ArrayList<GOODS>();

	public GoodDetailModel(Context context) {
		super(context);
	}

	public void fetchGoodDetail(String id, final int returnType) {
		String url = getHttpHost(false) + ProtocolConst.GOODSDETAIL + id;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				try {
					GoodDetailModel.this.callback(url, jo, status);
					STATUS responseStatus = STATUS.fromJson(jo);
					if (responseStatus != null && responseStatus.state == 1) {
						// data is the one product object.
						goodDetail = GOODS.fromJson(new JSONObject(responseStatus.data));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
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

	public void fetchGoodSpecification(String productCode, final int returnType) {
		String url = getHttpHost(false) + ProtocolConst.GOODSSPECIFICATION + productCode;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				try {
					STATUS responseStatus = STATUS.fromJson(jo);
					if (responseStatus != null && responseStatus.state == 1) {
						// data is an array of products, one per variant.
						JSONArray goodsArray = new JSONArray(responseStatus.data);
						goodSpecificationList.clear();
						for (int i = 0; i < goodsArray.length(); i++) {
							goodSpecificationList.add(GOODS.fromJson(goodsArray.getJSONObject(i)));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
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

	/**
	 * The number of goods in the user's cart; the reply's data holds result and count.
	 */
	public void fetchShopCarCount(String userlogin, String clientkey, final int returnType) {
		String url = getHttpHost(false) + ProtocolConst.SHOP_CAR_COUNT + userlogin + "&clientkey=" + clientkey;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				try {
					OnMessageResponse(url, jo, status, returnType);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		cb.url(url).type(JSONObject.class);
		aq.ajax(cb);
	}

	/**
	 * A cart line for the product, with the quantity chosen in the draft. uid is not part of a
	 * line; the line belongs to userlogin.
	 */
	public UserShopCarsList convertGoodToShopCar(GOODS good, String uid, String userlogin) {
		UserShopCarsList shopCar = new UserShopCarsList();
		shopCar.USCUserlogin = userlogin;
		shopCar.USCProductID = Integer.parseInt(good.PId);
		shopCar.USCProductName = good.PName;
		shopCar.USCProductSerial = good.PProductCode;
		try {
			shopCar.USCProductPrice = Double.parseDouble(good.PPrice);
		} catch (NumberFormatException e) {
			shopCar.USCProductPrice = 0;
		}
		if (good.pImage != null && good.pImage.size() > 0) {
			shopCar.USCProductImage = good.pImage.get(0);
		}
		shopCar.USCQuantity = GoodDetailDraft.getInstance().goodQuantity;
		return shopCar;
	}

	/**
	 * Adds the line to the user's cart. The line's fields go as POST parameters under their own
	 * names (USCProductID, USCQuantity, ...), with userlogin and clientkey. The reply's data holds
	 * result: 1 added, 2 off the shelves.
	 */
	public void cartCreate(UserShopCarsList shopCar, String userlogin, String clientKey, final int returnType) {
		String url = getHttpHost(false) + ProtocolConst.SHOP_CAR_CREATE;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				try {
					OnMessageResponse(url, jo, status, returnType);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		Map<String, String> params = new HashMap<String, String>();
		try {
			JSONObject line = shopCar.toJson();
			for (Iterator<?> it = line.keys(); it.hasNext();) {
				String key = (String) it.next();
				params.put(key, line.getString(key));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.put("userlogin", userlogin);
		params.put("clientkey", clientKey);
		cb.url(url).type(JSONObject.class).params(params);
		cb.method(AQuery.METHOD_POST);
		aq.progress(mPd).ajax(cb);
	}

	/**
	 * Claims the coupon of the description page. The reply's data holds result: -1 failed, 0 not
	 * shared yet, 1 received, 2 received before, 3 not started, 4 over.
	 */
	public void couponAdd(String userlogin, final int returnType) {
		subject(ProtocolConst.GOODS_COUPON_ADD + userlogin, returnType);
	}

	/**
	 * Records that the user shared the description page. The reply's data holds result: 0 failed,
	 * 1 recorded, 2 shared before.
	 */
	public void shareAdd(String userlogin, final int returnType) {
		subject(ProtocolConst.GOODS_SHARE_ADD + userlogin, returnType);
	}

	/**
	 * The share and the coupon belong to the product being viewed (the draft's), when there is
	 * one; its id goes as proid.
	 */
	private void subject(String path, final int returnType) {
		String url = getHttpHost(false) + path;
		GOODS good = GoodDetailDraft.getInstance().goodDetail;
		if (good != null) {
			url += "&proid=" + good.PId;
		}
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				try {
					OnMessageResponse(url, jo, status, returnType);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		cb.url(url).type(JSONObject.class);
		aq.progress(mPd).ajax(cb);
	}
}
