/*
 * Keeps ad entries in a process-wide map keyed by cache key, backed by a preferences file, plus a
 * map of ad ids read from the stat preferences. The first getInstance call with a non-null context
 * builds the single instance. That instance loads both files into memory and starts a thread that
 * evicts expired entries from both the map and the cache file. getAd checks memory before the
 * file, and saveAd writes through to memory and, via PrefsStore, to both files.
 */
package com.obrivio.impl.store;

import android.content.Context;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import com.obrivio.impl.model.AdEntry;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**内存级广告缓存
 */
public final class AdCacheManager implements Runnable{
	/**
	 * Static, so every caller shares it; ConcurrentHashMap lets the cleanup thread remove entries
	 * while other threads read or iterate.
	 */
	public static final Map<String, AdEntry> adCache = new ConcurrentHashMap<String, AdEntry>();
	/**
	 * Keys are ad ids; values are whatever the stat file held, and saveAd stores an empty string.
	 */
	public static final Map<String, String> pendingKeys = new ConcurrentHashMap<String, String>();
	
	private static AdCacheManager instance = null;
	public Context appContext;
	
	private AdCacheManager(Context context) {
		this.appContext = context.getApplicationContext();
		// 将缓存文件中的广告数据读入内存
		Map<String, ?> cache = PrefsStore.getCachePrefs(context).getAll();
		for(Map.Entry<String, ?> entry : cache.entrySet()) {
			// String.valueOf turns a non-string preference value into its text instead of failing
			// the cast.
			String adEntry = String.valueOf(entry.getValue());
			AdEntry ae = new AdEntry(adEntry);
			adCache.put(entry.getKey(), ae);
		}
		
		//读取统计缓存中的key到内存
		Map<String, ?> statCache = PrefsStore.getStatPrefs(context).getAll();
		for(Map.Entry<String, ?> entry : statCache.entrySet()) {
			String statValue = String.valueOf(entry.getValue());
			pendingKeys.put(entry.getKey(), statValue);
		}

		// Cleanup starts only after both maps are filled, so it sees the file contents; it runs
		// during construction and may finish before getInstance returns.
		new Thread(this).start();
	}
	
	public static AdCacheManager getInstance(final Context context) {
		// A null context skips creation and returns the current instance, which is null before the
		// first successful call.
		if (instance==null && context!=null) {
			synchronized(adCache) {
				if (instance==null) {
					instance = new AdCacheManager(context);
				}else {
					return instance;
				}
			}
		}
		return instance;
	}
	
	@Override
	public final void run() {
		try {
			Editor prefs = PrefsStore.getCachePrefs(appContext).edit();
			Collection<AdEntry> entries = adCache.values();
			for(AdEntry ae : entries) {
				// Entries with a null cacheKey are skipped, since ConcurrentHashMap rejects null
				// keys.
				if (ae.isExpired() && ae.cacheKey!=null) {
					prefs.remove(ae.cacheKey);
					adCache.remove(ae.cacheKey);
				}
			}
			// All removals reach the file in this single commit.
			PrefsStore.commit(prefs);
		}catch(Throwable t) {
			t.printStackTrace();
		}
	}
	
	public final AdEntry getAd(String cacheKey) {
		  AdEntry ad = adCache.get(cacheKey);
		  if (ad==null) {
			  // A memory miss parses the file value each time; the parsed entry is not put back
			  // into adCache.
			  String adEntry = PrefsStore.getCachePrefs(appContext).getString(cacheKey, null);
			  if (!TextUtils.isEmpty(adEntry)) {
				  ad = new AdEntry(adEntry);
			  }
		  }
		  return ad;
	}
	
	public final void saveAd(final AdEntry ae) {
		// Entries without an ad id or cache key are dropped silently; ae itself must not be null.
		if (appContext!=null
			&& !TextUtils.isEmpty(ae.adId)
			&& !TextUtils.isEmpty(ae.cacheKey)) {

			adCache.put(ae.cacheKey, ae);
			pendingKeys.put(ae.adId, "");
			PrefsStore.saveAdEntry(appContext, ae);
		}
	}

}
