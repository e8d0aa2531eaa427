package com.obrivio.impl;

import android.content.Context;

import com.obrivio.impl.stats.StatsReporter;
import com.obrivio.impl.thread.ThreadPool;

/**
 * Actions of the package receiver, and the install report it sends.
 */
public final class ReceiverConstants {
    /** A package was installed: its install is reported. */
    public static final String ACTION_REPORT = AdConstants.ACTION_PACKAGE_ADDED;
    /** A package was replaced: its time and name are kept for a report that follows. */
    public static final String ACTION_PENDING = AdConstants.ACTION_PACKAGE_REPLACED;

    /** The last pending package, as a TimestampRecord string. */
    public static String cachedKey;

    public static void recordAd(final Context context, final String packageName) {
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                StatsReporter.report(context, AdConstants.INSTALL_STAT, packageName, System.currentTimeMillis());
            }
        });
    }
}
