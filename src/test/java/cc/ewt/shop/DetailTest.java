/*
 * Drives the product detail and the screens it leads to under Robolectric, against the stub shop
 * server. Each test logs a user in (or not), starts the main tab, opens the hot-sell list and taps
 * a product, then acts on the detail, specification, description, comment or coupon screen. Cases
 * are set up by editing ShopServer.store() directly: products are removed, taken off the shelf or
 * given odd stock or variants. Results are checked both on screen and in the store's tables. Every
 * screen opened through go() is recorded in opened, and the @After method destroys them all.
 */
package cc.ewt.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.StateListDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.ScrollView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import cc.ewt.shop.insthub.shop.activity.CommentActivity;
import cc.ewt.shop.insthub.shop.activity.CouponActivityGroup;
import cc.ewt.shop.insthub.shop.activity.CoupouActivity;
import cc.ewt.shop.insthub.shop.activity.FullScreenViewPagerActivity;
import cc.ewt.shop.insthub.shop.activity.GoodDetailActivity;
import cc.ewt.shop.insthub.shop.activity.GoodsDescActivity;
import cc.ewt.shop.insthub.shop.activity.HotSellGoodsListActivity;
import cc.ewt.shop.insthub.shop.activity.LoginFastActivity;
import cc.ewt.shop.insthub.shop.activity.SpecificationActivity;
import cc.ewt.shop.insthub.shop.fragment.MainTabActivity;
import cc.ewt.shop.insthub.shop.model.ShoppingCartModel;
import cc.ewt.shop.insthub.shop.protocol.EVENTGOODS;
import de.greenrobot.event.EventBus;
import stubserver.ShopServer;

import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;

/**
 * Issue 5, the product detail: each job from the app's start (home tab, its hot-sell list, a
 * product), then the rules they rest on (specification choice, stock, cart count).
 */
public class DetailTest extends ShopTest {

	/** Every screen a test opens, destroyed after it (the share service and the draft are static). */
	private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

	@Before
	public void forgetSharePagesOfEarlierTests() {
		// The config is the one for this share descriptor; its listeners are read into an array
		// before unregistering.
		SocializeConfig config = UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL).getConfig();
		// The array is a snapshot, so unregistering never walks the live listener collection it
		// changes.
		config.unregisterLisreners(config.listeners().toArray(new SnsPostListener[0]));
	}

	@After
	public void destroyOpened() {
		// Newest first, so a screen opened over another is destroyed before the one beneath it.
		for (int i = opened.size() - 1; i >= 0; i--) {
			opened.get(i).pause().stop().destroy();
		}
	}

	// ---- jobs ----

	@Test
	public void detailShowsImagesNamePricesStockRatingAndCartCount() {
		login("zhangwei", "123456");
		GoodDetailActivity d = product("1001");
		assertEquals("华为 畅享 智能手机", text(d, R.id.good_brief));
		assertEquals("￥1499.00", text(d, R.id.promote_price));
		assertEquals("￥1799.00", text(d, R.id.market_price));
		assertEquals("25", text(d, R.id.details_store));
		assertEquals(4f, ((RatingBar) d.findViewById(R.id.ratingbar)).getRating(), 0.01);
		assertEquals(3, ((ViewPager) d.findViewById(R.id.banner_viewpager)).getAdapter().getCount());
		// The cart count arrives by its own request after the details, so it is waited for rather
		// than read at once.
		waitFor(() -> "1".equals(text(d, R.id.good_detail_shopping_cart_num)));
		assertEquals(View.VISIBLE, d.findViewById(R.id.good_detail_shopping_cart_num_bg).getVisibility());
		// A pull loads the product again and ends with the reply.
		ListView list = (ListView) d.findViewById(R.id.good_detail_list);
		// The pull starts a reload at once; the refresh state ends only when the server's reply
		// comes back.
		pull(list);
		assertTrue(refreshing(list));
		waitFor(() -> !refreshing(list));
	}

	@Test
	public void bannerImageOpensTheImagesFullScreenAtIt() {
		GoodDetailActivity d = product("1001");
		ViewPager pager = (ViewPager) d.findViewById(R.id.banner_viewpager);
		((View) pager.getAdapter().instantiateItem(pager, 2)).performClick();
		FullScreenViewPagerActivity full = go(d, FullScreenViewPagerActivity.class);
		ViewPager pages = (ViewPager) full.findViewById(R.id.full_screen_viewpager);
		assertEquals(3, pages.getAdapter().getCount());
		assertEquals(2, pages.getCurrentItem());
	}

	@Test
	public void descriptionRowOpensTheProductsPageWhoseBackArrowCloses() throws Exception {
		GoodDetailActivity d = product("1002");
		d.findViewById(R.id.goods_desc).performClick();
		GoodsDescActivity desc = go(d, GoodsDescActivity.class);
		assertEquals("图文详情", text(desc, R.id.top_view_text));
		String url = shadowOf((WebView) desc.findViewById(R.id.help_web)).getLastLoadedUrl();
		// The description URL points at the stub server's local port, so the page can be read over
		// plain HTTP.
		assertEquals("http://127.0.0.1:18080/page/product/1002.html", url);
		try (InputStream in = new URL(url).openStream()) {
			String page = new String(in.readAllBytes(), "UTF-8");
			assertTrue(page.contains("小米 红米 智能手机"));
			// The page must carry both link schemes that the share and receive handlers are
			// reached through.
			assertTrue(page.contains("objc_share:FunShare") && page.contains("objc_receive:FunReceive"));
		}
		desc.findViewById(R.id.top_view_back).performClick();
		assertTrue(desc.isFinishing());
	}

	@Test
	public void chosenSizeColourAndQuantityShowOnTheDetailAndGoToTheCart() {
		login("lina", "654321");
		GoodDetailActivity d = product("1001");
		assertEquals(View.GONE, d.findViewById(R.id.good_detail_shopping_cart_num_bg).getVisibility());
		SpecificationActivity spec = openSpecification(d);
		assertEquals(View.VISIBLE, spec.findViewById(R.id.specification_color_layout).getVisibility());
		GridView colours = (GridView) spec.findViewById(R.id.specification_list);
		// Size cell 1 is 128G and colour cell 2 is 珠光白; together they pick one variant.
		shadowOf((GridView) spec.findViewById(R.id.specification_size_list)).performItemClick(1); // 128G
		shadowOf(colours).performItemClick(2); // 珠光白
		// Two taps raise the quantity from 1 to 3, so the total is 3 × 1699.00 = 5097.00.
		spec.findViewById(R.id.shop_car_item_sum).performClick();
		spec.findViewById(R.id.shop_car_item_sum).performClick();
		assertEquals("3", text(spec, R.id.shop_car_item_editNum));
		assertEquals("合计：￥5097.00", text(spec, R.id.good_total_price)); // the variant's ￥1699.00, not the product's ￥1499.00
		// Running the main looper lets the grid lay out its cells, so getChildAt returns drawn
		// children for drawnChosen.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(drawnChosen(colours, 2));
		assertFalse(drawnChosen(colours, 0));
		spec.findViewById(R.id.shop_car_item_ok).performClick();
		// The detail learns the choice only from the specification screen's result, handed back
		// here.
		result(d, spec);

		assertEquals("颜色/尺寸：128G 珠光白", text(d, R.id.details_color_and_size));
		assertEquals("华为 畅享 智能手机 珠光白 128G", text(d, R.id.good_brief));
		assertEquals("￥1699.00", text(d, R.id.promote_price));
		// The stock shown is now the chosen variant's, 5, not the product's 25.
		assertEquals("5", text(d, R.id.details_store));
		d.findViewById(R.id.add_to_cart).performClick();
		waitFor(() -> "3".equals(text(d, R.id.good_detail_shopping_cart_num)));
		List<JSONObject> lines = ShopServer.store().where("carts", "USCUserlogin", "lina");
		assertEquals(1, lines.size());
		// The cart line carries the variant's id, 100103, not the product id 1001.
		assertEquals(100103, lines.get(0).optInt("USCProductID"));
		assertEquals(3, lines.get(0).optInt("USCQuantity"));
	}

	@Test
	public void addToCartLoggedInAddsALineAndCountsIt() {
		login("zhangwei", "123456");
		GoodDetailActivity d = product("1003");
		d.findViewById(R.id.add_to_cart).performClick();
		waitFor(() -> "2".equals(text(d, R.id.good_detail_shopping_cart_num)));
		assertEquals("已成功加入购物车", latestToast());
		assertEquals(1, cartLine("zhangwei", 1003).optInt("USCQuantity"));
	}

	@Test
	public void addToCartLoggedOutAsksForTheLoginThenAdds() {
		GoodDetailActivity d = product("1003");
		d.findViewById(R.id.add_to_cart).performClick();
		assertEquals("请先登录", latestToast());
		// The refused add starts the login screen from the detail, and the test opens that screen.
		LoginFastActivity login = go(d, LoginFastActivity.class);
		((EditText) login.findViewById(R.id.login_name)).setText("zhangwei");
		((EditText) login.findViewById(R.id.login_password)).setText("123456");
		login.findViewById(R.id.login_login).performClick();
		waitFor(() -> login.isFinishing());
		// After the login result comes back, the detail makes the add itself; the test does not
		// tap Add again.
		result(d, login);
		waitFor(() -> cartLine("zhangwei", 1003) != null);
		// 2 is the one unit already in zhangwei's cart plus the one just added.
		waitFor(() -> "2".equals(text(d, R.id.good_detail_shopping_cart_num)));
	}

	@Test
	public void addingAProductTakenOffTheShelvesShowsSoAndStopsTheButton() throws Exception {
		login("zhangwei", "123456");
		GoodDetailActivity d = product("1003");
		// The product goes off the shelf only after the detail loaded, so only the add request
		// sees the change.
		ShopServer.store().find("products", "id", "1003").put("onShelf", false);
		d.findViewById(R.id.add_to_cart).performClick();
		waitFor(() -> d.findViewById(R.id.pulled_shelves).getVisibility() == View.VISIBLE);
		assertEquals("该商品已下架", text(d, R.id.pulled_shelves));
		assertFalse(d.findViewById(R.id.add_to_cart).isClickable());
		assertNull(cartLine("zhangwei", 1003));
	}

	@Test
	public void commentsShowTheCountsAndLoadMoreOnScroll() {
		GoodDetailActivity d = product("1001");
		d.findViewById(R.id.goods_comment).performClick();
		CommentActivity c = go(d, CommentActivity.class);
		ListView list = (ListView) c.findViewById(R.id.comment_list);
		// The first page holds 8 comments; the counts are 8 good, 1 middling and 1 poor, and the
		// rate is 8 of 10, i.e. 80.0%.
		waitFor(() -> list.getAdapter().getCount() == 8);
		assertEquals("好评数（8）", text(c, R.id.good_comment_count));
		assertEquals("中评数（1）", text(c, R.id.mid_comment_count));
		assertEquals("差评数（1）", text(c, R.id.low_comment_count));
		assertEquals("80.0%", text(c, R.id.good_comment_rate));
		((ScrollView) c.findViewById(R.id.m_scroll_view)).scrollTo(0, 100000);
		// Scrolling to the bottom loads the remaining two comments, making 10.
		waitFor(() -> list.getAdapter().getCount() == 10);
	}

	@Test
	public void shareFromTheDescriptionPageIsRecorded() {
		login("wangfang", "111111");
		GoodsDescActivity desc = description("1002");
		link(desc, "objc_share:FunShare");
		// Sharing hands the page to a system chooser, and the share is recorded on the server as
		// one subject_shares row.
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(desc).getNextStartedActivity().getAction());
		waitFor(() -> "分享成功，快去领取优惠券吧".equals(latestToast()));
		assertEquals(1, ShopServer.store().where("subject_shares", "UserLogin", "wangfang").size());
	}

	@Test
	public void pageCouponIsClaimedOnceAfterSharingAndListedInTheUsersCoupons() {
		login("wangfang", "111111");
		GoodsDescActivity desc = description("1002");
		link(desc, "objc_receive:FunReceive");
		// Claiming before sharing is refused; after a share the claim succeeds, and a second claim
		// is refused.
		waitFor(() -> "请先分享活动，再领取优惠券".equals(latestToast()));
		link(desc, "objc_share:FunShare");
		waitFor(() -> "分享成功，快去领取优惠券吧".equals(latestToast()));
		link(desc, "objc_receive:FunReceive");
		waitFor(() -> "领取优惠券成功".equals(latestToast()));
		link(desc, "objc_receive:FunReceive");
		waitFor(() -> "您已经领取过该优惠券".equals(latestToast()));
		// The rejected claims add nothing, so wangfang ends with exactly one coupon.
		assertEquals(1, ShopServer.store().where("coupons", "UC_UserLogin", "wangfang").size());

		MainTabActivity main = launch();
		main.findViewById(R.id.main_tab_profile).performClick();
		waitFor(() -> main.findViewById(R.id.profile_coupon) != null);
		main.findViewById(R.id.profile_coupon).performClick();
		CouponActivityGroup group = go(main, CouponActivityGroup.class);
		// The group's first button embeds the coupon list through a LocalActivityManager, which
		// Robolectric cannot run; the list is opened with the group's own intent instead.
		ActivityController<CoupouActivity> list = Robolectric.buildActivity(CoupouActivity.class,
				new Intent(group, CoupouActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).setup();
		opened.add(list);
		CoupouActivity coupons = list.get();
		waitFor(() -> "共有1张优惠券".equals(text(coupons, R.id.coupon_total_info)));
	}

	@Test
	public void aProductWhoseDetailFailsOpensNoPageAndAddsNothing() {
		login("zhangwei", "123456");
		// gone is true, so the product is removed just before the tap and the detail request
		// fails.
		GoodDetailActivity d = tapped("1003", true);
		d.findViewById(R.id.goods_desc).performClick();
		// With no detail loaded, the description row starts nothing.
		assertNull(shadowOf(d).getNextStartedActivity());
		d.findViewById(R.id.add_to_cart).performClick();
		assertEquals("加入购物车失败，请稍后重试", latestToast());
		assertNull(cartLine("zhangwei", 1003));
	}

	/** An add the server refuses (the product is gone meanwhile) says so, and the button stays. */
	@Test
	public void aRefusedAddSaysSoAndKeepsTheButton() {
		login("zhangwei", "123456");
		GoodDetailActivity d = product("1003");
		// Removing the product after the detail loaded makes only the add request fail.
		ShopServer.store().table("products").remove(ShopServer.store().find("products", "id", "1003"));
		d.findViewById(R.id.add_to_cart).performClick();
		waitFor(() -> "加入购物车失败，请稍后重试".equals(latestToast()));
		assertTrue(d.findViewById(R.id.add_to_cart).isClickable());
		// A plain refusal is not the off-the-shelf case, so the off-shelf label stays hidden.
		assertFalse(d.findViewById(R.id.pulled_shelves).getVisibility() == View.VISIBLE);
	}

	@Test
	public void descriptionPageDoneBeforeItsSpinnerOrLinkingTheShopsHomeStaysOpen() {
		GoodDetailActivity d = product("1002");
		d.findViewById(R.id.goods_desc).performClick();
		ActivityController<GoodsDescActivity> page = Robolectric.buildActivity(GoodsDescActivity.class,
				shadowOf(d).getNextStartedActivity()).create();
		opened.add(page);
		GoodsDescActivity desc = page.get();
		WebView web = (WebView) desc.findViewById(R.id.help_web);
		// Progress 100 before resume stands for a page that finished loading before the spinner
		// could appear.
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 100); // a page at hand at once
		page.start().postCreate(null).resume().visible();
		// One second of looper time gives a delayed spinner the chance to show if it were going
		// to.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Dialog spinner = ShadowDialog.getLatestDialog();
		assertTrue(spinner == null || !spinner.isShowing());
		link(desc, "http://shop.example/");
		// A link to the shop's home is claimed by the client yet starts no activity, so the page
		// stays open.
		assertNull(shadowOf(desc).getNextStartedActivity());
	}

	// ---- rules ----

	/** Leaving the description page while it still loads takes its spinner away with it. */
	@Test
	public void leavingTheDescriptionPageWhileItLoadsClosesItsSpinner() {
		// description() records the page last in opened, which is what the removal below takes.
		description("1002");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Dialog spinner = ShadowDialog.getLatestDialog();
		// After a second of loading the spinner is still up, since the page never reported
		// completion.
		assertTrue(spinner.isShowing());
		// Removed from opened as well as destroyed, so the @After method does not destroy it a
		// second time.
		opened.remove(opened.size() - 1).pause().stop().destroy();
		assertFalse(spinner.isShowing());
	}

	/** A product with colours and no sizes is not added before its colour is chosen. */
	@Test
	public void addAsksForTheColourOfAProductWithoutSizes() throws Exception {
		login("zhangwei", "123456");
		JSONArray variants = ShopServer.store().find("products", "id", "1006").getJSONArray("variants");
		for (int i = 0; i < variants.length(); i++) {
			// Blanking every variant's size leaves a product whose only choice is its colour.
			variants.getJSONObject(i).put("size", "");
		}
		GoodDetailActivity d = product("1006");
		d.findViewById(R.id.add_to_cart).performClick();
		assertEquals("您还没选择商品颜色或尺寸!", latestToast());
		assertNull(cartLine("zhangwei", 1006));
	}

	@Test
	public void specificationAsksForTheSizeThenTheColourAndKeepsAQuantityOfOne() {
		GoodDetailActivity d = product("1001");
		SpecificationActivity spec = openSpecification(d);
		// OK with nothing chosen asks first for the size; once a size is set it asks for the
		// colour.
		spec.findViewById(R.id.shop_car_item_ok).performClick();
		assertEquals("请选择尺寸", latestToast());
		shadowOf((GridView) spec.findViewById(R.id.specification_size_list)).performItemClick(0);
		spec.findViewById(R.id.shop_car_item_ok).performClick();
		assertEquals("请选择颜色", latestToast());
		assertFalse(spec.isFinishing());
		// Minus at a quantity of 1 leaves it at 1.
		spec.findViewById(R.id.shop_car_item_min).performClick();
		assertEquals("1", text(spec, R.id.shop_car_item_editNum));
		// The last screen opened is the specification screen; destroying it must unregister it
		// from the EventBus.
		opened.get(opened.size() - 1).pause().stop().destroy();
		// Dropped from opened so the @After method does not destroy it again.
		opened.remove(opened.size() - 1);
		assertFalse(EventBus.getDefault().isRegistered(spec));
	}

	@Test
	public void stockIsTheWholePartOfTheStoresThirdField() throws Exception {
		// A stock of "12.50" is shown as its whole part, 12.
		ShopServer.store().find("products", "id", "1003").put("stock", "12.50");
		GoodDetailActivity d = product("1003");
		assertEquals("12", text(d, R.id.details_store));
	}

	@Test
	public void cartCountIsAskedForTheLoggedInUserWhenTheDetailOpens() throws Exception {
		login("zhangwei", "123456");
		// Another product with quantity 2; with zhangwei's one unit already in the cart the count
		// shown becomes 3.
		ShopServer.store().table("carts").add(new JSONObject().put("USCID", 99).put("USCUserlogin", "zhangwei")
				.put("USCProductID", 1004).put("USCQuantity", 2));
		GoodDetailActivity d = product("1003");
		waitFor(() -> "3".equals(text(d, R.id.good_detail_shopping_cart_num)));
	}

	// ---- helpers ----

	/**
	 * The app's start, the home tab's hot-sell list, and the product of that id tapped in it, once
	 * shown and, for a logged-in user, once its cart count has come (an Add tapped before it would
	 * race the count's reply; the count is unknown, -1, until then).
	 */
	private GoodDetailActivity product(String id) {
		// A user counts as logged in when prefs hold a non-empty clientkey.
		boolean loggedIn = prefs().getString("clientkey", "").length() > 0;
		GoodDetailActivity d = tapped(id, false);
		// For a logged-out user only the stock is waited for, since no cart count is asked.
		waitFor(() -> text(d, R.id.details_store).length() > 0 && (!loggedIn || ShoppingCartModel.goods_num >= 0));
		return d;
	}

	/** The product tapped in the hot-sell list (taken out of the shop just before, if gone), as it opens. */
	private GoodDetailActivity tapped(String id, boolean gone) {
		// Reset before launch, so the wait in product() sees this screen's count and not one left
		// by an earlier test.
		ShoppingCartModel.goods_num = -1;
		MainTabActivity main = launch();
		main.findViewById(R.id.crazy_goods_layout).performClick();
		HotSellGoodsListActivity hot = go(main, HotSellGoodsListActivity.class);
		ListView list = (ListView) hot.findViewById(R.id.goods_listview);
		// The list loads asynchronously; the tap waits until the product's row is present.
		waitFor(() -> row(list, id) >= 0);
		if (gone) {
			// Removing the product after its row appears but before the tap makes the detail
			// request fail.
			ShopServer.store().table("products").remove(ShopServer.store().find("products", "id", id));
		}
		// Clicking the row's own view is what starts the detail, rather than an item click on the
		// list.
		list.getAdapter().getView(row(list, id), null, list).performClick();
		return go(hot, GoodDetailActivity.class);
	}

	private static int row(ListView list, String id) {
		ListAdapter rows = list.getAdapter();
		// A null adapter yields -1; only EVENTGOODS items are compared, so other items in the
		// adapter are skipped.
		for (int i = 0; rows != null && i < rows.getCount(); i++) {
			if (rows.getItem(i) instanceof EVENTGOODS && id.equals(((EVENTGOODS) rows.getItem(i)).id)) {
				return i;
			}
		}
		return -1;
	}

	/** The specification screen, once the variants have arrived (until then the row only says there is no choice). */
	private SpecificationActivity openSpecification(GoodDetailActivity d) {
		waitFor(() -> {
			// The click is repeated inside the wait, since it starts nothing until the variants
			// have arrived.
			d.findViewById(R.id.layout_color_and_size).performClick();
			return shadowOf(d).peekNextStartedActivity() != null;
		});
		return go(d, SpecificationActivity.class);
	}

	/** Whether the grid's cell at that position draws the chosen (red-bordered) look. */
	private static boolean drawnChosen(GridView grid, int position) {
		StateListDrawable look = (StateListDrawable) grid.getChildAt(position).getBackground();
		// State drawable 0 is the chosen look; the cell counts as chosen when that is the drawable
		// now shown.
		return look.getCurrent() == look.getStateDrawable(0);
	}

	private GoodsDescActivity description(String id) {
		GoodDetailActivity d = product(id);
		d.findViewById(R.id.goods_desc).performClick();
		return go(d, GoodsDescActivity.class);
	}

	/** A tap on a link of the page, as the web view hands it to the screen. */
	private static void link(GoodsDescActivity desc, String url) {
		WebView web = (WebView) desc.findViewById(R.id.help_web);
		WebViewClient client = shadowOf(web).getWebViewClient();
		// The client must claim the URL, so the screen handles the link instead of the web view
		// loading it.
		assertTrue(client.shouldOverrideUrlLoading(web, url));
	}

	/** Opens what the activity started (as ShopTest.next), kept to be destroyed after the test. */
	private <T extends Activity> T go(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// A missing start compares against null, so the test fails on the assertion instead of a
		// NullPointerException.
		assertEquals(type.getName(), intent == null ? null : intent.getComponent().getClassName());
		// setup runs the whole lifecycle through resume, and the controller is kept for the @After
		// cleanup.
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		opened.add(controller);
		return controller.get();
	}

	/** Gives the caller the result the finished screen set. */
	private static void result(Activity caller, Activity finished) {
		// Only a screen that has finished has a final result to hand back.
		assertTrue(finished.isFinishing());
		shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
				shadowOf(finished).getResultIntent());
	}

	private static JSONObject cartLine(String user, int productId) {
		// Returns the first of the user's cart lines for that product, or null when there is none.
		for (JSONObject line : ShopServer.store().where("carts", "USCUserlogin", user)) {
			if (line.optInt("USCProductID") == productId) {
				return line;
			}
		}
		return null;
	}

}
