/*
 * Bottom-anchored 24-hour time picker dialog that keeps the chosen time inside optional bounds set
 * by setMin and setMax. Every change from the picker is checked against the bounds. An accepted
 * time becomes the selection, and a rejected one is undone by writing the last accepted time back
 * to the picker. The listener hears the current selection on each change, and the done label only
 * dismisses.
 */
package com.pelsanix.consumer.components;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.TimePicker;

import com.pelsanix.consumer.R;

public class CustomTimePicker extends Dialog {
    private TextView mTitleLabel;
    private TextView mDoneLabel;
    private OnTimeSelectedListener mListener;
    private TimePicker mTimePicker;

    /**
     * -1 and 25:60 lie outside any picker time, so until setMin or setMax is called every hour and
     * minute passes the checks.
     */
    private int mMinHour = -1;
    private int mMinMinute = -1;

    private int mMaxHour = 25;
    private int mMaxMinute = 60;

    private int mSelectedHour = 0;
    private int mSelectedMinute = 0;

    public interface OnTimeSelectedListener {
        void onTimeSelected(int hour, int minute);
    }

    public CustomTimePicker(@NonNull Context context, int themeResId, String title, int hour, int minute) {
        super(context, themeResId);
        setContentView(R.layout.fragment_custom_time_picker);

        mTitleLabel = findViewById(R.id.timeDialogTitle);
        mTimePicker = findViewById(R.id.timeDialogTimePicker);
        mDoneLabel = findViewById(R.id.timeDialogDoneLabel);

        mSelectedHour = hour;
        mSelectedMinute = minute;

        mTitleLabel.setText(title);

        setTimePickerTime(mSelectedHour, mSelectedMinute);
        mTimePicker.setIs24HourView(true);
        mTimePicker.setOnTimeChangedListener( new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hour, int minute) {
                // With a minimum of 9:30, picking 9:15 fails because the hour equals the minimum
                // and 15 is below 30, while 10:05 passes on the hour alone; the maximum check
                // mirrors this.
                boolean greaterThanMin = (hour >= mMinHour) && (hour != mMinHour || minute >= mMinMinute);
                boolean lessThanMax = (hour <= mMaxHour) && (hour != mMaxHour || minute <= mMaxMinute);
                boolean acceptSelection = greaterThanMin && lessThanMax;

                if (acceptSelection) {
                    mSelectedHour = hour;
                    mSelectedMinute = minute;
                }

                // Ensures the current time doesn't change even if it's out of bound.
                setTimePickerTime(mSelectedHour, mSelectedMinute);

                // Called even for a rejected change, with the previous accepted time.
                if (mListener != null) {
                    mListener.onTimeSelected(mSelectedHour, mSelectedMinute);
                }
            }
        });

        mDoneLabel.setOnClickListener(view -> dismiss());

        Window window = getWindow();
        if(window != null){
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.BOTTOM);
        }

        setCanceledOnTouchOutside(true);
    }

    public void setOnTimeSelectedListener(CustomTimePicker.OnTimeSelectedListener listener) {
        mListener = listener;
    }

    /**
     * Bounds affect only later changes; the time already shown is not rechecked.
     */
    public void setMin(int hour, int minute) {
        mMinHour = hour;
        mMinMinute = minute;
    }

    public void setMax(int hour, int minute) {
        mMaxHour = hour;
        mMaxMinute = minute;
    }

    @SuppressWarnings("deprecation")
    private void setTimePickerTime(int hour, int minute) {
        // setHour and setMinute exist from API 23; older versions use the deprecated setters.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mTimePicker.setHour(hour);
            mTimePicker.setMinute(minute);
        } else {
            mTimePicker.setCurrentHour(hour);
            mTimePicker.setCurrentMinute(minute);
        }
    }
}
