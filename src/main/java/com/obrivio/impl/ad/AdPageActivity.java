/*
 * Shows the ad page that AdLoader.show opens, driving the Activity handed to BaseActivity.
 * onCreate reads the ad type from saved state or from the intent. Type 1 embeds the DSP
 * BannerWebView that DspLoadCallback stored in SoftAdHolder, type 2 builds a native card from the
 * parcelled ad, and any other value finishes. The two card builders put the image, title,
 * description and close views into fields that bindAd then fills, so a build must come before each
 * bindAd. Clicks and closes go to the listener of the current ad in SoftAdHolder, and native
 * impressions and clicks go to the AdCache.
 */
package com.obrivio.impl.ad;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrivio.Ad;
import com.obrivio.impl.BaseActivity;
import com.obrivio.impl.AdCache;
import com.obrivio.impl.store.DisplayUtils;
import com.obrivio.impl.dsp.BannerWebView;
import com.obrivio.impl.dsp.AdResponse;
import com.obrivio.impl.dsp.ResponseCallback;
import com.obrivio.impl.AdConstants;
import com.obrivio.impl.stats.ClickTracker;
import com.obrivio.impl.model.AdData;
import com.obrivio.impl.image.ImageLoadTask;
import com.obrivio.impl.view.AdChoicesView;
import com.obrivio.impl.view.AdCloseView;

import java.util.List;

public class AdPageActivity extends BaseActivity implements View.OnClickListener {

    private static final String EXTRA_ACTIVTY_CLOSE = AdConstants.ACTIVITY_CLOSE_KEY;
    private Ad ad;
    private String placement;
    /**
     * 1 for the DSP banner page and 2 for the native card; -1 when the intent carries no type,
     * which makes onCreate finish.
     */
    private int adType;
    /**
     * The DSP click URL from AdLoader.show, sent to ClickTracker when the banner is clicked; it is
     * absent for native pages.
     */
    private String source;
    /**
     * Kept in saved state so a recreated page does not report the native impression to the cache a
     * second time.
     */
    private boolean impressionSent = false;
    private TextView titleView;
    private TextView descriptionView;
    private ImageView iconView;
    private AdCache adCache;
    /**
     * Both sizes are read again from DisplayUtils on each layout build, so a rebuild after
     * rotation uses the new dimensions.
     */
    private int screenWidth;
    private int screenHeight;
    private AdCloseView closeView;
    private Context context;
    /**
     * Stays null on the DSP page.
     */
    private View contentView;

    /**
     * The given Activity is both the host driven through the activity field and the context used
     * to create every view.
     */
    protected AdPageActivity(Activity activity) {
        super(activity);
        this.context = activity;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        try {
            // Saved state takes priority over the intent, so a recreated page restores the same
            // ad, type, click URL and impression flag that onSaveInstanceState wrote.
            if (savedInstanceState != null) {
                impressionSent = savedInstanceState.getBoolean(AdConstants.STATE_IMPRESSION_KEY);
                placement = savedInstanceState.getString(AdConstants.STATE_PLACEMENT_KEY);
                ad = savedInstanceState.getParcelable(AdConstants.STATE_AD_KEY);
                adType = savedInstanceState.getInt(AdLoader.EXTRA_AD_TYPE);
                source = savedInstanceState.getString(AdLoader.EXTRA_SOURCE);
            } else {
                ad = activity.getIntent().getParcelableExtra(AdLoader.EXTRA_AD);
                placement = activity.getIntent().getStringExtra(AdLoader.EXTRA_PLACEMENT);
                // A missing type reads as -1 and reaches the final else, which finishes the page.
                adType = activity.getIntent().getIntExtra(AdLoader.EXTRA_AD_TYPE, -1);
                source = activity.getIntent().getStringExtra(AdLoader.EXTRA_SOURCE);
            }

            if (adType == 1) {
                try {
                    // The web view was created when the DSP load succeeded; if it is missing, the
                    // first call on it throws and the catch below finishes the page and reports a
                    // close.
                    final BannerWebView webView = (BannerWebView)SoftAdHolder.getInstance().bannerView;

                    // container fills the screen with the banner background colour, and
                    // framelayout holds the web view and the overlays on top of it.
                    final RelativeLayout container = new RelativeLayout(context);
                    // The banner box is a fixed 320 by 480 dp, converted to pixels and centred in
                    // the container.
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(DisplayUtils.dip2px(context, 320.0f), DisplayUtils.dip2px(context, 480.0f));
                    lp.addRule(RelativeLayout.CENTER_IN_PARENT);

                    final FrameLayout framelayout = new FrameLayout(context);

                    container.setBackgroundColor(Color.parseColor(AdConstants.BANNER_BACKGROUND_COLOR));

                    // A view can have only one parent, so the web view is detached from any
                    // earlier page before it is added here; removeAllViews empties that whole old
                    // parent.
                    ViewParent oldWebParent = webView.getParent();
                    if (oldWebParent != null) {
                        ((ViewGroup)oldWebParent).removeAllViews();
                    }
                    // On a banner click, the current ad's listener hears onAdClicked and the DSP
                    // click URL is tracked. The page then opens LINK_PREFIX plus the icon URL for
                    // a response of type 5 with a non-empty icon URL, or otherwise the URL the web
                    // view reported, and finishes.
                    webView.setOnWebViewClickListener(new ResponseCallback() {
                                                          @Override
                                                          public void onResponse(String url) {
                                                              if(SoftAdHolder.getInstance().getCurrentAd() != null){
                                                                  SoftAdHolder.getInstance().getCurrentAd().mAdListener.onAdClicked();
                                                              }
                                                              if(!TextUtils.isEmpty(source)){
                                                                  ClickTracker.getInstance(context).track(source);
                                                              }
                                                              AdResponse resp = webView.response;
                                                              if (resp != null &&
                                                                  resp.adData.type == 5 &&
                                                                  !TextUtils.isEmpty(resp.adData.iconUrl)) {
                                                                  DisplayUtils.openUrl(context, AdConstants.LINK_PREFIX+resp.adData.iconUrl);
                                                              }else{
                                                                  DisplayUtils.openUrl(context, url);
                                                              }
                                                              activity.finish();
                                                          }
                    });
                    // A 25 dp square close button pinned to the top right of the banner frame.
                    FrameLayout.LayoutParams sdkViewParams = new FrameLayout.LayoutParams(DisplayUtils.dip2px(context, 25f),DisplayUtils.dip2px(context, 25f));
                    closeView = new AdCloseView(context);
                    sdkViewParams.gravity = Gravity.TOP | Gravity.RIGHT;
                    closeView.setLayoutParams(sdkViewParams);
                    // Finishes first, then tells the current ad's listener the ad was closed.
                    closeView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            activity.finish();
                            if(SoftAdHolder.getInstance().getCurrentAd() != null ){
                                SoftAdHolder.getInstance().getCurrentAd().mAdListener.onAdClosed();
                            }
                        }
                    });
                    // The web view is added before the close button, so the button draws above it.
                    framelayout.addView(webView);
                    framelayout.addView(closeView, sdkViewParams);

                    // The AdChoices badge is added only when the response's delay field is 1.
                    if(webView.response != null){
                        if(webView.response.adData.delay ==1){
                            AdChoicesView adChoice = new AdChoicesView(context);
                            RelativeLayout.LayoutParams adLp = new RelativeLayout.LayoutParams(DisplayUtils.dip2px(context, 35f), DisplayUtils.dip2px(context, 10f));
                            framelayout.addView(adChoice,adLp);
                        }
                    }
                    // A non-empty report URL is sent through ClickTracker each time this page is
                    // built.
                    if(webView.response != null && !TextUtils.isEmpty(webView.response.extData.reportUrl)){
                        ClickTracker.getInstance(context).track(webView.response.extData.reportUrl);
                    }
                    container.addView(framelayout, lp);

                    this.activity.setContentView(container);
                } catch (Exception e) {
                    e.printStackTrace();
                    activity.finish();
                    if(SoftAdHolder.getInstance().getCurrentAd() != null){
                        SoftAdHolder.getInstance().getCurrentAd().mAdListener.onAdClosed();
                    }
                }
                // The DSP page ends here and never sets contentView or adCache.
                return;
            } else if (adType == 2) {

                // Without a parcelled ad there is nothing to bind, so the page closes at once.
                if (ad == null) {
                    activity.finish();
                    return;
                }
                SoftAdHolder sah = SoftAdHolder.getInstance();
                // If the weak reference was never set or has been cleared, a new AdCache is
                // created, so impressions and clicks still have a target.
                adCache = sah.adCacheRef != null ? sah.adCacheRef.get() : null;
                if (adCache == null) {
                    adCache = new AdCache(context);
                }

                AdData data = (AdData)ad;

                // Portrait uses the portrait card for every app type, and any other orientation
                // uses the landscape card. Each build is followed by bindAd, which fills the views
                // that the build just created.
                if (DisplayUtils.getOrientation(context) == Configuration.ORIENTATION_PORTRAIT) {
                    if (data.getAppType() == Ad.APP_TYPE_GAME) {
                        contentView = buildPortraitLayout();
                        bindAd(ad);
                    } else if (data.getAppType() == Ad.APP_TYPE_APP) {
                        contentView = buildPortraitLayout();
                        bindAd(ad);
                    } else {
                        contentView = buildPortraitLayout();
                        bindAd(ad);
                    }
                } else {
                    contentView = buildLandscapeLayout();
                    bindAd(ad);
                }

                // A tap anywhere on the card counts as a click through onClick.
                contentView.setOnClickListener(this);

                activity.setContentView(contentView);

                return;
            } else {
                activity.finish();
            }
        } catch (Throwable e) {
            // Any failure while building the page finishes it and reports a close, so the caller
            // still gets an end event.
            e.printStackTrace();
            activity.finish();
            if(SoftAdHolder.getInstance().getCurrentAd() != null){
                SoftAdHolder.getInstance().getCurrentAd().mAdListener.onAdClosed();
            }
        }
    }

    @Override
    public final void onResume() {
        // The DSP banner page is held in portrait; the request is made only when another
        // orientation is currently set.
        if (adType == 1 && activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onResume();
    }


    /**
     * Sizes every part of the landscape card from the screen size, with contentHeight used as the
     * card width and contentWidth as its height. On a 1920 by 1080 screen, with index 0 stored as
     * screenWidth, contentWidth is (int)(1080 / 1.71) = 631 and contentHeight is (int)(1920 /
     * 1.28) = 1500, which gives a card 1500 px wide and 631 px tall.
     */
    private View buildLandscapeLayout() {
        screenWidth = DisplayUtils.getScreenSize(context)[0];
        screenHeight = DisplayUtils.getScreenSize(context)[1];
        int contentWidth = (int) (screenHeight / 1.71);
        int contentHeight = (int) (screenWidth / 1.28);

        // parent layout
        RelativeLayout pLayout = new RelativeLayout(context);
        pLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        pLayout.setBackgroundColor(Color.parseColor(AdConstants.LANDSCAPE_BACKGROUND_COLOR));

        // content layout
        LinearLayout allLayout = new LinearLayout(context);
        allLayout.setBackgroundColor(Color.WHITE);
        allLayout.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams allParams = new RelativeLayout.LayoutParams(contentHeight, contentWidth);
        allParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        pLayout.addView(allLayout, allParams);

        // contentLayout(imageLayout, infoLayout)
        LinearLayout contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.HORIZONTAL);
        // In the example the top row takes (int)(631 / 1.33) = 474 px of the card height, and the
        // button row below takes (int)(631 / 3.98) = 158 px.
        allLayout.addView(contentLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, (int) (contentWidth / 1.33)));

        // imageLayout
        RelativeLayout imageLayout = new RelativeLayout(context);

        // The image fills the left half of the card, 1500 / 2 = 750 px wide in the example, and
        // FIT_XY stretches it to that box.
        imageLayout.setLayoutParams(new LinearLayout.LayoutParams(contentHeight / 2, (int) (contentWidth / 1.33)));
        contentLayout.addView(imageLayout);

        iconView = new ImageView(context);
        iconView.setScaleType(ImageView.ScaleType.FIT_XY);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        imageLayout.addView(iconView, iconParams);

        // The AdChoices badge is shown only when DisplayUtils.showAdChoices accepts the ad.
        if(DisplayUtils.showAdChoices(ad)){
            AdChoicesView adChoice = new AdChoicesView(context);
            RelativeLayout.LayoutParams adLp = new RelativeLayout.LayoutParams(DisplayUtils.dip2px(context, 35f), DisplayUtils.dip2px(context, 10f));
            imageLayout.addView(adChoice,adLp);
        }

        // infoLayout
        RelativeLayout infoRelativeLayout = new RelativeLayout(context);
        // The info column takes the rest of the row to the right of the image.
        contentLayout.addView(infoRelativeLayout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        closeView = new AdCloseView(context);

        // The close button is a square of contentWidth / 16 px, 39 px in the example, at the right
        // edge of the info column.
        RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(contentWidth / 16, contentWidth / 16);
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
                if(SoftAdHolder.getInstance().getCurrentAd() != null ){
                    SoftAdHolder.getInstance().getCurrentAd().mAdListener.onAdClosed();
                }
            }
        });
        infoRelativeLayout.addView(closeView, closeParams);

        LinearLayout infoLayout = new LinearLayout(context);
        infoLayout.setOrientation(LinearLayout.VERTICAL);
        infoRelativeLayout.addView(infoLayout, new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        // titleView
        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        // Text sizes are raw pixels derived from the card height: 631 / 10 = 63 px for the title
        // and 631 / 15 = 42 px for the description in the example. They scale with the screen and
        // not with the user's font size.
        titleView.setPadding(contentHeight / 35, (int) (contentHeight / 53.57), 0, 0);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentWidth / 10);
        titleView.setTextColor(Color.parseColor(AdConstants.LANDSCAPE_TITLE_COLOR));
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        infoLayout.addView(titleView, titleParams);

        // lineView
        TextView lineView = new TextView(context);
        lineView.setBackgroundColor(Color.parseColor(AdConstants.LANDSCAPE_LINE_COLOR));
        LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2);
        lineParams.setMargins((int) (contentHeight / 53.57), (int) (contentHeight / 53.57),
                (int) (contentHeight / 53.57), (int) (contentHeight / 53.57));
        infoLayout.addView(lineView, lineParams);

        // descriptionView
        descriptionView = new TextView(context);
        descriptionView.setPadding(contentHeight / 35, 0, contentHeight / 35, 0);
        descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentWidth / 15);
        descriptionView.setTextColor(Color.parseColor(AdConstants.LANDSCAPE_DESCRIPTION_COLOR));
        // Long descriptions are cut after four lines with an ellipsis.
        descriptionView.setMaxLines(4);
        descriptionView.setEllipsize(TextUtils.TruncateAt.END);
        LinearLayout.LayoutParams descriptionParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        infoLayout.addView(descriptionView, descriptionParams);

        // bottomLineView
        TextView bottomLineView = new TextView(context);
        bottomLineView.setBackgroundColor(Color.parseColor(AdConstants.LANDSCAPE_BOTTOM_LINE_COLOR));
        RelativeLayout.LayoutParams bottomLineParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 2);
        bottomLineParams.setMargins((int) (contentHeight / 53.57), (int) (contentHeight / 53.57),
                (int) (contentHeight / 53.57), 0);
        // This line is pinned to the bottom of the info column, not placed after the description.
        bottomLineParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        infoRelativeLayout.addView(bottomLineView, bottomLineParams);

        // buttonLayout
        RelativeLayout buttonLayout = new RelativeLayout(context);
        allLayout.addView(buttonLayout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (contentWidth / 3.98)));

        // button
        Button button = new Button(context);
        button.setGravity(Gravity.CENTER);

        // The call-to-action text comes from the ad through AdData.
        button.setText(AdData.getCallToAction(ad));

        button.setTextColor(Color.parseColor(AdConstants.LANDSCAPE_BUTTON_TEXT_COLOR));
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setCornerRadius(10);
        gradientDrawable.setColor(Color.parseColor(AdConstants.LANDSCAPE_BUTTON_COLOR));
        button.setBackgroundDrawable(gradientDrawable);
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentWidth / 14);
        button.setTypeface(Typeface.DEFAULT_BOLD);
        // In the example the button is (int)(1500 / 2.3) = 652 px by (int)(631 / 6.17) = 102 px,
        // centred in its row.
        RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams((int) (contentHeight / 2.3), (int) (contentWidth / 6.17));
        buttonParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        buttonLayout.addView(button, buttonParams);
        // Both the button and the whole card lead to onClick.
        button.setOnClickListener(this);

        return pLayout;
    }

    /**
     * On a 1080 by 1920 screen, contentHeight is (int)(1920 / 1.66) = 1156 and contentWidth is
     * (int)(1080 / 1.42) = 760, so the card is 760 px wide and its height wraps its content.
     */
    private View buildPortraitLayout() {
        screenWidth = DisplayUtils.getScreenSize(context)[0];
        screenHeight = DisplayUtils.getScreenSize(context)[1];
        int contentHeight = (int) (screenHeight / 1.66);
        int contentWidth = (int) (screenWidth / 1.42);

        // parent layout
        RelativeLayout pLayout = new RelativeLayout(context);
        pLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        pLayout.setBackgroundColor(Color.parseColor(AdConstants.PORTRAIT_BACKGROUND_COLOR));

        // content layout
        LinearLayout cLayout = new LinearLayout(context);
        cLayout.setOrientation(LinearLayout.VERTICAL);
        cLayout.setBackgroundColor(Color.WHITE);
        RelativeLayout.LayoutParams cParams = new RelativeLayout.LayoutParams(contentWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        cParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        pLayout.addView(cLayout, cParams);

        // layout1 is a relative layout, so the AdChoices badge and the close button sit on top of
        // the image.
        RelativeLayout layout1 = new RelativeLayout(context);
        cLayout.addView(layout1, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        // iconView
        iconView = new ImageView(context);
        iconView.setScaleType(ImageView.ScaleType.FIT_XY);
        // The image keeps the card width and is (int)(1156 / 2.24) = 516 px tall in the example.
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(contentWidth, (int) (contentHeight / 2.24));
        layout1.addView(iconView, iconParams);

        if(DisplayUtils.showAdChoices(ad)){
            AdChoicesView adChoice = new AdChoicesView(context);
            RelativeLayout.LayoutParams adLp = new RelativeLayout.LayoutParams(DisplayUtils.dip2px(context, 35f), DisplayUtils.dip2px(context, 10f));
            layout1.addView(adChoice,adLp);
        }

        closeView = new AdCloseView(context);

        // Unlike the landscape card, the close button here has a fixed 28 dp size.
        RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(DisplayUtils.dip2px(context, 28f),DisplayUtils.dip2px(context, 28f));
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
                if(SoftAdHolder.getInstance().getCurrentAd() != null ){
                    SoftAdHolder.getInstance().getCurrentAd().mAdListener.onAdClosed();
                }
            }
        });
        layout1.addView(closeView, closeParams);

        // titleView
        titleView = new TextView(context);
        // In the example the title is 760 / 15 = 50 px, the description 760 / 20 = 38 px and the
        // button (int)(1156 / 23.47) = 49 px, all in raw pixels.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentWidth / 15);
        titleView.setTextColor(Color.parseColor(AdConstants.PORTRAIT_TITLE_COLOR));
        titleView.setGravity(Gravity.CENTER);
        titleView.setPadding(0, contentHeight / 50, 0, contentHeight / 50);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        cLayout.addView(titleView, titleParams);

        // lineView
        TextView lineView = new TextView(context);
        lineView.setBackgroundColor(Color.parseColor(AdConstants.PORTRAIT_LINE_COLOR));
        LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2);
        lineParams.setMargins(contentWidth / 42, 0, contentWidth / 42, 0);
        cLayout.addView(lineView, lineParams);

        // descriptionView
        descriptionView = new TextView(context);
        // The padding is (int)(760 / 10.21) = 74 px at the sides and (int)(1156 / 27.52) = 42 px
        // above and below in the example.
        descriptionView.setPadding((int) (contentWidth / 10.21), (int) (contentHeight / 27.52),
                (int) (contentWidth / 10.21), (int) (contentHeight / 27.52));
        descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentWidth / 20);
        descriptionView.setTextColor(Color.parseColor(AdConstants.PORTRAIT_DESCRIPTION_COLOR));
        descriptionView.setMaxLines(4);
        descriptionView.setEllipsize(TextUtils.TruncateAt.END);
        LinearLayout.LayoutParams descriptionParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        cLayout.addView(descriptionView, descriptionParams);

        // lineView
        TextView lineView1 = new TextView(context);
        lineView1.setBackgroundColor(Color.parseColor(AdConstants.PORTRAIT_BOTTOM_LINE_COLOR));
        LinearLayout.LayoutParams lineParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2);
        lineParams1.setMargins(contentWidth / 42, 0, contentWidth / 42, 0);
        cLayout.addView(lineView1, lineParams1);

        // button
        Button button = new Button(context);
        button.setGravity(Gravity.CENTER);

        button.setText(AdData.getCallToAction(ad));

        button.setTextColor(Color.parseColor(AdConstants.PORTRAIT_BUTTON_TEXT_COLOR));
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setCornerRadius(10);
        gradientDrawable.setColor(Color.parseColor(AdConstants.PORTRAIT_BUTTON_COLOR));
        button.setBackgroundDrawable(gradientDrawable);
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (contentHeight / 23.47));
        button.setTypeface(Typeface.DEFAULT_BOLD);
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // The margins are (int)(760 / 15.42) = 49 px at the sides and (int)(1156 / 29.64) = 39 px
        // above and below in the example.
        buttonParams.setMargins((int) (contentWidth / 15.42), (int) (contentHeight / 29.64), (int) (contentWidth / 15.42), (int) (contentHeight / 29.64));
        cLayout.addView(button, buttonParams);

        button.setOnClickListener(this);

        return pLayout;
    }

    /**
     * Fills the views from the latest layout build, so it must run after buildPortraitLayout or
     * buildLandscapeLayout.
     */
    private void bindAd(Ad ad) {
        AdData data = (AdData)ad;
        List<String> images = data.getCreatives(Ad.AD_CREATIVE_SIZE_1200x627);
        // The first 1200x627 creative goes into iconView; AdLoader keeps only ads whose list of
        // such creatives is non-empty.
        new ImageLoadTask(iconView, images.get(0)).execute();
        titleView.setText(ad.getName());
        descriptionView.setText(ad.getDescription());

        // The impression reaches the cache once per page, so a rebuild after rotation or a restore
        // from saved state does not send it again.
        if (!impressionSent) {
            impressionSent = true;
            adCache.onAdShow(ad);
        }
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The DSP page builds no contentView and holds no ad.
        if (contentView == null) {
            return;
        }

        AdData data = (AdData)ad;

        // Only game and app types get a new card for the new orientation. Other app types and
        // other orientations keep the current contentView, which is set again below.
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                if (data.getAppType() == Ad.APP_TYPE_GAME) {
                    contentView = buildLandscapeLayout();
                    bindAd(ad);
                } else if (data.getAppType() == Ad.APP_TYPE_APP) {
                    contentView = buildLandscapeLayout();
                    bindAd(ad);
                }
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                if (data.getAppType() == Ad.APP_TYPE_GAME) {
                    contentView = buildPortraitLayout();
                    bindAd(ad);
                } else if (data.getAppType() == Ad.APP_TYPE_APP) {
                    contentView = buildPortraitLayout();
                    bindAd(ad);
                }
                break;
            default:
                break;
        }

        contentView.setOnClickListener(this);
        activity.setContentView(contentView);
    }

    @Override
    public void onClick(View v) {
        // Handles taps on the native card and its button: it finishes, tells the current ad's
        // listener, then records the click in the cache that onCreate set up.
        activity.finish();
        if(SoftAdHolder.getInstance().getCurrentAd() != null){
            SoftAdHolder.getInstance().getCurrentAd().mAdListener.onAdClicked();
        }
        adCache.onAdClick(ad);
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes the five values that onCreate's restore branch reads, under the same keys.
        outState.putBoolean(AdConstants.STATE_IMPRESSION_KEY, impressionSent);
        outState.putString(AdConstants.STATE_PLACEMENT_KEY, placement);
        outState.putParcelable(AdConstants.STATE_AD_KEY, ad);
        outState.putInt(AdLoader.EXTRA_AD_TYPE, adType);
        outState.putString(AdLoader.EXTRA_SOURCE, source);
    }

    @Override
    public final void onDismiss() {
        // Reports onAdClosed to the current ad's listener, if there is one.
        if(SoftAdHolder.getInstance().getCurrentAd() != null){
            SoftAdHolder.getInstance().getCurrentAd().mAdListener.onAdClosed();
        }
    }
}
