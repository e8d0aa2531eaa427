/*
 * Handles two SDK broadcast actions after making sure AdManager is initialised with the stored app
 * key or, when none is stored, a built-in one. A pending broadcast stores the current time and the
 * intent's package in the static ReceiverConstants.cachedKey. A report broadcast reads that value
 * back, matches the package and records the ad. Any error is caught and printed, so a bad
 * broadcast is dropped.
 */
package com.obrivio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.obrivio.impl.ReceiverConstants;
import com.obrivio.impl.manager.AdManager;
import com.obrivio.impl.record.TimestampRecord;
import com.obrivio.impl.store.ConfigKey;
import com.obrivio.impl.store.DisplayUtils;
import com.obrivio.impl.store.PrefsStore;

/**
 * Sdk广播接收器, 请在AndroidManifest.xml进行注册
 */
public class ObriVioBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        try {
            String action = intent.getAction();
            // Any other action falls through with nothing done.
            if (ReceiverConstants.ACTION_REPORT.equals(action) || ReceiverConstants.ACTION_PENDING.equals(action)) {

                String appKey = PrefsStore.getAppKey(context);
                if (TextUtils.isEmpty(appKey)) {
                    appKey = DisplayUtils.decode(ConfigKey.APP_KEY);
                    AdManager.init(context.getApplicationContext(), appKey, null);
                }

                Uri data = intent.getData();
                if (data != null) {
                    // For a URI such as package:com.example.app this yields com.example.app.
                    final String packageName = data.getSchemeSpecificPart();
                    if (action.equals(ReceiverConstants.ACTION_PENDING)) { // 收到ACTION_PENDING直接保存时间和包名
                        // The static field keeps only the latest pending value, lasts only as long
                        // as the process, and is overwritten by each new pending broadcast.
                        ReceiverConstants.cachedKey = new TimestampRecord(System.currentTimeMillis(), packageName).toString();
                    } else if (action.equals(ReceiverConstants.ACTION_REPORT)) {
                        long now = System.currentTimeMillis();
                        long timestamp = 0;

                        // 获取上次缓存的信息（前13位为时间戳，其后为包名）
                        TimestampRecord tr = null;
                        String cacheKey = ReceiverConstants.cachedKey;
                        // The length check needs at least one character after the 13-character
                        // time; a non-numeric prefix makes Long.valueOf throw, and the outer catch
                        // then skips the recording.
                        if (!TextUtils.isEmpty(cacheKey) && cacheKey.length() >= 14) {
                            tr = new TimestampRecord(Long.valueOf(cacheKey.substring(0, 13)), cacheKey.substring(13));
                        }

                        // A stored value for another package leaves timestamp at 0.
                        if (tr != null && packageName.equals(tr.packageName)) {
                            timestamp = tr.time;
                        }

                        // 判断是否在ACTION_PENDING触发之后30秒之内，两种情况均进行上报
                        if (now - timestamp < 30 * 1000) {
                            ReceiverConstants.recordAd(context, packageName);
                        } else {
                            ReceiverConstants.recordAd(context, packageName);
                        }
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
