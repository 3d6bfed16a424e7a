/*
 * Java entry points for the native tpaudioex library, which is loaded once when the class
 * initializes.
 */
package com.lorneza.audioex;

import android.util.Log;

public class AudioEx
{
	static
	{
		// A load failure is only logged, so the class still loads, and any native call then throws
		// UnsatisfiedLinkError.
		try
		{ 
			 System.loadLibrary("tpaudioex");
			 Log.i("txl","AudioEx, tpaudioex loaded.");
		}
		catch(UnsatisfiedLinkError e)
		{	 
			 Log.e("txl","AudioEx, load library tpaudioex fail.");
		}
	}
	
	
	public native void init(int sample_rate);
	public native void close();

	public native int processCapture(byte[] buf, int len);
	public native int processRender(byte[] buf, int len);

	public native int setStreamDelay(int ms);
	public native int enableAGC(int dgain);
	public native int enableVAD(int on);
	public native int enableNS(int level);
	public native int enableECM(int level);
};
