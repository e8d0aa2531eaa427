package com.obrivio.impl;

import android.view.View;

import com.obrivio.Ad;

/**
 * Click listener of a registered native ad view: the click-through, then the listener's event.
 */
public final class AdCache$1 implements View.OnClickListener {
    private final AdCache cache;
    private final Ad ad;

    public AdCache$1(AdCache cache, Ad ad) {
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
