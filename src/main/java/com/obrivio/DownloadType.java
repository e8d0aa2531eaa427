/*
 * Two download modes, each with a fixed integer code that intValue returns and valueOf(int) maps
 * back to the constant.
 */
package com.obrivio;

/**
 * 下载类型
 */
public enum DownloadType {
    /**
     * 直接下载
     */
    DDL(1),

    /**
     * Google Play
     */
    GP(2);

    private int value;

    private DownloadType(int value) {
        this.value = value;
    }

    public final int intValue() {
        return value;
    }

    /**
     * Linear scan over the constants; an unknown code such as 3 gives null instead of throwing.
     */
    public static DownloadType valueOf(int value) {
        for (DownloadType d : DownloadType.values()) {
            if (d.intValue() == value) {
                return d;
            }
        }

        return null;
    }
}
