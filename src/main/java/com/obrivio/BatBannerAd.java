/*
 * Wraps one BannerView for a placement. The constructor creates the view and gives it the
 * placement id, load hands the whole BatAdBuild to the view, and getView returns the view so the
 * host can add it to a layout. Every method except getContext catches any Throwable and prints it,
 * so exceptions from those methods never reach the caller.
 */
package com.obrivio;

import android.content.Context;
import android.view.View;

import com.obrivio.impl.view.BannerView;

/**
 * @类描述:Banner广告条类
 * 
 */
public class BatBannerAd {

  private Context context;
  private BatAdBuild adBuild;
  private BannerView bannerView;

  public BatBannerAd(Context context, BatAdBuild adBuild) {
    try {
      this.context = context;
      this.adBuild = adBuild;

      // If construction fails here, bannerView stays null. Later calls then throw
      // NullPointerException inside their own try blocks, which swallow it, and isAdLoaded reports
      // false.
      bannerView = new BannerView(context);
      bannerView.setPlacementId(adBuild.mPlacementId);

    } catch (Throwable e) {
      e.printStackTrace();
    }
  }

  /**
   * 加载广告
   * 
   */
  public void load() {
    try {
      // Passes the full build, so count, creatives, listener and config all reach the view.
      bannerView.load(adBuild);
    } catch (Throwable e) {
      e.printStackTrace();
    }
  }

  /**
   * 获取Banner广告view
   * 
   * @return 广告视图
   * 
   */
  public View getView() {
    try {

      return bannerView;
    } catch (Throwable e) {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * 设置广告回调
   * 
   * @param listener
   * 
   */
  public void setAdListener(IAdListener listener) {
    try {
      bannerView.setAdListener(listener);
    } catch (Throwable e) {
      e.printStackTrace();
    }
  }

  /**
   * 清除广告
   * 
   */
  public void clean() {
    try {
      bannerView.clean();
    } catch (Throwable e) {
      e.printStackTrace();
    }
  }

  /**
   * 广告是否加载
   * 
   * @return true 已加载 false 未加载
   * 
   */
  public boolean isAdLoaded() {
    try {

      // Any exception is treated as not loaded.
      return bannerView.isAdReady();
    } catch (Throwable e) {
      e.printStackTrace();
      return false;
    }
  }

  /**
   * 获取placementId
   * 
   * @return 广告位ID
   */
  public String getPlacementId() {
    try {

      return adBuild.mPlacementId;
    } catch (Throwable e) {
      e.printStackTrace();
      return null;
    }

  }

  public Context getContext() {
    return context;
  }


}
