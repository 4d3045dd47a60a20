package cc.ewt.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import cc.ewt.shop.insthub.shop.ProtocolConst;
import cc.ewt.shop.insthub.shop.activity.*;
import cc.ewt.shop.insthub.shop.fragment.MainTabActivity;
import stubserver.ShopServer;

import com.unionpay.uppay.PayActivity;

/**
 * Issue 8, checkout and payment, from the app's start: log in, cart tab, settle. Seed: zhangwei's cart
 * holds phone 100102 (1699.00); his default address is in 广州 (mobile 13800138001, landline
 * 020-38881234), the other in 杭州; his unused coupons: YHQ100001 (10 off from 100), YHQ100003
 * (expired); free codes: YHQ200002 (20 off from 100), YHQ500001 (50 off from 300).
 */
public class CheckoutTest extends ShopTest {
	private MainTabActivity main;

	/** The app starts afresh: its static flags as a new process has them (earlier tests set them). */
	@Before
	public void freshFlags() {
		BalanceActivity.SUBMIT_ORDER_CHANGE = false;
		AddressDetailActivity.UPDATE_ADDRESS_FLAG = false;
	}

	@Test
	public void checkoutShowsTheLinesAddressPayTypeInvoiceAndTotals() {
		addToCart(1003, 2);
		BalanceActivity b = checkout().get();
		ListView lines = b.findViewById(R.id.submit_list_shop_car);
		assertEquals(2, lines.getAdapter().getCount());
		assertEquals("￥1699.00 x1", line(lines, 0).substring(line(lines, 0).indexOf('￥')));
		assertEquals("小米 移动电源 10000mAh ￥99.00 x2", line(lines, 1));
		assertEquals("张伟 13800138001 广东省 广州市 天河区 天河路385号太古汇2座1801",
				text(b, R.id.balance_name) + " " + text(b, R.id.balance_phoneNum) + " " + text(b, R.id.balance_address));
		assertEquals("货到付款", text(b, R.id.balance_pay_type));
		assertEquals("发票类型：普通发票/发票抬头：个人/发票内容：明细", text(b, R.id.submit_invoice_type) + "/" + invoice(b));
		assertEquals("￥1897.00 -￥0.00 +￥0.00 ￥1897.00", totals(b));
	}

	@Test
	public void changeTheAddress() throws Exception {
		ActivityController<BalanceActivity> c = checkout();
		AddressManageActivity manage = sub(c, R.id.balance_user, AddressManageActivity.class);
		pickSecondAddress(manage);
		back(c, manage);
		assertEquals("张伟 13800138001 浙江省 杭州市 西湖区 文三路90号东部软件园3号楼", text(c.get(), R.id.balance_name) + " "
				+ text(c.get(), R.id.balance_phoneNum) + " " + text(c.get(), R.id.balance_address));
		choosePayment(c, 2); // cash on delivery is for 广州 only
		assertEquals("杭州市", submit(c, "操作成功").getString("UO_RecCity"));
	}

	@Test
	public void chooseThePaymentMethod() {
		ActivityController<BalanceActivity> c = checkout();
		choosePayment(c, 1);
		assertEquals("网银支付", text(c.get(), R.id.balance_pay_type));
		// Back in the cart, the next settle starts with that choice.
		c.get().onBackPressed();
		main.findViewById(R.id.shop_car_footer_balance).performClick();
		assertEquals("网银支付", text(started(main, BalanceActivity.class).get(), R.id.balance_pay_type));
	}

	@Test
	public void chooseTheDeliveryOption() throws Exception {
		ActivityController<BalanceActivity> c = checkout();
		DispatchActivity ship = sub(c, R.id.balance_send_method, DispatchActivity.class);
		ship.findViewById(R.id.check_tel_alter).performClick(); // phone confirmation off (it was on)
		ship.findViewById(R.id.ship_btn_save).performClick();
		waitFor(() -> ship.isFinishing());
		assertEquals("0", ShopServer.store().find("deliveries", "UserLogin", "zhangwei").getString("UO_RecGiveNotice"));
		back(c, ship);
		assertEquals("0", submit(c, "订单提交成功").getString("UO_RecGiveNotice"));
	}

	@Test
	public void chooseOrEditTheInvoice() throws Exception {
		ActivityController<BalanceActivity> c = checkout();
		InvoiceActivity edit = sub(c, R.id.balance_invoice, InvoiceActivity.class);
		waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog) || !ShadowDialog.getLatestDialog().isShowing());
		edit.findViewById(R.id.invoice_title_company).performClick();
		((EditText) edit.findViewById(R.id.invoice_title_company_edit)).setText("示例贸易公司");
		edit.findViewById(R.id.invoice_content_office).performClick();
		edit.findViewById(R.id.invoice_save).performClick();
		waitFor(() -> edit.isFinishing());
		back(c, edit);
		assertEquals("发票抬头：单位/发票内容：办公用品", invoice(c.get()));
		JSONObject saved = ShopServer.store().find("invoices", "UII_ID", 1);
		assertEquals("2 示例贸易公司 办公用品", saved.get("UII_InvoiceHead") + " " + saved.get("UII_CompanyInfo") + " " + saved.get("UII_InvoinceContent"));
		JSONObject order = submit(c, "订单提交成功");
		assertEquals("2 示例贸易公司 办公用品", order.get("UO_InvoiceHead") + " " + order.get("UO_CompanyInfo") + " " + order.get("UO_InvoinceContent"));
	}

	@Test
	public void chooseOrBindACoupon() throws Exception {
		cartOf(1003, 2);
		ActivityController<BalanceActivity> c = checkout();
		CoupouActivity coupons = openCoupons(c);
		assertEquals("共有2张优惠券", text(coupons, R.id.coupon_total_info));
		tapCoupon(coupons, 1);
		assertEquals(coupons.getString(R.string.coupon_over_due), latestToast());
		// A code binds to the user; one worth more than the goods allow is refused.
		bind(coupons, "YHQ500001");
		waitFor(() -> coupons.getString(R.string.coupon_good_not_enough).equals(latestToast()));
		assertEquals("zhangwei", ShopServer.store().find("coupons", "UC_SerialNumber", "YHQ500001").getString("UC_UserLogin"));
		assertFalse(coupons.isFinishing());
		tapCoupon(coupons, 0);
		back(c, coupons);
		assertEquals("￥10.0", text(c.get(), R.id.balance_coupon_name));
		assertEquals("￥198.00 -￥10.00 +￥0.00 ￥188.00", totals(c.get()));
	}

	@Test
	public void submitMakesTheOrderAndTheLinesLeaveTheCart() throws Exception {
		addToCart(1003, 2);
		login("zhangwei", "123456");
		main = launch();
		ListView cart = cartTab();
		// Only the phone is ordered: the power banks are unticked.
		cart.getAdapter().getView(cart.getHeaderViewsCount() + 1, null, cart).findViewById(R.id.shop_car_item_select).performClick();
		main.findViewById(R.id.shop_car_footer_balance).performClick();
		ActivityController<BalanceActivity> c = started(main, BalanceActivity.class);
		JSONObject order = submit(c, "订单提交成功");
		assertEquals("[{\"ProductId\":\"100102\",\"Quantity\":1,\"Price\":\"1699.00\"}]", order.getJSONArray("lines").toString());
		List<JSONObject> left = ShopServer.store().where("carts", "USCUserlogin", "zhangwei");
		assertEquals(1, left.size());
		assertEquals(1003, left.get(0).getInt("USCProductID"));
		// Home: the badge counts the two power banks left.
		ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
		MainTabActivity home = next(c.get(), MainTabActivity.class);
		assertEquals("2", text(home, R.id.main_tab_cart_num));
		assertEquals(View.VISIBLE, home.findViewById(R.id.main_tab_cart_num).getVisibility());
	}

	/** Status 10 is listed under list "0", the one checkout's "view order" opens. */
	@Test
	public void cashOnDeliveryOrderShowsInTheOrderList() throws Exception {
		ActivityController<BalanceActivity> c = checkout();
		JSONObject order = submit(c, "订单提交成功");
		assertEquals("10", order.getString("UO_Status"));
		ShadowDialog.getLatestDialog().findViewById(R.id.no).performClick();
		assertEquals("货到付款", orderRowStatus(c.get(), order));
	}

	@Test
	public void unionPayAnswersUnpaidAndTheOrderStaysUnpaid() throws Exception {
		ActivityController<BalanceActivity> c = checkout();
		choosePayment(c, 2);
		JSONObject order = submit(c, "操作成功");
		ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
		PayActivity plugin = sub(c, PayActivity.class);
		assertEquals(payserial(order), plugin.getIntent().getStringExtra(PayActivity.EXTRA_TN));
		back(c, plugin);
		// Checkout stays to show the plug-in's answer.
		assertFalse(c.get().isFinishing());
		AlertDialog answer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("支付失败！", shadowOf(answer).getMessage().toString());
		answer.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertEquals("已接单", orderRowStatus(c.get(), order));
		assertEquals("20", order.getString("UO_Status"));
	}

	@Test
	public void webPayLeftWithoutPayingShowsTheUnpaidOrder() throws Exception {
		ActivityController<BalanceActivity> c = checkout();
		choosePayment(c, 1);
		JSONObject order = submit(c, "操作成功");
		ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
		EwtPayWebActivity web = next(c.get(), EwtPayWebActivity.class);
		String page = shadowOf((WebView) web.findViewById(R.id.pay_web)).getLastLoadedUrl();
		assertTrue(page, page.startsWith(ProtocolConst.EWTPAY + "zhangwei&"));
		assertTrue(page, page.contains("redirectURL=http%3A%2F%2Fmy.shop.example%2Fpay%2F%3Fpayserial%3D" + payserial(order)));
		web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ListView body = next(web, OrderDetials.class).findViewById(R.id.xlistview);
		View head = body.getAdapter().getView(body.getHeaderViewsCount() - 1, null, body);
		waitFor(() -> "已接单".equals(text(head, R.id.order_status)));
		assertEquals(order.getString("UO_OrderSerial") + " 立即支付", text(head, R.id.orderserial) + " " + text(head, R.id.submit));
		assertEquals("20", order.getString("UO_Status"));
	}

	@Test
	public void myCouponsFromTheProfileTab() throws Exception {
		CoupouActivity first = myCoupons("zhangwei", "123456");
		waitFor(() -> "共有2张优惠券".equals(text(first, R.id.coupon_total_info)));
		assertEquals("添加", text(first, R.id.addCoupouBtn));
		CoupouActivity second = open(CoupouActivity.class, first.getIntent());
		waitFor(() -> "共有2张优惠券".equals(text(second, R.id.coupon_total_info)));
		bind(second, "YHQ200002");
		waitFor(() -> "共有3张优惠券".equals(text(second, R.id.coupon_total_info)));
		assertEquals("绑定成功", latestToast());
		assertFalse(second.isFinishing());
	}

	/** A pull reloads my coupons and ends; with all of them used meanwhile, the no-data view shows. */
	@Test
	public void aPullReloadsMyCoupons() throws Exception {
		CoupouActivity mine = myCoupons("zhangwei", "123456");
		waitFor(() -> "共有2张优惠券".equals(text(mine, R.id.coupon_total_info)));
		for (JSONObject c : ShopServer.store().where("coupons", "UC_UserLogin", "zhangwei")) {
			c.put("UC_IsUsed", true);
		}
		ListView list = mine.findViewById(R.id.coupou_listView);
		pull(list);
		waitFor(() -> !refreshing(list) && mine.findViewById(R.id.coupon_no_data_view).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, mine.findViewById(R.id.coupon_normal_view).getVisibility());
	}

	// ---- rules the jobs rest on ----

	/** Without a default address checkout asks for one and refuses to submit; cash on delivery is for 广州 only. */
	@Test
	public void submitNeedsAnAddressAndCashOnDeliveryOnlyInGuangzhou() throws Exception {
		ShopServer.store().find("addresses", "URA_Id", 1).put("URA_IsDefault", false);
		ActivityController<BalanceActivity> c = checkout();
		Dialog ask = dialog("提示");
		assertEquals("", text(c.get(), R.id.balance_name));
		c.get().findViewById(R.id.balance_submit).performClick(); // beneath the dialog: submit's own check
		assertEquals("请选择收货地址", latestToast());
		ask.findViewById(R.id.no).performClick();
		c.pause().stop();
		pickSecondAddress(next(c.get(), AddressManageActivity.class));
		c.restart().start().resume();
		assertFalse(ask.isShowing());
		assertEquals("浙江省 杭州市 西湖区 文三路90号东部软件园3号楼", text(c.get(), R.id.balance_address));
		c.get().findViewById(R.id.balance_submit).performClick();
		assertEquals("货到付款目前仅支持广州地区", latestToast());
		assertEquals(3, ShopServer.store().table("orders").size());
	}

	/** A second coupon replaces the first; the order carries the totals shown and uses the coupon. */
	@Test
	public void theCouponComesOffTheTotalOnceAndReachesTheOrder() throws Exception {
		cartOf(1003, 2);
		ActivityController<BalanceActivity> c = checkout();
		CoupouActivity coupons = openCoupons(c);
		tapCoupon(coupons, 0);
		back(c, coupons);
		CoupouActivity again = openCoupons(c);
		bind(again, "YHQ200002"); // bound and applied at once
		waitFor(() -> again.isFinishing());
		back(c, again);
		assertEquals("￥198.00 -￥20.00 +￥0.00 ￥178.00", totals(c.get()));
		JSONObject order = submit(c, "订单提交成功");
		assertEquals("198.00 20.00 178.00", order.get("UO_ProductAmount") + " " + order.get("UO_CouponAmount") + " " + order.get("UO_TotalPayAmount"));
		assertTrue(ShopServer.store().find("coupons", "UC_SerialNumber", "YHQ200002").getBoolean("UC_IsUsed"));
		assertFalse(ShopServer.store().find("coupons", "UC_SerialNumber", "YHQ100001").getBoolean("UC_IsUsed"));
	}

	/** Refused codes give their result's message; the first coupon bound replaces the no-data view by the list. */
	@Test
	public void bindingRefusesBadCodesAndShowsTheFirstCoupon() {
		CoupouActivity mine = myCoupons("wangfang", "111111");
		waitFor(() -> mine.findViewById(R.id.coupon_no_data_view).getVisibility() == View.VISIBLE);
		bind(mine, "");
		assertEquals("您输入的优惠券序列号不能为空!", latestToast());
		String[][] refused = { { "NOSUCH1", "优惠券不存在" }, { "YHQ300009", "不在有效期" }, { "YHQ100002", "已被使用" } };
		for (String[] r : refused) {
			bind(mine, r[0]);
			waitFor(() -> r[1].equals(latestToast()));
		}
		bind(mine, "YHQ500001");
		waitFor(() -> "共有1张优惠券".equals(text(mine, R.id.coupon_total_info)));
		assertEquals(View.VISIBLE, mine.findViewById(R.id.coupon_normal_view).getVisibility());
	}

	/** A user with no saved invoice gets the plain personal one, and checkout shows it. */
	@Test
	public void invoiceScreenAddsTheFirstInvoice() throws Exception {
		ShopServer.store().table("invoices").remove(ShopServer.store().find("invoices", "UII_UserLogin", "zhangwei"));
		ActivityController<BalanceActivity> c = checkout();
		InvoiceActivity first = sub(c, R.id.balance_invoice, InvoiceActivity.class);
		waitFor(() -> first.isFinishing());
		back(c, first);
		assertEquals("发票抬头：个人/发票内容：明细", invoice(c.get()));
		JSONObject saved = ShopServer.store().find("invoices", "UII_UserLogin", "zhangwei");
		assertEquals("1 明细 true", saved.get("UII_InvoiceHead") + " " + saved.get("UII_InvoinceContent") + " " + saved.get("UII_IsDefault"));
	}

	/** An order the server refuses shows its message and can be sent again. */
	@Test
	public void aRefusedSubmitShowsTheMessageAndCanBeSentAgain() throws Exception {
		ActivityController<BalanceActivity> c = checkout();
		// The phone leaves the cart on another device meanwhile.
		JSONObject line = ShopServer.store().find("carts", "USCUserlogin", "zhangwei");
		ShopServer.store().table("carts").remove(line);
		c.get().findViewById(R.id.balance_submit).performClick();
		waitFor(() -> "购物车中没有该商品".equals(latestToast()));
		assertEquals(3, ShopServer.store().table("orders").size());
		ShopServer.store().table("carts").add(line);
		submit(c, "订单提交成功");
	}

	// ---- helpers ----

	/** Logs zhangwei in, starts the app, opens the cart tab and settles: the checkout screen. */
	private ActivityController<BalanceActivity> checkout() {
		login("zhangwei", "123456");
		main = launch();
		cartTab();
		main.findViewById(R.id.shop_car_footer_balance).performClick();
		return started(main, BalanceActivity.class);
	}

	/** The cart tab, its lines loaded. */
	private ListView cartTab() {
		main.findViewById(R.id.main_tab_cart).performClick();
		waitFor(() -> main.findViewById(R.id.shop_car_list) != null);
		ListView cart = main.findViewById(R.id.shop_car_list);
		waitFor(() -> cart.getAdapter() != null && cart.getAdapter().getCount() > cart.getHeaderViewsCount() + cart.getFooterViewsCount());
		return cart;
	}

	/** The activity `from` started (perhaps on a reply), opened and kept under control. */
	private static <T extends Activity> ActivityController<T> started(Activity from, Class<T> type) {
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup();
	}

	/** Taps the view: the screen checkout opens for a result, opened over it. */
	private static <T extends Activity> T sub(ActivityController<BalanceActivity> c, int view, Class<T> type) {
		c.get().findViewById(view).performClick();
		return sub(c, type);
	}

	private static <T extends Activity> T sub(ActivityController<BalanceActivity> c, Class<T> type) {
		ShadowActivity.IntentForResult request = shadowOf(c.get()).getNextStartedActivityForResult();
		shadowOf(c.get()).getNextStartedActivity();
		assertEquals(type.getName(), request.intent.getComponent().getClassName());
		c.pause().stop();
		return open(type, request.intent);
	}

	/** The screen over checkout closed: checkout comes back with its answer. */
	private static void back(ActivityController<BalanceActivity> c, Activity sub) {
		c.restart().start();
		shadowOf(c.get()).receiveResult(sub.getIntent(), shadowOf(sub).getResultCode(), shadowOf(sub).getResultIntent());
		c.resume();
	}

	/** Payment: the row (0 cash on delivery, 1 online bank, 2 UnionPay) is tapped. */
	private static void choosePayment(ActivityController<BalanceActivity> c, int row) {
		PaymentActivity pay = sub(c, R.id.balance_pay, PaymentActivity.class);
		ListView list = pay.findViewById(R.id.payment_list);
		list.getAdapter().getView(row, null, list).findViewById(R.id.payment_item_layout).performClick();
		back(c, pay);
	}

	/** Taps zhangwei's second address (杭州) in the address list; the list closes. */
	private static void pickSecondAddress(AddressManageActivity manage) {
		ListView list = manage.findViewById(R.id.address_manage_list);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		list.getAdapter().getView(1, null, list).findViewById(R.id.address_item_info).performClick();
		waitFor(() -> manage.isFinishing());
	}

	private static CoupouActivity openCoupons(ActivityController<BalanceActivity> c) {
		CoupouActivity coupons = sub(c, R.id.balance_coupon, CoupouActivity.class);
		waitFor(() -> text(coupons, R.id.coupon_total_info).length() > 0);
		return coupons;
	}

	/**
	 * Profile tab, coupon row: CouponActivityGroup. Its LocalActivityManager fails under Robolectric
	 * (ActivityThread.startActivityNow), so a tab is opened with the intent the group gives both tabs.
	 */
	private CoupouActivity myCoupons(String user, String password) {
		login(user, password);
		main = launch();
		main.findViewById(R.id.main_tab_profile).performClick();
		waitFor(() -> main.findViewById(R.id.profile_coupon) != null);
		main.findViewById(R.id.profile_coupon).performClick();
		CouponActivityGroup group = next(main, CouponActivityGroup.class);
		return open(CoupouActivity.class, new Intent(group, CoupouActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
	}

	/** Taps the coupon row (the list's first row is the pull-to-refresh header). */
	private static void tapCoupon(CoupouActivity coupons, int index) {
		ListView list = coupons.findViewById(R.id.coupou_listView);
		list.performItemClick(null, list.getHeaderViewsCount() + index, 0);
	}

	private static void bind(CoupouActivity coupons, String code) {
		((EditText) coupons.findViewById(R.id.coupouCodeEdt)).setText(code);
		coupons.findViewById(R.id.addCoupouBtn).performClick();
	}

	/** Submits; waits for the dialog with that title; the order made. */
	private static JSONObject submit(ActivityController<BalanceActivity> c, String dialogTitle) {
		int before = ShopServer.store().table("orders").size();
		c.get().findViewById(R.id.balance_submit).performClick();
		dialog(dialogTitle);
		assertEquals(before + 1, ShopServer.store().table("orders").size());
		return ShopServer.store().table("orders").get(before);
	}

	/** The dialog with this title, once it shows. */
	private static Dialog dialog(String title) {
		waitFor(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d != null && d.isShowing() && d.findViewById(R.id.dialog_title) != null && title.equals(((TextView) d.findViewById(R.id.dialog_title)).getText().toString());
		});
		return ShadowDialog.getLatestDialog();
	}

	/** Checkout led to the order list "0": the status shown in the order's row. */
	private static String orderRowStatus(BalanceActivity checkout, JSONObject order) throws Exception {
		OrderListActivity orders = started(checkout, OrderListActivity.class).get();
		assertEquals("0", orders.getIntent().getStringExtra("JUMP_FLAG_FROM_FLAG"));
		ListView list = orders.findViewById(R.id.trade_list);
		String serial = order.getString("UO_OrderSerial");
		String[] status = new String[1];
		waitFor(() -> {
			for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
				View row = list.getAdapter().getView(i, null, list);
				if (serial.equals(text(row, R.id.trade_item_sno))) {
					status[0] = text(row, R.id.trade_item_ok);
				}
			}
			return status[0] != null;
		});
		return status[0];
	}

	private static String payserial(JSONObject order) throws Exception {
		return ShopServer.store().find("payments", "orderserial", order.getString("UO_OrderSerial")).getString("payserial");
	}

	private static String line(ListView lines, int i) {
		View row = lines.getAdapter().getView(i, null, lines);
		return text(row, R.id.submit_order_shop_car_item_name) + " " + text(row, R.id.submit_order_shop_car_item_price) + " "
				+ text(row, R.id.submit_order_shop_car_item_num);
	}

	private static String invoice(Activity b) {
		return text(b, R.id.submit_invoice_title) + "/" + text(b, R.id.submit_invoice_content);
	}

	private static String totals(Activity b) {
		return text(b, R.id.tv_submit_order_price) + " " + text(b, R.id.tv_submit_order_coupon_price) + " "
				+ text(b, R.id.tv_submit_order_post_price) + " " + text(b, R.id.tv_submit_order_total_price);
	}

	/** Adds a line to zhangwei's cart on the server (as another device would). */
	private static void addToCart(int product, int quantity) {
		try {
			ShopServer.store().table("carts").add(new JSONObject().put("USCID", ShopServer.store().nextId("carts", "USCID"))
					.put("USCUserlogin", "zhangwei").put("USCProductID", product).put("USCQuantity", quantity));
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** zhangwei's cart holds only this line. */
	private static void cartOf(int product, int quantity) {
		ShopServer.store().table("carts").clear();
		addToCart(product, quantity);
	}

}
