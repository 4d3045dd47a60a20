package cc.ewt.shop.insthub.BeeFramework.model;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;

import cc.ewt.shop.R;
import cc.ewt.shop.insthub.BeeFramework.view.ToastView;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the models: sends requests through aq and hands each reply to the registered listeners.
 */
public class BaseModel implements BusinessResponse {
	protected AQuery aq;
	protected ProgressDialog mPd;
	protected Context mContext;

	private ArrayList<BusinessResponse> businessResponseArrayList = new ArrayList<BusinessResponse>();

	public BaseModel() {
	}

	public BaseModel(Context context) {
		mContext = context;
		aq = new AQuery(context);
		// A progress dialog can only be shown over an activity.
		if (context instanceof Activity) {
			mPd = new ProgressDialog(context);
			mPd.setMessage(context.getString(R.string.loading));
		}
	}

	/**
	 * The server address, from the settings: true gives the user centre, false the shop.
	 */
	protected String getHttpHost(boolean userCentre) {
		return mContext.getString(userCentre ? R.string.user_centre_host : R.string.shop_host);
	}

	/**
	 * Handling common to every reply; a reply that never came is told to the user.
	 */
	public void callback(String url, JSONObject jo, AjaxStatus status) {
		if (jo == null && mContext instanceof Activity) {
			ToastView toast = new ToastView(mContext, mContext.getString(R.string.network_error));
			toast.show();
		}
	}

	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status, int returnType)
			throws JSONException {
		for (BusinessResponse response : new ArrayList<BusinessResponse>(businessResponseArrayList)) {
			response.OnMessageResponse(url, jo, status, returnType);
		}
	}

	/**
	 * Sends a request whose reply is only handed on to the listeners: a GET, or a POST of params
	 * when there are any.
	 */
	protected void send(String url, Map<String, String> params, final int returnType) {
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				try {
					BaseModel.this.callback(url, jo, status);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					try {
						OnMessageResponse(url, jo, status, returnType);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		};
		cb.url(url).type(JSONObject.class);
		if (params != null) {
			cb.params(params);
		}
		aq.progress(mPd).ajax(cb);
	}

	public void addResponseListener(BusinessResponse listener) {
		if (!businessResponseArrayList.contains(listener)) {
			businessResponseArrayList.add(listener);
		}
	}

	public void removeResponseListener(BusinessResponse listener) {
		businessResponseArrayList.remove(listener);
	}
}
