/*
 * Loads and caches the global AdBatch and drives the work that depends on it. fetch runs under a
 * shared lock. It reuses an unexpired cached batch, or else posts a native request with the stored
 * keywords, falling back to a default response on an empty reply. It then saves the response,
 * starts AdLoadTask, calls AdEvents.prefetch and empties the ad cache. getCachedBatch restores the
 * last saved batch on first use, and DspLoader and AdFetchTask read their timeouts from it.
 * preload records a tracking event and refreshes a placement's cache unless the batch uses preload
 * mode 1 or the placement is marked in the preloaded map.
 */
package com.obrivio.impl.net;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.obrivio.impl.AdCache;
import com.obrivio.impl.AdConstants;
import com.obrivio.impl.model.AdBatch;
import com.obrivio.impl.preload.AdLoadTask;
import com.obrivio.impl.store.AdCacheManager;
import com.obrivio.impl.store.AsyncLoader;
import com.obrivio.impl.store.DisplayUtils;
import com.obrivio.impl.store.PrefsStore;
import com.obrivio.impl.store.RequestParams;
import com.obrivio.impl.track.db.SessionMonitor;
import com.obrivio.impl.track.db.TrackingColumns;

import java.util.Map;
import java.util.WeakHashMap;

public final class BatchLoader extends AsyncLoader {

    private Context context;
    private BatchCallback callback;
    private static AdBatch cachedBatch;
    /**
     * A present entry for a placement id makes the next preload skip once and removes the entry.
     */
    private static Map<String, Long> preloaded = new WeakHashMap<String, Long>();

    private static final String LOCK = AdConstants.BATCH_LOCK;

    public BatchLoader(Context context, BatchCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    private Boolean fetch() {
        synchronized (LOCK) {
            // An unexpired cached batch skips the network and returns true.
            if (cachedBatch != null && !cachedBatch.isExpired()) {
                return true;
            }

            RequestParams params = new RequestParams(RequestParams.RequestType.NATIVE_NEW, context);
            params.keyword = PrefsStore.getCreatives(context);
            params.adUnitId = null;
            ReportSender sender = new ReportSender();
            // params.type.value serves as the URL, and the null payload means no extra header is
            // sent.
            String response = sender.post(params.type.value, params.getParams(), null);
            long now = System.currentTimeMillis();

            if (TextUtils.isEmpty(response)) {
                // An empty reply is replaced by the default response, so a network fetch always
                // leaves cachedBatch set.
                response = AdBatch.defaultResponse();
            }

            cachedBatch = new AdBatch(response, now);
            PrefsStore.saveRequestRecord(context, response, now);
            AdLoadTask.start(context, cachedBatch, true);
            AdEvents.prefetch(context);
            // Once a new batch is stored, the cache preferences and the in-memory AdCacheManager
            // map are cleared, so entries cached under the previous batch are dropped.
            SharedPreferences.Editor editor =
                    PrefsStore.getCachePrefs(AdCacheManager.getInstance(context).appContext).edit();
            editor.clear();
            PrefsStore.commit(editor);
            AdCacheManager.adCache.clear();
            // Returns false for a fresh load and true for a cache hit. onResult ignores this value
            // and always passes cachedBatch.
            return false;
        }
    }

    /**
     * Restores the last saved request on first use and returns null when none was saved.
     */
    public static AdBatch getCachedBatch(Context context) {
        if (cachedBatch == null) {
            cachedBatch = PrefsStore.getLastRequest(context);
        }
        return cachedBatch;
    }

    public static void clearCache() {
        // Clears memory only, so the next getCachedBatch reloads from preferences.
        cachedBatch = null;
    }

    public static void preload(Context context, String placementId) {
        AdBatch batch = getCachedBatch(context);
        if (batch != null && batch.preloadMode == 1) {
            return;
        }

        if (preloaded.get(placementId) != null) {
            preloaded.remove(placementId);
            return;
        }

        ContentValues values = new ContentValues();
        values.put(TrackingColumns.PLACEMENT_ID, placementId);
        // Event type 3 is stored with the placement id in the session tracking table.
        values.put(TrackingColumns.EVENT_TYPE, Integer.valueOf(3));
        SessionMonitor.getInstance(context).insert(values);

        AdCache cacheTask = new AdCache(context);
        // An empty placement id still records the event but skips the cache refresh.
        if (!TextUtils.isEmpty(placementId)) {
            DisplayUtils.addPlacement(cacheTask.context, placementId);
            cacheTask.loadInBackground();
        }
    }

    @Override
    protected final Object loadInBackground() {
        return fetch();
    }

    @Override
    protected final void onResult(Object result) {
        try {
            if (callback != null) {
                callback.onBatchLoaded(cachedBatch);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface BatchCallback {

        void onBatchLoaded(AdBatch batch);
    }
}
