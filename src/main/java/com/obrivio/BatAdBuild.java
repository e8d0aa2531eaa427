/*
 * Collects a placement's request settings through the nested Builder and turns them into a
 * BatAdBuild. BatBannerAd and BatInterstitialAd read its public fields when they load. The Builder
 * constructor takes context, placement id, ad type and listener. Count, download type, creatives,
 * channel, config and click-URL listener are optional chainable setters, and build() copies every
 * value across. The fields stay public and mutable after build.
 */
package com.obrivio;

import android.content.Context;

import com.obrivio.util.CreativeJoiner;

/**
 * 根据placementId进行数据初始化
 * 
 */
public class BatAdBuild {

  /**
   * Context上下文
   */
  public Context mContext;

  /**
   * 广告位ID
   */
  public String mPlacementId;

  /**
   * Ad类型
   * 
   * @see {@link BatAdType}
   */
  public int mType;

  /**
   * Ad数量
   */
  public int mAdsNum;

  /**
   * 透传参数赋值
   * 
   */
  public String mChannel;

  /**
   * 资源下载方式
   **/
  public DownloadType mDownloadType;

  /**
   * 素材设置
   **/
  public String mCreatives;

  /**
   * 广告回调监听
   * 
   */
  public IAdListener mAdListener;

  /**
   * 广告配置
   * 
   */
  public BatAdConfig mAdConfig;

  /**
   * 点击URL解析回调
   * 
   */
  public IUrlAnalysisListener mClickUrl;

  private BatAdBuild(Builder builder) {
    // The built object keeps only the application context, so it does not retain an Activity
    // passed in. A null context throws NullPointerException at this point.
    mContext = builder.context.getApplicationContext();
    mType = builder.adType;
    mPlacementId = builder.placementId;
    // Values never set on the Builder keep Java defaults: 0 for adsNum, and null for channel,
    // download type, creatives, config and click-URL listener.
    mAdsNum = builder.adsNum;
    mChannel = builder.channel;
    mDownloadType = builder.downloadType;
    mCreatives = builder.creatives;
    mAdListener = builder.adListener;
    mAdConfig = builder.adConfig;
    mClickUrl = builder.clickUrlListener;
  }

  public Context getContext() {
    return mContext;
  }

  public String getPlacementId() {
    return this.mPlacementId;
  }

  public int getType() {
    return this.mType;
  }

  /**
   * Replaces the type given to the Builder. This is the only setter on the built object.
   */
  public void setType(int type) {
    this.mType = type;
  }
  public static class Builder {
    private String placementId;
    private int adType;
    private int adsNum;
    private String channel;
    private Context context;
    private DownloadType downloadType;
    private String creatives;
    private IAdListener adListener;
    private BatAdConfig adConfig;
    private IUrlAnalysisListener clickUrlListener;

    /**
     * These four values can only be given here; the Builder has no setters for them.
     */
    public Builder(Context context, String placementId, int adType, IAdListener listener) {
      this.context = context;
      this.adType = adType;
      this.placementId = placementId;
      this.adListener = listener;
    }


    /**
     * @see {@link Builder#setAdConfig(BatAdConfig)}
     */
    public Builder setAdsNum(int adsNum) {
      this.adsNum = adsNum;
      return this;
    }

    /**
     * @see {@link Builder#setAdConfig(BatAdConfig)}
     */
    public Builder setDownLoadType(DownloadType dt) {
      this.downloadType = dt;
      return this;
    }

    /**
     * @see {@link Builder#setAdConfig(BatAdConfig)}
     */
    public Builder setCreatives(String... creatives) {
      // CreativeJoiner joins the varargs sizes into one String, so mCreatives holds that joined
      // form rather than an array.
      this.creatives = CreativeJoiner.join(creatives);
      return this;
    }

    /**
     * 透传参数
     * 
     * @see {@link Builder#setAdConfig(BatAdConfig)}
     */
    public Builder setChannel(String channel) {
      this.channel = channel;
      return this;
    }

    /**
     * 各种广告配置
     */
    public Builder setAdConfig(BatAdConfig config) {
      // Stored separately from the individual setters; build copies both without merging them.
      adConfig = config;
      return this;
    }

    @Deprecated
    public Builder setClickUrlListener(IUrlAnalysisListener listener) {
      clickUrlListener = listener;
      return this;
    }

    /* 构造BatAdBuild */
    public BatAdBuild build() {
      // Each call makes a new BatAdBuild from the Builder's current values, so one Builder can
      // produce several builds.
      BatAdBuild ad = new BatAdBuild(this);
      return ad;
    }
  }

}
