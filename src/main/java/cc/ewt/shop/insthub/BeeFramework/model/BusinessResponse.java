package cc.ewt.shop.insthub.BeeFramework.model;

import com.androidquery.callback.AjaxStatus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Told of every reply of a model it is registered with; returnType is the caller's own request code.
 */
public interface BusinessResponse {
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status, int returnType)
			throws JSONException;
}
