package cc.ewt.shop.insthub.shop.model;

import android.content.Context;

import com.androidquery.callback.AjaxStatus;
import cc.ewt.shop.insthub.BeeFramework.model.BaseModel;
import cc.ewt.shop.insthub.BeeFramework.model.BeeCallback;
import cc.ewt.shop.insthub.shop.ProtocolConst;
import cc.ewt.shop.insthub.shop.protocol.COMMENTS;
import cc.ewt.shop.insthub.shop.protocol.STATUS;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product's comments, loaded in pages of ProtocolConst.PAGE_COUNT. commentList is the one list
 * the adapter shows; it is refilled and appended to, never replaced.
 */
public class CommentModel extends BaseModel {

	public ArrayList<COMMENTS> commentList = new ArrayList<COMMENTS>();

	/** False once a page came back shorter than a full page: there is nothing more to load. */
	private boolean hasMore = true;
	/** True while a page is on its way, so a next page is not asked for twice. */
	private boolean loading = false;

	public CommentModel(Context context) {
		super(context);
	}

	public void fetchCommentList(String productId, final int returnType) {
		fetch(productId, 1, true, returnType);
	}

	/**
	 * The page after the ones already loaded; does nothing while a page is loading or after the
	 * last page.
	 */
	public void getCommentsMore(String productId, final int returnType) {
		if (loading || !hasMore) {
			return;
		}
		fetch(productId, commentList.size() / ProtocolConst.PAGE_COUNT + 1, false, returnType);
	}

	private void fetch(String productId, int page, final boolean first, final int returnType) {
		String url = getHttpHost(false) + ProtocolConst.COMMENTS + productId
				+ "&page=" + page + "&pagesize=" + ProtocolConst.PAGE_COUNT;
		loading = true;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				try {
					CommentModel.this.callback(url, jo, status);
					STATUS responseStatus = STATUS.fromJson(jo);
					if (responseStatus != null && responseStatus.state == 1) {
						JSONArray commentArray = new JSONArray(responseStatus.data);
						if (first) {
							commentList.clear();
						}
						for (int i = 0; i < commentArray.length(); i++) {
							commentList.add(COMMENTS.fromJson(commentArray.getJSONObject(i)));
						}
						hasMore = commentArray.length() >= ProtocolConst.PAGE_COUNT;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					loading = false;
					try {
						OnMessageResponse(url, jo, status, returnType);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		};
		cb.url(url).type(JSONObject.class);
		if (first) {
			aq.progress(mPd).ajax(cb);
		} else {
			aq.ajax(cb);
		}
	}
}
