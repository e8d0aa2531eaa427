/*
 * Robolectric tests of ObrivioLib.init and clean. They check what init writes to preferences
 * through PrefsStore, that it refuses an empty key or a malformed channel with a toast, and that
 * it schedules one alarm which clean cancels.
 */
package com.obrivio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;

import com.obrivio.impl.AdConstants;
import com.obrivio.impl.store.PrefsStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InitTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshProcess();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void initStoresTheKeyAndConfig() {
        BatAdConfig config = new BatAdConfig();
        config.setChannel("store-1");
        config.setAdsNum(3);
        config.setDownloadType(DownloadType.GP);
        config.setCreatives(Ad.AD_CREATIVE_SIZE_1200x627, Ad.AD_CREATIVE_SIZE_320X200);
        ObrivioLib.init(app, "key", config);

        assertEquals("key", PrefsStore.getAppKey(app));
        assertEquals("store-1", PrefsStore.getChannel(app));
        assertEquals(3, PrefsStore.getAdsNum(app));
        // Creative sizes are stored joined by commas, in the order they were set.
        assertEquals("1200x627,320x200", PrefsStore.getCreatives(app));
        // DownloadType.GP is kept in the settings file as the int 2; the 0 here is only the
        // default for an absent key.
        assertEquals(2, app.getSharedPreferences(AdConstants.PREFS_SETTINGS, Context.MODE_PRIVATE)
                .getInt(AdConstants.KEY_DOWNLOAD_TYPE, 0));
    }

    @Test
    public void emptyKeyOrBadChannelStoresNothing() {
        ObrivioLib.init(app, "");
        assertEquals(AdConstants.MISSING_KEY_MESSAGE, ShadowToast.getTextOfLatestToast());
        // A refused init leaves the app key empty, so the failing call writes nothing.
        assertEquals("", PrefsStore.getAppKey(app));

        BatAdConfig config = new BatAdConfig();
        config.setChannel("bad channel!");
        // A channel containing a space and "!" is refused even though the key is valid.
        ObrivioLib.init(app, "key", config);
        assertEquals(AdConstants.INVALID_CHANNEL_MESSAGE, ShadowToast.getTextOfLatestToast());
        assertEquals("", PrefsStore.getAppKey(app));
    }

    @Test
    public void initSchedulesTheRefreshAndCleanCancelsIt() {
        ObrivioLib.init(app, "key");
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        // The manifest declares the package receiver, so init registers no second one at run time.
        assertEquals(1, shadowOf(app).getRegisteredReceivers().stream()
                .filter(r -> r.broadcastReceiver instanceof ObriVioBroadcastReceiver).count());
        // Other receivers are registered too, while exactly one is an ObriVioBroadcastReceiver.
        assertTrue(shadowOf(app).getRegisteredReceivers().size() > 1);

        ObrivioLib.clean(app);
        assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
        // After clean no alarm is pending at all.
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
    }
}
