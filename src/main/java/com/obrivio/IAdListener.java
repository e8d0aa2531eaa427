package com.obrivio;

/**
 * 广告回调接口
 */
public interface IAdListener {

    /**
     * 广告加载完成
     *
     * @param view 广告View
     */
    void onAdLoadFinish(Object view);

    /**
     * 广告加载出错
     *
     * @param error 错误
     */
    void onAdError(AdError error);

    /**
     * 广告显示
     */
    void onAdShowed();

    /**
     * 广告被点击
     */
    void onAdClicked();

    /**
     * 广告关闭
     */
    void onAdClosed();
}
