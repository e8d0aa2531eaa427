/*
 * Receives the DSP result for one AdLoader and writes it directly into that loader's fields.
 */
package com.obrivio.impl.ad;

import com.obrivio.AdError;
import com.obrivio.impl.BannerWebViewFactory;
import com.obrivio.impl.dsp.AdResponse;
import com.obrivio.impl.dsp.DspLoader;

public final class DspLoadCallback implements DspLoader.LoadListener {
    private AdLoader loader;
    public DspLoadCallback(AdLoader loader){
        this.loader = loader;
    }
    @Override
    public final void onSuccess(AdResponse response){
        loader.dspResponse = response;
        loader.state = 1;
        // The banner view is built now and stored in SoftAdHolder, where AdPageActivity takes it
        // for type 1.
        SoftAdHolder.getInstance().bannerView = BannerWebViewFactory.createBannerWebView(loader.context, response, loader.placementId, null);
        loader.loaded = true;
        loader.listener.onAdLoadFinish(null);
    }
    @Override
    public final void onEmpty(){
        // An empty answer ends the load; only an error falls back to the native ad.
        loader.listener.onAdError(AdError.NO_OFFERS);
    }
    @Override
    public final void onError(){
        // Runs the native load with the build stored by AdLoader.load.
        loader.adHandler.loadAd(loader.build);
    }
}
