/*
 * Checks background reporting: a package-install broadcast, the alarm-driven batch refresh and its
 * stored copy, and the upload of stored tracking rows and fetch latency. Stats posts are read back
 * through the stub: each body is decoded with DisplayUtils.decode, decrypted with STATS_CIPHER_KEY
 * and URL-decoded. Records are then matched on fields between '|' separators.
 */
package com.obrivio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.obrivio.impl.AdConstants;
import com.obrivio.impl.config.ConfigManager;
import com.obrivio.impl.model.AdBatch;
import com.obrivio.impl.net.BatchLoader;
import com.obrivio.impl.stats.crypto.Cipher;
import com.obrivio.impl.store.ConfigKey;
import com.obrivio.impl.store.DisplayUtils;
import com.obrivio.impl.store.PrefsStore;
import com.obrivio.impl.track.db.SessionMonitor;
import com.obrivio.impl.track.db.TrackingColumns;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TrackingTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshProcess();
        app = RuntimeEnvironment.getApplication();
    }

    /** The stats records the stand-in received, decoded as its reader would. */
    private static List<String> stats(List<String> hits) {
        List<String> records = new ArrayList<>();
        for (String hit : hits) {
            // A hit is "METHOD path?query body"; a limit of three keeps spaces inside the body
            // intact.
            String[] parts = hit.split(" ", 3);
            if (parts[1].equals("/stats")) {
                String hex = DisplayUtils.decode(parts[2]);
                records.add(URLDecoder.decode(Cipher.decrypt(hex, AdConstants.STATS_CIPHER_KEY), StandardCharsets.UTF_8));
            }
        }
        return records;
    }

    @Test
    public void packageAddedIsReportedWithTheBuiltInKey() {
        // Robolectric drops the data scheme of a manifest receiver's filter, so the broadcast is handed over directly.
        new ObriVioBroadcastReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example")));
        List<String> records = stats(TestSupport.awaitHits("/stats"));
        // No init has run, so the key stored while handling the broadcast is the built-in
        // ConfigKey.APP_KEY.
        assertEquals(DisplayUtils.decode(ConfigKey.APP_KEY), PrefsStore.getAppKey(app));
        assertTrue(records.toString(), records.stream().anyMatch(r -> r.contains("|install|com.example|")));
    }

    @Test
    public void alarmRefreshesAndStoresTheBatch() throws Exception {
        ObrivioLib.init(app, "key");
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Init schedules an alarm; firing its pending intent directly starts the batch refresh,
        // and the test then waits until the request is stored.
        shadowOf(alarms).getNextScheduledAlarm().operation.send();
        TestSupport.awaitHits("/batch");
        TestSupport.await("stored batch", () -> PrefsStore.getLastRequest(app) != null);
        AdBatch batch = BatchLoader.getCachedBatch(app);
        assertEquals("camp-1", batch.items.get(0).adInfo.adId);

        // With the in-memory batch cleared, getCachedBatch must rebuild it from storage with the
        // same loadTime and with the link the stub filled from its base address.
        BatchLoader.clearCache();
        AdBatch stored = BatchLoader.getCachedBatch(app);
        assertNotNull(stored);
        assertEquals(batch.loadTime, stored.loadTime);
        assertEquals(TestSupport.SERVER + "/track/link/camp-1", stored.items.get(0).adInfo.link);
    }

    @Test
    public void storedRowsAndFetchLatencyAreUploaded() {
        ContentValues values = new ContentValues();
        values.put(TrackingColumns.PLACEMENT_ID, "native-ad");
        values.put(TrackingColumns.EVENT_TYPE, 3);
        // The row is inserted before init, so the upload that follows init must pick it up.
        SessionMonitor monitor = SessionMonitor.getInstance(app);
        monitor.insert(values);

        ObrivioLib.init(app, "key");
        // pollOnce is polled until it reports the upload done.
        TestSupport.await("row upload", () -> SessionMonitor.pollOnce(monitor));
        TestSupport.await("server config", () -> ConfigManager.getInstance(app).getConfig().loaded);
        BatNativeAd nativeAd = new BatNativeAd(app, "native-ad");
        // A load with no listener only serves to produce the fetch latency record.
        nativeAd.load(new BatAdBuild.Builder(app, "native-ad", BatAdType.NATIVE.getType(), null).build());

        List<String> records = new ArrayList<>();
        // received drains the log, so records accumulate across polls until the fetch record
        // appears.
        TestSupport.await("stats", () -> {
            records.addAll(stats(TestSupport.received()));
            return records.stream().anyMatch(r -> r.contains("|fetch|fetch|"));
        });
        // The stored row's columns come through as a query string inside the event record.
        assertTrue(records.toString(), records.stream().anyMatch(r -> r.contains("|event|placement_id=native-ad&event_type=3|")));
    }
}
