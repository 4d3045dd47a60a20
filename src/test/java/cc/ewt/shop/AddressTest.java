package cc.ewt.shop;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import cc.ewt.shop.external.activeandroid.query.Select;
import cc.ewt.shop.insthub.shop.activity.AddressAddActivity;
import cc.ewt.shop.insthub.shop.activity.AddressDetailActivity;
import cc.ewt.shop.insthub.shop.activity.AddressManageActivity;
import cc.ewt.shop.insthub.shop.activity.BalanceActivity;
import cc.ewt.shop.insthub.shop.fragment.MainTabActivity;
import cc.ewt.shop.insthub.shop.model.AddressModel;
import cc.ewt.shop.insthub.shop.protocol.ADDRESS;
import cc.ewt.shop.insthub.shop.protocol.PROVICE_CITY_AREA;
import stubserver.ShopServer;
import stubserver.Store;

/**
 * Issue 6, delivery addresses: list, add (with the region wheel), edit and delete from the profile
 * tab, and the first address from the cart's checkout path; then the rules they rest on.
 * Seed: zhangwei has address 1 (default, mobile 13800138001, landline 020-38881234) and 2; lina has none.
 */
public class AddressTest extends ShopTest {

	@Test
	public void listShowsMyAddresses() {
		login("zhangwei", "123456");
		AddressManageActivity screen = addressList(launch()).get();
		ListView list = screen.findViewById(R.id.address_manage_list);
		// The volume keys stay the phone's here.
		assertFalse(screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		View first = row(list, 0);
		assertEquals("张伟", text(first, R.id.address_item_name));
		assertEquals("13800138001", text(first, R.id.address_item_mobile));
		assertEquals("广东省广州市天河区天河路385号太古汇2座1801", text(first, R.id.address_item_address));
		assertEquals(View.VISIBLE, first.findViewById(R.id.address_item_default).getVisibility());
		assertEquals("浙江省杭州市西湖区文三路90号东部软件园3号楼", text(row(list, 1), R.id.address_item_address));
		assertEquals(View.GONE, row(list, 1).findViewById(R.id.address_item_default).getVisibility());
	}

	@Test
	public void addAddressChoosingTheRegionOnTheWheel() throws Exception {
		login("lina", "654321");
		ActivityController<AddressManageActivity> manage = addressList(launch());
		AddressManageActivity list = manage.get();
		assertEquals(View.VISIBLE, list.findViewById(R.id.address_no_data).getVisibility());
		assertEquals(list.getString(R.string.non_address), latestToast());

		list.findViewById(R.id.address_no_data).performClick();
		AddressAddActivity add = next(list, AddressAddActivity.class);
		add.findViewById(R.id.add_address_add).performClick();
		assertEquals(add.getString(R.string.add_name), latestToast());
		type(add, R.id.add_address_name, "李娜");
		add.findViewById(R.id.add_address_add).performClick();
		assertEquals(add.getString(R.string.add_tel), latestToast());
		type(add, R.id.add_address_phoneNum, "13900139002");
		type(add, R.id.add_address_telNum, "0571-87654321");
		type(add, R.id.add_address_detail, "中山东路1号");
		Dialog wheel = openWheel(add, R.id.add_address_area);
		// The province wheel one row on, to 浙江省: the city and area wheels follow it.
		drag(wheel.findViewById(R.id.provice), -1);
		assertEquals("宁波市/鄞州区", shown(wheel, R.id.city) + "/" + shown(wheel, R.id.erea));
		drag(wheel.findViewById(R.id.city), 1);
		drag(wheel.findViewById(R.id.erea), 1);
		wheel.findViewById(R.id.btn_address_show_sure).performClick();
		assertEquals("浙江省杭州市西湖区", text(add, R.id.add_address_hint));
		add.findViewById(R.id.add_address_add).performClick();
		waitFor(() -> add.isFinishing());

		JSONObject saved = ShopServer.store().find("addresses", "URA_UserLogin", "lina");
		assertEquals("13900139002", saved.getString("URA_Mobile"));
		assertEquals("0571-87654321", saved.getString("URA_Telephone"));
		assertEquals("浙江省/杭州市/西湖区/中山东路1号", saved.getString("URA_Province") + "/" + saved.getString("URA_City")
				+ "/" + saved.getString("URA_Area") + "/" + saved.getString("URA_Address"));
		assertTrue(saved.getBoolean("URA_IsDefault"));
		// The address kept for checkout carries the landline as the landline.
		ADDRESS kept = ADDRESS.fromJson(new JSONObject(prefs().getString("address_model_person_name", "")));
		assertEquals(saved.getInt("URA_Id"), kept.URA_Id);
		assertEquals("0571-87654321", kept.URA_Telephone);
		assertEquals("13900139002", kept.URA_Mobile);

		back(manage);
		ListView rows = list.findViewById(R.id.address_manage_list);
		waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
		assertEquals("浙江省杭州市西湖区中山东路1号", text(row(rows, 0), R.id.address_item_address));
	}

	@Test
	public void editAddressShowsAndSavesMobileAndLandlineInTheirFields() throws Exception {
		login("zhangwei", "123456");
		// An earlier checkout kept address 1 as the one to deliver to.
		prefs().edit().putString("address_model_person_name", ShopServer.store().find("addresses", "URA_Id", 1).toString())
				.commit();
		ActivityController<AddressManageActivity> manage = addressList(launch());
		ListView list = manage.get().findViewById(R.id.address_manage_list);
		row(list, 0).findViewById(R.id.address_item_edit).performClick();
		AddressDetailActivity edit = next(manage.get(), AddressDetailActivity.class);
		// address_manage2_phone is the required mobile (the checks of onSave), the other the landline.
		assertEquals("13800138001", text(edit, R.id.address_manage2_phone));
		assertEquals("020-38881234", text(edit, R.id.address_manage2_mobile));
		assertEquals("广东省 广州市 天河区", text(edit, R.id.address_manage2_address));

		type(edit, R.id.address_manage2_phone, "");
		edit.findViewById(R.id.address_manage2_save).performClick();
		assertEquals(edit.getString(R.string.add_tel), latestToast());
		assertFalse(edit.isFinishing());

		type(edit, R.id.address_manage2_name, "张伟伟");
		type(edit, R.id.address_manage2_phone, "13912345678");
		type(edit, R.id.address_manage2_email, "zw@shop.example");
		edit.findViewById(R.id.address_manage2_save).performClick();
		waitFor(() -> edit.isFinishing());
		assertEquals(edit.getString(R.string.successful_operation), latestToast());
		JSONObject saved = ShopServer.store().find("addresses", "URA_Id", 1);
		assertEquals("张伟伟", saved.getString("URA_RecName"));
		assertEquals("13912345678", saved.getString("URA_Mobile"));
		assertEquals("020-38881234", saved.getString("URA_Telephone"));
		assertEquals("天河区", saved.getString("URA_Area"));
		ADDRESS kept = ADDRESS.fromJson(new JSONObject(prefs().getString("address_model_person_name", "")));
		assertEquals("13912345678", kept.URA_Mobile);
		assertEquals("020-38881234", kept.URA_Telephone);
		assertEquals("zw@shop.example", kept.URA_Email);

		back(manage);
		waitFor(() -> "张伟伟".equals(text(row(list, 0), R.id.address_item_name)));
		assertEquals("13912345678", text(row(list, 0), R.id.address_item_mobile));
	}

	@Test
	public void deleteAddress() {
		login("zhangwei", "123456");
		ActivityController<AddressManageActivity> manage = addressList(launch());
		ListView list = manage.get().findViewById(R.id.address_manage_list);
		row(list, 1).findViewById(R.id.address_item_edit).performClick();
		AddressDetailActivity edit = next(manage.get(), AddressDetailActivity.class);
		edit.findViewById(R.id.address_manage2_del).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
		waitFor(() -> edit.isFinishing());
		assertNull(ShopServer.store().find("addresses", "URA_Id", 2));
		// The local copy loses the row as soon as the server confirms.
		assertEquals("[1]", localIds().toString());

		back(manage);
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals(1, ((ADDRESS) list.getAdapter().getItem(0)).URA_Id);
	}

	@Test
	public void firstAddressFromTheCartsCheckoutReturnsToCheckout() throws Exception {
		Store st = ShopServer.store();
		st.table("carts").add(new JSONObject().put("USCID", st.nextId("carts", "USCID")).put("USCUserlogin", "lina")
				.put("USCProductID", 1003).put("USCQuantity", 1));
		login("lina", "654321");
		waitForRegions();
		MainTabActivity main = launch();
		main.findViewById(R.id.main_tab_cart).performClick();
		waitFor(() -> main.findViewById(R.id.shop_car_list) != null);
		ListView cart = main.findViewById(R.id.shop_car_list);
		waitFor(() -> cart.getAdapter() != null && cart.getAdapter().getCount() > cart.getHeaderViewsCount()
				+ cart.getFooterViewsCount());
		main.findViewById(R.id.shop_car_footer_balance).performClick();
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		AddressAddActivity add = next(main, AddressAddActivity.class);

		type(add, R.id.add_address_name, "李娜");
		type(add, R.id.add_address_phoneNum, "13900139002");
		type(add, R.id.add_address_detail, "科技园路8号");
		// The wheel as it opens: the first province, its middle city and that city's middle area.
		openWheel(add, R.id.add_address_area).findViewById(R.id.btn_address_show_sure).performClick();
		assertEquals("广东省深圳市南山区", text(add, R.id.add_address_hint));
		add.findViewById(R.id.add_address_add).performClick();
		waitFor(() -> add.isFinishing());

		BalanceActivity checkout = next(add, BalanceActivity.class);
		assertEquals("李娜", text(checkout, R.id.balance_name));
		assertEquals("广东省 深圳市 南山区 科技园路8号", text(checkout, R.id.balance_address));
		JSONObject saved = ShopServer.store().find("addresses", "URA_UserLogin", "lina");
		assertEquals("南山区", saved.getString("URA_Area"));
		assertEquals("13900139002", saved.getString("URA_Mobile"));
		assertEquals("", saved.getString("URA_Telephone"));
		assertTrue(saved.getBoolean("URA_IsDefault"));
		assertEquals(saved.getInt("URA_Id"),
				ADDRESS.fromJson(new JSONObject(prefs().getString("address_model_person_name", ""))).URA_Id);
		assertEquals("[" + saved.getInt("URA_Id") + "]", localIds().toString());
	}

	// ---- rules the jobs rest on ----

	/** The wheel finds a province's cities and a city's areas by name, among the current level only. */
	@Test
	public void regionsAreLookedUpByNameInTheLocalCopy() {
		waitForRegions();
		AddressModel regions = new AddressModel(RuntimeEnvironment.getApplication());
		regions.getProvinceCityAreaListFromLocalDB(RuntimeEnvironment.getApplication(), 1);
		assertArrayEquals(new String[] { "广东省", "浙江省", "江苏省", "四川省" }, regions.getProvinceList());
		assertArrayEquals(new String[] { "杭州市", "宁波市" }, regions.getCityList("浙江省"));
		assertArrayEquals(new String[] { "海曙区", "鄞州区" }, regions.getAreaList("宁波市"));
		// A city of another province is not found, nor is an unknown province.
		assertNull(regions.getAreaList("广州市"));
		assertNull(regions.getCityList("火星"));
	}

	/** Each list reply replaces the local copy with the server's addresses. */
	@Test
	public void localCopyFollowsTheServersList() throws Exception {
		login("zhangwei", "123456");
		ActivityController<AddressManageActivity> manage = addressList(launch());
		assertEquals("[1, 2]", localIds().toString());

		// Another device removes address 1 and adds address 3.
		Store st = ShopServer.store();
		st.table("addresses").remove(st.find("addresses", "URA_Id", 1));
		JSONObject other = new JSONObject(st.find("addresses", "URA_Id", 2).toString()).put("URA_Id", 3);
		st.table("addresses").add(other);
		back(manage);
		waitFor(() -> "[2, 3]".equals(localIds().toString()));
	}

	/** Back on the first of two address lists, a default set there is handled there, and it shows. */
	@Test
	public void eachAddressListHandlesItsOwnRows() {
		login("zhangwei", "123456");
		ActivityController<AddressManageActivity> first = addressList(launch());
		ListView list = first.get().findViewById(R.id.address_manage_list);
		// A second list opened over it, then left.
		ActivityController<AddressManageActivity> second = Robolectric.buildActivity(AddressManageActivity.class,
				first.get().getIntent()).setup();
		row((ListView) second.get().findViewById(R.id.address_manage_list), 1);
		second.pause().stop().destroy();
		Object before = list.getAdapter();
		back(first);
		waitFor(() -> list.getAdapter() != before);
		row(list, 1).findViewById(R.id.address_item_set_default).performClick();
		waitFor(() -> row(list, 0).findViewById(R.id.address_item_default).getVisibility() == View.GONE);
	}

	/** A delete the server refuses leaves the screen open and the local row in place. */
	@Test
	public void refusedDeleteKeepsTheAddress() {
		login("zhangwei", "123456");
		ActivityController<AddressManageActivity> manage = addressList(launch());
		ListView list = manage.get().findViewById(R.id.address_manage_list);
		row(list, 1).findViewById(R.id.address_item_edit).performClick();
		AddressDetailActivity edit = next(manage.get(), AddressDetailActivity.class);
		// Deleted meanwhile from another device.
		ShopServer.store().table("addresses").remove(ShopServer.store().find("addresses", "URA_Id", 2));
		edit.findViewById(R.id.address_manage2_del).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
		// The model's progress dialog shows until the reply has been handled.
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof ProgressDialog);
		waitFor(() -> !progress.isShowing());
		assertFalse(edit.isFinishing());
		assertEquals("[1, 2]", localIds().toString());
	}

	// ---- helpers ----

	/**
	 * Profile tab, then its address row: the address list, loaded. The add and edit screens it leads
	 * to read the regions at once, so the start's region load is awaited first.
	 */
	private static ActivityController<AddressManageActivity> addressList(MainTabActivity main) {
		waitForRegions();
		main.findViewById(R.id.main_tab_profile).performClick();
		waitFor(() -> main.findViewById(R.id.profile_address) != null);
		main.findViewById(R.id.profile_address).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(AddressManageActivity.class.getName(), intent.getComponent().getClassName());
		ActivityController<AddressManageActivity> manage = Robolectric.buildActivity(AddressManageActivity.class, intent)
				.setup();
		ListView list = manage.get().findViewById(R.id.address_manage_list);
		View empty = manage.get().findViewById(R.id.address_no_data);
		waitFor(() -> empty.getVisibility() == View.VISIBLE || list.getAdapter() != null);
		return manage;
	}

	/** The user comes back to the screen (it is paused and resumed). */
	private static void back(ActivityController<? extends Activity> screen) {
		screen.pause().stop().restart().start().resume();
	}

	/** The region table is filled on a worker thread at start: provinces, cities and areas (29 rows). */
	private static void waitForRegions() {
		waitFor(() -> new Select().from(PROVICE_CITY_AREA.class).execute().size() == 29);
	}

	private static List<Integer> localIds() {
		List<Integer> ids = new ArrayList<Integer>();
		for (Object row : new Select().from(ADDRESS.class).execute()) {
			ids.add(((ADDRESS) row).URA_Id);
		}
		java.util.Collections.sort(ids);
		return ids;
	}

	private static View row(ListView list, int index) {
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > index);
		return list.getAdapter().getView(index, null, list);
	}

	private static Dialog openWheel(Activity screen, int areaRow) {
		screen.findViewById(areaRow).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		waitFor(() -> dialog.findViewById(R.id.provice).getHeight() > 0);
		return dialog;
	}

	/** A finger drag over the wheel by the given number of rows (negative: upwards). */
	private static void drag(View wheel, int rows) {
		float step = wheel.getHeight() / 3f * rows + Math.signum(rows) * 5;
		long t = SystemClock.uptimeMillis();
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 100, 0));
		for (int i = 1; i <= 10; i++) {
			wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, 10, 100 + step * i / 10, 0));
		}
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, 10, 100 + step, 0));
	}

	/** The item in the middle of a wheel: its current one. */
	private static String shown(Dialog wheel, int id) {
		return ((TextView) ((ViewGroup) wheel.findViewById(id)).getChildAt(1)).getText().toString();
	}

	private static void type(Activity screen, int id, String value) {
		((EditText) screen.findViewById(id)).setText(value);
	}

}
