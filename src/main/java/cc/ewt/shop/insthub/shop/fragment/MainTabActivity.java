/*
 * Acts as the launch screen. On the first run it hands over to GuideActivity and finishes;
 * otherwise it shows four tabs, each backed by a fragment inside main_tab_content. Fragments are
 * created the first time their tab is chosen and are then hidden or shown, except the cart, which
 * is rebuilt each time it is shown. A static reference to the live instance lets
 * setShoppingcartNum update the cart badge from ShoppingCartModel.goods_num.
 */
package cc.ewt.shop.insthub.shop.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import cc.ewt.shop.R;
import cc.ewt.shop.insthub.shop.activity.GuideActivity;
import cc.ewt.shop.insthub.shop.model.ShoppingCartModel;

/**
 * The launcher: the guide on the first run, else the tabs home, category, cart and profile.
 */
public class MainTabActivity extends FragmentActivity implements View.OnClickListener {
	private static MainTabActivity sInstance;

	private View[] mTabs;
	private Fragment[] mFragments = new Fragment[4];
	private int mCurrentTab = -1;
	private TextView mCartNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The default of true means a missing "isFirstRun" flag counts as a first run.
		if (getSharedPreferences("userInfo", MODE_PRIVATE).getBoolean("isFirstRun", true)) {
			startActivity(new Intent(this, GuideActivity.class));
			finish();
			// Returning here skips the layout and leaves sInstance unset, so setShoppingcartNum
			// does nothing for this instance.
			return;
		}
		setContentView(R.layout.main_tab_activity);
		// sInstance always refers to the most recently created tab screen.
		sInstance = this;
		mTabs = new View[] { findViewById(R.id.main_tab_home), findViewById(R.id.main_tab_category),
				findViewById(R.id.main_tab_cart), findViewById(R.id.main_tab_profile) };
		for (View tab : mTabs) {
			tab.setOnClickListener(this);
		}
		mCartNum = (TextView) findViewById(R.id.main_tab_cart_num);
		// Re-buying an order puts its goods back into the cart, which is shown.
		boolean fromOrder = "JUMP_FLAG_FROM_ORDER_DETAILS".equals(getIntent().getStringExtra("JUMP_FLAG_FROM_FLAG"));
		setCurrentTab(fromOrder ? 2 : 0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The badge is refreshed whenever this screen comes back to the front, because the cart
		// may have changed on another screen.
		setShoppingcartNum();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The reference is cleared only if it still points here, since a newer instance may
		// already have replaced it.
		if (sInstance == this) {
			sInstance = null;
		}
	}

	@Override
	public void onClick(View v) {
		// The clicked view is matched to its tab by identity, and its index picks the fragment.
		for (int i = 0; i < mTabs.length; i++) {
			if (mTabs[i] == v) {
				setCurrentTab(i);
			}
		}
	}

	/**
	 * Shows the cart's goods count on the cart tab.
	 */
	public static void setShoppingcartNum() {
		// While no tab screen exists, the call does nothing.
		if (sInstance != null) {
			sInstance.mCartNum.setText(String.valueOf(ShoppingCartModel.goods_num));
			// For example, 3 goods shows "3", while 0 hides the badge completely.
			sInstance.mCartNum.setVisibility(ShoppingCartModel.goods_num > 0 ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * 0 home, 1 category, 2 cart, 3 profile.
	 */
	public void setCurrentTab(int index) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		// mCurrentTab is -1 before the first tab is chosen, so nothing is hidden then.
		if (mCurrentTab >= 0 && mFragments[mCurrentTab] != null) {
			transaction.hide(mFragments[mCurrentTab]);
		}
		// The cart is loaded anew each time it is shown, for whoever is logged in by then.
		if (index == 2 && mFragments[2] != null) {
			// The old cart fragment is removed in the same transaction that adds its replacement
			// below.
			transaction.remove(mFragments[2]);
			mFragments[2] = null;
		}
		// A tab that has never been shown, or the cart after its removal, is created and added;
		// any other tab is just shown again.
		if (mFragments[index] == null) {
			mFragments[index] = createTab(index);
			if (mFragments[index] != null) {
				transaction.add(R.id.main_tab_content, mFragments[index]);
			}
		} else {
			transaction.show(mFragments[index]);
		}
		// commitAllowingStateLoss lets a tab switch be committed even after the activity's state
		// has been saved, which a plain commit would reject with an exception.
		transaction.commitAllowingStateLoss();
		for (int i = 0; i < mTabs.length; i++) {
			// Exactly one tab view is marked selected, which is the one at index.
			mTabs[i].setSelected(i == index);
		}
		mCurrentTab = index;
	}

	private Fragment createTab(int index) {
		switch (index) {
		case 0:
			return new HomeFragment();
		case 1:
			return new CategoryFragment();
		case 2:
			return new ShoppingCartFragment();
		default:
			// The default branch covers index 3 and also any other index that is passed in.
			return new ProfileFragment();
		}
	}
}
