/*
 * Shows pending friend requests as list rows, each with a name, nationality and position line, a
 * round profile picture, and accept and delete buttons. getView binds one UserNotification to a
 * recycled row. A button tap first removes the request from the shared list, then tells the
 * listener whether any requests remain, then redraws. Rows that were already removed are ignored.
 * onDestroyAdapter empties the list and drops the context and listener, so no row may be bound
 * after that call.
 */
package com.pelsanix.consumer.screens.leagues.friends;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelsanix.consumer.R;
import com.pelsanix.consumer.core.models.league.UserNotification;
import com.pelsanix.consumer.core.picasso.CircleTransform;
import com.pelsanix.consumer.core.utility.AppAccountManager;
import com.pelsanix.consumer.core.utility.LoggingUtility;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.LinkedList;

public class FriendsRequestAdapter extends BaseAdapter {

    /**
     * Both callbacks run after the request has left the list, so moreNotifications is false when
     * the handled request was the last one.
     */
    public interface OnFriendRequestsListener {
        void onAcceptFriendClicked(int notificationID, boolean moreNotifications);
        void onDeleteFriendClicked(int notificationID, boolean moreNotifications);
    }

    /**
     * A LinkedList, which getView reads by index and the button handlers remove from.
     */
    private LinkedList<UserNotification> mRequestList;
    private OnFriendRequestsListener mListener;
    private Context mContext;

    /**
     * The list is held, not copied, so removals here also change the caller's list. The
     * constructor logs requestList.size(), so a null list throws here.
     */
    public FriendsRequestAdapter(Context context, LinkedList<UserNotification> requestList, OnFriendRequestsListener listener) {
        this.mContext = context;
        this.mRequestList = requestList;
        this.mListener = listener;

        LoggingUtility.write("Server returned " + requestList.size() +" friend requests.");
    }

    /**
     * Clears the list it was given and nulls every field. getView and the click handlers
     * dereference mListener, mContext and the list without checks, so this must come last.
     */
    public void onDestroyAdapter() {
        if(mRequestList != null) {
            mRequestList.clear();
        }

        mRequestList = null;
        mContext = null;
        mListener = null;
    }

    @Override
    public View getView(int position, View contentView, ViewGroup parent) {
        final UserNotification friendItem = mRequestList.get(position);
        ViewHolder holder;

        // A row is inflated only when there is nothing to recycle, and its views are looked up
        // once and kept in the tag. Recycled rows reuse the holder and get every value rebound
        // below.
        if (contentView == null) {
            holder = new ViewHolder();

            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            contentView = inflater.inflate(R.layout.fragment_friend_request_card, parent, false);
            holder.position = position;

            holder.profileImage = contentView.findViewById(R.id.requestProfileImage);
            holder.playerNameLabel = contentView.findViewById(R.id.requestPlayerNameLabel);
            holder.playerMetaLabel = contentView.findViewById(R.id.requestPlayerMetaLabel);
            holder.acceptButton = contentView.findViewById(R.id.requestAcceptButton);
            holder.deleteButton = contentView.findViewById(R.id.requestDeleteButton);
            contentView.setTag(holder);
        }
        else {
            holder = (ViewHolder) contentView.getTag();
        }

        // Set data on view
        if(friendItem.descParameters != null && friendItem.descParameters.length > 0) {
            holder.playerNameLabel.setText(friendItem.descParameters[0]);
        } else {
            holder.playerNameLabel.setText("");
        }
        // The values are joined without null checks, so missing fields print as the text "null".
        holder.playerMetaLabel.setText(friendItem.nationality + ", " + friendItem.position);

        // Both cache policies are off, so each bind fetches the picture over the network and
        // stores it nowhere.
        Picasso.with(mContext)
                .load(AppAccountManager.getPlayerProfileImageURL(friendItem.sourcePlayerID))
                .transform(new CircleTransform())
                .networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE)
                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                .into(holder.profileImage);

        // Listeners are replaced on every bind, so a recycled row acts only on the request it now
        // shows.
        holder.acceptButton.setOnClickListener(v -> {
            // Removal works by notification ID, not by position, so it still finds the right entry
            // after earlier rows were removed. A repeated tap on a request that is already gone
            // does nothing.
            if(removeItemByNotificationId(friendItem.notificationID)) {
                // This is evaluated after removal. With two requests, accepting one passes true,
                // and accepting the second then passes false.
                mListener.onAcceptFriendClicked(friendItem.notificationID, hasMoreNotifications());
                // The removal has already shrunk getCount, so the list redraws without the row.
                notifyDataSetChanged();
                LoggingUtility.write("Accepted friend request '" + friendItem.title + "'.");
            }
        });
        holder.deleteButton.setOnClickListener(v -> {
            if(removeItemByNotificationId(friendItem.notificationID)) {
                mListener.onDeleteFriendClicked(friendItem.notificationID, hasMoreNotifications());
                notifyDataSetChanged();
                LoggingUtility.write("Rejected friend request '" + friendItem.title + "'.");
            }
        });
        return contentView;
    }

    private boolean hasMoreNotifications() {
        return mRequestList != null && mRequestList.size() > 0;
    }

    /**
     * The loop returns right after remove, before the iterator advances, so changing the list
     * during the for-each cannot fail. Only the first entry with a matching ID is removed.
     */
    private boolean removeItemByNotificationId(int notificationId) {
        if(mRequestList != null) {
            for(UserNotification item : mRequestList) {
                if(item.notificationID == notificationId) {
                    mRequestList.remove(item);
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public int getCount() {
        // A null list, as left by onDestroyAdapter, reports zero rows.
        return mRequestList!= null?mRequestList.size():0;
    }

    @Override
    public Object getItem(int position) {
        return mRequestList!= null?mRequestList.get(position):null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private static class ViewHolder {

        int position;
        ImageView profileImage;
        TextView playerNameLabel;
        TextView playerMetaLabel;
        Button acceptButton;
        Button deleteButton;

    }
}
