package com.obrivio.impl.dsp;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Web view of a DSP ad. A tapped link is not loaded here but handed to the click listener.
 */
public class BannerWebView extends WebView {
    public AdResponse response;
    private ResponseCallback clickListener;

    public BannerWebView(Context context) {
        super(context);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (clickListener != null) {
                    clickListener.onResponse(url);
                }
                return true;
            }
        });
    }

    public void setOnWebViewClickListener(ResponseCallback listener) {
        this.clickListener = listener;
    }
}
