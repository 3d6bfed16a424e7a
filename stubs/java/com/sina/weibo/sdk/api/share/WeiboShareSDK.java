package com.sina.weibo.sdk.api.share;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * Stand-in for the Sina Weibo SDK's share entry point. Sharing goes through the Weibo client app:
 * the API looks for it with the package manager, and without it a request is refused. A reply
 * intent carrying the result extras is handed to the handler.
 */
public class WeiboShareSDK {
	static final String WEIBO_PACKAGE = "com.sina.weibo";

	public static IWeiboShareAPI createWeiboAPI(final Context context, final String appKey) {
		return new IWeiboShareAPI() {
			private boolean mRegistered = false;

			public boolean registerApp() {
				mRegistered = appKey != null && appKey.length() > 0;
				return mRegistered;
			}

			public boolean isWeiboAppInstalled() {
				try {
					context.getPackageManager().getPackageInfo(WEIBO_PACKAGE, 0);
					return true;
				} catch (PackageManager.NameNotFoundException e) {
					return false;
				}
			}

			public boolean isWeiboAppSupportAPI() {
				return isWeiboAppInstalled();
			}

			public boolean sendRequest(SendMultiMessageToWeiboRequest request) {
				if (!mRegistered || !isWeiboAppInstalled() || request == null || request.multiMessage == null) {
					return false;
				}
				Intent intent = new Intent("com.sina.weibo.sdk.action.ACTION_WEIBO_ACTIVITY");
				intent.setPackage(WEIBO_PACKAGE);
				intent.putExtra("_weibo_transaction", request.transaction);
				if (request.multiMessage.textObject != null) {
					intent.putExtra(Intent.EXTRA_TEXT, request.multiMessage.textObject.text);
				}
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
				return true;
			}

			public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
				if (intent == null || handler == null || !intent.hasExtra("_weibo_resp_errcode")) {
					return false;
				}
				BaseResponse resp = new BaseResponse();
				resp.errCode = intent.getIntExtra("_weibo_resp_errcode", 0);
				handler.onResponse(resp);
				return true;
			}
		};
	}
}
