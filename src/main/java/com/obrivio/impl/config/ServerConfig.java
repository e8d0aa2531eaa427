package com.obrivio.impl.config;

import com.obrivio.impl.AdConstants;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The server's scene config. Until one has parsed, loaded is false and every other value is
 * off: no quiet hours, no frequency cap, no flags.
 */
public final class ServerConfig {
    public boolean loaded;
    /** Quiet hour ranges, each "start-end" in hours of the day. */
    public List<String> quietHours = new ArrayList<String>();
    public String cacheKey;
    /** Frequency cap window in seconds. */
    public int capWindow;
    /** Loads allowed per window. */
    public int capCount;
    public AdConfig adConfig = new AdConfig(null);

    public ServerConfig() {
    }

    public ServerConfig(String json) throws JSONException {
        JSONObject obj = new JSONObject(json);
        JSONArray hours = obj.optJSONArray(AdConstants.KEY_QUIET_HOURS);
        for (int i = 0; hours != null && i < hours.length(); i++) {
            quietHours.add(hours.getString(i));
        }
        cacheKey = obj.optString(AdConstants.KEY_CACHE_KEY, null);
        capWindow = obj.optInt(AdConstants.KEY_CAP_WINDOW);
        capCount = obj.optInt(AdConstants.KEY_CAP_COUNT);
        adConfig = new AdConfig(obj.optJSONArray(AdConstants.KEY_FLAGS));
        loaded = true;
    }

    public static final class AdConfig {
        private final Set<Integer> enabled = new HashSet<Integer>();

        AdConfig(JSONArray flags) {
            for (int i = 0; flags != null && i < flags.length(); i++) {
                enabled.add(flags.optInt(i));
            }
        }

        public boolean isEnabled(int flag) {
            return enabled.contains(flag);
        }
    }
}
