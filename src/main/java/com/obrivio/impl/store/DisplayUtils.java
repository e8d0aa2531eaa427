package com.obrivio.impl.store;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;

import com.obrivio.Ad;
import com.obrivio.ObriVioBroadcastReceiver;
import com.obrivio.impl.AdConstants;
import com.obrivio.impl.model.AdData;
import com.obrivio.impl.model.AdParams;
import com.obrivio.util.CreativeJoiner;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * Screen, device and link helpers, and the protocol's Base64 text codec.
 */
public final class DisplayUtils {

    public static final String[] EMULATOR_FEATURES = {"generic", "emulator", "sdk_gphone", "goldfish", "ranchu", "robolectric"};

    private static final Pattern WEB_LINK = Pattern.compile("^(https?|market)://", Pattern.CASE_INSENSITIVE);

    private DisplayUtils() {
    }

    /** Base64 text to UTF-8 string; null when the text is not Base64. */
    public static String decode(String text) {
        if (text == null) {
            return null;
        }
        try {
            return new String(Base64.decode(text, Base64.DEFAULT), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public static String encode(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    /** MD5 of the text as lower-case hex. */
    public static String digest(String text) {
        try {
            return toHex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            return "";
        }
    }

    /** The bytes as lower-case hex, two digits each. */
    public static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /** Width and height of the screen in pixels, in the current orientation. */
    public static int[] getScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    public static int getOrientation(Context context) {
        return context.getResources().getConfiguration().orientation;
    }

    public static int dip2px(Context context, float dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** The Android id, or else an id made once and kept in the settings. */
    public static String getDeviceId(Context context) {
        String id = CreativeJoiner.getAndroidId(context);
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        SharedPreferences sp = CreativeJoiner.getSettingsPrefs(context);
        id = sp.getString(AdConstants.KEY_DEVICE_ID, null);
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString();
            sp.edit().putString(AdConstants.KEY_DEVICE_ID, id).commit();
        }
        return id;
    }

    public static String getDeviceType(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600 ? "tablet" : "phone";
    }

    public static String getDeviceExtra(Context context) {
        return Build.BRAND + "/" + Build.DEVICE + "/" + Build.HARDWARE;
    }

    public static boolean isEmulator(Context context, String[] features) {
        String build = (Build.FINGERPRINT + " " + Build.MODEL + " " + Build.PRODUCT + " " + Build.HARDWARE).toLowerCase(Locale.US);
        for (String f : features) {
            if (build.contains(f)) {
                return true;
            }
        }
        return false;
    }

    /** MD5 of the first signing certificate of the package (the host's when null); null if unreadable. */
    @SuppressWarnings("deprecation")
    public static String getSignature(Context context, String packageName) {
        try {
            String pkg = packageName == null ? context.getPackageName() : packageName;
            Signature[] signatures = context.getPackageManager().getPackageInfo(pkg, PackageManager.GET_SIGNATURES).signatures;
            if (signatures == null || signatures.length == 0) {
                return null;
            }
            return digest(signatures[0].toCharsString());
        } catch (Throwable t) {
            return null;
        }
    }

    /** Encoded package name and version code of the host, sent in the extra request header. */
    public static String getRequestHeader(Context context) {
        String header = context.getPackageName() + ";" + CreativeJoiner.getVersionCode(context);
        return encode(header.getBytes(StandardCharsets.UTF_8));
    }

    public static String formatTime(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(time));
    }

    /** One line naming the host package, its version and the SDK, for the init log. */
    public static String describe(Context context) {
        return context.getPackageName() + " " + CreativeJoiner.getVersionCode(context) + " " + AdConstants.SDK_NAME + " 910";
    }

    /** Loads the stored ad cache into memory. */
    public static void initialize(Context context) {
        AdCacheManager.getInstance(context);
    }

    public static boolean isReceiverDeclared(Context context) {
        try {
            context.getPackageManager().getReceiverInfo(new ComponentName(context, ObriVioBroadcastReceiver.class), 0);
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    /** The tracking URL with the request, source and campaign ids added as query parameters. */
    public static Uri buildTrackUrl(String url, String requestId, String sourceId, String campId) {
        Uri.Builder builder = Uri.parse(url).buildUpon();
        appendIfSet(builder, AdConstants.PARAM_REQUEST_ID, requestId);
        appendIfSet(builder, AdConstants.PARAM_SOURCE_ID, sourceId);
        appendIfSet(builder, AdConstants.PARAM_CAMP_ID, campId);
        return builder.build();
    }

    private static void appendIfSet(Uri.Builder builder, String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            builder.appendQueryParameter(key, value);
        }
    }

    /** Remembers a placement that has been preloaded. */
    public static void addPlacement(Context context, String placementId) {
        SharedPreferences sp = CreativeJoiner.getSettingsPrefs(context);
        Set<String> placements = new HashSet<String>(sp.getStringSet(AdConstants.KEY_PLACEMENTS, new HashSet<String>()));
        if (placements.add(placementId)) {
            sp.edit().putStringSet(AdConstants.KEY_PLACEMENTS, placements).commit();
        }
    }

    public static boolean hasFallback(String url) {
        return !TextUtils.isEmpty(AdConstants.SERVER_FALLBACK) && url != null && url.startsWith(AdConstants.SERVER_BASE);
    }

    public static String toFallback(String url) {
        return hasFallback(url) ? AdConstants.SERVER_FALLBACK + url.substring(AdConstants.SERVER_BASE.length()) : null;
    }

    /** Opens the link in whatever app handles it; a new task when the context is no Activity. */
    public static void openUrl(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /** Opens the resolved link of the ad, or else the store page of its package. */
    public static void openAd(Activity activity, AdParams params) {
        if (params == null) {
            return;
        }
        if (!TextUtils.isEmpty(params.content) && WEB_LINK.matcher(params.content).find()) {
            openUrl(activity, params.content);
        } else if (!TextUtils.isEmpty(params.code)) {
            openUrl(activity, AdConstants.LINK_PREFIX + params.code);
        }
    }

    /** Whether the ad's reply asks for the AdChoices badge. */
    public static boolean showAdChoices(Ad ad) {
        return ad instanceof AdData && ((AdData) ad).adChoices;
    }
}
