/*
 * Parses a JSON ad response. The status comes from the meta object, and the time-to-live, nonce,
 * ad fields and extension URLs come from a payload string that may first be decoded or decrypted.
 * AdData and ExtData are built from nested objects in that payload. Both fields start as empty
 * instances, so callers can read adData and extData without null checks even when parsing stops
 * early.
 */
package com.obrivio.impl.dsp;

import android.text.TextUtils;

import com.obrivio.impl.AdConstants;
import com.obrivio.impl.store.DisplayUtils;
import com.obrivio.impl.stats.crypto.Cipher;

import org.json.JSONException;
import org.json.JSONObject;

public final class AdResponse {

    int status;
    int ttl;
    String nonce;
    public AdData adData = new AdData();
    public ExtData extData = new ExtData();

    public AdResponse(String json) {
        // A null or empty input leaves status and ttl at 0, nonce null, and the default AdData and
        // ExtData in place.
        if (TextUtils.isEmpty(json)) {
            return;
        }

        try {
            JSONObject jsonObj = new JSONObject(json);
            JSONObject meta = jsonObj.optJSONObject(AdConstants.KEY_META);
            if (meta == null) {
                return;
            }
            status = meta.optInt(AdConstants.KEY_STATUS);
            // encode picks how the payload becomes JSON text. 1 runs it through
            // DisplayUtils.decode, 2 decodes and then decrypts it with the payload key, and 0 or
            // any other value uses it as is.
            int encode = meta.optInt(AdConstants.KEY_ENCODE, 0);
            String payload = jsonObj.optString(AdConstants.KEY_PAYLOAD);
            if (encode == 1) {
                payload = DisplayUtils.decode(payload);
            } else if (encode == 2) {
                payload = Cipher.decrypt(DisplayUtils.decode(payload), AdConstants.PAYLOAD_KEY);
            }

            // A JSONException here is caught below after status is already set, so the caller can
            // see a status while adData and extData stay empty.
            JSONObject body = new JSONObject(payload);
            ttl = body.optInt(AdConstants.KEY_TTL);
            nonce = body.optString(AdConstants.KEY_NONCE);
            // When a nested object is missing, the constructor returns early and leaves null
            // strings. A present object with a missing key gives an empty string instead.
            adData = new AdData(body.optJSONObject(AdConstants.KEY_AD_DATA));
            extData = new ExtData(body.optJSONObject(AdConstants.KEY_EXT_DATA));
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public static final class AdData {

        /**
         * 广告标题
         */
        public String title;

        /**
         * 广告 icon
         */
        public String iconUrl;

        /**
         * 点击地址
         */
        public String clickUrl;
        /**
         * 素材类型
         */
        public int type;

        public int delay;

        AdData() {

        }

        AdData(JSONObject payload) {
            if (payload == null) {
                return;
            }

            title = payload.optString(AdConstants.KEY_TITLE);
            clickUrl = payload.optString(AdConstants.KEY_CLICK_URL);
            type = payload.optInt(AdConstants.KEY_TYPE);
            iconUrl = payload.optString(AdConstants.KEY_ICON_URL);
            delay = payload.optInt(AdConstants.KEY_DELAY, 0);
        }

    }

    public static final class ExtData {

        String pixelUrl;

        public String reportUrl;

        ExtData() {

        }

        ExtData(JSONObject data) {
            if (data == null) {
                return;
            }

            pixelUrl = data.optString(AdConstants.KEY_PIXEL_URL);
            reportUrl = data.optString(AdConstants.KEY_REPORT_URL);
        }

    }
}
