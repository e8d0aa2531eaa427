/*
 * Drives BatNativeAd through load, display, click and the store redirect under Robolectric,
 * against the local stub server. Each test clears library statics and inits with "key" first.
 * Assertions cover both listener callbacks, recorded as words by TestSupport.Events, and the
 * requests the stub logged. TestSupport.received drains that log, so a test that drains just
 * before an action only counts the requests that follow it.
 */
package com.obrivio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.obrivio.impl.AdConstants;
import com.obrivio.impl.ad.InterstitialActivity;
import com.obrivio.impl.store.AdCacheManager;
import com.obrivio.impl.store.PrefsStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NativeAdTest {
    private Application app;
    private final TestSupport.Events listener = new TestSupport.Events();
    /**
     * Aliases the listener's list so tests assert on it directly.
     */
    private final List<String> events = listener.events;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshProcess();
        app = RuntimeEnvironment.getApplication();
        ObrivioLib.init(app, "key");
    }

    /**
     * Callers pass a null listener to the builder, so callbacks arrive only through setAdListener
     * on the ad.
     */
    private BatNativeAd load(String placement, BatAdBuild.Builder builder) {
        BatNativeAd nativeAd = new BatNativeAd(app, placement);
        nativeAd.setAdListener(listener);
        nativeAd.load(builder.build());
        TestSupport.await("native load", () -> !events.isEmpty());
        return nativeAd;
    }

    /**
     * Waiting until the width is positive ensures the view is laid out at 300x200 before it is
     * registered.
     */
    private View shownView() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View view = new View(activity);
        activity.setContentView(view, new FrameLayout.LayoutParams(300, 200));
        TestSupport.await("layout", () -> view.getWidth() > 0);
        return view;
    }

    @Test
    public void loadThenRegisterViewReportsOnceAndClicksThrough() throws Exception {
        // The builder's size and count must reach the fetch query as creative_size=1200x627 and
        // creative_count=2, checked below.
        BatNativeAd nativeAd = load("native-ad", new BatAdBuild.Builder(app, "native-ad", BatAdType.NATIVE.getType(), null)
                .setCreatives(Ad.AD_CREATIVE_SIZE_1200x627).setAdsNum(2));
        assertEquals(Arrays.asList("loaded"), events);
        assertTrue(nativeAd.isAdLoaded());
        Ad ad = nativeAd.getAds().get(0);
        // These values come from the stub's reply for this placement.
        assertEquals("Example Game", ad.getName());
        assertEquals("Play", ad.getAdCallToAction());
        assertEquals(4.5f, ad.getStoreRating(), 0);
        assertEquals(1, ad.getCreatives(Ad.AD_CREATIVE_SIZE_1200x627).size());
        // Accumulates drained requests until a /fetch appears, so the list can hold earlier hits
        // too.
        List<String> hits = TestSupport.awaitHits("/fetch");
        String fetch = hits.stream().filter(h -> h.contains("/fetch")).findFirst().get();
        assertTrue(fetch, fetch.contains("creative_size=1200x627") && fetch.contains("creative_count=2"));

        View view = shownView();
        nativeAd.registerView(view, ad);
        // Showed is asserted without waiting, so registering a laid-out, visible view reports it
        // synchronously.
        assertEquals(Arrays.asList("loaded", "showed"), events);
        hits = TestSupport.awaitHits("/track/impression");
        assertEquals(1, TestSupport.count(hits, "/track/impression"));
        String impression = hits.stream().filter(h -> h.contains("/track/impression")).findFirst().get();
        // The impression carries the request, source and campaign ids from the fetch reply.
        assertTrue(impression, impression.contains("request_id=req-1") && impression.contains("source_id=src-1")
                && impression.contains("camp_id=camp-1"));
        assertTrue(AdCacheManager.pendingKeys.containsKey("camp-1"));

        // The click adds "clicked", sends /track/click and starts an activity whose intent names
        // InterstitialActivity under DELEGATE_KEY.
        view.performClick();
        assertEquals("clicked", events.get(events.size() - 1));
        TestSupport.awaitHits("/track/click");
        Intent redirect = shadowOf(app).getNextStartedActivity();
        assertEquals(InterstitialActivity.class.getName(), redirect.getStringExtra(AdConstants.DELEGATE_KEY));

        // Launched with that redirect intent, the activity opens the market link and then
        // finishes.
        ObriVioActivity page = Robolectric.buildActivity(ObriVioActivity.class, redirect).setup().get();
        TestSupport.await("store page", () -> page.isFinishing());
        Intent store = shadowOf(page).getNextStartedActivity();
        assertEquals("market://details?id=com.example.game", store.getDataString());

        // With no active network, the same redirect must still open the store link at once.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ObriVioActivity offline = Robolectric.buildActivity(ObriVioActivity.class, redirect).setup().get();
        assertEquals(store.getDataString(), shadowOf(offline).getNextStartedActivity().getDataString());
        // The sleep lets delayed work come due before the looper is idled, so the null check
        // proves no second store launch follows.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(offline).getNextStartedActivity());
    }

    @Test
    public void hiddenViewGetsTheClickButNoImpression() {
        BatNativeAd nativeAd = load("native-ad", new BatAdBuild.Builder(app, "native-ad", BatAdType.NATIVE.getType(), null));
        View view = shownView();
        view.setVisibility(View.INVISIBLE);
        // Draining here leaves only the hits caused by register and click.
        TestSupport.received();
        nativeAd.registerView(view, nativeAd.getAds().get(0));
        view.performClick();
        List<String> hits = TestSupport.awaitHits("/track/click");
        assertEquals(0, TestSupport.count(hits, "/track/impression"));
        // The invisible view still passes the click through, but neither "showed" nor an
        // impression is reported.
        assertEquals(Arrays.asList("loaded", "clicked"), events);
    }

    @Test
    public void emptyReplyGivesNoOffers() {
        BatNativeAd nativeAd = load("no-offers", new BatAdBuild.Builder(app, "no-offers", BatAdType.NATIVE.getType(), null));
        assertEquals(Arrays.asList("NO_OFFERS"), events);
        assertFalse(nativeAd.isAdLoaded());
    }

    @Test
    public void clickAndShowWithoutAViewThenClean() {
        BatNativeAd nativeAd = load("native-ad", new BatAdBuild.Builder(app, "native-ad", BatAdType.NATIVE.getType(), null));
        Ad ad = nativeAd.getAds().get(0);
        TestSupport.received();
        // Calling show and clickAd directly sends one impression and a click but fires no showed
        // or clicked callback, so the events stay ["loaded"].
        nativeAd.show(ad);
        nativeAd.clickAd(ad);
        List<String> hits = TestSupport.awaitHits("/track/impression", "/track/click");
        assertEquals(1, TestSupport.count(hits, "/track/impression"));
        assertEquals(Arrays.asList("loaded"), events);
        // After clean, the ad no longer reports as loaded.
        nativeAd.clean();
        assertFalse(nativeAd.isAdLoaded());
    }

    @Test
    public void initNativeAdUsesItsOwnSettings() {
        // Settings made on the ad are written to PrefsStore by initNativeAd; the 640x100 size
        // constant is stored as "640x100".
        BatNativeAd nativeAd = new BatNativeAd(app, "native-ad");
        nativeAd.setAppKey("native-key");
        nativeAd.setChannel("ch-1");
        nativeAd.setAdsNum(7);
        nativeAd.setCreatives(Ad.AD_CREATIVE_SIZE_640x100);
        nativeAd.initNativeAd();
        assertEquals("native-key", PrefsStore.getAppKey(app));
        assertEquals("ch-1", PrefsStore.getChannel(app));
        assertEquals(7, PrefsStore.getAdsNum(app));
        assertEquals("640x100", PrefsStore.getCreatives(app));
    }
}
