package com.sina.weibo.sdk.api.share;

import android.content.Intent;

/** Stand-in for the Sina Weibo SDK's share API (see WeiboShareSDK). */
public interface IWeiboShareAPI {
	boolean registerApp();

	boolean isWeiboAppInstalled();

	boolean isWeiboAppSupportAPI();

	boolean sendRequest(SendMultiMessageToWeiboRequest request);

	boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler);
}
