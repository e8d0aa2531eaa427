/*
 * Names the keys under which device and request values are sent. Each key is bound to its
 * AdConstants value except APP_INFO, APP_INFO_DIGEST and DEVICE_EXTRA, which are literal text
 * here. Keeping them in one holder lets request builders share the same key text.
 */
package com.obrivio.impl.net;

import com.obrivio.impl.AdConstants;

/**
 * Keys of the device object in the encrypted request body; those the plain parameters also send
 * are the same keys.
 */
public final class ParamKeys {
    public static final String SDK_TYPE = AdConstants.PARAM_SDK_TYPE;
    public static final String TIME = AdConstants.PARAM_TIME;
    public static final String APP_KEY = AdConstants.PARAM_APP_KEY;
    public static final String CHANNEL = AdConstants.PARAM_CHANNEL;
    public static final String DEVICE_ID = AdConstants.PARAM_DEVICE_ID;
    public static final String IMEI = AdConstants.PARAM_IMEI;
    public static final String ANDROID_ID = AdConstants.PARAM_ANDROID_ID;
    public static final String MAC = AdConstants.PARAM_MAC;
    public static final String LANGUAGE = AdConstants.PARAM_LANGUAGE;
    public static final String OS_VERSION = AdConstants.PARAM_OS_VERSION;
    public static final String OS_API = AdConstants.PARAM_OS_API;
    public static final String VERSION_CODE = AdConstants.PARAM_VERSION_CODE;
    public static final String NETWORK = AdConstants.PARAM_NETWORK;
    public static final String CARRIER = AdConstants.PARAM_CARRIER;
    public static final String PRODUCT = AdConstants.PARAM_PRODUCT;
    public static final String SDK_VERSION = AdConstants.PARAM_SDK_VERSION;
    public static final String OPERATOR = AdConstants.PARAM_OPERATOR;
    public static final String SIM = AdConstants.PARAM_SIM;
    public static final String DENSITY = AdConstants.PARAM_DENSITY;
    public static final String WIDTH = AdConstants.PARAM_WIDTH;
    public static final String HEIGHT = AdConstants.PARAM_HEIGHT;
    public static final String CPU_ABI = AdConstants.PARAM_CPU_ABI;
    public static final String CPU_COUNT = AdConstants.PARAM_CPU_COUNT;
    public static final String MANUFACTURER = AdConstants.PARAM_MANUFACTURER;
    public static final String MODEL = AdConstants.PARAM_MODEL;
    public static final String ROOTED = AdConstants.PARAM_ROOTED;
    public static final String EMULATOR = AdConstants.PARAM_EMULATOR;
    public static final String DEVICE_TYPE = AdConstants.PARAM_DEVICE_TYPE;
    /**
     * These three keys are literals rather than AdConstants values, so changing the text here
     * changes the name the value is sent under.
     */
    public static final String APP_INFO = "app_info";
    public static final String APP_INFO_DIGEST = "app_info_digest";
    public static final String DEVICE_EXTRA = "device_extra";
    public static final String CACHE_KEY = AdConstants.PARAM_CACHE_KEY;

    /**
     * A holder of constants only, never instantiated.
     */
    private ParamKeys() {
    }
}
