// Stand-in shop server: the user-centre calls.
// Routes: /user/login, /user/loginout; /User/register/sendverifycode, /User/register/checkverifycode,
// /user/register (set the password); /User/freeregister/sendverifycode, /User/freeregister/checkverifycode
// (fast register/login); /user/findpassword/sendverifycode, checkverifycode, resetpassword; /User/info;
// /user/UpdateAvatarFile and the uploaded pictures /avatars/<Id>.<ext>; /FeedBacks/add; /Systems/version and
// the new version's file /apk/...; /config; /articles/helpcenter and the articles' pages /page/help/<AId>.html.
// State: users (+Password), sessions {UserLogin, clientkey}, codes {phone, purpose, code, sessionkey, verified},
// avatars {Id, UserLogin, Type, Data (base64)}, feedbacks {FB_Id, UserLogin, title, content, CreateDate}; the
// order counts of /User/info come from orders (UO_UserLogin, UO_Status) and repairs (R_UserLogin).
// No SMS is sent: a code is printed to System.out and kept for tests (lastCode).
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Random;
import java.util.UUID;

public final class UserCalls {
	/** Where lastCode finds a phone's code: the system properties, shared by every class loader of the JVM. */
	private static final String CODE_KEY = "stubserver.smscode.";

	/**
	 * The UO_Status values of each order list of the app (OrderListActivity's JUMP_FLAG_FROM_FLAG "0",
	 * "3", "9"); the same sets as OrderCalls' /Orders/list types, so a count matches its list.
	 */
	private static final List<String> UNPAID = Arrays.asList("0", "10", "20");
	private static final List<String> DELIVERING = Arrays.asList("1", "2", "3", "21");
	private static final List<String> CLOSED = Arrays.asList("9", "80", "99");

	private static final Random RANDOM = new Random();

	private UserCalls() {
	}

	static void register(ShopServer s) {
		s.route("/user/login", UserCalls::login);
		s.route("/user/loginout", UserCalls::logout);
		s.route("/User/register/sendverifycode", r -> sendCode(r, "register"));
		s.route("/User/register/checkverifycode", UserCalls::checkRegisterCode);
		s.route("/user/register", UserCalls::setPassword);
		s.route("/User/freeregister/sendverifycode", r -> sendCode(r, "fast"));
		s.route("/User/freeregister/checkverifycode", UserCalls::checkFastCode);
		s.route("/user/findpassword/sendverifycode", UserCalls::sendResetCode);
		s.route("/user/findpassword/checkverifycode", UserCalls::checkResetCode);
		s.route("/user/findpassword/resetpassword", UserCalls::resetPassword);
		s.route("/User/info", UserCalls::info);
		s.route("/user/UpdateAvatarFile", UserCalls::uploadAvatar);
		s.route("/avatars/*", UserCalls::avatar);
		s.route("/FeedBacks/add", UserCalls::feedback);
		s.route("/Systems/version", r -> Reply.ok(copy(ShopServer.store().obj("version"))));
		s.route("/apk/*", UserCalls::apk);
		s.route("/config", r -> Reply.ok(copy(ShopServer.store().obj("config"))));
		s.route("/articles/helpcenter", UserCalls::help);
		s.route("/page/help/*", UserCalls::helpPage);
	}

	/** The last code the server made for the phone (for any purpose), or null; works from any class loader. */
	public static String lastCode(String phone) {
		return System.getProperty(CODE_KEY + phone);
	}

	/** The user whose UserLogin, Mobile or Email is the account (ignoring case), or null. */
	static JSONObject findUser(Store st, String account) {
		if (account == null || account.trim().isEmpty()) {
			return null;
		}
		for (String field : new String[] { "UserLogin", "Mobile", "Email" }) {
			JSONObject user = st.find("users", field, account.trim());
			if (user != null) {
				return user;
			}
		}
		return null;
	}

	/** The user of a login session, or null when the clientkey opens none. */
	static JSONObject sessionUser(Store st, String clientkey) {
		if (clientkey == null || clientkey.isEmpty()) {
			return null;
		}
		JSONObject session = st.find("sessions", "clientkey", clientkey);
		return session == null ? null : st.find("users", "UserLogin", session.optString("UserLogin"));
	}

	/**
	 * Params u (login, phone or e-mail) and password. data {result, clientkey, userlogin, usermobile};
	 * a new session each time.
	 */
	private static Reply login(Request r) throws JSONException {
		Store st = ShopServer.store();
		JSONObject user = findUser(st, r.get("u"));
		String password = r.get("password");
		if (user == null || password.isEmpty() || !password.equals(user.optString("Password"))) {
			return Reply.fail("用户名或密码错误");
		}
		return Reply.of(1, 0, "登录成功", loggedIn(st, user));
	}

	/** Params u, clientkey: ends that session (a session already ended is no error). data {result}. */
	private static Reply logout(Request r) throws JSONException {
		Store st = ShopServer.store();
		String clientkey = r.get("clientkey");
		if (clientkey.isEmpty()) {
			return Reply.fail("未登录");
		}
		JSONObject user = sessionUser(st, clientkey);
		if (user != null && !r.get("u").isEmpty() && user != findUser(st, r.get("u"))) {
			return Reply.fail("账号与登录状态不符");
		}
		st.table("sessions").removeAll(st.where("sessions", "clientkey", clientkey));
		return Reply.of(1, 0, "已退出登录", new JSONObject().put("result", "1"));
	}

	/**
	 * Param phone (11 digits). Makes a new code for (phone, purpose); the sessionkey stays the one
	 * given at the first send. data {result, sessionkey} (sessionkey "" on failure, which the app reads
	 * before state). A phone that has an account cannot register again; the fast way logs it in.
	 */
	private static Reply sendCode(Request r, String purpose) throws JSONException {
		Store st = ShopServer.store();
		String phone = r.get("phone").trim();
		JSONObject none = new JSONObject().put("result", "0").put("sessionkey", "");
		if (!phone.matches("1\\d{10}")) {
			return Reply.of(0, 1, "请输入正确的手机号码", none);
		}
		if (purpose.equals("register") && findUser(st, phone) != null) {
			return Reply.of(0, 1, "该手机号已注册", none);
		}
		JSONObject row = newCode(st, phone, purpose);
		return Reply.of(1, 0, "验证码已发送", new JSONObject().put("result", "1").put("sessionkey", row.getString("sessionkey")));
	}

	/** Params phone, verifycode, sessionkey. data {result "1"|"0"}; a right code marks the phone checked. */
	private static Reply checkRegisterCode(Request r) throws JSONException {
		JSONObject row = checkCode(r, r.get("phone"), "register");
		return Reply.of(1, 0, row != null ? "验证成功" : "验证码错误", new JSONObject().put("result", row != null ? "1" : "0"));
	}

	/**
	 * Params phone, verifycode, sessionkey. A right code logs in the phone's account, made (with no
	 * password) when there is none: data {result, clientkey, userlogin, usermobile}. A wrong one: state 0.
	 */
	private static Reply checkFastCode(Request r) throws JSONException {
		Store st = ShopServer.store();
		String phone = r.get("phone").trim();
		JSONObject row = checkCode(r, phone, "fast");
		if (row == null) {
			return Reply.of(0, 1, "验证码错误", new JSONObject().put("result", "0"));
		}
		st.table("codes").remove(row);
		JSONObject user = findUser(st, phone);
		if (user == null) {
			user = newUser(st, phone, "");
		}
		return Reply.of(1, 0, "登录成功", loggedIn(st, user));
	}

	/**
	 * Params phone, password (verifycode and sessionkey too when sent, and then they must match). Only
	 * for a phone that passed checkverifycode: makes the account, UserLogin = the phone. data {result, userlogin}.
	 */
	private static Reply setPassword(Request r) throws JSONException {
		Store st = ShopServer.store();
		String phone = r.get("phone").trim();
		String password = r.get("password");
		JSONObject row = codeRow(st, phone, "register");
		if (row == null || !row.optBoolean("verified")
				|| !r.get("verifycode").isEmpty() && !r.get("verifycode").equals(row.optString("code"))
				|| !r.get("sessionkey").isEmpty() && !r.get("sessionkey").equals(row.optString("sessionkey"))) {
			return Reply.fail("请先验证手机号");
		}
		if (password.length() < 6 || password.length() > 15) {
			return Reply.fail("密码长度应为6-15位");
		}
		if (findUser(st, phone) != null) {
			return Reply.fail("该手机号已注册");
		}
		st.table("codes").remove(row);
		JSONObject user = newUser(st, phone, password);
		return Reply.of(1, 0, "注册成功", new JSONObject().put("result", "1").put("userlogin", user.getString("UserLogin")));
	}

	/**
	 * Param u (login, phone or e-mail). Sends a code to the account's phone: data {result, sessionkey,
	 * userlogin, usermobile}; an account with no phone gets result "0", usermobile "".
	 */
	private static Reply sendResetCode(Request r) throws JSONException {
		Store st = ShopServer.store();
		JSONObject user = findUser(st, r.get("u"));
		if (user == null) {
			return Reply.fail("该账号不存在");
		}
		String mobile = user.optString("Mobile");
		JSONObject data = new JSONObject().put("userlogin", user.optString("UserLogin")).put("usermobile", mobile);
		if (mobile.isEmpty()) {
			return Reply.of(1, 0, "该账号未绑定手机", data.put("result", "0").put("sessionkey", ""));
		}
		JSONObject row = newCode(st, mobile, "reset");
		return Reply.of(1, 0, "验证码已发送", data.put("result", "1").put("sessionkey", row.getString("sessionkey")));
	}

	/** Params u (or phone), verifycode, sessionkey. data {result "1"|"0"}; state 0 when no code was sent. */
	private static Reply checkResetCode(Request r) throws JSONException {
		String phone = r.has("u") ? r.get("u") : r.get("phone");
		if (codeRow(ShopServer.store(), phone.trim(), "reset") == null) {
			return Reply.fail("请先获取验证码");
		}
		JSONObject row = checkCode(r, phone, "reset");
		return Reply.of(1, 0, row != null ? "验证成功" : "验证码错误", new JSONObject().put("result", row != null ? "1" : "0"));
	}

	/** Params u (or phone), password. Only for a phone that passed the reset check. data {result}. */
	private static Reply resetPassword(Request r) throws JSONException {
		Store st = ShopServer.store();
		String phone = (r.has("u") ? r.get("u") : r.get("phone")).trim();
		String password = r.get("password");
		JSONObject row = codeRow(st, phone, "reset");
		JSONObject user = st.find("users", "Mobile", phone);
		if (row == null || !row.optBoolean("verified") || user == null) {
			return Reply.fail("请先验证手机号");
		}
		if (password.length() < 6 || password.length() > 15) {
			return Reply.fail("密码长度应为6-15位");
		}
		st.table("codes").remove(row);
		user.put("Password", password);
		return Reply.of(1, 0, "密码已重置", new JSONObject().put("result", "1"));
	}

	/**
	 * Params u, clientkey. data: the USER {UserLogin, Nick, TrueName, Sex, HeadPicture, Email, EmailState,
	 * Mobile, MobileState, RegDateTime, collection_num, order_num {unpaid, delivering, closed, after_sales}}.
	 */
	private static Reply info(Request r) throws JSONException {
		Store st = ShopServer.store();
		JSONObject user = sessionUser(st, r.get("clientkey"));
		if (user == null || !r.get("u").isEmpty() && user != findUser(st, r.get("u"))) {
			return Reply.fail("请先登录");
		}
		JSONObject data = copy(user);
		data.remove("Password");
		data.put("collection_num", "0");
		String login = user.getString("UserLogin");
		int unpaid = 0;
		int delivering = 0;
		int closed = 0;
		for (JSONObject order : st.where("orders", "UO_UserLogin", login)) {
			String status = order.optString("UO_Status");
			unpaid += UNPAID.contains(status) ? 1 : 0;
			delivering += DELIVERING.contains(status) ? 1 : 0;
			closed += CLOSED.contains(status) ? 1 : 0;
		}
		data.put("order_num", new JSONObject().put("unpaid", unpaid).put("delivering", delivering).put("closed", closed)
				.put("after_sales", st.where("repairs", "R_UserLogin", login).size()));
		return Reply.ok(data);
	}

	/**
	 * Multipart: UserLogin, clientkey, file (the picture). Keeps the picture and makes it the user's
	 * HeadPicture. data {result, fileurl}.
	 */
	private static Reply uploadAvatar(Request r) throws JSONException {
		Store st = ShopServer.store();
		JSONObject user = sessionUser(st, r.get("clientkey"));
		if (user == null || !user.optString("UserLogin").equalsIgnoreCase(r.get("UserLogin"))) {
			return Reply.fail("请先登录");
		}
		byte[] file = r.files.get("file");
		if (file == null || file.length == 0) {
			return Reply.fail("没有收到图片");
		}
		boolean png = file.length > 3 && file[1] == 'P' && file[2] == 'N' && file[3] == 'G';
		int id = st.nextId("avatars", "Id");
		st.table("avatars").add(new JSONObject().put("Id", id).put("UserLogin", user.getString("UserLogin"))
				.put("Type", png ? "image/png" : "image/jpeg").put("Data", Base64.getEncoder().encodeToString(file)));
		String url = base() + "/avatars/" + id + (png ? ".png" : ".jpg");
		user.put("HeadPicture", url);
		return Reply.of(1, 0, "上传成功", new JSONObject().put("result", "1").put("fileurl", url));
	}

	/** /avatars/<Id>.<ext>: an uploaded picture as sent. */
	private static Reply avatar(Request r) {
		String name = r.path.substring(r.path.lastIndexOf('/') + 1).replaceAll("\\..*$", "");
		JSONObject row = ShopServer.store().find("avatars", "Id", name);
		if (row == null) {
			return new Reply(404, "text/plain", new byte[0]);
		}
		return new Reply(200, row.optString("Type"), Base64.getDecoder().decode(row.optString("Data")));
	}

	/**
	 * POST form UserLogin (may be ""), title, content; the app encodes title and content once more
	 * (Uri.encode) before the form encoding, so they are decoded twice. Content of 1-2000 characters.
	 */
	private static Reply feedback(Request r) throws JSONException {
		Store st = ShopServer.store();
		String title = Request.decode(r.get("title"));
		String content = Request.decode(r.get("content"));
		if (content.trim().isEmpty()) {
			return Reply.fail("请输入反馈内容");
		}
		if (content.length() > 2000) {
			return Reply.fail("反馈内容不能超过2000字");
		}
		int id = st.nextId("feedbacks", "FB_Id");
		st.table("feedbacks").add(new JSONObject().put("FB_Id", id).put("UserLogin", r.get("UserLogin"))
				.put("title", title).put("content", content).put("CreateDate", Catalogue.date(System.currentTimeMillis())));
		return Reply.of(1, 0, "提交成功", new JSONObject().put("result", "1").put("id", id));
	}

	/** The file of version.fileUrl: some bytes made from its name (64 KiB); any other path is not found. */
	private static Reply apk(Request r) {
		String fileUrl = ShopServer.store().obj("version").optString("fileUrl");
		if (!fileUrl.toLowerCase().endsWith(r.path.toLowerCase())) {
			return new Reply(404, "text/plain", new byte[0]);
		}
		byte[] name = r.path.getBytes(StandardCharsets.UTF_8);
		byte[] body = new byte[64 * 1024];
		for (int i = 0; i < body.length; i++) {
			body[i] = name[i % name.length];
		}
		return new Reply(200, "application/vnd.android.package-archive", body);
	}

	/** data: the help sections [{ATId, ATName, ATPId, ATArticleData [{AId, ATitle, AContent, AContentUrl}]}]. */
	private static Reply help(Request r) throws JSONException {
		return Reply.ok(new JSONArray(new JSONArray(ShopServer.store().table("help")).toString()));
	}

	/** /page/help/<AId>.html: the article's title and text. */
	private static Reply helpPage(Request r) throws JSONException {
		String id = r.path.substring(r.path.lastIndexOf('/') + 1).replaceAll("\\..*$", "");
		for (JSONObject section : ShopServer.store().table("help")) {
			JSONArray articles = section.optJSONArray("ATArticleData");
			for (int i = 0; articles != null && i < articles.length(); i++) {
				JSONObject a = articles.getJSONObject(i);
				if (a.optString("AId").equals(id)) {
					String html = "<html><head><meta charset=\"utf-8\"><title>" + a.optString("ATitle") + "</title></head>"
							+ "<body><h1>" + a.optString("ATitle") + "</h1><p>" + a.optString("AContent") + "</p></body></html>";
					return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
				}
			}
		}
		return new Reply(404, "text/html; charset=utf-8", new byte[0]);
	}

	/** A new session for the user: {result, clientkey, userlogin, usermobile}. */
	private static JSONObject loggedIn(Store st, JSONObject user) throws JSONException {
		String clientkey = UUID.randomUUID().toString().replace("-", "");
		st.table("sessions").add(new JSONObject().put("UserLogin", user.getString("UserLogin")).put("clientkey", clientkey));
		return new JSONObject().put("result", "1").put("clientkey", clientkey)
				.put("userlogin", user.getString("UserLogin")).put("usermobile", user.optString("Mobile"));
	}

	/** An account for a checked phone; the phone is its UserLogin. */
	private static JSONObject newUser(Store st, String phone, String password) throws JSONException {
		JSONObject user = new JSONObject().put("UserLogin", phone).put("Password", password).put("Nick", "")
				.put("TrueName", "").put("Sex", "").put("HeadPicture", "").put("Email", "").put("EmailState", 0)
				.put("Mobile", phone).put("MobileState", 1).put("RegDateTime", Catalogue.date(System.currentTimeMillis()));
		st.table("users").add(user);
		return user;
	}

	/** The code row of (phone, purpose), or null. */
	private static JSONObject codeRow(Store st, String phone, String purpose) {
		for (JSONObject row : st.where("codes", "phone", phone)) {
			if (purpose.equals(row.optString("purpose"))) {
				return row;
			}
		}
		return null;
	}

	/** A fresh code for (phone, purpose), keeping the row's sessionkey; unchecks the phone; prints the code. */
	private static JSONObject newCode(Store st, String phone, String purpose) throws JSONException {
		JSONObject row = codeRow(st, phone, purpose);
		if (row == null) {
			row = new JSONObject().put("phone", phone).put("purpose", purpose)
					.put("sessionkey", UUID.randomUUID().toString().replace("-", ""));
			st.table("codes").add(row);
		}
		String code = String.format("%06d", RANDOM.nextInt(1000000));
		row.put("code", code).put("verified", false);
		System.setProperty(CODE_KEY + phone, code);
		System.out.println("[stubserver] SMS to " + phone + " (" + purpose + "): verification code " + code);
		return row;
	}

	/** The code row when verifycode and sessionkey match it (then marked checked), else null. */
	private static JSONObject checkCode(Request r, String phone, String purpose) throws JSONException {
		JSONObject row = codeRow(ShopServer.store(), phone.trim(), purpose);
		if (row == null || !row.optString("code").equals(r.get("verifycode").trim())
				|| !row.optString("sessionkey").equals(r.get("sessionkey").trim())) {
			return null;
		}
		row.put("verified", true);
		return row;
	}

	private static String base() {
		return "http://127.0.0.1:" + Integer.getInteger("shop.server.port", 18080);
	}

	private static JSONObject copy(JSONObject o) throws JSONException {
		return new JSONObject(o.toString());
	}
}
