/*
 * Feeds a ListView with one row per LeaguePlayerData in a world league ranking, and reuses
 * inflated rows through a ViewHolder stored as each row's tag. The fragment builds a new adapter
 * for each selected metric and passes it that metric's ranking list, the active player's ID to
 * highlight and whether scores keep decimals. getView picks the active-player or default row
 * style, hides the delete-friend icon, then fills rank, name, position, rank icon and score.
 * onDestroy releases the context and the list, after which getCount returns 0.
 */
package com.pelsanix.consumer.screens.leagues;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelsanix.consumer.R;
import com.pelsanix.consumer.core.models.league.LeaguePlayerData;
import com.pelsanix.consumer.core.utility.LoggingUtility;
import com.pelsanix.consumer.core.utility.NumericUtility;
import com.pelsanix.consumer.core.utility.StringUtility;

import java.util.List;

public class WorldLeagueAdapter extends BaseAdapter
{
    private Context mContext;
    /**
     * Held by reference, not copied; getView indexes it directly by row position.
     */
    private List<LeaguePlayerData> mPlayerList;
    /**
     * Compared with each row's playerID to choose the highlighted style for that row.
     */
    private int mActivePlayerId;
    /**
     * When false, every score shows as a whole number cut toward zero.
     */
    private boolean mHasDecimalPlaces;

    /**
     * Caches a row's child views so that recycled rows skip findViewById; position records only
     * the row the view was first inflated for and is not updated on reuse.
     */
    private static class ViewHolder
    {
        TextView rankLabel;
        ImageView rankImage;
        TextView nameLabel;
        TextView positionLabel;
        TextView metricLabel;
        ImageView deleteFriendImage;
        int position;
    }

    // C'tor requires a reference to the list of models.
    public WorldLeagueAdapter(Context context,
                              List<LeaguePlayerData> playerList,
                              int activePlayerId,
                              boolean hasDecimalPlaces)
    {
        mContext = context;
        mPlayerList = playerList;
        mActivePlayerId = activePlayerId;
        mHasDecimalPlaces = hasDecimalPlaces;
    }

    /**
     * The list is the caller's own object, so clear() also empties it for the caller. An empty
     * list is kept rather than nulled, but getCount returns 0 either way.
     */
    public void onDestroy()
    {
        mContext = null;

        if (mPlayerList != null)
        {
            if (mPlayerList.size() > 0)
            {
                mPlayerList.clear();
                mPlayerList = null;
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;

        // Read before the inflate branch so the log line can name the player; position must be
        // below getCount().
        LeaguePlayerData playerData = mPlayerList.get(position);

        if (convertView == null)
        {
            holder = new ViewHolder();

            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // attachToRoot is false because the ListView adds the row to itself.
            convertView = inflater.inflate(R.layout.fragment_league_table_cell, parent, false);

            holder.position = position;

            // initialize the view
            holder.rankLabel = convertView.findViewById(R.id.rankLabel);
            holder.rankImage = convertView.findViewById(R.id.rankImage);
            holder.nameLabel = convertView.findViewById(R.id.nameLabel);
            holder.positionLabel = convertView.findViewById(R.id.positionLabel);
            holder.metricLabel = convertView.findViewById(R.id.metricLabel);
            holder.deleteFriendImage = convertView.findViewById(R.id.deleteFriendImage);

            // Set only on inflation because the weight stays on reused rows; it matches the header
            // and pinned-cell columns, which the fragment sets to the same weight.
            LeagueTableHelper.setLayoutWeight(holder.metricLabel, WorldLeagueFragment.LAST_CELL_WEIGHT);

            convertView.setTag(holder);

            LoggingUtility.write("Generated row for '" + playerData.name + "'.");
        }
        else
        {
            // skip the inflation
            holder = (ViewHolder) convertView.getTag();
        }

        // A style is applied on every bind, because a recycled row may last have shown the other
        // kind of player.
        if (mActivePlayerId == playerData.playerID)
        {
            LeagueTableHelper.setCurrentPlayerCellStyle(mContext,
                                                        convertView,
                                                        holder.rankLabel,
                                                        holder.nameLabel,
                                                        holder.positionLabel,
                                                        holder.metricLabel,
                                                        holder.deleteFriendImage);
        }
        else
        {
            LeagueTableHelper.setDefaultCellStyle(mContext,
                                                  convertView,
                                                  holder.rankLabel,
                                                  holder.nameLabel,
                                                  holder.positionLabel,
                                                  holder.metricLabel,
                                                  holder.deleteFriendImage);
        }
        // World league rows never offer friend deletion. The icon is hidden after the styling,
        // which shows it for the friends table.
        holder.deleteFriendImage.setVisibility(View.GONE);

        // A rank of 0 or below shows an empty label.
        holder.rankLabel.setText(playerData.rank > 0 ? String.valueOf(playerData.rank) : "");
        holder.nameLabel.setText(playerData.name);
        holder.positionLabel.setText(StringUtility.getStringResourceByName(playerData.position, StringUtility.ABBR_POSITION_PREFIX));
        LeagueTableHelper.setRankIcon(mContext, holder.rankImage, playerData.changeRank, playerData.rank);

        // A zero score always shows as "0", even with decimals on. Example: 12.7 with decimals off
        // shows "12".
        if (mHasDecimalPlaces && playerData.score != 0)
        {
            holder.metricLabel.setText(NumericUtility.getRoundedFormattedValue(playerData.score));
        }
        else
        {
            holder.metricLabel.setText(String.valueOf((int) playerData.score));
        }

        return convertView;
    }

    @Override
    public int getCount()
    {
        if (mPlayerList != null)
        {
            return mPlayerList.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position)
    {
        return mPlayerList != null ? mPlayerList.get(position) : null;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }
}
