/*
 * The profile tab shows the user's name and four order-count badges, and sends taps to other
 * screens. Each time it resumes or becomes visible again, refresh reads the uid and clientkey from
 * the "userInfo" preferences, clears the model's user and redraws, then asks the model for the
 * user. The reply returns through OnMessageResponse, which redraws with whatever user the model
 * now holds. The mUid value that refresh stores also decides in onClick whether a tap goes to the
 * login screen.
 */
package cc.ewt.shop.insthub.shop.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;

import cc.ewt.shop.R;
import cc.ewt.shop.insthub.BeeFramework.fragment.BaseFragment;
import cc.ewt.shop.insthub.BeeFramework.model.BusinessResponse;
import cc.ewt.shop.insthub.shop.activity.AddressManageActivity;
import cc.ewt.shop.insthub.shop.activity.CouponActivityGroup;
import cc.ewt.shop.insthub.shop.activity.LoginActivity;
import cc.ewt.shop.insthub.shop.activity.OrderListActivity;
import cc.ewt.shop.insthub.shop.activity.PersonalActivity;
import cc.ewt.shop.insthub.shop.activity.SettingActivity;
import cc.ewt.shop.insthub.shop.model.UserInfoModel;
import cc.ewt.shop.insthub.shop.protocol.USER;

import org.json.JSONObject;

/**
 * The profile tab: the user and the order counts, and the way to orders, coupons, addresses and
 * settings. Logged out, each entry but settings (which then hides its log-out button) opens the
 * login screen.
 */
public class ProfileFragment extends BaseFragment implements BusinessResponse, View.OnClickListener {
	/**
	 * The returnType that tags the user fetch, so OnMessageResponse redraws only for that reply.
	 */
	private static final int FETCH_USER_INFO = 1;

	private UserInfoModel mUserInfoModel;
	private View mView;
	private TextView mTvName;
	/**
	 * Empty when logged out; refresh sets it, and onClick reads it before any other check.
	 */
	private String mUid;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mActivityName = getString(R.string.personal_center);
		mView = inflater.inflate(R.layout.profile_fragment, null);
		((TextView) mView.findViewById(R.id.top_view_text)).setText(mActivityName);
		mTvName = (TextView) mView.findViewById(R.id.profile_name);
		int[] entries = { R.id.profile_name, R.id.profile_order_unpaid, R.id.profile_order_delivering,
				R.id.profile_order_closed, R.id.profile_order_after_sales, R.id.profile_coupon, R.id.profile_address,
				R.id.profile_setting };
		for (int entry : entries) {
			mView.findViewById(entry).setOnClickListener(this);
		}
		mUserInfoModel = new UserInfoModel(getActivity());
		mUserInfoModel.addResponseListener(this);
		return mView;
	}

	@Override
	public void onResume() {
		super.onResume();
		refresh();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			refresh();
		}
	}

	/**
	 * Logged in, the user is fetched; logged out, the counts go.
	 */
	private void refresh() {
		SharedPreferences shared = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		mUid = shared.getString("uid", "");
		// Clearing the user first means a user fetched earlier is not shown while the new fetch
		// runs: the name falls back to the uid and every count to 0.
		mUserInfoModel.user = null;
		showUser();
		if (mUid.length() > 0) {
			mUserInfoModel.getUserInfo(mUid, shared.getString("clientkey", ""), FETCH_USER_INFO);
		}
	}

	private void showUser() {
		USER user = mUserInfoModel.user;
		if (user == null) {
			// Before the reply arrives, the name line shows the raw uid; when logged out, it shows
			// the login prompt.
			mTvName.setText(mUid.length() > 0 ? mUid : getString(R.string.profile_login));
		} else {
			// An empty TrueName falls back to UserLogin.
			mTvName.setText(user.TrueName.length() > 0 ? user.TrueName : user.UserLogin);
		}
		// A user without order_num counts as all zeros, so all four badges are hidden.
		boolean counts = user != null && user.order_num != null;
		setCount(R.id.profile_order_unpaid_num, counts ? user.order_num.unpaid : 0);
		setCount(R.id.profile_order_delivering_num, counts ? user.order_num.delivering : 0);
		setCount(R.id.profile_order_closed_num, counts ? user.order_num.closed : 0);
		setCount(R.id.profile_order_after_sales_num, counts ? user.order_num.after_sales : 0);
	}

	private void setCount(int id, int count) {
		TextView view = (TextView) mView.findViewById(id);
		view.setText(String.valueOf(count));
		// A count of 0 hides its badge; for example, 2 unpaid orders show "2" and 0 shows nothing.
		view.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status, int returnType) {
		// isAdded skips a reply that comes back once the fragment is no longer attached.
		if (returnType == FETCH_USER_INFO && isAdded()) {
			showUser();
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		if (mUid.length() == 0 && v.getId() != R.id.profile_setting) {
			startActivity(new Intent(getActivity(), LoginActivity.class));
			return;
		}
		switch (v.getId()) {
		case R.id.profile_name:
			intent = new Intent(getActivity(), PersonalActivity.class);
			// This is still null if the fetch has not returned yet or did not succeed.
			intent.putExtra("user_model", mUserInfoModel.user);
			break;
		case R.id.profile_order_unpaid:
			// Each order entry opens the same list screen, told which list to show by this flag
			// string.
			intent = orderList("0");
			break;
		case R.id.profile_order_delivering:
			intent = orderList("3");
			break;
		case R.id.profile_order_closed:
			intent = orderList("9");
			break;
		case R.id.profile_order_after_sales:
			intent = orderList("4");
			break;
		case R.id.profile_coupon:
			intent = new Intent(getActivity(), CouponActivityGroup.class);
			break;
		case R.id.profile_address:
			intent = new Intent(getActivity(), AddressManageActivity.class);
			// Here the extra is the int 0, while the order lists get a String under the same key.
			intent.putExtra("JUMP_FLAG_FROM_FLAG", 0);
			break;
		// Only profile_setting reaches this branch, because every other listened id has its own
		// case.
		default:
			intent = new Intent(getActivity(), SettingActivity.class);
			break;
		}
		startActivity(intent);
	}

	private Intent orderList(String flag) {
		Intent intent = new Intent(getActivity(), OrderListActivity.class);
		intent.putExtra("JUMP_FLAG_FROM_FLAG", flag);
		return intent;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with addResponseListener in onCreateView, so the model no longer calls back into
		// this fragment.
		mUserInfoModel.removeResponseListener(this);
	}
}
