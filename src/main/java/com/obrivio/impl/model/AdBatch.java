/*
 * Parses one batch reply into plain fields, keeping items for preloading and ads as AdData.
 * Parsing stops at the first JSONException and keeps whatever was read before it. For example, a
 * bad third item leaves two items and no ads. Expiry is measured from loadTime, which is the wall
 * clock at construction unless a time is passed in.
 */
package com.obrivio.impl.model;

import com.obrivio.Ad;
import com.obrivio.impl.AdConstants;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A server batch: request timeouts, its time to live, the preload items, and the ads a fetch
 * returns. Text that does not parse leaves the defaults and empty lists.
 */
public final class AdBatch {
    public int readTimeout = 5000;
    public int connectTimeout = 5000;
    /** Seconds the batch stays fresh after loadTime. */
    public long ttl = AdConstants.DEFAULT_BATCH_TTL;
    public long loadTime;
    public int preloadMode;
    public List<Item> items = new ArrayList<Item>();
    public List<Ad> ads = new ArrayList<Ad>();

    public AdBatch(String json) {
        this(json, System.currentTimeMillis());
    }

    /**
     * The time given here, not the time of parsing, is what isExpired measures from.
     */
    public AdBatch(String json, long loadTime) {
        this.loadTime = loadTime;
        try {
            JSONObject obj = new JSONObject(json);
            // Using the current value as the fallback keeps 5000 ms when the key is absent or not
            // a number.
            readTimeout = obj.optInt(AdConstants.KEY_READ_TIMEOUT, readTimeout);
            connectTimeout = obj.optInt(AdConstants.KEY_CONNECT_TIMEOUT, connectTimeout);
            ttl = obj.optLong(AdConstants.KEY_TTL, ttl);
            preloadMode = obj.optInt(AdConstants.KEY_PRELOAD_MODE);
            JSONArray array = obj.optJSONArray(AdConstants.KEY_ITEMS);
            // The null check in the loop condition ends the loop at once when the list is missing.
            // getJSONObject throws on an element that is not an object, and that ends all further
            // parsing.
            for (int i = 0; array != null && i < array.length(); i++) {
                items.add(new Item(array.getJSONObject(i)));
            }
            array = obj.optJSONArray(AdConstants.KEY_ADS);
            for (int i = 0; array != null && i < array.length(); i++) {
                ads.add(new AdData(array.getJSONObject(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public boolean isExpired() {
        // ttl is in seconds and times are in milliseconds, hence the factor of 1000. With ttl
        // 3600, the batch expires once more than 3,600,000 ms have passed; at exactly that age it
        // still counts as fresh.
        return System.currentTimeMillis() - loadTime > ttl * 1000;
    }

    /** The batch used when the server gives none: default timeouts and ttl, no items. */
    public static String defaultResponse() {
        try {
            return new JSONObject().put(AdConstants.KEY_READ_TIMEOUT, 5000).put(AdConstants.KEY_CONNECT_TIMEOUT, 5000)
                    .put(AdConstants.KEY_TTL, AdConstants.DEFAULT_BATCH_TTL).put(AdConstants.KEY_ITEMS, new JSONArray()).toString();
        } catch (JSONException e) {
            // An empty object still parses in the constructor and yields the default timeouts and
            // ttl.
            return "{}";
        }
    }

    public static final class Item {
        public int status;
        public int preloadType;
        public String extraInfo;
        public String extraTag;
        public AdInfo adInfo;

        Item(JSONObject json) {
            status = json.optInt(AdConstants.KEY_STATUS);
            preloadType = json.optInt(AdConstants.KEY_PRELOAD_TYPE);
            extraInfo = json.optString(AdConstants.KEY_EXTRA_INFO);
            extraTag = json.optString(AdConstants.KEY_EXTRA_TAG);
            JSONObject info = json.optJSONObject(AdConstants.KEY_AD_INFO);
            // adInfo stays null when the item has no object under that key, so readers must check
            // it.
            if (info != null) {
                adInfo = new AdInfo(info);
            }
        }
    }

    public static final class AdInfo {
        public String adId;
        public String code;
        public String link;

        AdInfo(JSONObject json) {
            adId = json.optString(AdConstants.KEY_AD_ID);
            code = json.optString(AdConstants.KEY_CODE);
            link = json.optString(AdConstants.KEY_LINK);
        }
    }
}
