/*
 * Robolectric tests that load banner and rectangle ads for named placements from the test server
 * and check listener events, view sizes, tracking hits and cleanup. Each test resets process state
 * and initialises the library, and one Events object records every callback as an ordered list of
 * names. Loads are asynchronous, so the helpers wait for the first event before asserting. They
 * then attach the views to an activity so impressions report, and drive clicks through the
 * WebViewClient or performClick.
 */
package com.obrivio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RatingBar;

import com.obrivio.impl.AdConstants;
import com.obrivio.impl.ad.InterstitialActivity;
import com.obrivio.impl.store.DisplayUtils;
import com.obrivio.impl.view.RectangleBannerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BannerTest {
    private Application app;
    /**
     * The builder and the ad both get this object as listener, so all callbacks land in one list;
     * tests clear it before a second load.
     */
    private final TestSupport.Events events = new TestSupport.Events();

    @Before
    public void setUp() throws Exception {
        // Runs before init, so the library is initialised against the reset state.
        TestSupport.freshProcess();
        app = RuntimeEnvironment.getApplication();
        ObrivioLib.init(app, "key");
        TestSupport.received();
    }

    private BatAdBuild build(String placement, BatAdType.Banner type) {
        // type.getType() turns the banner enum into the value the builder takes, and events also
        // serves as the build's listener.
        return new BatAdBuild.Builder(app, placement, type.getType(), events).build();
    }

    private BatBannerAd loadBanner(String placement) {
        BatBannerAd banner = new BatBannerAd(app, build(placement, BatAdType.Banner.BANNER_320X50));
        banner.setAdListener(events);
        banner.load();
        // load returns before the result arrives, so the helper blocks until a callback of any
        // kind.
        TestSupport.await("banner load", events::any);
        return banner;
    }

    private BatRectangleBanner loadRectangle(BatRectangleBanner banner) {
        banner.setAdListener(events);
        banner.load();
        TestSupport.await("rectangle load", events::any);
        return banner;
    }

    /** Puts the ad view on screen, lays it out twice, and returns what the stand-in received meanwhile. */
    private List<String> attach(View view, String... expectedHits) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(view);
        // A nonzero width confirms the first layout pass; requestLayout then forces another, so
        // the callers' check for exactly one report shows that a repeated layout does not report
        // twice.
        TestSupport.await("layout", () -> view.getWidth() > 0);
        view.requestLayout();
        return TestSupport.awaitHits(expectedHits);
    }

    private void tapLink(View adView) {
        WebView webView = TestSupport.find(adView, WebView.class).get(0);
        // Invoking the WebViewClient directly acts as a tap on a link in the page; the test then
        // expects a DSP click hit and a started activity whose data is the landing URL.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, TestSupport.SERVER + "/landing");
        TestSupport.awaitHits("/track/dsp-click");
        assertEquals(TestSupport.SERVER + "/landing", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void webBannerShowsReportsOnceAndClicks() {
        BatBannerAd banner = loadBanner("dsp-ad");
        assertEquals(Arrays.asList("loaded"), events.events);
        assertTrue(banner.isAdLoaded());
        View web = TestSupport.find(banner.getView(), WebView.class).get(0);
        // The 320x50 size is checked on the web view's parent, converted from dp to pixels with
        // dip2px.
        assertEquals(DisplayUtils.dip2px(app, 320), ((View) web.getParent()).getLayoutParams().width);
        assertEquals(DisplayUtils.dip2px(app, 50), ((View) web.getParent()).getLayoutParams().height);

        List<String> hits = attach(banner.getView(), "/track/dsp-report");
        assertEquals(1, TestSupport.count(hits, "/track/dsp-report"));
        tapLink(banner.getView());
        assertEquals(Arrays.asList("loaded", "showed", "clicked"), events.events);

        banner.clean();
        // clean removes every child from the ad's container and clears the loaded state.
        assertEquals(0, ((ViewGroup) banner.getView()).getChildCount());
        assertFalse(banner.isAdLoaded());
    }

    @Test
    public void nativeBannerShowsReportsOnceAndClicks() {
        BatBannerAd banner = loadBanner("native-ad");
        assertEquals(Arrays.asList("loaded"), events.events);
        assertTrue(TestSupport.texts(banner.getView()).containsAll(
                Arrays.asList("Example Game", "A puzzle game to try on the stand-in server.", "Play")));

        List<String> hits = attach(banner.getView(), "/track/impression");
        assertEquals(1, TestSupport.count(hits, "/track/impression"));
        banner.getView().performClick();
        assertEquals(Arrays.asList("loaded", "showed", "clicked"), events.events);
        TestSupport.awaitHits("/track/click");
        // A native click starts an activity whose intent names InterstitialActivity under
        // DELEGATE_KEY.
        assertEquals(InterstitialActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getStringExtra(AdConstants.DELEGATE_KEY));
    }

    @Test
    public void emptyDspReplyGivesNoOffers() {
        BatBannerAd banner = loadBanner("dsp-empty");
        // The "dsp-empty" placement yields only NO_OFFERS, with no loaded event.
        assertEquals(Arrays.asList("NO_OFFERS"), events.events);
        assertFalse(banner.isAdLoaded());
    }

    @Test
    public void webRectangleShowsAndClicks() {
        BatRectangleBanner banner = loadRectangle(new BatRectangleBanner(app, build("dsp-ad", BatAdType.Banner.MEDIUM_300X250)));
        assertTrue(banner.isAdLoaded());
        View web = TestSupport.find(banner.getView(), WebView.class).get(0);
        assertEquals(DisplayUtils.dip2px(app, 300), ((View) web.getParent()).getLayoutParams().width);
        assertEquals(1, TestSupport.count(attach(banner.getView(), "/track/dsp-report"), "/track/dsp-report"));
        tapLink(banner.getView());
        assertEquals(Arrays.asList("loaded", "showed", "clicked"), events.events);
    }

    @Test
    public void nativeRectangleShowsClicksAndLoadsAgainAfterClean() {
        BatRectangleBanner banner = loadRectangle(new BatRectangleBanner(app, build("native-ad", BatAdType.Banner.MEDIUM_300X250)));
        assertEquals(Arrays.asList("loaded"), events.events);
        View view = banner.getView();
        assertTrue(TestSupport.texts(view).containsAll(Arrays.asList("Example Game", "Play")));
        // The rating bar must show exactly 4.5, with a delta of 0.
        assertEquals(4.5f, TestSupport.find(view, RatingBar.class).get(0).getRating(), 0);

        assertEquals(1, TestSupport.count(attach(view, "/track/impression"), "/track/impression"));
        view.performClick();
        assertEquals(Arrays.asList("loaded", "showed", "clicked"), events.events);
        TestSupport.awaitHits("/track/click");

        banner.clean();
        RectangleBannerView rectangle = (RectangleBannerView) view;
        // clean clears the view's ad and image URL fields, so the same view can take a new load.
        assertNull(rectangle.ad);
        assertNull(rectangle.imageUrls);
        events.events.clear();
        loadRectangle(banner);
        assertEquals(Arrays.asList("loaded"), events.events);
        // After the reload the view holds one child, 250 dp high, so the old content was not kept
        // beside the new.
        assertEquals(1, rectangle.getChildCount());
        assertEquals(DisplayUtils.dip2px(app, 250), rectangle.getChildAt(0).getLayoutParams().height);
    }

    @Test
    public void rectangleWithoutCreativeOrOffers() {
        loadRectangle(new BatRectangleBanner(app, build("no-material", BatAdType.Banner.MEDIUM_300X250)));
        // "no-material" gives NO_MATERIAL, and "dsp-empty" on a rectangle gives NO_OFFERS as it
        // does on a banner.
        assertEquals(Arrays.asList("NO_MATERIAL"), events.events);
        events.events.clear();
        loadRectangle(new BatRectangleBanner(app, build("dsp-empty", BatAdType.Banner.MEDIUM_300X250)));
        assertEquals(Arrays.asList("NO_OFFERS"), events.events);
    }
}
