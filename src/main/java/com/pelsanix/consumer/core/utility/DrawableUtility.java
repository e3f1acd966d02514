package com.pelsanix.consumer.core.utility;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import com.pelsanix.consumer.R;

/**
 * Rounded backgrounds for buttons and labels, chosen by a style id (an R.id value).
 */
public class DrawableUtility {

    public static Drawable getRoundedButton(Context context, int styleId) {
        int colour;
        // Any id not listed falls through to the gray style.
        if (styleId == R.id.blueButton) {
            colour = Color.rgb(0x1E, 0x88, 0xE5);
        } else if (styleId == R.id.adminRed || styleId == R.id.redButton) {
            colour = Color.rgb(0xD3, 0x2F, 0x2F);
        } else if (styleId == R.id.errorRoundedLabel) {
            // darker than the red buttons, and white text stays readable on it
            colour = Color.rgb(0xB7, 0x1C, 0x1C);
        } else if (styleId == R.id.deleteGray) {
            colour = Color.rgb(0x75, 0x75, 0x75);
        } else {
            // grayButton: white text stays readable on it
            colour = Color.rgb(0x61, 0x61, 0x61);
        }
        // 4 dp corners; see rounded for the pixel conversion.
        return rounded(context, colour, 4);
    }

    /**
     * The Smart Coach panel's background (R.id.roundedSmartCoachContainer).
     */
    public static Drawable getSmartCoachStyle(Context context, int styleId) {
        return rounded(context, Color.rgb(0xE3, 0xF2, 0xFD), 8); // light, under the layout's dark text
    }

    private static Drawable rounded(Context context, int colour, int radiusDp) {
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(colour);
        // Corners are given in dp: 4 dp at density 2.0 is 8 px.
        shape.setCornerRadius(radiusDp * context.getResources().getDisplayMetrics().density);
        return shape;
    }
}
