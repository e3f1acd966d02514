/*
 * Untitled dialog that shows a message and removes itself. The constructor starts a fade of the
 * message container, and the animation's end callback dismisses the dialog, so the caller needs to
 * do nothing after show. Outside touches are ignored, so the message stays up for the whole fade.
 */
package com.pelsanix.consumer.components;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import com.pelsanix.consumer.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Custom dialog to display a message briefly and then disappear automatically
 */
public class CustomMessageDialog extends Dialog {
    private Window window;
    private TextView messageLabel;

    /**
     * Fade duration in milliseconds.
     */
    private final int FADE_OUT_TIME = 1500;

    public CustomMessageDialog(@NonNull Context context, String message) {
        super(context);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.fragment_custom_message_dialog);

        messageLabel = findViewById(R.id.dialogMessageLabel);
        messageLabel.setText(message);

        window = getWindow();
        if(window != null){
            // A transparent window background leaves only the layout's own drawing visible around
            // the message.
            window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        }

        fadeOutView(findViewById(R.id.dialogMessageContainer));

        setCanceledOnTouchOutside(false);
    }

    @Override
    public void onStop() {
        super.onStop();

        messageLabel = null;
        window = null;
    }

    /**
     * Fades out a view over time and dismisses the dialog when done
     * @param target view to animate
     */
    private void fadeOutView(View target) {
        // Alpha goes from fully opaque to 0.1, not to zero, so the view is still faintly visible
        // when the dialog closes.
        AlphaAnimation anim = new AlphaAnimation(1.0f, 0.1f);
        anim.setDuration(FADE_OUT_TIME);
        target.setAnimation(anim);
        target.startAnimation(anim);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Dismissing here ties the dialog's lifetime to the 1500 ms fade.
                dismiss();
            }
        });
    }

    /**
     * Dismisses the dialog after the fade-out time
     */
    private void dismissTimer(){
        Timer fadeOutTimer = new Timer();
        fadeOutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                dismiss();
                fadeOutTimer.cancel();
            }
        }, FADE_OUT_TIME);
    }
}
