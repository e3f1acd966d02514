/*
 * Turns each received broadcast into one connected or not-connected flag by reading the active
 * network from the connectivity service, then passes it to whichever listener has been put in the
 * public field.
 */
package com.pelsanix.consumer.screens;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectionReceiver extends BroadcastReceiver {

    /**
     * Set by the owner before broadcasts arrive; while it is null, the flag is computed and then
     * dropped.
     */
    public ConnectionReceiverListener connectionReceiverListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if( cm != null )
        {
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

            // A network that is still connecting counts as connected, so the flag can be true
            // before the link is usable.
            boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();

            if( connectionReceiverListener != null )
                connectionReceiverListener.onNetworkConnectionChanged(isConnected);
        }
    }

    public interface ConnectionReceiverListener {
        void onNetworkConnectionChanged(boolean isConnected);
    }
}
