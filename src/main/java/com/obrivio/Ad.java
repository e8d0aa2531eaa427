/*
 * Holds one native feed ad's fields and its creatives map, and carries it between Android
 * components as a Parcelable. writeToParcel writes the twelve scalar fields in a fixed order,
 * followed by a Bundle of creatives. CREATOR.createFromParcel reads them back in that same order
 * and calls the thirteen-argument constructor. The twelve-argument constructor fills in a default
 * call-to-action text and delegates to it. Getters return the fields unchanged, and the creatives
 * map is the same object that was passed to the constructor.
 */
package com.obrivio;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.obrivio.impl.AdConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 原生信息流广告
 *
 */
public class Ad implements Parcelable {

	/** 广告素材类型320x200 */
	public static final String AD_CREATIVE_SIZE_320X200 = AdConstants.CREATIVE_SIZE_320X200;
	/** 广告素材类型480x800 */
	public static final String AD_CREATIVE_SIZE_480x800 = AdConstants.CREATIVE_SIZE_480X800;
	/** 广告素材类型640x100 */
	public static final String AD_CREATIVE_SIZE_640x100 = AdConstants.CREATIVE_SIZE_640X100;
	/** 广告素材类型1200x627 */
	public static final String AD_CREATIVE_SIZE_1200x627 = AdConstants.CREATIVE_SIZE_1200X627;

	/** 应用类型，APP */
	public static final int APP_TYPE_APP = 0x1;
	/** 应用类型，游戏 */
	public static final int APP_TYPE_GAME = 0x2;

	private String campId; // 广告活动Id
	private String packageName; // App包名
	private String icon; // icon图标URL
	private String description; // 广告详情
	private String name; // 广告名
	private String installs; // 安装量
	private String size; // 广告大小
	private String recommendMessage; // 推荐语
	private float rate; // 评分
	private float storeRating; // 商城星级
	/**
	 * Compared against APP_TYPE_APP and APP_TYPE_GAME by callers; no check limits it to those
	 * values when it is assigned.
	 */
	private int appType;
	private String adCallToAction; //按钮文案
	
	/**
	 * 素材类型；转化URL；
	 */
	private Map<String, List<String>> creatives = null ;
	

	/**
	 * Returns 0 because the parcel carries no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Write order here must match the read order in createFromParcel exactly, because a Parcel
		// is read by position. A new field has to be added at the same place in both methods, or
		// every later value is read into the wrong field.
		dest.writeString(campId);
		dest.writeString(packageName);
		dest.writeString(icon);
		dest.writeString(description);
		dest.writeString(name);
		dest.writeString(installs);
		dest.writeString(size);
		dest.writeString(recommendMessage);
		dest.writeFloat(rate);
		dest.writeFloat(storeRating);
		dest.writeInt(appType);
		dest.writeString(adCallToAction);
		// An empty Bundle is written even when creatives is null, so the reader always finds a
		// bundle in this position. After a round trip, a null map therefore comes back as an empty
		// HashMap.
		Bundle bundle = new Bundle();
		if(creatives != null){
			for (Map.Entry<String, List<String>> entry : creatives.entrySet()) {
				// Each list is copied into an ArrayList because Bundle stores string lists only in
				// that form. A null list in the map would make the ArrayList copy constructor
				// throw NullPointerException.
				bundle.putStringArrayList(entry.getKey(), new ArrayList<String>(entry.getValue()));
			}
		}
		dest.writeBundle(bundle);
	}
	
	/**
	 * The platform looks up this static field by name to rebuild Ad instances from a Parcel.
	 */
	public static final Parcelable.Creator<Ad> CREATOR = new Parcelable.Creator<Ad>() {
		@Override
		public final Ad[] newArray(int size) {
			return new Ad[size];
		}

		@Override
		public final Ad createFromParcel(Parcel source) {
			String campId = source.readString();
			String packageName = source.readString();
			String icon = source.readString();
			String description = source.readString();
			String name = source.readString();
			String installs = source.readString();
			String size = source.readString();
			String recommendMessage = source.readString();
			float rate = source.readFloat();
			float storeRating = source.readFloat();
			int appType = source.readInt();
			String calltoaction = source.readString();
			// The bundle is read last, matching where writeToParcel put it, and each of its keys
			// becomes a creative-size key in the map again.
			Bundle bundle = source.readBundle();
			// A fresh HashMap is built here, so the rebuilt Ad never shares a map with the Ad that
			// was written.
			Map<String, List<String>> creatives = new HashMap<String, List<String>>();
			Set<String> keys = bundle.keySet();
			for (String key : keys) {
				creatives.put(key, bundle.getStringArrayList(key));
			}
			// The call-to-action text read from the parcel is passed explicitly, so a round trip
			// keeps the original text instead of the default.
			return new Ad(campId, packageName, icon, description, name, installs, size, recommendMessage, rate, storeRating, creatives, appType, calltoaction);
		}
	};

	public String getCampId() {
		return campId;
	}

	public String getPackageName() {
		return packageName;
	}

	/**
	 * @return 广告icon图标地址
	 */
	public String getIcon() {
		return icon;
	}

	/**
	 * @return 广告详情
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @return 广告名
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return 安装量
	 */
	public String getInstalls() {
		return installs;
	}

	/**
	 * @return 广告大小
	 */
	public String getSize() {
		return size;
	}

	/**
	 * @return 广告评分
	 */
	public float getRate() {
		return rate;
	}

	/**
	 * @return 商城星级
	 */
	public float getStoreRating() {
		return storeRating;
	}

	/**
	 * @return 推荐语
	 */
	public String getRecommendMessage() {
		return recommendMessage;
	}
	
	/**
	 * @return 应用类型，{@link #APP_TYPE_GAME}表示应用类型为游戏，{@link #APP_TYPE_APP}表示应用类为APP
	 */
	public int getAppType(){
		return this.appType;
	}
	
	/**
	 * Returns null when no list is stored for that size, and throws NullPointerException if the Ad
	 * was constructed with a null map.
	 */
	public List<String> getCreatives(String creativeSize) {
		return this.creatives.get(creativeSize);
	}
	
	/**
	 * Returns the stored map itself, so changes made through it show up in this Ad and in the
	 * caller's original map.
	 */
	public Map<String, List<String>> getCreatives() {
		return this.creatives;
	}
	
	/**
	 * @return 广告行动号召
	 */
	public String getAdCallToAction() {
		return adCallToAction;
	}

	public Ad(String campId, String packageName, String icon, String description, String name, String installs,
			String size, String recommendMessage, float rate, float storeRating, Map<String, List<String>> creatives, int appType) {
		// Supplies AdConstants.DEFAULT_CALL_TO_ACTION as the button text.
		this(campId, packageName, icon, description, name, installs, size, recommendMessage, rate, storeRating, creatives, appType, AdConstants.DEFAULT_CALL_TO_ACTION);
	}
	
	public Ad(String campId, String packageName, String icon, String description, String name, String installs,
			String size, String recommendMessage, float rate, float storeRating, Map<String, List<String>> creatives, int appType, String adCallToAction) {
		this.campId = campId;
		this.packageName = packageName;
		this.icon = icon;
		this.description = description;
		this.name = name;
		this.installs = installs;
		this.size = size;
		this.recommendMessage = recommendMessage;
		this.rate = rate;
		this.storeRating = storeRating;
		this.appType = appType;
		// The map is stored by reference, not copied.
		this.creatives = creatives;
		this.adCallToAction = adCallToAction;
	}
}
