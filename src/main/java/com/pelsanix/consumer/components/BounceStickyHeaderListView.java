/*
 * Sticky-header list that caps vertical overscroll at a fixed distance in density-independent
 * pixels. Each constructor stores the context and converts the cap to pixels once. overScrollBy
 * then substitutes that pixel cap for whatever vertical limit the framework passes.
 */
package com.pelsanix.consumer.components;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Sticky header list view with a limited vertical overscroll bounce
 */
public class BounceStickyHeaderListView extends StickyListHeadersListView {
    private static final int MAX_Y_OVERSCROLL_DISTANCE = 100;

    private Context mContext;
    private int mMaxYOverscrollDistance;

    public BounceStickyHeaderListView(Context context) {
        super(context);
        mContext = context;
        initBounceListView();
    }

    public BounceStickyHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initBounceListView();
    }

    public BounceStickyHeaderListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initBounceListView();
    }

    private void initBounceListView() {
        final DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        final float density = metrics.density;

        // Scales by screen density, so on a display with density 2.0 the cap is 200 px; the cast
        // truncates any fraction.
        mMaxYOverscrollDistance = (int) (MAX_Y_OVERSCROLL_DISTANCE * density);
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        // Only the vertical limit is replaced; the horizontal limit and every other argument pass
        // through unchanged.
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, mMaxYOverscrollDistance, isTouchEvent);
    }
}
