/*
 * Gives screens the offline handling of BaseActivity without its top bar, drawer or login
 * redirect. On each resume it registers with the application as connection listener and slides a
 * noInternetView banner in or out to match the offline state, reusing BaseActivity's offset and
 * duration. The banner is looked up in onPostCreate, so layouts without that id get no banner.
 * Offline dialogs always use the no-internet title and can force the activity to finish.
 */
package com.pelsanix.consumer.screens;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;

import com.pelsanix.consumer.BaseLocaleActivity;
import com.pelsanix.consumer.PelsaNixApplication;
import com.pelsanix.consumer.R;
import com.pelsanix.consumer.core.dependencyinjection.DependencyInjectionApplication;
import com.pelsanix.consumer.core.utility.LoggingUtility;
import com.pelsanix.consumer.core.utility.RetrofitUtility;

public abstract class BaseAuthActivity extends BaseLocaleActivity implements ConnectionReceiver.ConnectionReceiverListener {
    private View mInternetWarningView;
    private View mOfflineWarningOverlay;
    /**
     * Lets the first hide place the banner off screen at once; cleared after the first
     * showInternetWarning call.
     */
    private boolean mFirstAnimate = true;

    public BaseAuthActivity() {
        // Injection runs here, before any lifecycle callback.
        DependencyInjectionApplication.getComponent().inject(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Found after the subclass set its content view; null when the layout lacks
        // noInternetView, which makes showInternetWarning do nothing.
        mInternetWarningView = findViewById(R.id.noInternetView);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        mInternetWarningView = null;
    }

    @Override
    protected void onResume() {
        super.onResume();

        PelsaNixApplication.getInstance().setConnectionListener(this);
        // Matches the banner to the current offline state on every resume.
        showInternetWarning(RetrofitUtility.isOfflineModeOn(PelsaNixApplication.getAppContext()));
    }

    @Override
    public void onBackPressed() {
        // Back removes a recorded offline overlay first and only otherwise leaves the screen.
        if (mOfflineWarningOverlay != null) {
            removeOfflineWarning();
        }
        else {
            super.onBackPressed();
        }      
    }

    /**
     * Callback will be triggered when there is a change in
     * network connection
     */
    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        if (!isConnected) {
            LoggingUtility.write("## Network Connection Lost ##");
            showInternetWarning(true);
        }
        else {
            LoggingUtility.write("## Network Connection Re-Established ##");
            showInternetWarning(false);
        }
    }

    /**
     * Same slide logic as BaseActivity: showing animates to 0, hiding animates up by the view's
     * height and then sets it GONE, and a first-call hide jumps to the fixed offset.
     */
    private void showInternetWarning(boolean show) {
        if (show) {
            // Show & animate the internet warning.
            if (mInternetWarningView != null) {
                mInternetWarningView.setVisibility(View.VISIBLE);
                // Clearing the listener keeps a pending hide listener from setting the view GONE
                // after this show.
                mInternetWarningView
                        .animate()
                        .translationY(0f)
                        .setDuration(BaseActivity.NO_INTERNET_ANIMATION_DURATION)
                        .setListener(null);
            }
        }
        else {
            if (mInternetWarningView != null) {
                if (mFirstAnimate) {
                    // Hide the internet warning.
                    mInternetWarningView.setTranslationY(BaseActivity.NO_INTERNET_OFFSCREEN_Y);
                }
                else {
                    // Animate the internet warning.
                    mInternetWarningView
                            .animate()
                            .translationY(-mInternetWarningView.getHeight())
                            .setDuration(BaseActivity.NO_INTERNET_ANIMATION_DURATION)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);

                                    // Null check because onDestroy clears the reference while an
                                    // animation may still be running.
                                    if (mInternetWarningView != null) {
                                        mInternetWarningView.setVisibility(View.GONE);
                                        mInternetWarningView.animate().setListener(null);
                                    }
                                }
                            });
                }
            }
        }

        mFirstAnimate = false;
    }

    public void showOfflineWarning(boolean close) {
        showOfflineWarning(PelsaNixApplication.getAppContext().getString(R.string.warning_online_to_complete_action), close);
    }

    public void showOfflineWarning() {
        showOfflineWarning(PelsaNixApplication.getAppContext().getString(R.string.warning_online_to_complete_action), false);
    }

    public void showOfflineWarning(String message) {
        showOfflineWarning(message, false);
    }

    /**
     * With close true, back and outside taps cannot cancel the dialog and OK also finishes the
     * activity; otherwise OK only dismisses it.
     */
    public void showOfflineWarning(String message, boolean close) {
        AlertDialog alertDialog = new AlertDialog.Builder(this, R.style.CustomAlertTheme).create();

        alertDialog.setTitle(PelsaNixApplication.getAppContext().getString(R.string.warning_no_internet_connection));
        alertDialog.setMessage(message);
        if (close) {
            // The button must be pressed!
            alertDialog.setCancelable(false);
        }

        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
                (dialog, which) -> {
                    dialog.dismiss();
                    if (close) {
                        finish();
                    }
                });

        // Show the dialog!
        alertDialog.show();
    }

    public boolean isShowingOfflineWarning() {
        return mOfflineWarningOverlay != null;
    }

    /**
     * Does nothing when no overlay is recorded.
     */
    public void removeOfflineWarning() {
        ViewGroup contentView = findViewById(android.R.id.content);
        if (isShowingOfflineWarning()) {
            contentView.removeView(mOfflineWarningOverlay);
            mOfflineWarningOverlay = null;
        }
    }
}
