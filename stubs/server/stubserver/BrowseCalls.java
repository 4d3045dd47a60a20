// Stand-in shop server: the home page and browsing calls.
// Routes: /Recommend/homebanner, /Recommend/brands, /Recommend/product/{xianshiqianggou, tejia,
// remai, xinpin, fengkuang}, /Products/list, /Categorys/List, and the banners' pages
// /page/event/<Id>.html. Everything is read from the tables banners, brands, flashSales, products,
// categories, comments and the object recommend; times go out in the "/Date(ms)/" form.
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

final class BrowseCalls {
	/** The page size the app sends everywhere (ProtocolConst.PAGE_COUNT), used when none is sent. */
	private static final int PAGE_SIZE = 8;

	private BrowseCalls() {
	}

	static void register(ShopServer s) {
		s.route("/Recommend/homebanner", r -> Reply.ok(copy(ShopServer.store().table("banners"))));
		s.route("/Recommend/brands", r -> Reply.ok(copy(ShopServer.store().table("brands"))));
		s.route("/Recommend/product/xianshiqianggou", BrowseCalls::flashSales);
		for (String kind : new String[] { "tejia", "remai", "xinpin", "fengkuang" }) {
			s.route("/Recommend/product/" + kind, r -> recommended(r, kind));
		}
		s.route("/Products/list", BrowseCalls::products);
		s.route("/Categorys/List", BrowseCalls::categories);
		s.route("/page/event/*", BrowseCalls::eventPage);
	}

	/**
	 * Flash sales, a page of {ProductId, Name, Image, Summary, MarketPrice, Price, BeginTime,
	 * EndTime, ServerTime}; Price is the sale price. The envelope also carries
	 * "paginated":{"total","count","more"} (PromotionSessionActivity reads more).
	 */
	private static Reply flashSales(Request r) throws JSONException {
		Store st = ShopServer.store();
		List<JSONObject> all = new ArrayList<JSONObject>();
		String now = Catalogue.date(System.currentTimeMillis());
		for (JSONObject sale : st.table("flashSales")) {
			JSONObject p = product(st, sale.optString("ProductId"));
			if (p == null) {
				continue;
			}
			JSONObject item = eventGoods(p);
			item.put("Price", sale.optString("Price"));
			item.put("BeginTime", sale.optString("BeginTime"));
			item.put("EndTime", sale.optString("EndTime"));
			item.put("ServerTime", now);
			all.add(item);
		}
		JSONArray page = page(all, r);
		JSONObject jo = new JSONObject();
		jo.put("state", 1);
		jo.put("errcode", 0);
		jo.put("msg", "ok");
		jo.put("data", page);
		JSONObject paginated = new JSONObject();
		paginated.put("total", all.size());
		paginated.put("count", page.length());
		paginated.put("more", more(all.size(), r) ? 1 : 0);
		jo.put("paginated", paginated);
		return Reply.json(jo);
	}

	/** A themed list (recommend.<kind> holds product ids in order), a page of EVENTGOODS items. */
	private static Reply recommended(Request r, String kind) throws JSONException {
		Store st = ShopServer.store();
		JSONArray ids = st.obj("recommend").optJSONArray(kind);
		List<JSONObject> all = new ArrayList<JSONObject>();
		for (int i = 0; ids != null && i < ids.length(); i++) {
			JSONObject p = product(st, ids.optString(i));
			if (p != null) {
				all.add(eventGoods(p));
			}
		}
		return Reply.ok(page(all, r));
	}

	/**
	 * /Products/list: q (words, all in the name or summary), cate (a CSerial; its subcategories
	 * count too), brand (codes joined by ":"), sort (1/2 sales desc/asc, 3/4 price desc/asc, 9/10
	 * comment count desc/asc), page, pagesize. data = {ProductData:[GOODS], BrandData:[{BId, BName,
	 * BCount}]}; BrandData lists the brands of the list before the brand filter (when neither q nor
	 * cate is sent, brand is what selects the list and BrandData holds those brands).
	 */
	private static Reply products(Request r) throws JSONException {
		Store st = ShopServer.store();
		String[] words = r.get("q").trim().toLowerCase(Locale.ROOT).split("\\s+");
		String cate = r.get("cate").trim();
		Set<String> brands = new HashSet<String>();
		for (String b : r.get("brand").split(":")) {
			if (b.trim().length() > 0) {
				brands.add(b.trim().toLowerCase(Locale.ROOT));
			}
		}
		boolean brandSelects = r.get("q").trim().isEmpty() && cate.isEmpty();
		List<JSONObject> base = new ArrayList<JSONObject>();
		for (JSONObject p : st.table("products")) {
			if (!p.optBoolean("onShelf", true)) {
				continue;
			}
			String text = (p.optString("name") + " " + p.optString("summary")).toLowerCase(Locale.ROOT);
			boolean match = true;
			for (String w : words) {
				match &= w.isEmpty() || text.contains(w);
			}
			match &= cate.isEmpty() || p.optString("category").startsWith(cate);
			match &= !brandSelects || brands.isEmpty() || brands.contains(p.optString("brand").toLowerCase(Locale.ROOT));
			if (match) {
				base.add(p);
			}
		}

		JSONArray brandData = new JSONArray();
		for (JSONObject b : st.table("brands")) {
			int count = 0;
			for (JSONObject p : base) {
				count += b.optString("Code").equalsIgnoreCase(p.optString("brand")) ? 1 : 0;
			}
			if (count > 0) {
				JSONObject cb = new JSONObject();
				cb.put("BId", b.optString("Code"));
				cb.put("BName", b.optString("Name"));
				cb.put("BCount", count);
				brandData.put(cb);
			}
		}

		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject p : base) {
			if (brands.isEmpty() || brands.contains(p.optString("brand").toLowerCase(Locale.ROOT))) {
				list.add(goods(st, p));
			}
		}
		Comparator<JSONObject> order;
		switch (r.getInt("sort", 1)) {
		case 2:
			order = Comparator.comparingDouble(g -> g.optDouble("PSalesNum"));
			break;
		case 3:
			order = Comparator.comparingDouble(g -> -g.optDouble("PPrice"));
			break;
		case 4:
			order = Comparator.comparingDouble(g -> g.optDouble("PPrice"));
			break;
		case 9:
			order = Comparator.comparingDouble(g -> -g.optDouble("PCommentCount"));
			break;
		case 10:
			order = Comparator.comparingDouble(g -> g.optDouble("PCommentCount"));
			break;
		default:
			order = Comparator.comparingDouble(g -> -g.optDouble("PSalesNum"));
			break;
		}
		Collections.sort(list, order);

		JSONObject data = new JSONObject();
		data.put("ProductData", page(list, r));
		data.put("BrandData", brandData);
		return Reply.ok(data);
	}

	/**
	 * /Categorys/List?catecode=X: every category below X (X a CSerial or a CId; empty or "0" is the
	 * root), flat, parents before children, each {CId, CName, CPId, CImage, CSerial}. So the root
	 * gives the whole tree, and the top categories are the rows with CPId "0".
	 */
	private static Reply categories(Request r) throws JSONException {
		Store st = ShopServer.store();
		String code = r.get("catecode").trim();
		String rootId = "0";
		if (!code.isEmpty() && !code.equals("0")) {
			JSONObject c = st.find("categories", "CSerial", code);
			if (c == null) {
				c = st.find("categories", "CId", code);
			}
			if (c == null) {
				return Reply.fail("没有这个分类");
			}
			rootId = c.optString("CId");
		}
		Set<String> under = new HashSet<String>();
		under.add(rootId);
		JSONArray out = new JSONArray();
		for (JSONObject c : st.table("categories")) {
			if (under.contains(c.optString("CPId"))) {
				under.add(c.optString("CId"));
				out.put(new JSONObject(c.toString()));
			}
		}
		return Reply.ok(out);
	}

	/** The page a banner's LinkUrl opens: /page/event/<Id>.html. */
	private static Reply eventPage(Request r) {
		String name = r.path.substring(r.path.lastIndexOf('/') + 1);
		JSONObject banner = ShopServer.store().find("banners", "Id", name.replaceAll("\\..*$", ""));
		if (banner == null) {
			return new Reply(404, "text/html; charset=utf-8", new byte[0]);
		}
		String html = "<html><head><meta charset=\"utf-8\"><title>" + banner.optString("Name") + "</title></head>"
				+ "<body><h1>" + banner.optString("Name") + "</h1><img src=\"" + banner.optString("Image")
				+ "\" width=\"100%\"/></body></html>";
		return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
	}

	/** A product row of the catalogue that is on sale, or null. */
	private static JSONObject product(Store st, String id) {
		JSONObject p = st.find("products", "id", id);
		return p == null || !p.optBoolean("onShelf", true) ? null : p;
	}

	/** EVENTGOODS fields of a product; the themed lists have no event times, sent as "". */
	private static JSONObject eventGoods(JSONObject p) throws JSONException {
		JSONObject item = new JSONObject();
		item.put("ProductId", p.optString("id"));
		item.put("Name", p.optString("name"));
		JSONArray images = p.optJSONArray("images");
		item.put("Image", images == null ? "" : images.optString(0));
		item.put("Summary", p.optString("summary"));
		item.put("MarketPrice", p.optString("marketPrice"));
		item.put("Price", p.optString("price"));
		item.put("BeginTime", "");
		item.put("EndTime", "");
		return item;
	}

	/** GOODS fields of a product (the list rows); comment counts from the comments table. */
	static JSONObject goods(Store st, JSONObject p) throws JSONException {
		int good = 0, mid = 0, low = 0, sum = 0;
		List<JSONObject> comments = st.where("comments", "PA_ProductId", p.optString("id"));
		for (JSONObject c : comments) {
			int score = c.optInt("PA_AppraiseScore", 5);
			sum += score;
			if (score >= 4) {
				good++;
			} else if (score == 3) {
				mid++;
			} else {
				low++;
			}
		}
		JSONObject g = new JSONObject();
		g.put("PId", p.optString("id"));
		g.put("PName", p.optString("name"));
		g.put("PProductCode", p.optString("code"));
		JSONArray images = p.optJSONArray("images");
		StringBuilder image = new StringBuilder();
		for (int i = 0; images != null && i < images.length(); i++) {
			image.append(i > 0 ? ";" : "").append(images.optString(i));
		}
		g.put("PImage", image.toString());
		g.put("PMarketPrice", p.optString("marketPrice"));
		g.put("PPrice", p.optString("price"));
		g.put("PSalesNum", String.valueOf(p.optInt("sales")));
		g.put("PCommentCount", String.valueOf(comments.size()));
		g.put("PGoodCommentCount", String.valueOf(good));
		g.put("PMidCommentCount", String.valueOf(mid));
		g.put("PLowCommentCount", String.valueOf(low));
		g.put("PStar", comments.isEmpty() ? "5" : String.valueOf(Math.round(sum * 1f / comments.size())));
		return g;
	}

	/** Items page..page+pagesize-1 (page from 1, pagesize default 8); past the end gives []. */
	private static JSONArray page(List<JSONObject> all, Request r) {
		int size = Math.max(1, r.getInt("pagesize", PAGE_SIZE));
		int from = (Math.max(1, r.getInt("page", 1)) - 1) * size;
		JSONArray out = new JSONArray();
		for (int i = from; i < all.size() && i < from + size; i++) {
			out.put(all.get(i));
		}
		return out;
	}

	private static boolean more(int total, Request r) {
		int size = Math.max(1, r.getInt("pagesize", PAGE_SIZE));
		return Math.max(1, r.getInt("page", 1)) * size < total;
	}

	/** Copies of the rows, so a reply never shares objects with the state. */
	private static JSONArray copy(List<JSONObject> rows) throws JSONException {
		JSONArray out = new JSONArray();
		for (JSONObject row : rows) {
			out.put(new JSONObject(row.toString()));
		}
		return out;
	}
}
