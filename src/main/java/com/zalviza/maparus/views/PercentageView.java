/*
 * Draws a horizontal bar for a whole-number percentage, made of a background strip, a filled
 * portion up to the value and a narrow full-height thumb at its end, all as plain rectangles with
 * no touch handling. Colours and the 4dp padding and thumb width are resolved once at
 * construction. onSizeChanged stores the size that onDraw uses, and setPercentage stores the value
 * and requests a redraw.
 */
package com.zalviza.maparus.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.zalviza.maparus.R;

/**
 * Simple thumb seek bar that doesn't support interactions
 */
public class PercentageView extends View {

    private final Paint mThumbPaint = new Paint();
    private final Paint mBackgroundPaint = new Paint();
    private final Paint mProgressPaint = new Paint();

    private int mPercentage;
    private float mPadding;
    private float mWidthThumb;
    private float mHalfWidthThumb;
    private int mWidth;
    private int mHeight;

    public PercentageView(Context context) {
        this(context, null);
    }

    public PercentageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        int thumbColor = getResources().getColor(R.color.font);
        mThumbPaint.setColor(thumbColor);
        mThumbPaint.setStyle(Paint.Style.FILL);

        int backgroundColor = getResources().getColor(R.color.percentage_background);
        mBackgroundPaint.setColor(backgroundColor);
        mBackgroundPaint.setStyle(Paint.Style.FILL);

        int progressColor = getResources().getColor(R.color.percentage_progress);
        mProgressPaint.setColor(progressColor);
        mProgressPaint.setStyle(Paint.Style.FILL);

        // Vertical inset applied to the background and progress strips only; the thumb ignores it
        // and spans the full height.
        mPadding = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 4, getContext().getResources()
                        .getDisplayMetrics());

        mWidthThumb = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 4, getContext().getResources()
                        .getDisplayMetrics());
        // Both strips start and end half a thumb in from the view's sides, so the thumb's centre
        // can reach either end without being cut off.
        mHalfWidthThumb = mWidthThumb / 2F;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        mWidth = w;
        mHeight = h;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Background
        canvas.drawRect(mHalfWidthThumb, mPadding, mWidth - mHalfWidthThumb, mHeight - mPadding, mBackgroundPaint);

        // Progress
        float widthPercentage = (mWidth - mWidthThumb) / 100F;
        // Example: width 208px and thumb 8px give 2px per percent; at 50 the thumb centre is
        // 2*50+4 = 104, mid-view, and at 100 it is 204, so the thumb's right edge lands on 208.
        // The value is used as given, so anything outside 0 to 100 moves x past the strip's ends.
        float x = widthPercentage * mPercentage + mHalfWidthThumb;
        canvas.drawRect(mHalfWidthThumb, mPadding, x, mHeight - mPadding, mProgressPaint);

        // Thumb
        canvas.drawRect(x - mHalfWidthThumb, 0, x + mHalfWidthThumb, mHeight, mThumbPaint);
    }

    public int getPercentage() {
        return mPercentage;
    }

    public void setPercentage(int percentage) {
        // invalidate schedules onDraw so the new value appears; no range check is made here.
        mPercentage = percentage;
        invalidate();
    }
}
