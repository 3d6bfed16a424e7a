/*
 * Keeps checkins in memory, loaded from the database checkin table when the one shared instance is
 * built. addCheckin checks each new checkin against the user's latest stored one, logs a city
 * change, then appends it.
 */
package com.lorneza.checkin;

import com.lorneza.db.DBService;
import com.lorneza.lbs.LbsService;
import com.lorneza.protobase.ProtoCheckin;
import com.lorneza.protobase.ProtoLbsInfo;
import com.lorneza.protobase.ProtoLog;
import com.lorneza.util.PhoneHelper;

import java.util.ArrayList;

public class CheckinService
{
	private static CheckinService sInstance = null;	
	
	private ArrayList<ProtoCheckin> mCheckins;	
	
	public static CheckinService getInstance()
	{
		if (sInstance == null)
		{
			sInstance = new CheckinService();
		}
		return sInstance;
	}
	
	private CheckinService()
	{
		mCheckins = new ArrayList<ProtoCheckin>();
		//初始化签到信息
		initCheckins();
	}
	
	/**
	 * Returns the live list, not a copy, so changes made by callers change the service's list.
	 */
	public ArrayList<ProtoCheckin> getCheckins()
	{
		return mCheckins;
	}
	
	public void addCheckin(ProtoCheckin checkin)
	{
		// The analysis runs before the add, so the new checkin is not among the candidates for the
		// user's latest earlier one.
		if (analyzeCheckin(checkin))
		{
			ProtoLog.log("CheckinService.addCheckin, user changed city, uid/addr=" + checkin.uid + "/" + checkin.address);
		}
		mCheckins.add(checkin);
	}	
	
	private void initCheckins()
	{
		ArrayList<ProtoCheckin> list = DBService.getInstance().getCheckinTable().getCheckins();
		mCheckins.addAll(list);
	}
	
	// True when the user's latest earlier checkin lies far from this one
	private boolean analyzeCheckin(ProtoCheckin checkin)
	{
		// Coordinates are integers scaled by 1E6, so 39904200 becomes 39.9042, and a zero marks a
		// position as unknown.
		if (checkin == null || checkin.lat == 0 || checkin.lot == 0)
			return false;
		ProtoLbsInfo lbs = LbsService.getInstance().getLbsInfo();
		if (lbs.lat == 0 || lbs.lot == 0)
			return false;
		
		double km = PhoneHelper.getDistance(lbs.lat, lbs.lot, checkin.lat/1E6, checkin.lot/1E6);
		if (km > 20000)
			return false;
			
		long max = 0;
		ProtoCheckin oldC = null;
		for (int i = 0; i < mCheckins.size(); i++)
		{
			ProtoCheckin c = mCheckins.get(i);
			if (c != null && c.uid == checkin.uid)
			{
				if (c.stamp > max)
				{
					max = c.stamp;
					oldC = c;
				}
			}
		}
		if (oldC == null)
			return false;
		// Only the earlier checkin with the highest stamp is compared; on equal stamps the first
		// one found is kept.
		km = PhoneHelper.getDistance(oldC.lat/1E6, oldC.lot/1E6, checkin.lat/1E6, checkin.lot/1E6);
		return !(km < 100000);
	}
}
