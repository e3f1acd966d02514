/*
 * Steps the user through a survey's questions one at a time, each answered with an integer rating
 * on a SeekBar, and hands the filled-in SurveyResponse to an ISurveyListener. The questions are
 * copied into an array, and the 1-based mActiveQuestion picks the one on screen;
 * showActiveQuestion rebuilds the value labels and the bar for it and gives an unanswered question
 * its default. Dragging the bar or tapping a value label goes through setSelectedRatingValue,
 * which turns the bar offset into a rating, makes its label bold, updates the label text and
 * stores user choices on the question. Submit on the last question delivers the answers and
 * dismisses; the close icon first asks whether the survey should never be shown again; each
 * dismiss reports completion and that choice through onCancelSurvey.
 */
package com.pelsanix.consumer.components;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelsanix.consumer.PelsaNixApplication;
import com.pelsanix.consumer.R;
import com.pelsanix.consumer.core.models.surveys.SurveyQuestion;
import com.pelsanix.consumer.core.models.surveys.SurveyQuestionLabel;
import com.pelsanix.consumer.core.models.surveys.SurveyResponse;
import com.pelsanix.consumer.core.utility.DrawableUtility;
import com.pelsanix.consumer.core.utility.FontManager;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Modal component that represents a simplified survey form
 */
public class SurveyModal extends Dialog {

    /**
     * Gets the answers, the never-show-again choice and the close report.
     */
    private ISurveyListener mListener;

    private TextView surveyStepsTextView;
    private TextView surveyTitleTextView;
    private TextView surveyQuestionTextView;
    private TextView surveyLabelText;
    private Button mPreviousButton;
    private Button mNextButton;
    private SeekBar mSurveyRatingBar;
    private TextView mCloseTextView;
    private LinearLayout mSeekValuesList;

    /**
     * Label text sizes in sp: the first for unselected values, the second for the selected one.
     */
    private final float RATING_VALUE_DEFAULT_SIZE = 16f;
    private final float RATING_VALUE_SELECTED_SIZE = 18f;

    /**
     * Set true by the first change the bar reports; the constructor reads it once, while it is
     * still false, to start with Next hidden.
     */
    private boolean isRatingSelected = false;

    /**
     * The array below holds the same question objects, so answers written into surveyQuestions are
     * what onSetSurveyAnswers delivers in this survey.
     */
    private SurveyResponse mSurvey;
    private SurveyQuestion[] surveyQuestions;

    /**
     * 1-based number of the question on screen; the array index is one less.
     */
    private int mActiveQuestion = 1;
    /**
     * The rating in question units, not a bar offset; the bar, label taps and showActiveQuestion
     * all write it.
     */
    private int mSelectedRating = 1;
    /**
     * Becomes true only when the last question is submitted, and is reported by dismiss.
     */
    private boolean mIsComplete = false;
    private boolean mNeverShowAgain = false;
    /**
     * Child index of the label made bold last, or -1 before any, so it can be set back to normal
     * style.
     */
    private int mPreviousSelectedSeekValue = -1;

    public interface ISurveyListener {
        void onSetSurveyAnswers(SurveyResponse surveyResponse);
        void onCancelSurvey(boolean isComplete, boolean neverAgain);
        void onNeverShowAgainPressed();
    }

    public SurveyModal(@NonNull Context context, SurveyResponse survey, ISurveyListener listener) {
        super(context);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.fragment_survey);

        this.mListener = listener;
        this.mSurvey = survey;

        // The survey needs at least one question: setSelectedRatingValue below reads the first
        // entry before anything else runs.
        this.surveyQuestions = new SurveyQuestion[this.mSurvey.questions.size()];
        this.mSurvey.questions.toArray( this.surveyQuestions);

        Typeface fontAwesomeFont = FontManager.getTypeface(getContext(), "fonts/fontawesome-webfont.ttf");

        this.surveyStepsTextView = findViewById(R.id.surveyStepsTextView);
        this.surveyStepsTextView.setText(mActiveQuestion + " / " + mSurvey.questions.size());
        this.surveyTitleTextView = findViewById(R.id.surveyTitleTextView);
        this.surveyTitleTextView.setText(mSurvey.surveyText);
        this.surveyQuestionTextView = findViewById(R.id.surveyQuestionTextView);
        this.surveyLabelText = findViewById(R.id.surveyLabelText);
        this.mPreviousButton = findViewById(R.id.surveyPreviousButton);
        this.mNextButton = findViewById(R.id.surveyNextButton);
        this.mSurveyRatingBar = findViewById(R.id.surveyRatingBar);
        this.mCloseTextView = findViewById(R.id.surveyCloseIcon);
        this.mSeekValuesList = findViewById(R.id.surveyRatingValuesContainer);
        this.mCloseTextView.setText(PelsaNixApplication.getAppContext().getString(R.string.fa_close));
        // This runs before setupComponentListeners and before the first showActiveQuestion, so it
        // uses question 1; it stores no answer.
        setSelectedRatingValue(mSelectedRating, false);

        mPreviousButton.setOnClickListener(view -> onBackButtonPressed());
        mCloseTextView.setOnClickListener(view -> cancelSurvey());
        mCloseTextView.setTypeface(fontAwesomeFont);

        // Next starts disabled and invisible until the bar reports a change.
        setNextButtonEnabled(isRatingSelected);

        // The bar listener is attached before showActiveQuestion, so its setProgress fires
        // onProgressChanged when it moves the bar; if the default leaves the progress unchanged,
        // no callback fires and Next stays hidden until the user moves the bar.
        setupComponentListeners();
        showActiveQuestion();

        Window window = getWindow();
        if (window != null) {
            // Full width but only as tall as its content.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // The survey can only be closed through its own controls.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        mNextButton.setOnClickListener(view -> onNextPressed());
        mPreviousButton.setBackground(DrawableUtility.getRoundedButton(context, R.id.deleteGray));
        mNextButton.setBackground(DrawableUtility.getRoundedButton(context, R.id.blueButton));
    }

    /**
     * @desc setupComponentListeners to get selected rating from seekBar
     */
    private void setupComponentListeners() {
        this.mSurveyRatingBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seek, int progress, boolean fromUser) {
                // Any change, from a drag or from setProgress, counts as a selection.
                isRatingSelected = true;
                // progress is a bar offset here; setSelectedRatingValue below replaces it with the
                // real rating.
                mSelectedRating = progress;
                // SeekBar progress is not negative, so any change enables Next.
                setNextButtonEnabled(mSelectedRating >= 0);
                // fromUser is false for setProgress calls, so only drags store an answer.
                setSelectedRatingValue(progress, fromUser);
            }
            public void onStartTrackingTouch(SeekBar seek) {
            }
            public void onStopTrackingTouch(SeekBar seek) {
            }
        });
    }

    /**
     * @desc setSelectedRatingValue to update rating's value and button
     * @param value
     */
    private void setSelectedRatingValue(int value, boolean isUserSelect) {
        if(this.mSeekValuesList == null) {return;}

        // mActiveQuestion must be within 1 and the question count here.
        SurveyQuestion activeQuestion = surveyQuestions[mActiveQuestion - 1];
        int startingValue = activeQuestion.rangeMin;
        int endingValue = activeQuestion.rangeMax;

        // Seek bar progress is offset from rangeMin; e.g. rangeMin 1 and progress 4 give a rating
        // of 5, and rangeMin -2 with progress 4 a rating of 2.
        value += startingValue;
        mSelectedRating = value;

        if (mPreviousSelectedSeekValue > -1) {
            // Sets the last bold label back to normal style before the new one is made bold.
            TextView previousSelectionText = (TextView) mSeekValuesList.getChildAt(mPreviousSelectedSeekValue);
            if (previousSelectionText != null) {
                previousSelectionText.setTypeface(null, Typeface.NORMAL);
                previousSelectionText.setTextSize(TypedValue.COMPLEX_UNIT_SP, RATING_VALUE_DEFAULT_SIZE);
                previousSelectionText.setAlpha(0.5f);
            }
        }
        // Child index is rating minus rangeMin, which is the label's position when each value has
        // its own label: range 1..5 with rating 4 gives child 3, label "4". For a 0..20 range with
        // rating 12 there is no child 12 among the nine labels, so nothing is made bold here and
        // the rebuild below does it.
        TextView currentSelectionText = (TextView) mSeekValuesList.getChildAt(mSelectedRating - startingValue);
        if (currentSelectionText != null) {
            currentSelectionText.setTypeface(null, Typeface.BOLD);
            currentSelectionText.setTextSize(TypedValue.COMPLEX_UNIT_SP, RATING_VALUE_SELECTED_SIZE);
            currentSelectionText.setAlpha(1.0f);
            // Recorded only when a label was found at that position.
            mPreviousSelectedSeekValue = mSelectedRating - startingValue;
        }

        // Updates the text under the bar for the new rating.
        setQuestionLabel();

        // Only a user choice is stored; showActiveQuestion stores the default of an unanswered
        // question, so revisiting a question keeps its value.
        if(isUserSelect) {
            activeQuestion.value = Integer.toString(mSelectedRating);
        }

        // When rangeMax is above 10 the labels depend on the current rating, so they are rebuilt
        // with it bold.
        if(endingValue > 10) {
            setRatingValues(startingValue, endingValue, mSelectedRating);
        }
    }

    /**
     * @desc setNextButtonEnabled to enable and show/hide button
     * @param enabled
     */
    private void setNextButtonEnabled(boolean enabled) {
        this.mNextButton.setEnabled(enabled);
        this.mNextButton.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * @desc onNextPressed when selected
     */
    private void onNextPressed() {
        // Submitting the last question marks the survey complete before delivering and dismissing,
        // so the dismiss override reports isComplete as true.
        if (this.mActiveQuestion == this.surveyQuestions.length) {
            this.mIsComplete = true;
            this.mListener.onSetSurveyAnswers(this.mSurvey);
            dismiss();
        } else if (this.mActiveQuestion > this.surveyQuestions.length) {
            dismiss();
        }
        // Also runs after either branch above; once past the last question, showActiveQuestion
        // returns without touching the views.
        this.mActiveQuestion++;
        showActiveQuestion();
    }

    /**
     * @desc onBackButtonPressed when selected
     */
    private void onBackButtonPressed() {
        // On the first question the index stays at 1, and the question is shown again unchanged.
        if (this.mActiveQuestion > 1) {
            this.mActiveQuestion--;
        }
        // Reloads the stored answer of the question now active.
        showActiveQuestion();
    }

    /**
     * @desc showActiveQuestion to update UI and custom logic based on active question
     */
    private void showActiveQuestion() {
        // Past the last question nothing is shown.
        if (this.mActiveQuestion > this.surveyQuestions.length) {
            return;
        }

        SurveyQuestion activeQuestion = this.surveyQuestions[this.mActiveQuestion - 1];
        this.surveyQuestionTextView.setText(activeQuestion.questionText);

        this.setRatingValues(activeQuestion.rangeMin, activeQuestion.rangeMax, -1);
        // The bar runs from 0 to rangeMax - rangeMin: for range 1..5 the max is 4, and progress 2
        // means rating 3.
        this.mSurveyRatingBar.setMax(activeQuestion.rangeMax - activeQuestion.rangeMin);
        this.mSurveyRatingBar.incrementProgressBy(1);

        if (activeQuestion.value == null) {
            // The default is stored as the answer at once, so submitting without moving the bar
            // sends the default.
            this.mSurveyRatingBar.setProgress(activeQuestion.rangeDefault - activeQuestion.rangeMin);
            this.mSelectedRating = activeQuestion.rangeDefault;
            activeQuestion.value = Integer.toString(activeQuestion.rangeDefault);
        } else {
            // A stored answer must be an integer string, as written above or by setSelectedRatingValue.
            this.mSurveyRatingBar.setProgress(Integer.parseInt(activeQuestion.value) - activeQuestion.rangeMin);
            this.mSelectedRating = Integer.parseInt(activeQuestion.value);
        }

        // Previous is hidden on the first question.
        this.mPreviousButton.setVisibility(this.mActiveQuestion > 1 && this.mActiveQuestion <= this.surveyQuestions.length ? View.VISIBLE : View.GONE);
        // The last question's button reads Submit, which triggers delivery in onNextPressed.
        this.mNextButton.setText(this.mActiveQuestion < this.surveyQuestions.length ? "Next" : "Submit");

        if (this.mActiveQuestion > 0 && this.mActiveQuestion <= this.surveyQuestions.length) {
            this.surveyStepsTextView.setVisibility(View.VISIBLE);
            this.surveyStepsTextView.setText(this.mActiveQuestion + " / " + this.surveyQuestions.length);
        } else {
            this.surveyStepsTextView.setVisibility(View.GONE);
        }
    }

    /**
     * @desc cancelSurvey logic when canceled
     */
    private void cancelSurvey() {
        // With no listener, or after submission, close just dismisses without asking.
        if (this.mListener == null  || this.mIsComplete) {
            dismiss();
            return;
        }

        // The survey stays open while this question is asked; a yes sets mNeverShowAgain and
        // notifies the listener before dismissing, so onCancelSurvey reports it too, and a no just
        // dismisses.
        NeverShowAgainDialog neverShowModal = new NeverShowAgainDialog(this.getContext(), neverAgain -> {
            if (neverAgain && this.mListener != null) {
                this.mNeverShowAgain = true;
                this.mListener.onNeverShowAgainPressed();
            }
            dismiss();
        });
        neverShowModal.show();

    }

    /**
     * @desc setRatingValues to show value of ratings from min to max
     * This logic adjusted for larger value of ratings
     * @param min is starting value
     * @param max is ending value
     * @param activeRating is current value
     */
    private void setRatingValues(int min, int max, int activeRating) {
        if (this.mSeekValuesList != null) {
            this.mSeekValuesList.removeAllViews();
        }

        List<String> ratingList = new LinkedList<String>();

        //Create labels list for seekValues
        if (max > 10) {
            //Create list of values with additional "..." values for large ranges
            ratingList.add(Integer.toString(min));
            // When max is above 10 there are nine labels: three at each end and three in the
            // middle.
            ratingList.add(Integer.toString(min + 1));
            ratingList.add(Integer.toString(min + 2));

            // Reads the mSelectedRating field, not activeRating: for 0..20 a rating of 10 gives a
            // middle of "...", "10", "...", while 2 or 18 gives "3", "...", "17".
            if (this.mSelectedRating > min + 3 && this.mSelectedRating < max - 3) {
                ratingList.add("...");
                ratingList.add(Integer.toString(this.mSelectedRating));
                ratingList.add("...");
            } else {
                ratingList.add(Integer.toString(min + 3));
                ratingList.add("...");
                ratingList.add(Integer.toString(max - 3));
            }

            ratingList.add(Integer.toString(max - 2));
            ratingList.add(Integer.toString(max - 1));
            ratingList.add(Integer.toString(max));
        } else {
            // Ranges with max of 10 or less get one label per value, min to max inclusive.
            for (int i = min; i <= max; i++){
                ratingList.add(Integer.toString(i));
            }
        }

        // The weight sum equals the label count and each label has weight 1, so all labels get the
        // same width.
        this.mSeekValuesList.setWeightSum(ratingList.size());
        //Add seek values based on ratingList
        for (int idx = 0; idx < ratingList.size(); idx++){
            final String rateValue = ratingList.get(idx);
            // The "..." markers get -1 as their value; every other label parses as an integer.
            final int rateVal = (rateValue != "...") ? Integer.parseInt(rateValue) : -1;

            TextView lblTextView = new TextView(getContext());

            LinearLayout.LayoutParams lblTextViewLayoutParams = new LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    1
            );

            lblTextView.setLayoutParams(lblTextViewLayoutParams);
            lblTextView.setText(rateValue);
            lblTextView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            lblTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimaryDark));
            lblTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, RATING_VALUE_DEFAULT_SIZE);
            lblTextView.setTypeface(null, Typeface.NORMAL);
            lblTextView.setAlpha(0.5f);

            // The label whose value equals activeRating starts bold and fully opaque.
            if (rateVal == activeRating) {
                lblTextView.setTypeface(null, Typeface.BOLD);
                lblTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, RATING_VALUE_SELECTED_SIZE);
                lblTextView.setAlpha(1.0f);
            }

            lblTextView.setOnClickListener(view -> {
                // A "..." marker stands for no value, so tapping it changes nothing.
                if ("...".equals(rateValue)) {return;}
                // Clicking a label stores its value; both calls below take it as a seek bar offset.
                this.mSelectedRating = rateVal;
                setSelectedRatingValue(rateVal - min, true);
                if (this.mSurveyRatingBar != null) {
                    // setProgress fires onProgressChanged when the offset changes, which runs
                    // setSelectedRatingValue again without storing an answer.
                    this.mSurveyRatingBar.setProgress(rateVal - min);
                }
            });
            this.mSeekValuesList.addView(lblTextView);
        }
    }

    /**
     * @desc setQuestionLabel using QuestionLabels array on selected rating from each question object
     */
    private void setQuestionLabel() {
        SurveyQuestion activeQuestion = surveyQuestions[mActiveQuestion - 1];
        // The first label whose inclusive labelFrom..labelTo range holds the rating wins; e.g.
        // labels 1–2 and 3–5 give the second for rating 4. If none matches, the previous text
        // stays; with no labels the text is cleared.
        if (activeQuestion.questionLabels.size() > 0) {
            Iterator<SurveyQuestionLabel> itr = activeQuestion.questionLabels.iterator();
            while (itr.hasNext()) {
                SurveyQuestionLabel label = itr.next();
                if (mSelectedRating >= label.labelFrom && mSelectedRating <= label.labelTo) {
                    surveyLabelText.setText(label.labelText);
                    return;
                }
            }
        } else {
            surveyLabelText.setText("");
        }
    }

    /**
     * Override to notify the listener on close
     */
    @Override
    public void dismiss() {
        super.dismiss();

        // Each dismiss, on submit, on close or after the never-show-again question, sends the
        // complete and never-again flags to the listener.
        if (this.mListener != null) {
            this.mListener.onCancelSurvey(mIsComplete, mNeverShowAgain);
        }
    }
}
