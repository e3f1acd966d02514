/*
 * Backs the friends league ListView with one row per LeaguePlayerData, showing rank, name,
 * abbreviated position, a rank-change icon and the score. Inflated rows are reused through a
 * ViewHolder stored in the view's tag. The active player's row gets a highlighted style. Every
 * other row gets a delete icon that, when online, asks for confirmation and passes that friend's
 * userID to the OnRemoveFriendListener; offline, it shows the activity's offline warning instead.
 * Score formatting depends on the decimal setting given to the constructor.
 */
package com.pelsanix.consumer.screens.leagues.friends;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelsanix.consumer.PelsaNixApplication;
import com.pelsanix.consumer.R;
import com.pelsanix.consumer.core.models.league.LeaguePlayerData;
import com.pelsanix.consumer.core.utility.LoggingUtility;
import com.pelsanix.consumer.core.utility.NumericUtility;
import com.pelsanix.consumer.core.utility.RetrofitUtility;
import com.pelsanix.consumer.core.utility.StringUtility;
import com.pelsanix.consumer.screens.leagues.LeagueTableHelper;
import com.pelsanix.consumer.screens.leagues.LeaguesActivity;

import java.util.List;

public class FriendsLeagueAdapter extends BaseAdapter {
    /**
     * Compared with each row's playerID to decide which row gets the current-player style.
     */
    private int mActivePlayerId;
    private List<LeaguePlayerData> mFriendsList;
    /**
     * The offline path casts this to LeaguesActivity, so the warning needs the context to be that
     * activity.
     */
    private Context mContext;
    private int mDecimalPlaces;
    private OnRemoveFriendListener mListener;

    /**
     * decimalPlaces is only compared with zero. Any non-zero value selects the rounded formatted
     * display. friendsList may be null, and the list then counts as empty.
     */
    public FriendsLeagueAdapter(Context context, List<LeaguePlayerData> friendsList, int activePlayerId, OnRemoveFriendListener listener, int decimalPlaces) {
        mContext = context;
        mFriendsList = friendsList;
        mActivePlayerId = activePlayerId;
        mListener = listener;
        mDecimalPlaces = decimalPlaces;
    }

    @Override
    public int getCount() {
        if (mFriendsList != null) {
            return mFriendsList.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int i) {
        // Returns null when there is no list. An index outside the list throws from List.get.
        if (mFriendsList != null) {
            return mFriendsList.get(i);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int i) {
        // Uses the position as the id, so ids are not stable across different lists.
        return i;
    }

    /**
     * Caches the six child views looked up once per inflated row, so rebinding a reused row avoids
     * repeated findViewById calls.
     */
    private static class ViewHolder {
        int position;
        TextView rankLabel;
        TextView metricLabel;
        TextView nameLabel;
        TextView positionLabel;
        ImageView rankImage;
        ImageView deleteFriendImage;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        // Reads the list without a null check. The ListView asks only for positions below
        // getCount, which is 0 when the list is null.
        final LeaguePlayerData data = mFriendsList.get(i);

        // ViewHolder to hold references to each widget
        ViewHolder holder;
        if (view == null) {
            // Hold references to each widget
            holder = new ViewHolder();
            // Inflate each row
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.fragment_league_table_cell, viewGroup, false);
            holder.position = i;
            holder.rankLabel = view.findViewById(R.id.rankLabel);
            holder.rankImage = view.findViewById(R.id.rankImage);
            holder.nameLabel = view.findViewById(R.id.nameLabel);
            holder.positionLabel = view.findViewById(R.id.positionLabel);
            holder.metricLabel = view.findViewById(R.id.metricLabel);
            holder.deleteFriendImage = view.findViewById(R.id.deleteFriendImage);
            view.setTag(holder);
            // Logs only when a row is inflated, not when a recycled row is rebound.
            LoggingUtility.write("Generated view for '" + data.name + "'.");
        } else {
            holder = (ViewHolder) view.getTag();
        }

        if (mActivePlayerId == data.playerID) {
            LeagueTableHelper.setCurrentPlayerCellStyle(mContext,
                    view,
                    holder.rankLabel, holder.nameLabel, holder.positionLabel,
                    holder.metricLabel, holder.deleteFriendImage);
        } else {
            LeagueTableHelper.setDefaultCellStyle(mContext,
                    view,
                    holder.rankLabel, holder.nameLabel, holder.positionLabel,
                    holder.metricLabel, holder.deleteFriendImage);
            // The listener is set on every bind, so it captures this row's data and replaces any
            // listener left from an earlier position.
            holder.deleteFriendImage.setOnClickListener(v -> {
                // Offline mode is checked when the icon is clicked, not when the row is bound.
                if(RetrofitUtility.isOfflineModeOn(PelsaNixApplication.getAppContext())) {
                    if (mContext != null) {
                        ((LeaguesActivity) mContext).showOfflineWarning();
                    }
                } else {
                    new AlertDialog.Builder(mContext)
                            .setTitle(mContext.getString(R.string.leagues_confirm_delete_title))
                            .setMessage(mContext.getString(R.string.leagues_confirm_friend_delete, data.name))
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setPositiveButton(android.R.string.yes, (dialog, whichButton) -> {
                                // Only the positive button triggers removal; the negative button
                                // just dismisses the dialog.
                                mListener.onRemoveFriendClicked(data.userID);
                            })
                            .setNegativeButton(android.R.string.no, null).show();
                }
            });
        }

        // A rank of zero or below shows as empty text.
        holder.rankLabel.setText(data.rank > 0 ? String.valueOf(data.rank) : "");
        holder.nameLabel.setText(data.name);
        holder.positionLabel.setText(StringUtility.getStringResourceByName(data.position, StringUtility.ABBR_POSITION_PREFIX));
        LeagueTableHelper.setRankIcon(mContext, holder.rankImage, data.changeRank, data.rank);
        // A non-zero decimal setting with a non-zero score uses the rounded formatted value.
        // Otherwise the score is cast to int, so a SPRINTS score of 7.9 shows "7" and any score of
        // 0.0 shows "0".
        if (mDecimalPlaces != 0 && data.score != 0.0) {
            holder.metricLabel.setText(NumericUtility.getRoundedFormattedValue(data.score));
        } else {
            holder.metricLabel.setText(String.valueOf((int) data.score));
        }

        return view;
    }

    /**
     * Implemented by FriendsFragment, which calls the view model to remove the friend and then
     * reloads the table.
     */
    public interface OnRemoveFriendListener {
        void onRemoveFriendClicked(int userID);
    }
}
