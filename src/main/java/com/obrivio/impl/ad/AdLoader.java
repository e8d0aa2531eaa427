/*
 * Loads one ad for a placement and opens it in AdPageActivity. load first asks the DSP through
 * DspLoader, and DspLoadCallback writes the result into this object's public fields. On a DSP
 * error the callback hands the request to the AdCache, which reports back through onAdLoadFinish
 * or onAdError because init registers this object as its listener. For a native ad, onAdLoadFinish
 * picks one ad and starts its image downloads, and loadListener marks the ad loaded only after
 * every download has reported. show then passes the state and the ad or DSP click URL to the page,
 * sharing the build and cache through SoftAdHolder.
 */
package com.obrivio.impl.ad;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.obrivio.Ad;
import com.obrivio.AdError;
import com.obrivio.BatAdBuild;
import com.obrivio.IAdListener;
import com.obrivio.ObriVioActivity;
import com.obrivio.listener.NativeAdListener;
import com.obrivio.impl.AdCache;
import com.obrivio.impl.AdConstants;
import com.obrivio.impl.dsp.AdResponse;
import com.obrivio.impl.dsp.DspLoader;
import com.obrivio.impl.net.AdLoadCallback;
import com.obrivio.impl.image.ImageLoadTask;
import com.obrivio.impl.model.AdData;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public final class AdLoader implements NativeAdListener {
    public Context context;
    public BatAdBuild build;
    public IAdListener listener;
    public AdCache adHandler;
    /**
     * Set true by DspLoadCallback on a DSP success, or by loadListener when every image download
     * succeeded; show does nothing while it is false.
     */
    public boolean loaded;
    int loadedCount;
    int failedCount;
    /**
     * The icon URL followed by each non-empty 1200x627 creative URL of the chosen ad; its size is
     * the number of downloads that must report before the load is decided.
     */
    public List<String> imageUrls;
    private boolean hasMaterial = false;
    private boolean skipDsp = false;
    /**
     * 1 after a DSP success and 2 after a native load; show and AdPageActivity pick the page from
     * it.
     */
    public int state;
    public String placementId;
    public Ad ad;
    public AdResponse dspResponse;
    public static final String EXTRA_PLACEMENT = AdConstants.PLACEMENT_KEY;
    public static final String EXTRA_AD = AdConstants.AD_KEY;
    public static final String EXTRA_AD_TYPE = AdConstants.AD_TYPE_KEY;
    public static final String EXTRA_SOURCE = AdConstants.SOURCE_KEY;

    public AdLoader(Context context) {
        this.context = context;
    }

    /**
     * Must run before load or show, since both use adHandler.
     */
    public final void init(String placementId) {
        this.placementId = placementId;
        adHandler = new AdCache(context);
        adHandler.adListener = this;
    }

    public final void setAdListener(IAdListener listener) {
        this.listener = listener;
    }

    /** The next load asks for the native ad only, without the DSP request. */
    public final void setNativeAd() {
        skipDsp = true;
    }

    /** Loads the DSP ad, or the native ad when the DSP answers with an error. */
    public final void load(BatAdBuild build) {
        this.build = build;
        loaded = false;
        hasMaterial = false;
        loadedCount = 0;
        failedCount = 0;
        if (skipDsp) {
            skipDsp = false;
            adHandler.loadAd(build);
        } else {
            // The callback falls back to adHandler.loadAd(build) on a DSP error, which is why
            // build is stored before the request starts.
            new DspLoader(context, placementId, new DspLoadCallback(this)).execute();
        }
    }

    public final boolean isLoaded() {
        return loaded;
    }

    /** Opens the loaded ad's page: 1 the DSP page, 2 the native page. */
    public final void show() {
        if (!loaded) {
            return;
        }
        // The page reads the build and cache from this singleton, not from the intent; the cache
        // is held weakly, so the page makes a new AdCache if this one has been collected.
        SoftAdHolder holder = SoftAdHolder.getInstance();
        holder.currentAd = build;
        holder.adCacheRef = new WeakReference<AdCache>(adHandler);
        Intent intent = ObriVioActivity.getIntent(context, AdPageActivity.class);
        intent.putExtra(EXTRA_AD_TYPE, state);
        intent.putExtra(EXTRA_PLACEMENT, placementId);
        if (state == 2) {
            intent.putExtra(EXTRA_AD, ad);
        } else if (dspResponse != null) {
            intent.putExtra(EXTRA_SOURCE, dspResponse.adData.clickUrl);
        }
        context.startActivity(intent);
    }

    public final void onDestory() {
        if (adHandler != null) {
            adHandler.release();
        }
        loaded = false;
        ad = null;
        dspResponse = null;
    }

    @Override
    public final void onAdClicked() {
        if (listener != null) {
            listener.onAdClicked();
        }
        if(adHandler != null){
            adHandler.onAdClick(ad);
        }
    }

    public final void onAdClosed() {
    }

    @Override
    public final void onAdShowed() {
        if (listener != null) {
            listener.onAdShowed();
        }
    }

    @Override
    public final void onAdError(AdError error) {
        ad = null;
        listener.onAdError(error);
    }

    @Override
    public final void onAdLoadFinish(List<Ad> ads) {
        if (ads != null && ads.size() > 0) {

            // Only the first ad with a non-empty 1200x627 creative list is used; ads without
            // creatives are skipped, and the loop breaks after the first usable one.
            for (final Ad ad : ads) {
                List<String> images = ((AdData) ad).getCreatives(Ad.AD_CREATIVE_SIZE_1200x627);
                if (images == null || images.isEmpty()){
                    continue;
                }
                hasMaterial = true;
                if (ad instanceof Ad) {
                    this.ad = ad;
                    imageUrls = new ArrayList<String>();
                    // For an ad with one creative, the list holds two entries and two downloads
                    // start, so the outcome is decided at the second callback.
                    imageUrls.add(ad.getIcon());
                    List<String> imageUrlArray = ((AdData) ad).getCreatives(Ad.AD_CREATIVE_SIZE_1200x627);
                    if (imageUrlArray != null && !imageUrlArray.isEmpty()) {
                        for (int i = 0; i < imageUrlArray.size(); i++) {
                            String url = imageUrlArray.get(i);
                            if (!TextUtils.isEmpty(url)) {
                                imageUrls.add(url);
                                new ImageLoadTask(context, url, loadListener).execute();
                            }
                        }
                        new ImageLoadTask(context, ad.getIcon(), loadListener).execute();
                    }
                }

                break;
            }
            if(!hasMaterial){
                listener.onAdError(AdError.NO_MATERIAL);
            }
        } else {
            if (listener != null) {
                listener.onAdError(AdError.NO_OFFERS);
            }
        }

    }

    /**
     * Each callback counts one finished download, and the result is reported only when the count
     * reaches imageUrls.size(), so one early failure does not end the load before the rest report.
     */
    private AdLoadCallback loadListener = new AdLoadCallback() {
        @Override
        public void onSuccess(String url){
            loadedCount++;
            if (loadedCount == imageUrls.size()) {
                if(failedCount == 0){
                    loaded = true;
                    state = 2;
                    listener.onAdLoadFinish(null);
                }else if(failedCount > 0){
                    loaded = false;
                    listener.onAdError(AdError.NO_OFFERS);
                }
            }
        }
        @Override
        public void onFailure(){
            loadedCount++;
            failedCount++;
            // Without a listener the counts still advance, but nothing is reported.
            if (listener != null) {
                loaded = false;
                if (loadedCount == imageUrls.size()) {
                    listener.onAdError(AdError.NO_OFFERS);
                }
            }
        }
    };
}
