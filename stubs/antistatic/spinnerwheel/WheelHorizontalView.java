// Stand-in for the spinnerwheel library's WheelHorizontalView (antistatic.spinnerwheel), which is
// not served from Maven Central. Written from the app's callers; it reads no XML attributes.
package antistatic.spinnerwheel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import antistatic.spinnerwheel.adapters.AbstractWheelAdapter;

/**
 * The adapter's items in a row that scrolls sideways with the current item in the middle. A drag
 * lands on the item nearest the middle when the finger lifts; a tap on an item tells the clicking
 * listeners. While disabled the row neither scrolls nor reports taps.
 */
public class WheelHorizontalView extends AbstractWheel {

    private final HorizontalScrollView mScroller;
    private final LinearLayout mRow;
    private boolean mDragging;

    public WheelHorizontalView(Context context) {
        this(context, null);
    }

    public WheelHorizontalView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelHorizontalView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mScroller = new RowScroller(context);
        mScroller.setHorizontalScrollBarEnabled(false);
        mRow = new LinearLayout(context);
        mRow.setOrientation(LinearLayout.HORIZONTAL);
        mRow.setGravity(android.view.Gravity.CENTER_VERTICAL);
        mScroller.addView(mRow, new HorizontalScrollView.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(mScroller, new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void rebuildItems() {
        AbstractWheelAdapter adapter = getViewAdapter();
        int count = getItemsCount();
        for (int i = 0; i < count; i++) {
            View cachedView = i < mRow.getChildCount() ? mRow.getChildAt(i) : null;
            View item = adapter.getItem(i, cachedView, mRow, 0);
            if (item != cachedView) {
                if (cachedView != null) mRow.removeViewAt(i);
                mRow.addView(item, i);
            }
            final int index = i;
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    notifyItemClicked(index);
                }
            });
        }
        while (mRow.getChildCount() > count) mRow.removeViewAt(count);
    }

    @Override
    protected void scrollToCurrent(boolean animated) {
        View item = mRow.getChildAt(getCurrentItem());
        if (item == null) return;
        int x = item.getLeft() + item.getWidth() / 2 - mScroller.getWidth() / 2;
        if (animated) {
            mScroller.smoothScrollTo(x, 0);
        } else {
            mScroller.scrollTo(x, 0);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Half the width of space at both ends lets the first and the last item reach the middle.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (mRow.getPaddingLeft() != width / 2) mRow.setPadding(width / 2, 0, width / 2, 0);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The items' places are known only now.
        if (!mDragging) scrollToCurrent(false);
    }

    /**
     * The index of the item nearest the middle of the wheel.
     */
    private int getMiddleItem() {
        int middle = mScroller.getScrollX() + mScroller.getWidth() / 2;
        int nearest = getCurrentItem();
        int nearestDistance = Integer.MAX_VALUE;
        for (int i = 0; i < mRow.getChildCount(); i++) {
            View item = mRow.getChildAt(i);
            int distance = Math.abs(item.getLeft() + item.getWidth() / 2 - middle);
            if (distance < nearestDistance) {
                nearestDistance = distance;
                nearest = i;
            }
        }
        return nearest;
    }

    private class RowScroller extends HorizontalScrollView {
        private int mDownScrollX;

        RowScroller(Context context) {
            super(context);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            // An item may take the press, so the drag is measured from here.
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) mDownScrollX = getScrollX();
            return WheelHorizontalView.this.isEnabled() && super.onInterceptTouchEvent(ev);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            if (!WheelHorizontalView.this.isEnabled()) return false;
            boolean handled = super.onTouchEvent(ev);
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mDownScrollX = getScrollX();
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (!mDragging && getScrollX() != mDownScrollX) {
                        mDragging = true;
                        notifyScrollingStarted();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (mDragging) {
                        mDragging = false;
                        finishScrolling(getMiddleItem());
                    }
                    break;
            }
            return handled;
        }

        @Override
        public void fling(int velocityX) {
            // No fling: a released row lands on the item nearest the middle.
        }
    }
}
