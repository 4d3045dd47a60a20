/*
 * Shows a search box above a list of past searches and opens GoodsListActivity with the chosen
 * text, either typed and submitted through the top search layout or picked from the list. The
 * history is held in mListData, which initListData rebuilds from the '&'-joined string that
 * SearchModel returns for the external-storage path. After each rebuild, the list is handed to the
 * adapter through changeData, and setCurrentView switches between the list and the no-result page.
 * onResume repeats that cycle, so a term saved just before leaving appears on return. The footer's
 * clear button deletes the history file and runs the same reload.
 */
package cc.ewt.shop.insthub.shop.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cc.ewt.shop.R;
import cc.ewt.shop.insthub.BeeFramework.activity.BaseActivity;
import cc.ewt.shop.insthub.BeeFramework.view.ToastView;
import cc.ewt.shop.insthub.shop.adapter.SearchAdapter;
import cc.ewt.shop.insthub.shop.model.SearchModel;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Listens to the search input so the clear icon appears only while there is text to clear.
	 */
	private TextWatcher mWatcher;
	private EditText mEtSearchInput;
	private Button mBtnClear;
	private ImageView mIvSearchClear;

	private LinearLayout mLayoutTopSearch;
	private ListView mListView;
	private SearchAdapter mAdapter;
	private View mLayoutNullResultPage;
	private TextView mTvNullResultContent;
	private View mLayoutHeaderView;
	private View mLayoutFooterView;
	private SearchModel mDataModel;
	private InputMethodManager mImm;
	private List<String> mListData; // 历史记录
	/**
	 * External storage root handed to SearchModel for both reading and saving history; the clear
	 * action deletes "new.txt" directly under it.
	 */
	private String mFilePath;// 文件目录

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.search_activity);
		mActivityName = getString(R.string.search_activity_name);
		initView();

	}

	/**
	 * Order matters here: the model must exist before initListData reads history, and mListData
	 * must be filled before SearchAdapter is built around it and setCurrentView inspects it.
	 */
	private void initView() {
		mImm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// 获取文件操作目录
		mFilePath = Environment.getExternalStorageDirectory()
				.getAbsolutePath();

		mDataModel = new SearchModel(this);

		mLayoutNullResultPage = findViewById(R.id.null_result_page);
		mTvNullResultContent = (TextView) mLayoutNullResultPage
				.findViewById(R.id.no_result_content);
		// Only the text inside the no-result page is hidden, so an empty history shows that page
		// without its message.
		mTvNullResultContent.setVisibility(View.GONE);

		mIvSearchClear = (ImageView) findViewById(R.id.search_clear);
		mIvSearchClear.setOnClickListener(this);

		mLayoutTopSearch = (LinearLayout) findViewById(R.id.top_view_right_search_layout);
		mLayoutTopSearch.setOnClickListener(this);

		// 有输入内容时显示清除按钮
		mWatcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Uses the editor's current length rather than the callback arguments; typing "a"
				// gives length 1 and shows the icon, deleting it gives 0 and hides it.
				if (mEtSearchInput.getText().length() > 0) {
					mIvSearchClear.setVisibility(View.VISIBLE);
				} else {
					mIvSearchClear.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		};

		// 初始化布局
		mLayoutHeaderView = LayoutInflater.from(this).inflate(
				R.layout.search_list_header_view, null);
		mLayoutFooterView = LayoutInflater.from(this).inflate(
				R.layout.search_list_footer_view, null);
		mLayoutFooterView.setOnClickListener(this);
		mBtnClear = (Button) mLayoutFooterView
				.findViewById(R.id.search_footer_clear_history);
		mBtnClear.setOnClickListener(this);
		mEtSearchInput = (EditText) findViewById(R.id.search_input);
		mEtSearchInput.addTextChangedListener(mWatcher);
		mListData = new ArrayList<String>();
		initListData();

		mListView = (ListView) findViewById(R.id.search_result);
		// The header is added as not selectable, so taps on it never reach the item listener. The
		// footer is selectable and also has its own click listener.
		mListView.addHeaderView(mLayoutHeaderView, null, false);
		mListView.addFooterView(mLayoutFooterView, null, true);
		mListView.setHeaderDividersEnabled(true);
		mListView.setFooterDividersEnabled(false);
		mAdapter = new SearchAdapter(this, mListData);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				sendAnalyticsEvents(SearchActivity.this,
						getString(R.string.search_good_list));
				// The ListView wraps SearchAdapter to hold the header, so the wrapper's getItem is
				// used to account for the header offset in position.
				String content = (String) parent.getAdapter().getItem(position);
				Intent intent = new Intent(SearchActivity.this,
						GoodsListActivity.class);
				intent.putExtra("JUMP_FLAG_FROM_FLAG", "JUMP_FLAG_FROM_SEARCH");
				intent.putExtra("content", content);
				startActivity(intent);
				// Hides the keyboard using the window token of whichever view currently has focus.
				mImm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});

		setCurrentView();

		mDataModel = new SearchModel(this);

	}

	private void setCurrentView() {
		// A null or empty history hides the list and shows the no-result page; any history does the
		// reverse.
		if (mListData == null || mListData.size() <= 0) {
			mListView.setVisibility(View.GONE);
			mLayoutNullResultPage.setVisibility(View.VISIBLE);
		} else {
			mListView.setVisibility(View.VISIBLE);
			mLayoutNullResultPage.setVisibility(View.GONE);
		}
	}

	/**
	 * Clears the list first, so repeated calls never duplicate entries. For example, "shoes&bag"
	 * becomes ["shoes", "bag"], while null or "" leaves the list empty. String.split drops
	 * trailing empty pieces but keeps inner ones, so "a&&b" gives an empty middle entry.
	 */
	private void initListData() {
		mListData.clear();
		String history = mDataModel.getSearchHistory(mFilePath);
		if (history != null && history.length() > 0) {
			String[] temp = history.split("&");
			for (int i = 0; i < temp.length; i++) {
				mListData.add(temp[i]);
			}
		} else {
			return;
		}
	}

	/**
	 * Reloads history from storage on every return to this screen, then refreshes the adapter and
	 * switches the visible view.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		initListData();
		mAdapter.changeData(mListData);
		setCurrentView();
	}

	@Override
	public void onClick(View v) {
		// Stays empty for unmatched views, and the analytics event is still sent with it.
		String eventId = "";
		switch (v.getId()) {
		case R.id.search_clear:
			eventId = getString(R.string.search_clear_search);
			mEtSearchInput.setText("");
			mIvSearchClear.setVisibility(View.GONE);
			break;
		case R.id.top_view_right_search_layout:
			eventId = getString(R.string.search_search);
			String content = mEtSearchInput.getText().toString();
			// Text made only of spaces trims to "" and shows the toast instead of searching;
			// non-blank text is saved and sent untrimmed.
			if (content != null && !content.trim().equals("")) {
				mDataModel.saveSearchHistory(mFilePath, content);
				Intent intent = new Intent(this, GoodsListActivity.class);
				intent.putExtra("JUMP_FLAG_FROM_FLAG", "JUMP_FLAG_FROM_SEARCH");
				intent.putExtra("content", content);
				startActivity(intent);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				mImm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				// Clearing the input also fires the watcher, which hides the clear icon.
				mEtSearchInput.setText("");
			} else {
				ToastView toast = new ToastView(this, "搜索内容不能为空");
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
			break;
		case R.id.search_footer_clear_history:// 清空历史记录
			eventId = getString(R.string.search_clear_history);
			// Removes the history file, then rebuilds the list from whatever the model now returns
			// and updates the view to match.
			mDataModel.deleteFile(mFilePath + "/new.txt");
			initListData();
			mAdapter.changeData(mListData);
			setCurrentView();
			break;
		default:
			break;
		}
		sendAnalyticsEvents(this, eventId);
	}

}
