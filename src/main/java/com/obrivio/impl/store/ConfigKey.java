package com.obrivio.impl.store;

import com.obrivio.impl.AdConstants;

/**
 * Fixed keys of the SDK. APP_KEY and reservedKey are kept in the encoded form that
 * {@link DisplayUtils#decode(String)} reads.
 */
public final class ConfigKey {
    /** Built-in app key, used when the host has not stored one. */
    public static final String APP_KEY = "YnVpbHRpbi1hcHAta2V5";
    /** Reserved key; settings stored under it are dropped when a host key replaces it. */
    public static final String reservedKey = "cmVzZXJ2ZWQtYXBwLWtleQ==";
    public static final String SDK_NAME = AdConstants.SDK_NAME;
    public static final String PRODUCT_ID = "1";
    public static final String variant = "release";
}
