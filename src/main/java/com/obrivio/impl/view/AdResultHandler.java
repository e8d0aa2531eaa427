/*
 * Turns the result of a single native ad request into Android Handler messages: arg1 4096 carries
 * the chosen Ad, and arg1 4098 carries an AdError. requestAd registers this instance as the
 * cache's listener and loads one native ad, asking for 1200x627 creatives when the banner size is
 * MEDIUM_300X250. The handler and creativeMode fields must be set before loadAd reports back,
 * because the callbacks read both of them. In mode 1, only an ad that has a 1200x627 creative is
 * delivered; if no ad in the list has one, NO_MATERIAL is sent instead.
 */
package com.obrivio.impl.view;

import android.os.Handler;
import android.os.Message;

import com.obrivio.Ad;
import com.obrivio.AdError;
import com.obrivio.BatAdBuild;
import com.obrivio.BatAdType;
import com.obrivio.impl.AdCache;
import com.obrivio.impl.AdConstants;
import com.obrivio.impl.model.AdData;
import com.obrivio.listener.NativeAdListener;

import java.util.List;

public final class AdResultHandler implements NativeAdListener {
	// set once an ad with a 1200x627 creative has been delivered
	private boolean materialFound = false;
	Handler handler;
	// 0: deliver the first ad, 1: deliver the first ad that has a 1200x627 creative
	int creativeMode;

	public final void requestAd(BatAdType.Banner adType, AdCache adCache, BatAdBuild adBuild) {
		// The listener is set before loadAd, so that the callbacks of this load reach this
		// instance.
		adCache.adListener = this;
		BatAdBuild.Builder builder = new BatAdBuild.Builder(adBuild.getContext(),
				adBuild.mPlacementId, BatAdType.NATIVE.getType(),
				adBuild.mAdListener);
		if (adType == BatAdType.Banner.MEDIUM_300X250) {
			builder.setCreatives(Ad.AD_CREATIVE_SIZE_1200x627);
		}
		builder.setAdsNum(1);
		BatAdBuild build = builder.build();

		adCache.loadAd(build);
	}

	@Override
	public final void onAdError(AdError adError) {
		Message message = handler.obtainMessage();
		// load error
		message.arg1 = 4098;
		message.obj = adError;
		handler.sendMessage(message);
	}

	@Override
	public final void onAdLoadFinish(List<Ad> list) {
		// A null list sends no message at all, so the receiver gets neither an ad nor an error.
		if (list != null) {
			for (Object item : list) {
				if (!(item instanceof Ad)) {
					continue;
				}
				Ad ad = (Ad) item;
				if (creativeMode == 0) {
					Message message = handler.obtainMessage();
					// ad loaded
					message.arg1 = 4096;
					message.obj = ad;
					handler.sendMessage(message);
					break;
				}
				// In mode 1 this skips any ad whose creative lookup returns null, and the loop
				// moves on to the next ad in the list.
				if (creativeMode != 1 || ad == null
						|| ((AdData) ad).getCreatives(Ad.AD_CREATIVE_SIZE_1200x627) == null) {
					continue;
				}
				materialFound = true;

				Message message = handler.obtainMessage();
				message.arg1 = 4096;
				message.obj = ad;
				handler.sendMessage(message);
				break;
			}
			// Here the list was non-null but had no ad with a usable creative, or was empty, so
			// the failure is reported as a load error.
			if (creativeMode == 1 && !materialFound) {
				Message message = handler.obtainMessage();
				message.arg1 = 4098;
				message.obj = AdError.NO_MATERIAL;
				handler.sendMessage(message);
			}
		}
	}

	@Override
	public final void onAdShowed() {
	}

	@Override
	public final void onAdClicked() {
	}
}
