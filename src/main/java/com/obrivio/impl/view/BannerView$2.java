package com.obrivio.impl.view;

import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obrivio.AdError;
import com.obrivio.BatAdType;
import com.obrivio.impl.BannerWebViewFactory;
import com.obrivio.impl.AdConstants;
import com.obrivio.impl.dsp.AdResponse;
import com.obrivio.impl.dsp.DspLoader.LoadListener;
import com.obrivio.impl.dsp.ResponseCallback;
import com.obrivio.impl.store.DisplayUtils;
import com.obrivio.impl.stats.ClickTracker;

/**
 * DSP load callbacks for a BannerView: success shows an HTML banner in a WebView, empty reports
 * NO_OFFERS, and error falls back to a normal small-banner request.
 */
public final class BannerView$2 implements LoadListener {
    final BannerView bannerView;

    public BannerView$2(BannerView bannerView) {
        this.bannerView = bannerView;
    }

    @Override
    public final void onSuccess(final AdResponse adResponse) {
        final BannerView bannerView = this.bannerView;
        // Must be set before the WebView is created, because the click callback reads
        // bannerView.dspAd when a click occurs.
        bannerView.dspAd = adResponse;
        final WebView webView = BannerWebViewFactory.createBannerWebView(bannerView.context, adResponse, bannerView.placementId, new ResponseCallback() {
            private AdResponse response;

            {
                response = adResponse;
            }

            @Override
            public final void onResponse(String link) {
                // clickUrl comes from the response captured at load time, while the action fields
                // below come from whatever dspAd holds when the click happens.
                if (!TextUtils.isEmpty(response.adData.clickUrl)) {
                    ClickTracker.getInstance(bannerView.context).track(response.adData.clickUrl);
                }
                // Action type 5 with a target opens CLICK_LINK_PREFIX plus the target and ignores
                // the link passed in. Otherwise that link is opened as a click URL.
                if (bannerView.dspAd.adData.type == 5 && !TextUtils.isEmpty(bannerView.dspAd.adData.iconUrl)) {
                    link = AdConstants.CLICK_LINK_PREFIX + bannerView.dspAd.adData.iconUrl;
                    DisplayUtils.openUrl(bannerView.context, link);
                } else {
                    DisplayUtils.openUrl(bannerView.context, link);
                }
                if (null != bannerView.adListener) {
                    bannerView.adListener.onAdClicked();
                }
            }
        });
        // Vertical orientation stacks the 320x50dp container and any later children top to bottom.
        bannerView.setOrientation(LinearLayout.VERTICAL);

        RelativeLayout relativeLayout = new RelativeLayout(bannerView.context);
        LinearLayout.LayoutParams bannerViewParams = new LinearLayout.LayoutParams(DisplayUtils.dip2px(bannerView.context, 320), DisplayUtils.dip2px(bannerView.context, 50));
        bannerView.addView(relativeLayout, bannerViewParams);

        RelativeLayout.LayoutParams bannerViewParams1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        bannerViewParams1.addRule(RelativeLayout.CENTER_IN_PARENT);
        relativeLayout.addView(webView, bannerViewParams1);

        // The badge is added after the WebView so it draws above it in the top-left corner.
        if (bannerView.dspAd.adData.delay == 1) {
            AdChoicesView adChoicesView = new AdChoicesView(bannerView.context);
            RelativeLayout.LayoutParams bannerViewParams0 = new RelativeLayout.LayoutParams(DisplayUtils.dip2px(bannerView.context, 35), DisplayUtils.dip2px(bannerView.context, 10));
            relativeLayout.addView(adChoicesView, bannerViewParams0);
        }

        // As in the icon path, readiness and impression tracking depend on a listener being set.
        if (bannerView.adListener != null) {
            bannerView.adReady = true;
            bannerView.getViewTreeObserver().addOnGlobalLayoutListener(bannerView.layoutListener);
            bannerView.adListener.onAdLoadFinish(null);
        }
    }

    @Override
    public final void onEmpty() {
        if (this.bannerView.adListener != null) {
            this.bannerView.adListener.onAdError(AdError.NO_OFFERS);
        }
    }

    @Override
    public final void onError() {
        // fall back to a regular small banner request
        AdResultHandler resultHandler = new AdResultHandler();
        // Results arrive through messageHandler, so a fallback success goes through the
        // icon-loading path in BannerView.
        resultHandler.creativeMode = 0;
        resultHandler.handler = this.bannerView.messageHandler;
        resultHandler.requestAd(BatAdType.Banner.BANNER_320X50, this.bannerView.clickHandler, this.bannerView.adBuild);
    }
}
