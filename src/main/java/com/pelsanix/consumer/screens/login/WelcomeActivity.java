/*
 * Shows the welcome screen, where the sign-up button opens registration and the login label opens
 * the login screen, behind a muted intro video that loops from an app asset. onCreate first reads
 * the video's pixel size from the asset's metadata, because the view scaling uses those
 * dimensions. The player is created only when the TextureView's surface becomes available, and it
 * is released either when that surface is destroyed or when the activity is destroyed. The view is
 * sized to the screen and transformed by a scale matrix centred on it.
 */
package com.pelsanix.consumer.screens.login;

import android.content.res.AssetFileDescriptor;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.TextureView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelsanix.consumer.BaseLocaleActivity;
import com.pelsanix.consumer.R;
import com.pelsanix.consumer.core.utility.AnalyticsUtility;
import com.pelsanix.consumer.core.utility.GenericUtility;
import com.pelsanix.consumer.core.utility.LoggingUtility;
import com.pelsanix.consumer.screens.registration.RegistrationActivity;

import java.io.IOException;

public class WelcomeActivity extends BaseLocaleActivity {
    private Button mSignUpButton;
    private TextView mLoginLabel;
    private TextureView mTextureView;
    private MediaPlayer mMediaPlayer;
    /**
     * Pixel dimensions of the video asset, set by calculateVideoSize; they stay 0 until it
     * succeeds.
     */
    private float mVideoHeight, mVideoWidth;
    /**
     * The same asset is opened twice, once to read its metadata and once for playback.
     */
    private static final String FILE_NAME = "playertekintro.mp4";

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        mSignUpButton = findViewById(R.id.welcomeSignUpButton);
        mLoginLabel = findViewById(R.id.welcomeLoginLabel);

        mSignUpButton.setOnClickListener(view -> GenericUtility.ChangeActivity(getApplicationContext(), RegistrationActivity.class));
        mLoginLabel.setOnClickListener(view -> GenericUtility.ChangeActivity(getApplicationContext(), LoginActivity.class));

        AnalyticsUtility.sendScreen(getApplication(), "WelcomeActivity");
        LoggingUtility.write("User has entered the WelcomeActivity.");
        GenericUtility.increaseButtonHitArea(mLoginLabel);

        // Must run before initVideoTextureView, which sizes the view from mVideoWidth and
        // mVideoHeight.
        calculateVideoSize();
        initVideoTextureView();
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();

        mSignUpButton = null;
        mLoginLabel = null;

        if(mTextureView != null){
            mTextureView.destroyDrawingCache();
            mTextureView = null;
        }

        if(mSignUpButton != null){
            mSignUpButton.setOnClickListener(null);
            mSignUpButton = null;
        }

        if(mLoginLabel != null){
            mLoginLabel.setOnClickListener(null);
            mLoginLabel = null;
        }

        // The surface-destroyed callback may already have released the player and set it to null,
        // so the check keeps it from being released twice.
        if(mMediaPlayer != null){
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    //////////////////////VIDEO METHODS/////////////////////////////////////////////////////////////////////////

    private void initVideoTextureView() {
        mTextureView = findViewById(R.id.textureView);
        mTextureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
                // Wraps the texture in a Surface so MediaPlayer can render into the view.
                Surface surface = new Surface(surfaceTexture);

                try {
                    AssetFileDescriptor assetFileDescriptor = getAssets().openFd(FILE_NAME);
                    mMediaPlayer = new MediaPlayer();
                    // The offset and length are needed because an asset descriptor points into the
                    // packaged app file, not at a separate file.
                    mMediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
                    mMediaPlayer.setSurface(surface);
                    mMediaPlayer.setLooping(true);
                    mMediaPlayer.setVolume(0, 0);
                    // Preparation runs in the background and playback starts only in the prepared
                    // listener.
                    mMediaPlayer.prepareAsync();

                    mMediaPlayer.setOnPreparedListener(mediaPlayer -> mediaPlayer.start());

                    DisplayMetrics metrics = getResources().getDisplayMetrics();
                    updateTextureViewSize(metrics.widthPixels, metrics.heightPixels);
                    assetFileDescriptor.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                surface.release();
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                // Empty
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                if(mMediaPlayer != null) {
                    mMediaPlayer.stop();
                    mMediaPlayer.release();
                    mMediaPlayer = null;
                }
                // Returning true lets the TextureView release the SurfaceTexture itself once the
                // player is gone.
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                // Empty
            }
        });

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // The size is applied now and again when the surface becomes available, using the screen
        // size in pixels both times.
        updateTextureViewSize(metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * Chooses per-axis scale factors from how the video size compares with the view, then applies
     * them around the view's centre. Divisions are done in float because the video dimensions are
     * floats.
     */
    private void updateTextureViewSize(int viewWidth, int viewHeight) {
        float scaleX = 1.0f;
        float scaleY = 1.0f;

        if (mVideoWidth > viewWidth && mVideoHeight > viewHeight) {
            // For example, a 1920x1080 video in a 1280x720 view gives scaleX = scaleY = 1.5.
            scaleX = mVideoWidth / viewWidth;
            scaleY = mVideoHeight / viewHeight;
        }
        else if (mVideoWidth < viewWidth && mVideoHeight < viewHeight) {
            scaleY = viewWidth / mVideoWidth;
            scaleX = viewHeight / mVideoHeight;
        }
        else if (viewWidth > mVideoWidth) {
            // For example, a 720x1280 video in a 1080x1280 view reaches this branch and gives
            // scaleY = (1080/720)/(1280/1280) = 1.5.
            scaleY = (viewWidth / mVideoWidth) / (viewHeight / mVideoHeight);
        }
        else if (viewHeight > mVideoHeight) {
            scaleX = (viewHeight / mVideoHeight) / (viewWidth / mVideoWidth);
        }

        // Scaling about the view's centre makes any overflow extend equally past each edge.
        int pivotPointX = viewWidth / 2;
        int pivotPointY = viewHeight / 2;

        Matrix matrix = new Matrix();
        matrix.setScale(scaleX, scaleY, pivotPointX, pivotPointY);

        mTextureView.setTransform(matrix);
        // Builds FrameLayout parameters, so the view is expected to sit inside a FrameLayout.
        mTextureView.setLayoutParams(new FrameLayout.LayoutParams(viewWidth, viewHeight));
    }

    /**
     * Reads the height and width from the asset's metadata strings and parses them as floats; on
     * an IOException the fields keep their earlier values.
     */
    private void calculateVideoSize() {
        try {
            AssetFileDescriptor assetFileDescriptor = getAssets().openFd(FILE_NAME);
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
            String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            // The retriever is released as soon as both values are read, before they are parsed.
            retriever.release();
            mVideoHeight = Float.parseFloat(height);
            mVideoWidth = Float.parseFloat(width);
            assetFileDescriptor.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
