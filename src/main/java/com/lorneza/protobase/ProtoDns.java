/*
 * Server addresses are kept in static fields shared across the process. Setters replace the
 * current values, while the fallback values are fixed once the class loads.
 */
package com.lorneza.protobase;

/**
 * 服务器地址配置，可通过setter覆盖默认值
 */
public class ProtoDns {
	private static String mFallbackLvsIP = "203.0.113.1";
	/**
	 * The topcall.server.ip system property can override this fallback. It is read only once, at
	 * class load.
	 */
	private static String mFallbackMltIP = System.getProperty("topcall.server.ip", "203.0.113.2");
	private static String mFallbackMsgboxIP = "";
	
	private static String mLvsIP = "203.0.113.1";
	/**
	 * Unlike the other current values, this one starts as null, so getMltIP returns null until
	 * setMltIP runs.
	 */
	private static String mMltIP = null;
	private static String mMsgboxIP = "";
	
	public static void setLvsIP(String ip) {
		mLvsIP = ip;
	}
	
	public static String getLvsIP() {
		return mLvsIP;
	}
	
	public static String getFallbackLvsIP() {
		return mFallbackLvsIP;
	}
	
	public static void setMltIP(String ip) {
		mMltIP = ip;
	}
	
	public static String getMltIP() {
		return mMltIP;
	}
	
	public static String getFallbackMltIP() {
		return mFallbackMltIP;
	}
	
	public static void setMsgboxIP(String ip) {
		mMsgboxIP = ip;
	}
	
	public static String getMsgBoxIP() {
		return mMsgboxIP;
	}
	
	public static String getFallbackMsgBoxIP() {
		return mFallbackMsgboxIP;
	}
}
