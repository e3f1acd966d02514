/*
 * Shows a full-screen, title-less consent dialog that cannot be cancelled. Its body text carries a
 * tappable privacy policy link that opens a WebviewDialog. The constructor picks one of two flows
 * from the age flag. Adults tick the data-use checkbox, which enables the accept button, and may
 * also tick marketing. Under-age users instead enter a parent or guardian email, which is checked
 * on every change and again on submit. When the caller says parental agreement is already pending,
 * an email-sent view replaces that form. Each outcome is reported through IGDPRListener, and
 * dismiss drops the listener so nothing fires after closing.
 */
package com.pelsanix.consumer.components;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelsanix.consumer.R;
import com.pelsanix.consumer.core.utility.DrawableUtility;
import com.pelsanix.consumer.core.utility.ValidationHelper;

public class GDPRModal extends Dialog {

    /**
     * Callbacks for the three outcomes: adult acceptance with the marketing choice, the parent
     * email to send, and a request to recheck agreements while waiting.
     */
    public interface IGDPRListener {
        void onGDPRAccepted(boolean isMarketingChecked);
        void onSendParentEmail(String parentEmailAddress);
        void doAgreementsRefresh();
    }

    /**
     * Both start false and change only through the checkbox listeners; mIsTCAgreed alone decides
     * whether the accept button is enabled.
     */
    private boolean mIsMarketingChecked = false;
    private boolean mIsTCAgreed = false;
    private boolean mIsUnderAge;
    private boolean mIsAwaitingParentalAgreement;
    private IGDPRListener mListener;
    private TextView mContentTextView, mUnderSixteenTextView, mTitleText, mCompleteMessageText;
    private TextView mTermsConditionsLabel, mMarketingLabel, mParentEmailErrorLabel;
    private EditText mParentEmailInput;
    private View mOverSixteenContainer, mUnderSixteenContainer, mCompleteContainer;
    private CheckBox mTermsConditionsCheckbox, mMarketingCheckbox;
    private Button mAcceptButton, mSubmitEmailButton, mRefreshButton;
    private ProgressBar mProgressBar;

    public GDPRModal(@NonNull Context context, boolean isUnderAge, boolean isAwaitingParentalAgreement, String privacyUrl, IGDPRListener listener) {
        super(context);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.fragment_gdpr_modal);

        mListener = listener;
        mIsUnderAge = isUnderAge;
        mIsAwaitingParentalAgreement = isAwaitingParentalAgreement;

        mTitleText = findViewById(R.id.gdprTitleTextView);
        mAcceptButton = findViewById(R.id.gdprAcceptButton);
        mContentTextView = findViewById(R.id.gdprContentTextView);
        mOverSixteenContainer = findViewById(R.id.gdprOverSixteenContainer);
        mUnderSixteenTextView = findViewById(R.id.gdprUnderSixteenText);
        mSubmitEmailButton = findViewById(R.id.gdprSubmitEmailButton);
        mUnderSixteenContainer = findViewById(R.id.gdprUnderSixteenContainer);
        mParentEmailInput = findViewById(R.id.gdprParentEmailInput);
        mTermsConditionsCheckbox = findViewById(R.id.gdprTermsConditionsCheckbox);
        mMarketingCheckbox = findViewById(R.id.gdprMarketingCheckbox);
        mTermsConditionsLabel = findViewById(R.id.gdprTermsConditionsLabel);
        mMarketingLabel = findViewById(R.id.gdprMarketingLabel);
        mParentEmailErrorLabel = findViewById(R.id.gdprParentEmailErrorText);
        mCompleteContainer = findViewById(R.id.gdprCompleteContainer);
        mCompleteMessageText = findViewById(R.id.gdprCompleteMessageText);
        mRefreshButton = findViewById(R.id.gdprRefreshButton);
        mProgressBar = findViewById(R.id.gdprProgressBar);

        mAcceptButton.setOnClickListener((v) -> gdprAccepted());

        mSubmitEmailButton.setOnClickListener((v) -> sendParentEmailAddress());

        mRefreshButton.setOnClickListener((v) -> refreshAgreements());

        mTitleText.setText("Privacy Policy Update");

        mContentTextView.append("This is an update on our privacy practices relating to your use of Pelsanix by Catapult. We (Catapult) have updated our ");
        // The span runs a Runnable that opens privacyUrl in a WebviewDialog built with the
        // constructor's context; the URL is captured by the lambda when the text is built.
        mContentTextView.append(getSpanLink("privacy policy", () -> {
            WebviewDialog wv = new WebviewDialog(context, privacyUrl);
            wv.show();
        }));
        // Without LinkMovementMethod the privacy policy span would show but ignore taps.
        makeLinksFocusable(mContentTextView);
        mContentTextView.append(" to give you more information about the personal data we collect about you as a user of Pelsanix by Catapult, how we use that data and your rights in respect of your data." +
                " We want to assure you that we comply with data privacy standards and are committed to keeping your data secure.");
        mContentTextView.append("\n\nYour data is collected and used by Catapult to assist you in your monitoring and performance as an athlete. Your performance data may be shared with team mates and " +
                "friends on the Pelsanix platform, and as part of the Pelsanix community features such as our Team of the Week function.");
        mContentTextView.append(getSpannedString("<br/><br/><b>Importantly, we can only collect process and use your data if you provide your explicit consent below " +
                "(which you can opt-out of at any point in the future by notifying us in accordance with the instructions set out in the Privacy Policy or by <u>emailing privacy@company.example</u>).</b>"));

        // Under-age users never see the checkboxes or the accept button, so their only way forward
        // is the parent email submit.
        if (mIsUnderAge) {

            mOverSixteenContainer.setVisibility(View.GONE);
            mAcceptButton.setVisibility(View.GONE);
            mUnderSixteenContainer.setVisibility(View.VISIBLE);

            mUnderSixteenTextView.append("As you are under 16 years of age your parent or guardian needs to provide their consent to our " +
                    "collection and use of your personal data as a Pelsanix user. Please enter the email address of your parent or guardian so we can seek their consent.");

            // Runs validation on every change, so the error label follows the current text rather
            // than waiting for the submit button.
            mParentEmailInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    showEmailValidation(s.toString());
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @Override
                public void afterTextChanged(Editable s) {}
            });

            // Shows a Done action on the keyboard; sending still goes through the submit button.
            mParentEmailInput.setImeOptions(EditorInfo.IME_ACTION_DONE);

        }
        else {
            mUnderSixteenContainer.setVisibility(View.GONE);
            mOverSixteenContainer.setVisibility(View.VISIBLE);
            mAcceptButton.setVisibility(View.VISIBLE);

            mTermsConditionsLabel.append("I am happy for Catapult to collect and use my personal data in connection with my use of Pelsanix by Catapult (as detailed more fully in the Privacy Policy)");
            mMarketingLabel.append("Yes I would like to receive marketing communications regarding Catapult Sports products, services and events. I know I can unsubscribe at any time by emailing ");
            mMarketingLabel.append(getSpannedString("<u>privacy@company.example</u>"));
        }

        mTermsConditionsCheckbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            mIsTCAgreed = isChecked;
            updateAcceptButton();
        });

        mMarketingCheckbox.setOnCheckedChangeListener((buttonView, isChecked) -> mIsMarketingChecked = isChecked);

        // Sets the initial half-transparent, disabled state, because the checkbox starts unticked
        // and its listener has not fired yet.
        updateAcceptButton();

        // The error label and the email-sent view start hidden in both flows; only
        // showEmailSentMessage reveals the email-sent view.
        mParentEmailErrorLabel.setVisibility(View.GONE);
        mCompleteContainer.setVisibility(View.GONE);

        Window window = this.getWindow();
        if ( window != null ) {
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }

        // Neither back nor an outside touch closes the dialog, so the user must act on one of its
        // buttons.
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);

        mAcceptButton.setBackground(DrawableUtility.getRoundedButton(context, R.id.blueButton));
        mSubmitEmailButton.setBackground(DrawableUtility.getRoundedButton(context, R.id.blueButton));

        // When the parent email was already sent, skips straight to the waiting message instead of
        // asking for the address again.
        if (mIsUnderAge && mIsAwaitingParentalAgreement) {
            showEmailSentMessage();
        }
    }

    /**
     * Reachable only while the accept button is enabled, that is with the data-use box ticked, so
     * only the marketing choice needs passing.
     */
    private void gdprAccepted() {
        if (mListener != null) {
            mListener.onGDPRAccepted(mIsMarketingChecked);
        }
        dismiss();
    }

    /**
     * Validates again on submit, so a field whose text never changed still shows the error and
     * blocks sending; on success the listener gets the raw text and the dialog closes.
     */
    private void sendParentEmailAddress() {

        String parentEmailAddress = mParentEmailInput.getText().toString();

        if (showEmailValidation(parentEmailAddress)) {
            mListener.onSendParentEmail(parentEmailAddress);
            dismiss();
        }

    }

    /**
     * Shows progress and disables the refresh button at half alpha before asking the listener to
     * reload, so repeated taps cannot queue more refreshes.
     */
    private void refreshAgreements() {
        if (mListener != null) {
            mProgressBar.setVisibility(View.VISIBLE);
            mRefreshButton.setAlpha(0.5f);
            mRefreshButton.setEnabled(false);
            mListener.doAgreementsRefresh();
        }
    }

    /**
     * Clearing the listener after closing means no stored callback can reach the caller again, and
     * the dialog no longer holds the caller's object.
     */
    @Override
    public void dismiss() {
        super.dismiss();

        mListener = null;
    }

    private void updateAcceptButton() {
        mAcceptButton.setAlpha(mIsTCAgreed ? 1f : 0.5f);
        mAcceptButton.setEnabled(mIsTCAgreed);
    }

    /**
     * Shrinks the window from full height to content height, since only the short message remains,
     * then swaps the email form for the completion view.
     */
    private void showEmailSentMessage() {

        Window window = getWindow();

        if (window != null){
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.WRAP_CONTENT);
        }

        mUnderSixteenContainer.setVisibility(View.GONE);
        mCompleteContainer.setVisibility(View.VISIBLE);
        mTitleText.setText("Email has been sent");
        mCompleteMessageText.setText("You will not be able to access this account until it has been verified by your parent or guardian.");
        mCompleteMessageText.append(getSpannedString("<br><br>If you are having any issues, you can contact us at <u>privacy@company.example</u>"));

    }

    /**
     * Adapts a Runnable to the click listener that makeLinkSpan expects; the clicked view is
     * ignored.
     */
    private SpannableString getSpanLink(String str, Runnable r) {

        return makeLinkSpan(str, v -> r.run());
    }

    /**
     * Installs LinkMovementMethod only when the view has no movement method or one of another
     * kind, and only if its linksClickable flag is set.
     */
    private void makeLinksFocusable(TextView tv) {
        MovementMethod m = tv.getMovementMethod();
        if ((m == null) || !(m instanceof LinkMovementMethod)) {
            if (tv.getLinksClickable()) {
                tv.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }
    }

    /**
     * One clickable span covers the whole text, from 0 to its length, so a tap anywhere on the
     * phrase triggers the listener.
     */
    private SpannableString makeLinkSpan(CharSequence text, View.OnClickListener listener) {
        SpannableString link = new SpannableString(text);
        link.setSpan(new GDPRModal.ClickableString(listener), 0, text.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return link;
    }

    private static class ClickableString extends ClickableSpan {

        private View.OnClickListener mListener;

        public ClickableString(View.OnClickListener listener) {
            mListener = listener;
        }

        @Override
        public void onClick(View widget) { mListener.onClick(widget); }

    }

    private Spanned getSpannedString(String fullString) {
        return Html.fromHtml(fullString);
    }

    /**
     * Returns whether the address passes ValidationHelper and keeps the error label in step:
     * hidden when valid, shown with its message when not. Both the text watcher and the submit
     * button rely on it.
     */
    private boolean showEmailValidation(String parentEmailAddress) {
        if (ValidationHelper.isEmailValid(parentEmailAddress)) {
            mParentEmailErrorLabel.setVisibility(View.GONE);
            return true;
        }
        else {
            mParentEmailErrorLabel.setVisibility(View.VISIBLE);
            mParentEmailErrorLabel.setText("Invalid email address");
            return false;
        }
    }
}
