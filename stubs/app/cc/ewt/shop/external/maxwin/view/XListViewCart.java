// Stand-in for the maxwin XListViewCart, the cart's variant of XListView (pull-to-refresh list,
// customised): same header/footer as XListView (mechanics in PullListView), plus sideways slides
// on a row. If the listener given to setXListViewListener is also a SlideListener, a horizontal
// drag or fling calls slideItemLeft/slideItemRight with the list-relative point where the drag
// started (what pointToPosition expects). Slides only happen in settle mode (setStatus(0)): in
// edit mode (2) the cart rows show their edit panel instead of the info panel that a slide
// toggles. As in XListView, setRefreshTime() only shows the time and stopRefresh() ends a refresh.
package cc.ewt.shop.external.maxwin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class XListViewCart extends PullListView {

    public interface IXListViewListenerCart {
        void onRefresh(int id);

        void onLoadMore(int id);
    }

    public interface SlideListener {
        void slideItemLeft(int x, int y);

        void slideItemRight(int x, int y);
    }

    private static final int STATUS_SETTLE = 0;

    private final int mTouchSlop;
    private IXListViewListenerCart mListener;
    private int mListenerId;
    private int mStatus = STATUS_SETTLE;

    private float mDownX;
    private float mDownY;
    /** The current gesture was found to be vertical, so it is no slide. */
    private boolean mVertical;
    private boolean mSliding;

    public XListViewCart(Context context) {
        this(context, null);
    }

    public XListViewCart(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setXListViewListener(IXListViewListenerCart listener, int id) {
        mListener = listener;
        mListenerId = id;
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

    /** 0 = settle mode, 2 = edit (delete) mode. */
    public void setStatus(int status) {
        mStatus = status;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        SlideListener slideListener = mListener instanceof SlideListener ? (SlideListener) mListener : null;
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mDownX = ev.getX();
            mDownY = ev.getY();
            mVertical = false;
            mSliding = false;
            break;
        case MotionEvent.ACTION_MOVE:
            if (!mSliding && !mVertical && slideListener != null && mStatus == STATUS_SETTLE) {
                float dx = Math.abs(ev.getX() - mDownX);
                float dy = Math.abs(ev.getY() - mDownY);
                if (dx > mTouchSlop && dx > 2 * dy) {
                    // From here on the gesture is a slide: the list and its rows get a cancel
                    // instead of the rest, so no click, long click or scroll follows.
                    mSliding = true;
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                } else if (dy > mTouchSlop) {
                    mVertical = true;
                }
            }
            if (mSliding) {
                return true;
            }
            break;
        case MotionEvent.ACTION_UP:
            if (mSliding) {
                mSliding = false;
                if (slideListener != null) {
                    if (ev.getX() < mDownX) {
                        slideListener.slideItemLeft((int) mDownX, (int) mDownY);
                    } else {
                        slideListener.slideItemRight((int) mDownX, (int) mDownY);
                    }
                }
                return true;
            }
            break;
        case MotionEvent.ACTION_CANCEL:
            if (mSliding) {
                mSliding = false;
                return true;
            }
            break;
        default:
            break;
        }
        return super.dispatchTouchEvent(ev);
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
