/*
 * Makes a GridView take the full height of all its rows instead of scrolling inside a bounded
 * height.
 */
package com.zalviza.maparus.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * GridView with infinite height
 */
public class WrappedGridView extends GridView {

    public WrappedGridView(Context context) {
        super(context);
    }

    public WrappedGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WrappedGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // MEASURED_SIZE_MASK is the largest size a measure spec can carry, so with AT_MOST the
        // grid measures every row instead of the height its parent offered.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(MEASURED_SIZE_MASK,
                                MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Stores the measured height in the layout params so later layout passes keep it; this
        // needs the view to already have layout params from a parent.
        getLayoutParams().height = getMeasuredHeight();
    }
}
