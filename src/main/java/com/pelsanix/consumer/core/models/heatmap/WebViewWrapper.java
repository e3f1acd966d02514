package com.pelsanix.consumer.core.models.heatmap;

import android.content.Context;
import android.webkit.WebView;

// WebView that runs the onInvalidate callback once, on the next invalidate, and then clears it.
@SuppressWarnings("deprecation")
public class WebViewWrapper extends WebView {

    public Runnable onInvalidate;

    public WebViewWrapper(Context context) {
        super(context);
    }

    /**
     * The callback runs after the base invalidate and is cleared before the next one, so it fires
     * once per assignment.
     */
    @Override
    public void invalidate() {
        super.invalidate();
        if (onInvalidate != null) {
            onInvalidate.run();
            // Clearing after run means a callback that sets a new onInvalidate is overwritten with
            // null.
            onInvalidate = null;
        }
    }
}
