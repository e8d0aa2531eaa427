/*
 * Thin front end for an interstitial ad that forwards every call to one AdLoader. The constructor
 * creates the loader and initialises it with the placement id. The remaining methods pass straight
 * through to the loader, except getAdConfig and getContext, which return stored values.
 */
package com.obrivio;

import android.content.Context;

import com.obrivio.impl.ad.AdLoader;

/**
 * 
 * @类描述:广告类
 * 
 */
public class BatInterstitialAd {
  private Context context;
  private AdLoader controller;
  private BatAdBuild adBuild;

  /* 插屏构造函数 */
  public BatInterstitialAd(Context context, BatAdBuild build) {
    this.context = context;
    this.adBuild = build;
    controller = new AdLoader(context);
    // Unlike BatBannerAd, nothing here catches exceptions, so a null build throws
    // NullPointerException from the constructor.
    controller.init(build.mPlacementId);
  }

  /**
   * 加载广告
   * 
   */
  public void load() {
    // Gives the loader the whole build, not only the placement id used in init.
    controller.load(adBuild);
  }

  /**
   * 销毁广告
   * 
   */
  public void onDestory() {
    controller.onDestory();
  }

  /**
   * 设置广告回调
   * 
   * @param listener
   * 
   */
  public void setAdListener(IAdListener listener) {
    controller.setAdListener(listener);
  }

  public void setNativeAd() {
    controller.setNativeAd();
  }

  /**
   * 显示广告
   * 
   */
  public void show() {
    controller.show();
  }

  /**
   * 广告是否已加载
   * 
   * @return true 已加载 false 未加载
   * 
   */
  public boolean isAdLoaded() {
    return controller.isLoaded();
  }

  /**
   * 获取广告的配置
   * 
   */
  public BatAdConfig getAdConfig() {
    // Returns the config set on the Builder, or null if setAdConfig was never called.
    return adBuild.mAdConfig;
  }

  public Context getContext() {
    return context;
  }
}
