/*
 * Numeric type codes for ad formats. NATIVE is 0 and INTERSTITIAL_320X480 is 3, while the nested
 * Banner enum holds 1 and 2 for its two sizes.
 */
package com.obrivio;

/**
 * 广告类型 支持**NATIVE**， **INTERSTITIAL_320X480**
 * 
 */
public enum BatAdType {
	/** 原生信息流广告大图样式 */
	NATIVE(0),

	/** 竖屏插屏广告 */
	INTERSTITIAL_320X480(3);

	private BatAdType(int type) {
		this.type = type;
	}

	private int type;

	public final int getType() {
		return type;
	}

	public enum Banner {

		/** 标准Banner 320X50 */
		BANNER_320X50(1),

		/** 中矩形Banner 300X250 */
		MEDIUM_300X250(2);

		private Banner(int type) {
			this.type = type;
		}

		private int type;

		public final int getType() {
			return type;
		}
	}
}
