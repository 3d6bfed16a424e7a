/*
 * Holds the signed-in user's identity, session and device details in one process-wide instance
 * reached through getInstance. Callers such as LoginSDK.login fill it with setters before a login
 * starts, and other code, LoginStat among them, reads the same fields back through getters. clear
 * resets the session values between logins. The setters do no checks, so any value, including
 * null, is stored as given.
 */
package com.lorneza.login;

public class LoginMyInfo {

	/**
	 * Created lazily by getInstance; the private constructor stops other classes from making a
	 * second instance.
	 */
	private static LoginMyInfo sInstance;

	private int mUid;
	private String mNick;
	private String mPassport;
	private int mSid;
	private long mGid;
	private boolean mMicJoined;
	private String mPassword;
	private String mCookie;
	private String mDevice;
	private String mAddr;
	private double mLat;
	private double mlot;

	private String mDeviceModel;
	private String mAppVersion;
	private short mOS;

	private LoginMyInfo() {
		mUid = 0;
		mNick = null;
		mPassport = null;
		mSid = 0;
		mGid = 0;
		mMicJoined = false;
		mPassword = null;
		mCookie = null;
		mDevice = null;
		mAddr = null;
		mLat = 0;
		mlot = 0;

		mDeviceModel = null;
		mAppVersion = null;
		mOS = 0;
	}

	/**
	 * The first null check skips the lock once the instance exists; the second, inside the class
	 * lock, stops two threads racing on the first call from both constructing one.
	 */
	public static LoginMyInfo getInstance() {

		if (sInstance == null) {
			synchronized (LoginMyInfo.class) {
				if (sInstance == null) {
					sInstance = new LoginMyInfo();
				}
			}
		}

		return sInstance;
	}

	/**
	 * Resets every field the constructor sets except mDeviceModel and mAppVersion, which keep
	 * their last values until set again.
	 */
	public void clear() {
		mUid = 0;
		mNick = null;
		mPassport = null;
		mSid = 0;
		mGid = 0;
		mMicJoined = false;
		mPassword = null;
		mCookie = null;
		mDevice = null;
		mAddr = null;
		mLat = 0;
		mlot = 0;
		mOS = 0;
	}

	public void setUid(int uid) {
		mUid = uid;
	}

	public int getUid() {
		return mUid;
	}

	public void setNick(String nick) {
		mNick = nick;
	}

	public String getNick() {
		return mNick;
	}

	public void setPassport(String passport) {
		mPassport = passport;
	}

	public String getPassport() {
		return mPassport;
	}

	public void setSid(int sid) {
		mSid = sid;
	}

	public int getSid() {
		return mSid;
	}

	public void setGid(long gid) {
		mGid = gid;
	}

	public long getGid() {
		return mGid;
	}

	public void setMicJoined(boolean joined) {
		mMicJoined = joined;
	}

	public boolean getMicJoined() {
		return mMicJoined;
	}

	/**
	 * Stores whatever string it is given; LoginSDK.login passes the result of MD5.md5 on the
	 * password, not the password argument itself.
	 */
	public void setPassword(String password) {
		mPassword = password;
	}

	public String getPassword() {
		return mPassword;
	}

	public void setCookie(String cookie) {
		mCookie = cookie;
	}

	public String getCookie() {
		return mCookie;
	}

	public void setDevice(String device) {
		mDevice = device;
	}

	public String getDevice() {
		return mDevice;
	}

	public void setAddr(String addr) {
		mAddr = addr;
	}

	public String getAddr() {
		return mAddr;
	}

	public void setLat(double lat) {
		this.mLat = lat;
	}

	public double getLat() {
		return this.mLat;
	}

	public void setLot(double lot) {
		this.mlot = lot;
	}

	public double getLot() {
		return this.mlot;
	}

	public void setDeviceModel(String deviceModel) {
		this.mDeviceModel = deviceModel;
	}

	public String getDeviceModel() {
		return this.mDeviceModel;
	}

	public void setAppVersion(String version) {
		this.mAppVersion = version;
	}

	public String getAppVersion() {
		return this.mAppVersion;
	}

	public void setOS(short os) {
		this.mOS = os;
	}

	public short getOS() {
		return this.mOS;
	}
}
