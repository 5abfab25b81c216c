// Stand-in for the spinnerwheel library's AbstractWheel (antistatic.spinnerwheel), which is not
// served from Maven Central. The base of WheelHorizontalView, handed to the wheel's listeners;
// only the members the app calls.
package antistatic.spinnerwheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import antistatic.spinnerwheel.adapters.AbstractWheelAdapter;

/**
 * A wheel of the adapter's items with one current item. Moving the wheel by hand or with
 * setCurrentItem(index, true) tells the scrolling listeners; setCurrentItem(index) only jumps.
 */
public abstract class AbstractWheel extends FrameLayout {

    private AbstractWheelAdapter mViewAdapter;
    private int mCurrentItem;
    private final List<OnWheelScrollListener> mScrollingListeners = new ArrayList<>();
    private final List<OnWheelClickedListener> mClickingListeners = new ArrayList<>();

    private final DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            updateItems();
        }
    };

    public AbstractWheel(Context context) {
        super(context);
    }

    public AbstractWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbstractWheel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setViewAdapter(AbstractWheelAdapter viewAdapter) {
        if (mViewAdapter != null) mViewAdapter.unregisterDataSetObserver(mDataObserver);
        mViewAdapter = viewAdapter;
        if (mViewAdapter != null) mViewAdapter.registerDataSetObserver(mDataObserver);
        updateItems();
    }

    protected AbstractWheelAdapter getViewAdapter() {
        return mViewAdapter;
    }

    protected int getItemsCount() {
        return mViewAdapter != null ? mViewAdapter.getItemsCount() : 0;
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    /**
     * Jumps to the item without telling the scrolling listeners.
     */
    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    /**
     * With animated, the wheel scrolls to a new current item and tells the scrolling listeners
     * that it started and finished.
     */
    public void setCurrentItem(int index, boolean animated) {
        index = clamp(index);
        if (animated && index != mCurrentItem) {
            notifyScrollingStarted();
            finishScrolling(index);
        } else {
            mCurrentItem = index;
            scrollToCurrent(false);
        }
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        mScrollingListeners.add(listener);
    }

    public void addClickingListener(OnWheelClickedListener listener) {
        mClickingListeners.add(listener);
    }

    protected void notifyScrollingStarted() {
        for (OnWheelScrollListener listener : new ArrayList<>(mScrollingListeners)) {
            listener.onScrollingStarted(this);
        }
    }

    /**
     * Lands the wheel on the item and tells the scrolling listeners that it finished.
     */
    protected void finishScrolling(int index) {
        mCurrentItem = clamp(index);
        scrollToCurrent(true);
        for (OnWheelScrollListener listener : new ArrayList<>(mScrollingListeners)) {
            listener.onScrollingFinished(this);
        }
    }

    /**
     * A tap on an item; a disabled wheel ignores it.
     */
    protected void notifyItemClicked(int index) {
        if (!isEnabled()) return;
        for (OnWheelClickedListener listener : new ArrayList<>(mClickingListeners)) {
            if (index == mCurrentItem) {
                listener.onItemCurrentClicked(this, index);
            } else {
                listener.onItemClicked(this, index);
            }
        }
    }

    private void updateItems() {
        rebuildItems();
        mCurrentItem = clamp(mCurrentItem);
        scrollToCurrent(false);
    }

    private int clamp(int index) {
        int count = getItemsCount();
        if (count == 0) return index;
        return Math.max(0, Math.min(index, count - 1));
    }

    /**
     * Asks the adapter for every item's view again.
     */
    protected abstract void rebuildItems();

    /**
     * Brings the current item to the middle of the wheel.
     */
    protected abstract void scrollToCurrent(boolean animated);
}
