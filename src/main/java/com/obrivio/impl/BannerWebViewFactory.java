package com.obrivio.impl;

import android.content.Context;
import android.text.Html;

import com.obrivio.impl.dsp.AdResponse;
import com.obrivio.impl.dsp.BannerWebView;
import com.obrivio.impl.dsp.ResponseCallback;

/**
 * Builds the web view that shows a DSP ad: a small page with the ad's icon and title, linked to
 * its click URL. A tapped link goes to the callback.
 */
public final class BannerWebViewFactory {

    private BannerWebViewFactory() {
    }

    public static BannerWebView createBannerWebView(Context context, AdResponse response, String placementId,
                                                    ResponseCallback callback) {
        BannerWebView webView = new BannerWebView(context);
        webView.response = response;
        webView.setOnWebViewClickListener(callback);
        AdResponse.AdData ad = response.adData;
        String html = "<html><body style=\"margin:0\"><a href=\"" + Html.escapeHtml(ad.clickUrl) + "\""
                + " style=\"display:block;height:100%;text-decoration:none;color:#212121\">"
                + "<img src=\"" + Html.escapeHtml(ad.iconUrl) + "\" style=\"height:48px;vertical-align:middle\"/> "
                + Html.escapeHtml(ad.title) + "</a></body></html>";
        webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
        return webView;
    }
}
