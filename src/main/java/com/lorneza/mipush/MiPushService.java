/*
 * Singleton that registers for push delivery and binds the user's uid as the push alias. Both
 * steps run only when PhoneInfo reports the brand matching PhoneHelper.PHONE_XIAOMI.
 */
package com.lorneza.mipush;

import com.lorneza.app.TopcallApplication;
import com.lorneza.app.TopcallSettings;
import com.lorneza.util.PhoneHelper;
import com.lorneza.util.PhoneInfo;
import com.xiaomi.mipush.sdk.Constants;
import com.xiaomi.mipush.sdk.MiPushClient;

public class MiPushService 
{
	private static MiPushService sInstance = null;
	/**
	 * Set once an alias has been sent, so later setAlias calls return at once; nothing resets it.
	 */
	private boolean mAliasSet = false;
	
	public static MiPushService getInstance()
	{
		if (sInstance == null)
		{
			sInstance = new MiPushService();
		}
		
		return sInstance;
	}
	
	public void register()
	{
		int brand = PhoneInfo.getInstance().getBrand();
		// brand 1 is Xiaomi
		if (brand == PhoneHelper.PHONE_XIAOMI) {
			Constants.useOfficial();
			MiPushClient.registerPush(TopcallApplication.context(), MiPushConst.APPID, MiPushConst.APPKEY);
		}
	}
	
	public void setAlias()
	{
		if (mAliasSet) {
			return;
		}
		
		int brand = PhoneInfo.getInstance().getBrand();
		if (brand == PhoneHelper.PHONE_XIAOMI) 
		{
			int uid = TopcallSettings.getInstance().getUid();
			// A uid of 0 skips the call and leaves mAliasSet false, so a later call can retry.
			if (uid != 0) {					
				MiPushClient.setAlias(TopcallApplication.context(), Integer.toString(uid), null);
				mAliasSet = true;
			}
		}
	}
}
