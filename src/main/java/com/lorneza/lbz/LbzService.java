/*
 * Lazily created singleton with no state or behavior beyond logging when getInstance first builds
 * it.
 */
package com.lorneza.lbz;

import com.lorneza.protobase.ProtoLog;

public class LbzService 
{
	private static LbzService sInstance;
	
	public static LbzService getInstance()
	{
		if (sInstance != null)
		{
			return sInstance;
		}
		
		sInstance = new LbzService();
		
		ProtoLog.log("LbzService.getInstance, instance created.");
		
		return sInstance;
	}
	
	private LbzService()
	{
		
	}
	
}
