/*
 * Lays out the team of the week on a pitch. It fetches the team through the activity's shared
 * LeaguesViewModel, picks the pitch for the sport, sorts players by position and adds one row of
 * PlayerCardFragment children per line of the formation. Old child cards are removed in
 * onViewCreated before the data observer is registered. Cards are built only for soccer; rugby and
 * Gaelic sports set the pitch background but add no cards.
 */
package com.pelsanix.consumer.screens.leagues;

import android.arch.lifecycle.LifecycleFragment;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.pelsanix.consumer.R;
import com.pelsanix.consumer.core.enumeration.PlayerPosition;
import com.pelsanix.consumer.core.enumeration.SportType;
import com.pelsanix.consumer.core.models.league.TotwPlayer;
import com.pelsanix.consumer.core.utility.LoggingUtility;

public class TeamOfTheWeekFragment extends LifecycleFragment {

    private int margin;
    private LinearLayout container;
    private SportType sportType;
    private TotwPlayer[] playerCards;
    private LeaguesViewModel viewModel;

    @Override
    public void onDestroy(){
        super.onDestroy();

        // Drops state and removes the rows along with their card views.
        sportType = null;
        viewModel = null;

        if(container != null)
            container.removeAllViews();

        if(playerCards != null && playerCards.length > 0)
            playerCards = null;

    }

    public TeamOfTheWeekFragment() { }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_team_of_the_week, container, false);
        margin = (int) getResources().getDimension(R.dimen._20sdp);

        this.container = view.findViewById(R.id.totwContainer);
        // Assumes the host is LeaguesActivity with its view model already created; any other host
        // fails the cast.
        viewModel = ((LeaguesActivity)getActivity()).leaguesViewModel;

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Cards restored from a saved state have lost their rows, whose ids were generated. They
        // are dropped here and made again when the data arrives.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        for(Fragment card : getChildFragmentManager().getFragments())
            transaction.remove(card);
        // commitNow removes the old cards synchronously, before the observer below can add new
        // ones.
        transaction.commitNow();

        // The observer is tied to this fragment's lifecycle. updatePitchType must run before
        // setPlayers, because setPlayers switches on the sportType it sets.
        viewModel.getTeamOfTheWeek(0).observe(this, totwResponse -> {
            if(totwResponse != null) {
                LoggingUtility.write("getTeamOfTheWeek responded with " + totwResponse.clientPlayers.length + " players.");
                updatePitchType(totwResponse.sportID);
                setPlayers(totwResponse.clientPlayers);
            }
        });
    }

    /** Sets the pitch background and the number of card slots for the given sport. **/
    private void updatePitchType(int sportId) {
        sportType = SportType.getSportById(sportId);
        // Soccer and any unmatched sport keep the container's layout background.
        switch (sportType) {
            case rugby:
                container.setBackgroundResource(R.mipmap.pitch_totw_rugby);
                playerCards = new TotwPlayer[15];
                break;
            case gaelicFootball:
            case hurling:
                container.setBackgroundResource(R.mipmap.pitch_totw_gaelic);
                playerCards = new TotwPlayer[14];
                break;
            case soccer:
            default:
                playerCards = new TotwPlayer[10];
        }
    }

    private void setPlayers(TotwPlayer[] totwPlayers) {
        switch (sportType){
            case soccer:
                // 2 + 4 + 4 gives 10 slots. Players past the 2 attackers or 4 of either other
                // position are left off. Unfilled slots stay null and become placeholder cards.
                TotwPlayer[] forwardPositionPlayers = new TotwPlayer[2];
                TotwPlayer[] midfielderPlayers = new TotwPlayer[4];
                TotwPlayer[] defenderPlayers = new TotwPlayer[4];
                // Three rows share the container's height: attackers on top, midfield in the
                // middle and defenders at the bottom, following the order of the generateCards
                // calls.
                container.setWeightSum(3);

                int defenderCount = 0;
                int midCount = 0;
                int forwardCount = 0;

                // Players keep response order within a position; for example, attackers A, B and C
                // keep A and B and drop C. Positions that map to anything else are skipped.
                for(TotwPlayer player : totwPlayers) {

                    switch (PlayerPosition.getPlayerPositionByServerTitle(player.position)) {
                        case attacker:
                            if(forwardCount < forwardPositionPlayers.length) {
                                forwardPositionPlayers[forwardCount] = player;
                                forwardCount++;
                            }
                            break;
                        case midfielder:
                            if(midCount < midfielderPlayers.length) {
                                midfielderPlayers[midCount] = player;
                                midCount++;
                            }
                            break;
                        case defender:
                            if(defenderCount < defenderPlayers.length) {
                                defenderPlayers[defenderCount] = player;
                                defenderCount++;
                            }
                            break;
                        default:
                            break;
                    }
                }

                // Each response appends three new rows; nothing here removes rows from an earlier
                // response.
                generateCards(3, forwardPositionPlayers);
                generateCards(3, midfielderPlayers);
                generateCards(3, defenderPlayers);
                break;
            // Other sports get no cards, only a log line.
            default:
                LoggingUtility.write("Invalid sport " + sportType + ", cannot layout leaguePositions correctly.");
                break;
        }
    }

    /**
     * rows divides the container height into each row's minimum height; for example, a 900-pixel
     * container gives 300-pixel rows. A container not yet laid out has height 0 and gives rows
     * with no minimum.
     */
    private void generateCards(int rows, TotwPlayer[] players) {
        LinearLayout row = new LinearLayout(getContext());
        ViewGroup.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        row.setLayoutParams(lp);

        row.setMinimumHeight(container.getHeight() / rows);
        row.setGravity(Gravity.CENTER_HORIZONTAL);
        // A generated id lets child fragments target this row as their container.
        row.setId(View.generateViewId());
        row.setWeightSum(1);
        container.addView(row);

        // The cards belong to this fragment's own manager, so they go with it.
        FragmentTransaction transaction =  getChildFragmentManager().beginTransaction();
            int i = 0;
            for(TotwPlayer player : players) {
                int marginTop;
                i++;
                // In 4-slot rows the 2nd and 3rd cards sit 20 px lower than the 1st and 4th (i = 2
                // or 3 gives 20, i = 1 or 4 gives 0); the 2-slot attacker row stays flat.
                if (players.length > 2) {
                    if (i > 1 && i < 4) {
                        marginTop = 20;
                    } else {
                        marginTop = 0;
                    }
                } else marginTop = 0;
                // Empty slots become placeholder cards with id 0 and no name.
                if(player == null) {
                    PlayerCardFragment fragment = PlayerCardFragment.newInstance(0, null, marginTop);
                    transaction.add(row.getId(), fragment);
                } else {
                    PlayerCardFragment fragment = PlayerCardFragment.newInstance(player.playerID, player.name, marginTop);
                    transaction.add(row.getId(), fragment);
                }
            }

            // A plain commit is asynchronous, so the cards appear after the current main-thread
            // work finishes.
            transaction.commit();
    }
}
