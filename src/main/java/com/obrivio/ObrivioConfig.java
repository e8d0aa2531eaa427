/*
 * Compile-time flags and the SDK name; only DEBUG can be changed at run time.
 */
package com.obrivio;

import com.obrivio.impl.AdConstants;

public class ObrivioConfig {

    /**
     * 是否打开log
     */
    public static final boolean IS_LOG = false;

    public static final String SDK_NAME = AdConstants.SDK_NAME;

    public static boolean DEBUG = false; // 开启debug功能

    /**
     * 是否支持专业广告
     */
    public static final boolean IS_SUPPORT_PRO = true;

}
