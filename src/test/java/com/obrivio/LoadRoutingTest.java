/*
 * Checks how a load is routed by placement and app key: a listed placement yields a native ad with
 * one entry, an unknown one ILLEGAL_PLACEMENT_ID, a key whose reply has no id list SERVER_ERROR,
 * and loads past a limit REQUEST_FREQUENTLY. Each test starts from cleared library statics, and
 * the stub server picks its reply file by placement, then app key.
 */
package com.obrivio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.obrivio.impl.config.ConfigManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LoadRoutingTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Without this reset the initialized flag and config instance left by the previous test
        // would carry over, and init would not run again.
        TestSupport.freshProcess();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Returns after the first callback arrives, so the exact-list assertions only see what was
     * recorded by then.
     */
    private TestSupport.Events load(String placement, int type) {
        TestSupport.Events events = new TestSupport.Events();
        ObrivioLib.load(new BatAdBuild.Builder(app, placement, type, events).build());
        TestSupport.await(placement + " outcome", events::any);
        return events;
    }

    @Test
    public void listedPlacementLoadsItsKind() {
        ObrivioLib.init(app, "key");
        TestSupport.Events events = load("native-ad", BatAdType.NATIVE.getType());
        assertEquals(Arrays.asList("loaded"), events.events);
        assertTrue(events.loaded instanceof BatNativeAd);
        assertEquals(1, ((BatNativeAd) events.loaded).getAds().size());
    }

    @Test
    public void unlistedPlacementIsIllegal() {
        ObrivioLib.init(app, "key");
        assertEquals(Arrays.asList("ILLEGAL_PLACEMENT_ID"), load("unknown-placement", BatAdType.NATIVE.getType()).events);
        assertEquals(AdError.ILLEGAL_PLACEMENT_ID, AdError.valueOf(AdError.ILLEGAL_PLACEMENT_ID.getErrorCode()));
    }

    @Test
    public void noIdListIsAServerError() {
        // The stub looks for a reply file named after this app key before its default, so this key
        // gets a different config reply.
        ObrivioLib.init(app, "no-list-key");
        assertEquals(Arrays.asList("SERVER_ERROR"), load("native-ad", BatAdType.NATIVE.getType()).events);
    }

    @Test
    public void loadsPastTheCapAreRefused() {
        ObrivioLib.init(app, "key");
        // Waiting for the loaded config keeps all five loads under the same server config.
        TestSupport.await("server config", () -> ConfigManager.getInstance(app).getConfig().loaded);
        // Four loads that find no offers still count, so the fifth is refused with
        // REQUEST_FREQUENTLY.
        for (int i = 0; i < 4; i++) {
            assertEquals(Arrays.asList("NO_OFFERS"), load("no-offers", BatAdType.NATIVE.getType()).events);
        }
        assertEquals(Arrays.asList("REQUEST_FREQUENTLY"), load("no-offers", BatAdType.NATIVE.getType()).events);
    }
}
