/*
 * Keeps one process-wide server config. The constructor parses whatever config text the
 * preferences hold. init then posts a scene-config request to the thread pool, and its reply
 * replaces that config. A reply is saved, with its time, only after it parses, so bad text never
 * overwrites the last good copy. Callers of getConfig get either the unloaded default or the
 * latest config that parsed.
 */
package com.obrivio.impl.config;

import android.content.Context;
import android.text.TextUtils;

import com.obrivio.impl.net.ReportSender;
import com.obrivio.impl.store.PrefsStore;
import com.obrivio.impl.store.RequestParams;
import com.obrivio.impl.thread.ThreadPool;

/**
 * Holds the server config: the stored one at first, replaced by a fresh one fetched in the
 * background at init.
 */
public final class ConfigManager {
    private static ConfigManager instance;

    private final Context context;
    /**
     * Volatile, so a getConfig call on another thread sees the config that fetch swaps in on the
     * pool thread.
     */
    private volatile ServerConfig config = new ServerConfig();

    private ConfigManager(Context context) {
        // The application context is kept so the singleton does not hold on to an Activity passed
        // in by a caller.
        this.context = context.getApplicationContext();
        String stored = PrefsStore.getConfigValue(this.context);
        if (!TextUtils.isEmpty(stored)) {
            apply(stored);
        }
    }

    public static synchronized ConfigManager getInstance(Context context) {
        if (instance == null) {
            instance = new ConfigManager(context);
        }
        return instance;
    }

    public ServerConfig getConfig() {
        return config;
    }

    /** Loads the stored config and fetches a fresh one in the background. */
    public static void init(Context context) {
        final ConfigManager manager = getInstance(context);
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                manager.fetch();
            }
        });
    }

    private void fetch() {
        RequestParams params = new RequestParams(RequestParams.RequestType.SCENECONFIG, context);
        String response = new ReportSender().post(params.getPath(), params.getParams(), null);
        if (!TextUtils.isEmpty(response) && apply(response)) {
            PrefsStore.saveConfigValue(context, response);
            PrefsStore.saveConfigTime(context, System.currentTimeMillis());
        }
    }

    private boolean apply(String json) {
        try {
            // The field is assigned only after the constructor returns, so a parse failure leaves
            // the previous config in place.
            config = new ServerConfig(json);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
