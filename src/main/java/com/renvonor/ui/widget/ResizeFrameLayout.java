/*
 * Reports two layout events to optional callbacks: the end of each measure pass, with the specs
 * the parent passed in, and each size change, with the new and old sizes. Each callback runs after
 * the FrameLayout has done its own work, so children are already measured and the new size is
 * already set when it fires. Each listener is a single slot: setting one replaces the last, and
 * setting null stops the reports.
 */
package com.renvonor.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A FrameLayout that tells when it has been measured and when its size changes (the soft keyboard
 * opening or closing under adjustResize).
 */
public class ResizeFrameLayout extends FrameLayout {
    private OnMeasureEndListener onMeasureEndListener;
    private OnResizeListener onResizeListener;

    public interface OnMeasureEndListener {
        void onMeasureEnd(int widthMeasureSpec, int heightMeasureSpec);
    }

    public interface OnResizeListener {
        void onResize(int w, int h, int oldw, int oldh);
    }

    public ResizeFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnMeasureEndListener(OnMeasureEndListener listener) {
        onMeasureEndListener = listener;
    }

    public void setOnResizeListener(OnResizeListener listener) {
        onResizeListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Super runs first so that getMeasuredWidth and getMeasuredHeight already hold the result
        // when the listener runs.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (onMeasureEndListener != null) {
            onMeasureEndListener.onMeasureEnd(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The view calls this only when its size really differs; on the first layout oldw and oldh
        // are 0.
        super.onSizeChanged(w, h, oldw, oldh);
        if (onResizeListener != null) {
            onResizeListener.onResize(w, h, oldw, oldh);
        }
    }
}
