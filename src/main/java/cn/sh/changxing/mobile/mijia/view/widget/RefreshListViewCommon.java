/*
 * Keeps two TextViews, made once in the constructor, as its header and footer page links, and
 * attaches or detaches them from the static page state held in PullToRefreshListViewCommonEntity.
 * Boolean flags track whether each link is attached and whether a load is in flight. A busy flag
 * blocks further requests of the same kind and keeps its loading text until the matching stop
 * call. The pull gesture is tracked alongside the list's own touch handling, which still receives
 * every event.
 */
package cn.sh.changxing.mobile.mijia.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.view.widget.entity.PullToRefreshListViewCommonEntity;

/**
 * 分页检索结果列表：不是第一页时顶部有“上一页”，不是最后一页时底部有“下一页”。
 * <p/>
 * 点击“上一页”或在列表顶部下拉后松开，通知onRefresh；点击“下一页”通知onLoadMore。
 * 加载结束后由画面调用stopRefresh/stopLoadMore恢复文字。
 */
public class RefreshListViewCommon extends ListView {

    /**
     * 翻页监听
     */
    public interface LbsListViewListener {
        /** 加载上一页 */
        void onRefresh();

        /** 加载下一页 */
        void onLoadMore();
    }

    /** 下拉超过该距离(dip)松开即加载上一页 */
    private static final int PULL_DISTANCE_DIP = 60;

    private LbsListViewListener mListener;
    private final TextView mHeaderView;
    private final TextView mFooterView;
    private boolean mHeaderShown = false;
    private boolean mFooterShown = false;
    /**
     * Off by default, so no footer is added unless this is enabled before setHeaderFooterView
     * runs.
     */
    private boolean mPullLoadEnable = false;
    private boolean mRefreshing = false;
    private boolean mLoadingMore = false;
    /**
     * Y of the current touch's down event, or -1 between touches, so moves without a recorded down
     * are ignored.
     */
    private float mDownY = -1;
    /**
     * True while the pull is past the threshold; the header then shows the release prompt.
     */
    private boolean mPullReady = false;

    public RefreshListViewCommon(Context context) {
        this(context, null);
    }

    public RefreshListViewCommon(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHeaderView = createPageView(context);
        mHeaderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startRefresh();
            }
        });
        mFooterView = createPageView(context);
        mFooterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
    }

    /**
     * 是否允许加载下一页
     */
    public void setPullLoadEnable(boolean enable) {
        // Takes effect at the next setHeaderFooterView call.
        mPullLoadEnable = enable;
    }

    public void setLbsListViewListener(LbsListViewListener listener) {
        mListener = listener;
    }

    /**
     * 按公用页码状态重新放置“上一页”“下一页”，在设定新数据前调用
     */
    public void setHeaderFooterView() {
        // Links are removed before being re-added, so each is attached at most once.
        if (mHeaderShown) {
            removeHeaderView(mHeaderView);
            mHeaderShown = false;
        }
        if (mFooterShown) {
            removeFooterView(mFooterView);
            mFooterShown = false;
        }
        if (!PullToRefreshListViewCommonEntity.mIsFirstPage) {
            // Passed as not selectable, so the list does not treat it as an item; taps are handled
            // by the view's own click listener.
            addHeaderView(mHeaderView, null, false);
            mHeaderShown = true;
        }
        if (mPullLoadEnable && !PullToRefreshListViewCommonEntity.mIsLastPage) {
            addFooterView(mFooterView, null, false);
            mFooterShown = true;
        }
        resetHeaderText();
        resetFooterText();
    }

    /**
     * 上一页加载结束
     */
    public void stopRefresh() {
        mRefreshing = false;
        resetHeaderText();
    }

    /**
     * 下一页加载结束
     */
    public void stopLoadMore() {
        mLoadingMore = false;
        resetFooterText();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mDownY = ev.getY();
            mPullReady = false;
            break;
        case MotionEvent.ACTION_MOVE:
            // 只有“上一页”显示在顶部时下拉才有效
            if (mHeaderShown && !mRefreshing && getFirstVisiblePosition() == 0 && mDownY >= 0) {
                float pullDistance = ev.getY() - mDownY;
                // Example: at density 2 the threshold is 120px, so a finger 130px below its down
                // point readies the load.
                boolean ready = pullDistance > PULL_DISTANCE_DIP
                        * getResources().getDisplayMetrics().density;
                // The text changes only when the threshold is crossed, not on every move.
                if (ready != mPullReady) {
                    mPullReady = ready;
                    mHeaderView.setText(ready ? getContext().getString(R.string.refresh_list_release_to_load)
                            : getPreviousPageText());
                }
            }
            break;
        case MotionEvent.ACTION_UP:
            // Releasing past the threshold starts loading, whereas a cancel below only restores
            // the page text.
            if (mPullReady) {
                mPullReady = false;
                startRefresh();
            }
            mDownY = -1;
            break;
        case MotionEvent.ACTION_CANCEL:
            if (mPullReady) {
                mPullReady = false;
                resetHeaderText();
            }
            mDownY = -1;
            break;
        default:
            break;
        }
        // Every event still goes to ListView, so normal scrolling continues during a pull.
        return super.onTouchEvent(ev);
    }

    private void startRefresh() {
        // Ignored while loading or with no listener, so repeated taps or pulls give one request.
        if (mRefreshing || mListener == null) {
            return;
        }
        mRefreshing = true;
        mHeaderView.setText(R.string.refresh_list_loading);
        mListener.onRefresh();
    }

    private void startLoadMore() {
        if (mLoadingMore || mListener == null) {
            return;
        }
        mLoadingMore = true;
        mFooterView.setText(R.string.refresh_list_loading);
        mListener.onLoadMore();
    }

    private void resetHeaderText() {
        // While loading, the loading text stays, even when setHeaderFooterView calls this.
        if (!mRefreshing) {
            mHeaderView.setText(getPreviousPageText());
        }
    }

    private void resetFooterText() {
        if (!mLoadingMore) {
            // 页码从0开始，下一页显示为第(mCurrentPage + 2)页
            mFooterView.setText(getContext().getString(R.string.refresh_list_next_page,
                    PullToRefreshListViewCommonEntity.mCurrentPage + 2));
        }
    }

    /**
     * Example: on page index 2 (the third page) the header names page 2 and the footer names page
     * 4.
     */
    private String getPreviousPageText() {
        // 页码从0开始，上一页显示为第mCurrentPage页
        return getContext().getString(R.string.refresh_list_previous_page,
                PullToRefreshListViewCommonEntity.mCurrentPage);
    }

    private TextView createPageView(Context context) {
        TextView view = new TextView(context);
        // 14dip of padding on every side, truncated to pixels.
        int padding = (int) (14 * context.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.parseColor("#54ce8b"));
        // ListView.LayoutParams, so the list can use them directly when the view is added as a
        // header or footer.
        view.setLayoutParams(new ListView.LayoutParams(ListView.LayoutParams.MATCH_PARENT,
                ListView.LayoutParams.WRAP_CONTENT));
        return view;
    }
}
