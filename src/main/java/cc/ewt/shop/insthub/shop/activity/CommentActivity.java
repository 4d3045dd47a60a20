/*
 * Shows the reviews for the product id passed as "id", with a header of good, middle and poor
 * rates. A CommentModel fetches the first page, and the adapter shares the model's commentList, so
 * each response only needs a refresh. Scrolling the outer view to its bottom asks the model for
 * the next page. Each response also rebuilds the header from the count extras of the launching
 * intent. A background thread then drives the three ring progress views.
 */
package cc.ewt.shop.insthub.shop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.ewt.shop.R;
import com.androidquery.callback.AjaxStatus;
import cc.ewt.shop.external.maxwin.view.XListView;
import cc.ewt.shop.insthub.BeeFramework.activity.BaseActivity;
import cc.ewt.shop.insthub.BeeFramework.model.BusinessResponse;
import cc.ewt.shop.insthub.BeeFramework.view.MyScrollView;
import cc.ewt.shop.insthub.BeeFramework.view.NRListView;
import cc.ewt.shop.insthub.BeeFramework.view.TasksCompletedView;
import cc.ewt.shop.insthub.shop.adapter.CommentAdapter;
import cc.ewt.shop.insthub.shop.model.CommentModel;
import cc.ewt.shop.insthub.shop.utils.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentActivity extends BaseActivity implements XListView.IXListViewListener,
BusinessResponse{

	private CommentModel commentModel;
	private CommentAdapter commentAdapter;
	private NRListView xlistView;
	private TextView title;
	private String id;
	private final int FETCH_COMMENT_LIST = 0x01;
	private Intent intent;
	private TextView tvGoodComment;
	private TextView tvMidComment;
	private TextView tvLowComment;
	private TextView goodCommentRate;
	/**
	 * These review fields first hold counts; after setHeadView the good, middle and poor ones hold
	 * percentages from 0 to 100.
	 */
	private float PCommentCount; //评价总数
	private float PGoodCommentCount;//好评数
	private float PMidCommentCount;//中评数
	private float PLowCommentCount;//差评数
	private LinearLayout nullPage;
	private TextView mTvNullPageContent;
	private MyScrollView mScrollView;//自定义控件
	private TasksCompletedView mGoodRateView;//自定义好评率旋转进度条
	private TasksCompletedView mMidRateView;//自定义中评率旋转进度条
	private TasksCompletedView mLowRateView;//自定义差评率旋转进度条

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment);
		mActivityName = getString(R.string.comment_activity_name); //Analytics 当前Activity名称

		nullPage = (LinearLayout)findViewById(R.id.null_pager);
		mTvNullPageContent = (TextView) nullPage.findViewById(R.id.no_result_content);
		tvGoodComment = (TextView) findViewById(R.id.good_comment_count);
		tvMidComment = (TextView) findViewById(R.id.mid_comment_count);
		tvLowComment = (TextView) findViewById(R.id.low_comment_count);

		mScrollView = (MyScrollView) findViewById(R.id.m_scroll_view);
		mGoodRateView = (TasksCompletedView) findViewById(R.id.mTasksView1);
		mMidRateView = (TasksCompletedView) findViewById(R.id.mTasksView2);
		mLowRateView = (TasksCompletedView) findViewById(R.id.mTasksView3);

		title = (TextView)findViewById(R.id.top_view_text);
		goodCommentRate =  (TextView)findViewById(R.id.good_comment_rate);
		xlistView = (NRListView)findViewById(R.id.comment_list);

		intent = getIntent();
		id = intent.getStringExtra("id");

		mTvNullPageContent.setText(getString(R.string.comment_no_data));

		commentModel = new CommentModel(this);
		commentModel.addResponseListener(this);
		// The first page and later pages use the same return type, so both go through the same
		// response path.
		commentModel.fetchCommentList(id,FETCH_COMMENT_LIST);

		// The adapter gets the model's own list, so new pages appear after notifyDataSetChanged
		// with no copying.
		commentAdapter = new CommentAdapter(this,commentModel.commentList,mImageLoader);
		xlistView.setAdapter(commentAdapter);
		// The list sits at full height in the scroll view, so scrolling to its bottom asks for the next page.
		mScrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
			@Override
			public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
				if (!v.canScrollVertically(1)) {
					onLoadMore(0);
				}
			}
		});
	}

	private void setHeadView(Intent intent) 
	{
		// Counts arrive as string extras; a missing total is treated as zero, and the header then
		// shows no counts.
		if (intent.getStringExtra("PCommentCount")!=null) {
			PCommentCount = Integer.parseInt(intent.getStringExtra("PCommentCount"));
		}else{
			PCommentCount = 0;
		}
		// With a non-zero total, all three count extras must be present and numeric, or parseInt
		// throws.
		if (PCommentCount != 0) {
			mScrollView.setVisibility(View.VISIBLE);
			// Example: 150 good out of 200 reviews gives 150 / 200 * 100 = 75.0.
			PGoodCommentCount = (float)Integer.parseInt(intent.getStringExtra("PGoodCommentCount"))/PCommentCount * 100;
			PMidCommentCount = (float)Integer.parseInt(intent.getStringExtra("PMidCommentCount"))/PCommentCount * 100;
			PLowCommentCount = (float)Integer.parseInt(intent.getStringExtra("PLowCommentCount"))/PCommentCount * 100;
			tvGoodComment.setText("好评数（" + intent.getStringExtra("PGoodCommentCount") + "）");
			tvMidComment.setText("中评数（" + intent.getStringExtra("PMidCommentCount") + "）");
			tvLowComment.setText("差评数（" + intent.getStringExtra("PLowCommentCount") + "）");	
		}
		title.setText(getString(R.string.gooddetail_commit));
		goodCommentRate.getPaint().setAntiAlias(true);
		goodCommentRate.getPaint().setFakeBoldText(true);
		// The percentage drawn with the fake-bold paint; with no reviews the field is still 0.
		goodCommentRate.setText(StringUtil.formatToPercent(PGoodCommentCount) + "%");

		mScrollView.smoothScrollTo(0, 20);
		new Thread(new Runnable() {

			public void run() {
				// Loops once per whole percent at 10 ms a step: 75% takes about 75 steps, roughly
				// 750 ms. Each step sets the three rings to their final values.
				while (mCurrentProgress < PGoodCommentCount) {
					mCurrentProgress++;
					mGoodRateView.setProgress((int) PGoodCommentCount);
					mMidRateView.setProgress((int) PMidCommentCount);
					mLowRateView.setProgress((int) PLowCommentCount);
					try {
						Thread.sleep(10);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}
	/**
	 * Field shared by every header thread and never reset, so once it reaches the good percentage,
	 * later threads end at once.
	 */
	private int mCurrentProgress=0;


	@Override
	public void onRefresh(int id) 
	{
	}

	@Override
	public void onLoadMore(int id) 
	{
		// Uses the field id, the product id, not the parameter; the scroll listener passes 0.
		commentModel.getCommentsMore(this.id, FETCH_COMMENT_LIST);
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status,
			int returnType) throws JSONException {
		if ( returnType == FETCH_COMMENT_LIST){
			// An empty list hides the scroll area and list and shows the no-data page.
			if(commentModel.commentList.size()<=0){
				mScrollView.setVisibility(View.GONE);
				xlistView.setVisibility(View.GONE);
				nullPage.setVisibility(View.VISIBLE);
			}
			// Runs on every response, including later pages, so the header is rebuilt and a new
			// thread starts each time.
			setHeadView(intent);
			commentAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(commentModel != null){
			commentModel.removeResponseListener(this);
		}
		if (xlistView != null) {
			// Detaching the adapter lets the list drop it before the field is cleared.
			xlistView.setAdapter(null);
			xlistView=null;
		}
	}
}
