/*
 * Public entry points of the ad SDK: setup, loading one ad and teardown. init rejects a bad
 * channel or an empty key with a toast, stores the key and config, points the shared
 * AlarmScheduler at a repeating broadcast alarm and starts ConfigManager. Once per process it also
 * starts a session-polling task and, if the manifest lacks the receiver, registers one at runtime.
 * loadAd runs an AdLoader check for a BatAdBuild's placement and, when that passes, builds and
 * loads the ad class matching the build's type. release unregisters the scheduler's receiver,
 * cancels its alarm and drops the scheduler instance.
 */
package com.obrivio.impl.manager;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.obrivio.Ad;
import com.obrivio.AdError;
import com.obrivio.BatAdBuild;
import com.obrivio.BatAdConfig;
import com.obrivio.BatAdType;
import com.obrivio.BatBannerAd;
import com.obrivio.BatInterstitialAd;
import com.obrivio.ObriVioBroadcastReceiver;
import com.obrivio.BatNativeAd;
import com.obrivio.BatRectangleBanner;
import com.obrivio.IAdListener;
import com.obrivio.LogUtil;
import com.obrivio.impl.AdConstants;
import com.obrivio.impl.ReceiverConstants;
import com.obrivio.impl.config.ConfigManager;
import com.obrivio.impl.track.db.SessionMonitor;
import com.obrivio.impl.thread.ThreadPool;
import com.obrivio.impl.net.AdLoader;
import com.obrivio.impl.store.AlarmScheduler;
import com.obrivio.impl.store.AsyncLoader;
import com.obrivio.impl.store.ConfigKey;
import com.obrivio.impl.store.DisplayUtils;
import com.obrivio.impl.store.PrefsStore;
import com.obrivio.listener.NativeAdListener;

import java.util.List;
import java.util.regex.Pattern;

public final class AdManager {
    /**
     * Compiled once; init uses find, so a match anywhere in the channel string rejects the whole
     * config.
     */
    private static final Pattern channelPattern;
    /**
     * Guards the one-time block in init. Only init, which is synchronized on the class, reads or
     * sets it, and nothing here resets it, release included, so that block runs at most once per
     * process.
     */
    private static boolean initialized;

    static {
        initialized = false;
        channelPattern = Pattern.compile(AdConstants.CHANNEL_PATTERN);
    }

    /**
     * Nothing is stored unless both checks pass: a channel matching channelPattern or an empty
     * appKey shows a long toast and returns. Every Throwable is caught and printed, so a failure
     * part way leaves the earlier steps done and the caller sees no exception. Steps outside the
     * one-time block, such as the alarm and ConfigManager.init, run again on every call.
     */
    public static synchronized void init(Context context, String appKey, BatAdConfig batAdConfig) {
        try {
            DisplayUtils.initialize(context);
            if (batAdConfig != null) {
                if (!TextUtils.isEmpty(batAdConfig.getChannel())) {
                    if (channelPattern.matcher(batAdConfig.getChannel()).find()) {
                        Toast.makeText(context, AdConstants.INVALID_CHANNEL_MESSAGE, Toast.LENGTH_LONG).show();
                        return;
                    }
                }
            }
            if (TextUtils.isEmpty(appKey)) {
                Toast.makeText(context, AdConstants.MISSING_KEY_MESSAGE, Toast.LENGTH_LONG).show();
                return;
            }
            String storedKey = PrefsStore.getAppKey(context);
            // Prefs are wiped only when the stored key equals the decoded reserved key, so
            // settings saved under that key don't carry over before saveConfig writes the new key
            // and config.
            if (!TextUtils.isEmpty(storedKey) && storedKey.equals(DisplayUtils.decode(ConfigKey.reservedKey))) {
                PrefsStore.clearAll(context);
            }
            PrefsStore.saveConfig(context, appKey, batAdConfig);
            AsyncLoader.initHandler();
            // init fills the scheduler's pendingIntent field directly; release later reads the
            // same fields to cancel the alarm.
            AlarmScheduler scheduler = AlarmScheduler.getInstance(context);
            // The intent carries only the scheduler's action. The alarm set below first fires now
            // and then repeats every 3.6e6 + random × 7.2e6 ms; a random value of 0.5 gives 7.2e6
            // ms, which is two hours. Inexact repeating lets the system shift each trigger.
            Intent intent = new Intent();
            intent.setAction(AlarmScheduler.alarmAction);
            try {
                // FLAG_IMMUTABLE is given because apps targeting Android 12 or later must give
                // it or FLAG_MUTABLE. With request code 0 and the same
                // action, repeated init calls reuse one PendingIntent. If this throws,
                // pendingIntent keeps its earlier value.
                scheduler.pendingIntent = PendingIntent.getBroadcast(scheduler.appContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            } catch (Exception ignored) {
            }
            // repeats at a random interval between one and three hours
            scheduler.alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), (long) (3.6E06 + Math.random() * 7.2E06), scheduler.pendingIntent);
            ConfigManager.init(context);
            if (!initialized) {
                // monitor is fetched on the calling thread and captured as final, so the pool task
                // can keep passing the same object to pollOnce.
                final SessionMonitor monitor = SessionMonitor.getInstance(context);
                ThreadPool.execute(new Runnable() {
                    @Override
                    public final void run() {
                        // keeps polling until the monitor reports completion
                        while (!SessionMonitor.pollOnce(monitor)) {
                        }
                    }
                });
                // The receiver is registered on the application context, so it outlives the
                // context passed in. Because the filter adds a data scheme, only intents for the
                // two actions whose data URI uses that scheme match. A failure to register is
                // ignored, and initialized still becomes true, so registration is not retried.
                if (!DisplayUtils.isReceiverDeclared(context)) {
                    try {
                        IntentFilter intentFilter = new IntentFilter(ReceiverConstants.ACTION_REPORT);
                        intentFilter.addAction(ReceiverConstants.ACTION_PENDING);
                        intentFilter.addDataScheme(AdConstants.RECEIVER_DATA_SCHEME);
                        context.getApplicationContext().registerReceiver(new ObriVioBroadcastReceiver(), intentFilter);
                    } catch (Throwable ignored) {
                    }
                }
                initialized = true;
            }
            // appKey is non-empty here; the empty case returned earlier.
            if (appKey.equals(DisplayUtils.decode(ConfigKey.reservedKey))) {
                Log.i(AdConstants.RESERVED_KEY_LOG_TAG, AdConstants.RESERVED_KEY_LOG_MESSAGE + DisplayUtils.describe(context));
            } else {
                Log.i(AdConstants.INIT_LOG_TAG, AdConstants.INIT_LOG_MESSAGE + DisplayUtils.describe(context));
            }
            // 910 is the same number that every report record carries from
            // ReportBuilder.appendDeviceInfo.
            LogUtil.showToast(context, AdConstants.VERSION_TOAST_PREFIX + 910);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Null, or any object that is not a BatAdBuild, is ignored with no callback. The ad object is
     * built only inside the CheckListener's onSuccess; a Throwable thrown while setting up the
     * check is printed, not passed to the listener.
     */
    public static void loadAd(Object obj) {
        if (obj != null) {
            try {
                if (obj instanceof BatAdBuild) {
                    final BatAdBuild batAdBuild = (BatAdBuild) obj;
                    new AdLoader(batAdBuild.mContext, batAdBuild.mPlacementId, new AdLoader.CheckListener() {
                        @Override
                        public final void onSuccess() {
                            // The type is compared in turn with interstitial, 320x50 banner,
                            // 300x250 banner and native; a type matching none of them creates
                            // nothing and calls no listener. Each wrapper forwards every callback
                            // but replaces the load-finish argument with the ad object itself.
                            if (batAdBuild.getType() == BatAdType.INTERSTITIAL_320X480.getType()) {
                                final BatInterstitialAd batInterstitialAd = new BatInterstitialAd(batAdBuild.getContext(), batAdBuild);
                                final IAdListener iAdListener = batAdBuild.mAdListener;
                                batInterstitialAd.setAdListener(new IAdListener() {
                                    @Override
                                    public final void onAdLoadFinish(Object obj) {
                                        iAdListener.onAdLoadFinish(batInterstitialAd);
                                    }

                                    @Override
                                    public final void onAdError(AdError adError) {
                                        iAdListener.onAdError(adError);
                                    }

                                    @Override
                                    public final void onAdShowed() {
                                        iAdListener.onAdShowed();
                                    }

                                    @Override
                                    public final void onAdClosed() {
                                        iAdListener.onAdClosed();
                                    }

                                    @Override
                                    public final void onAdClicked() {
                                        iAdListener.onAdClicked();
                                    }
                                });
                                batInterstitialAd.load();
                            } else if (batAdBuild.getType() == BatAdType.Banner.BANNER_320X50.getType()) {
                                final BatBannerAd batBannerAd = new BatBannerAd(batAdBuild.getContext(), batAdBuild);
                                final IAdListener iAdListener = batAdBuild.mAdListener;
                                batBannerAd.setAdListener(new IAdListener() {
                                    @Override
                                    public final void onAdLoadFinish(Object obj) {
                                        iAdListener.onAdLoadFinish(batBannerAd);
                                    }

                                    @Override
                                    public final void onAdError(AdError adError) {
                                        iAdListener.onAdError(adError);
                                    }

                                    @Override
                                    public final void onAdShowed() {
                                        iAdListener.onAdShowed();
                                    }

                                    @Override
                                    public final void onAdClosed() {
                                        iAdListener.onAdClosed();
                                    }

                                    @Override
                                    public final void onAdClicked() {
                                        iAdListener.onAdClicked();
                                    }
                                });
                                batBannerAd.load();
                            } else if (batAdBuild.getType() == BatAdType.Banner.MEDIUM_300X250.getType()) {
                                final BatRectangleBanner batRectangleBanner = new BatRectangleBanner(batAdBuild.getContext(), batAdBuild);
                                final IAdListener iAdListener = batAdBuild.mAdListener;
                                batRectangleBanner.setAdListener(new IAdListener() {
                                    @Override
                                    public final void onAdLoadFinish(Object obj) {
                                        iAdListener.onAdLoadFinish(batRectangleBanner);
                                    }

                                    @Override
                                    public final void onAdError(AdError adError) {
                                        iAdListener.onAdError(adError);
                                    }

                                    @Override
                                    public final void onAdShowed() {
                                        iAdListener.onAdShowed();
                                    }

                                    @Override
                                    public final void onAdClosed() {
                                        iAdListener.onAdClosed();
                                    }

                                    @Override
                                    public final void onAdClicked() {
                                        iAdListener.onAdClicked();
                                    }
                                });
                                batRectangleBanner.load();
                            } else if (batAdBuild.getType() == BatAdType.NATIVE.getType()) {
                                // Unlike the other three, the native ad is built from the
                                // placement id alone and receives the whole build in load. Its
                                // NativeAdListener has no close callback, so onAdClosed is never
                                // forwarded for native ads.
                                final BatNativeAd batNativeAd = new BatNativeAd(batAdBuild.getContext(), batAdBuild.mPlacementId);
                                final IAdListener iAdListener = batAdBuild.mAdListener;
                                batNativeAd.setAdListener(new NativeAdListener() {
                                    @Override
                                    public final void onAdError(AdError adError) {
                                        iAdListener.onAdError(adError);
                                    }

                                    @Override
                                    public final void onAdLoadFinish(List<Ad> list) {
                                        // The loaded list is dropped; the caller receives the
                                        // BatNativeAd, not the individual ads.
                                        iAdListener.onAdLoadFinish(batNativeAd);
                                    }

                                    @Override
                                    public final void onAdClicked() {
                                        iAdListener.onAdClicked();
                                    }

                                    @Override
                                    public final void onAdShowed() {
                                        iAdListener.onAdShowed();
                                    }
                                });
                                batNativeAd.load(batAdBuild);
                            }
                        }

                        @Override
                        public final void onFailure(int code) {
                            if (null != batAdBuild.mAdListener) {
                                if (code == 2) {
                                    batAdBuild.mAdListener.onAdError(AdError.SERVER_ERROR);
                                } else if (code == 3) {
                                    batAdBuild.mAdListener.onAdError(AdError.ILLEGAL_PLACEMENT_ID);
                                } else if (code == 4) {
                                    batAdBuild.mAdListener.onAdError(AdError.REQUEST_FREQUENTLY);
                                }
                            }
                        }
                    }).execute();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The receiver is unregistered only when both appContext and alarmReceiver are set, and the
     * alarm is cancelled only when there is a pendingIntent. Both fields and
     * AlarmScheduler.instance are cleared either way. initialized stays true, so a later init sets
     * the alarm again but not the session task or the runtime receiver.
     */
    public static void release(Context context) {
        try {
            AlarmScheduler instance = AlarmScheduler.getInstance(context);
            if (!(instance.appContext == null || instance.alarmReceiver == null)) {
                instance.appContext.unregisterReceiver(instance.alarmReceiver);
            }
            instance.alarmReceiver = null;
            if (instance.pendingIntent != null) {
                instance.alarmManager.cancel(instance.pendingIntent);
            }
            instance.pendingIntent = null;
            AlarmScheduler.instance = null;
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
