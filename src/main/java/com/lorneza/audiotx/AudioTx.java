/*
 * Declares native methods backed by the tpaudiotx library, which the static block loads when the
 * class initializes.
 */
package com.lorneza.audiotx;

import android.util.Log;

public class AudioTx
{
	static
	{
		// If loading fails the error is only logged, and later native calls throw
		// UnsatisfiedLinkError.
		try
		{ 
			 System.loadLibrary("tpaudiotx");
			 Log.i("topcall","AudioTx, tpaudiotx loaded.");
		}
		catch(UnsatisfiedLinkError e)
		{	 
			 Log.e("topcall","AudioTx, load library tpaudiotx fail.");
		}
	}
	

	public native void open();
	public native void close();
	public native int process(byte[] input, int ilen, byte[] output, int olen);
	public native void setRate(float rate);
	public native void setTempo(float tempo);
	public native void setPitch(float pitch);
}
