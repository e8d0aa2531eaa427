/*
 * Routes the result of a DSP load into the banner. An empty result reports NO_OFFERS. An error
 * falls back to a native request through an AdResultHandler in mode 1, which posts to the banner's
 * handler. A success places a WebView in a 300x250 dp white container, and its click callback
 * tracks the click URL, opens a target URL and reports the click. After a success, the banner is
 * marked as loaded and its layoutListener is registered, so the impression is reported on the next
 * layout.
 */
package com.obrivio.impl.view;

import android.graphics.Color;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obrivio.AdError;
import com.obrivio.BatAdBuild;
import com.obrivio.BatAdType;
import com.obrivio.impl.AdCache;
import com.obrivio.impl.AdConstants;
import com.obrivio.impl.BannerWebViewFactory;
import com.obrivio.impl.dsp.AdResponse;
import com.obrivio.impl.dsp.DspLoader;
import com.obrivio.impl.dsp.ResponseCallback;
import com.obrivio.impl.store.DisplayUtils;
import com.obrivio.impl.stats.ClickTracker;

public final class RectangleBannerViewListener implements DspLoader.LoadListener {
	final RectangleBannerView banner;

	public RectangleBannerViewListener(RectangleBannerView banner) {
		this.banner = banner;
	}

	@Override
	public final void onEmpty() {
		if (banner.adListener != null) {
			banner.adListener.onAdError(AdError.NO_OFFERS);
		}
	}

	// falls back to a native ad request
	@Override
	public final void onError() {
		// Mode 1 makes the fallback deliver only an ad with a 1200x627 creative, which the
		// banner's ad message handling needs.
		AdResultHandler adResultHandler = new AdResultHandler();
		adResultHandler.creativeMode = 1;
		// adCache and adBuild must already be set on the banner. requestAd dereferences both.
		AdCache adCache = banner.adCache;
		BatAdBuild adBuild = banner.adBuild;
		adResultHandler.handler = banner.handler;
		adResultHandler.requestAd(BatAdType.Banner.MEDIUM_300X250, adCache, adBuild);
	}

	@Override
	public final void onSuccess(final AdResponse response) {
		// The response is stored before the WebView is built, because both the click callback and
		// the banner's layoutListener read banner.adResponse.
		banner.adResponse = response;
		WebView webView = BannerWebViewFactory.createBannerWebView(
				banner.context, response, banner.placementId,
				new ResponseCallback() {
					@Override
					public final void onResponse(String result) {
						// The click is tracked before the URL is opened, and only when a click URL
						// is present.
						if (!TextUtils.isEmpty(response.adData.clickUrl)) {
							ClickTracker.getInstance(banner.context).track(
									response.adData.clickUrl);
						}
						// Only type 5 with a non-empty iconUrl opens LINK_PREFIX plus
						// the target. Every other case opens the click URL returned in result.
						if (banner.adResponse.adData.type != 5
								|| TextUtils
										.isEmpty(banner.adResponse.adData.iconUrl)) {
							DisplayUtils.openUrl(banner.context, result);
						} else {
							DisplayUtils
									.openUrl(banner.context,
											AdConstants.LINK_PREFIX
													+ banner.adResponse.adData.iconUrl);
						}
						if (banner.adListener != null) {
							banner.adListener.onAdClicked();
						}
					}
				});
		banner.setOrientation(LinearLayout.VERTICAL);
		RelativeLayout relativeLayout = new RelativeLayout(
				banner.context);
		LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
				DisplayUtils.dip2px(banner.context, 300.0F),
				DisplayUtils.dip2px(banner.context, 250.0F));
		relativeLayout.setBackgroundColor(Color.WHITE);
		banner.addView(relativeLayout, linearLayoutParams);
		relativeLayout.addView(webView);
		// The AdChoices badge, 35x10 dp, is added on top of the WebView only when delay equals 1.
		if (banner.adResponse.adData.delay == 1) {
			AdChoicesView adChoicesView = new AdChoicesView(
					banner.context);
			relativeLayout.addView(adChoicesView, new RelativeLayout.LayoutParams(DisplayUtils.dip2px(
					banner.context, 35.0F), DisplayUtils.dip2px(
					banner.context, 10.0F)));
		}
		// Without a listener, adLoaded stays false and no layout listener is added, so no
		// impression is reported.
		if (this.banner.adListener != null) {
			this.banner.adLoaded = true;
			this.banner.getViewTreeObserver().addOnGlobalLayoutListener(
					this.banner.layoutListener);
			this.banner.adListener.onAdLoadFinish(null);
		}
	}

}
