/*
 * Robolectric tests of interstitial ads: loading for a placement, showing through ObriVioActivity
 * with an AdPageActivity delegate, and the page's close, click and impression behaviour, including
 * across a rotation. Type 1 pages carry a WebView with AdChoices and close views; type 2 pages
 * show native text and a button. Other tests check that a native-only load makes no "/dsp"
 * request, that onDestory clears the loaded state, that images land in the cache dir, and that a
 * loaded ad survives a Parcel as AdData.
 */
package com.obrivio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Parcel;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.obrivio.impl.AdConstants;
import com.obrivio.impl.ad.AdLoader;
import com.obrivio.impl.ad.AdPageActivity;
import com.obrivio.impl.ad.InterstitialActivity;
import com.obrivio.impl.ad.SoftAdHolder;
import com.obrivio.impl.model.AdData;
import com.obrivio.impl.view.AdChoicesView;
import com.obrivio.impl.view.AdCloseView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InterstitialTest {
    private Application app;
    private final TestSupport.Events events = new TestSupport.Events();

    @Before
    public void setUp() throws Exception {
        TestSupport.freshProcess();
        app = RuntimeEnvironment.getApplication();
        ObrivioLib.init(app, "key");
        TestSupport.received();
    }

    private BatInterstitialAd load(String placement, boolean nativeOnly) {
        BatInterstitialAd ad = new BatInterstitialAd(app,
                new BatAdBuild.Builder(app, placement, BatAdType.INTERSTITIAL_320X480.getType(), events).build());
        ad.setAdListener(events);
        if (nativeOnly) {
            ad.setNativeAd();
        }
        ad.load();
        TestSupport.await("interstitial load", events::any);
        return ad;
    }

    private ActivityController<ObriVioActivity> showPage(BatInterstitialAd ad, int type) {
        ad.show();
        // show does not build the page but starts an activity, so the test reads that intent back
        // and launches it with Robolectric.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(AdPageActivity.class.getName(), intent.getStringExtra(AdConstants.DELEGATE_KEY));
        // With -1 as the default, a missing type extra fails the check instead of matching.
        assertEquals(type, intent.getIntExtra(AdLoader.EXTRA_AD_TYPE, -1));
        return Robolectric.buildActivity(ObriVioActivity.class, intent).setup();
    }

    @Test
    public void dspPageShowsReportsClosesAndClicks() {
        BatInterstitialAd ad = load("dsp-ad", false);
        assertEquals(Arrays.asList("loaded"), events.events);
        assertTrue(ad.isAdLoaded());

        ActivityController<ObriVioActivity> controller = showPage(ad, 1);
        ObriVioActivity page = controller.get();
        Configuration landscape = new Configuration(app.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // After rotating the running page, the WebView and AdChoices views must each still appear
        // once, and the report must be sent only once.
        controller.configurationChange(landscape);
        View content = page.findViewById(android.R.id.content);
        assertEquals(1, TestSupport.find(content, WebView.class).size());
        assertEquals(1, TestSupport.find(content, AdChoicesView.class).size());
        List<String> hits = TestSupport.awaitHits("/track/dsp-pixel", "/track/dsp-report");
        assertEquals(1, TestSupport.count(hits, "/track/dsp-report"));
        TestSupport.find(content, AdCloseView.class).get(0).performClick();
        // Tapping the close view finishes the page and adds only "closed" to the events.
        assertTrue(page.isFinishing());
        assertEquals(Arrays.asList("loaded", "closed"), events.events);

        page = showPage(ad, 1).get();
        // The second show's WebView is taken from the SoftAdHolder singleton, not from the page's
        // view tree.
        WebView webView = (WebView) SoftAdHolder.getInstance().bannerView;
        String link = TestSupport.SERVER + "/landing";
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, link);
        assertEquals(Arrays.asList("loaded", "closed", "clicked"), events.events);
        TestSupport.awaitHits("/track/dsp-click");
        assertEquals(link, shadowOf(page).getNextStartedActivity().getDataString());
        // A link tap fires "clicked", sends a DSP click hit, opens the landing URL from the page
        // and finishes the page.
        assertTrue(page.isFinishing());
    }

    @Test
    public void dspErrorShowsTheNativePage() {
        BatInterstitialAd ad = load("native-ad", false);
        assertEquals(Arrays.asList("loaded"), events.events);
        for (String image : new String[]{"/img/creative.png", "/img/icon.png"}) {
            String url = TestSupport.SERVER + image;
            // Each downloaded image is cached under IMAGE_CACHE_NAME formatted with the URL's
            // hashCode, so its path can be rebuilt from the URL alone.
            assertTrue(image, new File(app.getCacheDir(), String.format(AdConstants.IMAGE_CACHE_NAME, url.hashCode())).isFile());
        }

        ActivityController<ObriVioActivity> controller = showPage(ad, 2);
        View content = controller.get().findViewById(android.R.id.content);
        assertTrue(TestSupport.texts(content).contains("Example Game"));
        Configuration landscape = new Configuration(app.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // The rotation rebuilds the native page, so the view tree is fetched again below and must
        // still show the same name.
        controller.configurationChange(landscape);
        content = controller.get().findViewById(android.R.id.content);
        assertTrue(TestSupport.texts(content).contains("Example Game"));
        assertEquals(1, TestSupport.count(TestSupport.awaitHits("/track/impression"), "/track/impression"));

        // Clicking the first Button on the native page reports "clicked" with no close event.
        TestSupport.find(content, Button.class).get(0).performClick();
        assertEquals(Arrays.asList("loaded", "clicked"), events.events);
        assertEquals(InterstitialActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getStringExtra(AdConstants.DELEGATE_KEY));
        TestSupport.awaitHits("/track/click");
        // No further impression hit reaches the server after the one awaited above, so the
        // rotation did not send a second one.
        assertEquals(0, TestSupport.count(TestSupport.received(), "/track/impression"));
    }

    @Test
    public void nativeAdWithoutCreativeHasNoMaterial() {
        BatInterstitialAd ad = load("no-material", false);
        assertEquals(Arrays.asList("NO_MATERIAL"), events.events);
        assertFalse(ad.isAdLoaded());
    }

    @Test
    public void setNativeAdSkipsTheDspAndDestroyReleases() {
        BatInterstitialAd ad = load("native-ad", true);
        assertEquals(Arrays.asList("loaded"), events.events);
        // With setNativeAd, the server recorded no hit for "/dsp".
        assertEquals(0, TestSupport.count(TestSupport.received(), "/dsp"));
        // After onDestory, isAdLoaded returns false.
        ad.onDestory();
        assertFalse(ad.isAdLoaded());
    }

    @Test
    public void adSurvivesAParcelAsAdData() {
        BatNativeAd nativeAd = new BatNativeAd(app, "native-ad");
        // A null listener is accepted, so the test polls isAdLoaded instead of waiting for a
        // callback.
        nativeAd.setAdListener(null);
        nativeAd.load(new BatAdBuild.Builder(app, "native-ad", BatAdType.NATIVE.getType(), null).build());
        TestSupport.await("native load", nativeAd::isAdLoaded);
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(nativeAd.getAds().get(0), 0);
        // Rewinding to 0 lets the same Parcel be read back from its start.
        parcel.setDataPosition(0);
        // Reading it back as AdData shows that getAds holds AdData objects whose name, request id,
        // impression URL and creatives survive parceling.
        AdData copy = parcel.readParcelable(AdData.class.getClassLoader());
        assertEquals("Example Game", copy.getName());
        assertEquals("req-1", copy.requestId);
        assertEquals(TestSupport.SERVER + "/track/impression", copy.impressionUrl);
        assertEquals(1, copy.getCreatives(Ad.AD_CREATIVE_SIZE_1200x627).size());
    }
}
