/*
 * Lists the SDK's error conditions, each pairing a numeric code with a message taken from
 * AdConstants. valueOf(int) maps a numeric code back to its constant.
 */
package com.obrivio;

import com.obrivio.impl.AdConstants;

/**
 * 错误定义
 *
 */
public enum AdError {
	NO_NETWORK(100001, AdConstants.MSG_NO_NETWORK),
	NO_OFFERS(100002, AdConstants.MSG_NO_OFFERS),
	NO_MATERIAL(100010,AdConstants.MSG_NO_MATERIAL),
	NO_APPKEY(100003, AdConstants.MSG_NO_APPKEY),
	ADDISPLAYSTYLE_REQUIRED(100004, AdConstants.MSG_ADDISPLAYSTYLE_REQUIRED),
	SERVER_ERROR(100006, AdConstants.MSG_SERVER_ERROR),
	ALL_ADS_COMSUMED(10007, AdConstants.MSG_ALL_ADS_COMSUMED),
	ILLEGAL_PLACEMENT_ID(100008, AdConstants.MSG_ILLEGAL_PLACEMENT_ID),
	REQUEST_FREQUENTLY(100009, AdConstants.MSG_REQUEST_FREQUENTLY);
	
	private int errorCode;
	private String msg;
	private AdError(int errorcode, String msg) {
		this.errorCode = errorcode;
		this.msg = msg;
	}
	
	public final int getErrorCode(){
		return errorCode;
	}
	
	public final String getMsg() {
		return msg;
	}
	
	/**
	 * Runs a linear search over values() and returns null when no code matches, so callers must
	 * check the result. For example, 100009 returns REQUEST_FREQUENTLY, while 100005 returns null.
	 */
	public static AdError valueOf(int errorCode){
		for (AdError ae : AdError.values()) {
			if(ae.getErrorCode() == errorCode){
				return ae;
			}
		}
		return null;
	}
}
