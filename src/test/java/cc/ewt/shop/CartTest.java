package cc.ewt.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cc.ewt.shop.insthub.shop.activity.GoodDetailActivity;
import cc.ewt.shop.insthub.shop.activity.HotSellGoodsListActivity;
import cc.ewt.shop.insthub.shop.activity.SettingActivity;
import cc.ewt.shop.insthub.shop.activity.ShoppingCartActivity;
import cc.ewt.shop.insthub.shop.fragment.MainTabActivity;
import cc.ewt.shop.insthub.shop.model.ShoppingCartModel;
import cc.ewt.shop.insthub.shop.protocol.EVENTGOODS;
import stubserver.ShopServer;
import stubserver.Store;

/**
 * Issue 7, the shopping cart: each job from the app's start (log in, put goods into the cart, open
 * the cart tab, or the cart screen of a product page), then the rules they rest on (totals, caps,
 * selection). Catalogue: 1003 移动电源 99.00 (stock 100), 1004 数据线 39.00 (stock 60), 1011 炒锅
 * 169.00 (stock 35). zhangwei's cart holds one 100102 (1699.00); lina's is empty.
 */
public class CartTest extends ShopTest {

	/** The count lives in a static field: a new app process starts it at 0. */
	@Before
	public void freshProcess() {
		ShoppingCartModel.goods_num = 0;
	}

	// ---- jobs ----

	/** J1: two products added on their pages; the cart screen of the second page and the cart tab list them. */
	@Test
	public void cartListsTheAddedLinesWithTotalAndSettleCount() {
		login("lina", "654321");
		MainTabActivity main = launch();
		add(product(main, "1003"));
		GoodDetailActivity second = product(main, "1011");
		add(second);
		second.findViewById(R.id.good_detail_shopping_cart).performClick();
		ShoppingCartActivity screen = next(second, ShoppingCartActivity.class);
		assertCartShows(screen.getWindow().getDecorView());

		assertCartShows(cart(main));
	}

	/** J2: unticking a line and the footer's select-all move the total and the settle count. */
	@Test
	public void selectingLinesMovesTheTotal() throws Exception {
		put("lina", 1003, 2);
		put("lina", 1004, 1);
		login("lina", "654321");
		View cart = cart(launch());
		ListView list = list(cart);
		toggle(row(list, 0));
		assertFooter(cart, "￥39.00", "结算(1)");
		assertFalse(box(cart, R.id.footer_total_checkbox).isChecked());
		// A redrawn row shows its own state.
		assertFalse(box(redrawn(list, 0), R.id.shop_car_item_select).isChecked());
		assertTrue(box(redrawn(list, 1), R.id.shop_car_item_select).isChecked());

		cart.findViewById(R.id.footer_total_checkbox).performClick();
		assertFooter(cart, "￥237.00", "结算(3)");
		assertTrue(box(redrawn(list, 0), R.id.shop_car_item_select).isChecked());
		cart.findViewById(R.id.footer_total_checkbox).performClick();
		assertFooter(cart, "￥0.00", "结算(0)");
		assertFalse(box(redrawn(list, 1), R.id.shop_car_item_select).isChecked());
	}

	/** J3: in modify mode + and - change the quantities; "done" saves them and the cart reloads. */
	@Test
	public void quantitiesChangedInModifyModeAreSavedOnDone() throws Exception {
		put("lina", 1003, 2);
		put("lina", 1004, 1);
		login("lina", "654321");
		MainTabActivity main = launch();
		View cart = cart(main);
		ListView list = list(cart);
		cart.findViewById(R.id.top_view_modify).performClick();
		assertEquals("完成", text(cart, R.id.top_view_modify));
		assertFooter(cart, "￥0.00", "删除(0)");
		assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.shop_car_item_view2).getVisibility());
		row(list, 0).findViewById(R.id.shop_car_item_sum).performClick();
		row(list, 1).findViewById(R.id.shop_car_item_sum).performClick();
		row(list, 1).findViewById(R.id.shop_car_item_min).performClick();
		row(list, 1).findViewById(R.id.shop_car_item_min).performClick();
		assertEquals("3", text(row(list, 0), R.id.shop_car_item_editNum));
		assertEquals("1", text(row(list, 1), R.id.shop_car_item_editNum));

		cart.findViewById(R.id.top_view_modify).performClick();
		waitFor(() -> quantity("lina", 1003) == 3);
		assertEquals(1, quantity("lina", 1004));
		waitFor(() -> "数量：3".equals(text(row(list, 0), R.id.shop_car_item_property)));
		assertEquals("编辑", text(cart, R.id.top_view_modify));
		assertFooter(cart, "￥336.00", "结算(4)");
		assertEquals("4", text(main, R.id.main_tab_cart_num));
	}

	/** J4: a long press deletes its line; in modify mode the ticked lines go, and nothing ticked gives a hint. */
	@Test
	public void linesAreDeletedByLongPressAndInModifyMode() throws Exception {
		put("lina", 1003, 2);
		put("lina", 1004, 1);
		put("lina", 1011, 1);
		login("lina", "654321");
		View cart = cart(launch());
		ListView list = list(cart);
		longPress(list, 0);
		assertEquals("删除商品", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title)).getText().toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
		waitFor(() -> quantity("lina", 1003) == 0);
		waitFor(() -> lines(list) == 2);
		assertEquals("华为 Type-C 快充数据线", text(row(list, 0), R.id.shop_car_item_text));

		cart.findViewById(R.id.top_view_modify).performClick();
		cart.findViewById(R.id.shop_car_footer_balance).performClick();
		waitFor(() -> "请先选择商品".equals(latestToast()));
		assertEquals(2, ShopServer.store().where("carts", "USCUserlogin", "lina").size());
		toggle(row(list, 0));
		toggle(row(list, 1));
		assertFooter(cart, "￥208.00", "删除(2)");
		cart.findViewById(R.id.shop_car_footer_balance).performClick();
		waitFor(() -> cart.findViewById(R.id.shop_car_null).getVisibility() == View.VISIBLE);
		assertTrue(ShopServer.store().where("carts", "USCUserlogin", "lina").isEmpty());
	}

	/** J5: the tab's badge follows the cart after adding on a product page, deleting in the cart and logging out. */
	@Test
	public void badgeFollowsAddingDeletingAndLoggingOut() throws Exception {
		login("zhangwei", "123456");
		setFirstRunDone();
		ActivityController<MainTabActivity> app = Robolectric.buildActivity(MainTabActivity.class, new Intent()).setup();
		MainTabActivity main = app.get();
		TextView badge = main.findViewById(R.id.main_tab_cart_num);
		assertEquals("1", badge.getText().toString());

		// Another device adds a line; the product page asks for the count as it opens.
		put("zhangwei", 1004, 1);
		GoodDetailActivity page = product(main, "1003");
		waitFor(() -> "2".equals(text(page, R.id.good_detail_shopping_cart_num)));
		add(page);
		app.pause().resume();
		assertEquals("3", badge.getText().toString());

		ListView list = list(cart(main));
		longPress(list, 2);
		ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
		waitFor(() -> "2".equals(badge.getText().toString()));
		assertEquals(View.VISIBLE, badge.getVisibility());

		main.findViewById(R.id.main_tab_profile).performClick();
		waitFor(() -> main.findViewById(R.id.profile_setting) != null);
		main.findViewById(R.id.profile_setting).performClick();
		SettingActivity settings = next(main, SettingActivity.class);
		settings.findViewById(R.id.setting_exitLogin).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
		waitFor(() -> settings.isFinishing());
		MainTabActivity after = next(settings, MainTabActivity.class);
		assertEquals(View.GONE, after.findViewById(R.id.main_tab_cart_num).getVisibility());
	}

	// ---- rules and branches the jobs rest on ----

	/** Logged out, and logged in with an empty cart: the empty view, whose button goes to the home tab. */
	@Test
	public void emptyAndLoggedOutCartsLeadToTheHomeTab() {
		MainTabActivity main = launch();
		View cart = cart(main);
		assertEquals(View.VISIBLE, cart.findViewById(R.id.shop_car_null).getVisibility());
		assertEquals(View.GONE, cart.findViewById(R.id.shop_car_isnot).getVisibility());
		cart.findViewById(R.id.shopping_car_go_home).performClick();
		waitFor(() -> main.findViewById(R.id.main_tab_home).isSelected());

		login("lina", "654321");
		cart = cart(main);
		assertEquals(View.VISIBLE, cart.findViewById(R.id.shop_car_null).getVisibility());
		assertEquals(View.GONE, cart.findViewById(R.id.top_view_modify).getVisibility());
	}

	/** A pull reloads the cart from the server, and so does the next pull. */
	@Test
	public void eachPullReloadsTheCart() throws Exception {
		put("lina", 1003, 1);
		login("lina", "654321");
		View cart = cart(launch());
		ListView list = list(cart);
		put("lina", 1004, 1);
		pull(list);
		waitFor(() -> lines(list) == 2);
		put("lina", 1011, 1);
		pull(list);
		waitFor(() -> lines(list) == 3);
		assertFooter(cart, "￥307.00", "结算(3)");
		// Emptied on another device: the pull shows the empty cart and forgets the stored quantities.
		ShopServer.store().table("carts").removeAll(ShopServer.store().where("carts", "USCUserlogin", "lina"));
		pull(list);
		waitFor(() -> cart.findViewById(R.id.shop_car_null).getVisibility() == View.VISIBLE);
		assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("shoppingCarQuantityMap", 0).getAll().isEmpty());
	}

	/** Totals in modify mode: a ticked line adds price x its edited quantity; +/- move it by one price for ticked lines only. */
	@Test
	public void modifyModeTotalsFollowTickedLinesAndSteps() throws Exception {
		put("lina", 1003, 2);
		put("lina", 1004, 1);
		login("lina", "654321");
		View cart = cart(launch());
		ListView list = list(cart);
		cart.findViewById(R.id.top_view_modify).performClick();
		toggle(row(list, 0));
		assertFooter(cart, "￥198.00", "删除(2)");
		row(list, 0).findViewById(R.id.shop_car_item_sum).performClick();
		assertFooter(cart, "￥297.00", "删除(3)");
		row(list, 1).findViewById(R.id.shop_car_item_sum).performClick();
		assertFooter(cart, "￥297.00", "删除(3)");
		toggle(row(list, 1));
		assertFooter(cart, "￥375.00", "删除(5)");
		row(list, 0).findViewById(R.id.shop_car_item_min).performClick();
		assertFooter(cart, "￥276.00", "删除(4)");
	}

	/** "Done" with a change the server refuses (the line left the cart on another device): the rows show their info again. */
	@Test
	public void rowsLeaveModifyModeWhenTheServerRefusesTheChange() throws Exception {
		login("lina", "654321");
		put("lina", 1003, 1);
		View cart = cart(launch());
		ListView list = list(cart);
		cart.findViewById(R.id.top_view_modify).performClick();
		row(list, 0).findViewById(R.id.shop_car_item_sum).performClick();
		ShopServer.store().table("carts").removeAll(ShopServer.store().where("carts", "USCUserlogin", "lina"));
		cart.findViewById(R.id.top_view_modify).performClick();
		waitFor(() -> row(list, 0).findViewById(R.id.shop_car_item_info).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.shop_car_item_view2).getVisibility());
		assertEquals("编辑", text(cart, R.id.top_view_modify));
	}

	/** The quantity stays within 1 and the line's stock, and at most 999, with the code's hints. */
	@Test
	public void quantityIsCappedByOneStockAnd999() throws Exception {
		put("lina", 1003, 100);
		put("lina", 1004, 1);
		put("lina", 1011, 999);
		ShopServer.store().find("products", "id", "1011").put("stock", 2000);
		login("lina", "654321");
		View cart = cart(launch());
		ListView list = list(cart);
		cart.findViewById(R.id.top_view_modify).performClick();
		row(list, 0).findViewById(R.id.shop_car_item_sum).performClick();
		assertEquals("商品库存不足", latestToast());
		assertEquals("100", text(row(list, 0), R.id.shop_car_item_editNum));
		row(list, 1).findViewById(R.id.shop_car_item_min).performClick();
		assertEquals("1", text(row(list, 1), R.id.shop_car_item_editNum));
		row(list, 2).findViewById(R.id.shop_car_item_sum).performClick();
		waitFor(() -> "购物车中的商品数量不能超过999件".equals(latestToast()));
		assertEquals("999", text(row(list, 2), R.id.shop_car_item_editNum));
		cart.findViewById(R.id.top_view_modify).performClick();
		waitFor(() -> "编辑".equals(text(cart, R.id.top_view_modify)));
		assertEquals(100, quantity("lina", 1003));
		assertEquals(999, quantity("lina", 1011));
	}

	/** The cart screen of a product page: a long press deletes the line and the screen shows the rest. */
	@Test
	public void cartScreenOfAProductPageDeletesByLongPress() throws Exception {
		put("lina", 1004, 1);
		login("lina", "654321");
		GoodDetailActivity page = product(launch(), "1003");
		add(page);
		page.findViewById(R.id.good_detail_shopping_cart).performClick();
		ShoppingCartActivity screen = next(page, ShoppingCartActivity.class);
		ListView list = screen.findViewById(R.id.shop_car_list);
		waitFor(() -> lines(list) == 2);
		longPress(list, 1);
		ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
		waitFor(() -> quantity("lina", 1003) == 0);
		waitFor(() -> lines(list) == 1 && list.getChildCount() > 1);
		assertEquals("华为 Type-C 快充数据线", text(row(list, 0), R.id.shop_car_item_text));
		assertFooter(screen.getWindow().getDecorView(), "￥39.00", "结算(1)");
	}

	/** The cart tab tapped again before the first reply: the first cart is gone, the second shows. */
	@Test
	public void cartTabTappedAgainWhileLoadingShowsTheCart() throws Exception {
		put("lina", 1003, 1);
		login("lina", "654321");
		MainTabActivity main = launch();
		main.findViewById(R.id.main_tab_cart).performClick();
		main.findViewById(R.id.main_tab_cart).performClick();
		waitFor(() -> main.findViewById(R.id.shop_car_list) != null && lines(main.findViewById(R.id.shop_car_list)) == 1);
		// The tab keeps working: the late reply to the first cart went nowhere.
		put("lina", 1004, 1);
		View cart = cart(main);
		waitFor(() -> lines(list(cart)) == 2);
	}

	// ---- helpers ----

	private static void assertCartShows(View cart) {
		ListView list = list(cart);
		waitFor(() -> lines(list) == 2);
		View first = row(list, 0);
		assertEquals("小米 移动电源 10000mAh", text(first, R.id.shop_car_item_text));
		assertEquals("￥99.00", text(first, R.id.shop_car_item_total));
		assertEquals("数量：1", text(first, R.id.shop_car_item_property));
		assertEquals("99.00", text(first, R.id.shop_car_item_price));
		assertTrue(box(first, R.id.shop_car_item_select).isChecked());
		assertEquals("苏泊尔 不粘炒锅 30cm", text(row(list, 1), R.id.shop_car_item_text));
		assertFooter(cart, "￥268.00", "结算(2)");
		assertTrue(box(cart, R.id.footer_total_checkbox).isChecked());
	}

	/** The app's start, the home tab's hot-sell list, and the product of that id tapped in it. */
	private static GoodDetailActivity product(MainTabActivity main, String id) {
		main.findViewById(R.id.main_tab_home).performClick();
		main.findViewById(R.id.crazy_goods_layout).performClick();
		HotSellGoodsListActivity hot = next(main, HotSellGoodsListActivity.class);
		ListView list = (ListView) hot.findViewById(R.id.goods_listview);
		waitFor(() -> hotRow(list, id) >= 0);
		list.getAdapter().getView(hotRow(list, id), null, list).performClick();
		GoodDetailActivity d = next(hot, GoodDetailActivity.class);
		waitFor(() -> text(d.getWindow().getDecorView(), R.id.details_store).length() > 0);
		return d;
	}

	private static int hotRow(ListView list, String id) {
		ListAdapter rows = list.getAdapter();
		for (int i = 0; rows != null && i < rows.getCount(); i++) {
			if (rows.getItem(i) instanceof EVENTGOODS && id.equals(((EVENTGOODS) rows.getItem(i)).id)) {
				return i;
			}
		}
		return -1;
	}

	/** "Add to cart" on a product page, once the server has taken it. */
	private static void add(GoodDetailActivity page) {
		int toasts = ShadowToast.shownToastCount();
		page.findViewById(R.id.add_to_cart).performClick();
		waitFor(() -> ShadowToast.shownToastCount() > toasts);
		assertEquals("已成功加入购物车", latestToast());
	}

	/** The cart tab, shown anew, once its reply has been shown (the list or the empty view). */
	private static View cart(MainTabActivity main) {
		main.findViewById(R.id.main_tab_cart).performClick();
		waitFor(() -> main.findViewById(R.id.shop_car_list) != null);
		View cart = main.findViewById(R.id.shop_car_null).getRootView();
		ListView list = main.findViewById(R.id.shop_car_list);
		waitFor(() -> main.findViewById(R.id.shop_car_null).getVisibility() == View.VISIBLE || lines(list) > 0);
		return cart;
	}

	private static ListView list(View cart) {
		return (ListView) cart.findViewById(R.id.shop_car_list);
	}

	private static int lines(ListView list) {
		ListAdapter a = list.getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter().getCount() : 0;
	}

	/** The shown row of the line at index, the list scrolled to it if it is below the screen. */
	private static View row(ListView list, int index) {
		int position = list.getHeaderViewsCount() + index;
		waitFor(() -> lines(list) > index);
		if (position > list.getLastVisiblePosition() || position < list.getFirstVisiblePosition()) {
			list.setSelection(position);
		}
		waitFor(() -> position >= list.getFirstVisiblePosition() && position <= list.getLastVisiblePosition());
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** The row as the list draws it anew (after a scroll or a data change). */
	private static View redrawn(ListView list, int index) {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(index, null, list);
	}

	/** A tap on the row's tick box. */
	private static void toggle(View row) {
		row.findViewById(R.id.shop_car_item_select).performClick();
		waitFor(() -> true);
	}

	private static void longPress(ListView list, int index) {
		int position = list.getHeaderViewsCount() + index;
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, index), position, position);
	}

	private static void assertFooter(View cart, String total, String button) {
		waitFor(() -> true);
		assertEquals(total, text(cart, R.id.shop_car_footer_total));
		assertEquals(button, text(cart, R.id.shop_car_set_leaccounts));
	}

	/** A line put into the server's cart, as another device would. */
	private static void put(String user, int productId, int quantity) throws Exception {
		Store st = ShopServer.store();
		st.table("carts").add(new JSONObject().put("USCID", st.nextId("carts", "USCID")).put("USCUserlogin", user)
				.put("USCProductID", productId).put("USCQuantity", quantity));
	}

	/** The quantity of the product in the user's server cart, 0 if it has no line. */
	private static int quantity(String user, int productId) {
		for (JSONObject line : ShopServer.store().where("carts", "USCUserlogin", user)) {
			if (line.optInt("USCProductID") == productId) {
				return line.optInt("USCQuantity");
			}
		}
		return 0;
	}

	private static CheckBox box(View parent, int id) {
		return (CheckBox) parent.findViewById(id);
	}

}
