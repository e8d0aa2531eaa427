package com.obrivio.impl.model;

import com.obrivio.impl.AdConstants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A shown ad as kept in the cache preferences: its id, cache key and the time it was shown.
 */
public final class AdEntry {
    public String adId;
    public String cacheKey;
    public long time;

    public AdEntry(String adId, String cacheKey, long time) {
        this.adId = adId;
        this.cacheKey = cacheKey;
        this.time = time;
    }

    /** Reads the string form written by {@link #toString()}; bad text leaves the fields empty. */
    public AdEntry(String text) {
        try {
            JSONObject json = new JSONObject(text);
            adId = json.optString(AdConstants.KEY_AD_ID, null);
            cacheKey = json.optString(AdConstants.KEY_CACHE_KEY, null);
            time = json.optLong(AdConstants.KEY_TIME);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public boolean isExpired() {
        return System.currentTimeMillis() - time > AdConstants.AD_ENTRY_TTL;
    }

    @Override
    public String toString() {
        try {
            return new JSONObject().put(AdConstants.KEY_AD_ID, adId).put(AdConstants.KEY_CACHE_KEY, cacheKey)
                    .put(AdConstants.KEY_TIME, time).toString();
        } catch (JSONException e) {
            return "";
        }
    }
}
