// Stand-in shop server: the product detail calls.
// /Products/info (one product, or one variant, as GOODS), /Products/productlist (the variants of a
// product code as GOODS), /ProductAppraises/list (a product's comments, paged), /Subject/do (the
// description page's share and coupon: check and add, once per user and product) and
// /page/product/<id>.html (the description page the product's PDescriptionUrl names).
// A variant is a product of its own (its id is the cart's USCProductID) that shares its parent's
// code, images, comments and description page.
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class DetailCalls {
	private static final int PAGE_SIZE = 8;

	private DetailCalls() {
	}

	static void register(ShopServer s) {
		s.route("/Products/info", DetailCalls::info);
		s.route("/Products/productlist", DetailCalls::variants);
		s.route("/ProductAppraises/list", DetailCalls::comments);
		s.route("/Subject/do", DetailCalls::subject);
		s.route("/page/product/*", DetailCalls::descriptionPage);
	}

	/** id: a product's or a variant's id. data: the GOODS object. */
	private static Reply info(Request r) throws JSONException {
		Store st = ShopServer.store();
		String id = r.get("id");
		JSONObject p = st.find("products", "id", id);
		if (p != null) {
			return Reply.ok(goods(st, p, null));
		}
		p = parentOf(st, id);
		if (p != null) {
			return Reply.ok(goods(st, p, variant(p, id)));
		}
		return Reply.fail("商品不存在");
	}

	/**
	 * productcode: a product's code. data: one GOODS per variant; a product without variants is its
	 * own only variant. An unknown code gives [].
	 */
	private static Reply variants(Request r) throws JSONException {
		Store st = ShopServer.store();
		JSONObject p = st.find("products", "code", r.get("productcode"));
		JSONArray out = new JSONArray();
		if (p == null) {
			return Reply.ok(out);
		}
		JSONArray vs = p.optJSONArray("variants");
		if (vs == null || vs.length() == 0) {
			out.put(goods(st, p, null));
		} else {
			for (int i = 0; i < vs.length(); i++) {
				out.put(goods(st, p, vs.getJSONObject(i)));
			}
		}
		return Reply.ok(out);
	}

	/** proid: a product's or a variant's id; page (from 1), pagesize (8). data: COMMENTS rows, newest first. */
	private static Reply comments(Request r) throws JSONException {
		Store st = ShopServer.store();
		List<JSONObject> all = new ArrayList<JSONObject>(st.where("comments", "PA_ProductId", productId(st, r.get("proid"))));
		all.sort(Comparator.comparingLong((JSONObject c) -> Catalogue.millis(c.optString("PA_CreateDate"))).reversed());
		int size = Math.max(1, r.getInt("pagesize", PAGE_SIZE));
		int from = (Math.max(1, r.getInt("page", 1)) - 1) * size;
		JSONArray out = new JSONArray();
		for (int i = from; i < all.size() && i < from + size; i++) {
			out.put(new JSONObject(all.get(i).toString()));
		}
		return Reply.ok(out);
	}

	/**
	 * cmd share|coupon, action check|add, userlogin, proid (the product whose page it is; may be
	 * absent). data: {"result":"<code>"}.
	 * share check: 0 not shared, 1 shared. share add: 0 failed (no such user), 1 recorded, 2 shared
	 * before. coupon check: 0 not received, 1 received. coupon add: -1 failed (no such user), 0 not
	 * shared yet (the subject wants a share first), 1 received (a row in "coupons"), 2 received
	 * before, 3 the subject has not started, 4 it is over.
	 */
	private static Reply subject(Request r) throws JSONException {
		Store st = ShopServer.store();
		String user = r.get("userlogin");
		String product = productId(st, r.get("proid"));
		boolean known = !user.isEmpty() && st.find("users", "UserLogin", user) != null;
		boolean shared = claim(st, "subject_shares", user, product) != null;
		JSONObject received = claim(st, "subject_coupons", user, product);
		String cmd = r.get("cmd");
		String action = r.get("action");
		int result;
		if (cmd.equalsIgnoreCase("share") && action.equalsIgnoreCase("check")) {
			result = shared ? 1 : 0;
		} else if (cmd.equalsIgnoreCase("share") && action.equalsIgnoreCase("add")) {
			if (!known) {
				result = 0;
			} else if (shared) {
				result = 2;
			} else {
				st.table("subject_shares").add(record(user, product));
				result = 1;
			}
		} else if (cmd.equalsIgnoreCase("coupon") && action.equalsIgnoreCase("check")) {
			result = received != null ? 1 : 0;
		} else if (cmd.equalsIgnoreCase("coupon") && action.equalsIgnoreCase("add")) {
			JSONObject subject = st.obj("subject");
			long now = System.currentTimeMillis();
			if (!known) {
				result = -1;
			} else if (now < Catalogue.millis(subject.optString("BeginTime"))) {
				result = 3;
			} else if (now > Catalogue.millis(subject.optString("EndTime"))) {
				result = 4;
			} else if (received != null) {
				result = 2;
			} else if (subject.optBoolean("shareFirst") && !shared) {
				result = 0;
			} else {
				JSONObject coupon = newCoupon(st, subject.optJSONObject("coupon"), user, now);
				st.table("coupons").add(coupon);
				JSONObject row = record(user, product);
				row.put("UC_Id", coupon.getInt("UC_Id"));
				st.table("subject_coupons").add(row);
				result = 1;
			}
		} else {
			return Reply.fail("unknown cmd/action: " + cmd + "/" + action);
		}
		JSONObject data = new JSONObject();
		data.put("result", String.valueOf(result));
		return Reply.ok(data);
	}

	/** /page/product/<id>.html: the product's description, its variants, and the subject's share and coupon links. */
	private static Reply descriptionPage(Request r) throws JSONException {
		Store st = ShopServer.store();
		String name = r.path.substring(r.path.lastIndexOf('/') + 1);
		JSONObject p = st.find("products", "id", name.replaceAll("\\..*$", ""));
		if (p == null) {
			return new Reply(404, "text/html; charset=utf-8", new byte[0]);
		}
		StringBuilder html = new StringBuilder();
		html.append("<html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>")
				.append(esc(p.optString("name"))).append("</title></head><body>");
		html.append("<h2>").append(esc(p.optString("name"))).append("</h2>");
		html.append("<p>").append(esc(p.optString("summary"))).append("</p>");
		JSONArray images = p.optJSONArray("images");
		for (int i = 0; images != null && i < images.length(); i++) {
			html.append("<img src=\"").append(esc(images.optString(i))).append("\" width=\"100%\"/>");
		}
		JSONArray vs = p.optJSONArray("variants");
		if (vs != null && vs.length() > 0) {
			html.append("<table><tr><th>尺寸</th><th>颜色</th><th>价格</th></tr>");
			for (int i = 0; i < vs.length(); i++) {
				JSONObject v = vs.getJSONObject(i);
				html.append("<tr><td>").append(esc(v.optString("size"))).append("</td><td>").append(esc(v.optString("color")))
						.append("</td><td>￥").append(esc(v.optString("price"))).append("</td></tr>");
			}
			html.append("</table>");
		}
		JSONObject subject = st.obj("subject");
		if (subject.length() > 0) {
			html.append("<h3>").append(esc(subject.optString("name"))).append("</h3>");
			JSONObject coupon = subject.optJSONObject("coupon");
			if (coupon != null) {
				html.append("<p>满").append(coupon.optInt("UC_CouponAmount")).append("减").append(coupon.optInt("UC_Amount"))
						.append(subject.optBoolean("shareFirst") ? "，分享后领取" : "").append("</p>");
			}
			html.append("<p><a href=\"objc_share:FunShare\">分享</a> <a href=\"objc_receive:FunReceive\">领取优惠券</a></p>");
		}
		html.append("</body></html>");
		return new Reply(200, "text/html; charset=utf-8", html.toString().getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * GOODS of a product, or of one of its variants (then id, name, price, stock, size and colour
	 * are the variant's). The list fields (comment counts, rating, ...) are BrowseCalls.goods's.
	 * PStore is "0&0&<stock>", the stock as stored: the screens read the third field up to any dot.
	 */
	private static JSONObject goods(Store st, JSONObject p, JSONObject v) throws JSONException {
		JSONObject g = BrowseCalls.goods(st, p);
		g.put("PType", p.optString("category"));
		g.put("PDescriptionUrl", host() + "/page/product/" + p.optString("id") + ".html");
		if (v == null) {
			g.put("PStore", "0&0&" + p.optString("stock", "0"));
			g.put("PSizeStandard", "");
			g.put("PColorStandard", "");
		} else {
			g.put("PId", v.optString("id"));
			g.put("PName", (p.optString("name") + " " + v.optString("color") + " " + v.optString("size")).trim());
			g.put("PPrice", v.optString("price"));
			g.put("PStore", "0&0&" + v.optString("stock", "0"));
			g.put("PSizeStandard", v.optString("size"));
			g.put("PColorStandard", v.optString("color"));
		}
		return g;
	}

	/** The address the app reaches this server at. */
	private static String host() {
		return "http://127.0.0.1:" + Integer.getInteger("shop.server.port", 18080);
	}

	/** The product one of whose variants has the id, or null. */
	private static JSONObject parentOf(Store st, String id) {
		for (JSONObject p : st.table("products")) {
			if (variant(p, id) != null) {
				return p;
			}
		}
		return null;
	}

	static JSONObject variant(JSONObject p, String id) {
		JSONArray vs = p.optJSONArray("variants");
		for (int i = 0; vs != null && i < vs.length(); i++) {
			JSONObject v = vs.optJSONObject(i);
			if (v != null && v.optString("id").equals(id)) {
				return v;
			}
		}
		return null;
	}

	/** The product id a product's or a variant's id stands for ("" when it names neither). */
	private static String productId(Store st, String id) {
		if (id.isEmpty()) {
			return "";
		}
		if (st.find("products", "id", id) != null) {
			return id;
		}
		JSONObject p = parentOf(st, id);
		return p == null ? "" : p.optString("id");
	}

	/** The user's row for the product in a subject table, or null. */
	private static JSONObject claim(Store st, String table, String user, String product) {
		for (JSONObject row : st.where(table, "UserLogin", user)) {
			if (row.optString("ProductId").equals(product)) {
				return row;
			}
		}
		return null;
	}

	private static JSONObject record(String user, String product) throws JSONException {
		JSONObject row = new JSONObject();
		row.put("UserLogin", user);
		row.put("ProductId", product);
		row.put("CreateDate", Catalogue.date(System.currentTimeMillis()));
		return row;
	}

	/** A coupon row shaped like the seeded ones, from the subject's coupon, for the user. */
	private static JSONObject newCoupon(Store st, JSONObject c, String user, long now) throws JSONException {
		int id = st.nextId("coupons", "UC_Id");
		JSONObject coupon = new JSONObject();
		coupon.put("UC_Id", id);
		coupon.put("UC_SerialNumber", String.format("YHQ9%05d", id));
		coupon.put("UC_UserLogin", user);
		coupon.put("UC_CouponType", c.optInt("UC_CouponType", 1));
		coupon.put("UC_Amount", c.optInt("UC_Amount"));
		coupon.put("UC_CouponAmount", c.optInt("UC_CouponAmount"));
		coupon.put("UC_Balance", c.optInt("UC_Amount"));
		coupon.put("UC_CouponPassword", "");
		coupon.put("UC_StartTime", c.optString("UC_StartTime"));
		coupon.put("UC_EndTime", c.optString("UC_EndTime"));
		coupon.put("UC_CreateDate", Catalogue.date(now));
		coupon.put("UC_CanHandsel", false);
		coupon.put("UC_IsLock", false);
		coupon.put("UC_IsCommon", true);
		coupon.put("UC_ProductIDList", "");
		coupon.put("UC_IsUsed", false);
		return coupon;
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
