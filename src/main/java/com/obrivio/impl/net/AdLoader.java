/*
 * Decides whether an ad may be shown for a placement and reports a numeric status to a
 * CheckListener. checkStatus runs under the class lock and loads an allowed-id list from memory,
 * then from preferences, then from the server. It returns 2 when no list is available, 3 when the
 * placement is not listed, 4 when the frequency cap is hit, and 1 otherwise. The id list and the
 * last fetch time are static and shared by all instances. fetch contacts the server at most once
 * per 30 minutes, and the cap counter lives in separate counter preferences.
 */
package com.obrivio.impl.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.obrivio.impl.AdConstants;
import com.obrivio.impl.config.ConfigManager;
import com.obrivio.impl.store.AsyncLoader;
import com.obrivio.impl.store.DisplayUtils;
import com.obrivio.impl.store.PrefsStore;
import com.obrivio.util.CreativeJoiner;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdLoader extends AsyncLoader {

    private Context context;
    private CheckListener listener;
    private String placementId;
    /**
     * Shared parsed id list; every call to parse overwrites it, and fetch can leave it null after
     * a failed request.
     */
    private static CachedAds cachedAds = null;
    /**
     * Time in ms of the last server attempt. It starts at 0, so the first fetch is allowed.
     */
    private static long lastFetchTime;

    /**
     * Library-local SharedPreferences store.
     */
    private static final String PREFS_NAME = AdConstants.AD_LIST_PREFS;

    /**
     * SharedPreferences key.
     */
    private static final String CACHE_KEY = AdConstants.AD_LIST_CACHE_KEY;

    /**
     * URL the id list is fetched from.
     */
    private static final String ADS_URL = AdConstants.AD_LIST_URL;

    public AdLoader(Context context, String placementId, CheckListener listener) {
        this.context = context;
        this.placementId = placementId;
        this.listener = listener;
    }

    @Override
    protected final Object loadInBackground() {
        return checkStatus();
    }

    private Integer checkStatus() {
        synchronized (AdLoader.class) {
            CachedAds cached = cachedAds;
            if (cached == null) {
                // Load cached id list from disk
                SharedPreferences prefs = CreativeJoiner.getPrefs(PREFS_NAME, context);
                String cache = prefs.getString(CACHE_KEY, null);
                cached = parse(cache, /* writeToDisk= */false);
                cachedAds = cached;
            }

            if (cached == null) {
                // We don't have anything cached, let's fetch the values
                cached = fetch();
            }

            if (cached == null) {
                return 2;
            }

            // If the list doesn't include our placement, re-fetch it and check again
            Map<String, Object> ids = cached.entries;
            // A list without this placement forces a fetch. If the fetch is throttled or fails,
            // the empty map makes the next check return 3.
            if (ids.isEmpty() || !ids.containsKey(placementId)) {
                cached = fetch();
                if (cached != null) {
                    ids = cached.entries;
                } else {
                    ids = new HashMap<String, Object>();
                }
            }

            if (!ids.containsKey(placementId)) {
                return 3;
            }


            long lastTime = readLastTime();
            // capWindow is in seconds and is converted to ms. A window or count of 0 or less turns
            // capping off.
            int delay = ConfigManager.getInstance(context).getConfig().capWindow * 1000;
            int freq = ConfigManager.getInstance(context).getConfig().capCount;

            boolean ban = false;
            if (delay > 0 && freq > 0) {
                // Once the window since the last recorded time has passed, the count restarts at 1
                // and the window restarts now. Inside the window, the call is banned when the
                // count has reached capCount; otherwise it is counted. Example with capCount 3 and
                // a 60 s window: calls at 0, 10 and 20 s pass, a call at 30 s returns 4 without
                // counting, and a call at 70 s starts a new window.
                if (System.currentTimeMillis() - lastTime > delay) {
                    writeCount(1);
                    long currentTimeMillis = System.currentTimeMillis();
                    try {
                        SharedPreferences.Editor edit = CreativeJoiner.getCounterPrefs(context).edit();
                        edit.putLong(PrefsStore.LAST_TIME_KEY, currentTimeMillis).commit();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                } else {
                    int count = readCount();
                    if (count >= freq) {
                        ban = true;
                    } else {
                        writeCount(count + 1);
                    }
                }
            }

            if (ban) {
                return 4;
            }

            return 1;
        }
    }

    /**
     * Fetches the id list from the server.
     *
     * @return fetched id list, or null if fetched too recently or there was an error.
     */
    private CachedAds fetch() {
        long current = System.currentTimeMillis();
        // 防止频繁刷新
        if (current - lastFetchTime < 1800000L) {
            return null;
        }

        ReportSender sender = new ReportSender();
        Map<String, String> params = new HashMap<String, String>();
        params.put(AdConstants.PARAM_APP_KEY, PrefsStore.getAppKey(context));
        // The time is recorded before the request, so a failed request also starts the 30-minute
        // wait.
        lastFetchTime = System.currentTimeMillis();
        String json = sender.post(ADS_URL, params, DisplayUtils.getRequestHeader(context));
        // Replaces the shared list, with null when the response is empty or fails to parse.
        cachedAds = parse(json, true);
        return cachedAds;
    }

    /**
     * Parse the id list.
     *
     * @param plist    either cached or fetched id list.
     * @param writeNow if true, the text is also stored in the preferences
     * @return a {@code CachedAds} instance or {@code null} if there was a parsing error.
     */
    private CachedAds parse(String plist, boolean writeNow) {
        if (TextUtils.isEmpty(plist)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(plist);
            String status = json.optString(AdConstants.KEY_LIST_STATUS, null);
            int errno = json.optInt(AdConstants.KEY_ERRNO, -1);
            JSONArray jsonArray = json.optJSONArray(AdConstants.KEY_ID_LIST);
            HashMap<String, Object> entries = new HashMap<String, Object>();
            // A missing id array makes jsonArray null; the exception that follows is caught below
            // and the method returns null.
            for (int i = 0; i < jsonArray.length(); i++) {
                // Each id maps to the shared PRESENT marker, so only key membership matters.
                entries.put(jsonArray.optString(i), CachedAds.PRESENT);
            }
            // Only errno 200 is accepted; a missing errno reads as -1 and is rejected.
            if (errno != 200) {
                return null;
            }
            // Only fetched text is written back; a list loaded from disk is not stored again.
            if (writeNow) {
                SharedPreferences prefs = CreativeJoiner.getPrefs(PREFS_NAME, context);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(CACHE_KEY, plist);
                editor.commit();
            }
            cachedAds = new CachedAds(entries);
            return cachedAds;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private int readCount() {
        try {
            SharedPreferences sp = CreativeJoiner.getCounterPrefs(context);
            // Returns 0 on a missing key or a preference error. readLastTime below does the same,
            // which makes the first capped check open a new window.
            return sp.getInt(PrefsStore.COUNT_KEY, 0);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return 0;
    }

    private void writeCount(int count) {
        try {
            SharedPreferences sp = CreativeJoiner.getCounterPrefs(context);
            sp.edit().putInt(PrefsStore.COUNT_KEY, count).commit();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private long readLastTime() {
        try {
            SharedPreferences sp = CreativeJoiner.getCounterPrefs(context);
            return sp.getLong(PrefsStore.LAST_TIME_KEY, 0);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return 0;
    }

    @Override
    protected final void onResult(Object result) {
        if (listener == null) {
            return;
        }

        // Status values: 1 allowed, 2 no id list, 3 placement not listed, 4 frequency-capped. Only
        // 1 reaches onSuccess.
        int status = (Integer) result;

        if (status == 1) {
            listener.onSuccess();
        } else {
            listener.onFailure(status);
        }
    }

    /**
     * Parsed id list.
     */
    static final class CachedAds {

        Map<String, Object> entries;

        public static final Object PRESENT = new Object();

        public CachedAds(Map<String, Object> entries) {
            this.entries = entries;
        }
    }

    public interface CheckListener {

        void onSuccess();

        void onFailure(int code);
    }

}
