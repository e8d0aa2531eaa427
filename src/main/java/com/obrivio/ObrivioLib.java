/*
 * Static entry points into the SDK. init hands the key and optional config to AdManager, then
 * checks that the app's manifest declares the SDK's activity and broadcast receiver, logging an
 * error with a stack trace for each one missing. load and clean forward to AdManager, and the
 * version and name getters return fixed values.
 */
package com.obrivio;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;

import com.obrivio.impl.AdConstants;
import com.obrivio.impl.manager.AdManager;
import com.obrivio.impl.store.ConfigKey;

public class ObrivioLib {

    private final static String TAG = AdConstants.LOG_TAG;

    /**
     * 请求广告前应先调用否者请求广告失败收不到任何回调
     *
     * @param context applicationContext
     * @param appKey  应用标识
     */

    public static void init(Context context, String appKey) {
        init(context, appKey, null);
    }

    /**
     * 请求广告前应先调用否者请求广告失败收不到任何回调
     *
     * @param context applicationContext
     * @param appKey  应用标识
     * @param config       广告配置信息
     */
    public static void init(Context context, String appKey, BatAdConfig config) {
        AdManager.init(context, appKey, config);
        // The check runs after AdManager.init, so a missing declaration is logged but does not
        // stop initialisation.
        checkManifestDeclarations(context);
    }

    /**
     * An error thrown by either lookup counts as the component being absent.
     */
    private static boolean checkManifestDeclarations(Context context) {
        PackageManager pm = context.getPackageManager();
        boolean activityExists = false;
        boolean receiverExists = false;

        // check for ObriVioActivity in the AndroidManifest.xml file
        try {
            // An explicit intent for this class resolves only when the manifest declares the
            // activity, so null means it is not declared.
            Intent intent = new Intent(context, ObriVioActivity.class);
            ResolveInfo resolveInfo = pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (resolveInfo != null) {
                activityExists = true;
            }
        } catch (Throwable e) {
            // resolveActivity may throw unexpected exceptions
        }

        if (!activityExists) {
            // The new Exception is never thrown; it only attaches a message and a stack trace to
            // the log entry.
            Log.e(TAG, AdConstants.ACTIVITY_MISSING_MSG + activityExists, new Exception(AdConstants.ACTIVITY_MISSING_PREFIX + ObriVioActivity.class.getName() + AdConstants.ACTIVITY_MISSING_SUFFIX));
        }

        // check for ObriVioBroadcastReceiver in the AndroidManifest.xml file
        try {
            ComponentName component = new ComponentName(context, ObriVioBroadcastReceiver.class);
            // getReceiverInfo throws NameNotFoundException for an undeclared receiver, and the
            // catch leaves receiverExists false.
            ActivityInfo componentInfo = pm.getReceiverInfo(component, PackageManager.MATCH_DEFAULT_ONLY);
            if (componentInfo != null) {
                receiverExists = true;
            }
        } catch (Throwable e) {
            // getReceiverInfo may throw unexpected exceptions
        }

        if (!receiverExists) {
            Log.e(TAG, AdConstants.RECEIVER_MISSING_MSG + receiverExists, new Exception(AdConstants.RECEIVER_MISSING_PREFIX + ObriVioBroadcastReceiver.class.getName() + AdConstants.RECEIVER_MISSING_SUFFIX));
        }

        // Only the receiver result is returned; the activity result is only logged.
        return receiverExists;
    }


    /**
     * 加载广告
     */
    public static void load(BatAdBuild adBuild) {
        AdManager.loadAd(adBuild);
    }

    /**
     * 回收资源
     *
     * @param context 调用者的context
     */
    public static void clean(Context context) {
        AdManager.release(context);
    }


    /**
     * 获取sdk版本
     */
    public static int getSdkVersion() {
        return 910;
    }

    /**
     * 获取sdk名称
     */
    public static String getSdkName() {
        return ConfigKey.SDK_NAME;
    }

}
