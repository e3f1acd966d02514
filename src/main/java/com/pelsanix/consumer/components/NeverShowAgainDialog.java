/*
 * Shows a title-less dialog with OK, Cancel, a close icon and a checkbox for not showing it again.
 * Only OK reports, passing the checkbox state to the listener. Cancel and the close icon just
 * dismiss, so the caller learns nothing in those cases.
 */
package com.pelsanix.consumer.components;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.pelsanix.consumer.PelsaNixApplication;
import com.pelsanix.consumer.R;
import com.pelsanix.consumer.core.utility.DrawableUtility;
import com.pelsanix.consumer.core.utility.FontManager;

public class NeverShowAgainDialog extends Dialog {

    public interface INeverShowDialogListener {
        void onOkClicked(boolean dontShowAgain);
    }

    private TextView mCloseTextView;
    private Button mOkButton;
    private Button mCancelButton;
    private CheckBox mCheckBox;
    private INeverShowDialogListener mListener;
    /**
     * Mirrors the checkbox and starts false, so pressing OK without touching the box reports
     * false.
     */
    private boolean mNeverShowAgain = false;

    public NeverShowAgainDialog(@NonNull Context context, INeverShowDialogListener listener) {
        super(context);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.fragment_dont_show_again_dialog);

        mListener = listener;

        // The close icon is a glyph from an icon font loaded from assets. The text set below is
        // that glyph's string resource, so both steps are needed for the icon to render.
        Typeface font = FontManager.getTypeface(getContext(), "fonts/fontawesome-webfont.ttf");

        mCloseTextView = findViewById(R.id.surveyCloseIcon);
        mOkButton = findViewById(R.id.dontShowOkButton);
        mCancelButton = findViewById(R.id.dontShowCancelButton);
        mCheckBox = findViewById(R.id.checkBox);

        mCloseTextView.setText(PelsaNixApplication.getAppContext().getString(R.string.fa_close));

        mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Reads the state from the button, which matches isChecked, and stores it for
                // onOkPressed.
                setDontShowSurveyAgain(compoundButton.isChecked());
            }
        });

        mCloseTextView.setOnClickListener((view) -> dismiss());
        mOkButton.setOnClickListener((v) -> onOkPressed());
        mCancelButton.setOnClickListener((v) -> onCancelPressed());
        mCloseTextView.setTypeface(font);

        Window window = this.getWindow();
        if (window != null) {
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }

        mCancelButton.setBackground(DrawableUtility.getRoundedButton(context, R.id.deleteGray));
        mOkButton.setBackground(DrawableUtility.getRoundedButton(context, R.id.blueButton));
    }

    /**
     * Reports before dismissing; with a null listener the dialog still closes.
     */
    private void onOkPressed() {
        if (mListener != null) {
            mListener.onOkClicked(mNeverShowAgain);
        }

        dismiss();
    }

    /**
     * Closes with no callback, the same as the close icon.
     */
    private void onCancelPressed() {
        dismiss();
    }

    private void setDontShowSurveyAgain(boolean check) {
        mNeverShowAgain = check;
    }
}
