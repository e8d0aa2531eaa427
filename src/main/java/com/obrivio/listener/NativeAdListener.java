package com.obrivio.listener;

import com.obrivio.Ad;
import com.obrivio.AdError;

import java.util.List;

/**
 * Callbacks of a native ad load. Native ads have no close event.
 */
public interface NativeAdListener {

    void onAdLoadFinish(List<Ad> ads);

    void onAdError(AdError error);

    void onAdShowed();

    void onAdClicked();
}
