/*
 * Shows a loading view over a dimmed background while AdEvents resolves the parameters of the
 * given ad, then finishes and opens the ad with them. launch puts the ad into the intent that
 * onCreate reads back, and onParams is the AdParamsListener callback for the dispatch that
 * onCreate starts.
 */
package com.obrivio.impl.ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.obrivio.Ad;
import com.obrivio.ObriVioActivity;
import com.obrivio.impl.BaseActivity;
import com.obrivio.impl.AdConstants;
import com.obrivio.impl.store.DisplayUtils;
import com.obrivio.impl.model.AdData;
import com.obrivio.impl.model.AdParams;
import com.obrivio.impl.net.AdEvents;
import com.obrivio.impl.view.TitleView;

public class InterstitialActivity extends BaseActivity implements AdEvents.AdParamsListener {
    private static final String EXTRA_AD = AdConstants.INTERSTITIAL_AD_KEY;
    private Ad ad;

    public InterstitialActivity(Activity activity) {
        super(activity);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        try {
            ad = activity.getIntent().getParcelableExtra(EXTRA_AD);

            // An intent without the ad extra closes the page at once.
            if (ad == null) {
                activity.finish();
                return;
            }

            AdData data = (AdData)ad;

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);

            TitleView loadingView = new TitleView(activity);
            RelativeLayout container = new RelativeLayout(activity);
            container.addView(loadingView, lp);
            ColorDrawable colorDrawable = new ColorDrawable(Color.BLACK);
            // Alpha 0xa0 is 160 of 255, so the black background is partly see-through.
            colorDrawable.setAlpha(0xa0);
            container.setBackgroundDrawable(colorDrawable);

            activity.setContentView(container);

            AdParams adParams = new AdParams(data.getCampId(), data.getPackageName(), data.getCampId(), data.getName(), data.getStoreRating());
            // The page stays on the loading view until onParams arrives.
            AdEvents.dispatch(activity, adParams, this, false);

        } catch (Throwable e) {
            e.printStackTrace();
            activity.finish();
        }
    }

    @Override
    public final void onParams(AdParams adParams) {
        // Finishes the loading page before opening the ad with the received parameters.
        activity.finish();
        DisplayUtils.openAd(activity, adParams);
    }

    public static void launch(Context ctx, Ad ad) {
        // A null context or ad does nothing. Any failure to start the page is printed and
        // swallowed, so callers get no error.
        if (ctx == null || ad == null) return;
        try {
            Intent intent = ObriVioActivity.getIntent(ctx,
                    InterstitialActivity.class);
            intent.putExtra(EXTRA_AD, ad);
            ctx.startActivity(intent);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
