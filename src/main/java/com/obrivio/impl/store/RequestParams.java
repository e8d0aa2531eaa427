/*
 * Builds the request for one ad endpoint. The type's value is the path, and the body combines
 * stored settings from PrefsStore, device and app facts from CreativeJoiner and DisplayUtils, and
 * the server config from ConfigManager. getParams returns every field as a flat string map, adding
 * the ad count and app info for all types but SCENECONFIG, and a keyword when one is set.
 * getEncryptedParams instead nests device fields and options in JSON, encrypts and encodes it, and
 * adds a signature. Each call reads fresh values, including the current time.
 */
package com.obrivio.impl.store;

import android.content.Context;
import android.text.TextUtils;

import com.obrivio.util.CreativeJoiner;
import com.obrivio.impl.AdConstants;
import com.obrivio.impl.RootChecker;
import com.obrivio.impl.config.ConfigManager;
import com.obrivio.impl.config.ServerConfig;
import com.obrivio.impl.model.AppInfoStore;
import com.obrivio.impl.net.AdRequest;
import com.obrivio.impl.net.ParamKeys;
import com.obrivio.impl.net.UpdateChecker;
import com.obrivio.impl.stats.crypto.Cipher;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class RequestParams implements AdRequest{
	/**
	 * Each constant carries the string used as the request path, and toString returns that same
	 * string.
	 */
	public static enum RequestType {
		NATIVE(AdConstants.TYPE_NATIVE),
		REALTIME(AdConstants.TYPE_REALTIME),
		OEM(AdConstants.TYPE_OEM),
		SCENECONFIG(AdConstants.TYPE_SCENECONFIG),
		LOCALRECOMEND(AdConstants.TYPE_LOCALRECOMEND),
		NATIVE_NEW(AdConstants.TYPE_NATIVE_NEW);
		
		public String value;
		
		private RequestType(String value) {
			this.value = value;
		}
		
		@Override
		public final String toString() {
			return this.value;
		}
	}
	
	private static final String SDK_TYPE_KEY = AdConstants.PARAM_SDK_TYPE;
    private static final String TIME_KEY = AdConstants.PARAM_TIME;
    private static final String APP_KEY_FIELD = AdConstants.PARAM_APP_KEY;
	private static final String CHANNEL_FIELD = AdConstants.PARAM_CHANNEL;
	private static final String DEVICE_ID_FIELD = AdConstants.PARAM_DEVICE_ID;
	private static final String IMEI_FIELD = AdConstants.PARAM_IMEI;
	private static final String ANDROID_ID_FIELD = AdConstants.PARAM_ANDROID_ID;
	private static final String MAC_FIELD = AdConstants.PARAM_MAC;
	private static final String LANGUAGE_FIELD = AdConstants.PARAM_LANGUAGE;
	private static final String OS_VERSION_FIELD = AdConstants.PARAM_OS_VERSION;
	private static final String OS_API_FIELD = AdConstants.PARAM_OS_API;
	private static final String CARRIER_FIELD = AdConstants.PARAM_CARRIER;
	private static final String VERSION_CODE_FIELD = AdConstants.PARAM_VERSION_CODE;
	private static final String NETWORK_FIELD = AdConstants.PARAM_NETWORK;
	private static final String PRODUCT_FIELD = AdConstants.PARAM_PRODUCT;
	private static final String SDK_VERSION_FIELD = AdConstants.PARAM_SDK_VERSION;
	private static final String OPERATOR_FIELD = AdConstants.PARAM_OPERATOR;
	private static final String SIM_FIELD = AdConstants.PARAM_SIM;
	private static final String DENSITY_FIELD = AdConstants.PARAM_DENSITY;
	private static final String WIDTH_FIELD = AdConstants.PARAM_WIDTH;
	private static final String HEIGHT_FIELD = AdConstants.PARAM_HEIGHT;
	private static final String CPU_ABI_FIELD = AdConstants.PARAM_CPU_ABI;
	private static final String CPU_COUNT_FIELD = AdConstants.PARAM_CPU_COUNT;
	private static final String MANUFACTURER_FIELD = AdConstants.PARAM_MANUFACTURER;
	private static final String MODEL_FIELD = AdConstants.PARAM_MODEL;
	
	private static final String ROOTED_FIELD = AdConstants.PARAM_ROOTED;
	private static final String EMULATOR_FIELD = AdConstants.PARAM_EMULATOR;
	private static final String AD_CONFIG_FIELD = AdConstants.PARAM_AD_CONFIG;
	private static final String DEVICE_TYPE_FIELD = AdConstants.PARAM_DEVICE_TYPE;
	private static final String KEYWORD_FIELD = AdConstants.PARAM_KEYWORD;
	private static final String ADS_NUM_FIELD = AdConstants.PARAM_ADS_NUM;
	private static final String CACHE_KEY_FIELD = AdConstants.PARAM_CACHE_KEY;
	
	private Context context;
	/**
	 * Public fields set after construction; getParams reads keyword when building the map.
	 */
	public RequestType type;
	public String keyword;
	public String adUnitId;
	
	
	/**
	 * The context is kept as given, not converted to the application context, and every lookup
	 * uses it.
	 */
	public RequestParams(RequestType type,Context context) {
		this.type = type;
		this.context = context;
	}
	
	@Override
	public String getPath() {
		return type.value;
	}
	
	@Override
	public  Map<String, String> getParams() {
		Map<String,String> map = new HashMap<String, String>();
		// Fixed values are sent as strings here, while buildDeviceParams sends the same numbers as
		// JSON ints.
		map.put(SDK_TYPE_KEY, "8");
		// The timestamp is taken on each call, so two calls yield different maps.
		map.put(TIME_KEY, String.valueOf(System.currentTimeMillis()));
		map.put(APP_KEY_FIELD,PrefsStore.getAppKey(context));
		map.put(CHANNEL_FIELD, PrefsStore.getChannel(context));
		map.put(DEVICE_ID_FIELD, DisplayUtils.getDeviceId(context));
		map.put(IMEI_FIELD, CreativeJoiner.getImei(context));
		map.put(ANDROID_ID_FIELD, CreativeJoiner.getAndroidId(context));
		map.put(MAC_FIELD, CreativeJoiner.getMac(context));
		map.put(LANGUAGE_FIELD, CreativeJoiner.getLanguage());
		map.put(OS_VERSION_FIELD, android.os.Build.VERSION.RELEASE);
		map.put(OS_API_FIELD,String.valueOf(android.os.Build.VERSION.SDK_INT));
		map.put(VERSION_CODE_FIELD, String.valueOf(CreativeJoiner.getVersionCode(context)));
		map.put(NETWORK_FIELD, CreativeJoiner.getNetworkType(context));
		map.put(CARRIER_FIELD, CreativeJoiner.getCarrier(context));
		map.put(PRODUCT_FIELD, ConfigKey.PRODUCT_ID);
		map.put(SDK_VERSION_FIELD,"910");
		map.put(OPERATOR_FIELD, CreativeJoiner.getOperator(context));
		map.put(SIM_FIELD, CreativeJoiner.getSimInfo(context));
		map.put(DENSITY_FIELD, String.valueOf(CreativeJoiner.getDensity()));
        map.put(WIDTH_FIELD, String.valueOf(CreativeJoiner.getScreenWidth(context)));
        map.put(HEIGHT_FIELD, String.valueOf(CreativeJoiner.getScreenHeight(context)));
        map.put(CPU_ABI_FIELD, CreativeJoiner.getCpuAbi());
        map.put(CPU_COUNT_FIELD, String.valueOf(CreativeJoiner.getCpuCount()));
        map.put(MANUFACTURER_FIELD, CreativeJoiner.getManufacturer());
        map.put(MODEL_FIELD, CreativeJoiner.getModel());
        // Booleans become "true" or "false" here, whereas buildDeviceParams sends 1 or 0.
        map.put(ROOTED_FIELD,String.valueOf(RootChecker.isRooted()));
        boolean emu = DisplayUtils.isEmulator(context,DisplayUtils.EMULATOR_FEATURES);
        map.put(EMULATOR_FIELD,String.valueOf(emu));
        map.put(DEVICE_TYPE_FIELD, DisplayUtils.getDeviceType(context));
        
        // SCENECONFIG requests leave out the ad count and app info; every other type includes
        // them.
        if (type != RequestType.SCENECONFIG) {
        	map.put(ADS_NUM_FIELD, String.valueOf(PrefsStore.getAdsNum(context)));
        	map.put(AD_CONFIG_FIELD, AppInfoStore.getAppInfoJson());
        }
        
        // Added only when non-empty, so a null or empty keyword sends no keyword field at all.
        if (!TextUtils.isEmpty(keyword)) {
        	map.put(KEYWORD_FIELD,keyword);
        }
        
        // Runs last, adding the server-config cache key on top of the fields above.
        unpackConfig(map);
        
		return map;
	} 
	
	public  Map<String, String> getEncryptedParams() {
		Map<String,String> map = new HashMap<String, String>();
		try {
			JSONObject param = new JSONObject();
			JSONObject requestParams = buildDeviceParams();
			param.put(AdConstants.BODY_DEVICE, requestParams);
			JSONObject configs = new JSONObject();
			// Read from settings; these are an empty string and 50 when never saved.
			configs.put(AdConstants.BODY_CREATIVES, PrefsStore.getCreatives(context));
			configs.put(AdConstants.BODY_ADS_NUM, PrefsStore.getAdsNum(context));
			configs.put(AdConstants.BODY_MODE, 0);
			String appInfo = AppInfoStore.getAppInfoJson();
			configs.put(AdConstants.BODY_APP_INFO, appInfo);
			param.put(AdConstants.BODY_CONFIG, configs);
			
			// Encrypts the JSON text with a fixed key; a null result is put into the map
			// unencoded, and only a non-null result is encoded from its default-charset bytes.
			String enParam = Cipher.encrypt(param.toString(),AdConstants.ENCRYPT_KEY);
			if (enParam!=null) {
				enParam = DisplayUtils.encode(enParam.getBytes());
			}
			map.put(AdConstants.PARAM_DATA, enParam);
			map.put(AdConstants.PARAM_FORMAT, AdConstants.FORMAT_VALUE);
			// The signature covers the unencrypted JSON with the salt on both sides, not the
			// encrypted data.
			map.put(AdConstants.PARAM_SIGN, DisplayUtils.digest(AdConstants.SIGN_SALT+param.toString()+AdConstants.SIGN_SALT));
		}catch(Exception e) {
			e.printStackTrace();
		}
		return map;
	}
	
private JSONObject buildDeviceParams() {
		
		JSONObject param = new JSONObject();
		try {
			param.put(ParamKeys.SDK_TYPE,8);
			param.put(ParamKeys.TIME, System.currentTimeMillis());
			param.put(ParamKeys.APP_KEY, PrefsStore.getAppKey(context));
			param.put(ParamKeys.CHANNEL, PrefsStore.getChannel(context));
			// URLEncoder.encode without a charset uses the platform default encoding; only the
			// device id is URL-encoded here.
			param.put(ParamKeys.DEVICE_ID, URLEncoder.encode(DisplayUtils.getDeviceId(context)));
			param.put(ParamKeys.IMEI, CreativeJoiner.getImei(context));
			param.put(ParamKeys.ANDROID_ID, CreativeJoiner.getAndroidId(context));
			param.put(ParamKeys.MAC, CreativeJoiner.getMac(context));
			param.put(ParamKeys.LANGUAGE, CreativeJoiner.getLanguage());
			param.put(ParamKeys.OS_VERSION, android.os.Build.VERSION.RELEASE);
			param.put(ParamKeys.OS_API, android.os.Build.VERSION.SDK_INT);
			param.put(ParamKeys.VERSION_CODE, CreativeJoiner.getVersionCode(context));
			param.put(ParamKeys.NETWORK, CreativeJoiner.getNetworkType(context));
			param.put(ParamKeys.CARRIER, CreativeJoiner.getCarrier(context));
			param.put(ParamKeys.PRODUCT, ConfigKey.PRODUCT_ID);
			param.put(ParamKeys.SDK_VERSION, 910);
			param.put(ParamKeys.OPERATOR, CreativeJoiner.getOperator(context));
			param.put(ParamKeys.SIM, CreativeJoiner.getSimInfo(context));
			param.put(ParamKeys.DENSITY, CreativeJoiner.getDensity());
			param.put(ParamKeys.WIDTH, CreativeJoiner.getScreenWidth(context));
			param.put(ParamKeys.HEIGHT, CreativeJoiner.getScreenHeight(context));
			param.put(ParamKeys.CPU_ABI, CreativeJoiner.getCpuAbi());
			param.put(ParamKeys.CPU_COUNT, CreativeJoiner.getCpuCount());
			param.put(ParamKeys.MANUFACTURER, CreativeJoiner.getManufacturer());
			param.put(ParamKeys.MODEL, CreativeJoiner.getModel());
			param.put(ParamKeys.ROOTED, RootChecker.isRooted()?1:0);
	        boolean emu = DisplayUtils.isEmulator(context, DisplayUtils.EMULATOR_FEATURES);
	        param.put(ParamKeys.EMULATOR, emu?1:0);
	        param.put(ParamKeys.DEVICE_TYPE, DisplayUtils.getDeviceType(context));
	        // org.json removes the mapping when put is given null, so APP_INFO is absent from the
	        // output.
	        param.put(ParamKeys.APP_INFO, null);
	        
	        param.put(ParamKeys.APP_INFO_DIGEST, AdConstants.APP_INFO_DIGEST_VALUE);
	        param.put(ParamKeys.DEVICE_EXTRA, DisplayUtils.getDeviceExtra(context));
	        
	        
	        //设置缓存KEY
	        ServerConfig sc = ConfigManager.getInstance(context).getConfig();
	        // The cache key is included only after the server config has loaded; otherwise the
	        // field is omitted.
	        if (sc.loaded) {
	        	param.put(ParamKeys.CACHE_KEY, sc.cacheKey);
	        }
	        
	        //设置广告更新时间
	        param.put(AdConstants.UPDATE_TIME_KEY, UpdateChecker.getStoredTimestamp(context));
	        
	        //设置签名信息
	        param.put(AdConstants.SIGNATURE_KEY, DisplayUtils.getSignature(context,null));
	        
		}catch (Throwable tr){
			tr.printStackTrace();
		}
		return param;
	}
	
	private void unpackConfig(Map<String,String> map) {
		
		// Applies the same loaded-config rule as buildDeviceParams to the string map.
		ServerConfig sc = ConfigManager.getInstance(context).getConfig();
        if (sc.loaded) {
        	//配置中的缓存KEY
        	map.put(CACHE_KEY_FIELD, sc.cacheKey);
        }
	}
}
