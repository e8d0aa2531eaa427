/*
 * Wraps an AdCache built around this object to serve self-rendered native ads. The setters hold
 * request settings that initNativeAd reads back through the cache and hands to AdManager.init, so
 * they must be set before that call. load, show, clickAd and clean pass straight to the cache,
 * which also holds the listener, the loaded flag and the ad list. registerView ties a host view to
 * an ad: it fires the show callback and report at once if the view is visible, and installs a
 * click listener for AdData ads.
 */
package com.obrivio;

import android.content.Context;
import android.view.View;

import com.obrivio.common.ViewHelper;
import com.obrivio.impl.AdCache;
import com.obrivio.impl.model.AdData;
import com.obrivio.impl.manager.AdManager;
import com.obrivio.impl.store.ConfigKey;
import com.obrivio.listener.NativeAdListener;

import java.util.List;

/**
 * 自渲染
 */
public class BatNativeAd {

    private Context context;
    private String appKey;
    private String placementId;
    private int adsNum;

    private DownloadType downloadType;
    private String creatives;
    private String channel;

    private AdCache cache;

    public BatNativeAd(Context context) {
        this(context, null);
    }

    /**
     * The cache is created here from this object, so each instance has its own cache and state;
     * the one-argument constructor leaves placementId null.
     */
    public BatNativeAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
        cache = new AdCache(context, this);
    }


    /**
     * 返回设置placementID
     */
    public String getPlacementId() {
        return placementId;
    }

    /**
     * 进行BatMobiSDK初始化
     */
    public void initNativeAd() {
        // cache.nativeAd is this object, so the values set on it are used.
        BatAdConfig config = new BatAdConfig();
        // Fields never set reach the config as Java defaults: null strings, a null download type
        // and zero ads.
        config.setCreatives(cache.nativeAd.getCreatives());
        config.setAdsNum(cache.nativeAd.getAdsNum());
        config.setChannel(cache.nativeAd.getChannel());
        config.setDownloadType(cache.nativeAd.getDownloadType());
        AdManager.init(cache.nativeAd.getContext(), cache.nativeAd.getAppKey(), config);
    }

    /**
     * 请求广告数据
     * @param adBuild 广告请求参数
     */
    public void load(BatAdBuild adBuild) {
        cache.loadAd(adBuild);
    }

    /**
     * 广告点击
     *
     * @param view 点击控件
     */
    public void clickAd(Object view) {
        cache.onAdClick(view);
    }

    /**
     * 广告展示
     */
    public void show(Object view) {
        cache.onAdShow(view);
    }

    /**
     * 回收资源
     */
    public void clean() {
        cache.release();
    }


    /**
     * 广告是否加载完成
     * @return true : 广告加载完成
     * false : 广告未加载完成
     */
    public boolean isAdLoaded() {
        return cache.adLoaded;
    }

    /**
     * 设置监听回调类
     */
    public void setAdListener(NativeAdListener listener) {
        // The listener is stored on the cache, and registerView reads it from there.
        cache.adListener = listener;
    }

    /**
     * 返回上下文对象
     *
     * @return context
     */
    public Context getContext() {
        return context;
    }

    /**
     * 返回设置的appkey
     *
     * @return appKey
     */
    public String getAppKey() {
        return appKey;
    }

    /**
     * 设置开发者应用的appKey
     *
     * @param appKey app的appKey
     */
    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    /**
     * 获取sdk版本
     */
    public int getSDKVersion() {
        // Must match ObrivioLib.getSdkVersion.
        return 910;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public int getAdsNum() {
        return adsNum;
    }

    /**
     * 设置拉取Native广告数量
     */
    public void setAdsNum(int adsNum) {
        this.adsNum = adsNum;
    }

    public DownloadType getDownloadType() {
        return downloadType;
    }

    public void setDownloadType(DownloadType downloadType) {
        this.downloadType = downloadType;
    }

    public String getCreatives() {
        return creatives;
    }

    /**
     * 设置需要拉取的素材类型：
     * 图标素材(icon)  竖图素材（image） 横图素材(screenshot)，
     * 逗号分隔 例如："icon,image,screenshot"
     * "image"
     */
    public void setCreatives(String creatives) {
        this.creatives = creatives;
    }

    public String getSDKName() {
        return ConfigKey.SDK_NAME;
    }

    /**
     * 获取广告数据
     */
    public List<Ad> getAds() {
        // registerView does nothing while this list is null.
        return cache.ads;
    }

    /**
     * 注册原生控件：可见时上报展示，并设置点击监听
     *
     * @param parentView 广告控件
     * @param ad 广告
     */
    public void registerView(View parentView, Ad ad) {
        // The view and the cache's ad list must both be non-null, or neither the show report nor
        // the click listener is set up.
        if (parentView != null && cache.ads != null) {
            // Visibility is checked once, at registration, so a view that only becomes visible
            // later gets no show callback or report from this method.
            if (ViewHelper.isViewVisible(parentView)) {
                if (cache.adListener != null) {
                    // The listener hears onAdShowed before the cache records the show.
                    cache.adListener.onAdShowed();
                }
                cache.onAdShow(ad);
            }
            // Only AdData instances get a click listener; other Ad types can be reported as shown
            // but are not made clickable here.
            if (ad instanceof AdData) {
                parentView.setOnClickListener(new AdCache.AdViewClickListener(cache, ad));
            }
        }
    }
}
