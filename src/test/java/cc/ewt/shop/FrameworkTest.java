/*
 * Checks three parts of the app's base layer: BaseModel passing replies to its registered
 * listeners, BaseModel choosing a host from string resources, and the local ADDRESS table being
 * saved, filtered, deleted from and selected.
 */
package cc.ewt.shop;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import cc.ewt.shop.external.activeandroid.query.Delete;
import cc.ewt.shop.external.activeandroid.query.Select;
import cc.ewt.shop.insthub.BeeFramework.model.BaseModel;
import cc.ewt.shop.insthub.BeeFramework.model.BusinessResponse;
import cc.ewt.shop.insthub.shop.fragment.MainTabActivity;
import cc.ewt.shop.insthub.shop.protocol.ADDRESS;

public class FrameworkTest extends ShopTest {

	@Test
	public void eachListenerHearsEachReplyOnceUntilRemoved() throws Exception {
		BaseModel model = new BaseModel(open(Activity.class, new Intent()));
		final List<String> heard = new ArrayList<String>();
		// Each listener records its own name plus the reply's type, so the list shows who heard
		// which reply and in what order.
		BusinessResponse one = (url, jo, status, type) -> heard.add("one" + type);
		BusinessResponse two = (url, jo, status, type) -> heard.add("two" + type);
		model.addResponseListener(one);
		// The same listener is registered twice, yet the expected list holds "one1" only once, so
		// a duplicate registration must not double the calls.
		model.addResponseListener(one);
		model.addResponseListener(two);
		model.OnMessageResponse("u", null, null, 1);
		model.removeResponseListener(one);
		model.OnMessageResponse("u", null, null, 2);
		assertEquals(List.of("one1", "two1", "two2"), heard);
	}

	@Test
	public void hostsComeFromTheSettings() {
		final MainTabActivity context = launch();
		// The anonymous subclass's initializer runs the checks from inside a BaseModel, where
		// getHttpHost is called; true must give the user-centre host and false the shop host.
		new BaseModel(context) {
			{
				assertEquals(context.getString(R.string.user_centre_host), getHttpHost(true));
				assertEquals(context.getString(R.string.shop_host), getHttpHost(false));
			}
		};
	}

	@Test
	public void savedRowsAreFoundSelectedAndDeleted() {
		for (int id = 1; id <= 3; id++) {
			ADDRESS address = new ADDRESS();
			address.URA_Id = id;
			address.URA_RecName = "收件人" + id;
			address.URA_City = id == 2 ? "杭州市" : "广州市";
			address.URA_IsDefault = id == 3;
			address.save();
		}
		// Rows 1 and 3 are in 广州市, so two come back, and the second is row 3 (the default), which
		// means results follow save order.
		List<ADDRESS> inCity = new ADDRESS().getList(ADDRESS.class, "广州市", "URA_City");
		assertEquals(2, inCity.size());
		assertEquals("收件人3", inCity.get(1).URA_RecName);
		assertEquals(true, inCity.get(1).URA_IsDefault);

		// Deleting row 1 leaves rows 2 and 3, and a plain select returns row 2 first.
		new Delete().from(ADDRESS.class).where("URA_Id = ?", 1).execute();
		List<ADDRESS> left = new Select().from(ADDRESS.class).execute();
		assertEquals(2, left.size());
		assertEquals(2, left.get(0).URA_Id);
	}
}
