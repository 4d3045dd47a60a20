package cc.ewt.shop.insthub.shop.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.androidquery.callback.AjaxStatus;
import cc.ewt.shop.insthub.BeeFramework.model.BaseModel;
import cc.ewt.shop.insthub.BeeFramework.model.BeeCallback;
import cc.ewt.shop.insthub.shop.ProtocolConst;
import cc.ewt.shop.insthub.shop.protocol.ADDRESS;
import cc.ewt.shop.insthub.shop.protocol.COUPON;
import cc.ewt.shop.insthub.shop.protocol.INVOICE;
import cc.ewt.shop.insthub.shop.protocol.PAYMENT;
import cc.ewt.shop.insthub.shop.protocol.SESSION;
import cc.ewt.shop.insthub.shop.protocol.STATUS;
import cc.ewt.shop.insthub.shop.protocol.UserShopCarsList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The shopping cart: the user's cart lines, the changes to them and the order made from them.
 * Every request passes the caller's returnType to OnMessageResponse, failures included. Cart lines
 * travel by their USCID: USCID=3,5 (and USCQuantity=2,1 in the same order where quantities go too).
 */
public class ShoppingCartModel extends BaseModel {
	/**
	 * Goods count (sum of the quantities) of the logged-in user's cart, shown on the cart tab. A
	 * cart list reply sets it; the screens add to it, lower it and clear it as the cart changes.
	 */
	public static int goods_num;

	private static ShoppingCartModel instance;

	/**
	 * The lines of the last cart list reply. A new reply replaces the list (it is not refilled in
	 * place), so a list handed to an adapter stays as it was until the screen passes the new one.
	 */
	public ArrayList<UserShopCarsList> goods_list = new ArrayList<UserShopCarsList>();

	/**
	 * Only reaches goods_num; it sends no request.
	 */
	public static ShoppingCartModel getInstance() {
		if (instance == null) {
			instance = new ShoppingCartModel();
		}
		return instance;
	}

	private ShoppingCartModel() {
		super();
	}

	public ShoppingCartModel(Context context) {
		super(context);
	}

	/**
	 * The user's cart. On state 1 goods_list holds the lines and goods_num their total quantity.
	 */
	public void cartList(String userlogin, final int returnType) {
		String url = getHttpHost(false) + ProtocolConst.CARTLIST + userlogin;

		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				try {
					ShoppingCartModel.this.callback(url, jo, status);
					STATUS sts = STATUS.fromJson(jo);
					if (sts != null && sts.state == 1) {
						JSONArray lineArray = new JSONArray(sts.data);
						ArrayList<UserShopCarsList> lines = new ArrayList<UserShopCarsList>();
						int count = 0;
						for (int i = 0; i < lineArray.length(); i++) {
							UserShopCarsList line = UserShopCarsList.fromJson(lineArray.getJSONObject(i));
							lines.add(line);
							count += line.USCQuantity;
						}
						goods_list = lines;
						goods_num = count;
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

	/**
	 * Sets the quantity of each given line to its USCQuantity. The reply is passed on as it came.
	 */
	public void updateGoods(List<UserShopCarsList> lines, String clientKey, String userlogin, final int returnType) {
		String url = getHttpHost(false) + ProtocolConst.CARTUPDATE + "&userlogin=" + Uri.encode(userlogin)
				+ "&clientkey=" + Uri.encode(clientKey) + "&USCID=" + join(lines, false) + "&USCQuantity=" + join(lines, true);
		send(url, null, returnType);
	}

	/**
	 * Removes the given lines from the cart of the logged-in user (the login comes from the stored
	 * user info, as the callers pass none). The reply is passed on as it came.
	 */
	public void deleteAllGoods(List<UserShopCarsList> lines, final int returnType) {
		SharedPreferences shared = mContext.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		String url = getHttpHost(false) + ProtocolConst.CARTDELETE
				+ "&userlogin=" + Uri.encode(shared.getString("userlogin", ""))
				+ "&clientkey=" + Uri.encode(shared.getString("clientkey", "")) + "&USCID=" + join(lines, false);
		send(url, null, returnType);
	}

	/**
	 * Orders the given lines (at their USCQuantity) to the address, paid by the payment. invoice and
	 * coupon may be null: the server then takes the plain personal invoice and no coupon. extra is
	 * not sent (every caller passes ""). The reply is passed on as it came; its data carries result,
	 * orderserial, payserial and payurl.
	 */
	public void submitShopCarOrder(String clientKey, String userLogin, ADDRESS address, PAYMENT payment,
			INVOICE invoice, COUPON coupon, String remark, String extra, List<UserShopCarsList> lines,
			final int returnType) {
		String url = getHttpHost(false) + ProtocolConst.SUBMIT_ORDER;
		// AQuery sends the map as a form body, so the values need no encoding here; none may be
		// null.
		Map<String, String> params = new HashMap<String, String>();
		params.put("userlogin", userLogin);
		params.put("clientkey", clientKey);
		params.put("URA_Id", String.valueOf(address.URA_Id));
		params.put("UO_PayType", payment.pay_id);
		if (invoice != null) {
			params.put("UO_InvoiceType", String.valueOf(invoice.UII_InvoiceType));
			params.put("UO_InvoiceHead", String.valueOf(invoice.UII_InvoiceHead));
			params.put("UO_CompanyInfo", invoice.UII_CompanyInfo == null ? "" : invoice.UII_CompanyInfo);
			params.put("UO_InvoinceContent", invoice.UII_InvoinceContent == null ? "" : invoice.UII_InvoinceContent);
		}
		if (coupon != null) {
			params.put("UC_SerialNumber", coupon.UC_SerialNumber);
		}
		params.put("UO_Remark", remark == null ? "" : remark);
		params.put("USCID", join(lines, false));
		params.put("USCQuantity", join(lines, true));

		send(url, params, returnType);
	}

	/**
	 * Checks the order with the session, in the older JSON protocol (json={"session":{..}}), as
	 * ConfigModel sends it. The reply is passed on as it came.
	 */
	public void checkOrder(final int returnType) {
		String url = getHttpHost(false) + "/" + ProtocolConst.CHECKORDER;
		JSONObject object = new JSONObject();
		try {
			object.put("session", SESSION.getInstance().toJson());
		} catch (JSONException e) {
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("json", object.toString());

		send(url, params, returnType);
	}


	/**
	 * The lines' USCIDs, or their USCQuantity values, in order and separated by commas.
	 */
	private static String join(List<UserShopCarsList> lines, boolean quantities) {
		StringBuilder joined = new StringBuilder();
		for (UserShopCarsList line : lines) {
			if (joined.length() > 0) {
				joined.append(',');
			}
			joined.append(quantities ? line.USCQuantity : line.USCID);
		}
		return joined.toString();
	}
}
