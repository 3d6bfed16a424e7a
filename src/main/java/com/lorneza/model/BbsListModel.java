/*
 * Model behind a group list: it turns ProtoGInfo records into ProtoGInfoExt rows carrying a joined
 * or public type, page number, distance and score. It keeps a full list and a filtered list and
 * orders rows with SortGroup. Only public groups or groups with a nonzero latitude are stored. The
 * filter-mode flag picks which list groups() returns, so size, lookups, sort and the footer row
 * act on the list in view. The add and delete methods write one specific list directly.
 */
package com.lorneza.model;

import com.lorneza.activity.BbsCenterActivity;
import com.lorneza.app.TopcallSettings;
import com.lorneza.protobase.ProtoConst;
import com.lorneza.protobase.ProtoGInfo;
import com.lorneza.protobase.ProtoMyInfo;
import com.lorneza.util.CharacterParser;
import com.lorneza.util.GroupHelper;
import com.lorneza.util.TopcallMath;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class BbsListModel 
{
	/**
	 * TYPE_BOTTOM_MORE marks the footer row, and SORT_TYPE_BOTTOM_MORE, being MAX_VALUE, places it
	 * after every SORT_TYPE_NORMAL row.
	 */
	public static final int TYPE_GROUP_JOINED	= 1;
	public static final int TYPE_GROUP_PUBLIC	= 2;
	public static final int TYPE_BOTTOM_MORE	= Integer.MAX_VALUE;
	public static final int SORT_TYPE_NORMAL 	= 1;
	public static final int SORT_TYPE_BOTTOM_MORE	= Integer.MAX_VALUE;
	
	/**
	 * One list row: the group plus values computed when it was added. mGInfo is null only for the
	 * footer row that addBtnMore creates.
	 */
	public class ProtoGInfoExt
	{
		public ProtoGInfo mGInfo;
		public String mSortKeyString;
		public int  mType;
		public int  mPageNum;
		public int  mSortType;
		public int  mPoints;
		public double mDistance;
	}
	
	/**
	 * Orders rows by sort type, then page number, both ascending, then points descending, then
	 * distance ascending. Example: of two normal rows on page 0 with 80 and 50 points, the
	 * 80-point row comes first; with equal points, a 500 m row comes before a 3000 m row.
	 */
	class SortGroup implements Comparator<ProtoGInfoExt>
	{
		@Override
		public int compare(ProtoGInfoExt lhs, ProtoGInfoExt rhs) 
		{
			if (lhs.mSortType > rhs.mSortType)
			{
				return 1;
			}
			else if (lhs.mSortType < rhs.mSortType)
			{
				return -1;
			}
			else
			{
				if (lhs.mPageNum > rhs.mPageNum)
				{
					return 1;
				}
				else if (lhs.mPageNum < rhs.mPageNum)
				{
					return -1;
				}
				else
				{
					if (lhs.mPoints > rhs.mPoints)
					{
						return -1;
					}
					else if (lhs.mPoints < rhs.mPoints)
					{
						return 1;
					}
					else
					{
						if (lhs.mDistance > rhs.mDistance)
						{
							return 1;
						}
						else if (lhs.mDistance < rhs.mDistance)
						{
							return -1;
						}
						else
						{
							return 0;
						}
					}
				}
			}
		}
	}
	
	private BbsCenterActivity mActivity = null;
	private ArrayList<ProtoGInfoExt> mGroups;
	private ArrayList<ProtoGInfoExt> mFilterGroups;
	private boolean mIsFilterMode;
	
	public BbsListModel(BbsCenterActivity activity)
	{
		mActivity = activity;
		mGroups = new ArrayList<ProtoGInfoExt>();
		mFilterGroups = new ArrayList<ProtoGInfoExt>();
		mIsFilterMode = false;
	}
	
	private ProtoGInfoExt convertToProtoGInfoExt(ProtoGInfo gInfo, String key, int pageNum)
	{
		ProtoGInfoExt gInfoExt = new ProtoGInfoExt();
		gInfoExt.mGInfo = gInfo;
		gInfoExt.mSortKeyString = key;
		// Membership sets the row type, which clearPublicGroups later uses to keep joined groups.
		if (GroupHelper.isGroupMember(gInfo.ulist, ProtoMyInfo.getInstance().getUid(), gInfo.relation))
		{
			gInfoExt.mType = TYPE_GROUP_JOINED;
		}
		else
		{
			gInfoExt.mType = TYPE_GROUP_PUBLIC;
		}
		gInfoExt.mSortType = SORT_TYPE_NORMAL;
		gInfoExt.mPageNum = pageNum;
		// A zero latitude or longitude skips the distance calculation and uses 3000, the same
		// fallback getDistance returns.
		if (gInfo.lat != 0 && gInfo.lot != 0) {
			gInfoExt.mDistance = getDistance(gInfo.lat, gInfo.lot);
        }
        else {
        	gInfoExt.mDistance = 3000;
        }
		// When the member list is present and non-empty, its length replaces memberCnt; the score
		// then combines that count with the distance.
		int number = gInfo.memberCnt;
	    if (gInfo.ulist != null && gInfo.ulist.length > 0) {
	  			number = gInfo.ulist.length;
	  	}					
		gInfoExt.mPoints = TopcallMath.calcSortPoints(gInfoExt.mDistance, number);
		return gInfoExt;
	}
	
	/**
	 * Group coordinates arrive as integers scaled by 10000, so 312345 becomes 31.2345 degrees
	 * before TopcallMath.gps2m measures from the last saved search position. With no saved
	 * position (both 0), the result stays 3000.
	 */
	private double getDistance(int groupLat, int groupLot)
	{
		double ret = 3000.0;
		
		double curLat = TopcallSettings.getInstance().getLastSeachGroupLat();
		double curLot = TopcallSettings.getInstance().getLastSeachGroupLot();
		if (curLat != 0 || curLot != 0) {
			double gLat = (double) groupLat / 10000.0;
			double gLot = (double) groupLot / 10000.0;
			ret = TopcallMath.gps2m(curLat, curLot, gLat, gLot);
		} 
		
		return ret;
	}
	
	public void setFilterMode(boolean isEnable)
	{
		mIsFilterMode = isEnable;
	}
	
	public boolean getFilterMode()
	{
		return mIsFilterMode;
	}
	
	public void addGroup(ProtoGInfo info) 
	{
		// Unlike the array and list overloads, this method does not skip duplicate gids.
		if (info.type == ProtoConst.GroupType.GPROP_TYPE_PUBLIC || info.lat != 0)
		{
			mGroups.add(convertToProtoGInfoExt(info, CharacterParser.getInstance().getSortKey(info.name), 0));
		}
	}
	
	public void addGroups(ProtoGInfo[] items) 
	{
		for (int i = 0; i < items.length; ++i)
		{
			ProtoGInfo info = items[i];
			if (info.type != ProtoConst.GroupType.GPROP_TYPE_PUBLIC && info.lat == 0) 
			{
				continue;
			}
			
			// Duplicates are checked by gid against mGroups only.
			if (!isDupGroup(info.gid)) 
			{
				mGroups.add(convertToProtoGInfoExt(info, CharacterParser.getInstance().getSortKey(info.name), 0));
			}
		}
	}
	
	public void addGroups(List<ProtoGInfo> items, int pageNum) 
	{
		if (items == null || items.size() == 0) 
		{
			return;
		}
		
		for (int i = 0; i < items.size(); ++i)
		{
			ProtoGInfo info = items.get(i);
			if (info.type != ProtoConst.GroupType.GPROP_TYPE_PUBLIC && info.lat == 0) 
			{
				continue;
			}
			
			if (!isDupGroup(info.gid)) 
			{
				// Rows keep the page they arrived on, and SortGroup compares pages before points,
				// so a normal row from a later page never sorts ahead of one from an earlier page.
				mGroups.add(convertToProtoGInfoExt(info, CharacterParser.getInstance().getSortKey(info.name), pageNum));
			}
		}
	}

	/**
	 * Fills the filtered list directly and checks duplicates against it rather than mGroups;
	 * filterBuddies clears and rebuilds this same list.
	 */
	public void addFilterGroups(List<ProtoGInfo> items, int pageNum)
	{
		if (items == null || items.size() == 0) 
		{
			return;
		}
		
		for (int i = 0; i < items.size(); ++i)
		{
			ProtoGInfo info = items.get(i);
			if (info.type != ProtoConst.GroupType.GPROP_TYPE_PUBLIC && info.lat == 0) 
			{
				continue;
			}
			
			if (!isDupFilterGroup(info.gid)) 
			{
				mFilterGroups.add(convertToProtoGInfoExt(info, CharacterParser.getInstance().getSortKey(info.name), pageNum));
			}
		}
	}
	
	public void deleteGroup(int pos) 
	{
		if (pos < 0 || pos >= mGroups.size()) 
		{
			return;
		}
		
		mGroups.remove(pos);
	}
	
	public void deleteGroup(long gid)
	{
		for(ProtoGInfoExt gInfo : mGroups)
		{
			if(gInfo.mGInfo.gid == gid)
			{
				// The break right after removal stops the for-each iterator from advancing over
				// the changed list, so only the first match is removed.
				mGroups.remove(gInfo);
				break;
			}
		}
	}
	
	public void clearGroups()
	{
		mGroups.clear();
	}
	
	/**
	 * Clears only the list chosen by the argument, regardless of the current filter mode.
	 */
	public void clear(boolean isFilter)
	{
		if (isFilter)
		{
			mFilterGroups.clear();
		}
		else
		{
			mGroups.clear();
		}
	}
	
	/**
	 * Drops every row that is not TYPE_GROUP_JOINED, footer rows included; removing through the
	 * iterator keeps the loop valid.
	 */
	public void clearPublicGroups()
	{
		Iterator<ProtoGInfoExt> it = mGroups.iterator();
		while(it.hasNext())
		{
			ProtoGInfoExt info = it.next();
			if(info.mType != TYPE_GROUP_JOINED)
			{
				it.remove();
			}
        }
	}
	
	/**
	 * Appends a footer row to the list in view unless that list is empty or already ends with one;
	 * its sort type keeps it last after sort().
	 */
	public void addBtnMore()
	{
		if (groups().isEmpty()) 
		{
			return;
		}
		
		int pos = groups().size() - 1;
		ProtoGInfoExt gInfoExt = groups().get(pos);
		
		if (gInfoExt.mType != BbsListModel.TYPE_BOTTOM_MORE)
		{
			ProtoGInfoExt infoExt = new ProtoGInfoExt();
			infoExt.mDistance = Double.MAX_VALUE;
			infoExt.mType = BbsListModel.TYPE_BOTTOM_MORE;
			infoExt.mSortType = BbsListModel.SORT_TYPE_BOTTOM_MORE;
			infoExt.mGInfo = null;
			groups().add(infoExt);
		}
	}
	
	/**
	 * Rebuilds the filtered list from mGroups, keeping rows whose name contains keyStr or whose
	 * CharacterParser spelling starts with it. The null check skips footer rows, and the kept row
	 * objects are the same ones held in mGroups.
	 */
	public void filterBuddies(String keyStr)
	{
		mFilterGroups.clear();
        for (int i = 0; i < mGroups.size(); ++i)
        {
        	ProtoGInfoExt gInfo = mGroups.get(i);
            if (gInfo.mGInfo != null && (gInfo.mGInfo.name.indexOf(keyStr) != -1 || 
            	CharacterParser.getInstance().getSelling(gInfo.mGInfo.name).startsWith(keyStr)))
            {
            	mFilterGroups.add(gInfo);
            }
        }
	}
	
	private ArrayList<ProtoGInfoExt> groups()
	{
		if (mIsFilterMode) {
			return mFilterGroups;
		} else {
			return mGroups;
		}
	}
	
	public int size() 
	{
		return groups().size();
	}

	public int getItemType(int index)
	{
		// Only the upper bound is checked; an index at or past the end returns -1.
		if (index < groups().size())
		{
			return groups().get(index).mType;
		} 
		else
		{
			return -1;
		}
	}
	
	public ProtoGInfo getListItem(int index)
	{
		if (index < groups().size())
		{
			return groups().get(index).mGInfo;
		}
		else 
		{
			return null;
		}
	}

	public ProtoGInfoExt getListItem2(int index)
	{
		if (index < groups().size())
		{
			return groups().get(index);
		}
		else
		{
			return null;
		}
	}
	
	public boolean isEmpty() 
	{
		return groups().size() == 0;
	}
	
	/**
	 * Sorting moves any footer row to the end, so when show is false removeBtnMore finds it, since
	 * it inspects only the last row.
	 */
	public void sort(boolean show)
	{
		Collections.sort(groups(), new SortGroup());
		
		if (!show) {
			removeBtnMore();
		}
	}

	public void removeBtnMore()
	{
		if (groups().isEmpty()) 
		{
			return;
		}
		
		int pos = groups().size() - 1;
		ProtoGInfoExt gInfoExt = groups().get(pos);
		
		if (gInfoExt.mType == BbsListModel.TYPE_BOTTOM_MORE) 
		{
			groups().remove(pos);
		}
	}
	
	/**
	 * Linear scan by gid that skips footer rows; isDupFilterGroup below does the same on the
	 * filtered list.
	 */
	private boolean isDupGroup(long gid)
	{
		boolean ret = false;
		
		for (int i = 0; i < mGroups.size(); ++i)
		{
			ProtoGInfoExt infoExt = mGroups.get(i);
			if (infoExt.mGInfo != null && infoExt.mGInfo.gid == gid)
			{
				ret = true;
				break;
			}
		}
		
		return ret;
	}
	
	private boolean isDupFilterGroup(long gid)
	{
		boolean ret = false;
		
		for (int i = 0; i < mFilterGroups.size(); ++i)
		{
			ProtoGInfoExt infoExt = mFilterGroups.get(i);
			if (infoExt.mGInfo != null && infoExt.mGInfo.gid == gid)
			{
				ret = true;
				break;
			}
		}
		
		return ret;
	}
}
