// Stand-in for the swipyrefreshlayout library's SwipyRefreshLayout
// (com.omadahealth.github.swipyrefreshlayout.library), which is not served from Maven Central.
// Built on androidx SwipeRefreshLayout for the pull at the top; it reads no XML attributes.
package com.omadahealth.github.swipyrefreshlayout.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * A refresh container that reports a pull down at the top of its content (TOP) and a pull up at
 * the bottom of it (BOTTOM), each only while its direction allows it.
 */
public class SwipyRefreshLayout extends SwipeRefreshLayout {

    public interface OnRefreshListener {
        void onRefresh(SwipyRefreshLayoutDirection direction);
    }

    /**
     * How far, in dp, the content must be pulled up past its end to ask for more.
     */
    private static final int BOTTOM_PULL_DP = 64;

    private OnRefreshListener mListener;
    private SwipyRefreshLayoutDirection mDirection = SwipyRefreshLayoutDirection.TOP;
    /**
     * SwipeRefreshLayout adds its spinner itself; the content comes after it.
     */
    private final int mOwnViews;
    private final float mBottomPullDistance;
    private float mPullStartY = -1;

    public SwipyRefreshLayout(Context context) {
        this(context, null);
    }

    public SwipyRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mOwnViews = getChildCount();
        mBottomPullDistance = BOTTOM_PULL_DP * context.getResources().getDisplayMetrics().density;
        super.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                notifyRefresh(SwipyRefreshLayoutDirection.TOP);
            }
        });
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    public void setDirection(SwipyRefreshLayoutDirection direction) {
        mDirection = direction;
    }

    @Override
    public boolean canChildScrollUp() {
        // A layout that takes no pull at the top never starts one.
        return mDirection == SwipyRefreshLayoutDirection.BOTTOM || super.canChildScrollUp();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mDirection != SwipyRefreshLayoutDirection.TOP && isEnabled() && !isRefreshing()) {
            watchBottomPull(ev);
        } else {
            mPullStartY = -1;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * The pull is measured from where the content last could scroll further down; lifting the
     * finger far enough above that point reports BOTTOM.
     */
    private void watchBottomPull(MotionEvent ev) {
        View content = getChildAt(mOwnViews);
        boolean atEnd = content != null && !content.canScrollVertically(1);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                if (!atEnd || mPullStartY < 0) mPullStartY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                if (atEnd && mPullStartY >= 0 && mPullStartY - ev.getY() > mBottomPullDistance) {
                    setRefreshing(true);
                    notifyRefresh(SwipyRefreshLayoutDirection.BOTTOM);
                }
                mPullStartY = -1;
                break;
            case MotionEvent.ACTION_CANCEL:
                mPullStartY = -1;
                break;
        }
    }

    private void notifyRefresh(SwipyRefreshLayoutDirection direction) {
        if (mListener != null) mListener.onRefresh(direction);
    }
}
