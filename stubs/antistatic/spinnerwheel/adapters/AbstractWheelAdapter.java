// Stand-in for the spinnerwheel library's AbstractWheelAdapter (antistatic.spinnerwheel), which is
// not served from Maven Central. Only the members the app calls, plus the observer hook the wheel
// needs to rebuild its items on notifyDataChangedEvent().
package antistatic.spinnerwheel.adapters;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Hands a wheel its items' views.
 */
public abstract class AbstractWheelAdapter {

    private final DataSetObservable mObservable = new DataSetObservable();

    public abstract int getItemsCount();

    /**
     * Returns the view of the item at index. cachedView is the view this index had before (or
     * null) and may be reused; parent is the row the view goes into; flag is unused (always 0).
     */
    public abstract View getItem(int index, View cachedView, ViewGroup parent, int flag);

    public void registerDataSetObserver(DataSetObserver observer) {
        mObservable.registerObserver(observer);
    }

    public void unregisterDataSetObserver(DataSetObserver observer) {
        mObservable.unregisterObserver(observer);
    }

    /**
     * Makes every wheel showing this adapter ask for its items' views again.
     */
    protected void notifyDataChangedEvent() {
        mObservable.notifyChanged();
    }
}
