package com.obrivio.impl.net;

/**
 * Keys of the device object in the encrypted request body.
 */
public final class ParamKeys {
    public static final String SDK_TYPE = "sdk_type";
    public static final String TIME = "time";
    public static final String APP_KEY = "app_key";
    public static final String CHANNEL = "channel";
    public static final String DEVICE_ID = "device_id";
    public static final String IMEI = "imei";
    public static final String ANDROID_ID = "android_id";
    public static final String MAC = "mac";
    public static final String LANGUAGE = "language";
    public static final String OS_VERSION = "os_version";
    public static final String OS_API = "os_api";
    public static final String VERSION_CODE = "version_code";
    public static final String NETWORK = "network";
    public static final String CARRIER = "carrier";
    public static final String PRODUCT = "product";
    public static final String SDK_VERSION = "sdk_version";
    public static final String OPERATOR = "operator";
    public static final String SIM = "sim";
    public static final String DENSITY = "density";
    public static final String WIDTH = "width";
    public static final String HEIGHT = "height";
    public static final String CPU_ABI = "cpu_abi";
    public static final String CPU_COUNT = "cpu_count";
    public static final String MANUFACTURER = "manufacturer";
    public static final String MODEL = "model";
    public static final String ROOTED = "rooted";
    public static final String EMULATOR = "emulator";
    public static final String DEVICE_TYPE = "device_type";
    public static final String APP_INFO = "app_info";
    public static final String APP_INFO_DIGEST = "app_info_digest";
    public static final String DEVICE_EXTRA = "device_extra";
    public static final String USER_AGENT = "user_agent";
    public static final String CACHE_KEY = "cache_key";

    private ParamKeys() {
    }
}
