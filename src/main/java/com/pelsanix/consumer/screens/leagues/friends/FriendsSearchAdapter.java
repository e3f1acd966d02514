/*
 * Lists player search results as rows showing a name, a nationality, a round picture and a
 * friend-status icon. getView binds one FriendSearchResponse to a recycled row.
 * setFriendStatusImage picks the icon and the tap action from isPending. A tap on a player without
 * a pending request passes that player's userID to the listener, and a tap on a pending one only
 * shows a short toast.
 */
package com.pelsanix.consumer.screens.leagues.friends;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelsanix.consumer.PelsaNixApplication;
import com.pelsanix.consumer.R;
import com.pelsanix.consumer.core.models.league.FriendSearchResponse;
import com.pelsanix.consumer.core.picasso.CircleTransform;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.List;

public class FriendsSearchAdapter  extends BaseAdapter {

    public interface OnRequestFriendListener {
        void onSendFriendRequestClicked(int userID);
    }

    /**
     * The caller's list is kept by reference, so later changes show up on the next redraw.
     */
    private List<FriendSearchResponse> mPlayerList;
    private OnRequestFriendListener mListener;
    private Context mContext;

    public FriendsSearchAdapter(Context context, List<FriendSearchResponse> playerList, OnRequestFriendListener listener) {
        this.mContext = context;
        this.mPlayerList = playerList;
        this.mListener = listener;
    }

    @Override
    public View getView(int position, View contentView, ViewGroup parent) {

        final FriendSearchResponse friendItem = mPlayerList.get(position);
        ViewHolder holder;

        // Views are looked up once per inflated row and kept in the tag, and recycled rows reuse
        // that holder.
        if (contentView == null) {
            holder = new ViewHolder();

            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            contentView = inflater.inflate(R.layout.fragment_league_friend_search_view, parent, false);
            holder.position = position;

            holder.profileImage = contentView.findViewById(R.id.friendProfileImage);
            holder.playerNameLabel = contentView.findViewById(R.id.playerNameLabel);
            holder.playerCountryLabel = contentView.findViewById(R.id.playerCountryLabel);
            holder.friendStatusImage = contentView.findViewById(R.id.friendRequestStatusImage);
            contentView.setTag(holder);
        }
        else {
            holder = (ViewHolder) contentView.getTag();
        }

        holder.playerNameLabel.setText(friendItem.displayName);
        holder.playerCountryLabel.setText(friendItem.nationalityName);

        // fit() waits until the ImageView has its size, then scales the picture to it. Caching is
        // off in both memory and network, so every bind downloads again.
        Picasso.with(mContext)
                .load(getPlayerProfileImageURL(friendItem.playerID))
                .fit()
                .transform(new CircleTransform())
                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                .networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE)
                .into(holder.profileImage);

        // The status icon and its click action are chosen again on every bind, so a recycled row
        // never keeps the previous player's action.
        setFriendStatusImage(holder.friendStatusImage, friendItem.userID, friendItem.isPending);

        return contentView;
    }


    /**
     * The URL is built from apiHost plus a query. For playerId 42 it ends in
     * "PlayerService.php?playerID=42&isApp=1".
     */
    public String getPlayerProfileImageURL(int playerId) {
        return PelsaNixApplication.apiHost + "PlayerService.php?playerID=" + playerId +"&isApp=1";
    }

    /**
     * The row's picture is keyed by playerID, but the friend request sends userID. The two IDs are
     * separate values.
     */
    private void setFriendStatusImage(ImageView imageView, int userID, boolean isPending) {
        if(isPending) {
            imageView.setImageDrawable(ContextCompat.getDrawable(mContext, R.mipmap.ic_add_player_pending));
            // A pending row only explains itself with a toast and sends nothing.
            imageView.setOnClickListener(v -> Toast.makeText(mContext, mContext.getString(R.string.leagues_friend_pending), Toast.LENGTH_SHORT).show());
        }
        else {
            imageView.setImageDrawable(ContextCompat.getDrawable(mContext, R.mipmap.ic_add_player));
            imageView.setOnClickListener(v -> {
                mListener.onSendFriendRequestClicked(userID);
            });
        }
    }

    @Override
    public int getCount() {
        // A null list yields zero rows instead of throwing.
        return mPlayerList!= null?mPlayerList.size():0;
    }

    @Override
    public Object getItem(int position) {
        return mPlayerList!= null?mPlayerList.get(position):null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private static class ViewHolder {

        int position;
        ImageView profileImage;
        TextView playerNameLabel;
        TextView playerCountryLabel;
        ImageView friendStatusImage;

    }
}
