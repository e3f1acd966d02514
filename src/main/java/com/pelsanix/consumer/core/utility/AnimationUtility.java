package com.pelsanix.consumer.core.utility;

import android.animation.AnimatorListenerAdapter;
import android.animation.Animator;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.pelsanix.consumer.R;

/**
 * View animations, chiefly the loading overlay (the view R.id.progress_overlay of a screen).
 */
public class AnimationUtility {

    /**
     * Fades the activity's loading overlay in (View.VISIBLE, to the given alpha, in front of the
     * screen) or out (View.GONE, behind it). Screens without the overlay are left as they are.
     */
    public static void displayLoadingOverlay(Activity activity, int animationType, float alpha, int durationMillis) {
        // A null activity is tolerated the same way as a missing overlay.
        View viewOverlay = activity == null ? null : activity.findViewById(R.id.progress_overlay);
        if (viewOverlay == null)
            return;
        // Brought to the front while showing so it covers the screen, sent to the back while
        // hiding so it stops blocking content.
        if (animationType == View.VISIBLE)
            viewOverlay.bringToFront();
        else
            sendViewToBack(viewOverlay);
        animateView(viewOverlay, animationType, alpha, durationMillis);
    }

    /**
     * Moves the view behind its siblings.
     */
    public static void sendViewToBack(View view) {
        ViewGroup parent = view == null ? null : (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
            parent.addView(view, 0);
        }
    }

    /**
     * Fades the view to alpha (when made visible) or to 0 and then to the given visibility.
     */
    public static void animateView(View view, int toVisibility, float toAlpha, int duration) {
        boolean show = toVisibility == View.VISIBLE;
        if (show) {
            // Fading in always starts transparent; fading out starts from the current alpha.
            view.setAlpha(0);
        }
        // Kept visible during the animation even when hiding, so the fade can be seen.
        view.setVisibility(View.VISIBLE);
        view.animate()
                .setDuration(duration)
                .alpha(show ? toAlpha : 0)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The final visibility is applied only once the fade has finished.
                        view.setVisibility(toVisibility);
                    }
                });
    }
}
