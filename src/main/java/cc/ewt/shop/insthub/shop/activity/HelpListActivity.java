/*
 * On create, fetchHelp requests the help centre from the shop host directly with AQuery rather
 * than through a model. On a reply with state 1, it flattens each SHOPHELP section into mRows
 * through SHOPHELP.getItemCount and getItem. HelpAdapter draws mRows with two view types: header
 * rows for anything that is not an ARTICLE, and title rows for articles. Only article rows are
 * enabled, so only they lead to openArticle. Failures are reported by toast, and the empty marker
 * follows whether any rows are held.
 */
package cc.ewt.shop.insthub.shop.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cc.ewt.shop.R;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import cc.ewt.shop.insthub.BeeFramework.activity.BaseActivity;
import cc.ewt.shop.insthub.BeeFramework.activity.WebViewActivity;
import cc.ewt.shop.insthub.BeeFramework.model.BeeCallback;
import cc.ewt.shop.insthub.shop.ProtocolConst;
import cc.ewt.shop.insthub.shop.protocol.ARTICLE;
import cc.ewt.shop.insthub.shop.protocol.SHOPHELP;
import cc.ewt.shop.insthub.shop.protocol.STATUS;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 帮助中心: the help sections from ProtocolConst.HELPCENTER, each a name row followed by its
 * articles. An article opens in WebViewActivity (its page, or its text when it has no page).
 */
public class HelpListActivity extends BaseActivity {

	/** Section names (String) and articles (ARTICLE), in list order. */
	private ArrayList<Object> mRows = new ArrayList<Object>();
	/**
	 * The adapter reads mRows directly, so any change to the list must be followed by
	 * notifyDataSetChanged on the UI thread.
	 */
	private HelpAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_list_activity);
		mActivityName = getString(R.string.setting_help);

		((TextView) findViewById(R.id.top_view_text)).setText(R.string.setting_help);
		findViewById(R.id.top_view_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		ListView listView = (ListView) findViewById(R.id.help_list);
		mAdapter = new HelpAdapter();
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The instanceof check guards a second time besides isEnabled: a section row does
				// nothing even if a click reaches here.
				Object row = mRows.get(position);
				if (row instanceof ARTICLE) {
					openArticle((ARTICLE) row);
				}
			}
		});

		fetchHelp();
	}

	private void fetchHelp() {
		String url = getString(R.string.shop_host) + ProtocolConst.HELPCENTER;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				// A reply that arrives after the screen has begun closing is dropped, so no views
				// or toasts are touched then.
				if (isFinishing()) {
					return;
				}
				STATUS response = null;
				try {
					response = STATUS.fromJson(jo);
					if (response != null && response.state == 1) {
						// The data field is itself JSON text and is parsed again as an array. If
						// that parse throws, response is already set with state 1, so neither
						// toast below fires.
						JSONArray array = new JSONArray(response.data);
						// Rows are cleared only once the array has parsed, so a reload that fails
						// before this point keeps the rows already shown.
						mRows.clear();
						for (int i = 0; i < array.length(); i++) {
							SHOPHELP help = SHOPHELP.fromJson(array.getJSONObject(i));
							// SHOPHELP decides how many rows a section gives and in what order;
							// they are appended just as it returns them, after the earlier
							// sections' rows.
							for (int j = 0; j < SHOPHELP.getItemCount(help); j++) {
								mRows.add(SHOPHELP.getItem(j, help));
							}
						}
						mAdapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// A null result from STATUS.fromJson shows the network error. Any other state
				// except 1 shows the server's own message.
				if (response == null) {
					toast(HelpListActivity.this, R.string.network_error);
				} else if (response.state != 1) {
					toast(HelpListActivity.this, response.msg);
				}
				// The empty marker is set on every reply that gets this far, so it also shows when
				// a first load brings no rows.
				findViewById(R.id.help_empty).setVisibility(mRows.isEmpty() ? View.VISIBLE : View.GONE);
			}
		};
		cb.url(url).type(JSONObject.class);
		new AQuery(this).ajax(cb);
	}

	private void openArticle(ARTICLE article) {
		Intent intent = new Intent(this, WebViewActivity.class);
		// An article with a page address loads that page. Otherwise its text is URL-encoded into a
		// data: URI, which WebViewActivity loads just like an address.
		if (article.AContentUrl != null && article.AContentUrl.length() > 0) {
			intent.putExtra("weburl", article.AContentUrl);
		} else {
			intent.putExtra("weburl", "data:text/html;charset=utf-8," + Uri.encode(article.AContent));
		}
		intent.putExtra("webtitle", article.ATitle);
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	/**
	 * An inner class, so it reads mRows and inflates layouts with the activity as context.
	 */
	private class HelpAdapter extends BaseAdapter {
		private static final int TYPE_NAME = 0;
		private static final int TYPE_ARTICLE = 1;

		@Override
		public int getCount() {
			return mRows.size();
		}

		@Override
		public Object getItem(int position) {
			return mRows.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			// With two types, the list recycles a row only into a position of the same type, which
			// keeps the casts in getView valid.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return mRows.get(position) instanceof ARTICLE ? TYPE_ARTICLE : TYPE_NAME;
		}

		@Override
		public boolean isEnabled(int position) {
			// Section rows cannot be clicked and show no pressed state.
			return getItemViewType(position) == TYPE_ARTICLE;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Object row = mRows.get(position);
			if (row instanceof ARTICLE) {
				if (convertView == null) {
					convertView = LayoutInflater.from(HelpListActivity.this).inflate(R.layout.help_list_item, parent, false);
				}
				((TextView) convertView.findViewById(R.id.help_item_title)).setText(((ARTICLE) row).ATitle);
			} else {
				// Header rows cast the inflated root itself to TextView, so that layout's root
				// must be a TextView.
				if (convertView == null) {
					convertView = LayoutInflater.from(HelpListActivity.this).inflate(R.layout.help_list_header, parent, false);
				}
				((TextView) convertView).setText(String.valueOf(row));
			}
			return convertView;
		}
	}
}
