/*
 * Shows a full-screen dialog, which back press and outside touches cannot close, promoting a shop
 * link and reporting the user's choice to an IPlayrModalListener. The constructor fills in the
 * title, description and button text, and tints the word holding a '%' in the upper-cased title
 * pink. The done button passes the link through onShopLinkPressed, which drops repeat taps within
 * two seconds and leaves the dialog open. The close icon and the no-thanks text both go through
 * onCancelPressed, which notifies the listener and then dismisses. The dismiss override clears the
 * listener, so no listener call follows a dismissal.
 */
package com.pelsanix.consumer.components;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.pelsanix.consumer.PelsaNixApplication;
import com.pelsanix.consumer.R;
import com.pelsanix.consumer.core.utility.DrawableUtility;
import com.pelsanix.consumer.core.utility.FontManager;

/**
 * Modal component offering a Google Play shop link
 */

public class PlayrAdModal extends Dialog {

    /**
     * Gets the link and cancel callbacks; dismiss sets it to null, after which both click handlers
     * skip it.
     */
    private IPlayrModalListener mListener;
    private Button mDoneButton;
    private TextView mCloseTextView;
    private TextView mNoThanksTextView;
    private TextView mTitleTextView;
    private TextView mDescriptionTextView;

    /**
     * Milliseconds that must pass between two shop-link taps that are passed on.
     */
    private final int BUTTON_PRESS_WAIT_TIME = 2000;
    /**
     * elapsedRealtime of the last tap that was passed on; 0 until the first one.
     */
    private long mLastButtonClickedTime = 0;

    public PlayrAdModal(@NonNull Context context, String shopLink, String title, String description, String buttonText,
                        IPlayrModalListener listener) {
        super(context);

        // Android requires a window feature to be requested before content is set, so this must
        // stay above setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.fragment_playr_ad);

        this.mListener = listener;

        Typeface font = FontManager.getTypeface(getContext(), "fonts/fontawesome-webfont.ttf");

        mDoneButton = findViewById(R.id.playrAdDoneButton);
        mDoneButton.setOnClickListener(view -> {
            onShopLinkPressed(shopLink);
        });

        mCloseTextView = findViewById(R.id.playrAdCloseIcon);
        // The close text is a glyph from a string resource; it shows as an icon only once the icon
        // typeface set below is applied.
        mCloseTextView.setText(PelsaNixApplication.getAppContext().getString(R.string.fa_close));
        mCloseTextView.setOnClickListener(view -> {
            onCancelPressed();
        });
        mCloseTextView.setTypeface(font);

        mNoThanksTextView = findViewById(R.id.playrAdNoThanksTextView);
        mNoThanksTextView.setOnClickListener(view -> onCancelPressed());

        mTitleTextView = findViewById(R.id.playrAdTitleTextView);
        mDescriptionTextView = findViewById(R.id.playrAdDescriptionTextView);

        String newTitle = title.toUpperCase();

        // Highlight the word containing '%' in pink
        int pinkWordStartIdx = newTitle.indexOf('%');
        // Only a '%' after the first character starts a highlight; a title that has none, or
        // starts with one, is set as plain text.
        if(pinkWordStartIdx > 0) {
            // The search for the closing space starts two characters past the '%', so a word right
            // after it is tinted too: in "GET 50% OFF NOW" the '%' is at 6, the search starts at 8
            // and finds the space at 11.
            int pinkWordEndIdx = newTitle.indexOf(' ', pinkWordStartIdx + 2);
            // Searching back from the '%' finds the space before its word, and the span includes
            // that space: 3 in the example, so " 50% OFF" is pink.
            int pinkSpanStartIdx = newTitle.lastIndexOf(' ', pinkWordStartIdx);
            // With no space before the '%', the tint starts at the first character.
            if (pinkSpanStartIdx < 0) {
                pinkSpanStartIdx = 0;
            }
            // With no later space, the tint runs to the end of the title.
            if (pinkWordEndIdx < 0) {
                pinkWordEndIdx = newTitle.length();
            }

            Spannable newSpan = new SpannableString(newTitle);

            // The end index is exclusive, and EXCLUSIVE_EXCLUSIVE keeps text inserted at either
            // edge from taking the colour.
            newSpan.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.playr_pink)), pinkSpanStartIdx, pinkWordEndIdx, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            mTitleTextView.setText(newSpan, TextView.BufferType.SPANNABLE);
        } else {
            mTitleTextView.setText(newTitle);
        }

        mDescriptionTextView.setText(description);
        mDoneButton.setText(buttonText);

        Window window = this.getWindow();

        if(window != null) {
            // The window fills the screen with a transparent background, so only the layout's own
            // views are drawn over what lies behind.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }

        // The only ways out are the close icon and the no-thanks text; the done button leaves the
        // dialog open.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        mDoneButton.setBackground(DrawableUtility.getRoundedButton(context, R.id.blueButton));
    }

    /**
     * Interface to listener of playr modal
     */
    public interface IPlayrModalListener {
        /**
         * Gets the shop link on each done tap that passes the two-second check.
         */
        void onPlayStoreLinkPressed(String link);
        /**
         * Called before the dialog dismisses itself on close or no-thanks.
         */
        void onCancel();
    }

    /**
     * Method to attempt to open Google Play store
     *
     * @param shopLink shop link passed to the listener
     */
    private void onShopLinkPressed(String shopLink) {
        // Without a listener a tap does nothing, and the timestamp is not updated.
        if(mListener != null) {
            // Example: taps at 10000 and 11500 ms differ by 1500, under 2000, so the second is
            // dropped; a tap at 12100 differs by 2100 from the first and is passed on.
            if (SystemClock.elapsedRealtime() - mLastButtonClickedTime < BUTTON_PRESS_WAIT_TIME) {
                return;
            }
            // The time is recorded before the listener runs, so taps made while the callback works
            // are also dropped.
            mLastButtonClickedTime = SystemClock.elapsedRealtime();
            mListener.onPlayStoreLinkPressed(shopLink);
        }
    }

    /**
     * Method to handle cancel modal
     */
    private void onCancelPressed() {
        if(mListener != null) {
            mListener.onCancel();
        }
        // Dismisses after notifying, because the dismiss override clears the listener.
        dismiss();
    }

    /**
     * Override to clean local fields
     */
    @Override
    public void dismiss() {
        super.dismiss();

        // Runs after super.dismiss, dropping the listener and two view references; the other view
        // fields stay set.
        mListener = null;
        mDoneButton = null;
        mCloseTextView = null;
    }
}
