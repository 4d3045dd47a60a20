// Stand-in shop server: the cart and checkout calls.
// Routes: /UserShopCars/{add, count, list, updatecount, delete}, /UserCoupons/{list, check},
// /UserInvoice/{list, Add, Edit}, /UserDelivery/Edit, /Orders/add, /Orders/clientpay.
// The user is the login the app sends (param userlogin). State:
//   carts       {USCID, USCUserlogin, USCProductID, USCQuantity}: one cart per user, its rows; a product
//               (or variant) id is on one line only; object cartCounters keeps USCIDs from being reused
//   coupons     UC_* (+UC_IsUsed); invoices UII_*; deliveries {UserLogin, UO_DeliveryType, UO_PayType,
//               UO_RecGiveDate, UO_RecGiveNotice}
//   orders      UO_* + lines [{ProductId, Quantity, Price}], as the seeded ones
//   payments    {payserial, orderserial, UserLogin, amount, proof, created}: a pay serial (the UnionPay tn /
//               the web pay page's serial) issued for an unpaid order. proof is handed to nobody: in the real
//               service only the bank's notice of a settled payment carries it, and nothing here makes one.
// Cart lines are named by USCID: USCID=3,5 (with USCQuantity=2,1 in the same order where quantities go).
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;

final class CartCalls {
	/** The most of one product a cart line holds (the app's own cap). */
	private static final int MAX_QUANTITY = 999;
	/** The invoice contents the app offers. */
	private static final List<String> INVOICE_CONTENTS = Arrays.asList("明细", "办公用品", "电脑配件", "耗材");
	/** Pay types: "1" cash on delivery, "2" online bank (web page), "11" UnionPay plug-in. */
	private static final List<String> PAY_TYPES = Arrays.asList("1", "2", "11");
	/** The shop's web pay site (the host of ProtocolConst.EWTPAY); the stand-in serves no page there. */
	static final String PAY_SITE = "http://my.shop.example/pay/?payserial=";

	private CartCalls() {
	}

	static void register(ShopServer s) {
		s.route("/UserShopCars/add", CartCalls::add);
		s.route("/UserShopCars/count", CartCalls::count);
		s.route("/UserShopCars/list", CartCalls::list);
		s.route("/UserShopCars/updatecount", CartCalls::update);
		s.route("/UserShopCars/delete", CartCalls::delete);
		s.route("/UserCoupons/list", CartCalls::coupons);
		s.route("/UserCoupons/check", CartCalls::bindCoupon);
		s.route("/UserInvoice/list", CartCalls::invoices);
		s.route("/UserInvoice/Add", CartCalls::addInvoice);
		s.route("/UserInvoice/Edit", CartCalls::editInvoice);
		s.route("/UserDelivery/Edit", CartCalls::editDelivery);
		s.route("/Orders/add", CartCalls::submit);
		s.route("/Orders/clientpay", CartCalls::clientPay);
	}

	// ---------------------------------------------------------------------------------------------
	// Cart

	/**
	 * Params userlogin, USCProductID (a product or variant id), USCQuantity (default 1). Adds to the
	 * product's line or makes one. data {result}: 1 added, 2 the product is off the shelves, 3 not
	 * that many in stock (the line would pass the stock or 999).
	 */
	private static Reply add(Request r) throws JSONException {
		Store st = ShopServer.store();
		String user = r.get("userlogin").trim();
		if (user.isEmpty()) {
			return Reply.fail("请先登录");
		}
		Item item = item(st, r.get("USCProductID").trim());
		if (item == null) {
			return Reply.fail("商品不存在");
		}
		if (!item.onShelf) {
			return Reply.ok(new JSONObject().put("result", 2));
		}
		int quantity = Math.max(1, r.getInt("USCQuantity", 1));
		JSONObject line = line(st, user, item.id);
		int total = quantity + (line == null ? 0 : line.optInt("USCQuantity"));
		if (total > item.stock || total > MAX_QUANTITY) {
			return Reply.ok(new JSONObject().put("result", 3));
		}
		if (line == null) {
			line = new JSONObject();
			line.put("USCID", nextLineId(st));
			line.put("USCUserlogin", user);
			line.put("USCProductID", Integer.parseInt(item.id));
			st.table("carts").add(line);
		}
		line.put("USCQuantity", total);
		return Reply.ok(new JSONObject().put("result", 1));
	}

	/** Param userlogin. data {result 1, count}: the sum of the quantities in the user's cart. */
	private static Reply count(Request r) throws JSONException {
		Store st = ShopServer.store();
		String user = r.get("userlogin").trim();
		if (user.isEmpty()) {
			return Reply.fail("请先登录");
		}
		int count = 0;
		for (JSONObject line : st.where("carts", "USCUserlogin", user)) {
			count += line.optInt("USCQuantity");
		}
		return Reply.ok(new JSONObject().put("result", 1).put("count", count));
	}

	/**
	 * Param userlogin. data [line]: Id, USCID, USCUserlogin, USCProductName, USCProductID,
	 * USCQuantity, USCProductImage, USCProductPrice, USCProductSerial, USCProductBarCode, USCUrl,
	 * USCStore ("0&0&<stock>.00", the stock third), USCWeight, USCPrefer, USCIntegral, USCCoupon,
	 * USCPriceUnknow. Lines of products no longer in the catalogue are left out.
	 */
	private static Reply list(Request r) throws JSONException {
		Store st = ShopServer.store();
		String user = r.get("userlogin").trim();
		if (user.isEmpty()) {
			return Reply.fail("请先登录");
		}
		JSONArray out = new JSONArray();
		for (JSONObject line : st.where("carts", "USCUserlogin", user)) {
			Item item = item(st, line.optString("USCProductID"));
			if (item == null) {
				continue;
			}
			JSONObject o = new JSONObject();
			o.put("Id", line.optString("USCID"));
			o.put("USCID", line.optInt("USCID"));
			o.put("USCUserlogin", user);
			o.put("USCProductName", item.name);
			o.put("USCProductID", line.optInt("USCProductID"));
			o.put("USCQuantity", line.optInt("USCQuantity"));
			o.put("USCProductImage", item.image);
			o.put("USCProductPrice", item.price.doubleValue());
			o.put("USCProductSerial", item.code);
			o.put("USCProductBarCode", 0);
			o.put("USCUrl", "");
			o.put("USCStore", "0&0&" + item.stock + ".00");
			o.put("USCWeight", 0);
			o.put("USCPrefer", 0);
			o.put("USCIntegral", 0);
			o.put("USCCoupon", 0);
			o.put("USCPriceUnknow", false);
			out.put(o);
		}
		return Reply.ok(out);
	}

	/**
	 * Params userlogin, USCID and USCQuantity (comma lists, same order). Every line must be the
	 * user's and every quantity from 1 to the stock (at most 999), else nothing changes. data {result 1}.
	 */
	private static Reply update(Request r) throws JSONException {
		Store st = ShopServer.store();
		String user = r.get("userlogin").trim();
		List<String> ids = split(r.get("USCID"));
		List<String> quantities = split(r.get("USCQuantity"));
		if (user.isEmpty()) {
			return Reply.fail("请先登录");
		}
		if (ids.isEmpty() || ids.size() != quantities.size()) {
			return Reply.fail("参数错误");
		}
		List<JSONObject> lines = new ArrayList<JSONObject>();
		for (int i = 0; i < ids.size(); i++) {
			JSONObject line = userLine(st, user, ids.get(i));
			if (line == null) {
				return Reply.fail("购物车中没有该商品");
			}
			Item item = item(st, line.optString("USCProductID"));
			int quantity = toInt(quantities.get(i));
			if (quantity < 1 || quantity > MAX_QUANTITY || item == null || quantity > item.stock) {
				return Reply.fail("商品数量超出范围");
			}
			lines.add(line);
		}
		for (int i = 0; i < lines.size(); i++) {
			lines.get(i).put("USCQuantity", toInt(quantities.get(i)));
		}
		return Reply.ok(new JSONObject().put("result", 1));
	}

	/** Params userlogin, USCID (comma list). Removes those of the user's lines. data {result 1}. */
	private static Reply delete(Request r) throws JSONException {
		Store st = ShopServer.store();
		String user = r.get("userlogin").trim();
		if (user.isEmpty()) {
			return Reply.fail("请先登录");
		}
		List<JSONObject> lines = new ArrayList<JSONObject>();
		for (String id : split(r.get("USCID"))) {
			JSONObject line = userLine(st, user, id);
			if (line == null) {
				return Reply.fail("购物车中没有该商品");
			}
			lines.add(line);
		}
		if (lines.isEmpty()) {
			return Reply.fail("请先选择商品");
		}
		removeLines(st, lines);
		return Reply.ok(new JSONObject().put("result", 1));
	}

	// ---------------------------------------------------------------------------------------------
	// Coupons

	/** Params userlogin, type: 2 the user's coupons not used yet (expired ones too), else all. data [COUPON]. */
	private static Reply coupons(Request r) throws JSONException {
		Store st = ShopServer.store();
		String user = r.get("userlogin").trim();
		if (user.isEmpty()) {
			return Reply.fail("请先登录");
		}
		boolean unusedOnly = r.getInt("type", 0) == 2;
		JSONArray out = new JSONArray();
		for (JSONObject c : st.where("coupons", "UC_UserLogin", user)) {
			if (!unusedOnly || !c.optBoolean("UC_IsUsed")) {
				out.put(new JSONObject(c.toString()));
			}
		}
		return Reply.ok(out);
	}

	/**
	 * Params userlogin, SerialNumber. Binds a coupon of the shop's data to the user. data: the
	 * COUPON, or {result}: 3 no such coupon, 4 not in its validity period, 5 locked, 6 used, 7
	 * already bound (to this or another user).
	 */
	private static Reply bindCoupon(Request r) throws JSONException {
		Store st = ShopServer.store();
		String user = r.get("userlogin").trim();
		if (user.isEmpty()) {
			return Reply.fail("请先登录");
		}
		JSONObject c = st.find("coupons", "UC_SerialNumber", r.get("SerialNumber").trim());
		String refused = null;
		long now = System.currentTimeMillis();
		if (c == null) {
			refused = "3";
		} else if (c.optBoolean("UC_IsUsed")) {
			refused = "6";
		} else if (c.optBoolean("UC_IsLock")) {
			refused = "5";
		} else if (!c.optString("UC_UserLogin").isEmpty()) {
			refused = "7";
		} else if (!valid(c, now)) {
			refused = "4";
		}
		if (refused != null) {
			return Reply.ok(new JSONObject().put("result", refused));
		}
		c.put("UC_UserLogin", user);
		return Reply.ok(new JSONObject(c.toString()));
	}

	// ---------------------------------------------------------------------------------------------
	// Invoices and delivery

	/** Param userlogin. data [INVOICE], in the order they were saved. */
	private static Reply invoices(Request r) throws JSONException {
		Store st = ShopServer.store();
		String user = r.get("userlogin").trim();
		if (user.isEmpty()) {
			return Reply.fail("请先登录");
		}
		JSONArray out = new JSONArray();
		for (JSONObject inv : st.where("invoices", "UII_UserLogin", user)) {
			out.put(new JSONObject(inv.toString()));
		}
		return Reply.ok(out);
	}

	/**
	 * Params userlogin, UII_InvoiceType (1), UII_InvoiceHead (1 personal, 2 company),
	 * UII_CompanyInfo (the company, for head 2), UII_InvoinceContent (明细, 办公用品, 电脑配件 or 耗材),
	 * UII_IsDefault. data: the saved INVOICE.
	 */
	private static Reply addInvoice(Request r) throws JSONException {
		Store st = ShopServer.store();
		String user = r.get("userlogin").trim();
		if (user.isEmpty()) {
			return Reply.fail("请先登录");
		}
		String wrong = invoiceError(r);
		if (wrong != null) {
			return Reply.fail(wrong);
		}
		JSONObject inv = new JSONObject();
		inv.put("UII_ID", st.nextId("invoices", "UII_ID"));
		inv.put("UII_UserLogin", user);
		inv.put("UII_CreateDate", Catalogue.date(System.currentTimeMillis()));
		fillInvoice(st, user, inv, r);
		st.table("invoices").add(inv);
		return Reply.ok(new JSONObject(inv.toString()));
	}

	/** Params userlogin, UII_ID and the fields of /UserInvoice/Add. data: the saved INVOICE. */
	private static Reply editInvoice(Request r) throws JSONException {
		Store st = ShopServer.store();
		String user = r.get("userlogin").trim();
		if (user.isEmpty()) {
			return Reply.fail("请先登录");
		}
		JSONObject inv = null;
		for (JSONObject row : st.where("invoices", "UII_ID", r.get("UII_ID").trim())) {
			if (row.optString("UII_UserLogin").equalsIgnoreCase(user)) {
				inv = row;
			}
		}
		if (inv == null) {
			return Reply.fail("发票信息不存在");
		}
		String wrong = invoiceError(r);
		if (wrong != null) {
			return Reply.fail(wrong);
		}
		fillInvoice(st, user, inv, r);
		return Reply.ok(new JSONObject(inv.toString()));
	}

	/**
	 * Params userlogin, UO_DeliveryType (1), UO_PayType (1, 2 or 11), UO_RecGiveDate,
	 * UO_RecGiveNotice (1 confirm by phone before shipping, 0 not). Kept for the user's next order.
	 * data {result 1}.
	 */
	private static Reply editDelivery(Request r) throws JSONException {
		Store st = ShopServer.store();
		String user = r.get("userlogin").trim();
		if (user.isEmpty()) {
			return Reply.fail("请先登录");
		}
		String notice = r.get("UO_RecGiveNotice").trim();
		if (!r.get("UO_DeliveryType").trim().equals("1") || !PAY_TYPES.contains(r.get("UO_PayType").trim())
				|| !(notice.equals("0") || notice.equals("1"))) {
			return Reply.fail("配送方式错误");
		}
		JSONObject row = st.find("deliveries", "UserLogin", user);
		if (row == null) {
			row = new JSONObject().put("UserLogin", user);
			st.table("deliveries").add(row);
		}
		row.put("UO_DeliveryType", "1");
		row.put("UO_PayType", r.get("UO_PayType").trim());
		row.put("UO_RecGiveDate", r.get("UO_RecGiveDate").trim());
		row.put("UO_RecGiveNotice", notice);
		return Reply.ok(new JSONObject().put("result", 1));
	}

	// ---------------------------------------------------------------------------------------------
	// Orders

	/**
	 * Params userlogin, URA_Id (one of the user's addresses), UO_PayType (1, 2, 11), USCID and
	 * USCQuantity (the user's cart lines and how many of each), optional UC_SerialNumber (one of
	 * the user's coupons), UO_InvoiceType, UO_InvoiceHead, UO_CompanyInfo, UO_InvoinceContent
	 * (absent: type 1, personal, 明细), UO_Remark. Makes the order (status 10 cash on delivery,
	 * else 20 awaiting payment) with the delivery preference of /UserDelivery/Edit, marks the coupon
	 * used and takes the ordered lines out of the cart. data {result "1", orderserial, payserial,
	 * payurl}: payserial and payurl are "" for cash on delivery.
	 */
	private static Reply submit(Request r) throws JSONException {
		Store st = ShopServer.store();
		String user = r.get("userlogin").trim();
		if (user.isEmpty()) {
			return Reply.fail("请先登录");
		}
		JSONObject address = null;
		for (JSONObject a : st.where("addresses", "URA_Id", r.get("URA_Id").trim())) {
			if (a.optString("URA_UserLogin").equalsIgnoreCase(user)) {
				address = a;
			}
		}
		if (address == null) {
			return Reply.fail("请选择收货地址");
		}
		String payType = r.get("UO_PayType").trim();
		if (!PAY_TYPES.contains(payType)) {
			return Reply.fail("请选择支付方式");
		}
		List<String> ids = split(r.get("USCID"));
		List<String> quantities = split(r.get("USCQuantity"));
		if (ids.isEmpty() || ids.size() != quantities.size()) {
			return Reply.fail("请选择商品");
		}
		List<JSONObject> cartLines = new ArrayList<JSONObject>();
		JSONArray lines = new JSONArray();
		BigDecimal goods = BigDecimal.ZERO;
		for (int i = 0; i < ids.size(); i++) {
			JSONObject line = userLine(st, user, ids.get(i));
			if (line == null) {
				return Reply.fail("购物车中没有该商品");
			}
			Item item = item(st, line.optString("USCProductID"));
			int quantity = toInt(quantities.get(i));
			if (item == null || !item.onShelf) {
				return Reply.fail("商品已下架");
			}
			if (quantity < 1 || quantity > item.stock) {
				return Reply.fail(item.name + " 库存不足");
			}
			cartLines.add(line);
			lines.put(new JSONObject().put("ProductId", item.id).put("Quantity", quantity).put("Price", money(item.price)));
			goods = goods.add(item.price.multiply(BigDecimal.valueOf(quantity)));
		}
		long now = System.currentTimeMillis();
		JSONObject coupon = null;
		String serial = r.get("UC_SerialNumber").trim();
		if (!serial.isEmpty()) {
			coupon = st.find("coupons", "UC_SerialNumber", serial);
			if (coupon == null || !coupon.optString("UC_UserLogin").equalsIgnoreCase(user) || coupon.optBoolean("UC_IsUsed")
					|| coupon.optBoolean("UC_IsLock") || !valid(coupon, now)
					|| goods.compareTo(BigDecimal.valueOf(coupon.optDouble("UC_CouponAmount", 0))) < 0) {
				return Reply.fail("优惠券不可用");
			}
		}
		String head = r.has("UO_InvoiceHead") ? r.get("UO_InvoiceHead").trim() : "1";
		String content = r.has("UO_InvoinceContent") ? r.get("UO_InvoinceContent").trim() : "明细";
		if (!(head.equals("1") || head.equals("2")) || !INVOICE_CONTENTS.contains(content)) {
			return Reply.fail("发票信息错误");
		}
		BigDecimal off = coupon == null ? BigDecimal.ZERO : BigDecimal.valueOf(coupon.optDouble("UC_Amount", 0)).min(goods);
		JSONObject delivery = st.find("deliveries", "UserLogin", user);

		JSONObject order = new JSONObject();
		order.put("UO_OrderSerial", orderSerial(st, now));
		order.put("UO_UserLogin", user);
		order.put("UO_Status", payType.equals("1") ? "10" : "20");
		order.put("UO_PayType", payType);
		order.put("UO_DeliveryType", delivery == null ? "1" : delivery.optString("UO_DeliveryType", "1"));
		order.put("UO_CreateDate", Catalogue.date(now));
		order.put("UO_RecName", address.optString("URA_RecName"));
		order.put("UO_RecProvince", address.optString("URA_Province"));
		order.put("UO_RecCity", address.optString("URA_City"));
		order.put("UO_RecArea", address.optString("URA_Area"));
		order.put("UO_RecAddress", address.optString("URA_Address"));
		order.put("UO_RecPost", address.optString("URA_Post"));
		order.put("UO_RecTelephone", address.optString("URA_Telephone"));
		order.put("UO_RecMobile", address.optString("URA_Mobile"));
		order.put("UO_RecMail", address.optString("URA_Email"));
		order.put("UO_RecGiveDate", delivery == null ? "0" : delivery.optString("UO_RecGiveDate", "0"));
		order.put("UO_RecGiveNotice", delivery == null ? "1" : delivery.optString("UO_RecGiveNotice", "1"));
		order.put("UO_ProductAmount", money(goods));
		order.put("UO_CouponAmount", money(off));
		order.put("UO_Fare", "0.00");
		order.put("UO_TotalPayAmount", money(goods.subtract(off)));
		order.put("UO_InvoiceType", "1");
		order.put("UO_InvoiceHead", head);
		order.put("UO_CompanyInfo", head.equals("2") ? r.get("UO_CompanyInfo").trim() : "");
		order.put("UO_InvoinceContent", content);
		order.put("UO_Remark", r.get("UO_Remark"));
		order.put("lines", lines);
		st.table("orders").add(order);

		if (coupon != null) {
			coupon.put("UC_IsUsed", true);
		}
		removeLines(st, cartLines);

		String payserial = "";
		String payurl = "";
		if (!payType.equals("1")) {
			JSONObject payment = issuePayment(st, order);
			payserial = payment.getString("payserial");
			payurl = PAY_SITE + payserial;
		}
		JSONObject data = new JSONObject();
		data.put("result", "1");
		data.put("orderserial", order.getString("UO_OrderSerial"));
		data.put("payserial", payserial);
		data.put("payurl", payurl);
		return Reply.of(1, 0, "订单提交成功", data);
	}

	/**
	 * Params userlogin, orderserial, payproof. The app's notice that it paid an order: the order
	 * (20 awaiting payment) becomes 21 paid only with the proof of a payment issued for it, which
	 * only the bank's notice of a settled payment would carry; the app's own notice carries none, so
	 * it changes nothing. data {result 1} paid, else state 0.
	 */
	private static Reply clientPay(Request r) throws JSONException {
		Store st = ShopServer.store();
		String user = r.get("userlogin").trim();
		JSONObject order = st.find("orders", "UO_OrderSerial", r.get("orderserial").trim());
		if (user.isEmpty() || order == null || !order.optString("UO_UserLogin").equalsIgnoreCase(user)) {
			return Reply.fail("订单不存在");
		}
		if (!order.optString("UO_Status").equals("20")) {
			return Reply.fail("该订单无需支付");
		}
		String proof = r.get("payproof").trim();
		for (JSONObject payment : st.where("payments", "orderserial", order.optString("UO_OrderSerial"))) {
			if (!proof.isEmpty() && proof.equals(payment.optString("proof"))) {
				order.put("UO_Status", "21");
				order.put("UO_PayTime", Catalogue.date(System.currentTimeMillis()));
				return Reply.ok(new JSONObject().put("result", 1));
			}
		}
		return Reply.fail("未收到该订单的付款");
	}

	/**
	 * Issues a pay serial for an unpaid order (a new one each time; the older ones stay valid) and
	 * returns its payments row. Also for the order calls' pay serial of an existing order.
	 */
	static JSONObject issuePayment(Store st, JSONObject order) throws JSONException {
		long now = System.currentTimeMillis();
		String stamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(now));
		int n = st.table("payments").size() + 1;
		String payserial = stamp + String.format("%07d", n);
		while (st.find("payments", "payserial", payserial) != null) {
			payserial = stamp + String.format("%07d", ++n);
		}
		JSONObject payment = new JSONObject();
		payment.put("payserial", payserial);
		payment.put("orderserial", order.getString("UO_OrderSerial"));
		payment.put("UserLogin", order.optString("UO_UserLogin"));
		payment.put("amount", order.optString("UO_TotalPayAmount"));
		payment.put("proof", UUID.randomUUID().toString());
		payment.put("created", Catalogue.date(now));
		st.table("payments").add(payment);
		return payment;
	}

	// ---------------------------------------------------------------------------------------------
	// Helpers

	/** A cart line of the catalogue: a product, or one variant of a product. */
	private static final class Item {
		String id;
		String name;
		String code;
		String image;
		BigDecimal price;
		int stock;
		boolean onShelf;
	}

	/** The product or variant with this id, or null. A variant's name adds its size and colour. */
	private static Item item(Store st, String id) {
		if (id == null || id.isEmpty()) {
			return null;
		}
		for (JSONObject p : st.table("products")) {
			JSONObject variant = null;
			if (!p.optString("id").equals(id)) {
				JSONArray variants = p.optJSONArray("variants");
				for (int i = 0; variants != null && i < variants.length(); i++) {
					if (variants.optJSONObject(i).optString("id").equals(id)) {
						variant = variants.optJSONObject(i);
					}
				}
				if (variant == null) {
					continue;
				}
			}
			Item item = new Item();
			item.id = id;
			JSONObject source = variant == null ? p : variant;
			item.name = p.optString("name") + (variant == null ? ""
					: " " + (variant.optString("size") + " " + variant.optString("color")).trim());
			item.code = p.optString("code");
			JSONArray images = p.optJSONArray("images");
			item.image = images == null ? "" : images.optString(0);
			item.price = new BigDecimal(source.optString("price", "0"));
			item.stock = source.optInt("stock");
			item.onShelf = p.optBoolean("onShelf", true);
			return item;
		}
		return null;
	}

	/** A USCID no line ever had, so a deleted line's id never names a newer line. */
	static int nextLineId(Store st) throws JSONException {
		JSONObject counters = st.obj("cartCounters");
		int id = Math.max(counters.optInt("USCID"), st.nextId("carts", "USCID") - 1) + 1;
		counters.put("USCID", id);
		return id;
	}

	/** Takes the lines out of the carts; their USCIDs are remembered as used. */
	private static void removeLines(Store st, List<JSONObject> lines) throws JSONException {
		JSONObject counters = st.obj("cartCounters");
		for (JSONObject line : lines) {
			counters.put("USCID", Math.max(counters.optInt("USCID"), line.optInt("USCID")));
		}
		st.table("carts").removeAll(lines);
	}

	/** The user's line of this product, or null. */
	static JSONObject line(Store st, String user, String productId) {
		for (JSONObject line : st.where("carts", "USCUserlogin", user)) {
			if (line.optString("USCProductID").equals(productId)) {
				return line;
			}
		}
		return null;
	}

	/** The user's line with this USCID, or null. */
	private static JSONObject userLine(Store st, String user, String uscid) {
		for (JSONObject line : st.where("carts", "USCID", uscid)) {
			if (line.optString("USCUserlogin").equalsIgnoreCase(user)) {
				return line;
			}
		}
		return null;
	}

	/** A coupon is valid from UC_StartTime to UC_EndTime (a missing time bounds nothing). */
	private static boolean valid(JSONObject c, long now) {
		long start = Catalogue.millis(c.optString("UC_StartTime"));
		long end = Catalogue.millis(c.optString("UC_EndTime"));
		return (start < 0 || now >= start) && (end < 0 || now <= end);
	}

	/** What is wrong with the invoice fields of the request, or null. */
	private static String invoiceError(Request r) {
		String head = r.get("UII_InvoiceHead").trim();
		if (!r.get("UII_InvoiceType").trim().equals("1") || !(head.equals("1") || head.equals("2"))
				|| !INVOICE_CONTENTS.contains(r.get("UII_InvoinceContent").trim())) {
			return "发票信息错误";
		}
		if (head.equals("2") && r.get("UII_CompanyInfo").trim().isEmpty()) {
			return "请填写单位名称";
		}
		return null;
	}

	/** Copies the request's invoice fields into the row; a default invoice makes the user's others not default. */
	private static void fillInvoice(Store st, String user, JSONObject inv, Request r) throws JSONException {
		int head = toInt(r.get("UII_InvoiceHead"));
		boolean isDefault = Boolean.parseBoolean(r.get("UII_IsDefault").trim());
		if (isDefault) {
			for (JSONObject other : st.where("invoices", "UII_UserLogin", user)) {
				other.put("UII_IsDefault", false);
			}
		}
		inv.put("UII_InvoiceType", 1);
		inv.put("UII_InvoiceHead", head);
		inv.put("UII_CompanyInfo", head == 2 ? r.get("UII_CompanyInfo").trim() : "");
		inv.put("UII_InvoinceContent", r.get("UII_InvoinceContent").trim());
		inv.put("UII_IsDefault", isDefault);
	}

	/** A new order serial: the date and a number, e.g. 201406010004. */
	private static String orderSerial(Store st, long now) {
		String day = new SimpleDateFormat("yyyyMMdd").format(new Date(now));
		int n = st.table("orders").size() + 1;
		String serial = day + String.format("%04d", n);
		while (st.find("orders", "UO_OrderSerial", serial) != null) {
			serial = day + String.format("%04d", ++n);
		}
		return serial;
	}

	private static String money(BigDecimal amount) {
		return amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	/** The non-empty items of a comma list. */
	private static List<String> split(String list) {
		List<String> out = new ArrayList<String>();
		for (String s : list.split(",")) {
			if (!s.trim().isEmpty()) {
				out.add(s.trim());
			}
		}
		return out;
	}

	private static int toInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}
}
