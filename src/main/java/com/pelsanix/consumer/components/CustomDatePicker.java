/*
 * Bottom-anchored dialog holding a DatePicker and a done label. The picker's change callback
 * copies each new date into mYear, mMonth and mDayOfMonth. Tapping done hands those values to the
 * listener set through setOnDateSelectedListener and then dismisses. Touching outside closes the
 * dialog without any callback.
 */
package com.pelsanix.consumer.components;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.TextView;

import com.pelsanix.consumer.R;

/**
 * Custom date dialog to allow date selection
 */
public class CustomDatePicker extends Dialog {
    private TextView mTitleLabel;
    private TextView mDoneLabel;
    private DatePicker mDatePicker;
    private OnDateSelectedListener mListener;

    /**
     * These start as the constructor's date and then track the picker. The month follows
     * DatePicker's zero-based numbering, so 0 is January.
     */
    private int mYear;
    private int mMonth;
    private int mDayOfMonth;

    public interface OnDateSelectedListener {
        void onDateSelected(int year, int month, int dayOfMonth);
    }

    public CustomDatePicker(@NonNull Context context, String title, int year, int month, int dayOfMonth) {
        super(context, R.style.Bottom_Dialog_Theme);
        setContentView(R.layout.fragment_custom_date_picker);

        mTitleLabel = findViewById(R.id.dateDialogTitle);
        mDatePicker = findViewById(R.id.dateDialogDatePicker);
        mDoneLabel = findViewById(R.id.dateDialogDoneLabel);

        mYear = year;
        mMonth = month;
        mDayOfMonth = dayOfMonth;

        mTitleLabel.setText(title);
        mDatePicker.init(mYear, mMonth, mDayOfMonth, (view, pickedYear, pickedMonth, pickedDayOfMonth) -> {
            mYear = pickedYear;
            mMonth = pickedMonth;
            mDayOfMonth = pickedDayOfMonth;
        });

        mDoneLabel.setOnClickListener(view -> doneSelected());

        Window window = getWindow();

        if(window != null){
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.BOTTOM);
        }

        setCanceledOnTouchOutside(true);
    }

    @Override
    public void onStop() {
        super.onStop();

        // The picker reference is cleared here, so setMaxDate and setMinDate throw
        // NullPointerException once the dialog has stopped.
        mDatePicker = null;
        mListener = null;
        mDoneLabel = null;
        mTitleLabel = null;
    }

    private void doneSelected() {
        // Without a listener, done only closes the dialog.
        if (mListener != null) {
            mListener.onDateSelected(mYear, mMonth, mDayOfMonth);
        }

        dismiss();
    }

    /**
     * Takes milliseconds since the epoch, as DatePicker does, and restricts which dates the user
     * can scroll to.
     */
    public void setMaxDate(long maxDate) {
        mDatePicker.setMaxDate(maxDate);
    }

    public void setMinDate(long minDate) {
        mDatePicker.setMinDate(minDate);
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        mListener = listener;
    }
}
