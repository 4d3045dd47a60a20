// Stand-in shop server: the order calls after checkout.
// /Orders/list (a user's orders by list type, paged), /Orders/info (one order), /Orders/Cancel (an
// unpaid order), /Orders/rewappay (a new pay serial for an order awaiting payment), /Orders/ToShopCar
// (an order's lines back into the cart), /Repairs/Add (apply for repair, return or exchange on a
// completed order) and /Repairs/list (the user's applications, paged).
// State: orders (rows like the seeded ones: UO_* fields + lines [{ProductId, Quantity, Price}]; the
// checkout adds its orders there), carts {USCID, USCUserlogin, USCProductID, USCQuantity}, payments
// (CartCalls.issuePayment's rows), repairs {R_ID, R_UserLogin, R_OrderID, R_RepType, R_RepState,
// R_RepCode, R_AppDateTime, ...}.
// Nothing here delivers an order; complete(serial) marks one completed (status 99) for a test.
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.function.Predicate;

public final class OrderCalls {
	private static final int PAGE_SIZE = 10;

	/** The UO_Status values each list type of OrderListActivity shows. */
	private static final List<String> UNPAID = Arrays.asList("0", "10", "20");
	private static final List<String> DELIVERING = Arrays.asList("1", "2", "3", "21");
	private static final List<String> CLOSED = Arrays.asList("9", "80", "99");
	private static final List<String> FINISHED = Arrays.asList("99");
	/** The statuses that wait for an online payment. */
	private static final List<String> PAYABLE = Arrays.asList("0", "20");
	private static final String CANCELLED = "80";
	private static final String COMPLETED = "99";
	/** Where complete finds the running server: the system properties, shared by every class loader of the JVM. */
	private static final String COMPLETE_KEY = "stubserver.completeorder";

	private OrderCalls() {
	}

	static void register(ShopServer s) {
		s.route("/Orders/list", OrderCalls::list);
		s.route("/Orders/info", OrderCalls::info);
		s.route("/Orders/Cancel", OrderCalls::cancel);
		s.route("/Orders/rewappay", OrderCalls::paySerial);
		s.route("/Orders/ToShopCar", OrderCalls::rebuy);
		s.route("/Repairs/Add", OrderCalls::applyRepair);
		s.route("/Repairs/list", OrderCalls::repairs);
		System.getProperties().put(COMPLETE_KEY, (Predicate<String>) OrderCalls::completeHere);
	}

	/**
	 * Marks the order completed (UO_Status 99), as a delivery would; for tests, since nothing here
	 * delivers. Works from any class loader (each Robolectric sandbox has its own): it goes through
	 * the system properties to the class loader whose server runs. False when no server runs or
	 * there is no such order.
	 */
	@SuppressWarnings("unchecked")
	public static boolean complete(String orderSerial) {
		Object hook = System.getProperties().get(COMPLETE_KEY);
		return hook != null && ((Predicate<String>) hook).test(orderSerial);
	}

	private static boolean completeHere(String orderSerial) {
		Store st = ShopServer.store();
		if (st == null) {
			return false;
		}
		synchronized (st) {
			JSONObject order = st.find("orders", "UO_OrderSerial", orderSerial);
			if (order == null) {
				return false;
			}
			try {
				order.put("UO_Status", COMPLETED);
				order.put("UO_SuccessTime", Catalogue.date(System.currentTimeMillis()));
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
			return true;
		}
	}

	/**
	 * u (the login), type ("0" unpaid, "3" paid and on the way, "9" closed, "finished" completed),
	 * pagesize, page (from 1). data: the page of GOODORDER objects, newest first.
	 */
	private static Reply list(Request r) throws JSONException {
		Store st = ShopServer.store();
		if (user(st, r.get("u")) == null) {
			return Reply.fail("请先登录");
		}
		List<String> statuses = statuses(r.get("type"));
		if (statuses == null) {
			return Reply.fail("订单类型不存在");
		}
		List<JSONObject> orders = new ArrayList<JSONObject>();
		for (JSONObject order : st.where("orders", "UO_UserLogin", r.get("u"))) {
			if (statuses.contains(order.optString("UO_Status"))) {
				orders.add(order);
			}
		}
		orders.sort((a, b) -> Long.compare(Catalogue.millis(b.optString("UO_CreateDate")),
				Catalogue.millis(a.optString("UO_CreateDate"))));
		JSONArray out = new JSONArray();
		for (JSONObject order : page(orders, r)) {
			out.put(goodOrder(st, order));
		}
		return Reply.ok(out);
	}

	/** orderserial. data: the GOODORDER. */
	private static Reply info(Request r) throws JSONException {
		Store st = ShopServer.store();
		JSONObject order = st.find("orders", "UO_OrderSerial", r.get("orderserial"));
		if (order == null) {
			return Reply.fail("订单不存在");
		}
		return Reply.ok(goodOrder(st, order));
	}

	/** clientkey, userlogin, orderserial. data: {result}: 1 cancelled, 0 refused (not the user's, or not unpaid). */
	private static Reply cancel(Request r) throws JSONException {
		Store st = ShopServer.store();
		JSONObject order = own(st, r.get("orderserial"), r.get("userlogin"));
		if (order == null) {
			return Reply.of(1, 1, "订单不存在", new JSONObject().put("result", 0));
		}
		if (!UNPAID.contains(order.optString("UO_Status"))) {
			return Reply.of(1, 1, "只能取消未支付的订单", new JSONObject().put("result", 0));
		}
		order.put("UO_Status", CANCELLED);
		order.put("UO_CancelTime", Catalogue.date(System.currentTimeMillis()));
		return Reply.ok(new JSONObject().put("result", 1));
	}

	/**
	 * clientkey, userlogin, orderserial of an order awaiting payment. data: {payserial, payurl}: a new
	 * pay serial (the UnionPay tn; a payments row, as the checkout issues them) and its web pay page.
	 */
	private static Reply paySerial(Request r) throws JSONException {
		Store st = ShopServer.store();
		JSONObject order = own(st, r.get("orderserial"), r.get("userlogin"));
		if (order == null) {
			return Reply.fail("订单不存在");
		}
		if (!PAYABLE.contains(order.optString("UO_Status"))) {
			return Reply.fail("订单无需支付");
		}
		String payserial = CartCalls.issuePayment(st, order).getString("payserial");
		JSONObject data = new JSONObject();
		data.put("payserial", payserial);
		data.put("payurl", CartCalls.PAY_SITE + payserial);
		return Reply.ok(data);
	}

	/**
	 * clientkey, userlogin, orderserial. Adds the order's lines to the user's cart (a line of a
	 * product already in the cart adds to its quantity; one no longer in the catalogue is left
	 * out). data: {result: 1}.
	 */
	private static Reply rebuy(Request r) throws JSONException {
		Store st = ShopServer.store();
		JSONObject order = own(st, r.get("orderserial"), r.get("userlogin"));
		if (order == null) {
			return Reply.of(1, 1, "订单不存在", new JSONObject().put("result", 0));
		}
		String login = order.getString("UO_UserLogin");
		JSONArray lines = order.optJSONArray("lines");
		for (int i = 0; lines != null && i < lines.length(); i++) {
			JSONObject line = lines.getJSONObject(i);
			String product = line.optString("ProductId");
			if (product(st, product) == null) {
				continue;
			}
			JSONObject cart = CartCalls.line(st, login, product);
			if (cart == null) {
				cart = new JSONObject();
				cart.put("USCID", CartCalls.nextLineId(st));
				cart.put("USCUserlogin", login);
				cart.put("USCProductID", Integer.parseInt(product));
				cart.put("USCQuantity", 0);
				st.table("carts").add(cart);
			}
			cart.put("USCQuantity", cart.optInt("USCQuantity") + line.optInt("Quantity", 1));
		}
		return Reply.ok(new JSONObject().put("result", 1));
	}

	/**
	 * Form: userlogin, R_OrderID (the order serial), R_RepType (1 repair, 2 return, 3 exchange), on
	 * a completed order of the user. data: {result: "1", repcode} when applied, else {result: "0",
	 * repcode: ""} with the reason in msg.
	 */
	private static Reply applyRepair(Request r) throws JSONException {
		Store st = ShopServer.store();
		JSONObject order = own(st, r.get("R_OrderID"), r.get("userlogin"));
		String refused = null;
		int type = r.getInt("R_RepType", 0);
		if (order == null) {
			refused = "订单不存在";
		} else if (!COMPLETED.equals(order.optString("UO_Status"))) {
			refused = "只有已完成的订单可以申请售后";
		} else if (type < 1 || type > 3) {
			refused = "售后类型不存在";
		}
		if (refused != null) {
			return Reply.of(1, 1, refused, new JSONObject().put("result", "0").put("repcode", ""));
		}
		int id = st.nextId("repairs", "R_ID");
		int code = 100000 + id;
		JSONObject first = firstGoods(st, order);
		JSONObject row = new JSONObject();
		row.put("R_ID", id);
		row.put("R_UserLogin", order.getString("UO_UserLogin"));
		row.put("R_OrderID", order.getString("UO_OrderSerial"));
		row.put("R_ProID", first == null ? "" : first.optString("ProductId"));
		row.put("R_ProName", first == null ? "" : first.optString("Name"));
		row.put("R_RepType", type);
		row.put("R_Person", order.optString("UO_RecName"));
		row.put("R_Mobile", order.optString("UO_RecMobile"));
		row.put("R_Phone", order.optString("UO_RecTelephone"));
		row.put("R_Zip", order.optString("UO_RecPost"));
		row.put("R_TakeAdress", order.optString("UO_RecProvince") + order.optString("UO_RecCity")
				+ order.optString("UO_RecArea") + order.optString("UO_RecAddress"));
		row.put("R_AppDateTime", Catalogue.date(System.currentTimeMillis()));
		row.put("R_RepState", 0);
		row.put("R_RepCode", code);
		st.table("repairs").add(row);
		return Reply.ok(new JSONObject().put("result", "1").put("repcode", String.valueOf(code)));
	}

	/**
	 * userlogin, pagesize, page (from 1). data: the page of the user's applications, newest first,
	 * each with R_OrderJsonData (its order, GOODORDER text) and R_ProductJsonData (the order's goods,
	 * ORDERGOODS array text).
	 */
	private static Reply repairs(Request r) throws JSONException {
		Store st = ShopServer.store();
		if (user(st, r.get("userlogin")) == null) {
			return Reply.fail("请先登录");
		}
		List<JSONObject> rows = new ArrayList<JSONObject>(st.where("repairs", "R_UserLogin", r.get("userlogin")));
		rows.sort((a, b) -> Integer.compare(b.optInt("R_ID"), a.optInt("R_ID")));
		JSONArray out = new JSONArray();
		for (JSONObject row : page(rows, r)) {
			JSONObject order = st.find("orders", "UO_OrderSerial", row.optString("R_OrderID"));
			if (order == null) {
				continue;
			}
			JSONObject item = new JSONObject(row.toString());
			item.put("R_OrderJsonData", goodOrder(st, order).toString());
			item.put("R_ProductJsonData", goods(st, order).toString());
			out.put(item);
		}
		return Reply.ok(out);
	}

	private static List<String> statuses(String type) {
		switch (type) {
		case "0":
			return UNPAID;
		case "3":
			return DELIVERING;
		case "9":
			return CLOSED;
		case "finished":
			return FINISHED;
		default:
			return null;
		}
	}

	/** Items of the page (page from 1, pagesize default 10); past the end gives none. */
	private static List<JSONObject> page(List<JSONObject> all, Request r) {
		int size = Math.max(1, r.getInt("pagesize", PAGE_SIZE));
		int from = (Math.max(1, r.getInt("page", 1)) - 1) * size;
		return from >= all.size() ? new ArrayList<JSONObject>() : all.subList(from, Math.min(all.size(), from + size));
	}

	/**
	 * The GOODORDER of an order row: its UO_ fields, with its lines as UO_ProductJsonData (the text
	 * of an ORDERGOODS array).
	 */
	private static JSONObject goodOrder(Store st, JSONObject order) throws JSONException {
		JSONObject out = new JSONObject();
		for (Iterator<String> it = order.keys(); it.hasNext();) {
			String key = it.next();
			if (key.startsWith("UO_")) {
				out.put(key, order.get(key));
			}
		}
		out.put("UO_ProductJsonData", goods(st, order).toString());
		return out;
	}

	/** ORDERGOODS of the order's lines: name and picture from the catalogue, price and quantity as ordered. */
	private static JSONArray goods(Store st, JSONObject order) throws JSONException {
		JSONArray out = new JSONArray();
		JSONArray lines = order.optJSONArray("lines");
		for (int i = 0; lines != null && i < lines.length(); i++) {
			JSONObject line = lines.getJSONObject(i);
			String id = line.optString("ProductId");
			JSONObject product = product(st, id);
			JSONObject variant = product == null ? null : DetailCalls.variant(product, id);
			String name = product == null ? "" : product.optString("name");
			if (variant != null) {
				name = (name + " " + variant.optString("color") + " " + variant.optString("size")).trim();
			}
			JSONArray images = product == null ? null : product.optJSONArray("images");
			JSONObject g = new JSONObject();
			g.put("Id", i + 1);
			g.put("Name", name);
			g.put("Quantity", line.optInt("Quantity", 1));
			g.put("Price", line.optDouble("Price", 0));
			g.put("Pic", images == null ? "" : images.optString(0));
			g.put("Url", "");
			g.put("OrderSerial", order.optString("UO_OrderSerial"));
			g.put("ProductId", id);
			g.put("BarCode", product == null ? "" : product.optString("code"));
			g.put("Weight", 0);
			g.put("Prefer", 0);
			g.put("Integral", 0);
			g.put("Coupon", 0);
			g.put("CouponLimit", 0);
			out.put(g);
		}
		return out;
	}

	private static JSONObject firstGoods(Store st, JSONObject order) throws JSONException {
		JSONArray goods = goods(st, order);
		return goods.length() == 0 ? null : goods.getJSONObject(0);
	}

	/** The catalogue's product with the id, or the one with a variant of the id, or null. */
	private static JSONObject product(Store st, String id) {
		for (JSONObject p : st.table("products")) {
			if (p.optString("id").equals(id) || DetailCalls.variant(p, id) != null) {
				return p;
			}
		}
		return null;
	}

	/** The order with the serial when it is the user's, else null. */
	private static JSONObject own(Store st, String serial, String login) {
		JSONObject order = st.find("orders", "UO_OrderSerial", serial);
		if (order == null || login.isEmpty() || !login.equalsIgnoreCase(order.optString("UO_UserLogin"))) {
			return null;
		}
		return order;
	}

	private static JSONObject user(Store st, String login) {
		return login.isEmpty() ? null : st.find("users", "UserLogin", login);
	}
}
