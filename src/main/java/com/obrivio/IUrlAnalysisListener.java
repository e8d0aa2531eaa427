package com.obrivio;

/**
 * 地址解析回调接口
 */
public interface IUrlAnalysisListener {

    /**
     * 开始等待地址解析
     */
    void onAnalysisStart();

    /**
     * 地址解析完成
     */
    void onAnalysisFinish();
}
