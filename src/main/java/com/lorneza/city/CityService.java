/*
 * Holds one city's user list in memory, capped at CITY_USER_MAX_SIZE unique uids and seeded from
 * the guest table's stored city users when the instance is built. onQueryCityUsersRes merges each
 * query response into mUInfos and tracks uids in mUids to drop duplicates. It records the accepted
 * users as the latest batch in mNewUsers and requests any cover images that are missing. getUsers
 * then filters the held list by sex and age.
 */
package com.lorneza.city;

import com.lorneza.db.DBService;
import com.lorneza.image.ImageService;
import com.lorneza.login.LoginService;
import com.lorneza.protobase.ProtoConst;
import com.lorneza.protobase.ProtoLog;
import com.lorneza.protobase.ProtoUInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

public class CityService
{
	public static final int FILTER_SEX_ALL = 0;
	public static final int FILTER_SEX_FEMALE = 1;
	public static final int FILTER_SEX_MALE = 2;
	
	public static final int FILTER_AGE_ALL = 0;
	public static final int FILTER_AGE_BETWEN_18_22 = 1;
	public static final int FILTER_AGE_BETWEN_23_26 = 2;
	public static final int FILTER_AGE_BETWEN_27_35 = 3;
	public static final int FILTER_AGE_MORE_THAN_35 = 4;	
	
	public static final int CITY_USER_MAX_SIZE = 2000;
	
	private static CityService sInstance = null;
	
	private long mLastQuery;
	private int mLastCity;
	
	private ArrayList<ProtoUInfo> mUInfos;
	private HashSet<Integer> mUids;
	/**
	 * Users accepted from the latest non-empty response; the list is cleared at the start of each
	 * such response.
	 */
	private ArrayList<ProtoUInfo> mNewUsers;
	
	/**
	 * Uids of accepted users with no local small image whose file name is missing or is not a
	 * .png, gathered anew for each response.
	 */
	private ArrayList<Integer> mDownloadImgUids;
	
	
	public static CityService getInstance()
	{
		if (null != sInstance)
			return sInstance;
		sInstance = new CityService();
		ProtoLog.log("CityService.getInstance, instance created.");
		return sInstance;
	}
	
	private CityService()
	{
		mLastQuery = 0;
		mLastCity = 0;
		
		mUInfos = new ArrayList<ProtoUInfo>();
		mUids = new HashSet<Integer>();
		mNewUsers = new ArrayList<ProtoUInfo>();
		
		mDownloadImgUids = new ArrayList<Integer>();
		
		// Users restored from the guest table fill mUInfos and mUids, so they are counted
		// toward the cap and deduplicated.
		if (mUInfos == null || mUInfos.isEmpty())
		{
			ConcurrentHashMap<Integer, ProtoUInfo> map = DBService.getInstance().getGuestTable().getCityUsers();
			if (map != null && !map.isEmpty())
			{
				Iterator<ProtoUInfo> iterator = map.values().iterator();
				ProtoUInfo uInfo;
				while (iterator.hasNext())
				{
					uInfo = iterator.next();
					if (mUInfos == null)
						mUInfos = new ArrayList<ProtoUInfo>();
					mUInfos.add(uInfo);
					mUids.add(uInfo.uid);
				}
			}
		}
	}
	
	public void onQueryCityUsersRes(int resCode, int city, ArrayList<ProtoUInfo> users, boolean cleanAndAdd)
	{
		// This is cleared before the empty check, so an empty response also drops the previous
		// portrait list.
		mDownloadImgUids.clear();
		
		if (null == users || 0 == users.size())
			return;
		
		if (cleanAndAdd)
			clear();
		
		mNewUsers.clear();
		
		ProtoUInfo uInfo = null;
		boolean old = false;
		
		ArrayList<Integer> gids = new ArrayList<Integer>();
		ArrayList<String> gimgs = new ArrayList<String>();

		for (int i = 0; i < users.size(); i++)
		{
			old = false;
			uInfo = users.get(i);
			if (uInfo != null && uInfo.uid != 0)
			{
				// A uid already held, or a full list, skips the user: with 1999 uids held, the
				// next new user is added and every later one is skipped.
				if (mUids.contains(uInfo.uid)
						|| mUids.size() >= CITY_USER_MAX_SIZE)
				{
					old = true;
				}

				if (!old)
				{
					mUInfos.add(uInfo);
					mUids.add(uInfo.uid);
					mNewUsers.add(uInfo);

					// 下载封面
					if (uInfo.fileName != null && uInfo.fileName.endsWith(".png"))
					{
						if (!ImageService.getInstance().hasSmallImage(uInfo.fileName))
						{
							gids.add(uInfo.uid);
							gimgs.add(uInfo.fileName);
						}
					}					
					else
					{
						if (!ImageService.getInstance().hasSmallImage(uInfo.uid))
							mDownloadImgUids.add(uInfo.uid);
					}
				}
			}
		}
		if (!gids.isEmpty())
			ImageService.getInstance().downloadSmallImgs(gids, gimgs, true);
		
		LoginService.getInstance().photoWallGetPortraits(mDownloadImgUids);		
	}
	
	public void clear()
	{
		mUInfos.clear();
		mUids.clear();
		mNewUsers.clear();
	}
	
	public ArrayList<ProtoUInfo> getUsers(int sex, int age)
	{
		ArrayList<ProtoUInfo> list = new ArrayList<ProtoUInfo>();
		ProtoUInfo uInfo;
		int uAge = 0;
		for (int i = 0; i < mUInfos.size(); i++)
		{			
			uInfo = mUInfos.get(i);
			if (null == uInfo)
				continue;
			
			switch (sex)
			{
			case FILTER_SEX_ALL:
				break;
			case FILTER_SEX_FEMALE:
				// Only the opposite gender is excluded, so users with any other sex value pass
				// both filters; a sex filter value with no matching case keeps everyone.
				if (uInfo.sex == ProtoConst.Gender.GENDER_MALE)
					continue;
				break;
			case FILTER_SEX_MALE:
				if (uInfo.sex == ProtoConst.Gender.GENDER_FEMALE)
					continue;
				break;
			}
			
			uAge = uInfo.age;
			
			// Users with unknown age pass every age filter
			if (uAge == 0)
			{
				list.add(uInfo);
				continue;
			}
			
			// The ranges are inclusive, so age 22 passes 18-22 and age 23 fails it; an age filter
			// value with no matching case keeps everyone.
			switch (age)
			{
			case FILTER_AGE_ALL:
				break;
			case FILTER_AGE_BETWEN_18_22:
				if (uAge < 18 || uAge > 22)
					continue;
				break;
			case FILTER_AGE_BETWEN_23_26:
				if (uAge < 23 || uAge > 26)
					continue;
				break;
			case FILTER_AGE_BETWEN_27_35:
				if (uAge < 27 || uAge > 35)
					continue;
				break;
			case FILTER_AGE_MORE_THAN_35:
				if (uAge <= 35)
					continue;
				break;
			}
			
			list.add(uInfo);
		}
		return list;
	}
	
	/**
	 * Returns the live list, which the next non-empty response clears and refills.
	 */
	public ArrayList<ProtoUInfo> getNewUsers()
	{
		return mNewUsers;
	}	
	
	public long getLastQuery()
	{
		return mLastQuery;
	}
	
	public void setLastQuery(long qurey)
	{
		mLastQuery = qurey;
	}	
	
	public int getLastCity()
	{
		return mLastCity;
	}
	
	public void setLastCity(int city)
	{
		this.mLastCity = city;
	}		
}
