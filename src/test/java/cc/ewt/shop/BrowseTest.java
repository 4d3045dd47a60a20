/*
 * Robolectric tests that drive the shop's browse screens from the launcher against a stub server,
 * whose store tables some tests edit partway through so that later replies differ. Each screen is
 * reached by a click followed by next, which opens the started intent. The list helpers treat
 * adapter position 0 as a header row, so data rows are read from position 1 and row counts leave
 * out the header and footer. The last adapter item is the "查看更多" footer, whose visibility shows
 * whether another page is expected. openFilter and submit share the filterRequest field, so submit
 * must follow an openFilter on the same test instance.
 */
package cc.ewt.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;

import cc.ewt.shop.insthub.shop.activity.BrandFilterActivity;
import cc.ewt.shop.insthub.shop.activity.CategoryChildActivity;
import cc.ewt.shop.insthub.shop.activity.FlashSaleActivity;
import cc.ewt.shop.insthub.shop.activity.GoodDetailActivity;
import cc.ewt.shop.insthub.shop.activity.GoodsDescActivity;
import cc.ewt.shop.insthub.shop.activity.GoodsListActivity;
import cc.ewt.shop.insthub.shop.activity.HotSellGoodsListActivity;
import cc.ewt.shop.insthub.shop.activity.LoginActivity;
import cc.ewt.shop.insthub.shop.activity.OrderListActivity;
import cc.ewt.shop.insthub.shop.activity.PromotionSessionActivity;
import cc.ewt.shop.insthub.shop.activity.SearchActivity;
import cc.ewt.shop.insthub.shop.activity.SpecialEventsActivity;
import cc.ewt.shop.insthub.shop.fragment.MainTabActivity;
import cc.ewt.shop.insthub.shop.protocol.GOODS;
import stubserver.ShopServer;

/**
 * Issue 3: the home page, categories, search and the product lists, each job from the launcher.
 */
public class BrowseTest extends ShopTest {

	// ---- jobs ----

	@Test
	public void homeShowsBannersTeasersAndBrandsAndRefreshesOnPull() throws Exception {
		MainTabActivity main = home();
		ViewPager banners = (ViewPager) main.findViewById(R.id.banner_viewpager);
		// A single wait covers the banner count and the three texts, so the assertions after it
		// read a page whose blocks have all been filled.
		waitFor(() -> banners.getAdapter().getCount() == 3 && text(main, R.id.price).equals("￥79.00")
				&& text(main, R.id.promotion_goods_discription).equals("华为 Type-C 快充数据线")
				&& text(main, R.id.hotsell_good_description).equals("小米 红米 智能手机"));
		assertEquals("￥129.00", text(main, R.id.market_price));
		assertEquals(View.VISIBLE, main.findViewById(R.id.flash_sale_count_down).getVisibility());
		// The pattern accepts only 23:50:00 to 23:59:59, so the seeded sale's end must lie just
		// under a day ahead of the clock.
		assertTrue(text(main, R.id.flash_sale_count_down).matches("23:5\\d:\\d\\d"));
		GridView brands = (GridView) main.findViewById(R.id.brand_gridview);
		// The grid has no header, so position 1 is the second brand.
		assertEquals("小米", text(brands.getAdapter().getView(1, null, brands), R.id.brand_item_name));

		// Removes the store's third banner, so the refreshed pager should drop from 3 pages to 2.
		ShopServer.store().table("banners").remove(2);
		// The sale now comes without its times: the refresh shows it ended, and the countdown stops.
		for (JSONObject sale : ShopServer.store().table("flashSales")) {
			sale.put("BeginTime", "").put("EndTime", "");
		}
		ListView list = (ListView) main.findViewById(R.id.home_listview);
		pull(list);
		// Checked right after the pull, before the reply is handled, so the refresh indicator must
		// be on at once.
		assertTrue(refreshing(list));
		waitFor(() -> banners.getAdapter().getCount() == 2 && !refreshing(list)
				&& "已结束".equals(text(main, R.id.flash_sale_count_down)));
		// Two seconds of main-looper time let any running countdown tick; the text still reading
		// 已结束 shows that the timer did not overwrite it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("已结束", text(main, R.id.flash_sale_count_down));
	}

	@Test
	public void bannerOpensItsPage() {
		MainTabActivity main = home();
		ViewPager banners = (ViewPager) main.findViewById(R.id.banner_viewpager);
		// Pager children exist only once the pager has built its pages, so the click waits for the
		// first one.
		waitFor(() -> banners.getChildCount() > 0);
		banners.getChildAt(0).performClick();
		GoodsDescActivity page = next(main, GoodsDescActivity.class);
		assertEquals("数码狂欢节", text(page, R.id.top_view_text));
		assertEquals("http://127.0.0.1:18080/page/event/1.html",
				shadowOf((WebView) page.findViewById(R.id.help_web)).getLastLoadedUrl());
	}

	@Test
	public void flashSalesCountDownEachItemAndLoadMore() throws Exception {
		addFlashSales();
		// An end time at epoch zero makes product 1001's sale already over when the list loads.
		ShopServer.store().find("flashSales", "ProductId", "1001").put("EndTime", "/Date(0)/");
		FlashSaleActivity sales = tap(home(), R.id.home_rush_to_purchase, FlashSaleActivity.class);
		ListView list = (ListView) sales.findViewById(R.id.goods_listview);
		waitFor(() -> rows(list) == 4);
		ListAdapter adapter = list.getAdapter();
		// The first row (1003 and 1006, both running) is recycled for the second (1011 running,
		// 1009 ended), as the list does when it scrolls.
		View row = adapter.getView(1, null, list);
		// Passing the row built for position 1 as convertView for position 2 checks that the
		// recycled row's timers follow the new items rather than the old ones.
		adapter.getView(2, row, list);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		View one = row.findViewById(R.id.good_item_one), two = row.findViewById(R.id.good_item_two);
		assertEquals("苏泊尔 不粘炒锅 30cm", text(one, R.id.good_desc));
		assertTrue(text(one, R.id.time_left).matches("05:\\d\\d:\\d\\d"));
		assertEquals("已结束", text(two, R.id.time_left));
		two.performClick();
		// started reads the intent without opening the detail screen, so the test stays on the
		// sale list.
		assertEquals("1009", started(sales, GoodDetailActivity.class).getStringExtra("id"));
		// Once more for the third row, whose first half (1001) has ended.
		adapter.getView(3, row, list);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("已结束", text(one, R.id.time_left));

		// more returns whether the footer was shown before its click; 5 rows with the footer
		// hidden means the second page was short.
		assertTrue(more(list));
		waitFor(() -> rows(list) == 5 && !footer(list));
		// A refresh gives a full first page again, so "more" is back.
		pull(list);
		waitFor(() -> rows(list) == 4 && footer(list));
	}

	@Test
	public void homeTilesOpenTheFourThemedListsWhichLoadMore() {
		MainTabActivity main = home();
		// Four parallel arrays indexed by i: the tile to tap, its screen title, its first good and
		// its expected row count.
		int[] tiles = { R.id.promotion_layout, R.id.crazy_goods_layout, R.id.new_good, R.id.crazy_purchase };
		String[] titles = { "特价商品", "热卖商品", "新品上架", "疯狂抢购" };
		String[] first = { "华为 Type-C 快充数据线", "小米 红米 智能手机", "优衣库 轻型羽绒外套", "小米 移动电源 10000mAh" };
		int[] sizes = { 5, 8, 4, 3 };
		HotSellGoodsListActivity hot = null;
		for (int i = 0; i < tiles.length; i++) {
			HotSellGoodsListActivity themed = tap(main, tiles[i], HotSellGoodsListActivity.class);
			ListView list = (ListView) themed.findViewById(R.id.goods_listview);
			int size = sizes[i];
			waitFor(() -> rows(list) == size);
			assertEquals(titles[i], text(themed, R.id.top_view_text));
			// Position 1 is the first data row, after the header at 0.
			assertEquals(first[i], text(list.getAdapter().getView(1, null, list), R.id.good_desc));
			// Only a full page of 8 leaves "more" on.
			assertEquals(size == 8, footer(list));
			// Keeps the one screen with a full page for the load-more steps; sizes holds a single
			// 8 (index 1), so hot is set by the loop.
			hot = size == 8 ? themed : hot;
		}
		ListView list = (ListView) hot.findViewById(R.id.goods_listview);
		assertTrue(more(list));
		// Page two adds one item, fewer than 8, so the footer hides.
		waitFor(() -> rows(list) == 9 && !footer(list));
		// With the header at position 0, position 9 is the ninth data row, the one page two added.
		View last = list.getAdapter().getView(9, null, list);
		assertEquals("联想 轻薄笔记本 14英寸", text(last, R.id.good_desc));
		last.performClick();
		assertEquals("1005", started(hot, GoodDetailActivity.class).getStringExtra("id"));
		pull(list);
		// A refresh reloads only the first page, so the list drops back to 8 rows and "more"
		// returns.
		waitFor(() -> rows(list) == 8 && footer(list));
	}

	@Test
	public void specialEventsListOpensAnEvent() {
		SpecialEventsActivity events = tap(home(), R.id.home_special_event_icon, SpecialEventsActivity.class);
		ListView list = (ListView) events.findViewById(R.id.special_events_listView);
		// The first row laid out on the screen: the list must hear of the data.
		waitFor(() -> rows(list) == 3 && list.getChildAt(1 - list.getFirstVisiblePosition()) != null
				&& list.getChildAt(1 - list.getFirstVisiblePosition()).findViewById(R.id.special_events_description) != null);
		View row = list.getChildAt(1 - list.getFirstVisiblePosition());
		assertEquals("数码狂欢节", text(row, R.id.special_events_description));
		list.performItemClick(row, 1, 1);
		GoodsDescActivity page = next(events, GoodsDescActivity.class);
		assertEquals("http://127.0.0.1:18080/page/event/1.html",
				shadowOf((WebView) page.findViewById(R.id.help_web)).getLastLoadedUrl());
	}

	@Test
	public void searchByKeywordKeepsTheHistoryUntilCleared() {
		File history = new File(Environment.getExternalStorageDirectory(), "new.txt");
		// Deleting the history file starts the test with no saved terms.
		history.delete();
		MainTabActivity main = home();
		SearchActivity search = tap(main, R.id.top_search_layout, SearchActivity.class);
		assertEquals(View.GONE, search.findViewById(R.id.search_result).getVisibility());
		// Three spaces count as empty input: a toast, and no screen started.
		type(search, "   ");
		assertEquals("搜索内容不能为空", latestToast());
		assertNull(shadowOf(search).getNextStartedActivity());
		GoodsListActivity found = search(search, "快充");
		waitFor(() -> ids(found).equals("1003 1002 1004"));

		search = tap(main, R.id.top_search_layout, SearchActivity.class);
		ListView terms = (ListView) search.findViewById(R.id.search_result);
		assertEquals(View.VISIBLE, terms.getVisibility());
		assertEquals("快充", terms(search));
		// Focus is set again because the reopened screen is a new activity.
		shadowOf(search).setCurrentFocus(search.findViewById(R.id.search_input));
		// Position 1 is the first history term, after the list's header.
		terms.performItemClick(null, 1, 1);
		assertEquals("快充", next(search, GoodsListActivity.class).getIntent().getStringExtra("content"));
		search.findViewById(R.id.search_footer_clear_history).performClick();
		assertEquals(View.GONE, terms.getVisibility());
		// Clearing also deletes the file, so the history does not come back on the next visit.
		assertFalse(history.exists());
		// A new search, and back: the history shows instead of the empty page.
		search(search, "小米");
		backTo(search);
		assertEquals(View.VISIBLE, terms.getVisibility());
		assertEquals(View.GONE, search.findViewById(R.id.null_result_page).getVisibility());
	}

	@Test
	public void brandTileListsTheBrandsGoods() {
		MainTabActivity main = home();
		GridView brands = (GridView) main.findViewById(R.id.brand_gridview);
		// Position 1 of the brand grid is 小米.
		brands.performItemClick(brands.getAdapter().getView(1, null, brands), 1, 1);
		GoodsListActivity list = next(main, GoodsListActivity.class);
		waitFor(() -> ids(list).equals("1003 1002"));
		ListView rows = (ListView) list.findViewById(R.id.goods_listview);
		// Position 2 is the second data row, after the header.
		View row = rows.getAdapter().getView(2, null, rows);
		assertEquals("小米 红米 智能手机", text(row, R.id.good_desc));
		assertEquals("￥999.00", text(row, R.id.shop_price));
		assertEquals("评论数：3", text(row, R.id.comment_count));
		rows.performItemClick(row, 2, 2);
		assertEquals("1002", started(list, GoodDetailActivity.class).getStringExtra("id"));
	}

	@Test
	public void resultListSortsByTheThreeTabsAndATapAgainFlipsTheOrder() {
		GoodsListActivity list = searched("快充");
		waitFor(() -> ids(list).equals("1003 1002 1004"));
		// tab, then the order expected: sales 1/2, price 4/3, comments 9/10
		Object[][] steps = { { R.id.tabTwo, "1004 1003 1002" }, { R.id.tabTwo, "1002 1003 1004" },
				{ R.id.tabOne, "1003 1002 1004" }, { R.id.tabOne, "1004 1002 1003" },
				{ R.id.tabThree, "1002 1003 1004" }, { R.id.tabThree, "1004 1003 1002" },
				{ R.id.tabOne, "1003 1002 1004" } };
		// Each step waits for its expected order before the next click, so one tab's reply cannot
		// be mistaken for the next.
		for (Object[] step : steps) {
			list.findViewById((Integer) step[0]).performClick();
			waitFor(() -> ids(list).equals((String) step[1]));
		}
	}

	@Test
	public void brandFilterNarrowsTheListKeepsItsTicksAndClearsThem() {
		GoodsListActivity list = searched("快充");
		// Only the count is awaited here, since the filter rows do not depend on the order.
		waitFor(() -> ids(list).split(" ").length == 3);
		BrandFilterActivity filter = openFilter(list);
		assertEquals("华为 (1)", text(brand(filter, 0), R.id.brand_child_name));
		assertEquals("小米 (2)", text(brand(filter, 1), R.id.brand_child_name));
		// Ticking 华为, the brand with one good, leaves only 1004 in the list below.
		tick(filter, 0);
		submit(list, filter);
		waitFor(() -> ids(list).equals("1004"));

		// Opened again on the filtered list: every brand of the search, the tick kept.
		filter = openFilter(list);
		assertEquals("小米 (2)", text(brand(filter, 1), R.id.brand_child_name));
		assertTrue(checked(filter, 0));
		assertFalse(checked(filter, 1));
		// The left button clears every tick; submitting then brings back all three results.
		filter.findViewById(R.id.bottom_left_button).performClick();
		assertFalse(checked(filter, 0));
		submit(list, filter);
		waitFor(() -> ids(list).equals("1003 1002 1004"));
	}

	@Test
	public void categoryTabOpensSubcategoriesAndTheirGoods() {
		GoodsListActivity list = categoryList();
		waitFor(() -> ids(list).equals("1002 1001"));
	}

	@Test
	public void promotionSessionListsTheFlashSalesAndLoadsMore() throws Exception {
		addFlashSales();
		PromotionSessionActivity session = tap(home(), R.id.home_promotion_session, PromotionSessionActivity.class);
		ListView list = (ListView) session.findViewById(R.id.goods_listview);
		waitFor(() -> rows(list) == 8);
		// The empty page stays hidden while goods are listed.
		assertEquals(View.GONE, session.findViewById(R.id.null_pager).getVisibility());
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("小米 移动电源 10000mAh", text(row, R.id.good_desc));
		assertEquals("￥79.00", text(row, R.id.shop_price));
		assertTrue(more(list));
		// Two sales beyond the first page of 8 give 10 rows, and the short second page hides the
		// footer.
		waitFor(() -> rows(list) == 10 && !footer(list));
		row.performClick();
		assertEquals("1003", started(session, GoodDetailActivity.class).getStringExtra("id"));
	}

	@Test
	public void homeOrderShortcutAsksForLoginThenOpensTheOrders() {
		// Without a login the order shortcut leads to the login screen instead of the orders.
		tap(home(), R.id.home_order_icon, LoginActivity.class);
		login("zhangwei", "123456");
		MainTabActivity main = home();
		OrderListActivity orders = tap(main, R.id.home_order_icon, OrderListActivity.class);
		assertEquals("0", orders.getIntent().getStringExtra("JUMP_FLAG_FROM_FLAG"));
	}

	// ---- rules the jobs rest on ----

	@Test
	public void pullToRefreshEndsInEveryList() throws Exception {
		MainTabActivity main = home();
		// Each tap is paired with its own next, so the four screens open one after another from
		// the same launcher.
		Activity[] screens = { tap(main, R.id.home_rush_to_purchase, FlashSaleActivity.class),
				tap(main, R.id.home_special_event_icon, SpecialEventsActivity.class),
				tap(main, R.id.home_promotion_session, PromotionSessionActivity.class),
				search(tap(main, R.id.top_search_layout, SearchActivity.class), "快充") };
		int[] lists = { R.id.goods_listview, R.id.special_events_listView, R.id.goods_listview, R.id.goods_listview };
		for (int i = 0; i < screens.length; i++) {
			ListView list = (ListView) screens[i].findViewById(lists[i]);
			waitFor(() -> rows(list) > 0);
			pull(list);
			// Checked right after the pull, before the reply, as in the home test.
			assertTrue(refreshing(list));
			waitFor(() -> !refreshing(list));
		}
	}

	@Test
	public void listScreensLeaveTheVolumeKeysToThePhoneAndCloseOnBack() {
		MainTabActivity main = home();
		Activity[] screens = { tap(main, R.id.home_rush_to_purchase, FlashSaleActivity.class),
				tap(main, R.id.crazy_goods_layout, HotSellGoodsListActivity.class),
				search(tap(main, R.id.top_search_layout, SearchActivity.class), "快充") };
		for (Activity screen : screens) {
			// false means the screen did not consume the key, leaving the volume to the system.
			assertFalse(screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
			screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			assertTrue(screen.isFinishing());
		}
	}

	@Test
	public void anEmptiedResultListShowsTheEmptyPage() throws Exception {
		GoodsListActivity category = categoryList();
		waitFor(() -> ids(category).split(" ").length == 2);
		// Taking the category's goods off the shelf makes the next refresh return nothing.
		offShelf("1001", "1002");
		refreshUntilEmpty(category);

		GoodsListActivity search = searched("快充");
		// 1002 went off the shelf above, so the search now lists two of its three results.
		waitFor(() -> ids(search).equals("1003 1004"));
		offShelf("1003", "1004");
		refreshUntilEmpty(search);
	}

	@Test
	public void resultListLoadsTheNextPageInTheSameOrder() throws Exception {
		for (int i = 1; i <= 8; i++) {
			JSONObject copy = new JSONObject(ShopServer.store().find("products", "id", "1004").toString());
			// Eight copies of 1004 with ids 2001 to 2008 and prices 101.00 to 108.00 give 11
			// results: a full first page of 8 and a second page of 3.
			ShopServer.store().table("products").add(copy.put("id", "200" + i).put("price", "10" + i + ".00"));
		}
		GoodsListActivity list = searched("快充");
		ListView rows = (ListView) list.findViewById(R.id.goods_listview);
		waitFor(() -> rows(rows) == 8 && footer(rows));
		list.findViewById(R.id.tabTwo).performClick();
		// The first good changing to 1004 shows the price order has been applied before more is
		// tapped.
		waitFor(() -> ids(list).startsWith("1004 "));
		assertTrue(more(rows));
		waitFor(() -> rows(rows) == 11);
		// The copies must fall between 1003 and 1002, so the second page continues the sorted
		// order instead of starting again.
		assertEquals("1004 1003 2001 2002 2003 2004 2005 2006 2007 2008 1002", ids(list));
		assertFalse(footer(rows));
	}

	@Test
	public void searchHistoryPutsTheLatestTermFirstOnceAndShowsOnReturn() {
		new File(Environment.getExternalStorageDirectory(), "new.txt").delete();
		MainTabActivity main = home();
		main.findViewById(R.id.top_search_layout).performClick();
		// The controller is built directly so the screen can be paused and resumed between
		// searches.
		ActivityController<SearchActivity> screen = Robolectric.buildActivity(SearchActivity.class,
				shadowOf(main).getNextStartedActivity()).setup();
		SearchActivity search = screen.get();
		for (String term : new String[] { "快充", "小米", "快充" }) {
			type(search, term);
			// Each search is followed by a return to the screen, which is when the history is read
			// back.
			screen.pause().stop().restart().start().resume();
		}
		// The repeated 快充 shows once, moved ahead of 小米 as the latest term.
		assertEquals("快充 小米", terms(search));
	}

	// ---- helpers ----

	/** What the result list sent to its brand filter; its result goes back with it. */
	private Intent filterRequest;

	/** The launcher with the home tab shown. */
	private static MainTabActivity home() {
		// Seven brands in the grid mark the home tab as loaded.
		MainTabActivity main = launch();
		waitFor(() -> main.findViewById(R.id.brand_gridview) != null
				&& ((GridView) main.findViewById(R.id.brand_gridview)).getAdapter().getCount() == 7);
		return main;
	}

	private static <T extends Activity> T tap(Activity from, int id, Class<T> type) {
		// Clicks the view, then opens the activity it started, checked to be of the given type.
		from.findViewById(id).performClick();
		return next(from, type);
	}

	/** The intent the activity started, checked to be for the type, without opening it. */
	private static Intent started(Activity from, Class<?> type) {
		// Consumes the next started intent, so a later next or started sees the one after it.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Category tab -> 数码 -> 手机通讯 -> 智能手机. */
	private static GoodsListActivity categoryList() {
		MainTabActivity main = home();
		// The category list exists only once its tab has been shown.
		main.findViewById(R.id.main_tab_category).performClick();
		waitFor(() -> main.findViewById(R.id.category_list) != null);
		ListView top = (ListView) main.findViewById(R.id.category_list);
		waitFor(() -> top.getAdapter().getCount() == 3);
		// The first top category is 数码, as the child screen's title confirms.
		top.performItemClick(top.getAdapter().getView(0, null, top), 0, 0);
		CategoryChildActivity child = next(main, CategoryChildActivity.class);
		assertEquals("数码", text(child, R.id.top_view_text));
		ExpandableListView groups = (ExpandableListView) child.findViewById(R.id.child_list);
		waitFor(() -> groups.getExpandableListAdapter().getGroupCount() == 2);
		// Position 0 is the group row; the click expands it so its children can be tapped.
		groups.performItemClick(null, 0, 0);
		assertTrue(groups.isGroupExpanded(0));
		View phones = groups.getExpandableListAdapter().getChildView(0, 0, false, null, groups);
		assertEquals("智能手机", text(phones, R.id.category_child_name));
		// Flat position 1 is the first child, the row just below its expanded group.
		groups.performItemClick(phones, 1, 0);
		return next(child, GoodsListActivity.class);
	}

	private static void type(SearchActivity search, String keyword) {
		EditText input = (EditText) search.findViewById(R.id.search_input);
		input.setText(keyword);
		// A phone gives the typed-in field the focus (the screen hides the keyboard from it).
		shadowOf(search).setCurrentFocus(input);
		// The search runs on the top-right button, not on the keyboard.
		search.findViewById(R.id.top_view_right_search_layout).performClick();
	}

	/** The result list of a keyword searched from the home page. */
	private static GoodsListActivity searched(String keyword) {
		return search(tap(home(), R.id.top_search_layout, SearchActivity.class), keyword);
	}

	private static GoodsListActivity search(SearchActivity search, String keyword) {
		type(search, keyword);
		return next(search, GoodsListActivity.class);
	}

	/** The history terms shown, separated by spaces. */
	private static String terms(SearchActivity search) {
		ListView list = (ListView) search.findViewById(R.id.search_result);
		String out = "";
		// Starts at 1 to skip the header and stops after the last data row, before the footer.
		for (int i = 1; i <= rows(list); i++) {
			out += (i > 1 ? " " : "") + list.getAdapter().getItem(i);
		}
		return out;
	}

	/** The ids of the goods listed, in order, separated by spaces. */
	private static String ids(GoodsListActivity screen) {
		ListView list = (ListView) screen.findViewById(R.id.goods_listview);
		String out = "";
		for (int i = 1; i <= rows(list); i++) {
			// Items are cast to GOODS; the id string lists them in display order.
			out += (i > 1 ? " " : "") + ((GOODS) list.getAdapter().getItem(i)).PId;
		}
		return out;
	}

	private BrandFilterActivity openFilter(GoodsListActivity list) {
		list.findViewById(R.id.top_right_layout).performClick();
		// The filter is started for a result, and that request is kept so submit can answer it.
		filterRequest = shadowOf(list).getNextStartedActivityForResult().intent;
		return open(BrandFilterActivity.class, filterRequest);
	}

	private void submit(GoodsListActivity list, BrandFilterActivity filter) {
		filter.findViewById(R.id.bottom_right_button).performClick();
		assertTrue(filter.isFinishing());
		// The result is handed back to the list by hand, with the request kept by openFilter.
		shadowOf(list).receiveResult(filterRequest, shadowOf(filter).getResultCode(),
				shadowOf(filter).getResultIntent());
	}

	/** The filter's row of the i-th brand. */
	private static View brand(BrandFilterActivity filter, int i) {
		ExpandableListView list = (ExpandableListView) filter.findViewById(R.id.filter_exListView);
		// The brands are the children of group 0.
		return list.getExpandableListAdapter().getChildView(0, i, false, null, list);
	}

	private static void tick(BrandFilterActivity filter, int i) {
		((ExpandableListView) filter.findViewById(R.id.filter_exListView)).performItemClick(brand(filter, i), 1 + i, i);
	}

	private static boolean checked(BrandFilterActivity filter, int i) {
		return ((CheckBox) brand(filter, i).findViewById(R.id.brand_child_check)).isChecked();
	}

	private static void addFlashSales() throws Exception {
		// Each added sale began at epoch zero and ends one day (86400000 ms) from now, so all six
		// are running.
		String end = "/Date(" + (System.currentTimeMillis() + 86400000L) + ")/";
		for (String id : new String[] { "1001", "1002", "1004", "1005", "1007", "1008" }) {
			ShopServer.store().table("flashSales").add(new JSONObject().put("ProductId", id).put("Price", "9.00")
					.put("BeginTime", "/Date(0)/").put("EndTime", end));
		}
	}

	private static void offShelf(String... ids) throws Exception {
		for (String id : ids) {
			ShopServer.store().find("products", "id", id).put("onShelf", false);
		}
	}

	private static void refreshUntilEmpty(GoodsListActivity list) {
		ListView rows = (ListView) list.findViewById(R.id.goods_listview);
		// The list is emptied by a refresh; the pull starts it.
		pull(rows);
		// Both conditions are awaited, so the assertions see the refresh finished and the empty
		// page shown.
		waitFor(() -> list.findViewById(R.id.null_pager).getVisibility() == View.VISIBLE && !refreshing(rows));
		// The empty page replaces the list rather than sitting over it.
		assertEquals(View.GONE, rows.getVisibility());
		assertEquals("", ids(list));
	}

	/** Rows of a list without its header and footer rows. */
	private static int rows(ListView list) {
		ListAdapter a = list.getAdapter();
		// A missing adapter counts as no rows, so waits can poll before the first reply; with
		// header and footer, 6 adapter items give 4 rows.
		return a == null ? 0 : a.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static TextView footerText(ListView list) {
		ListAdapter a = list.getAdapter();
		// The footer is the last adapter item; its first child is the text that is shown, hidden
		// and tapped.
		return (TextView) ((ViewGroup) a.getView(a.getCount() - 1, null, list)).getChildAt(0);
	}

	/** The "查看更多" footer is shown. */
	private static boolean footer(ListView list) {
		return footerText(list).getVisibility() == View.VISIBLE;
	}

	/** Taps the "查看更多" footer if it is shown. */
	private static boolean more(ListView list) {
		// Visibility is read before the click; the footer is clicked either way.
		boolean shown = footer(list);
		footerText(list).performClick();
		return shown;
	}

}
