/*
 * Wraps the map's own view in a FrameLayout so that a registered listener sees every touch first
 * and can stop it. onCreateView keeps the inner view and returns the wrapper as the fragment's
 * content, while getView hands back the inner view. onDestroy drops the listener and both views.
 */
package com.pelsanix.consumer.screens.session_admin.map_interceptor;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.MapFragment;

/**
 * MapFragment whose view is wrapped so that touches can be inspected by a
 * NonConsumingTouchListener before they reach the map.
 * Register the listener with 'setNonConsumingTouchListener'.
 */
public class InterceptSupportMapFragment extends MapFragment {

    /**
     * Returned by getView; it is null before onCreateView and after onDestroy.
     */
    public View mOriginalContentView;
    public TouchableWrapper mTouchView;



    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup parent, Bundle savedInstanceState)
    {
        mOriginalContentView = super.onCreateView(inflater, parent, savedInstanceState);
        mTouchView = new TouchableWrapper(getActivity());
        mTouchView.addView(mOriginalContentView);
        return mTouchView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        mOriginalContentView = null;
        // Dropping the listener here keeps the destroyed fragment from holding on to it.
        mListener = null;
        if (mTouchView != null) {
            mTouchView.removeAllViews();
            mTouchView = null;
        }
    }

    @Override
    public View getView() {
        return mOriginalContentView;
    }

    public class TouchableWrapper extends FrameLayout
    {
        public TouchableWrapper(Context context)
        {
            super(context);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent event)
        {
            // With no listener every event goes to the map. A false from the listener reports the
            // event as unhandled, and a false on the down event stops the rest of that gesture
            // from reaching this wrapper.
            if (mListener != null)
            {
                if (mListener.onTouch(event))
                    return super.dispatchTouchEvent(event);
                else
                    return false;
            }
            else
                return super.dispatchTouchEvent(event);
        }
    }

    private NonConsumingTouchListener mListener;

    public void setNonConsumingTouchListener(NonConsumingTouchListener listener)
    {
        mListener = listener;
    }

    /**
     * Sees each touch event first; returning false keeps the event from reaching the map.
     */
    public interface NonConsumingTouchListener
    {
        boolean onTouch(MotionEvent event);
    }
}
