/*
 * Shows a web page in a full-screen dialog with a back control that closes it. The constructor
 * loads the URL and attaches a client that keeps link navigation inside the same WebView. The back
 * control is styled with an icon font and given a larger hit area, and onStop drops both view
 * references when the dialog stops.
 */
package com.pelsanix.consumer.components;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.pelsanix.consumer.R;
import com.pelsanix.consumer.core.utility.FontManager;
import com.pelsanix.consumer.core.utility.GenericUtility;

/**
 * Component to display webview in-application
 */

public class WebviewDialog extends Dialog {
    private WebView webView;
    private TextView backButton;

    public WebviewDialog(@NonNull Context context, String url) {
        super(context);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.fragment_webview);

        this.webView = findViewById(R.id.dialogWebview);

        // A null URL dismisses the dialog as soon as it is shown, but the rest of the setup still
        // runs.
        if(url != null) {
            this.webView.loadUrl(url);
        } else {
            setOnShowListener(dialog -> dismiss());
        }

        // Without this client the WebView may hand link clicks to another app; this one loads them
        // here.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Each followed link is loaded in this WebView; returning true tells the WebView
                // the request has been handled.
                view.loadUrl(request.getUrl().toString());
                return true;
            }
        });

        backButton = findViewById(R.id.dialogBackButton);

        // The back control's text is a glyph from the icon font.
        backButton.setTypeface(FontManager.getTypeface(getContext(), "fonts/fontawesome-webfont.ttf"));

        backButton.setOnClickListener(v -> {
            dismiss();
        });

        // Enlarges the touch area of the small back control through GenericUtility.
        GenericUtility.increaseButtonHitArea(backButton);

        if(getWindow() != null) {
            // Fills the screen; the window can be null, so it is checked first.
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // No code in this class reads these fields after the dialog stops.
        this.webView = null;
        this.backButton = null;
    }
}
