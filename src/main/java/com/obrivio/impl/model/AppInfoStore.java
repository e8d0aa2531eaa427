package com.obrivio.impl.model;

import com.obrivio.impl.store.AdCacheManager;

import org.json.JSONArray;

/**
 * App information sent with ad requests: the ids of the ads this app has already shown.
 */
public final class AppInfoStore {

    private AppInfoStore() {
    }

    public static String getAppInfoJson() {
        return new JSONArray(AdCacheManager.pendingKeys.keySet()).toString();
    }
}
