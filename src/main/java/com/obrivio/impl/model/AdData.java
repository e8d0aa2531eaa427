/*
 * Extends the public Ad with the impression and click URLs, the request and source ids, and the
 * AdChoices flag. An AdData is built either from server JSON or from a Parcel. writeToParcel
 * writes the Ad fields first and then the five extras in a fixed order. CREATOR reads the Ad part
 * through Ad.CREATOR, copies it into a new AdData and then reads the extras in the same order.
 * Changing one side without the other misreads every field after the change.
 */
package com.obrivio.impl.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.obrivio.Ad;
import com.obrivio.impl.AdConstants;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * An ad as the server sends it: the public Ad plus the tracking fields the library needs.
 */
public class AdData extends Ad {

    public String impressionUrl;
    public String clickUrl;
    public String requestId;
    public String sourceId;
    public boolean adChoices;

    /**
     * Copies each field of a plain Ad through its getters, so the parcel reader can turn the Ad
     * that Ad.CREATOR returns into an AdData.
     */
    private AdData(Ad ad) {
        super(ad.getCampId(), ad.getPackageName(), ad.getIcon(), ad.getDescription(), ad.getName(), ad.getInstalls(),
                ad.getSize(), ad.getRecommendMessage(), ad.getRate(), ad.getStoreRating(), ad.getCreatives(),
                ad.getAppType(), ad.getAdCallToAction());
    }

    public AdData(JSONObject json) {
        // optString gives an empty string for a missing key; the numeric fields fall back to 0.
        super(json.optString(AdConstants.KEY_CAMP_ID), json.optString(AdConstants.KEY_PACKAGE_NAME),
                json.optString(AdConstants.KEY_ICON), json.optString(AdConstants.KEY_DESCRIPTION),
                json.optString(AdConstants.KEY_NAME), json.optString(AdConstants.KEY_INSTALLS),
                json.optString(AdConstants.KEY_SIZE), json.optString(AdConstants.KEY_RECOMMEND),
                (float) json.optDouble(AdConstants.KEY_RATE, 0), (float) json.optDouble(AdConstants.KEY_STORE_RATING, 0),
                parseCreatives(json.optJSONObject(AdConstants.KEY_CREATIVES)), json.optInt(AdConstants.KEY_APP_TYPE),
                json.optString(AdConstants.KEY_CALL_TO_ACTION));
        impressionUrl = json.optString(AdConstants.KEY_IMPRESSION_URL);
        clickUrl = json.optString(AdConstants.KEY_CLICK_URL);
        requestId = json.optString(AdConstants.KEY_REQUEST_ID);
        sourceId = json.optString(AdConstants.KEY_SOURCE_ID);
        // Only exactly 1 turns the badge on; 0, 2 or a missing key give false.
        adChoices = json.optInt(AdConstants.KEY_AD_CHOICES) == 1;
    }

    /**
     * Maps each key of the creatives object to the strings of its array. A key whose value is not
     * an array maps to an empty list, so {"icon":["a","b"],"x":5} gives icon→[a,b] and x→[]. A
     * null object gives an empty map.
     */
    private static Map<String, List<String>> parseCreatives(JSONObject json) {
        Map<String, List<String>> creatives = new HashMap<String, List<String>>();
        if (json == null) {
            return creatives;
        }
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            JSONArray urls = json.optJSONArray(key);
            List<String> list = new ArrayList<String>();
            for (int i = 0; urls != null && i < urls.length(); i++) {
                list.add(urls.optString(i));
            }
            creatives.put(key, list);
        }
        return creatives;
    }

    /** The ad's call-to-action text, or the default one when it has none. */
    public static String getCallToAction(Ad ad) {
        // A null ad and an empty text both fall back to the default.
        if (ad == null || TextUtils.isEmpty(ad.getAdCallToAction())) {
            return AdConstants.DEFAULT_CALL_TO_ACTION;
        }
        return ad.getAdCallToAction();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(impressionUrl);
        dest.writeString(clickUrl);
        dest.writeString(requestId);
        dest.writeString(sourceId);
        dest.writeInt(adChoices ? 1 : 0);
    }

    public static final Parcelable.Creator<AdData> CREATOR = new Parcelable.Creator<AdData>() {
        @Override
        public AdData createFromParcel(Parcel source) {
            // The Ad part must be read first because writeToParcel wrote it first through super.
            AdData data = new AdData(Ad.CREATOR.createFromParcel(source));
            data.impressionUrl = source.readString();
            data.clickUrl = source.readString();
            data.requestId = source.readString();
            data.sourceId = source.readString();
            data.adChoices = source.readInt() == 1;
            return data;
        }

        @Override
        public AdData[] newArray(int size) {
            return new AdData[size];
        }
    };
}
