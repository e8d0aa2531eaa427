/*
 * A 320x50 dp banner that first asks DspLoader for a DSP creative and shows it in a WebView. On a
 * DSP error it falls back to AdResultHandler, which hands its results to messageHandler. A 4096
 * message carries an Ad. Its icon URL is loaded through loadCallback, and once every URL has
 * reported, the native layout is built: icon, optional badge, title, description and
 * call-to-action. Both paths set adReady, register layoutListener for a single impression and call
 * onAdLoadFinish. setPlacementId supplies the placementId and clickHandler that load and the
 * fallback use, so it is called before load. clean empties the view for reuse.
 */
package com.obrivio.impl.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrivio.Ad;
import com.obrivio.AdError;
import com.obrivio.BatAdBuild;
import com.obrivio.BatAdType;
import com.obrivio.IAdListener;
import com.obrivio.impl.AdCache;
import com.obrivio.impl.AdConstants;
import com.obrivio.impl.BannerWebViewFactory;
import com.obrivio.impl.dsp.AdResponse;
import com.obrivio.impl.dsp.DspLoader;
import com.obrivio.impl.dsp.ResponseCallback;
import com.obrivio.impl.image.ImageLoadTask;
import com.obrivio.impl.model.AdData;
import com.obrivio.impl.net.AdLoadCallback;
import com.obrivio.impl.store.DisplayUtils;
import com.obrivio.impl.stats.ClickTracker;

import java.util.ArrayList;
import java.util.List;

public class BannerView extends LinearLayout implements View.OnClickListener {
    private static final String TAG = AdConstants.BANNER_VIEW_TAG;
    public Context context;
    public ImageView iconView;
    public TextView titleView;
    public TextView descriptionView;
    public String placementId;
    /**
     * Makes clickHandler.onAdShow run at most once for this view. clean does not reset it.
     */
    private boolean loaded = false;
    private int orientation;
    /**
     * Created by setPlacementId, receives show and click reports, is released in clean, and is
     * passed to the fallback request.
     */
    AdCache clickHandler;
    public BatAdBuild adBuild;
    public boolean adReady;
    public IAdListener adListener;
    public Ad ad;
    /**
     * Set only on the DSP path. layoutListener reads it for the report URL and the WebView click
     * callback reads its action fields.
     */
    AdResponse dspAd;
    private boolean impressionSent;//防止重复发送impression
    private AdLoadCallback loadCallback = new AdLoadCallback() {
        @Override
        public void onSuccess(final String icon) {
            loadedCount++;
            // Only builds the banner once every URL in iconUrls has reported back. loadedCount is
            // reset only by clean(), so a reload before it would overshoot the size.
            if (iconUrls == null || loadedCount != iconUrls.size()) {
                return;
            }
            // adReady and the impression listener are set only when a listener is attached;
            // without one the banner is still built. The listener gets onAdLoadFinish before the
            // child views below are added in this same call.
            if (adListener != null) {
                adReady = true;
                getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
                adListener.onAdLoadFinish(null);
            }

            setOnClickListener(BannerView.this);
            setBackgroundColor(Color.WHITE);

            LinearLayout layout = new LinearLayout(context);
            // The outer row is fixed at 320x50 dp, whatever screen sizes are derived next.
            ViewGroup.LayoutParams bannerViewParams = new LayoutParams(DisplayUtils.dip2px(context, 320), DisplayUtils.dip2px(context, 50));
            layout.setOrientation(LinearLayout.HORIZONTAL);
            layout.setBackgroundColor(Color.WHITE);
            addView(layout, bannerViewParams);
            int screenWidth = DisplayUtils.getScreenSize(context)[0];
            int screenHeight = DisplayUtils.getScreenSize(context)[1];
            // The orientation captured in the constructor decides whether the two values from
            // getScreenSize are swapped before sizes and margins are derived from them.
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                screenWidth = DisplayUtils.getScreenSize(context)[1];
                screenHeight = DisplayUtils.getScreenSize(context)[0];
            }
            RelativeLayout.LayoutParams iconViewParams;
            RelativeLayout relativeLayout = new RelativeLayout(context);
            relativeLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            iconView = new ImageView(context);
            iconView.setScaleType(ImageView.ScaleType.FIT_XY);
            iconViewParams = new RelativeLayout.LayoutParams(DisplayUtils.dip2px(context, 50), DisplayUtils.dip2px(context, 50));
            iconViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            relativeLayout.addView(iconView, iconViewParams);

            if (DisplayUtils.showAdChoices(ad)) {
                AdChoicesView adChoicesView = new AdChoicesView(context);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DisplayUtils.dip2px(context, 35), DisplayUtils.dip2px(context, 10));
                relativeLayout.addView(adChoicesView, params);
            }
            layout.addView(relativeLayout);
            LinearLayout.LayoutParams textViewParams;

            LinearLayout textLayout = new LinearLayout(context);
            textLayout.setOrientation(VERTICAL);
            // Zero width with weight 1 lets the text column take the width the icon and CTA leave.
            // With a screen of 1080x1920 it is 1920 / 13 = 147 px tall, with 1080 / 72 = 15 px
            // side margins.
            textViewParams = new LinearLayout.LayoutParams(0, screenHeight / 13);
            textViewParams.setMargins(screenWidth / 72, 0, screenWidth / 72, 0);
            textViewParams.weight = 1;
            layout.addView(textLayout, textViewParams);

            titleView = new TextView(context);
            // Text sizes are raw pixels from integer division of the screen height: at 1920 the
            // title is 42, the description 38 and the CTA 46.
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenHeight / 45);
            titleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            titleView.setTextColor(Color.parseColor(AdConstants.BANNER_TITLE_COLOR));
            titleView.setSingleLine(true);
            LinearLayout titleLayout = new LinearLayout(context);
            textViewParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            textViewParams.setMargins(0, screenHeight / 174, 0, screenHeight / 174);
            titleLayout.addView(titleView, textViewParams);
            textLayout.addView(titleLayout);

            descriptionView = new TextView(context);
            descriptionView.setSingleLine(true);
            descriptionView.setEllipsize(TextUtils.TruncateAt.END);
            descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenHeight / 50);
            descriptionView.setTextColor(Color.parseColor(AdConstants.BANNER_DESCRIPTION_COLOR));
            LinearLayout textDescriptionViewLayout = new LinearLayout(context);
            textViewParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            textDescriptionViewLayout.addView(descriptionView, textViewParams);
            textLayout.addView(textDescriptionViewLayout);

            TextView ctaView = new TextView(context);
            ctaView.setBackgroundColor(Color.parseColor(AdConstants.BANNER_CTA_BACKGROUND_COLOR));
            ctaView.setText(AdData.getCallToAction(ad));
            ctaView.setGravity(Gravity.CENTER);
            ctaView.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenHeight / 41);
            ctaView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            ctaView.setTextColor(Color.parseColor(AdConstants.BANNER_CTA_TEXT_COLOR));
            LinearLayout ctaViewLayout = new LinearLayout(context);
            // The CTA is 1080 / 4.5 = 240 px wide on a 1080-wide screen. The same params object
            // sizes both the CTA text and its wrapper.
            textViewParams = new LayoutParams((int) (screenWidth / 4.5), LayoutParams.MATCH_PARENT);
            ctaViewLayout.addView(ctaView, textViewParams);
            // Taps on the CTA wrapper and on the whole banner both reach onClick.
            ctaViewLayout.setOnClickListener(BannerView.this);
            layout.addView(ctaViewLayout, textViewParams);

            // With no ad the empty layout stays in place, and the listener has already been told
            // the load finished.
            if (ad == null) {
                return;
            }
            // This second load puts the icon into iconView. The earlier load from messageHandler
            // only counted completion through loadCallback.
            new ImageLoadTask(iconView, ad.getIcon()).execute();
            titleView.setText(ad.getName());
            descriptionView.setText(ad.getDescription());
        }

        @Override
        public void onFailure() {
            // adReady is cleared and NO_OFFERS reported only when a listener is attached;
            // otherwise a failed icon load is silent.
            if (BannerView.this.adListener != null) {
                adReady = false;
                BannerView.this.adListener.onAdError(AdError.NO_OFFERS);
            }
        }
    };
    public List<String> iconUrls;
    int loadedCount;
    /**
     * Receives the fallback request's results. arg1 picks the case: 4096 carries an Ad in obj,
     * 4098 carries an AdError, and any other value is ignored.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.arg1) {
                case 4096:
                    ad = (Ad) msg.obj;

                    // A fresh list with one URL means loadCallback builds the layout after a
                    // single success, provided loadedCount was reset by clean.
                    iconUrls = new ArrayList<String>();
                    iconUrls.add(ad.getIcon());
                    new ImageLoadTask(context, ad.getIcon(), loadCallback).execute();
                    break;
                case 4098:
                    final AdError errorMsg = (AdError) msg.obj;
                    if (BannerView.this.adListener != null) {
                        adListener.onAdError(errorMsg);
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
    public BannerView(Context context) {
        super(context);
        this.context = context;
        this.orientation = DisplayUtils.getOrientation(this.context);
    }

    /**
     * Only the native path registers this view as click listener. DSP clicks arrive through the
     * WebView's ResponseCallback instead.
     */
    @Override
    public void onClick(View v) {
        if (clickHandler != null) {
            clickHandler.onAdClick(ad);
        }
        if (adListener != null) {
            adListener.onAdClicked();
        }
    }

    /** Loads the DSP banner; a DSP error falls back to the native banner. */
    public void load(BatAdBuild build) {
        this.adBuild = build;
        // DspLoadListener keeps this view so its callbacks can fill it, read placementId, or start
        // the fallback.
        new DspLoader(context, placementId, new DspLoadListener(this)).execute();
    }

    public boolean isAdReady() {
        return adReady;
    }

    /** Empties the view and drops the loaded ad. */
    public void clean() {
        // impressionSent and loaded are left as they are, so a later ad shown in this view gets no
        // further onAdShowed or onAdShow.
        removeAllViews();
        adReady = false;
        ad = null;
        dspAd = null;
        iconUrls = null;
        loadedCount = 0;
        if (clickHandler != null) {
            clickHandler.release();
        }
    }

    public void setAdListener(IAdListener adListener) {
        this.adListener = adListener;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
        // Each call builds a new AdCache for this view.
        clickHandler = new AdCache(context);
    }

    ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @SuppressWarnings("deprecation")
        @Override
        public void onGlobalLayout() {
            try {
                // impressionSent limits onAdShowed and the DSP report URL to the first layout
                // after a load, per view.
                if (adListener != null && !impressionSent) {
                    adListener.onAdShowed();
                    if (null != dspAd && !TextUtils.isEmpty(dspAd.extData.reportUrl)) {
                        ClickTracker.getInstance(context).track(dspAd.extData.reportUrl);
                    }
                    if (!loaded && clickHandler != null && ad != null) {
                        loaded = true;
                        clickHandler.onAdShow(ad);
                    }
                    impressionSent = true;
                }
                // The listener removes itself after its first call, using the method name the
                // running API level provides.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
                } else {
                    getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * A static nested class holding an explicit reference back to the banner it fills.
     */
    static final class DspLoadListener implements DspLoader.LoadListener {
        final BannerView bannerView;

        DspLoadListener(BannerView bannerView) {
            this.bannerView = bannerView;
        }

        @Override
        public final void onSuccess(final AdResponse adResponse) {
            // dspAd is stored before the WebView exists, so both layoutListener and the click
            // callback can read it.
            bannerView.dspAd = adResponse;
            final WebView webView = BannerWebViewFactory.createBannerWebView(bannerView.context, adResponse, bannerView.placementId, new ResponseCallback() {
                @Override
                public final void onResponse(String link) {
                    // clickUrl comes from the response given at load time, while the action fields
                    // below come from whatever dspAd holds when the click happens.
                    if (!TextUtils.isEmpty(adResponse.adData.clickUrl)) {
                        ClickTracker.getInstance(bannerView.context).track(adResponse.adData.clickUrl);
                    }
                    // Action type 5 with a target opens LINK_PREFIX plus the target and ignores
                    // the link passed in. Otherwise that link is opened as a click URL.
                    if (bannerView.dspAd.adData.type == 5 && !TextUtils.isEmpty(bannerView.dspAd.adData.iconUrl)) {
                        link = AdConstants.LINK_PREFIX + bannerView.dspAd.adData.iconUrl;
                        DisplayUtils.openUrl(bannerView.context, link);
                    } else {
                        DisplayUtils.openUrl(bannerView.context, link);
                    }
                    if (null != bannerView.adListener) {
                        bannerView.adListener.onAdClicked();
                    }
                }
            });
            bannerView.setOrientation(LinearLayout.VERTICAL);

            RelativeLayout relativeLayout = new RelativeLayout(bannerView.context);
            LinearLayout.LayoutParams bannerViewParams = new LinearLayout.LayoutParams(DisplayUtils.dip2px(bannerView.context, 320), DisplayUtils.dip2px(bannerView.context, 50));
            bannerView.addView(relativeLayout, bannerViewParams);

            RelativeLayout.LayoutParams bannerViewParams1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            bannerViewParams1.addRule(RelativeLayout.CENTER_IN_PARENT);
            relativeLayout.addView(webView, bannerViewParams1);

            // The badge is added over the WebView only when adData.delay equals 1.
            if (bannerView.dspAd.adData.delay == 1) {
                AdChoicesView adChoicesView = new AdChoicesView(bannerView.context);
                RelativeLayout.LayoutParams bannerViewParams0 = new RelativeLayout.LayoutParams(DisplayUtils.dip2px(bannerView.context, 35), DisplayUtils.dip2px(bannerView.context, 10));
                relativeLayout.addView(adChoicesView, bannerViewParams0);
            }

            // As on the native path, readiness and the impression listener depend on a listener
            // being attached.
            if (bannerView.adListener != null) {
                bannerView.adReady = true;
                bannerView.getViewTreeObserver().addOnGlobalLayoutListener(bannerView.layoutListener);
                bannerView.adListener.onAdLoadFinish(null);
            }
        }

        @Override
        public final void onEmpty() {
            // An empty DSP reply reports NO_OFFERS directly, with no fallback request, unlike
            // onError.
            if (this.bannerView.adListener != null) {
                this.bannerView.adListener.onAdError(AdError.NO_OFFERS);
            }
        }

        @Override
        public final void onError() {
            // fall back to a regular small banner request
            AdResultHandler resultHandler = new AdResultHandler();
            // The fallback request gets messageHandler, so its Ad or AdError comes back through
            // the 4096 and 4098 cases above.
            resultHandler.creativeMode = 0;
            resultHandler.handler = this.bannerView.messageHandler;
            resultHandler.requestAd(BatAdType.Banner.BANNER_320X50, this.bannerView.clickHandler, this.bannerView.adBuild);
        }
    }
}
