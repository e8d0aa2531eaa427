package com.obrivio.impl.ad;

import android.content.Context;
import android.text.TextUtils;

import com.obrivio.Ad;
import com.obrivio.AdError;
import com.obrivio.BatAdBuild;
import com.obrivio.IAdListener;
import com.obrivio.listener.NativeAdListener;
import com.obrivio.impl.AdCache;
import com.obrivio.impl.AdConstants;
import com.obrivio.impl.dsp.AdResponse;
import com.obrivio.impl.net.AdLoadCallback;
import com.obrivio.impl.image.ImageLoadTask;
import com.obrivio.impl.model.AdData;

import java.util.ArrayList;
import java.util.List;

public final class AdLoader implements NativeAdListener {
    public Context context;
    public BatAdBuild build;
    public IAdListener listener;
    public AdCache adHandler;
    public boolean loaded;
    int loadedCount;
    int failedCount;
    public List<String> imageUrls;
    private boolean hasMaterial = false;
    public int state;
    public String placementId;
    public Ad ad;
    public AdResponse dspView;
    public static final String EXTRA_PLACEMENT = AdConstants.PLACEMENT_KEY;
    public static final String EXTRA_AD = AdConstants.AD_KEY;
    public static final String EXTRA_AD_TYPE = AdConstants.AD_TYPE_KEY;
    public static final String EXTRA_SOURCE = AdConstants.SOURCE_KEY;

    public AdLoader(Context context) {
        this.context = context;
    }

    @Override
    public final void onAdClicked() {
        if (listener != null) {
            listener.onAdClicked();
        }
        if(adHandler != null){
            adHandler.onOfferClick(ad);
        }
    }

    @Override
    public final void onAdClosed() {
    }

    @Override
    public final void onAdError(AdError error) {
        ad = null;
        listener.onAdError(error);
    }

    @Override
    public final void onAdListLoaded(List<Ad> ads) {
        if (ads != null && ads.size() > 0) {

            for (final Ad ad : ads) {
                List<String> images = ((AdData) ad).getCreatives(Ad.AD_CREATIVE_SIZE_1200x627);
                if (images == null || images.isEmpty()){
                    continue;
                }
                hasMaterial = true;
                if (ad instanceof Ad) {
                    this.ad = ad;
                    imageUrls = new ArrayList<String>();
                    imageUrls.add(ad.getIcon());
                    List<String> imageUrlArray = ((AdData) ad).getCreatives(Ad.AD_CREATIVE_SIZE_1200x627);
                    if (imageUrlArray != null && !imageUrlArray.isEmpty()) {
                        for (int i = 0; i < imageUrlArray.size(); i++) {
                            String url = imageUrlArray.get(i);
                            if (!TextUtils.isEmpty(url)) {
                                imageUrls.add(url);
                                new ImageLoadTask(context, url, loadListener).start();
                            }
                        }
                        new ImageLoadTask(context, ad.getIcon(), loadListener).start();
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
            if (listener != null) {
                loaded = false;
                if (loadedCount == imageUrls.size()) {
                    listener.onAdError(AdError.NO_OFFERS);
                }
            }
        }
    };
}
