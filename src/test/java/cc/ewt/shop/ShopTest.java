package cc.ewt.shop;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import cc.ewt.shop.insthub.shop.activity.LoginActivity;
import cc.ewt.shop.insthub.shop.fragment.MainTabActivity;
import stubserver.ShopServer;

/**
 * Base of the tests: the stand-in server runs with its seed data, and the app is started as a phone
 * starts it (Robolectric creates ShopApp for each test).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopTest {

	@Before
	public void startServer() {
		ShopServer.start();
	}

	/** Runs the main looper until the condition holds (replies arrive on other threads). */
	public static void waitFor(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 15000;
		try {
			while (System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call()) {
					return;
				}
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		fail("timed out waiting");
	}

	/** Starts the activity of the intent the way the app started it and brings it to the front. */
	public static <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The next activity that the given one started, opened. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
			fail("expected " + type.getSimpleName() + " to start, got " + intent);
		}
		return open(type, intent);
	}

	/** The app as a phone starts it after its first run: the main tabs. */
	public static MainTabActivity launch() {
		setFirstRunDone();
		return open(MainTabActivity.class, new Intent());
	}

	/** Logs in through the login screen as the user types it; waits for the login to be stored. */
	public static void login(String user, String password) {
		LoginActivity screen = open(LoginActivity.class, new Intent());
		((EditText) screen.findViewById(R.id.login_name)).setText(user);
		((EditText) screen.findViewById(R.id.login_password)).setText(password);
		screen.findViewById(R.id.login_login).performClick();
		waitFor(() -> prefs().getString("clientkey", "").length() > 0);
		waitFor(() -> screen.isFinishing());
	}

	public static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", 0);
	}

	public static String latestToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	public static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** A finger pulls the list down from its top and lets go. */
	public static void pull(ListView list) {
		long t = SystemClock.uptimeMillis();
		float[] ys = { 10, 40, 80, 140, 220, 320, 420, 420 };
		for (int i = 0; i < ys.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			MotionEvent event = MotionEvent.obtain(t, t + i * 10, action, 20, ys[i], 0);
			list.dispatchTouchEvent(event);
			event.recycle();
		}
	}

	/** The pull-to-refresh header (the list's first row) tells it is refreshing. */
	public static boolean refreshing(ListView list) {
		View header = list.getAdapter().getView(0, null, list);
		return ((TextView) ((ViewGroup) header).getChildAt(0)).getText().toString().startsWith("正在刷新");
	}

	/** The screen comes to the front again, as when the screen above it closes. */
	public static void backTo(Activity activity) {
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(activity);
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(activity);
	}

	public static void setFirstRunDone() {
		prefs().edit().putBoolean("isFirstRun", false).commit();
	}
}
