package com.obrivio.impl;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.obrivio.Ad;
import com.obrivio.AdError;
import com.obrivio.BatAdBuild;
import com.obrivio.BatNativeAd;
import com.obrivio.impl.ad.InterstitialActivity;
import com.obrivio.impl.model.AdBatch;
import com.obrivio.impl.model.AdData;
import com.obrivio.impl.model.AdEntry;
import com.obrivio.impl.net.AdFetchTask;
import com.obrivio.impl.net.BatchLoader;
import com.obrivio.impl.net.UpdateChecker;
import com.obrivio.impl.stats.ClickTracker;
import com.obrivio.impl.store.AdCacheManager;
import com.obrivio.impl.store.DisplayUtils;
import com.obrivio.impl.store.PrefsStore;
import com.obrivio.listener.NativeAdListener;

import java.util.List;

/**
 * Native ad controller, one per ad view or ad object: loads the placement's ads, and sends their
 * impressions and clicks.
 */
public final class AdCache implements BatchLoader.BatchCallback {
    public Context context;
    public BatNativeAd nativeAd;
    public NativeAdListener adListener;
    public List<Ad> ads;
    public boolean adLoaded;

    public AdCache(Context context) {
        this(context, null);
    }

    public AdCache(Context context, BatNativeAd nativeAd) {
        this.context = context;
        this.nativeAd = nativeAd;
    }

    /** Fetches the build's ads: its creatives and count, or else the stored settings. */
    public void loadAd(BatAdBuild build) {
        String creatives = TextUtils.isEmpty(build.mCreatives) ? PrefsStore.getCreatives(context) : build.mCreatives;
        int count = build.mAdsNum > 0 ? build.mAdsNum : PrefsStore.getAdsNum(context);
        new AdFetchTask(context, build.mPlacementId, creatives, count, this).execute();
    }

    @Override
    public void onBatchLoaded(AdBatch batch) {
        if (batch == null || batch.ads.isEmpty()) {
            adLoaded = false;
            if (adListener != null) {
                adListener.onAdError(AdError.NO_OFFERS);
            }
            return;
        }
        ads = batch.ads;
        adLoaded = true;
        if (adListener != null) {
            adListener.onAdLoadFinish(ads);
        }
    }

    /** Tracks the click and opens the redirect page of the ad. */
    public void onAdClick(Object ad) {
        if (!(ad instanceof AdData)) {
            return;
        }
        AdData data = (AdData) ad;
        track(data.clickUrl, data);
        InterstitialActivity.launch(context, data);
    }

    /**
     * Tracks the impression and records the ad as shown. The tracking request is sent only when an
     * impression URL exists; the ad is recorded either way.
     */
    public void onAdShow(Object ad) {
        if (!(ad instanceof AdData)) {
            return;
        }
        AdData data = (AdData) ad;
        track(data.impressionUrl, data);
        AdCacheManager.getInstance(context).saveAd(new AdEntry(data.getCampId(), data.getPackageName(), System.currentTimeMillis()));
    }

    private void track(String url, AdData data) {
        if (!TextUtils.isEmpty(url)) {
            ClickTracker.getInstance(context).track(
                    DisplayUtils.buildTrackUrl(url, data.requestId, data.sourceId, data.getCampId()).toString());
        }
    }

    /** Refreshes the shared batch in the background. */
    public void loadInBackground() {
        UpdateChecker.scheduleUpdate(context);
    }

    public void release() {
        ads = null;
        adLoaded = false;
    }

    /**
     * Click listener of a registered native ad view: the click-through, then the listener's event.
     */
    public static final class AdViewClickListener implements View.OnClickListener {
        private final AdCache cache;
        private final Ad ad;

        public AdViewClickListener(AdCache cache, Ad ad) {
            this.cache = cache;
            this.ad = ad;
        }

        @Override
        public void onClick(View v) {
            cache.onAdClick(ad);
            if (cache.adListener != null) {
                cache.adListener.onAdClicked();
            }
        }
    }
}
