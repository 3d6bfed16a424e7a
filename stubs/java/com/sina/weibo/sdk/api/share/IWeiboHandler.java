package com.sina.weibo.sdk.api.share;

/** Stand-in for the Sina Weibo SDK's share callback interfaces. */
public interface IWeiboHandler {
	interface Response {
		void onResponse(BaseResponse baseResp);
	}
}
