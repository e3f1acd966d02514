/*
 * Holds a league metric together with the views that draw its tab and a flag for whether that tab
 * is selected. The fields are public and can be changed, so callers update isSelected and restyle
 * the views themselves.
 */
package com.pelsanix.consumer.screens.leagues;

import android.view.View;
import android.widget.TextView;

import com.pelsanix.consumer.core.enumeration.LeagueMetric;

public class LeagueTab {
    public LeagueMetric leagueMetric;
    public View background;
    public TextView metricLabel;
    public TextView percentileLabel;
    public boolean isSelected;

    /**
     * Shorthand for a tab that starts unselected.
     */
    public LeagueTab(LeagueMetric leagueMetric, View background, TextView metricLabel, TextView percentileLabel){
        this(leagueMetric,
                background,
                metricLabel,
                percentileLabel,
                false);
    }

    public LeagueTab(LeagueMetric leagueMetric, View background, TextView metricLabel,
                     TextView percentileLabel, boolean isSelected){

        this.leagueMetric = leagueMetric;
        this.background = background;
        this.metricLabel = metricLabel;
        this.percentileLabel = percentileLabel;
        this.isSelected = isSelected;
    }
}
