/*
 * Builds a vertical LinearLayout as the screen, initializes the library with a key, then requests
 * four ad types under one placement. Each request gets its own listener that captures a label, and
 * every event the listener prints carries that label. When an ad arrives, its label goes into
 * loaded and the ad is handled by its runtime class: banners are added to the layout, the
 * interstitial is shown, and the first native ad is written into a TextView and registered against
 * it.
 */
package com.obrivio.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrivio.Ad;
import com.obrivio.AdError;
import com.obrivio.BatAdBuild;
import com.obrivio.BatAdType;
import com.obrivio.BatBannerAd;
import com.obrivio.BatInterstitialAd;
import com.obrivio.BatNativeAd;
import com.obrivio.BatRectangleBanner;
import com.obrivio.IAdListener;
import com.obrivio.ObrivioLib;

import java.util.ArrayList;
import java.util.List;

/**
 * A host app's screen: it inits the library, loads the four ad kinds, puts the banners and the
 * native ad on screen, shows the interstitial, and prints every listener event.
 */
public class ExampleActivity extends Activity {
    public static final String PLACEMENT = "native-ad";

    /**
     * Public so the launcher test can poll it. It gets one entry per onAdLoadFinish call, in
     * arrival order, so a kind that loads twice appears twice.
     */
    public final List<String> loaded = new ArrayList<>();
    /**
     * Assigned in onCreate before any load starts, so every listener can add views to it.
     */
    private LinearLayout layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        setContentView(layout);

        ObrivioLib.init(getApplicationContext(), "example-key");
        load("native", BatAdType.NATIVE.getType());
        load("interstitial", BatAdType.INTERSTITIAL_320X480.getType());
        load("banner 320x50", BatAdType.Banner.BANNER_320X50.getType());
        load("rectangle 300x250", BatAdType.Banner.MEDIUM_300X250.getType());
    }

    private void load(final String kind, int type) {
        ObrivioLib.load(new BatAdBuild.Builder(this, PLACEMENT, type, new IAdListener() {
            @Override
            public void onAdLoadFinish(Object ad) {
                System.out.println("[" + kind + "] onAdLoadFinish " + ad.getClass().getSimpleName());
                loaded.add(kind);
                // An ad of any other class is still logged and counted in loaded, but nothing is
                // shown for it.
                if (ad instanceof BatBannerAd) {
                    layout.addView(((BatBannerAd) ad).getView());
                } else if (ad instanceof BatRectangleBanner) {
                    layout.addView(((BatRectangleBanner) ad).getView());
                } else if (ad instanceof BatInterstitialAd) {
                    ((BatInterstitialAd) ad).show();
                } else if (ad instanceof BatNativeAd) {
                    final BatNativeAd nativeAd = (BatNativeAd) ad;
                    // Only the first ad of the batch is shown; an empty list makes get(0) throw
                    // IndexOutOfBoundsException.
                    final Ad first = nativeAd.getAds().get(0);
                    final TextView view = new TextView(ExampleActivity.this);
                    view.setText(first.getName() + " - " + first.getDescription());
                    layout.addView(view);
                    // registerView is posted to the view's queue, so it runs after this callback
                    // returns and after the view has been added to the layout.
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            nativeAd.registerView(view, first);
                        }
                    });
                }
            }

            @Override
            public void onAdError(AdError error) {
                // An error is only printed and the kind is not added to loaded, so the launcher's
                // wait for four entries runs to its timeout.
                System.out.println("[" + kind + "] onAdError " + error);
            }

            @Override
            public void onAdShowed() {
                System.out.println("[" + kind + "] onAdShowed");
            }

            @Override
            public void onAdClicked() {
                System.out.println("[" + kind + "] onAdClicked");
            }

            @Override
            public void onAdClosed() {
                System.out.println("[" + kind + "] onAdClosed");
            }
        }).build());
    }
}
