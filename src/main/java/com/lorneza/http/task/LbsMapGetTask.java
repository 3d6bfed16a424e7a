/*
 * Fetches a static map image centred on a coordinate, with a marker at that same point, and saves
 * it to a local file. On success it reports status 0 through onGetLbsMapRes. The request url is
 * fixed at construction, and run streams it to disk with 5-second timeouts.
 */
package com.lorneza.http.task;

import com.lorneza.http.HttpMgr;
import com.lorneza.protobase.ProtoLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class LbsMapGetTask extends HttpBaseTask{
	
	private HttpMgr mMgr = null;
	private int mUid = 0;
    private String mFilename = null;
	private String mUrl = null;
	
	public LbsMapGetTask(HttpMgr mgr, int uid, String filename, double latitude, double longitude) 
	{
		super("LbsMapGetTask");
		
		this.mMgr = mgr;
		this.mUid = uid;
		this.mFilename = filename;
		
		// Coordinates go longitude first, then latitude. For latitude 30.5 and longitude 114.3
		// this gives location=114.3,30.5 and marker mid,,A:114.3,30.5.
		String marker = "mid,,A:" + longitude + "," + latitude;
		
	    this.mUrl = "http://restapi.amap.com/v3/staticmap?location=" + longitude + "," + latitude + "&size=320*240&zoom=14&markers=" + marker + "&key=YOUR_AMAP_KEY";
	}
	
	@Override
	public void run()
	{
		ProtoLog.log("LbsMapGetTask.run, url="+mUrl);

		downloadUrl(mUid, mFilename, mUrl);
	}
	
    /**
     * 根据url下载图片
     * 
     * @param uid
     * @param filename
     * @param link
     */
	public void downloadUrl(int uid, String filename, String link)
	{
		try
		{
	        byte[] buf = new byte[16384];
			URL url = new URL(link);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			try
			{
				connection.setConnectTimeout(5000);
				connection.setReadTimeout(5000);
				connection.setDoInput(true);
				connection.connect();
				
				InputStream input = connection.getInputStream();
				try
				{
					File file = new File(filename);
					if (!file.exists()) 
					{
						file.createNewFile();
					}
					
			    	int len;
					// An existing file at this path is truncated and overwritten.
					FileOutputStream fos = new FileOutputStream(file);
					try
					{
						while ((len = input.read(buf)) > 0) 
						{
							fos.write(buf, 0, len);
						}
					}
					finally
					{
						fos.close();
					}
				}
				finally
				{
					input.close();
				}
		
				mMgr.getSDK().getListener().onGetLbsMapRes(0, mUid, mFilename);
			}
			finally
			{
				connection.disconnect();
			}
		} 
		catch (IOException e)
		{
			ProtoLog.error("LbsMapGetTask.downloadUrl, exception="+e.getMessage());
		}
	}
}
