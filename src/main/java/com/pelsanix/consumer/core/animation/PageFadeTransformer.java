/*
 * Keeps each ViewPager page fixed in place and fades it according to how far it is from the
 * centre.
 */
package com.pelsanix.consumer.core.animation;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Pages cross-fade in place instead of sliding.
 */
public class PageFadeTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        // Shifting by minus position times width cancels the pager's own slide, so the page does
        // not move sideways.
        page.setTranslationX(-position * page.getWidth());
        // At position 0.25 the alpha is 0.75, and from one page away on it stays at 0.
        page.setAlpha(Math.max(0f, 1f - Math.abs(position)));
    }
}
