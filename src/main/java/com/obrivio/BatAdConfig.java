package com.obrivio;

import com.obrivio.util.CreativeJoiner;

/**
 * 广告配置类
 *
 */
public class BatAdConfig {
    /**
     * 通栏
     */
    public static final int BANNER_STYLE_COMMON = 0;
    /**
     * 矩形
     */
    public static final int BANNER_STYLE_RECTANGLE = 1;

    private String channel;

    /**
     * Defaults to 0 when never set.
     */
    private int adsNum;

    private DownloadType downloadType;

    private String creatives;

    /**
     * banner样式
     */
    private int bannerType;

    /**
     * @return 透传参数
     */
    public String getChannel() {
        return channel;
    }

    /**
     * 透传参数
     *
     * @param channel
     */
    public void setChannel(String channel) {
        this.channel = channel;
    }

    /**
     * @return 广告数量
     */
    public int getAdsNum() {
        return adsNum;
    }

    /**
     * @param adsNum
     */
    public void setAdsNum(int adsNum) {
        this.adsNum = adsNum;
    }

    /**
     * @return 下载方式
     */
    public DownloadType getDownloadType() {
        return downloadType;
    }

    /**
     * @param downloadType
     */
    public void setDownloadType(DownloadType downloadType) {
        this.downloadType = downloadType;
    }

    /**
     * @return 广告素材类型 用Ad类型进行设置
     */
    public String getCreatives() {
        return creatives;
    }

    /**
     * @param creatives
     */
    public void setCreatives(String... creatives) {
        // Stored as one string joined by CreativeJoiner, the same form
        // BatAdBuild.Builder.setCreatives uses.
        this.creatives = CreativeJoiner.join(creatives);
    }

    /**
     * BANNER广告样式 默认通栏
     *
     * @see {@link BatAdConfig.BANNER_STYLE_COMMON 通栏} &
     * {@link BatAdConfig.BANNER_STYLE_RECTANGLE 矩形}
     */
    public int getmBannerType() {
        return bannerType;
    }

    /**
     * 设置BANNER广告样式 默认通栏
     *
     * @see {@link BatAdConfig.BANNER_STYLE_COMMON 通栏} &
     * {@link BatAdConfig.BANNER_STYLE_RECTANGLE 矩形}
     */
    public void setmBannerType(int mBannerType) {
        // Takes BANNER_STYLE_COMMON or BANNER_STYLE_RECTANGLE. Other ints are stored without any
        // check.
        this.bannerType = mBannerType;
    }

}
