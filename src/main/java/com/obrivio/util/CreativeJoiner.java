/*
 * Collects stateless static helpers: a joiner for creative size strings, accessors for two private
 * preference files, and readers of app, device, network, telephony and display facts. Each call
 * asks the platform again. Readers wrapped in try return 0, false or an empty string when the
 * platform call throws, so callers get a value instead of an exception.
 */
package com.obrivio.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.obrivio.impl.AdConstants;
import com.obrivio.impl.store.DisplayUtils;

import java.util.Locale;

/**
 * Creative-size joining, preference files and device readers. Each reader catches what the
 * platform may refuse and answers an empty value instead.
 */
public final class CreativeJoiner {

    private CreativeJoiner() {
    }

    /** Joins creative sizes with commas, skipping empty ones; null for none. */
    public static String join(String... creatives) {
        if (creatives == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (String c : creatives) {
            if (TextUtils.isEmpty(c)) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(c);
        }
        // Example: join("1200x627", "", null, "320x200") skips the empty and null entries and
        // gives "1200x627,320x200"; join("", null) gives null, not "".
        return sb.length() == 0 ? null : sb.toString();
    }

    /** Whether a network connection is up. */
    public static boolean isAvailable(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            // With no active network, info is null, and that counts as disconnected.
            return info != null && info.isConnected();
        } catch (Throwable t) {
            return false;
        }
    }

    public static SharedPreferences getPrefs(String name, Context context) {
        // MODE_PRIVATE limits the file to this app.
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static SharedPreferences getCounterPrefs(Context context) {
        return getPrefs(AdConstants.PREFS_COUNTER, context);
    }

    public static SharedPreferences getSettingsPrefs(Context context) {
        return getPrefs(AdConstants.PREFS_SETTINGS, context);
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Throwable t) {
            // 0 means an unknown version when the package lookup fails.
            return 0;
        }
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getImei(Context context) {
        // Device identifiers of the phone are not readable by apps from Android 10 on.
        return "";
    }

    public static String getAndroidId(Context context) {
        try {
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // A null from the settings provider becomes "", so callers never have to check for
            // null.
            return id == null ? "" : id;
        } catch (Throwable t) {
            return "";
        }
    }

    public static String getAdvertisingId(Context context) {
        return DisplayUtils.getDeviceId(context);
    }

    public static String getMac(Context context) {
        // The platform answers a fixed placeholder MAC address from Android 6 on.
        return "";
    }

    public static String getLanguage() {
        return Locale.getDefault().toString();
    }

    public static String getNetworkType(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                // The result is "none", "wifi" or "mobile"; any connected type other than Wi-Fi
                // reports "mobile", and "" appears only when the lookup throws.
                return "none";
            }
            return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
        } catch (Throwable t) {
            return "";
        }
    }

    private static TelephonyManager telephony(Context context) {
        // There is no try here; each caller wraps this lookup, so a missing service ends up as
        // that caller's "" answer.
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public static String getCarrier(Context context) {
        try {
            String name = telephony(context).getNetworkOperatorName();
            return name == null ? "" : name;
        } catch (Throwable t) {
            return "";
        }
    }

    public static String getOperator(Context context) {
        try {
            String op = telephony(context).getNetworkOperator();
            return op == null ? "" : op;
        } catch (Throwable t) {
            return "";
        }
    }

    public static String getSimInfo(Context context) {
        try {
            // Returns the TelephonyManager SIM state constant as a decimal string, for example "5"
            // for SIM_STATE_READY.
            return String.valueOf(telephony(context).getSimState());
        } catch (Throwable t) {
            return "";
        }
    }

    public static float getDensity() {
        // Reads the system resources' metrics, so no context is needed, and any per-context
        // override is not reflected.
        return Resources.getSystem().getDisplayMetrics().density;
    }

    public static int getScreenWidth(Context context) {
        // Takes index 0 of the array from DisplayUtils.getScreenSize as the width and index 1 as
        // the height; each call reads the size again.
        return DisplayUtils.getScreenSize(context)[0];
    }

    public static int getScreenHeight(Context context) {
        return DisplayUtils.getScreenSize(context)[1];
    }

    public static String getCpuAbi() {
        String[] abis = Build.SUPPORTED_ABIS;
        // SUPPORTED_ABIS lists ABIs in order of preference, so the first is the primary one; an
        // empty array gives "".
        return abis != null && abis.length > 0 ? abis[0] : "";
    }

    public static int getCpuCount() {
        // Counts the processors available to the JVM right now.
        return Runtime.getRuntime().availableProcessors();
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getModel() {
        return Build.MODEL;
    }
}
