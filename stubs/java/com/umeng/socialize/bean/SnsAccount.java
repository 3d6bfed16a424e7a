package com.umeng.socialize.bean;

/** Stand-in for Umeng socialize's account of a user on one platform. */
public class SnsAccount {
	private final String mUserName;
	private final String mIconUrl;
	private final String mPlatform;

	public SnsAccount(String userName, String iconUrl, String platform) {
		mUserName = userName;
		mIconUrl = iconUrl;
		mPlatform = platform;
	}

	public String getUserName() {
		return mUserName;
	}

	public String getAccountIconUrl() {
		return mIconUrl;
	}

	public String getPlatform() {
		return mPlatform;
	}
}
