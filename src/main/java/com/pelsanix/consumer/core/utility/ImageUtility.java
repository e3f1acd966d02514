package com.pelsanix.consumer.core.utility;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;

/**
 * Drawable helpers.
 */
public class ImageUtility {

    /**
     * Gets a drawable and set the given colour as the tint with intrinsic boundaries
     */
    public static Drawable getColouredDrawable (Context context, @DrawableRes int drawableId, @ColorRes int colourId) {
        // Throws on a null drawable if the id cannot be resolved, since icon is used without a
        // check.
        // The drawable is mutated so the tint stays off its other uses, and the tinted wrapper is
        // what is returned.
        Drawable icon = DrawableCompat.wrap(ContextCompat.getDrawable(context, drawableId).mutate());
        DrawableCompat.setTint(
                icon,
                ContextCompat.getColor(context, colourId)
        );
        // Bounds are set so the drawable can be used directly in compound drawables or spans
        // without further sizing.
        icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
        return icon;
    }
}
