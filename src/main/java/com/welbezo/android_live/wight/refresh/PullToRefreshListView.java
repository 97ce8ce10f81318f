/*
 * Lists rows under a pull-to-refresh frame whose loading view sits inside the list as its only
 * header row, so the list's positions run one ahead of the adapter's indices. PullToRefreshBase
 * sizes that header through setLoadingHeight and asks isReadyForPullStart and isReadyForPullEnd
 * whether a pull may begin at either end. The scroll callbacks share one flag: onScroll records
 * whether the last row is on screen, and onScrollStateChanged reads it to notify the last-item
 * listener.
 */
package com.welbezo.android_live.wight.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Pull-to-refresh ListView. The loading view is the list's one header row, so item positions
 * given to the OnItemClickListener are one past the adapter's indices.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> implements AbsListView.OnScrollListener {
    /**
     * Written on every onScroll and read only when scrolling settles, so it holds the state of the
     * latest scroll frame.
     */
    private boolean mLastItemVisible;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView lv = new ListView(context);
        lv.setId(android.R.id.list);
        // The header starts at height 0, so it takes no space until setLoadingHeight grows it.
        mLoadingLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
        // Passing false makes the header unselectable, so it cannot be tapped as a row.
        lv.addHeaderView(mLoadingLayout, null, false);
        lv.setOnScrollListener(this);
        return lv;
    }

    @Override
    protected boolean isReadyForPullStart() {
        View first = mRefreshableView.getChildAt(0);
        // With no child views the list counts as ready; otherwise the first position must be at
        // the top, not scrolled past its upper edge.
        return first == null || (mRefreshableView.getFirstVisiblePosition() == 0 && first.getTop() >= 0);
    }

    @Override
    protected boolean isReadyForPullEnd() {
        View last = mRefreshableView.getChildAt(mRefreshableView.getChildCount() - 1);
        // getCount includes the header, so with 20 adapter rows the last position checked is 20.
        return last == null || (mRefreshableView.getLastVisiblePosition() == mRefreshableView.getCount() - 1
                && last.getBottom() <= mRefreshableView.getHeight());
    }

    @Override
    protected void setLoadingHeight(int height) {
        // Changes the LayoutParams object set in createRefreshableView in place; requestLayout
        // makes the new height take effect.
        mLoadingLayout.getLayoutParams().height = height;
        mLoadingLayout.requestLayout();
    }

    public void setAdapter(ListAdapter adapter) {
        mRefreshableView.setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mRefreshableView.setOnItemClickListener(listener);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // totalItemCount includes the header; for example first 15 + visible 6 ≥ total 21 gives
        // true, and an empty count gives false.
        mLastItemVisible = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
    }

    // 滑动停止且最后一行可见时通知
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE && mLastItemVisible && mOnLastItemVisibleListener != null) {
            mOnLastItemVisibleListener.onLastItemVisible();
        }
    }
}
