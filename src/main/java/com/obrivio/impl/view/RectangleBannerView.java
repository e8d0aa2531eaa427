/*
 * Shows a 300x250 dp native ad made of a main image, an icon, a title, a description, a rating and
 * a call-to-action button. Ad results arrive through handler as messages: arg1 4096 carries an Ad,
 * and arg1 4098 carries an error. For an Ad, the icon and the first 1200x627 creative are
 * prefetched. Once both loads succeed, imageLoadListener reports onAdLoadFinish, registers
 * layoutListener and builds the layout, which then binds the images and text. The next global
 * layout fires the show callback, the report URL and the impression once. A click on the view or
 * on the button notifies adCache and the listener.
 */
package com.obrivio.impl.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrivio.Ad;
import com.obrivio.AdError;
import com.obrivio.BatAdBuild;
import com.obrivio.IAdListener;
import com.obrivio.impl.AdCache;
import com.obrivio.impl.AdConstants;
import com.obrivio.impl.model.AdData;
import com.obrivio.impl.dsp.AdResponse;
import com.obrivio.impl.image.ImageLoadTask;
import com.obrivio.impl.net.AdLoadCallback;
import com.obrivio.impl.store.DisplayUtils;
import com.obrivio.impl.stats.ClickTracker;

import java.util.ArrayList;
import java.util.List;

public class RectangleBannerView extends LinearLayout implements View.OnClickListener {
    public Context context;
    public BatAdBuild adBuild;
    public AdCache adCache;
    public IAdListener adListener;
    public Ad ad;
    public List<String> imageUrls;
    AdResponse adResponse;
    public String placementId;
    private TextView titleTextView;
    public ImageView mainImageView;
    private TextView descriptionTextView;
    private RatingBar ratingBar;
    private ImageView iconImageView;
    private boolean adShown = false;
    
    public boolean adLoaded = false;
    
    /**
     * Counts the successful image loads for the current ad. It is reset to 0 each time an ad
     * message arrives.
     */
    int loadedCount = 0;

	private AdLoadCallback imageLoadListener = new AdLoadCallback() {
		@Override
		public void onFailure() {
			// adLoaded is cleared and the error is reported only when a listener is set; without
			// one, a failure changes nothing.
			if(adListener != null){
				adLoaded = false;
				adListener.onAdError(AdError.NO_OFFERS);
			}
		}

		@Override
		public void onSuccess(String url) {
			// For example, imageUrls holds the icon and the creative (size 2), so the second
			// success triggers the build, whichever image finishes first.
			loadedCount++;
			// the content is built once every image has been loaded
			if (imageUrls != null && loadedCount == imageUrls.size()) {
				if (adListener != null) {
					adLoaded = true;
					getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
					adListener.onAdLoadFinish(null);
				}
				// The layout is built even when no listener is set; only the callback and the
				// layout listener depend on one.
				initContent();
			}
		}
	};
	ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
		@Override
		public void onGlobalLayout() {
			try {
				// adShown and impressionTracked keep onAdShowed, the report URL and
				// onAdShow to a single call each.
				if ((adListener != null) && !adShown) {
					adListener.onAdShowed();
					if (adResponse != null
							&& !TextUtils.isEmpty(adResponse.extData.reportUrl)) {
						ClickTracker.getInstance(context).track(
								adResponse.extData.reportUrl);
					}
					if (!impressionTracked && ad != null && adCache != null) {
						impressionTracked = true;
						adCache.onAdShow(ad);
					}
					adShown = true;
				}
				// The listener removes itself after its first call, so each registration fires at
				// most once. The older method name is used below API 16.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					getViewTreeObserver().removeOnGlobalLayoutListener(this);
				} else {
					getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};
    
    public void setAdListener(IAdListener listener){
    	adListener = listener;
    }


    private boolean impressionTracked = false;

    public RectangleBannerView(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * This Handler is created with the no-argument constructor, so it runs on the looper of the
     * thread that constructs the view. The ad result messages are therefore handled there.
     */
    Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            switch (msg.arg1) {
                // ad loaded
                case 4096:
                    ad = (Ad) msg.obj;

                    // imageUrls must hold exactly one URL per load task started below, because
                    // onSuccess compares the success count with its size.
                    imageUrls = new ArrayList<String>();
                    loadedCount = 0;
                    imageUrls.add(ad.getIcon());
                    List<String> adCreativeds = ((AdData) ad).getCreatives(Ad.AD_CREATIVE_SIZE_1200x627);

                    // Without a creative, no image is loaded, so imageLoadListener never fires and
                    // the layout is never built.
                    if (adCreativeds == null || adCreativeds.isEmpty()) {
                        if (adListener != null) {
                            adListener.onAdError(AdError.NO_MATERIAL);
                        }
                    } else {
                        imageUrls.add(adCreativeds.get(0));
                        // Both tasks share imageLoadListener, which only counts successes, so the
                        // order in which they finish does not matter.
                        ImageLoadTask imageTask = new ImageLoadTask(context, adCreativeds.get(0), imageLoadListener);
                        imageTask.execute();

                        ImageLoadTask imageTask1 = new ImageLoadTask(context, ad.getIcon(), imageLoadListener);
                        imageTask1.execute();
                    }
                    break;
                // ad load error
                case 4098:
                    AdError error = (AdError) msg.obj;
                    if (adListener != null) {
                        adListener.onAdError(error);
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Must be called before a load: RectangleBannerViewListener.onError reads adCache. Each call
     * replaces it with a new AdCache.
     */
    public void setPlacementId(String placementId) {
        this.placementId = placementId;
        adCache = new AdCache(context);
    }

    private void initContent() {
        // The whole banner is clickable, not just the button, and both routes end in onClick.
        this.setOnClickListener(this);
        setOrientation(LinearLayout.VERTICAL);
        
        LinearLayout rootView = new LinearLayout(context);
        // The root container is fixed at 300x250 dp, whatever the parent's size.
        LayoutParams rootParams = new LayoutParams(DisplayUtils.dip2px(context, 300.0F), DisplayUtils.dip2px(context, 250.0F));
        rootView.setBackgroundColor(Color.WHITE);
        rootView.setOrientation(LinearLayout.VERTICAL);
        addView(rootView, rootParams);

        int width = DisplayUtils.dip2px(context, 300.0F);
        int height = DisplayUtils.dip2px(context, 250.0F);
        RelativeLayout layout = new RelativeLayout(context);
        // The image area takes height / 1.65 of the banner. For a height of 500 px, that is 303
        // px.
        layout.setLayoutParams(new LayoutParams(width,
        		(int)(height / 1.65)));
        
        mainImageView = new ImageView(context);
        mainImageView.setScaleType(ScaleType.FIT_XY);
        RelativeLayout.LayoutParams imageViewParams1 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);

        layout.addView(mainImageView, imageViewParams1);      
        if(DisplayUtils.showAdChoices(ad)){
        	AdChoicesView adChoicesView = new AdChoicesView(context);
            layout.addView(adChoicesView, new RelativeLayout.LayoutParams(
                    DisplayUtils.dip2px(context, 35.0F), DisplayUtils.dip2px(context, 10.0F)));
        }

        rootView.addView(layout);


        LinearLayout iconLayout = new LinearLayout(context);

        iconLayout.setOrientation(LinearLayout.HORIZONTAL);

        LayoutParams rootParams1 = new LayoutParams(width,
                LayoutParams.WRAP_CONTENT);
        
        // The padding is width / 52, so a 600 px width gives 11 px, which is used for both padding
        // and margins below.
        int padding1 = width / 52;
        iconLayout.setPadding(padding1, padding1, padding1, padding1);

        rootView.addView(iconLayout, rootParams1);

        iconImageView = new ImageView(context);
        iconImageView.setScaleType(ScaleType.FIT_XY);
        // The icon is a square with side height / 5.63, for example 88 px when the height is 500
        // px.
        LayoutParams imageViewParams = new LayoutParams((int) (height / 5.63),
                (int) (height / 5.63));
        imageViewParams.setMargins(0, 0, padding1, 0);
        imageViewParams.gravity =Gravity.CENTER_VERTICAL;
        
        iconLayout.addView(iconImageView, imageViewParams);

        LinearLayout textLayout = new LinearLayout(context);
        textLayout.setOrientation(LinearLayout.VERTICAL);

        LayoutParams textLayoutParams = new LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        iconLayout.addView(textLayout, textLayoutParams);

        titleTextView = new TextView(context);
        titleTextView.setGravity(Gravity.CENTER_VERTICAL);
        // height / 20 is integer division, so the size is truncated to whole pixels.
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, height / 20);
        titleTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        titleTextView.setTextColor(Color.parseColor(AdConstants.TITLE_TEXT_COLOR));
        LayoutParams tvParams1 = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        textLayout.addView(titleTextView, tvParams1);

        descriptionTextView = new TextView(context);
        descriptionTextView.setGravity(Gravity.CENTER_VERTICAL);
        descriptionTextView
                .setTypeface(Typeface.SANS_SERIF);
        descriptionTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, height / 20);
        descriptionTextView.setTextColor(Color.parseColor(AdConstants.DESCRIPTION_TEXT_COLOR));
        descriptionTextView.setMaxLines(2);
        descriptionTextView.setEllipsize(TextUtils.TruncateAt.END);
        
        LayoutParams tvParams2 = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The description sits height / 30 below the title, for example 16 px when the height is
        // 500 px.
        tvParams2.setMargins(0, height / 30, padding1, 0);
        textLayout.addView(descriptionTextView, tvParams2);

        RelativeLayout bottomLayout = new RelativeLayout(context);
        // The bottom padding is height / 37.5, for example 13 px when the height is 500 px.
        bottomLayout.setPadding(0, 0, 0, (int) (height / 37.5));
        RelativeLayout.LayoutParams rootParams2 = new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rootView.addView(bottomLayout, rootParams2);

        ratingBar = new RatingBar(context, null, android.R.attr.ratingBarStyleSmall);
        ratingBar.setNumStars(5);
        RelativeLayout.LayoutParams rootParams3 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rootParams3.setMargins(padding1, 0, 0, 0);
        rootParams3.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        bottomLayout.addView(ratingBar, rootParams3);

        TextView butt = new TextView(context);
        butt.setBackgroundColor(Color.parseColor(AdConstants.BUTTON_BACKGROUND_COLOR));
        butt.setText(AdData.getCallToAction(ad));
        
        butt.setGravity(Gravity.CENTER);
        // The button text is height / 16.3 px, for example 30 px when the height is 500 px.
        butt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (height / 16.3));
        butt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        butt.setTextColor(Color.parseColor(AdConstants.BUTTON_TEXT_COLOR));

        // The button is width / 3.33 by height / 8, for example 180 x 62 px for a 600 x 500 px
        // banner, and is pinned to the right edge.
        RelativeLayout.LayoutParams rootParams4 = new RelativeLayout.LayoutParams((int) (width / 3.33),
                height / 8);
        rootParams4.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        rootParams4.setMargins(0, 0, padding1, 0);
        bottomLayout.addView(butt, rootParams4);
        butt.setOnClickListener(this);

        // This must come last, because loadImageUrls writes into the views created above.
        loadImageUrls();
    }

    /**
     * The same URLs that the handler prefetched are loaded again, this time into the views. get(0)
     * relies on the creative list being non-empty, which the handler checked before any load
     * started.
     */
    private void loadImageUrls() {
        AdData adData = (AdData) ad;
        ImageLoadTask imageTask1 = new ImageLoadTask(iconImageView, ad.getIcon());
        imageTask1.execute();

        ImageLoadTask imageTask2 = new ImageLoadTask(mainImageView, adData.getCreatives(Ad.AD_CREATIVE_SIZE_1200x627).get(0));
        imageTask2.execute();

        titleTextView.setText(ad.getName());
        descriptionTextView.setText(ad.getDescription());
        ratingBar.setRating(ad.getStoreRating());
    }


    /**
     * Both the cache and the listener are told about the click, each only if it is set.
     */
    public void onClick(View v) {
        if (adCache != null) {
            adCache.onAdClick(ad);
        }
        if (adListener != null) {
            adListener.onAdClicked();
        }
    }
}
