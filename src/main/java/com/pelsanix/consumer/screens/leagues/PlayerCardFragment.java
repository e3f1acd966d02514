/*
 * Shows one team-of-the-week player card: a circular photo and name, or a placeholder icon when no
 * player fills the slot. Callers build it with newInstance, which packs the id, name and top
 * margin into arguments that onCreateView reads back.
 */
package com.pelsanix.consumer.screens.leagues;

import android.arch.lifecycle.LifecycleFragment;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelsanix.consumer.PelsaNixApplication;
import com.pelsanix.consumer.R;
import com.pelsanix.consumer.core.picasso.CircleTransform;
import com.pelsanix.consumer.core.utility.LoggingUtility;
import com.squareup.picasso.Picasso;

public class PlayerCardFragment extends LifecycleFragment {

    public PlayerCardFragment() {}

    /**
     * marginTop is applied as raw pixels to the card's top margin.
     */
    public static PlayerCardFragment newInstance(int playerID, String playerName, int marginTop) {
        PlayerCardFragment fragment = new PlayerCardFragment();
        Bundle args = new Bundle();
        args.putInt("playerId",  playerID);
        args.putInt("marginTop", marginTop);
        args.putString("playerName", playerName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_league_totw_card, container, false);
        ImageView imageView = view.findViewById(R.id.totwCardImage);
        TextView textView = view.findViewById(R.id.totwCardName);

        // Arguments are expected from newInstance; missing keys fall back to 0 and null.
        int playerId = getArguments().getInt("playerId", 0);
        int marginTop = getArguments().getInt("marginTop", 0);
        String playerName = getArguments().getString("playerName");

        // A real card needs both a positive id and a non-empty name. For example, id 0 with a
        // name, or id 7 with an empty name, gets the placeholder and no name text.
        if(playerId > 0 && !TextUtils.isEmpty(playerName)) {
            // The photo is fetched from the API host by player id; on failure Picasso shows the
            // user icon instead.
            String photoUrl = PelsaNixApplication.apiHost + "PlayerService.php?playerID=" + playerId + "&isApp=1";
            Drawable errorDrawable = PelsaNixApplication.getAppContext().getResources().getDrawable(R.mipmap.ic_user);
            Picasso.with(PelsaNixApplication.getAppContext())
                    .load(photoUrl)
                    .transform(new CircleTransform())
                    .error(errorDrawable)
                    .into(imageView);
            textView.setText(playerName);
        } else{
            Picasso.with(PelsaNixApplication.getAppContext()).load(R.mipmap.ic_user)
                    .transform(new CircleTransform())
                    .error(PelsaNixApplication.getAppContext().getResources().getDrawable(R.mipmap.ic_user))
                    .into(imageView);
            textView.setVisibility(View.GONE);
        }

        // Only the top margin changes. The cast holds when the inflated view's parent is a
        // LinearLayout, as with the rows TeamOfTheWeekFragment adds. Any exception here is
        // swallowed and the inflated margins stay.
        try {
            LinearLayout.LayoutParams layoutparams = (LinearLayout.LayoutParams) view.getLayoutParams();
            layoutparams.setMargins(layoutparams.leftMargin, marginTop, layoutparams.rightMargin, layoutparams.bottomMargin);
            view.setLayoutParams(layoutparams);
        } catch (Exception e) { }
        LoggingUtility.write("Generated player card for '" + playerName + "' with Player ID: " + playerId);

        return view;
    }
}
