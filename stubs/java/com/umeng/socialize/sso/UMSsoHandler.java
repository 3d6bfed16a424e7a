package com.umeng.socialize.sso;

import android.content.Intent;

/**
 * Stand-in for Umeng socialize's single-sign-on handler, answering to one activity request code.
 * The stand-in's authorization completes in UMSocialService.doOauthVerify itself (no Weibo client
 * app runs), so no result comes back here to act on.
 */
public abstract class UMSsoHandler {
	public abstract int getRequestCode();

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
