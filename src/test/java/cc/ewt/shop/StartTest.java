/*
 * Robolectric tests of app start: the application's setup (image loader ready, region rows loaded
 * into the local database), the first-run guide that the launcher hands over to, and leaving that
 * guide by its skip button or by swiping past its last page. The "isFirstRun" flag in the
 * "userInfo" preferences decides whether the launcher finishes and starts the guide.
 */
package cc.ewt.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import cc.ewt.shop.external.activeandroid.query.Select;
import cc.ewt.shop.insthub.shop.ShopApp;
import cc.ewt.shop.insthub.shop.activity.GuideActivity;
import cc.ewt.shop.insthub.shop.fragment.MainTabActivity;
import cc.ewt.shop.insthub.shop.protocol.PROVICE_CITY_AREA;
import cc.ewt.shop.insthub.shop.widget.GalleryGuide;

import com.nostra13.universalimageloader.core.ImageLoader;

public class StartTest extends ShopTest {

	@Test
	public void startLoadsRegionsAndShowsTheTabs() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof ShopApp);
		assertTrue(ImageLoader.getInstance().isInited());
		// 4 provinces, 8 cities and 17 areas of the shipped asset reach the local database.
		waitFor(() -> new Select().from(PROVICE_CITY_AREA.class).execute().size() == 29);
		// Only rows whose "APId" column equals "0001" are counted; four of the 29 match.
		assertEquals(4, new PROVICE_CITY_AREA().getList(PROVICE_CITY_AREA.class, "0001", "APId").size());

		// launch() stores the first-run flag as false first, so the launcher stays open.
		MainTabActivity main = launch();
		assertFalse(main.isFinishing());
		assertTrue(main.findViewById(R.id.main_tab_home).isSelected());
	}

	@Test
	public void firstRunShowsTheGuideWhoseSkipOpensTheTabsOnce() {
		MainTabActivity launcher = open(MainTabActivity.class, new Intent());
		// No first-run flag is stored yet, so the launcher finishes at once and starts the guide.
		assertTrue(launcher.isFinishing());
		GuideActivity guide = next(launcher, GuideActivity.class);

		guide.findViewById(R.id.skip_guide_page).performClick();
		next(guide, MainTabActivity.class);
		assertTrue(guide.isFinishing());
		String event = "onEvent " + guide.getString(R.string.guide_into_main);
		// The analytics event is checked through log lines tagged "MobclickAgent", matching the
		// exact message "onEvent " plus the string.
		assertTrue(ShadowLog.getLogsForTag("MobclickAgent").stream().anyMatch(log -> log.msg.equals(event)));

		// Skipping stored the flag as false, so this launch stays open and starts nothing.
		MainTabActivity second = open(MainTabActivity.class, new Intent());
		assertFalse(second.isFinishing());
		assertNull(shadowOf(second).getNextStartedActivity());
	}

	@Test
	public void swipeOnTheLastGuidePageOpensTheTabs() {
		GuideActivity guide = open(GuideActivity.class, new Intent());
		GalleryGuide pages = (GalleryGuide) guide.findViewById(R.id.pager);
		pages.setSelection(3);
		// Idles the main looper once so the new selection takes effect before the swipe.
		waitFor(() -> true);
		long t = SystemClock.uptimeMillis();
		// The finger runs right to left, from x 600 to 100, past the last page.
		swipe(pages, MotionEvent.ACTION_DOWN, t, 600);
		swipe(pages, MotionEvent.ACTION_MOVE, t + 10, 400);
		swipe(pages, MotionEvent.ACTION_UP, t + 20, 100);
		next(guide, MainTabActivity.class);
		assertFalse(guide.getSharedPreferences("userInfo", 0).getBoolean("isFirstRun", true));
	}

	private static void swipe(View view, int action, long time, float x) {
		MotionEvent event = MotionEvent.obtain(time - 20, time, action, x, 300, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}
}
