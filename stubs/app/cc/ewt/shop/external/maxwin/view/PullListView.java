// Part of the stand-in for the maxwin XListView pull-to-refresh list: the mechanics shared by
// XListView and XListViewCart (not public). A header row that is pulled down at the top of the
// list (refresh past its full height), and a footer "查看更多" row that loads more when tapped or
// when a scroll stops with it in view. Header and footer are built in code and are not
// selectable, so item clicks keep positions 1..n for the adapter's rows.
package cc.ewt.shop.external.maxwin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

abstract class PullListView extends ListView implements AbsListView.OnScrollListener {
    private static final float PULL_RESISTANCE = 1.8f;

    private final LinearLayout mHeader;
    private final TextView mHeaderText;
    private final TextView mFooterText;
    /** Height of the header text; pulling the header this far starts a refresh. */
    private final int mRowHeight;

    private boolean mPullRefreshEnabled = true;
    private boolean mPullLoadEnabled;
    private boolean mRefreshing;
    private boolean mLoading;
    private String mLastTime;
    private float mLastY = -1;

    PullListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRowHeight = (int) (50 * getResources().getDisplayMetrics().density);

        mHeaderText = new TextView(context);
        mHeaderText.setGravity(Gravity.CENTER);
        mHeader = new LinearLayout(context);
        mHeader.setGravity(Gravity.BOTTOM);
        // The list measures a header row of height 0 at its full height, so the pulled height is
        // set on the text inside it.
        mHeader.addView(mHeaderText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        updateHeaderText();
        addHeaderView(mHeader, null, false);

        mFooterText = new TextView(context);
        mFooterText.setGravity(Gravity.CENTER);
        mFooterText.setVisibility(View.GONE);
        mFooterText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        LinearLayout footer = new LinearLayout(context);
        footer.addView(mFooterText, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, mRowHeight));
        addFooterView(footer, null, false);

        super.setOnScrollListener(this);
    }

    /** Tells the listener to refresh. */
    abstract void notifyRefresh();

    /** Tells the listener to load more. */
    abstract void notifyLoadMore();

    void enablePullRefresh(boolean enable) {
        mPullRefreshEnabled = enable;
        if (!enable) {
            mRefreshing = false;
            setHeaderHeight(0);
        }
    }

    void enablePullLoad(boolean enable) {
        mPullLoadEnabled = enable;
        mLoading = false;
        mFooterText.setText("查看更多");
        mFooterText.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    /** Stores the current time as the last refresh time and ends the refreshing state. */
    void markRefreshTime() {
        storeRefreshTime();
        endRefresh();
    }

    /** Stores the current time as the last refresh time, shown in the header. */
    void storeRefreshTime() {
        mLastTime = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date());
        updateHeaderText();
    }

    void endRefresh() {
        mRefreshing = false;
        updateHeaderText();
        setHeaderHeight(0);
    }

    void endLoadMore() {
        mLoading = false;
        mFooterText.setText("查看更多");
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mLastY = ev.getRawY();
            break;
        case MotionEvent.ACTION_MOVE:
            if (mLastY == -1) {
                // The down event went to a row's child.
                mLastY = ev.getRawY();
            }
            float dy = ev.getRawY() - mLastY;
            mLastY = ev.getRawY();
            int height = mHeaderText.getLayoutParams().height;
            if (mPullRefreshEnabled && !mRefreshing && isAtTop() && (height > 0 || dy > 0)) {
                setHeaderHeight(height + (int) (dy / PULL_RESISTANCE));
                setSelection(0);
            }
            break;
        default:
            mLastY = -1;
            if (ev.getActionMasked() == MotionEvent.ACTION_UP && mPullRefreshEnabled && !mRefreshing
                    && mHeaderText.getLayoutParams().height >= mRowHeight) {
                mRefreshing = true;
                updateHeaderText();
                notifyRefresh();
            }
            setHeaderHeight(mRefreshing ? mRowHeight : 0);
            break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
            startLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    private void startLoadMore() {
        if (mPullLoadEnabled && !mLoading) {
            mLoading = true;
            mFooterText.setText("正在加载...");
            notifyLoadMore();
        }
    }

    private boolean isAtTop() {
        return getFirstVisiblePosition() == 0
                && (getChildCount() == 0 || getChildAt(0).getTop() >= getListPaddingTop());
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams params = mHeaderText.getLayoutParams();
        params.height = Math.max(height, 0);
        mHeaderText.setLayoutParams(params);
    }

    private void updateHeaderText() {
        String text = mRefreshing ? "正在刷新..." : "下拉刷新";
        if (mLastTime != null) {
            text += "\n上次刷新: " + mLastTime;
        }
        mHeaderText.setText(text);
    }
}
