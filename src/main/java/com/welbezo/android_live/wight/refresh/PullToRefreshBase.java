/*
 * Wraps a child view made by createRefreshableView and turns a vertical drag on it into a refresh.
 * onInterceptTouchEvent takes over a gesture once the finger moves past the touch slop toward a
 * pull the child allows: down when isReadyForPullStart, up only in Mode.BOTH when
 * isReadyForPullEnd. onTouchEvent sizes the loading view with half the drag and, if that half
 * reaches mRefreshHeight on release, holds it there and calls the listener. This class never adds
 * mLoadingLayout itself; subclasses show it through setLoadingHeight, and onRefreshComplete must
 * be called to allow the next drag.
 */
package com.welbezo.android_live.wight.refresh;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Holds a refreshable view T. Dragging down while T is at its top (and, in Mode.BOTH, dragging up
 * while it is at its bottom) further than the loading view's height calls OnRefreshListener.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        PULL_FROM_START, BOTH
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnLastItemVisibleListener {
        void onLastItemVisible();
    }

    protected T mRefreshableView;
    protected LoadingLayout mLoadingLayout;
    protected OnLastItemVisibleListener mOnLastItemVisibleListener;
    private OnRefreshListener<T> mOnRefreshListener;
    private Mode mMode = Mode.PULL_FROM_START;
    /**
     * True from a release past the threshold until onRefreshComplete; while set, no new drag is
     * recognised.
     */
    private boolean mRefreshing;
    /**
     * Whether the current gesture belongs to this view rather than the child; reset on every down.
     */
    private boolean mBeingDragged;
    private float mDownY;
    private int mTouchSlop;
    // 松开即刷新的距离，也是刷新时头部的高度
    private int mRefreshHeight;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // 60 dp in pixels: at density 2.0 this is 120 px, so a 240 px finger move is needed to
        // refresh.
        mRefreshHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
        mLoadingLayout = new LoadingLayout(context);
        mRefreshableView = createRefreshableView(context, attrs);
        addView(mRefreshableView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    /** Shows the loading view at the given height (0 hides it). */
    protected abstract void setLoadingHeight(int height);

    public T getRefreshableView() {
        return mRefreshableView;
    }

    public ILoadingLayout getLoadingLayoutProxy() {
        return mLoadingLayout;
    }

    public void setMode(Mode mode) {
        mMode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
    }

    public void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
        mOnLastItemVisibleListener = listener;
    }

    public void onRefreshComplete() {
        mRefreshing = false;
        // Resets the label to the pull text so the next drag starts from it.
        mLoadingLayout.showLabel(mLoadingLayout.mPullLabel);
        setLoadingHeight(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mDownY;
                // Moves under the slop stay with the child, so taps and short scrolls still reach
                // it.
                if (!mRefreshing && Math.abs(dy) > mTouchSlop) {
                    // Re-evaluated on each move past the slop, so the choice follows the current
                    // direction from the down point.
                    mBeingDragged = dy > 0 ? isReadyForPullStart()
                            : mMode == Mode.BOTH && isReadyForPullEnd();
                }
                break;
        }
        // Returning true takes the rest of the gesture away from the child.
        return mBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float dy = ev.getY() - mDownY;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mBeingDragged = false;
                // Consuming the down makes later moves of this gesture come here when no child
                // took it.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mBeingDragged) {
                    // Runs the same slop and direction test when the gesture reached this view
                    // directly.
                    onInterceptTouchEvent(ev);
                }
                if (mBeingDragged) {
                    // Halving damps the pull: a 250 px finger move gives 125 px, which at a 120 px
                    // threshold shows the release label.
                    int distance = (int) Math.abs(dy) / 2;
                    mLoadingLayout.showLabel(distance >= mRefreshHeight ? mLoadingLayout.mReleaseLabel : mLoadingLayout.mPullLabel);
                    // Only a downward pull grows the loading view; an upward pull changes just the
                    // label.
                    if (dy > 0) {
                        setLoadingHeight(distance);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mBeingDragged) {
                    mBeingDragged = false;
                    // Float halving here: 239 px gives 119.5, below 120, so no refresh, matching
                    // the pull label shown during the move.
                    if (Math.abs(dy) / 2 >= mRefreshHeight) {
                        mRefreshing = true;
                        mLoadingLayout.showLabel(mLoadingLayout.mRefreshingLabel);
                        // Holds the loading view at the threshold height, whichever direction the
                        // drag went, until onRefreshComplete.
                        setLoadingHeight(mRefreshHeight);
                        if (mOnRefreshListener != null) {
                            mOnRefreshListener.onRefresh(this);
                        }
                    } else {
                        // A short pull snaps the loading view shut.
                        setLoadingHeight(0);
                    }
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * 下拉头部：提示文字、最后更新时间和图片
     */
    protected static class LoadingLayout extends LinearLayout implements ILoadingLayout {
        private TextView mLabelView, mTimeView;
        private ImageView mImageView;
        /**
         * Defaults until the setters replace them; the outer class reads these fields directly
         * when choosing what showLabel shows.
         */
        private CharSequence mPullLabel = "下拉刷新", mReleaseLabel = "松开刷新", mRefreshingLabel = "正在刷新...";

        LoadingLayout(Context context) {
            super(context);
            setGravity(Gravity.CENTER);
            mImageView = new ImageView(context);
            addView(mImageView);
            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(VERTICAL);
            texts.setGravity(Gravity.CENTER_HORIZONTAL);
            mLabelView = new TextView(context);
            mLabelView.setText(mPullLabel);
            mTimeView = new TextView(context);
            mTimeView.setVisibility(GONE);
            texts.addView(mLabelView);
            texts.addView(mTimeView);
            addView(texts);
        }

        // ListView measures a header row of height 0 as wrap_content: hold the row to the height it is given
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(getLayoutParams().height, MeasureSpec.EXACTLY));
        }

        void showLabel(CharSequence label) {
            mLabelView.setText(label);
        }

        @Override
        public void setPullLabel(CharSequence pullLabel) {
            // Only stored; the new text appears at the next showLabel call that uses it.
            mPullLabel = pullLabel;
        }

        @Override
        public void setRefreshingLabel(CharSequence refreshingLabel) {
            mRefreshingLabel = refreshingLabel;
        }

        @Override
        public void setReleaseLabel(CharSequence releaseLabel) {
            mReleaseLabel = releaseLabel;
        }

        @Override
        public void setLoadingDrawable(Drawable drawable) {
            mImageView.setImageDrawable(drawable);
        }

        @Override
        public void setLastUpdatedLabel(CharSequence label) {
            mTimeView.setText(label);
            // A null label hides the time line again.
            mTimeView.setVisibility(label == null ? GONE : VISIBLE);
        }

        @Override
        public void setTextTypeface(Typeface tf) {
            mLabelView.setTypeface(tf);
            mTimeView.setTypeface(tf);
        }
    }
}
