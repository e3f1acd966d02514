/*
 * Shows a sequence of help images in an overlay on the parent activity. start() makes the overlay
 * visible, wires the close and next buttons, and shows the first image. Each press of next moves
 * an index forward. Going past the last image, or pressing close, hides the overlay and drops
 * every held reference, so a viewer works only once.
 */
package com.pelsanix.consumer.screens;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.pelsanix.consumer.R;

public class HelpScreenViewer {

    private Activity mParentActivity;
    private int[] mImageIds;
    private ImageView mHelpImageView;
    private View mHelpOverlay;
    private int mCurrentHelpIndex = 0;

    public HelpScreenViewer(Activity parentActivity, int[] imageIds){
        mParentActivity = parentActivity;
        mImageIds = imageIds;
    }

    public void start(){

        // After closeHelp has run, the activity reference is null, so a second start() does
        // nothing.
        if( mParentActivity == null )
            return;

        mHelpOverlay = mParentActivity.findViewById(R.id.helpOverlay);
        mHelpOverlay.setVisibility(View.VISIBLE);
        mParentActivity.findViewById(R.id.helpCloseButton).setOnClickListener(view -> closeHelp());

        mHelpImageView = mParentActivity.findViewById(R.id.helpImageView);

        mParentActivity.findViewById(R.id.helpNextButton).setOnClickListener(view -> showNextHelpScreen());

        showNextHelpScreen();
    }

    private void showNextHelpScreen(){
        // With ids {a, b}, start shows a and the index becomes 1, next shows b and the index
        // becomes 2, and the next press closes. A null array closes at once.
        if( mImageIds == null || mCurrentHelpIndex >= mImageIds.length ){
            closeHelp();
            return;
        }

        mHelpImageView.setImageResource(mImageIds[mCurrentHelpIndex]);
        mCurrentHelpIndex += 1;
    }

    private void closeHelp(){
        if( mHelpOverlay != null )
            mHelpOverlay.setVisibility(View.GONE);

        mParentActivity = null;
        mHelpImageView = null;
        mHelpOverlay = null;
        mImageIds = null;
    }
}
