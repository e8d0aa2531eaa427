/*
 * Wraps a RectangleBannerView, giving it the placement and request, and starts a DspLoader whose
 * listener reports back into that view. Most public methods catch any Throwable and print it,
 * returning null or false where a value is expected. clean tears down the view's cached state, and
 * load calls setPlacementId again when the view's cache is gone before loading.
 */
package com.obrivio;

import android.content.Context;
import android.view.View;

import com.obrivio.impl.dsp.DspLoader;
import com.obrivio.impl.view.RectangleBannerView;
import com.obrivio.impl.view.RectangleBannerViewListener;

/**
 * 矩形 banner
 */
public class BatRectangleBanner {

    private Context context;
    private BatAdBuild adBuild;
    private RectangleBannerView bannerView;

    public BatRectangleBanner(Context context, BatAdBuild adBuild) {
        try {
            this.context = context;
            this.adBuild = adBuild;
            this.bannerView = new RectangleBannerView(context);
            // A null adBuild throws here and the catch absorbs it, leaving the view created but
            // with no placement set.
            this.bannerView.setPlacementId(adBuild.mPlacementId);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载矩形图
     */
    public void load() {
        try {
            // clean nulls the view's adBuild while this object keeps its own, so each load puts it
            // back.
            bannerView.adBuild = adBuild;
            // clean() also drops the view's native loader, which the DSP error path needs.
            if (bannerView.adCache == null) {
                bannerView.setPlacementId(bannerView.placementId);
            }
            // The loader takes the view's context and placement, not this object's fields.
            DspLoader dspLoader = new DspLoader(bannerView.context, bannerView.placementId, new RectangleBannerViewListener(bannerView));
            dspLoader.execute();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取广告View
     */
    public View getView() {
        try {
            return bannerView;

        } catch (Throwable e) {
            e.printStackTrace();
        }

        return null;
    }

    public void setAdListener(IAdListener adListener) {
        try {
            bannerView.setAdListener(adListener);
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    public void clean() {
        try {
            bannerView.removeAllViews();
            if (bannerView.adBuild != null) {
                bannerView.adBuild = null;
            }
            if (bannerView.mainImageView != null) {
                bannerView.mainImageView.destroyDrawingCache();
                bannerView.mainImageView = null;
            }
            // The cache is released before the field is cleared, and the null left here is what
            // sends the next load through the setPlacementId branch.
            if (bannerView.adCache != null) {
                bannerView.adCache.release();
                bannerView.adCache = null;
            }
            if (bannerView.ad != null) {
                bannerView.ad = null;
            }
            if (bannerView.imageUrls != null) {
                bannerView.imageUrls.clear();
                bannerView.imageUrls = null;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    public boolean isAdLoaded() {
        try {
            return bannerView.adLoaded;
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // Also false when reading the flag throws.
        return false;
    }

    public String getPlacementId() {

        try {
            return adBuild.mPlacementId;
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // Null when adBuild was null at construction, because the dereference throws and is
        // caught.
        return null;
    }

    public Context getContext() {
        return context;
    }
}
