/*
 * Wraps the SDK's SharedPreferences files. Most are opened by name through CreativeJoiner,
 * settings through CreativeJoiner.getSettingsPrefs, and the config value and config time files
 * straight from Context. It stores the app key and config options, the last server response
 * prefixed by its load time, and ad entries by cache key with their ad ids in the stat file. It
 * also keeps sync and config timestamps, a download retry count, and a recent-load check.
 * AdCacheManager reads the cache and stat files at start and writes entries through saveAdEntry;
 * each write here uses commit.
 */
package com.obrivio.impl.store;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import com.obrivio.BatAdConfig;
import com.obrivio.util.CreativeJoiner;
import com.obrivio.impl.AdConstants;
import com.obrivio.impl.model.AdBatch;
import com.obrivio.impl.model.AdEntry;

import org.json.JSONObject;

/**广告缓存数据存取
 */
public final class PrefsStore {
    /**
     * Unlike the other key names, this one is not final.
     */
    private static String APP_KEY = AdConstants.KEY_APP_KEY;
    
    /* 上次请求记录的存储项 */
    private final static String SYNC_PREFS = AdConstants.PREFS_SYNC;
    
    /* 广告数据缓存 */
	private final static String AD_PREFS = AdConstants.PREFS_AD;
	
	/* 文件缓存，key为每个广告的cacheKey */
	private final static String CACHE_PREFS = AdConstants.PREFS_CACHE;
	
	private final static String STAT_PREFS = AdConstants.PREFS_STAT;
    
    private final static String SYNC_TIME_PREFS = AdConstants.PREFS_SYNC_TIME;
    
    private final static String CONFIG_PREFS = AdConstants.PREFS_CONFIG;
    
    private final static String CONFIG_TIME_PREFS = AdConstants.PREFS_CONFIG_TIME;
    
    private final static String LAST_REQUEST_KEY = AdConstants.KEY_LAST_REQUEST;
    
    private final static String SYNC_TIME_KEY = AdConstants.KEY_SYNC_TIME;
    
    private final static String CONFIG_VALUE_KEY = AdConstants.KEY_CONFIG_VALUE;
    
    
    private final static String CHANNEL_KEY = AdConstants.KEY_CHANNEL;
    private final static String ADS_NUM_KEY = AdConstants.KEY_ADS_NUM;
    private final static String DOWNLOAD_TYPE_KEY = AdConstants.KEY_DOWNLOAD_TYPE;
    private final static String CREATIVES_KEY = AdConstants.KEY_CREATIVES;
    private final static String CONFIG_VERSION_KEY = AdConstants.KEY_CONFIG_VERSION;
    
    private final static String DOWNLOAD_RETRY_KEY = AdConstants.KEY_DOWNLOAD_RETRY;
    
    public final static String LOADED_PREFS = AdConstants.LOADED_PREFS;
    public final static String LOADED_TIME_KEY = AdConstants.LOADED_TIME_KEY;
    public final static String COUNT_KEY = AdConstants.KEY_COUNT;
    public final static String LAST_TIME_KEY = AdConstants.KEY_LAST_TIME;

    
	public static SharedPreferences getAdPrefs(Context context) {
		return CreativeJoiner.getPrefs(AD_PREFS, context);
	}
    
	public static SharedPreferences getCachePrefs(Context context) {
		return CreativeJoiner.getPrefs(CACHE_PREFS, context);
	}
	
	public static SharedPreferences getStatPrefs(Context context) {
		return CreativeJoiner.getPrefs(STAT_PREFS, context);
	}
	
    /** 获取上次保存的请求记录
     * 存储格式为13位时间 + 广告key
     * @return 无记录或解析失败时为 null
     */
  	public static AdBatch getLastRequest(Context context) {
  		// The empty default makes a missing record return null on the next line.
  		String record = CreativeJoiner.getPrefs(SYNC_PREFS, context).getString(LAST_REQUEST_KEY, "");
  		if (TextUtils.isEmpty(record)) return null;
  		try {
  		// The first 13 characters are the load time and the rest is the batch, e.g.
  		// "1234567890123{...}" gives time 1234567890123 and batch "{...}". A shorter string or a
  		// non-numeric prefix returns null.
  		return new AdBatch(record.substring(13),Long.valueOf(record.substring(0, 13)));
  		} catch(Exception e) {
			e.printStackTrace();
		}
		return null;
  	}
  	
	public static void saveConfig(Context context, String appKey, BatAdConfig config) {
		SharedPreferences sp = CreativeJoiner.getSettingsPrefs(context);
		Editor editor = sp.edit();
		// Only non-empty strings and positive or non-null numbers are written, so a missing option
		// leaves the previously stored value in place.
		if (!TextUtils.isEmpty(appKey)) {
			editor.putString(APP_KEY, appKey);
		}
		if (config!=null){
			if (!TextUtils.isEmpty(config.getChannel()))
				editor.putString(CHANNEL_KEY, config.getChannel());
			if (config.getAdsNum()>0)
				editor.putInt(ADS_NUM_KEY, config.getAdsNum());
			if (null!=config.getDownloadType())
				editor.putInt(DOWNLOAD_TYPE_KEY, config.getDownloadType().intValue());
			if(!TextUtils.isEmpty(config.getCreatives())){
				editor.putString(CREATIVES_KEY, config.getCreatives());
			}
		}
		if (context != null) {
			SharedPreferences prefs = CreativeJoiner.getSettingsPrefs(context);
			int configVersion = prefs.getInt(CONFIG_VERSION_KEY, 0);
			// The version code is recorded only while the stored value is still 0, giving
			// isConfigChanged a baseline; this commit happens before the editor's commit below,
			// and the two touch different keys.
			if (configVersion == 0) {
				int versionCode = CreativeJoiner.getVersionCode(context);
				prefs.edit()
				     .putInt(CONFIG_VERSION_KEY, versionCode).commit();
			}
		}
		
		editor.commit();
	}
	
  	public static void saveRequestRecord(Context context, String response, long loadTime) {
  		// An empty response leaves the previous record untouched.
  		if (TextUtils.isEmpty(response)) return;
  		Editor editor = CreativeJoiner.getPrefs(SYNC_PREFS, context).edit();
  		// getLastRequest reads this back and assumes loadTime prints as exactly 13 digits.
  		editor.putString(LAST_REQUEST_KEY, loadTime+response);
  		editor.commit();
  	}
  	
  	public static void saveAdEntry(Context context, AdEntry entry) {
  		// Both the cache file and the stat file are written; the stat value is always empty,
  		// matching what AdCacheManager.saveAd puts in pendingKeys.
  		if (entry == null
  			|| context == null
  			|| TextUtils.isEmpty(entry.adId) 
  			|| TextUtils.isEmpty(entry.cacheKey)) return;
  		
		Editor editor = CreativeJoiner.getPrefs(CACHE_PREFS, context).edit();
	    // entry.toString() is the text that AdCacheManager later passes to new AdEntry(String)
	    // when loading or reading back.
	    editor.putString(entry.cacheKey, entry.toString());
	    editor.commit();
	    
  		editor = CreativeJoiner.getPrefs(STAT_PREFS, context).edit();
  		editor.putString(entry.adId, "");
	    editor.commit();
  	}
  	
	/**
	 * Lets callers commit an editor they built themselves, as AdCacheManager.run does after its
	 * removals.
	 */
	public static void commit(Editor edit) {
		edit.commit();
	}
  	
  	/**
  	 * Clears only the sync and ad files; cache, stat, settings and config files are kept, and
  	 * BatchLoader is then asked to clear its own cache.
  	 */
  	public static void clearAll(Context context) {
  		Editor editor = CreativeJoiner.getPrefs(SYNC_PREFS, context).edit();
  		editor.clear();
  		editor.commit();
  		
  		editor = CreativeJoiner.getPrefs(AD_PREFS, context).edit();
  		editor.clear();
  		editor.commit();
  		
  		com.obrivio.impl.net.BatchLoader.clearCache();
  	}

	public static String getChannel(Context context) {
		SharedPreferences sp = CreativeJoiner.getSettingsPrefs(context);
		return sp.getString(CHANNEL_KEY, "");
	}
	
	public static int getAdsNum(Context context){
		SharedPreferences sp = CreativeJoiner.getSettingsPrefs(context);
		// Returns 50 when nothing was saved; saveConfig stores only positive counts.
		return sp.getInt(ADS_NUM_KEY,50);
	}
	
	public static String getCreatives(Context context) {
		SharedPreferences sp = CreativeJoiner.getSettingsPrefs(context);
		return sp.getString(CREATIVES_KEY, "");
	}
	
	public static String getAppKey(Context context) {
		SharedPreferences sp = CreativeJoiner.getSettingsPrefs(context);
		return sp.getString(APP_KEY, "");
	}
	
	public static long getLastSyncTime(Context context) {
		SharedPreferences sp = CreativeJoiner.getPrefs(SYNC_TIME_PREFS, context);
		// 0 means no sync recorded; resetSyncTime writes 0 instead of removing the key, so both
		// cases read the same.
		return sp.getLong(SYNC_TIME_KEY,0l);
	}
	
	public static void resetSyncTime(Context context){
		SharedPreferences sp = CreativeJoiner.getPrefs(SYNC_TIME_PREFS, context);
		Editor editor = sp.edit();
		editor.putLong(SYNC_TIME_KEY, 0l);
		editor.commit();
	}
	
	public static void saveConfigValue(Context context, String value) {
		// This file is opened directly rather than through CreativeJoiner.
		SharedPreferences sp = context.getSharedPreferences(CONFIG_PREFS, Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString(CONFIG_VALUE_KEY,value);
		editor.commit();
	}
	
	public static String getConfigValue(Context context){
		SharedPreferences sp = context.getSharedPreferences(CONFIG_PREFS, Context.MODE_PRIVATE);
		// Returns an empty string when no value was saved.
		return sp.getString(CONFIG_VALUE_KEY, "");
	}

	public static void saveConfigTime(Context context,long value){
		SharedPreferences sp = context.getSharedPreferences(CONFIG_TIME_PREFS, Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		// The time uses CONFIG_VALUE_KEY but lives in its own file, so it does not clash with
		// saveConfigValue's string.
		editor.putLong(CONFIG_VALUE_KEY,value);
		editor.commit();
	}
	
	public static long getConfigTime(Context context){
		SharedPreferences sp = context.getSharedPreferences(CONFIG_TIME_PREFS, Context.MODE_PRIVATE);
		return sp.getLong(CONFIG_VALUE_KEY, 0);
	}
	
	public static boolean isConfigChanged(Context context){
		SharedPreferences sp = CreativeJoiner.getSettingsPrefs(context);
		int version = sp.getInt(CONFIG_VERSION_KEY,0);
		int appVersion = CreativeJoiner.getVersionCode(context);
		// Reports a change only once a version was recorded and it differs from the current one:
		// stored 12 with current 13 gives true, and stored 0 gives false.
		return (version!=0&&version!=appVersion);
	}
	
	 public static int getDownloadRetry(Context context) {
		     SharedPreferences sp = null;
		     // Any throwable while reading yields 0, the same as an unsaved count.
		     try {
			    sp = CreativeJoiner.getSettingsPrefs(context);
			    return sp.getInt(DOWNLOAD_RETRY_KEY, 0);
		     }catch(Throwable t) {
			    t.printStackTrace();
		     }
		     return 0;
		 }
		 
		 public static void saveDownloadRetry(Context context, int rty) {
			 SharedPreferences sp = null;
			 try {
			    sp = CreativeJoiner.getSettingsPrefs(context);
				// Failures are printed and swallowed, so the caller cannot tell whether the count
				// was saved.
				sp.edit().putInt(DOWNLOAD_RETRY_KEY, rty).commit();
			 }catch(Throwable t) {
				t.printStackTrace();
			 }
		 }

		 public static boolean isRecentlyLoaded(Context context, String cacheKey) {
		   try {
			   if (context==null || TextUtils.isEmpty(cacheKey)) {
				   return false;
			   }
			   // Each cache key maps to a JSON string holding a load time in milliseconds.
			   String entry = CreativeJoiner.getPrefs(AdConstants.RECENT_PREFS, context).getString(cacheKey, "");
			   if (TextUtils.isEmpty(entry)) {
				   return false;
			   }
			   
			   JSONObject obj = new JSONObject(entry);
			   long loadedTime = obj.optLong(AdConstants.RECENT_TIME_KEY,0l);
			   // 30分钟内
			   if (System.currentTimeMillis()-loadedTime<1800000L) {
				   return true;
			   }
		   }catch(Throwable t) {
			   t.printStackTrace();
		   }
		   return false;
		 } 
}
