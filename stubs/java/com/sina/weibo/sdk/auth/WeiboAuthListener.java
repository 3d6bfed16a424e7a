package com.sina.weibo.sdk.auth;

import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

/** Stand-in for the Sina Weibo SDK's authorization callback. */
public interface WeiboAuthListener {
	void onComplete(Bundle values);

	void onCancel();

	void onWeiboException(WeiboException e);
}
