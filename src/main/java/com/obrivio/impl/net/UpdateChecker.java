package com.obrivio.impl.net;

import android.content.Context;

import com.obrivio.impl.model.AdBatch;

/**
 * The periodic refresh that the alarm starts.
 */
public final class UpdateChecker {

    private UpdateChecker() {
    }

    /** Refreshes the batch in the background. */
    public static void scheduleUpdate(Context context) {
        new BatchLoader(context, null).execute();
    }

    /** Load time of the cached batch, 0 when there is none. */
    public static long getStoredTimestamp(Context context) {
        AdBatch batch = BatchLoader.getCachedBatch(context);
        return batch == null ? 0 : batch.loadTime;
    }
}
