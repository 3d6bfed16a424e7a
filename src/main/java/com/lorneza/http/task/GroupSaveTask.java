/*
 * Adds a group to, or removes it from, the user's favourites with a form POST, chosen by the save
 * flag. The result goes to the listener's onSaveGroupRes together with the gid and the flag.
 */
package com.lorneza.http.task;

import com.lorneza.http.HttpMgr;
import com.lorneza.http.util.GidHelper;
import com.github.kevinsawicki.http.HttpRequest;
import com.lorneza.http.util.JSONObjectWrapper;
import com.lorneza.protobase.ProtoLog;

import java.net.URLEncoder;

public class GroupSaveTask extends HttpBaseTask
{
	private HttpMgr mHttpMgr = null;
	private long   mGid = 0;
	private int mUid = 0;
	private boolean mSave = false;
	
	public GroupSaveTask(HttpMgr httpMgr, long gid, int uid, boolean save) 
	{
		super("GroupSaveTask");
		mHttpMgr = httpMgr;
		mGid = gid;
		mUid = uid;
		mSave = save;
	}
	
	@Override
	public void run() 
	{
		super.run();
		String url = "";
		// true picks the add endpoint and false the delete endpoint; the parameters are the same
		// for both.
		if (mSave)
		{
			url = "https://udb.messenger.example/addfavorgrp.php";
		}
		else
		{
			url = "https://udb.messenger.example/delfavorgrp.php";
		}
		// The gid is formatted by GidHelper and URL-encoded before it goes into the form body.
		String urlParams = "u=" + mUid + "&gid=" + URLEncoder.encode(GidHelper.formatGid(mGid));
		ProtoLog.log("GroupSaveTask.run, url=" + url + ", urlParams=" + urlParams);
		
		try 
		{
			HttpRequest.keepAlive(true);
			String result = HttpRequest.post(url).connectTimeout(5000).readTimeout(5000).send(urlParams).body();
			ProtoLog.log("GroupSaveTask.run, result=" + result);

			if (result != null)
			{
				JSONObjectWrapper obj = new JSONObjectWrapper(result);
				int res = obj.getInt("rescode");
				// Server codes 200 and 0 both become 0; other codes are passed on unchanged.
				if (res == 200 || res == 0)
					res = 0;
				
				mHttpMgr.getSDK().getListener().onSaveGroupRes(res, mGid, mSave);
				return;
			}
		}
		catch (HttpRequest.HttpRequestException e) 
		{
			ProtoLog.error("GroupSaveTask.run, exception=" + e.getMessage()); 
		}
		catch (Exception e) 
		{
			ProtoLog.error("GroupSaveTask.run, exception=" + e.getMessage());
		}
		
		// Reached on a null body or any exception, and reports code 1.
		mHttpMgr.getSDK().getListener().onSaveGroupRes(1, mGid, mSave);
	}

}
