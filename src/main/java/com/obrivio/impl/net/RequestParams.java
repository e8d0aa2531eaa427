package com.obrivio.impl.net;

import android.content.Context;
import android.text.TextUtils;

import com.obrivio.impl.AdConstants;

import java.util.Map;

/**
 * Parameters of an ad request for one placement: the device parameters plus the placement and the
 * creative size and count asked for.
 */
public final class RequestParams {
    private final Context context;
    private final String placementId;
    public String creativeSize;
    public int creativeCount;

    public RequestParams(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public Map<String, String> build() {
        Map<String, String> map = new com.obrivio.impl.store.RequestParams(
                com.obrivio.impl.store.RequestParams.RequestType.NATIVE, context).getParams();
        map.put(AdConstants.PARAM_PLACEMENT_ID, placementId);
        if (!TextUtils.isEmpty(creativeSize)) {
            map.put(AdConstants.PARAM_CREATIVE_SIZE, creativeSize);
        }
        if (creativeCount > 0) {
            map.put(AdConstants.PARAM_CREATIVE_COUNT, String.valueOf(creativeCount));
        }
        return map;
    }

    /** The server address of the path. */
    public static String prefixed(String path) {
        return AdConstants.SERVER_BASE + path;
    }
}
