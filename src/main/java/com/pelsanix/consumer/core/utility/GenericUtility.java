package com.pelsanix.consumer.core.utility;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.TouchDelegate;
import android.view.View;

import com.pelsanix.consumer.components.CustomMessageDialog;

/**
 * Navigation and small view helpers shared by the screens.
 */
public class GenericUtility {
    /**
     * Added on every side of the view.
     */
    private static final int HIT_AREA_EXTRA_DP = 16;

    public static void ChangeActivity(Context context, Class<?> activity) {
        ChangeActivity(context, activity, null);
    }

    public static void ChangeActivity(Context context, Class<?> activity, Bundle bundle) {
        ChangeActivity(context, activity, bundle, 0);
    }

    /**
     * Starts the activity with the bundle as its extras; from a non-activity context it starts
     * in a new task, as Android requires.
     */
    public static void ChangeActivity(Context context, Class<?> activity, Bundle bundle, int flags) {
        Intent intent = new Intent(context, activity);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // A flags value of 0 adds nothing.
        intent.addFlags(flags);
        if (!(context instanceof Activity)) {
            // Android refuses startActivity from a non-activity context unless the intent has
            // FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Starts the activity as the only one in a new task (the back stack is cleared).
     */
    public static void ChangeActivityClearStack(Context context, Class<?> activity) {
        // FLAG_ACTIVITY_CLEAR_TASK only works together with FLAG_ACTIVITY_NEW_TASK.
        ChangeActivity(context, activity, null, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    }

    public static void ChangeActivityForResult(Activity activity, Class<?> target, Bundle bundle) {
        // Without a request code, the result comes back to onActivityResult under 0.
        ChangeActivityForResult(activity, target, bundle, 0);
    }

    public static void ChangeActivityForResult(Activity activity, Class<?> target, Bundle bundle, int requestCode) {
        Intent intent = new Intent(activity, target);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Draws a border of the given width (px) and colour around the view's background.
     */
    public static void setStroke(View view, int width, int color) {
        Drawable background = view.getBackground();
        // mutate keeps the new stroke from reaching other views that share this drawable's state;
        // any non-gradient background is replaced by a plain shape.
        GradientDrawable shape = background instanceof GradientDrawable ? (GradientDrawable) background.mutate() : new GradientDrawable();
        shape.setStroke(width, color);
        view.setBackground(shape);
    }

    /**
     * Shows a message that fades out and closes by itself.
     */
    public static void showMessageDialog(Context context, String message) {
        new CustomMessageDialog(context, message).show();
    }

    /**
     * Lets touches a little around the view count as touches on it (a TouchDelegate on its parent).
     */
    public static void increaseButtonHitArea(View view) {
        View parent = (View) view.getParent();
        // Posted so it runs after layout, when getHitRect returns the view's real bounds.
        parent.post(() -> {
            Rect rect = new Rect();
            view.getHitRect(rect);
            // 16 dp at density 3.0 is 48 px on each side.
            int extra = (int) (HIT_AREA_EXTRA_DP * view.getResources().getDisplayMetrics().density);
            rect.inset(-extra, -extra);
            // A parent holds only one TouchDelegate, so the last view set on this parent wins.
            parent.setTouchDelegate(new TouchDelegate(rect, view));
        });
    }
}
