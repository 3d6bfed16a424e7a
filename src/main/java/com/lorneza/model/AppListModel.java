/*
 * Keeps an in-memory list of ProtoAppInfo entries. Entries can be added singly or in bulk, removed
 * by position or app id, and read by index.
 */
package com.lorneza.model;

import com.lorneza.protobase.ProtoAppInfo;

import java.util.ArrayList;
import java.util.List;

public class AppListModel 
{
	private ArrayList<ProtoAppInfo> mApps;
	
	public AppListModel()
	{
		mApps = new ArrayList<ProtoAppInfo>();
	}
	
	public void addApp(ProtoAppInfo game)
	{
		mApps.add(game);
	}
	
	public void addApp(ProtoAppInfo[] items) 
	{
		// Unlike addApps, this overload has no null guard, so a null array throws
		// NullPointerException.
		for (int i = 0; i < items.length; ++i)
		{
			ProtoAppInfo info = items[i];
			mApps.add(info);
		}
	}
	
	public void addApps(List<ProtoAppInfo> items) 
	{
		if (items == null || items.size() == 0) 
		{
			return;
		}
		
		for (int i = 0; i < items.size(); ++i)
		{
			ProtoAppInfo info = items.get(i);
			mApps.add(info);
		}
	}
	
	public void deleteApp(int pos) 
	{
		// Positions outside 0..size-1 are ignored instead of throwing.
		if (pos < 0 || pos >= mApps.size()) 
		{
			return;
		}
		
		mApps.remove(pos);
	}
	
	public void deleteApp(long appId)
	{
		for(ProtoAppInfo app : mApps)
		{
			// Only the first entry with a matching appid is removed, and breaking right after
			// removal keeps the for-each iterator from advancing over the changed list.
			if(app.appid == appId)
			{
				mApps.remove(app);
				break;
			}
		}
	}
	
	public void clearApps()
	{
		mApps.clear();
	}
	
	public int size() 
	{
		return mApps.size();
	}

	public ProtoAppInfo getListItem(int index)
	{
		// Callers must pass a non-negative index; an index at or past the end returns null.
		if (index < mApps.size()) 
		{
			return mApps.get(index);
		} 
		else 
		{
			return null;
		}
	}
	
	public boolean isEmpty() {
		return mApps.size() == 0;
	}
}
