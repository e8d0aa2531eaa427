package com.obrivio.impl.ad;

import com.obrivio.BatAdBuild;
import com.obrivio.impl.AdCache;

import java.lang.ref.WeakReference;

/**
 * Hands the interstitial being shown to its page: the DSP web view, the native controller and the
 * build whose listener gets the page's events.
 */
public final class SoftAdHolder {
    private static final SoftAdHolder INSTANCE = new SoftAdHolder();

    public Object bannerView;
    public WeakReference<AdCache> adCacheRef;
    public BatAdBuild currentAd;

    private SoftAdHolder() {
    }

    public static SoftAdHolder getInstance() {
        return INSTANCE;
    }

    public BatAdBuild getCurrentAd() {
        return currentAd;
    }
}
