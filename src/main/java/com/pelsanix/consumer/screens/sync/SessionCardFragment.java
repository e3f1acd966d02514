package com.pelsanix.consumer.screens.sync;

import android.arch.lifecycle.LifecycleFragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelsanix.consumer.R;
import com.pelsanix.consumer.core.enumeration.GameResult;
import com.pelsanix.consumer.core.utility.DateUtility;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * fragment to support displaying consumer session data in cloud for sessions collected through mobile sync process
 */
public class SessionCardFragment extends LifecycleFragment {

    private View fragmentView;
    private View cardContainer;
    private View cardMetricsContainer;
    private View cardHeader;

    private TextView txtPowerPlays;
    private TextView txtDistance;
    private TextView txtTopSpeed;
    private TextView txtSessionDate;
    private TextView txtSessionDuration;
    private TextView txtSessionTitle;

    /**
     * derived from the bundle in retrieveAndApplyBundleValues
     */
    private Date sessionDate;
    private DateFormat dateFormat;

    /**
     * stays NONE when the bundle has no outcome or one that is not a GameResult name
     */
    private GameResult outcome = GameResult.NONE;
    private int powerPlays;
    private int sessionId;
    private String distance;
    private String topSpeed;
    private long startTime;
    private long endTime;

    @Override
    public void onDestroy() {

        super.onDestroy();

        // view and format references are cleared so a destroyed fragment holds no views
        sessionDate = null;
        dateFormat = null;

        cardContainer = null;
        cardMetricsContainer = null;
        cardHeader = null;
        fragmentView = null;

        txtSessionDuration = null;
        txtPowerPlays = null;
        txtTopSpeed = null;
        txtDistance = null;
        txtSessionDate = null;
        txtSessionTitle = null;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        // the view is not attached here; the container only supplies layout parameters
        fragmentView = inflater.inflate(R.layout.fragment_session_card, container, false);

        cardHeader = fragmentView.findViewById(R.id.cardHeaderWithTitle);
        cardMetricsContainer = fragmentView.findViewById(R.id.cardMetricsContainer);
        cardContainer = fragmentView.findViewById(R.id.sessionCardContainer);
        txtSessionDate = fragmentView.findViewById(R.id.cardSessionDate);
        txtSessionTitle = fragmentView.findViewById(R.id.sessionTitle);
        txtTopSpeed = fragmentView.findViewById(R.id.lblTopSpeed);
        txtPowerPlays = fragmentView.findViewById(R.id.lblPowerPlays);
        txtDistance = fragmentView.findViewById(R.id.lblDistance);
        txtSessionDuration = fragmentView.findViewById(R.id.cardSessionTimeMeta);

        // getArguments() is null unless the fragment came from createSessionCard, and the bundle
        // read would then throw
        retrieveAndApplyBundleValues(getArguments());

        return fragmentView;
    }

    /**
     * returns id of session card fragment references
     *
     * @return id of associated session
     */
    public int getSessionId() {

        return sessionId;
    }

    /**
     * creates new instance of session card fragment with values provided according to key-values in resource
     * @param context application context in use
     * @param sessionId id of session referenced
     * @param powerPlays number of power plays
     * @param sessionDate date of session
     * @param distance total distance
     * @param topSpeed maximum achieved speed
     * @param outcome outcome
     * @param startTime start time of session
     * @param endTime end time of session
     * @return a new session card fragment to white scope requirements
     */
    public static SessionCardFragment createSessionCard(
            final Context context, final int sessionId, final int powerPlays, final Date sessionDate,
            final String distance, final String topSpeed, final GameResult outcome, final long startTime,
            final long endTime) {

        final SessionCardFragment fragment = new SessionCardFragment();
        final Bundle args = new Bundle();

        // keys come from string resources, so the reader in retrieveAndApplyBundleValues must use
        // the same resource ids
        args.putInt(context.getString(R.string.session_card_sessionId), sessionId);
        args.putInt(context.getString(R.string.session_card_powerPlays), powerPlays);
        args.putString(context.getString(R.string.session_card_distance), distance);
        args.putString(context.getString(R.string.session_card_topSpeed), topSpeed);
        args.putString(context.getString(R.string.session_card_outcome), outcome.toString());
        // sessionDate must not be null here; it is stored as epoch milliseconds
        args.putLong(context.getString(R.string.session_card_date), sessionDate.getTime());
        // startTime is not written, so the reader takes the start time from the session date key
        args.putLong(context.getString(R.string.session_card_end_time), endTime);

        fragment.setArguments(args);

        return fragment;
    }

    /**
     * retrieved and applies values from bundle to fragment instance
     * @param bundle bundle instance containing values according to key values defined in resource
     */
    private void retrieveAndApplyBundleValues(final Bundle bundle) {

        // the card background is cleared before the header and metrics colours are applied below
        cardContainer.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.transparent));

        // setup date format; like the time format below, it shows the date in the device time zone
        dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.UK);

        // retrieve values from bundle
        powerPlays = bundle.getInt(getString(R.string.session_card_powerPlays), 0);
        // distance and topSpeed stay null when their keys are absent and the labels then show
        // empty text
        distance = bundle.getString(getString(R.string.session_card_distance));
        topSpeed = bundle.getString(getString(R.string.session_card_topSpeed));
        // a missing date gives 0, so the card shows the epoch
        sessionDate = new Date(bundle.getLong(getString(R.string.session_card_date), 0));

        // the start time is read from the session date key
        startTime = bundle.getLong(getString(R.string.session_card_date));
        endTime = bundle.getLong(getString(R.string.session_card_end_time));

        // apply to associated ui elements
        txtPowerPlays.setText(Integer.toString(powerPlays));
        txtDistance.setText(distance);
        txtTopSpeed.setText(topSpeed);
        txtSessionDate.setText(dateFormat.format(sessionDate));
        txtSessionTitle.setText(dateFormat.format(sessionDate));
        txtSessionDuration.setText(DateUtility.getDateFormat("hh:mm a").format(sessionDate));
        // sessionId is set after the labels, so getSessionId() returns 0 until the view has been
        // created
        sessionId = bundle.getInt(getString(R.string.session_card_sessionId), 0);

        // apply outcome from bundle
        try {

            // valueOf throws on a null or unknown name, which the empty catch below absorbs
            outcome = GameResult.valueOf(bundle.getString(getString(R.string.session_card_outcome)));

        } catch (final Exception ex) {

            // unknown or missing outcome keeps the default
        }

        // default colours
        cardHeader.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.session_card_unknown));
        // header and metrics always use the unknown colours, whatever the outcome
        cardMetricsContainer.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.session_card_unknown_secondary));
    }
}
