package cc.ewt.shop.insthub.shop.model;

import android.content.Context;

import com.androidquery.callback.AjaxStatus;
import cc.ewt.shop.insthub.BeeFramework.model.BaseModel;
import cc.ewt.shop.insthub.BeeFramework.model.BeeCallback;
import cc.ewt.shop.insthub.shop.ProtocolConst;
import cc.ewt.shop.insthub.shop.protocol.CATEGORY;
import cc.ewt.shop.insthub.shop.protocol.STATUS;

import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The subcategories of one category in two levels: categoryArrayList holds the groups and
 * childCategoryArrayList.get(g) the children of group g. Both lists are refilled in place, since
 * the adapter is built over this model before the reply comes.
 */
public class ChildCategoryModel extends BaseModel {

	public ArrayList<CATEGORY> categoryArrayList = new ArrayList<CATEGORY>();
	public ArrayList<ArrayList<CATEGORY>> childCategoryArrayList = new ArrayList<ArrayList<CATEGORY>>();

	public ChildCategoryModel(Context context) {
		super(context);
	}

	/**
	 * The reply lists the categories below cid flat, each with its parent's CId. The groups are
	 * the rows whose parent is not in the reply (the first level), the children the rows whose
	 * parent is a group.
	 */
	public void fetchChildCategory(String cid, final int returnType) {
		String url = getHttpHost(false) + ProtocolConst.CHILDCATEGORY + cid;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				try {
					ChildCategoryModel.this.callback(url, jo, status);
					STATUS statusModel = STATUS.fromJson(jo);
					// The lists are dropped when the screen is destroyed; a late reply is ignored.
					if (null != statusModel && 1 == statusModel.state && null != childCategoryArrayList) {
						JSONArray categoryArray = new JSONArray(statusModel.data);
						ArrayList<CATEGORY> all = new ArrayList<CATEGORY>();
						HashSet<String> ids = new HashSet<String>();
						for (int i = 0; i < categoryArray.length(); i++) {
							CATEGORY category = CATEGORY.fromJson(categoryArray.getJSONObject(i));
							all.add(category);
							ids.add(category.id);
						}
						categoryArrayList.clear();
						childCategoryArrayList.clear();
						for (CATEGORY group : all) {
							if (!ids.contains(group.pid)) {
								ArrayList<CATEGORY> children = new ArrayList<CATEGORY>();
								for (CATEGORY child : all) {
									if (group.id.equals(child.pid)) {
										children.add(child);
									}
								}
								categoryArrayList.add(group);
								childCategoryArrayList.add(children);
							}
						}
					}
				} catch (JSONException e) {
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
		aq.progress(mPd).ajax(cb);
	}
}
