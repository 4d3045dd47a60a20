// Stand-in shop server: the address calls.
// /RecAddress/list (a user's addresses), /RecAddress/add, /RecAddress/Edit (also "set default"),
// /RecAddress/delete, and /areas/list (the province/city/area tree of the catalogue's "regions").
// AddressModel sends add and edit as a POST whose fields are all in the query string (URA_Id,
// URA_UserLogin, URA_RecName, URA_Province, URA_City, URA_Area, URA_Address, URA_Post,
// URA_Telephone, URA_Mobile, URA_Email, URA_IsDefault); Request reads them like any parameter.
// State: table addresses, rows {URA_Id, URA_UserLogin, URA_RecName, URA_Province, URA_City,
// URA_Area, URA_Address, URA_Post, URA_Telephone, URA_Mobile, URA_Email, URA_IsDefault,
// URA_CreateDate}; a user has at most one default address.
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class AddressCalls {
	private static final String[] FIELDS = { "URA_RecName", "URA_Province", "URA_City", "URA_Area", "URA_Address",
			"URA_Post", "URA_Telephone", "URA_Mobile", "URA_Email" };

	private AddressCalls() {
	}

	static void register(ShopServer s) {
		s.route("/RecAddress/list", AddressCalls::list);
		s.route("/RecAddress/add", AddressCalls::add);
		s.route("/RecAddress/Edit", AddressCalls::edit);
		s.route("/RecAddress/delete", AddressCalls::delete);
		s.route("/areas/list", AddressCalls::regions);
	}

	/** userlogin. data: the user's addresses, in the order they were added ([] for none). */
	private static Reply list(Request r) throws JSONException {
		Store st = ShopServer.store();
		if (user(st, r.get("userlogin")) == null) {
			return Reply.fail("请先登录");
		}
		JSONArray out = new JSONArray();
		for (JSONObject row : st.where("addresses", "URA_UserLogin", r.get("userlogin"))) {
			out.put(new JSONObject(row.toString()));
		}
		return Reply.ok(out);
	}

	/** The URA_ fields (URA_Id is ignored). data: {id}, the new address's URA_Id. */
	private static Reply add(Request r) throws JSONException {
		Store st = ShopServer.store();
		String login = r.get("URA_UserLogin");
		if (user(st, login) == null) {
			return Reply.fail("请先登录");
		}
		int id = st.nextId("addresses", "URA_Id");
		JSONObject row = new JSONObject();
		row.put("URA_Id", id);
		row.put("URA_UserLogin", login);
		for (String field : FIELDS) {
			row.put(field, r.get(field));
		}
		row.put("URA_IsDefault", false);
		row.put("URA_CreateDate", Catalogue.date(System.currentTimeMillis()));
		st.table("addresses").add(row);
		if ("true".equalsIgnoreCase(r.get("URA_IsDefault"))) {
			makeDefault(st, row);
		}
		return Reply.ok(new JSONObject().put("id", id));
	}

	/** The URA_ fields of one of the user's addresses, URA_Id naming it. data: {id}. */
	private static Reply edit(Request r) throws JSONException {
		Store st = ShopServer.store();
		JSONObject row = own(st, r.get("URA_Id"), r.get("URA_UserLogin"));
		if (row == null) {
			return Reply.fail("收货地址不存在");
		}
		for (String field : FIELDS) {
			if (r.has(field)) {
				row.put(field, r.get(field));
			}
		}
		if (r.has("URA_IsDefault")) {
			if ("true".equalsIgnoreCase(r.get("URA_IsDefault"))) {
				makeDefault(st, row);
			} else {
				row.put("URA_IsDefault", false);
			}
		}
		return Reply.ok(new JSONObject().put("id", row.getInt("URA_Id")));
	}

	/** ID (a URA_Id) and userlogin. data: {id}. */
	private static Reply delete(Request r) throws JSONException {
		Store st = ShopServer.store();
		JSONObject row = own(st, r.get("ID"), r.get("userlogin"));
		if (row == null) {
			return Reply.fail("收货地址不存在");
		}
		st.table("addresses").remove(row);
		return Reply.ok(new JSONObject().put("id", row.getInt("URA_Id")));
	}

	/**
	 * pid: the AId of a region ("0001", the root, when absent). data: that region with its
	 * AChildData, the shape of the app's provice_city_erea.txt.
	 */
	private static Reply regions(Request r) throws JSONException {
		String pid = r.has("pid") ? r.get("pid") : "0001";
		JSONObject region = find(ShopServer.store().obj("regions"), pid);
		if (region == null) {
			return Reply.fail("地区不存在");
		}
		return Reply.ok(new JSONObject(region.toString()));
	}

	private static JSONObject find(JSONObject region, String aid) {
		if (aid.equals(region.optString("AId"))) {
			return region;
		}
		JSONArray children = region.optJSONArray("AChildData");
		for (int i = 0; children != null && i < children.length(); i++) {
			JSONObject child = children.optJSONObject(i);
			JSONObject found = child == null ? null : find(child, aid);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The row of the user's address with the id, or null. */
	private static JSONObject own(Store st, String id, String login) {
		JSONObject row = st.find("addresses", "URA_Id", id);
		if (row == null || login.isEmpty() || !login.equalsIgnoreCase(row.optString("URA_UserLogin"))) {
			return null;
		}
		return row;
	}

	private static void makeDefault(Store st, JSONObject row) throws JSONException {
		for (JSONObject other : st.where("addresses", "URA_UserLogin", row.getString("URA_UserLogin"))) {
			other.put("URA_IsDefault", other == row);
		}
	}

	private static JSONObject user(Store st, String login) {
		return login.isEmpty() ? null : st.find("users", "UserLogin", login);
	}
}
