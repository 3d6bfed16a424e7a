package com.umeng.socialize.sso;

import android.content.Intent;

/**
 * Stand-in for Umeng socialize's single-sign-on handler, answering to one activity request code.
 * The authorization itself would come from the Weibo client app, which is not there, so a result
 * handed back is not acted on.
 */
public abstract class UMSsoHandler {
	public abstract int getRequestCode();

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
