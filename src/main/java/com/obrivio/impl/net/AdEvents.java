/*
 * Keeps AdParams entries keyed by params.key in a process-wide ConcurrentHashMap backed by the ad
 * SharedPreferences. It hands a listener either the cached entry or the caller's own params.
 * dispatch consults lookup, which tries memory first and then preferences. prefetch bulk-loads the
 * preferences on its own thread and deletes expired entries from both stores. When dispatch
 * decides a reload is needed, the task's result callback delivers the params that were passed in.
 */
package com.obrivio.impl.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.obrivio.impl.AdConstants;
import com.obrivio.impl.config.ConfigManager;
import com.obrivio.impl.config.ServerConfig;
import com.obrivio.impl.model.AdParams;
import com.obrivio.impl.store.AsyncLoader;
import com.obrivio.impl.store.PrefsStore;
import com.obrivio.util.CreativeJoiner;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class AdEvents extends AsyncLoader {

    private AdParams params;

    /**
     * Shared by every instance. Both lookup and prefetch write to it, so an entry may have come
     * from either path.
     */
    private static final Map<String, AdParams> CACHE;

    /**
     * Makes a second prefetch call return at once while a load thread runs. The thread resets it
     * when done, including after an exception.
     */
    private static boolean loadingCache;

    static {
        CACHE = new ConcurrentHashMap<String, AdParams>();
        loadingCache = false;
    }

    private AdParamsListener listener;

    @SuppressWarnings("unused")
    private ServerConfig config;

    public AdEvents(Context context,
                    AdParams params,
                    AdParamsListener listener) {
        this.params = params;
        this.listener = listener;
        config = ConfigManager.getInstance(context).getConfig();
    }


    /**
     * Returns the second piece after splitting on the segment separator, with the encoded pipe and
     * space tokens turned back into their characters. Input with no separator yields one part and
     * so returns null.
     */
    public static String parseSegment(String content) {
        if (TextUtils.isEmpty(content)) {
            return null;
        }

        String[] parts = content.split(AdConstants.SEGMENT_SEPARATOR);
        if (parts.length >= 2 && parts[1] != null) {
            return parts[1].replace(AdConstants.ENCODED_PIPE, AdConstants.PIPE)
                    .replace(AdConstants.ENCODED_SPACE, AdConstants.SPACE);
        }
        return null;
    }

    public static void dispatch(Context context,
                                AdParams params,
                                AdParamsListener listener,
                                boolean shouldRefresh) {
        // Without a context or a network the listener gets the params as given, once.
        if (context == null || !CreativeJoiner.isAvailable(context)) {
            if (listener != null) {
                listener.onParams(params);
            }
            return;
        }

        AdParams cached = lookup(context, params);
        // A reload is needed when nothing is cached, when the cached entry has expired, or when a
        // refresh was requested and the cached entry has empty content.
        boolean needReload = cached == null || cached.isExpired()
                || (shouldRefresh && TextUtils.isEmpty(cached.content));
        if (needReload) {
            // The task does no loading; its onResult passes back the caller's params, not a cached
            // entry.
            AdEvents task = new AdEvents(context, params, listener);
            task.execute();
        } else {
            if (listener != null) {
                listener.onParams(cached);
            }
        }
    }

    /**
     * Returns null for null params. On a memory miss it rebuilds the entry from the stored
     * preference string, copies the caller's attachment onto it and caches it under the rebuilt
     * entry's own key. It returns null when neither store has the key.
     */
    public static AdParams lookup(Context context, AdParams params) {
        if (params == null) {
            return params;
        }

        AdParams cached = CACHE.get(params.key);
        if (cached == null) {
            SharedPreferences prefs = PrefsStore.getAdPrefs(context);
            String stored = prefs.getString(params.key, null);
            if (!TextUtils.isEmpty(stored)) {
                cached = new AdParams(stored);
                cached.attachment = params.attachment;
                CACHE.put(cached.key, cached);
            }
        }

        return cached;
    }


    public static boolean containsText(String target, String keyword) {
        // A null or empty keyword or target gives false, so an empty keyword never matches.
        if (TextUtils.isEmpty(keyword) || TextUtils.isEmpty(target)) {
            return false;
        }

        return target.contains(keyword);
    }

    public static final synchronized void prefetch(final Context context) {
        if (loadingCache) {
            return;
        }

        loadingCache = true;
        new Thread(new Runnable() {
            @SuppressWarnings("unchecked")
            @Override
            public void run() {
                try {
                    SharedPreferences prefs = PrefsStore.getAdPrefs(context);
                    Map<String, Object> entries = (Map<String, Object>) prefs.getAll();
                    SharedPreferences.Editor editor = prefs.edit();
                    // Each stored value is parsed as an AdParams. Expired ones are removed from
                    // both the map and the editor; the rest replace whatever the map held under
                    // that key.
                    for (Map.Entry<String, Object> entry : entries.entrySet()) {
                        String value = entry.getValue().toString();
                        AdParams params = new AdParams(value);
                        if (params.isExpired()) {
                            CACHE.remove(entry.getKey());
                            editor.remove(entry.getKey());
                        } else {
                            CACHE.put(entry.getKey(), params);
                        }
                    }

                    PrefsStore.commit(editor);
                } catch (Exception ignored) {
                }
                loadingCache = false;
            }
        }).start();
    }

    @Override
    protected final Object loadInBackground() {
        return null;
    }

    /**
     * Delivers the constructor's params unchanged; the result argument is ignored.
     */
    @Override
    protected final void onResult(Object result) {
        if (listener != null) {
            listener.onParams(params);
        }
    }


    public interface AdParamsListener {

        void onParams(AdParams param);
    }
}
