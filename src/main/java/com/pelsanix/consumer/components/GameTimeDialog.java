/*
 * Shows a bottom sheet for editing the two halves of a game. Each half has a start time, picked
 * with CustomTimePicker, and a duration in minutes, picked from a BottomDialogSelector list. Edits
 * stay in the dialog's fields and are reported only when Done is tapped, as onGameTimesSelected
 * followed by onDismissed; any other close reports only onDismissed. Changing the first half's
 * start or duration pushes the second half's start forward so the halves never overlap. The first
 * half's start is limited to the session's start and end clock times.
 */
package com.pelsanix.consumer.components;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.pelsanix.consumer.R;
import com.pelsanix.consumer.core.models.DialogModel;
import com.pelsanix.consumer.core.utility.DateUtility;
import com.pelsanix.consumer.core.utility.NumericUtility;

import java.util.Calendar;
import java.util.LinkedList;

public class GameTimeDialog extends Dialog {

    public interface OnGameTimeSelectedListener {
        void onGameTimesSelected(long firstHalfStartTime, int firstHalfDuration, long secondHalfStartTime, int secondHalfDuration);
        void onDismissed();
    }

    private OnGameTimeSelectedListener mListener;
    private TextView mFirstStartTimeLabel, mFirstDurationLabel, mSecondStartTimeLabel, mSecondDurationLabel, mTitleLabel, mDoneLabel;
    private Context mContext;

    /**
     * The duration list runs from HALF_DURATION_INTERVAL to HALF_DURATION_MAX inclusive, which
     * gives 1 to 60 minutes in 60 entries.
     */
    private final int HALF_DURATION_MAX = 60;
    private final int HALF_DURATION_INTERVAL = 1;

    private long mFirstStartTime, mSecondStartTime;
    private int mFirstDuration, mSecondDuration;
    /**
     * Session bounds in epoch milliseconds; only their hour and minute are used, as limits for the
     * first half's start picker.
     */
    private long mSessionStartTime, mSessionEndTime;

    public GameTimeDialog(@NonNull Context context, int themeId, String title, long firstStart, int firstDuration, long secondStart, int secondDuration, long sessionStartTime, long sessionEndTime) {
        super(context, themeId);

        setContentView(R.layout.fragment_game_time_dialog);

        mTitleLabel = findViewById(R.id.dialogGameTimeTitle);
        mDoneLabel = findViewById(R.id.dialogDoneLabel);
        mFirstStartTimeLabel = findViewById(R.id.dialogFirstStartTimeLabel);
        mSecondStartTimeLabel = findViewById(R.id.dialogSecondStartTimeLabel);
        mFirstDurationLabel = findViewById(R.id.dialogFirstDurationLabel);
        mSecondDurationLabel = findViewById(R.id.dialogSecondDurationLabel);

        mContext = context;
        mFirstStartTime = firstStart;
        mSecondStartTime = secondStart;
        mFirstDuration = firstDuration;
        mSecondDuration = secondDuration;
        mSessionStartTime = sessionStartTime;
        mSessionEndTime = sessionEndTime;

        // If building a label fails, the error is printed and the label keeps its layout text, so
        // the dialog still opens.
        try {
            mFirstDurationLabel.setText(String.valueOf(mFirstDuration) + " " + mContext.getString(R.string.system_mins));
            mSecondDurationLabel.setText(String.valueOf(mSecondDuration) + " " + mContext.getString(R.string.system_mins));
        } catch(Exception e) {
            e.printStackTrace();
        }

        Calendar calendar = DateUtility.getCalendar();
        calendar.setTimeInMillis(mFirstStartTime);
        mFirstStartTimeLabel.setText(DateUtility.getDateFormat("HH:mm").format(calendar.getTime()));

        calendar.setTimeInMillis(mSecondStartTime);
        mSecondStartTimeLabel.setText(DateUtility.getDateFormat("HH:mm").format(calendar.getTime()));

        // Computed once and captured by the click handler below, so the first-half limits stay at
        // the session times passed to the constructor.
        Calendar sessionStart = DateUtility.getCalendar();
        sessionStart.setTimeInMillis(mSessionStartTime);

        Calendar sessionEnd = DateUtility.getCalendar();
        sessionEnd.setTimeInMillis(mSessionEndTime);

        findViewById(R.id.dialogFirstStartTimeContainer).setOnClickListener((v) -> {

            // Starts from the current first-half start, so the picked hour and minute replace only
            // the time of day and keep its date.
            Calendar firstHalfStart = DateUtility.getCalendar();
            firstHalfStart.setTimeInMillis(mFirstStartTime);

            CustomTimePicker timePicker = new CustomTimePicker(context, R.style.Bottom_Dialog_Slide_Right_Theme, mContext.getString(R.string.session_admin_start_time), firstHalfStart.get(Calendar.HOUR_OF_DAY), firstHalfStart.get(Calendar.MINUTE));
            timePicker.setMin(sessionStart.get(Calendar.HOUR_OF_DAY), sessionStart.get(Calendar.MINUTE));
            timePicker.setMax(sessionEnd.get(Calendar.HOUR_OF_DAY), sessionEnd.get(Calendar.MINUTE));
            timePicker.show();
            // Order matters: the new start is stored before updateSecondHalfIfNeeded reads it to
            // move the second half.
            timePicker.setOnTimeSelectedListener((hour, minute) -> {
                firstHalfStart.set(Calendar.HOUR_OF_DAY, hour);
                firstHalfStart.set(Calendar.MINUTE, minute);
                mFirstStartTime = firstHalfStart.getTimeInMillis();
                updateSecondHalfIfNeeded();
                mFirstStartTimeLabel.setText(DateUtility.getDateFormat("HH:mm").format(firstHalfStart.getTime()));
            });

        });
        findViewById(R.id.dialogFirstDurationContainer).setOnClickListener((v) -> {

            // The list is rebuilt from the current duration each time so that value is shown as
            // selected; the chosen item's id is the new duration in minutes.
            BottomDialogSelector dialog = new BottomDialogSelector(context, R.style.Bottom_Dialog_Slide_Right_Theme, mContext.getString(R.string.session_admin_first_half_duration), getDurationIntervalsList(mFirstDuration), true, new BottomDialogAdapter.OnItemSelectedListener() {
                @Override
                public void onItemSelected(DialogModel model) {

                    mFirstDuration = model.getId();

                    try {
                        mFirstDurationLabel.setText(String.valueOf(mFirstDuration) + " " + mContext.getString(R.string.system_mins));
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                    // A longer first half can run past the second half's start, so the second
                    // start is pushed to the new first-half end.
                    updateSecondHalfIfNeeded();

                }

                @Override
                public void onDismissed() {

                }
            });
            dialog.show();

        });
        findViewById(R.id.dialogSecondStartTimeContainer).setOnClickListener((v) -> {

            Calendar secondHalfStart = DateUtility.getCalendar();
            secondHalfStart.setTimeInMillis(mSecondStartTime);

            // The second half can't start before the first half ends
            Calendar firstHalfEnd = DateUtility.getCalendar();
            // Example: a first half starting at 14:00 and lasting 45 minutes gives a minimum
            // second start of 14:45.
            firstHalfEnd.setTimeInMillis(mFirstStartTime + NumericUtility.getMillisFromMinutes(mFirstDuration));

            CustomTimePicker timePicker = new CustomTimePicker(context, R.style.Bottom_Dialog_Slide_Right_Theme, mContext.getString(R.string.session_admin_start_time), secondHalfStart.get(Calendar.HOUR_OF_DAY), secondHalfStart.get(Calendar.MINUTE));
            // Only a minimum is set here, so the session end does not limit the second half's
            // start.
            timePicker.setMin(firstHalfEnd.get(Calendar.HOUR_OF_DAY), firstHalfEnd.get(Calendar.MINUTE));
            timePicker.show();
            timePicker.setOnTimeSelectedListener((hour, minute) -> {
                secondHalfStart.set(Calendar.HOUR_OF_DAY, hour);
                secondHalfStart.set(Calendar.MINUTE, minute);

                mSecondStartTime = secondHalfStart.getTimeInMillis();
                mSecondStartTimeLabel.setText(DateUtility.getDateFormat("HH:mm").format(secondHalfStart.getTime()));

            });


        });
        findViewById(R.id.dialogSecondDurationContainer).setOnClickListener((v) -> {

            BottomDialogSelector dialog = new BottomDialogSelector(context, R.style.Bottom_Dialog_Slide_Right_Theme, mContext.getString(R.string.session_admin_second_half_duration), getDurationIntervalsList(mSecondDuration), true, new BottomDialogAdapter.OnItemSelectedListener() {
                @Override
                public void onItemSelected(DialogModel model) {

                    mSecondDuration = model.getId();

                    try {
                        mSecondDurationLabel.setText(String.valueOf(mSecondDuration) + " " + mContext.getString(R.string.system_mins));
                    } catch(Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onDismissed() {

                }
            });
            dialog.show();

        });


        mTitleLabel.setText(title);
        mDoneLabel.setOnClickListener((v) -> dismissDialog());

        Window window = this.getWindow();
        if (window != null) {
            this.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.BOTTOM);
        }
        // An outside touch closes through dismiss, so the listener gets onDismissed but not the
        // edited times.
        this.setCanceledOnTouchOutside(true);

    }

    private void updateSecondHalfIfNeeded() {
        // Moves the second start to exactly the first half's end when it is at or before that end.
        // Example: a 14:00 start with 45 minutes ends at 14:45, so a second start of 14:30 becomes
        // 14:45 and its label is redrawn, while 15:00 is left alone.
        if (mSecondStartTime <= mFirstStartTime + NumericUtility.getMillisFromMinutes(mFirstDuration)) {
            mSecondStartTime = mFirstStartTime + NumericUtility.getMillisFromMinutes(mFirstDuration);
            mSecondStartTimeLabel.setText(DateUtility.getDateFormat("HH:mm").format(mSecondStartTime));
        }
    }

    /**
     * Handler for Done: reports all four values, then dismiss adds onDismissed, so the listener
     * sees the times before the dismissal notice.
     */
    private void dismissDialog() {

        if (mListener != null) {
            mListener.onGameTimesSelected(mFirstStartTime, mFirstDuration, mSecondStartTime, mSecondDuration);
        }

        dismiss();

    }

    /**
     * Runs for every close path, including Done and outside touches; a null listener is skipped.
     */
    @Override
    public void dismiss() {
        super.dismiss();

        // Notify listener that dialog has been dismissed
        if (mListener != null) {
            mListener.onDismissed();
        }
    }

    public void setOnGameTimeSelectedListener(OnGameTimeSelectedListener listener) {
        mListener = listener;
    }

    /** Private Helper Functions **/

    private LinkedList<DialogModel> getDurationIntervalsList(int intervalSelected) {
        // Builds one DialogModel per minute value, using the value as both id and label, and marks
        // the entry equal to intervalSelected. A current value outside 1 to 60 leaves nothing
        // marked. Example: 45 gives 60 entries with only the forty-fifth selected.
        LinkedList<DialogModel> intervalsList = new LinkedList<>();
        for (int i = HALF_DURATION_INTERVAL; i <= HALF_DURATION_MAX; i++) {
            DialogModel model = new DialogModel(i, String.valueOf(i), i == intervalSelected);
            intervalsList.add(model);
        }

        return intervalsList;
    }

}
