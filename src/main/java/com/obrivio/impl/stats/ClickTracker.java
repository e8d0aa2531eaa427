/*
 * Fires tracking URLs through one shared instance. track hands each non-empty URL to ThreadPool
 * and returns at once. The pool thread then issues a GET, reads the body to its end and discards
 * it. Failures are printed and dropped, with no retry.
 */
package com.obrivio.impl.stats;

import android.content.Context;
import android.text.TextUtils;

import com.obrivio.impl.thread.ThreadPool;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends tracking hits (impressions, clicks, pixels) as GET requests on the pool.
 */
public final class ClickTracker {
    private static ClickTracker instance;

    private ClickTracker() {
    }

    public static synchronized ClickTracker getInstance(Context context) {
        if (instance == null) {
            instance = new ClickTracker();
        }
        return instance;
    }

    public void track(final String url) {
        // Null and empty URLs are ignored without queuing any work.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    // The 8-second limits keep a slow tracker from holding a pool thread
                    // indefinitely.
                    conn.setConnectTimeout(8000);
                    conn.setReadTimeout(8000);
                    conn.setInstanceFollowRedirects(true);
                    InputStream in = conn.getInputStream();
                    // Reading to the end of the stream makes sure the whole response has arrived
                    // before the connection is closed.
                    while (in.read() != -1) {
                    }
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs even when connecting or reading throws, so the connection is always
                    // released.
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        });
    }
}
