/*
 * Puts both touch handling and touch interception behind one flag. With the flag off, the pager
 * neither intercepts nor handles touches, so it never starts a swipe and the events go to its
 * children.
 */
package com.pelsanix.consumer.screens.session_details;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose swiping can be switched off (while the Smart Coach panel is open).
 */
public class SessionDetailViewPager extends ViewPager {
    private boolean pagingEnabled = true;

    public SessionDetailViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean enabled) {
        pagingEnabled = enabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The && short-circuits, so when disabled, super never sees the event and its drag
        // tracking gets nothing.
        return pagingEnabled && super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return pagingEnabled && super.onInterceptTouchEvent(event);
    }
}
