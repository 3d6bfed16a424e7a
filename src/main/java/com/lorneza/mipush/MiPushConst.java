/*
 * App id and key that MiPushService.register passes to MiPushClient.registerPush.
 */
package com.lorneza.mipush;

public class MiPushConst 
{
	public static final String APPID = "YOUR_MIPUSH_APP_ID";
	
	public static final String APPKEY = "YOUR_MIPUSH_APP_KEY";
}
