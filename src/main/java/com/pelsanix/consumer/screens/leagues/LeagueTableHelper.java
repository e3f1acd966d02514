/*
 * Static styling helpers for the league screen. The tab pair switches between a selected and a
 * default colour scheme, and the row pair marks or unmarks the current player's row. setRankIcon
 * picks the rank-change icon from the rank and its change. None of them keeps state. Each pair
 * sets the same properties, so applying the default style after the highlighted one fully reverts
 * it.
 */
package com.pelsanix.consumer.screens.leagues;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelsanix.consumer.R;

public class LeagueTableHelper {

    public static void setTabSelectedStyle(Context context, View view, TextView metricName, TextView percentile){
        int labelColor = ContextCompat.getColor(context, R.color.leagues_current_player_select);
        view.setBackgroundColor(ContextCompat.getColor(context, R.color.leagues_header_cell));
        metricName.setTextColor(labelColor);

        // percentile may be null for a tab without a percentile label; then only the metric name
        // is recoloured.
        if( percentile != null )
            percentile.setTextColor(labelColor);
    }

    public static void setDefaultTabStyle(Context context, View view, TextView metricName, TextView percentile){
        int labelColor = ContextCompat.getColor(context, R.color.white);
        view.setBackgroundColor(ContextCompat.getColor(context, R.color.leagues_default_tab));
        metricName.setTextColor(labelColor);

        if( percentile != null )
            percentile.setTextColor(labelColor);
    }

    public static void setCurrentPlayerCellStyle(Context context, View backgroundCell, TextView rank, TextView playerName, TextView position,
                                                 TextView metricValue, ImageView rankChangeIcon){

        int rowTextColor = ContextCompat.getColor(context, R.color.leagues_current_player_select);
        backgroundCell.setBackground(
                ContextCompat.getDrawable(context, R.drawable.table_cell_highlighted_border));
        rank.setTextColor(rowTextColor);
        playerName.setTextColor(rowTextColor);
        position.setTextColor(rowTextColor);
        metricValue.setTextColor(rowTextColor);
        // INVISIBLE keeps the icon's space in the layout, unlike GONE.
        rankChangeIcon.setVisibility(View.INVISIBLE);
    }

    public static void setDefaultCellStyle(Context context, View backgroundCell, TextView rank, TextView playerName, TextView position,
                                           TextView metricValue, ImageView rankChangeIcon){

        int rowTextColor = ContextCompat.getColor(context, R.color.white);
        // Resource id 0 removes the background, undoing the highlighted border drawable set by
        // setCurrentPlayerCellStyle.
        backgroundCell.setBackgroundResource(0);
        rank.setTextColor(rowTextColor);
        playerName.setTextColor(rowTextColor);
        position.setTextColor(rowTextColor);
        metricValue.setTextColor(rowTextColor);
        rankChangeIcon.setVisibility(View.VISIBLE);
    }

    public static void setLayoutWeight(View view, float weight){
        // A width of 0 with a weight makes a parent LinearLayout share space by weight. For
        // example, weights 1 and 3 give the views a quarter and three quarters of the width. Any
        // earlier layout params on the view are replaced.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                0,
                ViewGroup.LayoutParams.MATCH_PARENT);

        layoutParams.weight = weight;

        view.setLayoutParams(layoutParams);
    }

    /**
     * Examples: rank 4 with change -2 shows the down chevron, rank 4 with change 0 shows the white
     * dash, and rank 0 with change 3 shows the block icon.
     */
    public static void setRankIcon(Context context, ImageView rankChangeIndicator, int rankChange, int rank){
        // The tint is cleared first so the chevrons and the block icon draw in their own colours;
        // only the dash sets a white tint again.
        rankChangeIndicator.setImageTintList(null);

        // With no positive rank, a block icon is shown whatever the rank change.
        if (rank > 0) {
            // rankChange is the change in position: 0 shows a white dash, positive an up chevron,
            // negative a down chevron.
            if (rankChange == 0) {
                rankChangeIndicator.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_dash));
                rankChangeIndicator.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.white)));
            }else if (rankChange > 0) {
                rankChangeIndicator.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.ic_chevron_up));
            } else {
                rankChangeIndicator.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.ic_chevron_down));
            }
        }
        else {
            rankChangeIndicator.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.ic_block));
        }
    }
}
