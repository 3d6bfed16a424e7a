/*
 * Holds one process-wide set of values for the current login: uid, passport, session id, mic flag,
 * password, cookie, device, address, two coordinates and a query flag. Callers reach it through
 * getInstance and use plain setters and getters with no locking. clear puts the whole set back to
 * its starting state.
 */
package com.lorneza.protobase;

public class ProtoMyInfo {

	// own
	private static ProtoMyInfo sInstance = null;
	/**
	 * Double-checked lazy creation: the outer null test skips the lock once the object exists, and
	 * the inner test under the class lock stops two threads that both saw null from each building
	 * one.
	 */
	public static ProtoMyInfo getInstance() {
		if (sInstance == null) {
			synchronized(ProtoMyInfo.class) {
				if (sInstance == null) {
					sInstance = new ProtoMyInfo();
				}
			}
		}
		return sInstance;
	}
	
	private ProtoMyInfo() {
	}
	
	/**
	 * Resets every one of the eleven fields to its declared starting value, so after clear each
	 * getter returns what a freshly built instance would.
	 */
	public void clear() {
		mUid = 0;
		mPassport = null;
		mSid = 0;
		mMicJoined = false;
		mPassword = null;
		mCookie = null;
		mDevice = null;
		mAddr = null;
		mLat = 0.0;
		mlot = 0.0;
		mQueryUinfo = false;
	}
	
	// private info
	private int mUid = 0;
	private String mPassport = null;
	private int mSid = 0;
	private boolean mMicJoined = false;
	private String mPassword = null;
	private String mCookie = null;
	private String mDevice = null;
	private String mAddr = null;
	private double mLat = 0.0;
	private double mlot = 0.0;
	private boolean mQueryUinfo = false;
	
	public void setUid(int uid) { mUid = uid; }
	public int getUid() { return mUid; }
	
	public void setPassport(String passport) { mPassport = passport; }
	public String getPassport() { return mPassport; }
	
	public void setSid(int sid) { mSid = sid; }
	public int getSid() { return mSid; }
	
	public void setMicJoined(boolean joined) { mMicJoined = joined; }
	public boolean getMicJoined() { return mMicJoined; }
	
	public void setPassword(String password) { mPassword = password; }
	public String getPassword() { return mPassword; }
	
	public void setCookie(String cookie) { mCookie = cookie; }
	public String getCookie() { return mCookie; }
	
	public void setDevice(String device) { mDevice = device; }
	public String getDevice() { return mDevice; }
	
	public void setAddr(String addr) { mAddr = addr; }
	public String getAddr() { return mAddr; }
	
	public void setLat(double lat) { mLat = lat; }
	public double getLat() { return mLat; }
	
	public void setLot(double lot) { mlot = lot; }
	public double getLot() { return mlot; }
	
	public void setQueryUinfo(boolean queryed) { mQueryUinfo = queryed; }
	public boolean getQueryUinfo() { return mQueryUinfo; }

}
