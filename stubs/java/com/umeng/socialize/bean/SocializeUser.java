package com.umeng.socialize.bean;

import java.util.List;

/** Stand-in for Umeng socialize's user: the login account and the bound accounts. */
public class SocializeUser {
	public SnsAccount mLoginAccount;
	public List<SnsAccount> mAccounts;
}
