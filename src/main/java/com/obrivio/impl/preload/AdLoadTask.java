/*
 * Runs a batch of ad items on a new background thread, passing each item that has ad info and
 * status 1 to AdEvents.dispatch along with the forced flag. Both start overloads first check the
 * server config's quiet hours. When the config is loaded and the current hour falls inside any
 * listed range, no thread is started and the batch is dropped.
 */
package com.obrivio.impl.preload;

import android.content.Context;

import com.obrivio.impl.AdConstants;
import com.obrivio.impl.config.ConfigManager;
import com.obrivio.impl.config.ServerConfig;
import com.obrivio.impl.model.AdBatch;
import com.obrivio.impl.model.AdParams;
import com.obrivio.impl.net.AdEvents;

import java.util.Calendar;
import java.util.Iterator;

public final class AdLoadTask implements Runnable {
    private static final String TAG = AdConstants.LOAD_TASK_TAG;

    private Context context;
    private AdBatch batch;
    private boolean forced;

    private AdLoadTask(Context context, AdBatch batch, boolean forced) {
        this.context = context;
        this.batch = batch;
        this.forced = forced;
    }

    @Override
    public final void run() {
        // A null batch or a null item list ends the task without dispatching anything.
        if (batch == null || null == batch.items) {
            return;
        }

        for (AdBatch.Item item : batch.items) {
            if (item.adInfo == null) {
                continue;
            }
            // Only items with status 1 are sent. Preload type 1, type 2 and any other value all
            // reach the same dispatch call.
            if (item.status == 1) {
                switch (item.preloadType) {
                    case 1:
                        dispatch(context, item, forced);
                        break;

                    case 2:
                    default:
                        dispatch(context, item, forced);
                        break;
                }
            }
        }
    }

    private static void dispatch(Context context, AdBatch.Item item, boolean forced) {
        AdBatch.AdInfo adInfo = item.adInfo;
        AdParams adParams = new AdParams(adInfo.adId, adInfo.code, adInfo.link, item.extraInfo, item.extraTag);
        AdEvents.dispatch(context, adParams, null, forced);
    }

    public static void start(Context context, AdBatch batch) {
        start(context, batch, false);
    }

    public static void start(Context context, AdBatch batch, boolean forced) {
        boolean sleep = false;
        ServerConfig config = ConfigManager.getInstance(context).getConfig();
        // While the config is not loaded, quiet hours are skipped and the task always starts.
        if (config.loaded) {
            Calendar cal = Calendar.getInstance();
            int hour = cal.get(Calendar.HOUR_OF_DAY);//0~23
            Iterator<String> ranges = config.quietHours.iterator();
            while (ranges.hasNext()) {
                String range = ranges.next();
                String bounds[] = range.split(AdConstants.HOUR_RANGE_SEPARATOR);
                // Each range is start-inclusive and end-exclusive, so "1" to "6" suppresses hours
                // 1 through 5. A range with start above end, such as 22 to 6, never matches
                // because both tests cannot hold at once.
                int start = Integer.valueOf(bounds[0]);
                int end = Integer.valueOf(bounds[1]);
                if (hour >= start && hour < end) {
                    sleep = true;
                    break;
                }
            }
        }

        if (sleep) {
            return;
        }

        // Each call that passes the quiet-hour check creates its own thread.
        new Thread(new AdLoadTask(context, batch, forced)).start();
    }
}
