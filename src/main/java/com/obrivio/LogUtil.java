package com.obrivio;

import android.content.Context;
import android.widget.Toast;

/**
 * Debug output of the SDK.
 */
public final class LogUtil {

    private LogUtil() {
    }

    /** Shows the message as a toast, only when {@link ObrivioConfig#DEBUG} is on. */
    public static void showToast(Context context, String msg) {
        if (ObrivioConfig.DEBUG && context != null) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }
}
