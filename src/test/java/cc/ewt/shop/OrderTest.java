/*
 * Drives the app's order screens under Robolectric against a stub shop server, checking both what
 * the screens show and what the server's store holds afterwards. Each test logs in and starts from
 * the profile tab or the home shortcut. Helpers open a screen and wait until its list has the
 * expected row count, and the test then taps through the detail, payment, cancel and after-sales
 * flows. Tests create order states by writing straight into ShopServer.store() tables, so a screen
 * shows such a change only on its next load. Replies arrive asynchronously, so checks made after a
 * tap wait through waitFor or waitForReplies.
 */
package cc.ewt.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import cc.ewt.shop.insthub.shop.activity.EwtPayWebActivity;
import cc.ewt.shop.insthub.shop.activity.OrderDetials;
import cc.ewt.shop.insthub.shop.activity.OrderListActivity;
import cc.ewt.shop.insthub.shop.activity.RefundActivity;
import cc.ewt.shop.insthub.shop.activity.RepairsOrderListActivity;
import cc.ewt.shop.insthub.shop.fragment.MainTabActivity;
import stubserver.Catalogue;
import stubserver.OrderCalls;
import stubserver.ShopServer;

import com.unionpay.uppay.PayActivity;

/**
 * Issue 9, orders after checkout, from the app's start (the profile tab's order rows, the home order
 * shortcut); then the rules they rest on. Seed: zhangwei has 201406010003 (20 awaiting payment,
 * UnionPay), 201405250002 (80 cancelled, 联想 laptop 100502) and 201405200001 (99 completed, two
 * lines); his cart holds the phone 100102; no after-sales applications.
 */
public class OrderTest extends ShopTest {
	/**
	 * Serials of the three seed orders; order() and status() look them up in the store's orders
	 * table by UO_OrderSerial.
	 */
	private static final String UNPAID = "201406010003";
	private static final String CANCELLED = "201405250002";
	private static final String COMPLETED = "201405200001";
	/** An order a test adds. */
	private static final String NEW = "201406050004";

	@Test
	public void job1_listsMyOrdersByStatus() {
		MainTabActivity main = profile();
		// orders() waits for exactly one row here: the unpaid list holds only the UnionPay seed
		// order.
		OrderListActivity unpaid = orders(main, R.id.profile_order_unpaid, 1);
		assertEquals("待付款订单", text(unpaid, R.id.top_view_text));
		// listed() joins a row's serial and its status label, so the unpaid UnionPay order shows
		// as 已接单.
		assertEquals(UNPAID + " 已接单", listed(unpaid, 0));
		ViewGroup goods = row(unpaid, 0).findViewById(R.id.trade_item_body);
		assertEquals(2, goods.getChildCount());
		assertEquals("优衣库 碎花连衣裙 粉色 S 199.00  1", text(goods.getChildAt(0), R.id.trade_body_text) + " "
				+ text(goods.getChildAt(0), R.id.trade_body_total) + " " + text(goods.getChildAt(0), R.id.trade_body_num));

		OrderListActivity shipping = orders(main, R.id.profile_order_delivering, 0);
		assertEquals("待收货订单", text(shipping, R.id.top_view_text));
		// A count of 0 makes orders() wait for the empty pager instead of for rows.
		assertEquals(View.VISIBLE, shipping.findViewById(R.id.null_pager).getVisibility());
		assertEquals("您没有待收货的订单", text(shipping, R.id.no_result_content));

		OrderListActivity closed = orders(main, R.id.profile_order_closed, 2);
		assertEquals("已关闭订单", text(closed, R.id.top_view_text));
		assertEquals(CANCELLED + " 已取消", listed(closed, 0));
		assertEquals(COMPLETED + " 已完成", listed(closed, 1));

		RepairsOrderListActivity afterSales = afterSales(main);
		assertEquals("售后服务", text(afterSales, R.id.top_view_text));
		// The seed has no after-sales applications, so the list ends on its empty pager once its
		// load returns.
		waitFor(() -> afterSales.findViewById(R.id.null_pager).getVisibility() == View.VISIBLE);
	}

	@Test
	public void job2_seeAnOrdersDetail() throws Exception {
		OrderDetials d = detail(orders(profile(), R.id.profile_order_closed, 2), COMPLETED);
		// The expected date is the store's UO_CreateDate turned into millis and formatted in the
		// device's time zone, the same way the screen shows it.
		long created = Catalogue.millis(order(COMPLETED).getString("UO_CreateDate"));
		assertEquals(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(created)), text(d, R.id.create_date));
		assertEquals("已完成 快递配送 货到付款", text(d, R.id.order_status) + " " + text(d, R.id.delivery_type) + " " + text(d, R.id.pay_type));
		assertEquals("张伟 13800138001", text(d, R.id.rec_name) + " " + text(d, R.id.rec_mobile));
		assertEquals("广东省广州市天河区天河路385号太古汇2座1801", text(d, R.id.rec_address));
		// Totals trace as 217.00 for the goods, minus a 20.00 coupon, plus 0.00 transport, giving
		// 197.00 to pay.
		assertEquals("￥217.00 -￥20.00 +￥0.00 = ￥197.00", text(d, R.id.product_amount) + " -" + text(d, R.id.coupon_amount)
				+ " +" + text(d, R.id.transport_amount) + " = " + text(d, R.id.pay_amount));
		assertEquals("发票抬头：个人 发票内容：明细 工作日送货", text(d, R.id.invoice_head) + " " + text(d, R.id.invoince_content)
				+ " " + text(d, R.id.remark));
		ViewGroup goods = d.findViewById(R.id.trade_item_body);
		assertEquals(2, goods.getChildCount());
		// Child 1 is the second line item: a 59.00 T-shirt ordered twice.
		assertEquals("海澜之家 纯棉圆领T恤 白色 M 59.00 X 2", text(goods.getChildAt(1), R.id.trade_body_text) + " "
				+ text(goods.getChildAt(1), R.id.trade_body_total) + " " + text(goods.getChildAt(1), R.id.trade_body_num));

		// The order info section stays hidden until the details row is tapped.
		assertEquals(View.GONE, d.findViewById(R.id.order_info).getVisibility());
		d.findViewById(R.id.details_info).performClick();
		assertEquals(View.VISIBLE, d.findViewById(R.id.order_info).getVisibility());
	}

	@Test
	public void job3_cancelAnUnpaidOrderFromTheHomeShortcut() throws Exception {
		login("zhangwei", "123456");
		MainTabActivity main = launch();
		main.findViewById(R.id.home_order_icon).performClick();
		// The home order shortcut opens the same unpaid-orders list as the profile row.
		OrderListActivity unpaid = next(main, OrderListActivity.class);
		waitFor(() -> rows(unpaid) == 1);
		OrderDetials d = detail(unpaid, UNPAID);
		// Opening the detail must leave the list underneath it running, since the list later
		// receives the detail's result.
		assertFalse(unpaid.isFinishing());

		// For this UnionPay unpaid order, cancelling sits in the top-right corner and is confirmed
		// with the dialog's yes button.
		d.findViewById(R.id.top_right_layout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
		waitFor(() -> d.isFinishing());
		assertEquals("取消订单成功", latestToast());
		assertEquals("80", status(UNPAID));

		// Robolectric does not pass the finished detail's result back on its own, so the test
		// hands it to the list; the list then reloads and shows its empty pager.
		shadowOf(unpaid).receiveResult(d.getIntent(), shadowOf(d).getResultCode(), null);
		waitFor(() -> unpaid.findViewById(R.id.null_pager).getVisibility() == View.VISIBLE);
		// After the cancel, the closed list holds three orders, with the newly cancelled one
		// first.
		OrderListActivity closed = orders(profileTab(main), R.id.profile_order_closed, 3);
		assertEquals(UNPAID + " 已取消", listed(closed, 0));
	}

	@Test
	public void job4_payAnUnpaidOrderAgainWithUnionPay() throws Exception {
		OrderDetials d = detail(orders(profile(), R.id.profile_order_unpaid, 1), UNPAID);
		assertEquals("立即支付", text(d, R.id.submit));
		d.findViewById(R.id.submit).performClick();
		// The pay tap starts the UnionPay plugin for a result; its record has to be picked out
		// from any screens started before it.
		ShadowActivity.IntentForResult plugin = startedForResult(d, PayActivity.class);
		JSONObject payment = ShopServer.store().find("payments", "orderserial", UNPAID);
		// The trade number given to the plugin must be the payment serial that the server stored
		// for this order.
		assertEquals(payment.getString("payserial"), plugin.intent.getStringExtra(PayActivity.EXTRA_TN));

		PayActivity pay = open(PayActivity.class, plugin.intent);
		// The plugin's result is forwarded to the detail by hand; under test the plugin reports a
		// failure, which brings up the failure dialog.
		shadowOf(d).receiveResult(plugin.intent, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
		AlertDialog result = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("支付失败！", shadowOf(result).getMessage().toString());
		// Dismissing the failure dialog keeps the detail open and leaves the server status at 20
		// (unpaid).
		result.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitForReplies();
		assertFalse(d.isFinishing());
		assertEquals("20", status(UNPAID));
	}

	@Test
	public void job5_buyACancelledOrderAgain() throws Exception {
		OrderDetials d = detail(orders(profile(), R.id.profile_order_closed, 2), CANCELLED);
		assertEquals("重新购买", text(d, R.id.submit));
		d.findViewById(R.id.submit).performClick();
		// Buying again starts the next screen only after a server reply, so the test waits for
		// that start.
		waitFor(() -> shadowOf(d).peekNextStartedActivity() != null);
		MainTabActivity main = next(d, MainTabActivity.class);
		assertTrue(d.isFinishing());
		assertTrue(main.findViewById(R.id.main_tab_cart).isSelected());
		ListView cart = main.findViewById(R.id.shop_car_list);
		waitFor(() -> rows(cart) == 2);
		// The laptop 100502 from the cancelled order is added to the cart once; with the seed
		// phone, the cart then shows two rows.
		assertEquals(1, ShopServer.store().where("carts", "USCProductID", 100502).get(0).getInt("USCQuantity"));
		assertTrue(text(row(cart, 1), R.id.shop_car_item_text).startsWith("联想 轻薄笔记本"));
	}

	@Test
	public void job6_applyForAfterSalesOnACompletedOrder() throws Exception {
		MainTabActivity main = profile();
		OrderListActivity closed = orders(main, R.id.profile_order_closed, 2);
		OrderDetials d = detail(closed, COMPLETED);
		RefundActivity apply = feedback(d);
		apply.findViewById(R.id.submit).performClick();
		// Validation runs in this order: an empty description is refused first, then a missing
		// service type.
		assertEquals("请填写问题描述", latestToast());
		((EditText) apply.findViewById(R.id.refund_content)).setText("屏幕有坏点");
		apply.findViewById(R.id.submit).performClick();
		assertEquals("请选择服务类型", latestToast());
		chooseType(apply, R.id.dialog_type_repairs);
		apply.findViewById(R.id.submit).performClick();

		waitFor(() -> apply.isFinishing());
		assertEquals("申请已提交", latestToast());
		// A successful application finishes the detail and the closed list as well as the form.
		assertTrue(d.isFinishing() && closed.isFinishing());
		JSONObject applied = ShopServer.store().find("repairs", "R_OrderID", COMPLETED);
		// Choosing 维修 stores type 1; afterSalesTypesAreSentAsChosen covers the other types.
		assertEquals(1, applied.getInt("R_RepType"));
		RepairsOrderListActivity afterSales = next(apply, RepairsOrderListActivity.class);
		waitFor(() -> rows(afterSales) == 1);
		assertEquals(COMPLETED + " 待审核", listed(afterSales, 0));

		((ListView) afterSales.findViewById(R.id.trade_list)).performItemClick(null, 1, 0);
		OrderDetials readOnly = next(afterSales, OrderDetials.class);
		assertEquals(COMPLETED + " 已完成", text(readOnly, R.id.orderserial) + " " + text(readOnly, R.id.order_status));
		// Opened from after-sales, the detail is read-only: neither the submit button nor the
		// top-right action shows.
		assertEquals(View.GONE, readOnly.findViewById(R.id.submit).getVisibility());
		assertEquals(View.GONE, readOnly.findViewById(R.id.top_right_layout).getVisibility());
	}

	// ---- rules the jobs rest on ----

	@Test
	public void eachStatusHasItsLabelListAndAction() throws Exception {
		// NEW is unpaid with pay type 1 and dated one day ago; 201406040005 has status 21 and pay
		// type 2.
		addOrder(NEW, "10", "1", 1);
		addOrder("201406040005", "21", "2", 1);
		MainTabActivity main = profile();
		OrderListActivity unpaid = orders(main, R.id.profile_order_unpaid, 2);
		assertEquals(NEW + " 货到付款", listed(unpaid, 0));
		OrderDetials cash = detail(unpaid, NEW);
		// A cash-on-delivery unpaid order offers cancelling through the submit button, not the
		// top-right corner.
		assertEquals("货到付款 取消订单", text(cash, R.id.pay_type) + " " + text(cash, R.id.submit));
		assertEquals(View.GONE, cash.findViewById(R.id.top_right_layout).getVisibility());
		cash.findViewById(R.id.submit).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
		waitFor(() -> cash.isFinishing());
		// Cancelling through the submit button sets the same cancelled status 80 as the top-right
		// cancel.
		assertEquals("80", status(NEW));

		// Status 21 puts an order in the awaiting-delivery list, labelled 已支付 and with no actions.
		OrderListActivity shipping = orders(main, R.id.profile_order_delivering, 1);
		assertEquals("201406040005 已支付", listed(shipping, 0));
		OrderDetials paid = detail(shipping, "201406040005");
		assertEquals("网银支付", text(paid, R.id.pay_type));
		assertEquals(View.GONE, paid.findViewById(R.id.submit).getVisibility());
		assertEquals(View.GONE, paid.findViewById(R.id.top_right_layout).getVisibility());
	}

	@Test
	public void onlineBankPayOpensThePayPageAndLeavingItShowsTheUnpaidOrder() throws Exception {
		// An unpaid order paid through the online bank (pay type 2), which must open the web pay
		// page instead of the UnionPay plugin.
		addOrder(NEW, "20", "2", 1);
		OrderDetials d = detail(orders(profile(), R.id.profile_order_unpaid, 2), NEW);
		d.findViewById(R.id.submit).performClick();
		waitFor(() -> shadowOf(d).peekNextStartedActivity() != null);
		EwtPayWebActivity web = next(d, EwtPayWebActivity.class);
		// The detail finishes as soon as it hands over to the web page.
		assertTrue(d.isFinishing());
		String payserial = ShopServer.store().find("payments", "orderserial", NEW).getString("payserial");
		// The page address goes to the web screen URL-encoded in the redirectURL extra and carries
		// the payment serial the server created.
		assertEquals(URLEncoder.encode("http://my.shop.example/pay/?payserial=" + payserial, "utf8"),
				web.getIntent().getStringExtra("redirectURL"));

		// Pressing back on the pay page opens a fresh detail, which reloads and offers paying
		// again.
		web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		OrderDetials again = next(web, OrderDetials.class);
		waitFor(() -> "已接单".equals(text(again, R.id.order_status)));
		assertEquals(NEW + " 立即支付", text(again, R.id.orderserial) + " " + text(again, R.id.submit));
	}

	@Test
	public void listsPageByTen() throws Exception {
		// Eleven orders dated 3 to 13 days ago plus the unpaid seed make 12 unpaid orders; eleven
		// repairs give 11 applications.
		for (int i = 1; i <= 11; i++) {
			addOrder(String.valueOf(201401010000L + i), "20", "11", 2 + i);
			addRepair(i);
		}
		MainTabActivity main = profile();
		// The first page holds 10 rows; tapping the footer loads the other 2 and hides the footer,
		// and the last row is 201401010011, the oldest order.
		OrderListActivity unpaid = orders(main, R.id.profile_order_unpaid, 10);
		assertTrue(more(list(unpaid)));
		waitFor(() -> rows(unpaid) == 12 && !footer(list(unpaid)));
		assertEquals("201401010011", text(row(unpaid, 11), R.id.trade_item_sno));

		RepairsOrderListActivity afterSales = afterSales(main);
		waitFor(() -> rows(afterSales) == 10);
		assertTrue(more(list(afterSales)));
		// After-sales pages the same way: 10 rows, then 11 once more is tapped.
		waitFor(() -> rows(afterSales) == 11 && !footer(list(afterSales)));
	}

	/** After a full last page, the load-more that brings nothing ends paging. */
	@Test
	public void aLoadMoreThatBringsNothingEndsPaging() throws Exception {
		// Ten added orders, with the unpaid seed removed, make exactly one full page, so the
		// footer still shows after the first load.
		for (int i = 1; i <= 10; i++) {
			addOrder(String.valueOf(201401010000L + i), "20", "11", 2 + i);
			addRepair(i);
		}
		ShopServer.store().table("orders").remove(order(UNPAID));
		MainTabActivity main = profile();
		OrderListActivity unpaid = orders(main, R.id.profile_order_unpaid, 10);
		assertTrue(more(list(unpaid)));
		waitFor(() -> !footer(list(unpaid)));
		// The empty second page hides the footer and leaves the row count at 10.
		assertEquals(10, rows(unpaid));

		RepairsOrderListActivity afterSales = afterSales(main);
		waitFor(() -> rows(afterSales) == 10);
		assertTrue(more(list(afterSales)));
		waitFor(() -> !footer(list(afterSales)));
	}

	@Test
	public void afterSalesTypesAreSentAsChosen() throws Exception {
		// The three dialog choices and the labels they should show, in the order of stored types
		// 1, 2 and 3.
		int[] choices = { R.id.dialog_type_repairs, R.id.dialog_type_return, R.id.dialog_type_replacement };
		String[] labels = { "维修", "退货", "换货" };
		MainTabActivity main = profile();
		for (int i = 0; i < choices.length; i++) {
			// Each round opens a new form from the closed list, since every submit finishes the
			// form, the detail and the list.
			RefundActivity apply = feedback(detail(orders(main, R.id.profile_order_closed, 2), COMPLETED));
			((EditText) apply.findViewById(R.id.refund_content)).setText("问题" + i);
			chooseType(apply, choices[i]);
			assertEquals(labels[i], text(apply, R.id.refund_type));
			apply.findViewById(R.id.submit).performClick();
			waitFor(() -> apply.isFinishing());
			// The i-th stored application carries type i + 1, so the order of choices matches the
			// type numbers.
			assertEquals(i + 1, ShopServer.store().table("repairs").get(i).getInt("R_RepType"));
		}
	}

	@Test
	public void pullToRefreshEndsAndShowsTheServersState() throws Exception {
		addOrder(NEW, "10", "1", 1);
		addRepair(1);
		MainTabActivity main = profile();
		OrderListActivity unpaid = orders(main, R.id.profile_order_unpaid, 2);
		OrderDetials d = detail(unpaid, UNPAID);
		// The server marks the unpaid seed order completed; the test asserts this returns true
		// before refreshing.
		assertTrue(OrderCalls.complete(UNPAID));
		pull(list(d));
		// Pulling the detail's list refreshes it from the server; it must stop refreshing and then
		// show the completed status and the feedback button.
		waitFor(() -> !refreshing(list(d)) && "已完成".equals(text(d, R.id.order_status)));
		assertEquals("订单反馈", text(d, R.id.submit));

		pull(list(unpaid));
		// Refreshing the unpaid list drops the now completed seed order and leaves only NEW.
		waitFor(() -> !refreshing(list(unpaid)) && rows(unpaid) == 1);
		assertEquals(NEW, text(row(unpaid, 0), R.id.trade_item_sno));

		RepairsOrderListActivity afterSales = afterSales(main);
		waitFor(() -> rows(afterSales) == 1);
		// Clearing the repairs table and then pulling must leave the after-sales list on its empty
		// pager.
		ShopServer.store().table("repairs").clear();
		pull(list(afterSales));
		waitFor(() -> !refreshing(list(afterSales)) && afterSales.findViewById(R.id.null_pager).getVisibility() == View.VISIBLE);
	}

	@Test
	public void anOrderGoneFromTheServerOpensEmptyAndARefusedCancelSaysSo() throws Exception {
		addOrder(NEW, "20", "11", 1);
		OrderListActivity unpaid = orders(profile(), R.id.profile_order_unpaid, 2);
		// NEW is removed after the list has shown it, so tapping its row opens a detail whose load
		// finds no order.
		ShopServer.store().table("orders").remove(order(NEW));
		list(unpaid).performItemClick(null, 1, 0);
		OrderDetials gone = next(unpaid, OrderDetials.class);
		waitForReplies();
		// Nothing of a made-up order: no serial, no "￥0" totals, no action.
		assertEquals("/", text(gone, R.id.orderserial) + "/" + text(gone, R.id.pay_amount));
		assertEquals(View.GONE, gone.findViewById(R.id.submit).getVisibility());

		OrderDetials d = detail(unpaid, UNPAID);
		// The order moves to status 21 on the server behind the open detail, so the cancel is
		// refused with a failure toast, the detail stays open and the status stays 21.
		order(UNPAID).put("UO_Status", "21");
		d.findViewById(R.id.top_right_layout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
		waitFor(() -> "取消订单失败".equals(latestToast()));
		assertFalse(d.isFinishing());
		assertEquals("21", status(UNPAID));
	}

	// ---- helpers ----

	/** zhangwei logged in; the app started on its profile tab. */
	private static MainTabActivity profile() {
		// Logs in first, so the profile tab opens with zhangwei's order rows.
		login("zhangwei", "123456");
		return profileTab(launch());
	}

	private static MainTabActivity profileTab(MainTabActivity main) {
		main.findViewById(R.id.main_tab_profile).performClick();
		// The profile's views load after the tab switch, so the helper waits for the unpaid row to
		// exist.
		waitFor(() -> main.findViewById(R.id.profile_order_unpaid) != null);
		return main;
	}

	/** The order list a profile row opens, once it shows that many orders. */
	private static OrderListActivity orders(MainTabActivity main, int profileRow, int count) {
		main.findViewById(profileRow).performClick();
		OrderListActivity orders = next(main, OrderListActivity.class);
		// A count of 0 waits for the empty pager; any other count waits for exactly that many
		// rows, not for at least that many.
		waitFor(() -> count == 0 ? orders.findViewById(R.id.null_pager).getVisibility() == View.VISIBLE : rows(orders) == count);
		return orders;
	}

	/** The profile's after-sales row: the order list hands over to the after-sales list. */
	private static RepairsOrderListActivity afterSales(MainTabActivity main) {
		main.findViewById(R.id.profile_order_after_sales).performClick();
		// The after-sales row first starts the order list, which starts the after-sales list in
		// turn, so next() is followed twice.
		return next(next(main, OrderListActivity.class), RepairsOrderListActivity.class);
	}

	/** The order's row tapped: its detail, loaded. */
	private static OrderDetials detail(OrderListActivity orders, String serial) {
		for (int i = 0; i < rows(orders); i++) {
			if (serial.equals(text(row(orders, i), R.id.trade_item_sno))) {
				// Rows are searched without the header, but clicks count it, hence i + 1.
				list(orders).performItemClick(null, i + 1, 0);
				OrderDetials d = next(orders, OrderDetials.class);
				// Waits until the detail shows the tapped serial, so its load has returned.
				waitFor(() -> serial.equals(text(d, R.id.orderserial)));
				return d;
			}
		}
		throw new AssertionError(serial + " is not listed");
	}

	/** The completed order's feedback button: the after-sales screen. */
	private static RefundActivity feedback(OrderDetials d) {
		// Asserting the label first makes sure the button is the completed order's feedback action
		// and not pay or cancel.
		assertEquals("订单反馈", text(d, R.id.submit));
		d.findViewById(R.id.submit).performClick();
		return next(d, RefundActivity.class);
	}

	private static void chooseType(RefundActivity apply, int choice) {
		apply.findViewById(R.id.layout_apply_refund).performClick();
		ShadowDialog.getLatestDialog().findViewById(choice).performClick();
	}

	/** An order of zhangwei's like the unpaid seed one, made `days` ago. */
	private static void addOrder(String serial, String status, String payType, int days) throws Exception {
		// Copies the unpaid seed order through its JSON text, so changing the copy leaves the seed
		// untouched.
		JSONObject order = new JSONObject(order(UNPAID).toString());
		order.put("UO_OrderSerial", serial).put("UO_Status", status).put("UO_PayType", payType)
				.put("UO_CreateDate", Catalogue.date(System.currentTimeMillis() - days * 86400000L));
		ShopServer.store().table("orders").add(order);
	}

	/**
	 * The record of the screen `from` started for a result (on a reply), past the records of the
	 * screens started before it (a fragment's startActivity is one too, with code -1).
	 */
	private static ShadowActivity.IntentForResult startedForResult(Activity from, Class<?> type) {
		// A one-slot array lets the lambda hand its match back out.
		ShadowActivity.IntentForResult[] found = new ShadowActivity.IntentForResult[1];
		waitFor(() -> {
			ShadowActivity.IntentForResult r;
			// Each call takes the next started record; records for other screens are dropped, and
			// waitFor retries until the wanted type appears.
			while ((r = shadowOf(from).getNextStartedActivityForResult()) != null) {
				if (type.getName().equals(r.intent.getComponent().getClassName())) {
					found[0] = r;
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	/** A repair application of zhangwei's on the completed order, waiting for review. */
	private static void addRepair(int id) throws Exception {
		ShopServer.store().table("repairs").add(new JSONObject().put("R_ID", id).put("R_UserLogin", "zhangwei")
				.put("R_OrderID", COMPLETED).put("R_RepType", 1).put("R_RepState", 0));
	}

	private static JSONObject order(String serial) {
		return ShopServer.store().find("orders", "UO_OrderSerial", serial);
	}

	private static String status(String serial) throws Exception {
		return order(serial).getString("UO_Status");
	}

	/** Waits until no progress dialog shows: the requests sent so far have had their replies. */
	private static void waitForReplies() {
		waitFor(() -> {
			// Any progress dialog still showing means a request is still waiting for its reply.
			for (Dialog dialog : ShadowDialog.getShownDialogs()) {
				if (dialog instanceof ProgressDialog && dialog.isShowing()) {
					return false;
				}
			}
			return true;
		});
	}

	private static ListView list(Activity screen) {
		// A detail screen keeps its content in xlistview; the list screens use trade_list.
		return screen.findViewById(screen instanceof OrderDetials ? R.id.xlistview : R.id.trade_list);
	}

	private static int rows(Activity screen) {
		return rows(list(screen));
	}

	/** Rows of a list without its header and footer rows. */
	private static int rows(ListView list) {
		ListAdapter a = list.getAdapter();
		// A list with no adapter yet counts as 0 rows, so waits on a row count can start before
		// the first load.
		return a == null ? 0 : a.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** Serial and status label of an order list's row. */
	private static String listed(Activity screen, int i) {
		return text(row(screen, i), R.id.trade_item_sno) + " " + text(row(screen, i), R.id.trade_item_ok);
	}

	private static View row(Activity screen, int i) {
		return row(list(screen), i);
	}

	private static View row(ListView list, int i) {
		// getView with a null convertView builds a new row view, shifted past the header rows.
		return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
	}

	/** The "查看更多" footer is shown. */
	private static boolean footer(ListView list) {
		ListAdapter a = list.getAdapter();
		// The adapter's last item is the footer; it counts as shown when its first child is
		// visible.
		return ((ViewGroup) a.getView(a.getCount() - 1, null, list)).getChildAt(0).getVisibility() == View.VISIBLE;
	}

	/** Taps the "查看更多" footer if it is shown. */
	private static boolean more(ListView list) {
		ListAdapter a = list.getAdapter();
		// Reads whether the footer shows before clicking; the click happens either way, and the
		// returned value tells whether it was shown.
		boolean shown = footer(list);
		((ViewGroup) a.getView(a.getCount() - 1, null, list)).getChildAt(0).performClick();
		return shown;
	}

}
