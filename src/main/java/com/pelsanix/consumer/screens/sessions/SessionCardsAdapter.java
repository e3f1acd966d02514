/*
 * Turns an array of session cards into rows of a sticky-header list. getView fills each recycled
 * row with distance, top speed, sprints, date, start time with duration, and header colours chosen
 * by setup state and game type. getHeaderId gives every card in the same calendar month the same
 * id, so the list shows one "Month year" header per group, built in getHeaderView. The adapter is
 * the click listener for every row: it reads the row's current position from the ViewHolder tag
 * and either warns about offline mode or opens SessionDetailsActivity with a bundle.
 * refreshCardsList replaces the cards and their units together.
 */
package com.pelsanix.consumer.screens.sessions;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelsanix.consumer.PelsaNixApplication;
import com.pelsanix.consumer.R;
import com.pelsanix.consumer.core.enumeration.GameType;
import com.pelsanix.consumer.core.models.sessions.SessionCardResponse;
import com.pelsanix.consumer.core.models.sessions.SessionCardUnits;
import com.pelsanix.consumer.core.utility.DateUtility;
import com.pelsanix.consumer.core.utility.GenericUtility;
import com.pelsanix.consumer.core.utility.NumericUtility;
import com.pelsanix.consumer.core.utility.RetrofitUtility;
import com.pelsanix.consumer.core.utility.StringUtility;
import com.pelsanix.consumer.screens.session_details.SessionDetailsActivity;

import java.util.Calendar;
import java.util.Date;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * A single listener instance serves every row, so per-row state must come from the clicked view's
 * tag rather than from fields.
 */
public class SessionCardsAdapter extends BaseAdapter implements View.OnClickListener, StickyListHeadersAdapter {

    /**
     * May be null: getCount then reports 0 so no rows are built. getView indexes this array
     * directly.
     */
    private SessionCardResponse[] dataSet;
    /**
     * One set of unit names applies to every card in the list.
     */
    private SessionCardUnits units;
    /**
     * Used for inflation, resources and starting the details screen. onClick casts it to
     * SessionsActivity for the offline warning.
     */
    private Context context;

    public SessionCardsAdapter(SessionCardResponse[] cardsList, SessionCardUnits scUnits, Context ctx) {
        dataSet = cardsList;
        context = ctx;
        units = scUnits;
    }

    /**
     * Both arrays are swapped before notifyDataSetChanged so the visible rows rebind with matching
     * cards and units.
     */
    public void refreshCardsList(SessionCardResponse[] cardsList, SessionCardUnits scUnits) {
        dataSet = cardsList;
        units = scUnits;
        notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // The tag is the ViewHolder set in getView. Its position is rewritten on every bind, so a
        // recycled row maps to the card it currently shows.
        ViewHolder holder = (ViewHolder) v.getTag();
        int position = holder.position;
        SessionCardResponse sessionCard = (SessionCardResponse) getItem(position);

        // When offline, cards whose hasBeenSetup is 0 only show a warning. Any other card opens
        // the details screen.
        if (RetrofitUtility.isOfflineModeOn(PelsaNixApplication.getAppContext()) &&
                sessionCard.hasBeenSetup == 0) {
            // If in offline mode, don't allow access to un-setup sessions.
            if (this.context != null) {
                ((SessionsActivity) this.context).showOfflineWarning();
            }
        } else {
            // Populate the details into the intent.
            Bundle bundle = new Bundle();
            // Keys are string resources, so the details screen must read the bundle with the same
            // resource names.
            bundle.putInt(context.getString(R.string.session_card_sessionId), sessionCard.sessionID);
            bundle.putInt(context.getString(R.string.session_card_activity_id), sessionCard.sessionActivityID);
            bundle.putInt(context.getString(R.string.session_card_game_split_id), sessionCard.gameSplitID);
            bundle.putInt(context.getString(R.string.session_card_session_type), sessionCard.sessionType);
            bundle.putInt(context.getString(R.string.session_card_score), sessionCard.sessionScore);
            // startTime and endTime are epoch milliseconds; the adapter itself builds Dates from
            // them.
            bundle.putLong(context.getString(R.string.session_card_date), sessionCard.startTime);
            bundle.putLong(context.getString(R.string.session_card_end_time), sessionCard.endTime);
            // Only the value 1 counts as set up.
            bundle.putBoolean(context.getString(R.string.session_card_is_setup), sessionCard.hasBeenSetup == 1);
            bundle.putString(context.getString(R.string.session_card_title), sessionCard.title);
            bundle.putBoolean(context.getString(R.string.session_card_is_from_card), true);

            GenericUtility.ChangeActivity(context, SessionDetailsActivity.class, bundle);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder; // view lookup cache stored in tag
        // Read before the view is created or reused, so a position past the array's end throws
        // here.
        SessionCardResponse dataModel = dataSet[position];

        // Rows are inflated and their views looked up only when no recycled view is offered.
        // Recycled rows reuse the cached holder.
        if (convertView == null) {

            viewHolder = new ViewHolder();

            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.fragment_session_card, parent, false);
            viewHolder.cardHeader = convertView.findViewById(R.id.cardHeaderWithTitle);
            viewHolder.cardMetricsContainer = convertView.findViewById(R.id.cardMetricsContainer);
            // This value is overwritten at every bind below; it matters only because the holder is
            // created here.
            viewHolder.position = position;
            viewHolder.txtSessionDate = convertView.findViewById(R.id.cardSessionDate);
            viewHolder.txtTopSpeed = convertView.findViewById(R.id.lblTopSpeed);
            viewHolder.txtSprints = convertView.findViewById(R.id.lblPowerPlays);
            viewHolder.txtDistance = convertView.findViewById(R.id.lblDistance);
            viewHolder.txtUnitDistance = convertView.findViewById(R.id.unitDistance);
            viewHolder.txtUnitSpeed = convertView.findViewById(R.id.unitSpeed);
            viewHolder.txtSessionTitle = convertView.findViewById(R.id.sessionTitle);
            viewHolder.txtSessionDuration = convertView.findViewById(R.id.cardSessionTimeMeta);

            View container = convertView.findViewById(R.id.sessionCardContainer);
            // Replaces the row container's layout params with full width, wrapped height and 12sdp
            // start/end and 16sdp bottom margins from dimension resources.
            LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            containerParams.setMarginStart((int)context.getResources().getDimension(R.dimen._12sdp));
            containerParams.setMarginEnd((int)context.getResources().getDimension(R.dimen._12sdp));
            containerParams.bottomMargin = (int)context.getResources().getDimension(R.dimen._16sdp);
            container.setLayoutParams(containerParams);

            // The holder stored here is what both getView on reuse and onClick read back.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Must be set on every bind, because a recycled view still carries the position of the
        // card it showed before.
        viewHolder.position = position;

        // Unit labels are resolved through StringUtility from the shared units object, so every
        // row shows the same units.
        viewHolder.txtUnitSpeed.setText(StringUtility.getStringResourceByName(units.topSpeed, StringUtility.METRIC_PREFIX));
        viewHolder.txtUnitDistance.setText(StringUtility.getStringResourceByName(units.distance, StringUtility.METRIC_PREFIX));
        viewHolder.txtDistance.setText(NumericUtility.getRoundedFormattedValue(dataModel.totalDistance));
        viewHolder.txtTopSpeed.setText(NumericUtility.getRoundedFormattedValue(dataModel.topSpeed));
        viewHolder.txtSprints.setText(Integer.toString(dataModel.sprints));
        viewHolder.txtSessionDate.setText(DateUtility.getDateFormat("d MMM yyyy").format(new Date(dataModel.startTime)));
        viewHolder.txtSessionTitle.setText(dataModel.title);

        // The cast applies to the millisecond difference before dividing, so the difference must
        // fit in an int (about 24.8 days). The division truncates: 150000 ms gives 2 and 45000 ms
        // gives 0.
        int duration = (int) (dataModel.endTime - dataModel.startTime) / 60000;
        // Sessions shorter than a minute are shown as one minute.
        if (duration == 0) {
            duration = 1;
        }
        // Example: a session starting at 18:30 that lasts 150000 ms shows "18:30 (2 " plus the
        // minutes string and ")".
        viewHolder.txtSessionDuration.setText(DateUtility.getDateFormat("HH:mm").format(new Date(dataModel.startTime)) + " (" + duration + " " +context.getString(R.string.system_mins) + ")");

        // The header and metrics area get paired primary and secondary colours from the same setup
        // and type inputs.
        viewHolder.cardHeader.setBackgroundColor(getGameColour(dataModel.hasBeenSetup == 1, dataModel.sessionType));
        viewHolder.cardMetricsContainer.setBackgroundColor(getGameSecondaryColour(dataModel.hasBeenSetup == 1, dataModel.sessionType));
        viewHolder.cardHeader.setVisibility(View.VISIBLE);
        
        // Reattached on each bind. Setting the same listener again is harmless.
        convertView.setOnClickListener(this);

        return convertView;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        LayoutInflater inflater = LayoutInflater.from(context);

        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = inflater.inflate(R.layout.fragment_sessions_card_header, parent, false);
            holder.text = convertView.findViewById(R.id.sessionsHeaderLabel);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }

        // The header text uses the month and year of the first card in the group, which equal
        // those of every card sharing its header id.
        SessionCardResponse item = (SessionCardResponse) getItem(position);
        Calendar cal = DateUtility.getCalendar();
        cal.setTimeInMillis(item.startTime);

        String headerText = DateUtility.getDateFormat("MMMM yyyy").format(cal.getTime());
        holder.text.setText(headerText);

        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        return generateHeaderID(position);
    }

    /**
     * Cards from the same year and month produce identical ids, for example two sessions in the
     * same March. The sticky list shows one header over consecutive rows with equal ids, so cards
     * must arrive grouped by month.
     */
    private long generateHeaderID(int position) {
        SessionCardResponse item = (SessionCardResponse) getItem(position);
        Calendar cal = DateUtility.getCalendar();
        cal.setTimeInMillis(item.startTime);

        return DateUtility.getDateMillis(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), 0);
    }

    //region Accessory methods

    private static class ViewHolder {
        View cardHeader;
        View cardMetricsContainer;
        /**
         * The adapter position of the card this row currently shows. getView updates it and
         * onClick reads it.
         */
        int position;
        TextView txtSessionDate;
        TextView txtTopSpeed;
        TextView txtSprints;
        TextView txtDistance;
        TextView txtUnitDistance;
        TextView txtUnitSpeed;
        TextView txtSessionTitle;
        TextView txtSessionDuration;
    }

    private static class HeaderViewHolder {
        TextView text;
    }

    /**
     * A card that is not set up always gets the unknown colour, whatever its type. A set-up card
     * gets the game colour for GAME and the training colour for TRAINING and for any other type.
     */
    private int getGameColour(boolean hasBeenSetup, int sessionType) {
        if (!hasBeenSetup) {
            return ContextCompat.getColor(context, R.color.session_card_unknown);
        }

        GameType type = GameType.getTypeFromInt(sessionType);
        switch (type) {
            case TRAINING:
                return ContextCompat.getColor(context, R.color.session_card_training);
            case GAME:
                return ContextCompat.getColor(context, R.color.session_card_game);
            default:
                return ContextCompat.getColor(context, R.color.session_card_training);
        }
    }

    /**
     * Uses the same choice as getGameColour, but picks the secondary colour resources.
     */
    private int getGameSecondaryColour(boolean hasBeenSetup, int sessionType) {
        if (!hasBeenSetup) {
            return ContextCompat.getColor(context, R.color.session_card_unknown_secondary);
        }

        GameType type = GameType.getTypeFromInt(sessionType);
        switch (type) {
            case TRAINING:
                return ContextCompat.getColor(context, R.color.session_card_training_secondary);
            case GAME:
                return ContextCompat.getColor(context, R.color.session_card_game_secondary);
            default:
                return ContextCompat.getColor(context, R.color.session_card_training_secondary);
        }
    }

    @Override
    public int getCount() {
        // A null array is treated as an empty list.
        return this.dataSet != null ? dataSet.length : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null when there are no cards. onClick and the header methods use the result
        // without a null check.
        return this.dataSet != null ? dataSet[position] : null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change when refreshCardsList reorders the cards.
        return position;
    }

    //endregion
}
