package cc.ewt.shop.external.activeandroid.util;

import android.view.View;
import android.view.animation.TranslateAnimation;

/**
 * Sideways slides of a cart row's action panel (shop_car_item_view3).
 */
public class AnimationUtil {

	private static final long DURATION = 250;

	/**
	 * Slides view in from the right: it starts the parent's width divided by part to the right of
	 * its place and moves into it.
	 */
	public static void showAnimation(View view, View parent, float part) {
		float from = parent.getWidth() / part;
		TranslateAnimation animation = new TranslateAnimation(from, 0, 0, 0);
		animation.setDuration(DURATION);
		view.startAnimation(animation);
	}

	/**
	 * Slides view out to the right by its own width.
	 */
	public static void backAnimation(View view) {
		TranslateAnimation animation = new TranslateAnimation(0, view.getWidth(), 0, 0);
		animation.setDuration(DURATION);
		view.startAnimation(animation);
	}
}
