/*
 * Requests one ad for a placement and reports the outcome to a LoadListener. loadInBackground
 * performs an HTTP GET through ReportSender, using timeouts from the cached AdBatch, and stores
 * the parsed AdResponse in a field. onResult then reads that field: it fires the pixel URL,
 * triggers an AdCache refresh, and picks onSuccess, onEmpty or onError from the status and title.
 */
package com.obrivio.impl.dsp;

import android.content.Context;
import android.text.TextUtils;

import com.obrivio.impl.AdCache;
import com.obrivio.impl.AdConstants;
import com.obrivio.impl.model.AdBatch;
import com.obrivio.impl.net.BatchLoader;
import com.obrivio.impl.net.ReportSender;
import com.obrivio.impl.net.RequestParams;
import com.obrivio.impl.store.AsyncLoader;
import com.obrivio.impl.stats.ClickTracker;

public class DspLoader extends AsyncLoader {

    private Context context;
    private AdResponse response;
    private LoadListener listener;
    private String placementId;

    public DspLoader(Context context, String placementId, LoadListener listener) {
        this.context = context;
        this.listener = listener;
        this.placementId = placementId;
    }

    /**
     * Holds the class lock so concurrent loaders send one request at a time. Any failure is
     * swallowed and leaves response null, which onResult turns into onError. onResult decides from
     * the response field, not from this return value.
     */
    private Boolean request() {
        synchronized (DspLoader.class) {
            try {
                AdBatch cachedBatch = BatchLoader.getCachedBatch(context);
                // The 5000 ms defaults apply until a batch has been cached; after that, the
                // batch's own read and connect timeouts are used.
                int readTimeout = 5000;
                int connectTimeout = 5000;
                if (cachedBatch != null) {
                    readTimeout = cachedBatch.readTimeout;
                    connectTimeout = cachedBatch.connectTimeout;
                }
                RequestParams params = new RequestParams(context, placementId);
                ReportSender sender = new ReportSender();
                String response = sender.get(RequestParams.prefixed(AdConstants.DSP_REQUEST_PATH),
                        params.build(), readTimeout, connectTimeout);
                this.response = new AdResponse(response);
            } catch (Throwable e) {
                e.printStackTrace();
            }

        }
        return true;
    }

    @Override
    protected final Object loadInBackground() {
        return request();
    }

    @Override
    protected final void onResult(Object result) {
        try {
            if (response == null) {
                if (listener != null) {
                    listener.onError();
                }
                return;
            }
            // The pixel is tracked before the status is checked, so it fires even when the
            // listener ends up getting onError.
            if (!TextUtils.isEmpty(response.extData.pixelUrl)) {
                ClickTracker.getInstance(context).track(response.extData.pixelUrl);
            }
            // Status 200 always refreshes the cache and reports onEmpty when no title came back.
            // Status 300 succeeds only with a title, and a titleless 300 is an error. Any other
            // status, including the 0 left by a failed parse, is an error.
            if (response.status == 200) {
                new AdCache(context).loadInBackground();
                if (TextUtils.isEmpty(response.adData.title)) {
                    if (listener != null) {
                        listener.onEmpty();
                    }
                } else {
                    if (listener != null) {
                        listener.onSuccess(response);
                    }
                }
            } else if (response.status == 300) {
                if (!TextUtils.isEmpty(response.adData.title)) {
                    new AdCache(context).loadInBackground();
                    if (listener != null) {
                        listener.onSuccess(response);
                    }
                } else {
                    if (listener != null) {
                        listener.onError();
                    }
                }
            } else {
                if (listener != null) {
                    listener.onError();
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onError();
            }
        }
    }

    public interface LoadListener {

        void onSuccess(AdResponse response);

        void onError();

        void onEmpty();
    }
}
