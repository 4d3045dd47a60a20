// Stand-in for the maxwin XListView (pull-to-refresh / load-more ListView, customised): the
// listener gets back the id it was registered with. setRefreshTime() takes no argument and formats
// the current time itself; as in the real list it only shows that time, and a refresh ends with
// stopRefresh(). The mechanics are in PullListView.
package cc.ewt.shop.external.maxwin.view;

import android.content.Context;
import android.util.AttributeSet;

public class XListView extends PullListView {

    public interface IXListViewListener {
        void onRefresh(int id);

        void onLoadMore(int id);
    }

    private IXListViewListener mListener;
    private int mListenerId;

    public XListView(Context context) {
        this(context, null);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setXListViewListener(IXListViewListener listener, int id) {
        mListener = listener;
        mListenerId = id;
    }

    public void setPullRefreshEnable(boolean enable) {
        enablePullRefresh(enable);
    }

    public void setPullLoadEnable(boolean enable) {
        enablePullLoad(enable);
    }

    public void setRefreshTime() {
        markRefreshTime();
    }

    public void stopRefresh() {
        endRefresh();
    }

    public void stopLoadMore() {
        endLoadMore();
    }

    @Override
    void notifyRefresh() {
        if (mListener != null) {
            mListener.onRefresh(mListenerId);
        }
    }

    @Override
    void notifyLoadMore() {
        if (mListener != null) {
            mListener.onLoadMore(mListenerId);
        }
    }
}
