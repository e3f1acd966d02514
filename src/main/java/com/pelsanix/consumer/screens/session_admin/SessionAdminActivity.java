/*
 * Lets the user edit one stored session's type, game result, half times, pitch and name, then save
 * or delete it and report the outcome to the calling screen through setResult. onCreate reads the
 * session id and setup flag from the launching intent, wires the clicks and asks
 * SessionAdminViewModel for the details. The observer of that request fills the form and derives
 * the half times; a session not yet set up is then walked through a chain of selector dialogs. The
 * m-fields hold the edited values, mIsDialogOpen lets only one dialog open at a time, and
 * mSessionDetailsResponse supplies the tags, indoor flag and player that the save sends back.
 * Pitch changes, saves and deletes are refused while offline mode is on.
 */
package com.pelsanix.consumer.screens.session_admin;

import android.app.Activity;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelsanix.consumer.PelsaNixApplication;
import com.pelsanix.consumer.R;
import com.pelsanix.consumer.components.BottomDialogAdapter;
import com.pelsanix.consumer.components.BottomDialogSelector;
import com.pelsanix.consumer.components.DeleteDialog;
import com.pelsanix.consumer.components.GameTimeDialog;
import com.pelsanix.consumer.core.enumeration.GameResult;
import com.pelsanix.consumer.core.enumeration.GameType;
import com.pelsanix.consumer.core.enumeration.SessionSplitType;
import com.pelsanix.consumer.core.models.DialogModel;
import com.pelsanix.consumer.core.models.session_admin.SessionDetailsResponse;
import com.pelsanix.consumer.core.models.session_admin.SessionSplit;
import com.pelsanix.consumer.core.models.session_admin.SessionSplitActivity;
import com.pelsanix.consumer.core.utility.AnalyticsUtility;
import com.pelsanix.consumer.core.utility.AnimationUtility;
import com.pelsanix.consumer.core.utility.DateUtility;
import com.pelsanix.consumer.core.utility.FontManager;
import com.pelsanix.consumer.core.utility.NumericUtility;
import com.pelsanix.consumer.core.utility.RetrofitUtility;
import com.pelsanix.consumer.screens.BaseActivity;
import com.pelsanix.consumer.screens.session_details.SessionDetailsActivity;

import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class SessionAdminActivity extends BaseActivity {

    /**
     * Created in onCreate; every load, save and delete goes through it, and its results are
     * observed with this activity as lifecycle owner, so callbacks stop once the activity is
     * destroyed.
     */
    SessionAdminViewModel sessionAdminViewModel;

    private View mSessionTypeContainer;
    private TextView mSessionTypeLabel;
    private View mGameResultContainer;
    private View mGameTimeContainer;
    private View mLocationContainer;
    private View mSessionNameContainer;
    private TextView mSessionMessageLabel;
    private TextView mSessionDateLabel;
    private TextView mGameResultLabel;
    private EditText mSessionNameEditText;
    private TextView mPitchNameLabel;
    private TextView mGameTimeLabel;
    private Button mSaveSessionButton;

    /**
     * Built in onPostCreate rather than found in the layout; saveSession disables it together with
     * the bottom save button while a request is pending.
     */
    private TextView mDoneLabel; // top bar done button

    private String mPitchName;
    /**
     * Half durations are whole minutes. Half start times share the clock of mSessionStartTime,
     * which is read as epoch milliseconds when the date label is formatted; minutes go back to
     * milliseconds only when saving.
     */
    private int mFirstHalfDuration;
    private long mFirstHalfStartTime;
    private long mSecondHalfStartTime;
    private int mSecondHalfDuration;

    private long mGameStartTime;
    /**
     * Game length in minutes, used for the label and to seed default half lengths.
     */
    private int mGameDuration;
    private long mSessionEndTime;

    /**
     * Comes from the loaded details or from the pitch dialog, and is sent unchanged on save.
     */
    private int mSelectedPitchID;
    private int mSessionId;

    /**
     * Set when a selector, time or pitch dialog opens and cleared in its dismiss callback. While
     * true, the open methods show nothing and never run their continuation, which also stops a
     * setup chain at that point.
     */
    private boolean mIsDialogOpen = false;
    /**
     * Set only by a successful pitch save; goBack then returns PITCH_CHANGED instead of closing
     * with no result.
     */
    private boolean mDidPitchSave = false;
    /**
     * Read from the launching intent; false sends the loaded session through hasNotBeenSetupFlow.
     */
    private boolean mIsSetUp = false;

    /**
     * Defaults shown in the labels until the details arrive; a TRAINING session keeps WIN because
     * the loaded result is applied only to games.
     */
    private GameResult mSelectedGameResult = GameResult.WIN;
    private GameType mSelectedGameType = GameType.GAME;
    private long mSessionStartTime;

    private SessionDetailsResponse mSessionDetailsResponse;

    /**
     * Fallback half length in minutes when no game duration is known.
     */
    private final int DEFAULT_HALF_DURATION = 1;

    /**
     * The two tags updateSessionTags swaps when the session type changes.
     */
    private final String GAME_TAG = "game";
    private final String TRAINING_TAG = "training";

    public SessionAdminActivity() {
        super(PelsaNixApplication.getAppContext().getString(R.string.activity_session_admin), false, null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Release the view references
        mSessionTypeContainer = null;
        mGameResultContainer = null;
        mGameTimeContainer = null;
        mLocationContainer = null;
        mSessionNameContainer = null;
        mSessionNameEditText = null;
        mSaveSessionButton = null;
        mSessionDetailsResponse = null;
        sessionAdminViewModel = null;
    }

    /**
     * Order matters here: views and listeners are set up before the details request, so the
     * observer can fill views that already exist.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_session_admin);

        // ViewModelProviders returns the same view model instance for this activity across
        // configuration changes.
        sessionAdminViewModel = ViewModelProviders.of(this).get(SessionAdminViewModel.class);

        AnalyticsUtility.sendScreen(getApplication(), "SessionAdminActivity");

        mSessionTypeContainer = findViewById(R.id.adminSessionTypeContainer);
        mGameResultContainer = findViewById(R.id.adminGameResultContainer);
        mGameTimeContainer = findViewById(R.id.adminGameTimeContainer);
        mLocationContainer = findViewById(R.id.adminLocationContainer);
        mSessionNameContainer = findViewById(R.id.adminSessionNameContainer);

        mSessionMessageLabel = findViewById(R.id.adminSessionMessage);
        mSessionDateLabel = findViewById(R.id.adminDateLabel);
        mSessionTypeLabel = findViewById(R.id.adminSessionTypeLabel);
        mGameResultLabel = findViewById(R.id.adminGameResultLabel);
        mSessionNameEditText = findViewById(R.id.adminSessionNameEditText);
        mPitchNameLabel = findViewById(R.id.adminPitchLabel);
        mGameTimeLabel = findViewById(R.id.adminGameTimeLabel);
        mSaveSessionButton = findViewById(R.id.adminSaveBottomButton);

        // Taps pass empty continuations; only the setup flow chains one dialog after another.
        mSessionTypeContainer.setOnClickListener(view -> openChangeGameType(() -> {}));

        mGameResultContainer.setOnClickListener((view -> openChangeGameResult(() -> {})));

        mGameTimeContainer.setOnClickListener((view -> changeGameTime(()->{ })));

        // Offline shows a warning. Otherwise the container is disabled so repeated taps don't open
        // more pitch dialogs, and openSetPitch's onDismiss enables it again.
        mLocationContainer.setOnClickListener((view -> {
            if (RetrofitUtility.isOfflineModeOn(PelsaNixApplication.getAppContext())) {
                showOfflineWarning();
            } else {
                openSetPitch();
                mLocationContainer.setEnabled(false);
            }
        }));

        mSaveSessionButton.setOnClickListener(view -> saveSession());

        final ImageView imgDeleteSession = findViewById(R.id.adminDeleteImageView);

        imgDeleteSession.setOnClickListener(view -> {
            openDeleteSessionDialog();
        });

        Bundle extras = getIntent().getExtras();

        // The session id keys every load, save and delete call; both values are read under string
        // resource keys shared with the launching screen.
        mSessionId = extras.getInt(getString(R.string.session_card_sessionId));

        mIsSetUp = extras.getBoolean(getString(R.string.session_card_is_setup));

        // Applies the defaults so the labels have text before loading; updateSessionTags changes
        // nothing yet because mSessionDetailsResponse is still null.
        setSessionType(mSelectedGameType);

        setGameResult(mSelectedGameResult);

        getSessionDetails();

    }


    /**
     * Hides the game and common fields, then opens type, result, time and pitch dialogs in turn.
     * Each step runs from the previous dialog's onDismissed, so they appear one after another;
     * name and location reappear only once the pitch dialog has been opened. A TRAINING choice
     * skips straight to the pitch step.
     */
    private void hasNotBeenSetupFlow(){
        if (!mIsSetUp) {

            mGameResultContainer.setVisibility(View.GONE);
            mGameTimeContainer.setVisibility(View.GONE);
            mLocationContainer.setVisibility(View.GONE);
            mSessionNameContainer.setVisibility(View.GONE);

            openChangeGameType(() -> {
                // Reads the type after the type dialog has closed, so the user's choice there
                // picks the branch.
                if (mSelectedGameType == GameType.GAME) {
                    mGameResultContainer.setVisibility(View.VISIBLE);
                    mGameTimeContainer.setVisibility(View.VISIBLE);
                    openChangeGameResult(() -> changeGameTime(() ->{
                        openSetPitch();
                        showCommonComponents();
                    }) );
                } else {
                    openSetPitch();
                    showCommonComponents();
                }
            });

        } else {
            showCommonComponents();
        }
    }

    /**
     * Builds the top bar buttons in code: a back chevron and a save label.
     */
    @Override
    public void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        setPageTitle(getString(R.string.activity_session_admin));

        // Left top button - to go back
        TextView leftTopBarButton = new TextView(getApplicationContext());
        // The chevron is a glyph from the icon font, so the text only draws correctly with this
        // typeface.
        leftTopBarButton.setTypeface(FontManager.getTypeface(getApplicationContext(),
                "fonts/fontawesome-webfont.ttf"));
        leftTopBarButton.setText(getString(R.string.fa_chevron_left));
        leftTopBarButton.setGravity(Gravity.CENTER);
        leftTopBarButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimension(R.dimen.top_bar_icon_size));
        leftTopBarButton.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
        leftTopBarButton.setOnClickListener((view) -> goBack());
        setLeftTopBarView(leftTopBarButton, 0);

        // Right top button - to save session
        mDoneLabel = new TextView(getApplicationContext());
        mDoneLabel.setText(getString(R.string.system_save_abbrev));
        mDoneLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimension(R.dimen.top_bar_text_size));
        mDoneLabel.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
        mDoneLabel.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_END);
        // Same save path as the bottom button.
        mDoneLabel.setOnClickListener((view -> saveSession()));
        setRightTopBarView(mDoneLabel);
    }

    /**
     * Routes the hardware back button through goBack so a saved pitch is still reported.
     */
    @Override
    public void onBackPressed() {
        goBack();
    }

    // Called when the user clicks on the left top bar back arrow or presses the phones back button
    private void goBack() {
        // Without a pitch save, the activity closes with no result set. With one, it returns the
        // PITCH_CHANGED code under the action type key together with the current setup flag.
        if (mDidPitchSave) {
            Intent intent = new Intent();
            intent.putExtra(getString(R.string.session_admin_action_type), SessionDetailsActivity.PITCH_CHANGED);
            intent.putExtra(getString(R.string.session_card_is_setup), mIsSetUp);
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else {
            finish();
        }
    }

    // Loads the session details and fills in the form
    private void getSessionDetails() {

        // The overlay shown here is hidden at the end of the observer, whether or not a response
        // arrived.
        AnimationUtility.displayLoadingOverlay(SessionAdminActivity.this, View.VISIBLE, 0.5f, 100);

        sessionAdminViewModel.getSessionDetails(mSessionId).observe(this, sessionDetailsResponse -> {

            // A null response leaves every field at its default and skips the setup flow.
            if (sessionDetailsResponse != null) {
                mSessionDetailsResponse = sessionDetailsResponse;

                mSessionNameEditText.setText(mSessionDetailsResponse.sessionTitle);

                // Goes through setSessionType so the visible game fields and the tags follow the
                // loaded type.
                setSessionType(GameType.getTypeFromInt( mSessionDetailsResponse.sessionType));

                mSelectedPitchID = sessionDetailsResponse.selectedPitchID;

                mPitchName =sessionDetailsResponse.pitch;

                // A null or empty pitch shows a placeholder string; that placeholder stays in
                // mPitchName and is sent on save unless the pitch dialog saves a real one.
                if (mPitchName == null || mPitchName.isEmpty()) {
                    mPitchName = getApplicationContext().getString(R.string.session_admin_no_pitch);
                }

                mPitchNameLabel.setText(mPitchName);

                if (mSelectedGameType == GameType.GAME) {
                    setGameResult(GameResult.getGameResultFromInt(sessionDetailsResponse.resultType));
                }

                // Holds the ALL split length in minutes as a fallback for the game duration.
                int splitDuration = 0;

                if (mSessionDetailsResponse.splits != null) {

                    for (SessionSplit split : mSessionDetailsResponse.splits) {

                        // Split types other than these four cases are ignored.
                        switch (SessionSplitType.getSessionSplitTypeFromInt(split.type)) {

                            case ALL:
                                mSessionStartTime = split.start;
                                mSessionEndTime = split.end;
                                splitDuration = NumericUtility.getMinutesFromMillis(split.duration);
                                break;
                            case GAME:
                                mGameStartTime = split.start;
                                mGameDuration = NumericUtility.getMinutesFromMillis(split.duration);
                                break;
                            case FIRST_HALF:
                                mFirstHalfStartTime = split.start;
                                mFirstHalfDuration = NumericUtility.getMinutesFromMillis(split.duration);
                                break;
                            case SECOND_HALF:
                                mSecondHalfStartTime = split.start;
                                mSecondHalfDuration = NumericUtility.getMinutesFromMillis(split.duration);
                                break;
                        }
                    }
                }

                // These response fields are applied after the loop, so they replace whatever the
                // FIRST_HALF and SECOND_HALF splits set, just as gameDuration below replaces the
                // GAME split's value.
                mFirstHalfDuration = NumericUtility.getMinutesFromMillis(mSessionDetailsResponse.firstHalfDuration);

                mFirstHalfStartTime = mSessionDetailsResponse.firstHalfStartTime;

                mSecondHalfDuration = NumericUtility.getMinutesFromMillis(mSessionDetailsResponse.secondHalfDuration);

                mSecondHalfStartTime = mSessionDetailsResponse.secondHalfStartTime;

                mGameDuration = NumericUtility.getMinutesFromMillis(mSessionDetailsResponse.gameDuration);

                // Example: gameDuration converts to 0 and the ALL split lasted 95 minutes, so the
                // game is taken as 95 minutes.
                if (mGameDuration <= 0) {
                    mGameDuration = splitDuration;
                }

                // With no GAME split start, the game is taken to begin with the session.
                if (mGameStartTime <= 0) {
                    mGameStartTime = mSessionStartTime;
                }

                // Fills any missing half values from mGameDuration before the total is recomputed
                // below.
                setDefaultGameTimesIfNeeded();

                // Example: halves of 45 and 40 minutes give a 85 minute game, whatever
                // gameDuration said.
                if (mFirstHalfDuration > 0) {
                    mGameDuration = mFirstHalfDuration + mSecondHalfDuration;
                }

                mGameTimeLabel.setText(mGameDuration + " " + getString(R.string.system_mins));

                // The date comes from the ALL split's start; it stays 0 if no such split was
                // loaded.
                mSessionDateLabel.setText(DateUtility.getDateFormat("EEEE, MMMM d, yyyy").format(new Date(mSessionStartTime)));

                // If the session is not set up yet,
                // force the user through the setup steps
                if (!mIsSetUp) {
                    // Force Game so things like Game Time show up
                    setSessionType(GameType.GAME);
                    hasNotBeenSetupFlow();
                } else {
                    showCommonComponents();
                }
            }

            AnimationUtility.displayLoadingOverlay(SessionAdminActivity.this, View.GONE, 1.0f, 0);
        });

    }

    // Session type methods
    private void setSessionType(GameType gameType) {

        // Loading, the type dialog and the setup flow all change the type through here, so the
        // game containers, the label and the response's tags stay in step with mSelectedGameType.
        this.mSelectedGameType = gameType;

       mSessionTypeLabel.setText(GameType.getStringFromGameType(this.mSelectedGameType));

        if (mSelectedGameType == GameType.GAME) {
            setSessionTypeComponentsVisibility(View.VISIBLE);
        } else {
            setSessionTypeComponentsVisibility(View.GONE);
        }

        updateSessionTags();
    }

    // Game result methods
    private void setGameResult(GameResult gameResult) {

        // Only updates the field and label; the value reaches the server only through saveSession.
        this.mSelectedGameResult = gameResult;

        mGameResultLabel.setText(GameResult.getStringFromGameResult(this.mSelectedGameResult));

    }

    /**
     * Only the result and time rows depend on the type; location and name are handled by
     * showCommonComponents.
     */
    private void setSessionTypeComponentsVisibility(int visibility) {
        this.mGameResultContainer.setVisibility(visibility);
        this.mGameTimeContainer.setVisibility(visibility);
    }

     /**
      * Shows the location and name rows, which the setup flow keeps hidden until its last step.
      */
     private void showCommonComponents() {
        this.mLocationContainer.setVisibility(View.VISIBLE);
        mSessionNameContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Lists GAME and TRAINING with the current one checked. The analytics event is logged even
     * when another dialog blocks this one.
     */
    private void openChangeGameType(IItemSelectedListener itemSelectedListener) {

        AnalyticsUtility.reportUnixTimestamp(getApplication(), "Click", "Session Admin - Game Type");

        if (!mIsDialogOpen) {

            mIsDialogOpen = true;

            List<DialogModel> dialogModelList = new LinkedList<DialogModel>();

            dialogModelList.add(new DialogModel(GameType.GAME.getGameType(),
                    GameType.getStringFromGameType(GameType.GAME), mSelectedGameType == GameType.GAME));

            dialogModelList.add(new DialogModel(GameType.TRAINING.getGameType(),
                    GameType.getStringFromGameType(GameType.TRAINING), mSelectedGameType == GameType.TRAINING));

            BottomDialogSelector bottomDialogSelector = new BottomDialogSelector(
                    this, getString(R.string.session_admin_session_type), dialogModelList, new BottomDialogAdapter.OnItemSelectedListener() {

                @Override
                public void onItemSelected(DialogModel dialogModel) {
                    // The pick is applied at once, so closing the dialog afterwards does not undo
                    // it.
                    setSessionType(GameType.getTypeFromInt( dialogModel.getId()));
                }

                @Override
                public void onDismissed() {
                    // The flag is cleared before the continuation runs, so a chained dialog opened
                    // from it isn't blocked.
                    mIsDialogOpen = false;
                    itemSelectedListener.onItemSelectedCallback();
                }
            });

            bottomDialogSelector.show();

        }

    }

    /**
     * Same pattern as openChangeGameType, with WIN, DRAW and LOSS and the current result checked.
     */
    private void openChangeGameResult(IItemSelectedListener itemSelectedListener) {

        AnalyticsUtility.reportUnixTimestamp(getApplication(), "Click", "Session Admin - Game Result");

        if (!mIsDialogOpen) {
            mIsDialogOpen = true;

            List<DialogModel> dialogModelList = new LinkedList<DialogModel>();

            dialogModelList.add(new DialogModel(GameResult.WIN.getGameResult(),
                    GameResult.getStringFromGameResult(GameResult.WIN), mSelectedGameResult == GameResult.WIN));

            dialogModelList.add(new DialogModel(GameResult.DRAW.getGameResult(),
                    GameResult.getStringFromGameResult(GameResult.DRAW), mSelectedGameResult == GameResult.DRAW));

            dialogModelList.add(new DialogModel(GameResult.LOSS.getGameResult(),
                    GameResult.getStringFromGameResult(GameResult.LOSS), mSelectedGameResult == GameResult.LOSS));

            BottomDialogSelector bottomDialogSelector = new BottomDialogSelector(
                    this, getString(R.string.session_admin_game_result), dialogModelList, new BottomDialogAdapter.OnItemSelectedListener() {
                @Override
                public void onItemSelected(DialogModel dialogModel) {
                    setGameResult(GameResult.getGameResultFromInt( dialogModel.getId()));
                }

                @Override
                public void onDismissed() {
                    mIsDialogOpen = false;
                    itemSelectedListener.onItemSelectedCallback();
                }
            });

            bottomDialogSelector.show();
        }

    }

    /**
     * Fills default half values first, so the dialog never starts from non-positive lengths or
     * start times; it also receives the session's start and end times.
     */
    private void changeGameTime(IItemSelectedListener itemSelectedListener) {

        AnalyticsUtility.reportUnixTimestamp(getApplication(), "Click", "Session Admin - Game Time");

        if (!mIsDialogOpen) {
            mIsDialogOpen = true;

            setDefaultGameTimesIfNeeded();

            GameTimeDialog dialog = new GameTimeDialog(this, R.style.Bottom_Dialog_Theme, getString(R.string.session_admin_game_time),
                    mFirstHalfStartTime, mFirstHalfDuration, mSecondHalfStartTime, mSecondHalfDuration,
                    mSessionStartTime, mSessionEndTime);

            dialog.show();

            // The listener is attached after show; picks update the fields and label, and the
            // continuation runs only on dismiss.
            dialog.setOnGameTimeSelectedListener(new GameTimeDialog.OnGameTimeSelectedListener() {
                @Override
                public void onGameTimesSelected(long firstHalfStartTime, int firstHalfDuration, long secondHalfStartTime, int secondHalfDuration) {
                    mFirstHalfStartTime = firstHalfStartTime;
                    mFirstHalfDuration = firstHalfDuration;
                    mSecondHalfStartTime = secondHalfStartTime;
                    mSecondHalfDuration = secondHalfDuration;

                    // The two ints are added before the string is joined, since evaluation is left
                    // to right: halves of 45 and 45 show 90 followed by the minutes word.
                    mGameTimeLabel.setText(mFirstHalfDuration + mSecondHalfDuration + " " + getString(R.string.system_mins));
                }

                @Override
                public void onDismissed() {
                    mIsDialogOpen = false;
                    itemSelectedListener.onItemSelectedCallback();
                }
            });

        }

    }

    /**
     * Replaces only non-positive values, so loaded or edited half times survive. Example:
     * mGameDuration 90 and nothing loaded give two 45 minute halves, the first starting at the
     * session start and the second 45 minutes later.
     */
    private void setDefaultGameTimesIfNeeded() {

        // Integer division: a 91 minute game gives 45 minute halves, a 1 minute game gives 0, and
        // no game duration gives DEFAULT_HALF_DURATION.
        int defaultDuration = (mGameDuration > 0) ? (mGameDuration / 2) : DEFAULT_HALF_DURATION;

        if (mFirstHalfDuration <= 0) {
            mFirstHalfDuration = defaultDuration;
        }

        if (mSecondHalfDuration <= 0) {
            mSecondHalfDuration = defaultDuration;
        }

        if (mFirstHalfStartTime <= 0) {
            mFirstHalfStartTime = mSessionStartTime;
        }

        if (mSecondHalfStartTime <= 0) {
            // The second half starts where the first one ends, its length converted to
            // milliseconds.
            mSecondHalfStartTime = mFirstHalfStartTime + NumericUtility.getMillisFromMinutes(mFirstHalfDuration);
        }

    }

    /**
     * A saved pitch updates the id, name and label and marks mDidPitchSave; dismissing, saved or
     * not, frees the dialog flag and the location row.
     */
    private void openSetPitch() {

        if (!mIsDialogOpen) {
            mIsDialogOpen = true;

            SessionAdminPitchDialog sessionAdminPitchDialog = new SessionAdminPitchDialog(this, sessionAdminViewModel, mSessionId,
                    new SessionAdminPitchDialog.OnPitchInteractionListener() {


                        @Override
                        public void onPitchSaved(int pitchID, String pitchName) {
                            mSelectedPitchID = pitchID;
                            mPitchName = pitchName;
                            mPitchNameLabel.setText(mPitchName);
                            mDidPitchSave = true;
                        }

                        @Override
                        public void onDismiss() {
                            mIsDialogOpen = false;
                            mLocationContainer.setEnabled(true);
                        }
                    });

            sessionAdminPitchDialog.show();
        }

    }

    private void saveSession() {

        // Offline shows a warning and sends nothing.
        if (RetrofitUtility.isOfflineModeOn(PelsaNixApplication.getAppContext())) {

            showOfflineWarning();

        } else {

            AnalyticsUtility.reportUnixTimestamp(getApplication(), "Click", "Session Admin - Save");
            AnimationUtility.displayLoadingOverlay(SessionAdminActivity.this, View.VISIBLE, 0.5f, 100);

            final String sessionTitle = mSessionNameEditText.getText().toString();

            // An empty title sends no request, and neither do details that have not arrived (or
            // failed to load), since the save sends their tags, indoor flag and player. The overlay
            // that was shown above is hidden again in those branches.
            if (!sessionTitle.isEmpty() && mSessionDetailsResponse == null) {

                AnimationUtility.displayLoadingOverlay(SessionAdminActivity.this, View.GONE, 1.0f, 0);
                Toast.makeText(getApplicationContext(), "Error saving session", Toast.LENGTH_SHORT).show();

            } else if (!sessionTitle.isEmpty()) {

                // Both save buttons are disabled so a second tap cannot send another request while
                // this one is pending.
                mDoneLabel.setEnabled(false);
                mSaveSessionButton.setEnabled(false);
                // Half durations go back from minutes to milliseconds. The tags are the
                // response's, as rewritten by updateSessionTags on each type change.
                sessionAdminViewModel.setSessionDetails(mSessionId, mSelectedGameType.getGameType(),
                        mSelectedGameResult.getGameResult(), NumericUtility.getMillisFromMinutes(mFirstHalfDuration),
                        NumericUtility.getMillisFromMinutes(mSecondHalfDuration), mFirstHalfStartTime, mSecondHalfStartTime,
                        mSessionDetailsResponse.tags, sessionTitle, 0, mSessionDetailsResponse.isIndoor,
                        mSessionDetailsResponse.player, mSelectedPitchID, mPitchName).observe(this, sessionSplitActivities -> {

                            Intent intent = new Intent();

                            // A null list means the save failed: an error toast shows and the
                            // screen stays open with its controls enabled, so the user can try
                            // again.
                            if (sessionSplitActivities != null) {
                                // The ALL split's activity id and the GAME split's activity id go
                                // back under separate keys; other split types add nothing.
                                for (SessionSplitActivity splitActivity : sessionSplitActivities) {
                                    switch (SessionSplitType.getSessionSplitTypeFromInt(splitActivity.type)) {
                                        case ALL:
                                            intent.putExtra(getString(R.string.session_card_activity_id), splitActivity.deviceSessionActivityID);
                                            break;
                                        case GAME:
                                            intent.putExtra(getString(R.string.session_card_game_split_id), splitActivity.deviceSessionActivityID);
                                            break;
                                    }
                                }
                            } else {
                                Toast.makeText(getApplicationContext(), "Error saving session", Toast.LENGTH_SHORT).show();
                                AnimationUtility.displayLoadingOverlay(SessionAdminActivity.this, View.GONE, 1.0f, 0);
                                mDoneLabel.setEnabled(true);
                                mSaveSessionButton.setEnabled(true);
                                return;
                            }

                            AnimationUtility.displayLoadingOverlay(SessionAdminActivity.this, View.GONE, 1.0f, 0);

                            intent.putExtra(getString(R.string.session_admin_action_type), SessionDetailsActivity.SAVE_SESSION_ACTION);
                            intent.putExtra(getString(R.string.session_card_session_type), mSelectedGameType.getGameType());
                            // The session is reported as set up once a save succeeds.
                            intent.putExtra(getString(R.string.session_card_is_setup), true);
                            intent.putExtra(getString(R.string.session_card_title), sessionTitle);
                            // Date and end time are the loaded ALL split values, which this screen
                            // does not edit.
                            intent.putExtra(getString(R.string.session_card_date), mSessionStartTime);
                            intent.putExtra(getString(R.string.session_card_end_time), mSessionEndTime);

                            AnalyticsUtility.reportUnixTimestamp(getApplication(), "Session Admin", "Save - Success");

                            setResult(Activity.RESULT_OK, intent);

                            // The buttons are enabled again after finish, so a reused view would
                            // not stay locked.
                            finish();

                            mDoneLabel.setEnabled(true);
                            mSaveSessionButton.setEnabled(true);

                        }
                );

            } else {

                // An empty title sends nothing; the overlay shown above is hidden again here.
                AnalyticsUtility.reportUnixTimestamp(getApplication(), "Session Admin", "Save - Error session name empty");
                AnimationUtility.displayLoadingOverlay(SessionAdminActivity.this, View.GONE, 1.0f, 0);
                Toast.makeText(this, "Error: Session Name is empty", Toast.LENGTH_SHORT).show();
            }
        }

    }


    /**
     * Confirming in the delete dialog runs deleteSession.
     */
    private void openDeleteSessionDialog() {

        if (RetrofitUtility.isOfflineModeOn(PelsaNixApplication.getAppContext())) {
            showOfflineWarning();
        }else {
            AnalyticsUtility.reportUnixTimestamp(getApplication(), "Click", "Session Admin - Delete");
            DeleteDialog deleteDialog = new DeleteDialog(this, () -> deleteSession());

            deleteDialog.show();
        }
    }

    private void deleteSession() {

        // Offline mode is checked again because it may have changed while the confirmation dialog
        // was showing.
        if (RetrofitUtility.isOfflineModeOn(PelsaNixApplication.getAppContext())) {
            showOfflineWarning();
        }else {
            AnimationUtility.displayLoadingOverlay(SessionAdminActivity.this, View.VISIBLE, 0.5f, 100);

            // A null result counts as failure: a toast shows and the screen stays open.
            sessionAdminViewModel.deleteSession(mSessionId).observe(this, (Boolean isSuccessful) -> {
                if (isSuccessful != null && isSuccessful) {
                    Intent intent = new Intent();
                    intent.putExtra(getString(R.string.session_admin_action_type), SessionDetailsActivity.DELETE_SESSION_ACTION);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.session_admin_error_deleting_session), Toast.LENGTH_SHORT).show();
                }

                // The overlay is hidden in both branches, after finish on success.
                AnimationUtility.displayLoadingOverlay(SessionAdminActivity.this, View.GONE, 0.5f, 0);
            });


        }

    }

    // Only handles the game type tags
    private void updateSessionTags() {

        // Does nothing until details with a tags array have loaded. Example: tags training and
        // outdoor with type GAME become outdoor and game.
        if (mSessionDetailsResponse != null && mSessionDetailsResponse.tags != null) {
            // Copied into a LinkedList because the list from Arrays.asList is fixed size and
            // cannot add or remove.
            List<String> tags = new LinkedList<>(Arrays.asList(mSessionDetailsResponse.tags));

            switch (mSelectedGameType) {
                case GAME:
                    // Remove training tag, add game tag
                    if (tags.contains(TRAINING_TAG)) {
                        // remove drops only the first matching entry, so a tag listed twice keeps
                        // one copy.
                        tags.remove(TRAINING_TAG);
                    }
                    if (!tags.contains(GAME_TAG)) {
                        tags.add(GAME_TAG);
                    }
                    break;
                case TRAINING:
                default:
                    // Remove game tag, add training tag
                    if (tags.contains(GAME_TAG)) {
                        tags.remove(GAME_TAG);
                    }
                    if (!tags.contains(TRAINING_TAG)) {
                        tags.add(TRAINING_TAG);
                    }
                    break;
            }

            // The new array replaces the response's tags, which saveSession sends.
            mSessionDetailsResponse.tags = tags.toArray(new String[tags.size()]);
        }
    }

    /**
     * Continuation run when a dialog is dismissed, picked or not; the setup flow uses it to open
     * the next dialog.
     */
    private interface IItemSelectedListener {
        public void onItemSelectedCallback();
    }

}
