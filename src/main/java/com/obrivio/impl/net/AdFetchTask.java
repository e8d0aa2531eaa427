/*
 * Fetches a batch of creatives for a placement, size and count with a GET through ReportSender.
 * When the server config enables flag 4, it reports the request duration as a stat. A non-empty
 * response is parsed into an AdBatch for the BatchCallback and also starts AdLoadTask with the
 * batch BatchLoader currently caches, which is not the one just parsed. An empty response hands
 * null to the callback.
 */
package com.obrivio.impl.net;

import android.content.Context;
import android.text.TextUtils;

import com.obrivio.impl.AdConstants;
import com.obrivio.impl.config.ConfigManager;
import com.obrivio.impl.config.ServerConfig;
import com.obrivio.impl.model.AdBatch;
import com.obrivio.impl.preload.AdLoadTask;
import com.obrivio.impl.store.AsyncLoader;
import com.obrivio.impl.stats.StatsReporter;

public final class AdFetchTask extends AsyncLoader {

    private Context context;
    private String placementId;
    private String creativeSize;
    private int creativeCount;

    private AdBatch batch;

    private BatchLoader.BatchCallback callback;

    public AdFetchTask(Context context,
                       String placementId,
                       String creativeSize,
                       int creativeCount,
                       BatchLoader.BatchCallback callback) {
        this.context = context;
        this.placementId = placementId;
        this.creativeSize = creativeSize;
        this.creativeCount = creativeCount;
        this.callback = callback;
    }

    @Override
    protected final void onResult(Object result) {
        // batch is null when the request returned nothing, so the callback has to accept null.
        callback.onBatchLoaded(batch);
    }

    @Override
    protected final Object loadInBackground() {
        RequestParams params = new RequestParams(context, placementId);
        params.creativeSize = creativeSize;
        params.creativeCount = creativeCount;
        // Timing starts before the cached timeouts are read, so consume covers the whole request
        // in ms.
        long start = System.currentTimeMillis();
        int readTimeout = 5000;
        int connectTimeout = 5000;
        AdBatch cachedBatch = BatchLoader.getCachedBatch(context);
        if (cachedBatch != null) {
            readTimeout = cachedBatch.readTimeout;
            connectTimeout = cachedBatch.connectTimeout;
        }
        ReportSender sender = new ReportSender();
        String response = sender.get(RequestParams.prefixed(AdConstants.FETCH_REQUEST_PATH),
                params.build(), readTimeout, connectTimeout);
        long consume = System.currentTimeMillis() - start;
        ServerConfig config = ConfigManager.getInstance(context).getConfig();
        if (config.adConfig.isEnabled(4)) {
            // The label is FETCH_STAT_FAILED for an empty response and FETCH_STAT otherwise, and
            // the elapsed ms go along with it.
            StatsReporter.report(context, AdConstants.FETCH_STAT,
                    TextUtils.isEmpty(response) ? AdConstants.FETCH_STAT_FAILED : AdConstants.FETCH_STAT,
                    consume);
        }

        if (!TextUtils.isEmpty(response)) {
            batch = new AdBatch(response);
            AdLoadTask.start(context, BatchLoader.getCachedBatch(context));
        } else {
            batch = null;
        }
        return false;
    }
}
