package com.obrivio.impl.model;

import com.obrivio.impl.AdConstants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The link of one ad: its key (the ad id), the package code, the resolved link (content) and an
 * extra text. The attachment rides along in memory only and is not part of the string form.
 */
public final class AdParams {
    public String key;
    public String code;
    public String content;
    public String extra;
    public Object attachment;
    public long time;

    public AdParams(String key, String code, String content, String extra, Object attachment) {
        this.key = key;
        this.code = code;
        this.content = content;
        this.extra = extra;
        this.attachment = attachment;
        this.time = System.currentTimeMillis();
    }

    /** Reads the string form written by {@link #toString()}; bad text leaves the fields empty. */
    public AdParams(String text) {
        try {
            JSONObject json = new JSONObject(text);
            key = json.optString(AdConstants.KEY_AD_ID, null);
            code = json.optString(AdConstants.KEY_CODE, null);
            content = json.optString(AdConstants.KEY_LINK, null);
            extra = json.optString(AdConstants.KEY_EXTRA_INFO, null);
            time = json.optLong(AdConstants.KEY_TIME);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public boolean isExpired() {
        return System.currentTimeMillis() - time > AdConstants.PARAMS_TTL;
    }

    @Override
    public String toString() {
        try {
            return new JSONObject().put(AdConstants.KEY_AD_ID, key).put(AdConstants.KEY_CODE, code)
                    .put(AdConstants.KEY_LINK, content).put(AdConstants.KEY_EXTRA_INFO, extra)
                    .put(AdConstants.KEY_TIME, time).toString();
        } catch (JSONException e) {
            return "";
        }
    }
}
