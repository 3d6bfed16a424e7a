/*
 * Requests a static map for a coordinate, passed longitude first, and only logs the response body
 * or any exception. Nothing is saved or reported back.
 */
package com.lorneza.http.task;

import com.github.kevinsawicki.http.HttpRequest;
import com.lorneza.protobase.ProtoLog;

public class LbsStaticMapTask extends HttpBaseTask{

	private double mLatitude = 0;
	private double mLongitude = 0;
	
	public LbsStaticMapTask(double latitude, double longitude)
	{
		super("LbsStaticMapTask");

		this.mLatitude = latitude;
		this.mLongitude = longitude;
	}
	
	@Override
	public void run() 
	{
		String url = "http://restapi.amap.com/v3/staticmap?center=" + mLongitude + "," + mLatitude + "&width=300&height=200&zoom=11";
		
        try 
        {
        	HttpRequest.keepAlive(true);
        	// Any exception from the request is caught below and logged, so request failures do
        	// not escape run.
        	String result = HttpRequest.get(url).connectTimeout(5 * 1000).readTimeout(5 * 1000).body();   
            ProtoLog.log("LbsStaticMapTask.run, result="+result);
        }
        catch(Exception e)
        {
            ProtoLog.log("LbsStaticMapTask.run, ex: "+e.toString());
        }
	}	
}
