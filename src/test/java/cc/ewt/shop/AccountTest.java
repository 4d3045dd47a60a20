/*
 * Drives the app's account screens end to end under Robolectric against a stub shop server. Each
 * test launches screens, types into fields and presses buttons through submit, waits for replies
 * with waitFor, then checks toasts, shared preferences and the server store's tables. The private
 * helpers chain the paths a user takes (profile tab to login or settings, home to a brand to a
 * product page), so every test starts from a screen reached the usual way. Codes are read with
 * UserCalls.lastCode for a phone number, so the phone must be sent before its code is read.
 */
package cc.ewt.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import cc.ewt.shop.external.maxwin.view.XListView;
import cc.ewt.shop.insthub.BeeFramework.activity.WebViewActivity;
import cc.ewt.shop.insthub.shop.ProtocolConst;
import cc.ewt.shop.insthub.shop.activity.*;
import cc.ewt.shop.insthub.shop.fragment.MainTabActivity;
import cc.ewt.shop.insthub.shop.model.ConfigModel;
import stubserver.ShopServer;
import stubserver.UserCalls;

/**
 * Issue 4, the account: its nine jobs from the app's start (the profile tab, or a product page),
 * then the rules they rest on: code checks, session keys, logout clearing the prefs.
 */
public class AccountTest extends ShopTest {

	/** ConfigModel keeps its instance, and the config it loaded, in a static field across tests. */
	@Before
	public void forgetConfig() throws Exception {
		// The field is private, so reflection is needed; clearing it stops a test from reusing the
		// previous test's instance and config, which lets a test that edits the store's config see
		// its change.
		java.lang.reflect.Field instance = ConfigModel.class.getDeclaredField("instance");
		instance.setAccessible(true);
		// The first null is the receiver, which is ignored for a static field; the second is the
		// new value.
		instance.set(null, null);
	}

	@Test
	public void job1_logInFromTheProfileTab() {
		MainTabActivity main = profileTab();
		// Logged out, the name row shows the login prompt instead of a name.
		assertEquals(main.getString(R.string.profile_login), text(main, R.id.profile_name));
		LoginActivity login = loginScreen(main);
		// With both fields empty the name check fires first; the password check is only reached
		// once a name is typed.
		submit(login, R.id.login_login);
		assertEquals(login.getString(R.string.login_user_name_cannot_be_empty), latestToast());
		submit(login, R.id.login_login, R.id.login_name, "13800138001");
		assertEquals(login.getString(R.string.login_password_cannot_be_empty), latestToast());
		// The server answers "用户名或密码错误"; the screen shows its own message.
		submit(login, R.id.login_login, R.id.login_password, "bad");
		// The name stays in its field from the previous submit, so only the password is typed
		// here.
		waitFor(() -> login.getString(R.string.login_error).equals(latestToast()));
		// A failed login must leave no client key stored.
		assertEquals("", prefs().getString("clientkey", ""));

		// Same name, now the right password: the screen finishes with RESULT_OK and stores the
		// uid, the login name and the session key.
		submit(login, R.id.login_login, R.id.login_password, "123456");
		waitFor(() -> login.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertEquals("13800138001", prefs().getString("uid", ""));
		assertEquals("zhangwei", prefs().getString("userlogin", ""));
		// The stored key must equal the one the server put in its sessions table for this login,
		// not merely be non-empty.
		assertEquals(ShopServer.store().find("sessions", "UserLogin", "zhangwei").optString("clientkey"),
				prefs().getString("clientkey", ""));
		backTo(main);
		// Back on the tab, the display name from the server replaces the login prompt; the wait
		// covers the request.
		waitFor(() -> "张伟".equals(text(main, R.id.profile_name)));
	}

	@Test
	public void job2_registerByPhone() {
		LoginActivity login = loginScreen(profileTab());
		submit(login, R.id.login_register);
		// Sending the phone makes the server hold a code for that number, which lastCode then
		// reads.
		RegisterVerifyActivity verify = verifyScreen(next(login, RegisterActivity.class), "13712345678");
		submit(verify, R.id.register_verify_verity_submit, R.id.register_verify_verity_edittext_hint,
				UserCalls.lastCode("13712345678"));
		RegisterSettingPasswordActivity password = nextWhenStarted(verify, RegisterSettingPasswordActivity.class);
		// Matching passwords of 6 characters, inside the 6 to 15 rule tested in codeChecks.
		submit(password, R.id.verity_submit, R.id.edit_password, "abc123", R.id.confirm_password, "abc123");
		// After registering, the app returns to a login screen with the new name and password
		// already filled in.
		LoginActivity again = nextWhenStarted(password, LoginActivity.class);
		assertEquals(again.getString(R.string.register_success), latestToast());
		assertEquals("13712345678", text(again, R.id.login_name));
		assertEquals("abc123", text(again, R.id.login_password));

		// Nothing is typed: the prefilled fields are submitted as they stand.
		submit(again, R.id.login_login);
		waitFor(() -> again.isFinishing());
		assertEquals("13712345678", prefs().getString("userlogin", ""));
		// The server stores the password exactly as sent.
		assertEquals("abc123", ShopServer.store().find("users", "UserLogin", "13712345678").optString("Password"));
	}

	@Test
	public void job3_fastLogInFromAProductPage() {
		GoodDetailActivity product = productPage();
		// Logged out, adding to the cart opens the fast login screen for a result.
		submit(product, R.id.add_to_cart);
		// The intent is kept so the fast screen's result can be fed back to the product page
		// later.
		Intent toFast = shadowOf(product).peekNextStartedActivityForResult().intent;
		LoginFastActivity fast = next(product, LoginFastActivity.class);
		submit(fast, R.id.login_login, R.id.login_name, "lina", R.id.login_password, "654321");
		waitFor(() -> fast.isFinishing());
		assertEquals("lina", prefs().getString("userlogin", ""));

		// Back on the product page, the goods the user wanted go into the cart.
		shadowOf(product).receiveResult(toFast, shadowOf(fast).getResultCode(), shadowOf(fast).getResultIntent());
		// The cart row appears only once the page has handled that result, hence the wait.
		waitFor(() -> ShopServer.store().where("carts", "USCUserlogin", "lina").size() == 1);
	}

	@Test
	public void job3_fastRegisterFromAProductPage() {
		GoodDetailActivity product = productPage();
		submit(product, R.id.add_to_cart);
		Intent toFast = shadowOf(product).peekNextStartedActivityForResult().intent;
		LoginFastActivity fast = next(product, LoginFastActivity.class);
		submit(fast, R.id.login_register_fast);
		// The register screen opened from the fast screen carries that screen's flag.
		RegisterVerifyActivity verify = verifyScreen(next(fast, RegisterActivity.class), "13500000000");
		submit(verify, R.id.register_verify_verity_submit, R.id.register_verify_verity_edittext_hint,
				UserCalls.lastCode("13500000000"));
		// With that flag a correct code ends the flow: the code screen finishes and no password
		// screen follows.
		waitFor(() -> verify.isFinishing());
		// The session is found by the stored client key, proving the key belongs to the new
		// number.
		assertEquals("13500000000", ShopServer.store().find("sessions", "clientkey", prefs().getString("clientkey", ""))
				.optString("UserLogin"));

		// The product page hears the fast screen's (cancelled) result when it is on top again.
		shadowOf(product).receiveResult(toFast, Activity.RESULT_CANCELED, null);
		// Even with a cancelled result, the goods end up in the new user's cart.
		waitFor(() -> ShopServer.store().where("carts", "USCUserlogin", "13500000000").size() == 1);
	}

	@Test
	public void job4_recoverAPasswordAndLogInWithIt() {
		LoginActivity login = loginScreen(profileTab());
		submit(login, R.id.login_find_password);
		FindPasswordActivity find = next(login, FindPasswordActivity.class);
		// Recovery starts from the account name, not from the phone.
		submit(find, R.id.verity_submit, R.id.verity_edittext_hint, "lina");
		FindPasswordVerityActivity verify = nextWhenStarted(find, FindPasswordVerityActivity.class);
		// The bound phone is shown masked, keeping only its first three and last four digits.
		assertEquals("你绑定的手机号码是139****9002", text(verify, R.id.find_password_verify_sms_verity_code));
		// The code goes to the bound phone, so it is read by that number rather than by the name
		// typed.
		submit(verify, R.id.find_password_verify_verity_submit, R.id.find_password_verify_verity_edittext_hint,
				UserCalls.lastCode("13900139002"));
		RegisterSettingPasswordActivity password = nextWhenStarted(verify, RegisterSettingPasswordActivity.class);
		submit(password, R.id.verity_submit, R.id.edit_password, "newpass1", R.id.confirm_password, "newpass1");
		LoginActivity again = nextWhenStarted(password, LoginActivity.class);

		// Logging in with the new password succeeds, so the reset replaced the old one.
		submit(again, R.id.login_login, R.id.login_name, "lina", R.id.login_password, "newpass1");
		waitFor(() -> again.isFinishing());
		assertEquals("lina", prefs().getString("userlogin", ""));
	}

	@Test
	public void job5_profileShowsTheUserAndTheOrderCounts() throws Exception {
		// The repair row is added before login so that the after-sales count includes it.
		ShopServer.store().table("repairs").add(new JSONObject().put("R_ID", 1).put("R_UserLogin", "zhangwei"));
		login("zhangwei", "123456");
		MainTabActivity main = profileTab();
		waitFor(() -> "张伟".equals(text(main, R.id.profile_name)));
		// zhangwei's seeded orders: one unpaid, none on the way, two closed; and the repair above.
		assertEquals("1", text(main, R.id.profile_order_unpaid_num));
		// With nothing on the way the badge is hidden rather than showing 0.
		assertEquals(View.GONE, main.findViewById(R.id.profile_order_delivering_num).getVisibility());
		assertEquals("2", text(main, R.id.profile_order_closed_num));
		assertEquals("1", text(main, R.id.profile_order_after_sales_num));

		int[] rows = { R.id.profile_order_unpaid, R.id.profile_order_delivering, R.id.profile_order_closed,
				R.id.profile_order_after_sales };
		// Each row opens the order list with its own flag: unpaid 0, on the way 3, closed 9, after
		// sales 4.
		String[] lists = { "0", "3", "9", "4" };
		for (int i = 0; i < rows.length; i++) {
			submit(main, rows[i]);
			// next takes the screen each click started, so every row is checked on its own intent.
			assertEquals(lists[i], next(main, OrderListActivity.class).getIntent().getStringExtra("JUMP_FLAG_FROM_FLAG"));
		}
	}

	@Test
	public void job6_personalInfoAndANewAvatar() throws Exception {
		login("zhangwei", "123456");
		MainTabActivity main = profileTab();
		waitFor(() -> "张伟".equals(text(main, R.id.profile_name)));
		submit(main, R.id.profile_name);
		PersonalActivity personal = next(main, PersonalActivity.class);
		assertEquals("张伟", text(personal, R.id.person_name));

		submit(personal, R.id.personal_info_headimage);
		// The avatar dialog's gallery button asks the system for a picture with ACTION_PICK.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_head_image_gallery).performClick();
		Intent pick = shadowOf(personal).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// A real 40 by 30 PNG is written so the picked Uri decodes to a bitmap; its width is
		// checked at the end.
		File picture = new File(personal.getFilesDir(), "picture.png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Feeding the pick result back starts the upload.
		shadowOf(personal).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		waitFor(() -> personal.getString(R.string.upload_head_image_success).equals(latestToast()));

		JSONObject user = ShopServer.store().find("users", "UserLogin", "zhangwei");
		JSONObject avatar = ShopServer.store().find("avatars", "UserLogin", "zhangwei");
		// The server names the avatar file after its row id and stores the URL in the user row;
		// the app keeps the same URL in its prefs.
		assertTrue(user.getString("HeadPicture").endsWith("/avatars/" + avatar.getInt("Id") + ".jpg"));
		assertEquals(user.getString("HeadPicture"), prefs().getString("head_picture_path", ""));
		// The app also keeps a local copy under a fixed name in its file folder.
		assertTrue(new File(ProtocolConst.FILEPATH, "localtemp.jpg").exists());

		// Opened again, the screen shows the saved picture.
		personal.finish();
		submit(main, R.id.profile_name);
		PersonalActivity again = next(main, PersonalActivity.class);
		Drawable shown = ((ImageView) again.findViewById(R.id.person_head_image)).getDrawable();
		// A width of 40 shows that the image is the picked picture, not a placeholder.
		assertEquals(40, ((BitmapDrawable) shown).getBitmap().getWidth());
	}

	@Test
	public void job7_settingsClearsTheCache() throws Exception {
		SettingActivity settings = settings();
		// A 2048-byte file in the cache folder makes sure there is something to free.
		File web = new File(settings.getCacheDir(), "webview");
		web.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(web, "page"))) {
			out.write(new byte[2048]);
		}
		submit(settings, R.id.setting_clear_cache);
		ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
		// The freed size counts whatever else the app has cached by then, besides this file.
		String done = settings.getString(R.string.setting_clean_cache_success, "");
		// The toast puts the freed size after the success text, so only the prefix is matched and
		// 0B is ruled out.
		waitFor(() -> latestToast() != null && latestToast().startsWith(done));
		assertFalse(latestToast().equals(done + "0B"));
		// Every entry in the cache folder is removed, folders included.
		assertEquals(0, settings.getCacheDir().list().length);
	}

	@Test
	public void job7_settingsChecksForANewVersion() throws Exception {
		SettingActivity settings = settings();
		// With versionCode 1 the app reports no update; 2 further down counts as newer.
		ShopServer.store().obj("version").put("versionCode", "1");
		submit(settings, R.id.setting_update);
		waitFor(() -> settings.getString(R.string.version_update_no_update).equals(latestToast()));
		assertNull(versionOffer());
		// A forced upgrade to an older version is no update either.
		ShopServer.store().obj("version").put("versionCode", "0").put("isUpgrade", true);
		// Clearing the toasts makes the wait see a new no-update message rather than the first
		// one.
		ShadowToast.reset();
		submit(settings, R.id.setting_update);
		waitFor(() -> settings.getString(R.string.version_update_no_update).equals(latestToast()));
		assertNull(versionOffer());

		ShopServer.store().obj("version").put("versionCode", "2").put("isUpgrade", false);
		submit(settings, R.id.setting_update);
		waitFor(() -> versionOffer() != null);
		// Storage is marked mounted before accepting, since the download writes to the app's file
		// path.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		versionOffer().findViewById(R.id.yes).performClick();
		// Accepting replaces the offer with a progress dialog; its positive button is enabled once
		// the download ends.
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		waitFor(() -> progress.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
		// The stub serves 65536 bytes and announces that length, so the max is the announced total
		// that AppDownloader's final onDownloading passes.
		assertEquals(65536, progress.getMax());
		// The file is named after the last part of the URL's path, as AppDownloader.apkFile
		// derives it.
		assertEquals(65536, new File(ProtocolConst.FILEPATH, "shop-1.1.apk").length());
		// "Install" ends the process after handing the file over, so only "close" is pressed.
		progress.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor(() -> !progress.isShowing());
	}

	@Test
	public void job7_settingsHelpAboutAndTheWebPageWhenLoggedOut() {
		SettingActivity settings = settings();
		// The service number arrives with the config, hence the wait.
		waitFor(() -> "400-820-8820".equals(text(settings, R.id.setting_mobile)));
		// Logged out, the logout row is hidden.
		assertEquals(View.GONE, settings.findViewById(R.id.setting_exitLogin).getVisibility());
		submit(settings, R.id.setting_mobile_layout);
		// Tapping the number asks for confirmation before dialling.
		assertEquals("400-820-8820", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.dialog_message));
		ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
		// Confirming starts an intent with a tel: Uri of the same number.
		assertEquals("tel:400-820-8820", shadowOf(settings).getNextStartedActivity().getDataString());

		submit(settings, R.id.setting_help);
		HelpListActivity help = next(settings, HelpListActivity.class);
		ListView list = (ListView) help.findViewById(R.id.help_list);
		waitFor(() -> list.getAdapter().getCount() == 8);
		// The second row opens its article in the web view, titled by the row's name.
		list.performItemClick(null, 1, 1);
		WebViewActivity article = next(help, WebViewActivity.class);
		assertEquals("如何下单", text(article, R.id.top_view_text));
		assertEquals("http://127.0.0.1:18080/page/help/101.html", loadedUrl(article));

		submit(settings, R.id.setting_about);
		// The about screen shows the app's version name.
		assertEquals("版本 1.0", text(next(settings, AboutAppActivity.class), R.id.about_app_version));

		submit(settings, R.id.setting_web_layout);
		WebViewActivity page = next(settings, WebViewActivity.class);
		assertEquals("经销商介绍", text(page, R.id.top_view_text));
		assertEquals("http://www.shop.example", loadedUrl(page));
	}

	@Test
	public void job7_logOutFromSettings() {
		login("zhangwei", "123456");
		SettingActivity settings = logOut(settings());
		assertEquals(settings.getString(R.string.setting_logout_success), latestToast());
		// Logout removes the session on the server, not only the local key.
		assertTrue(ShopServer.store().where("sessions", "UserLogin", "zhangwei").isEmpty());
		assertFalse(prefs().contains("login_check_pass"));

		// After logout the app goes back to the main tab screen.
		MainTabActivity main = next(settings, MainTabActivity.class);
		submit(main, R.id.main_tab_profile);
		waitFor(() -> main.getString(R.string.profile_login).equals(text(main, R.id.profile_name)));
		// Logged out, the order badges are hidden.
		assertEquals(View.GONE, main.findViewById(R.id.profile_order_unpaid_num).getVisibility());
	}

	@Test
	public void job8_feedbackIsSentAndStored() throws Exception {
		login("zhangwei", "123456");
		SettingActivity settings = settings();
		submit(settings, R.id.setting_advice);
		FeedBackActivity feedback = next(settings, FeedBackActivity.class);
		// An empty text is refused before any request.
		submit(feedback, R.id.feedback_submit);
		assertEquals(feedback.getString(R.string.feek_back_no_length), latestToast());
		// 2001 characters, one over the limit; the nul characters of a new char array are replaced
		// to build it.
		submit(feedback, R.id.feedback_submit, R.id.feedback_content_editText, new String(new char[2001]).replace('\0', '字'));
		assertEquals(feedback.getString(R.string.feek_back_too_long), latestToast());

		// Spaces, %, & and = check that the text reaches the server unchanged by form encoding.
		submit(feedback, R.id.feedback_submit, R.id.feedback_content_editText, "很好 100% & = 用");
		waitFor(() -> feedback.isFinishing());
		assertEquals(feedback.getString(R.string.feek_back_success), latestToast());
		assertEquals(1, ShopServer.store().table("feedbacks").size());
		JSONObject stored = ShopServer.store().table("feedbacks").get(0);
		assertEquals("很好 100% & = 用", stored.getString("content"));
		assertEquals("zhangwei", stored.getString("UserLogin"));
	}

	@Test
	public void job9_shopClosedShowsTheNotice() throws Exception {
		// Set before the app starts, so the config it loads says the shop is closed.
		ShopServer.store().obj("config").put("shop_closed", 1);
		SettingActivity settings = settings();
		AppOutActivity out = nextWhenStarted(settings, AppOutActivity.class);
		// The notice's background is the closed picture resource.
		assertEquals(R.drawable.closed_ip4, shadowOf(out.findViewById(R.id.bg).getBackground()).getCreatedFromResId());
	}

	@Test
	public void codeChecks_aWrongCodeOrABadPasswordGoesNoFurther() {
		RegisterVerifyActivity verify = verifyScreen("JUMP_FLAG_FROM_LOGIN", "13712345678");
		submit(verify, R.id.register_verify_verity_submit, R.id.register_verify_verity_edittext_hint, "wrong");
		// waitForReply lets the check request finish before asserting that nothing started.
		waitForReply();
		assertNull(shadowOf(verify).getNextStartedActivity());
		assertFalse(verify.isFinishing());

		submit(verify, R.id.register_verify_verity_submit, R.id.register_verify_verity_edittext_hint,
				UserCalls.lastCode("13712345678"));
		RegisterSettingPasswordActivity password = nextWhenStarted(verify, RegisterSettingPasswordActivity.class);
		// One pair differs in its last character, the other has 5 characters, one under the
		// minimum; both get the same toast.
		String[][] bad = { { "abc123", "abc124" }, { "abc12", "abc12" } };
		for (String[] pair : bad) {
			submit(password, R.id.verity_submit, R.id.edit_password, pair[0], R.id.confirm_password, pair[1]);
			assertEquals("密码须为6到15位，且两次输入一致", latestToast());
		}
		// No user row exists after the refused passwords.
		assertNull(ShopServer.store().find("users", "UserLogin", "13712345678"));

		// The fast way: a wrong code logs nobody in.
		RegisterVerifyActivity fast = verifyScreen("JUMP_FLAG_FROM_GOOD_DETAIL", "13500000000");
		submit(fast, R.id.register_verify_verity_submit, R.id.register_verify_verity_edittext_hint, "wrong");
		// On the fast path a wrong code shows the login error, and no key is stored.
		waitFor(() -> fast.getString(R.string.login_error).equals(latestToast()));
		assertFalse(fast.isFinishing());
		assertEquals("", prefs().getString("clientkey", ""));
	}

	/** The login, fast login and code screens leave the volume keys to the phone. */
	@Test
	public void keys_theVolumeKeysWorkOnTheLoginAndCodeScreens() {
		Activity[] screens = { open(LoginActivity.class, new Intent()), open(LoginFastActivity.class, new Intent()),
				verifyScreen("JUMP_FLAG_FROM_LOGIN", "13712345678") };
		for (Activity screen : screens) {
			// false means no screen consumed the key, leaving it to the system.
			assertFalse(screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		}
	}

	@Test
	public void sessionKeys_aResentCodeIsCheckedWithTheFirstSessionKey() {
		RegisterVerifyActivity verify = verifyScreen("JUMP_FLAG_FROM_LOGIN", "13712345678");
		String first = UserCalls.lastCode("13712345678");
		TextView resend = verify.findViewById(R.id.register_verify_verity_resend);
		// The resend link is disabled while the countdown runs.
		assertFalse(resend.isEnabled());
		// The countdown's number stands out in colour.
		Spanned countdown = (Spanned) resend.getText();
		// The first two characters hold the count, e.g. 60, and carry exactly one colour span.
		assertEquals(1, countdown.getSpans(0, 2, ForegroundColorSpan.class).length);
		// The countdown from 60 ends after some 61 seconds (of the looper's clock).
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(62));
		// A click after the countdown sends a new code; the wait ends when it differs from the
		// first.
		resend.performClick();
		waitFor(() -> !first.equals(UserCalls.lastCode("13712345678")));

		// The new code passes, checked against the session key of the first request.
		submit(verify, R.id.register_verify_verity_submit, R.id.register_verify_verity_edittext_hint,
				UserCalls.lastCode("13712345678"));
		nextWhenStarted(verify, RegisterSettingPasswordActivity.class);
	}

	@Test
	public void recover_unknownAccountNoPhoneOrWrongCode() {
		FindPasswordActivity find = open(FindPasswordActivity.class, new Intent());
		submit(find, R.id.verity_submit, R.id.verity_edittext_hint, "nobody");
		// An unknown name gives the server's message as a toast.
		waitFor(() -> "该账号不存在".equals(latestToast()));

		// wangfang has no phone: the screen offers the web site instead.
		submit(find, R.id.verity_submit, R.id.verity_edittext_hint, "wangfang");
		// An account with no phone swaps the normal view for the error view.
		waitFor(() -> find.findViewById(R.id.find_password_error_view).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, find.findViewById(R.id.find_password_normal_view).getVisibility());
		submit(find, R.id.btn_find_password_from_pc);
		// The button opens the web site in the pay web screen, passing the address as the html
		// extra.
		assertEquals("http://www.store.example", next(find, PayWebActivity.class).getIntent().getStringExtra("html"));

		// A fresh screen is opened because the first one now shows the error view.
		FindPasswordActivity again = open(FindPasswordActivity.class, new Intent());
		submit(again, R.id.verity_submit, R.id.verity_edittext_hint, "lina");
		FindPasswordVerityActivity verify = nextWhenStarted(again, FindPasswordVerityActivity.class);
		submit(verify, R.id.find_password_verify_verity_submit, R.id.find_password_verify_verity_edittext_hint, "wrong");
		waitFor(() -> verify.getString(R.string.register_verify_code_error).equals(latestToast()));
		assertNull(shadowOf(verify).getNextStartedActivity());
		// A wrong code leaves the stored password unchanged.
		assertEquals("654321", ShopServer.store().find("users", "UserLogin", "lina").optString("Password"));
	}

	@Test
	public void logout_clearsTheSessionButKeepsTheNameAndAnAutoLoginPassword() {
		// These keys are seeded before login so the test shows logout removes them too.
		prefs().edit().putString("head_picture_path", "http://127.0.0.1:18080/avatars/1.jpg")
				.putString("address_model_person_name", "{\"URA_Id\":1}").commit();
		LoginActivity login = open(LoginActivity.class, new Intent());
		((CheckBox) login.findViewById(R.id.login_check_auto)).setChecked(true);
		submit(login, R.id.login_login, R.id.login_name, "lina", R.id.login_password, "654321");
		waitFor(() -> login.isFinishing());

		logOut(settings());
		for (String key : new String[] { "uid", "clientkey", "userlogin", "usermobile", "head_picture_path",
				"address_model_person_name" }) {
			assertFalse(key, prefs().contains(key));
		}
		// A new login screen is filled from the name and password that logout kept.
		LoginActivity next = open(LoginActivity.class, new Intent());
		assertEquals("lina", text(next, R.id.login_name));
		assertEquals("654321", text(next, R.id.login_password));
	}

	/** The app started, on its profile tab. */
	private static MainTabActivity profileTab() {
		MainTabActivity main = launch();
		submit(main, R.id.main_tab_profile);
		// The profile views exist only once the tab is shown, hence the wait.
		waitFor(() -> main.findViewById(R.id.profile_name) != null);
		return main;
	}

	/** The login screen, from the logged-out profile tab. */
	private static LoginActivity loginScreen(MainTabActivity main) {
		// Logged out, the name row opens the login screen.
		submit(main, R.id.profile_name);
		return next(main, LoginActivity.class);
	}

	/** Settings, from the profile tab. */
	private static SettingActivity settings() {
		MainTabActivity main = profileTab();
		submit(main, R.id.profile_setting);
		return next(main, SettingActivity.class);
	}

	/** Logs out on the settings screen, confirming; waits for it to close. */
	private static SettingActivity logOut(SettingActivity settings) {
		submit(settings, R.id.setting_exitLogin);
		// Logout asks for confirmation first.
		ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
		waitFor(() -> settings.isFinishing());
		return settings;
	}

	/** A product page as the app opens one: home, a brand, its first goods. */
	private static GoodDetailActivity productPage() {
		MainTabActivity main = launch();
		GridView brands = (GridView) main.findViewById(R.id.brand_gridview);
		// Brands load from the server, so the grid is empty until the reply.
		waitFor(() -> brands.getAdapter().getCount() > 0);
		brands.performItemClick(null, 0, 0);
		GoodsListActivity goods = next(main, GoodsListActivity.class);
		XListView list = (XListView) goods.findViewById(R.id.goods_listview);
		// More rows than the clicked position are waited for before clicking.
		waitFor(() -> list.getAdapter().getCount() > 2);
		list.performItemClick(null, 1, 1);
		GoodDetailActivity product = next(goods, GoodDetailActivity.class);
		// The store text fills in once the product's details have loaded.
		waitFor(() -> text(product, R.id.details_store).length() > 0);
		return product;
	}

	/** The code screen after the phone is sent from a register screen. */
	private static RegisterVerifyActivity verifyScreen(RegisterActivity register, String phone) {
		submit(register, R.id.register_submit, R.id.register_phone, phone);
		return nextWhenStarted(register, RegisterVerifyActivity.class);
	}

	/** The same, from a register screen opened with the login or the fast login screen's flag. */
	private static RegisterVerifyActivity verifyScreen(String flag, String phone) {
		// The flag tells the register screen which screen opened it.
		return verifyScreen(open(RegisterActivity.class, new Intent().putExtra("JUMP_FLAG_FROM_FLAG", flag)), phone);
	}

	/** The showing dialog that offers a new version (the only one of dialog_layout here), or null. */
	private static Dialog versionOffer() {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			// The title view identifies the version offer among the shown dialogs.
			if (dialog.isShowing() && dialog.findViewById(R.id.dialog_title) != null) {
				return dialog;
			}
		}
		return null;
	}

	/** Waits until no progress dialog shows: the requests sent so far have had their replies. */
	private static void waitForReply() {
		waitFor(() -> {
			for (Dialog dialog : ShadowDialog.getShownDialogs()) {
				// Any progress dialog still showing means a request is waiting for its reply.
				if (dialog instanceof ProgressDialog && dialog.isShowing()) {
					return false;
				}
			}
			return true;
		});
	}

	/** next() once the screen has started another (after a reply). */
	private static <T extends Activity> T nextWhenStarted(Activity from, Class<T> type) {
		// peek leaves the started activity in place for next to take.
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		return next(from, type);
	}

	/** Types the texts into the fields (id, text, id, text, ...), then presses the button. */
	private static void submit(Activity activity, int button, Object... fieldsAndTexts) {
		// Pairs are read two at a time; the array must alternate ids and texts and have an even
		// length.
		for (int i = 0; i < fieldsAndTexts.length; i += 2) {
			((EditText) activity.findViewById((Integer) fieldsAndTexts[i])).setText((String) fieldsAndTexts[i + 1]);
		}
		// The button is pressed only after every field has its text.
		activity.findViewById(button).performClick();
	}

	private static String loadedUrl(Activity activity) {
		// The web view's last loaded URL is what the screen opened.
		return shadowOf((WebView) activity.findViewById(R.id.web_view)).getLastLoadedUrl();
	}
}
