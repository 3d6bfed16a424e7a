/*
 * Builds group titles from member nicks, moves the owner to the front of a member list, tests
 * membership and ownership, and checks the public-group limits held in the constants. Everything
 * reads DBService's group and buddy tables. The limit checks scan every stored group and call
 * isGroupOwner for each one, which re-reads that group from the database. Uids without a nick
 * never appear in titles.
 */
package com.lorneza.util;

import android.graphics.Paint;
import android.text.TextPaint;

import com.lorneza.db.DBService;
import com.lorneza.protobase.ProtoConst;
import com.lorneza.protobase.ProtoGInfo;
import com.lorneza.protobase.ProtoMyInfo;
import com.lorneza.protobase.ProtoUInfo;

import java.util.ArrayList;

public class GroupHelper {
	/**
	 * Reaching one of these limits already counts as full, because every check uses >=.
	 */
	public static final int CREATE_PUBLIC_GROUP_NUM = 15;
	public static final int JOIN_PUBLIC_GROUP_NUM = 15;
	public static final int PUBLIC_GROUP_MEMBERS_NUM = 100;
	/**
	 * Nicks longer than three characters are cut to three plus ".." unless they belong to the last
	 * named member, and a comma follows each member before that one. For nicks ["Alice", "Bo",
	 * null], last stops at 1, giving "Ali..,Bo".
	 */
	public static String generateGroupName(ProtoUInfo[] ulist){
		String title = "";
		
		if(ulist == null || ulist.length == 0)
			return title;
		
        int last = ulist.length - 1;
        while(last > 0 && (ulist[last] == null || ulist[last].nick == null))
        	last--;
        for(int i = 0; i < ulist.length; i++){
        	ProtoUInfo uu = ulist[i];
        	if(uu == null || uu.nick == null)
        		continue;
        	
        	if(uu.nick.length() > 3 && i < last){
        		title += uu.nick.substring(0, 3) + "..";
        	}else
        		title += uu.nick;
        	
        	if(i < last)
        		title += ",";
        }
        
        return title;
	}
	
	//move group owner to position 0
	public static int[] sortUlist(ProtoGInfo ginfo){
		if(ginfo == null || ginfo.ulist == null)
			return null;
		for(int i = 0; i < ginfo.ulist.length; i++){
			int uid = ginfo.ulist[i];
			if(GroupHelper.isGroupOwner(ginfo.gid, uid)){
				if(i == 0)
					return ginfo.ulist;
				else{
					int owner = uid;
					for(int j = i - 1; j >= 0 ; j--){
						ginfo.ulist[j+1] = ginfo.ulist[j];
					}
					ginfo.ulist[0] = owner;
				}
				return ginfo.ulist;
			}
			
		}
		return null;
	}
	
	/**
	 * Joins buddy nicks with commas, measured at text size 50. A nick wider than 120px and longer
	 * than five characters is shortened by tryCutNickName.
	 */
	public static String generateGroupName(int[] ulist){
		String title = "";
		
		if(ulist == null || ulist.length == 0)
			return title;
		
		Paint textpaint = new TextPaint();
		textpaint.setTextSize(50);
        for(int i = 0; i < ulist.length; i++){
        	ProtoUInfo uu = DBService.getInstance().getBuddyTable().getBuddy(ulist[i]);
        	if(uu == null || uu.nick == null || uu.nick.length() == 0)
        		continue;
        	
        	if(title.length() > 0)
        		title += ",";
        	
        	if(textpaint.measureText(uu.nick) > 120 && uu.nick.length() > 5){
        		title += GroupHelper.tryCutNickName(uu.nick, textpaint);
        	}
        	else
        		title += uu.nick;
        }
        
        return title;
	}
	
	/**
	 * Drops two characters at a time until the prefix measures at most 90px, then appends "~". A
	 * nine-character nick is tried at 7, 5 and 3 characters; if none fit, the full nick is
	 * returned. A nick of five characters or fewer gives an empty string.
	 */
	public static String tryCutNickName(String nick, Paint textpaint){
	     String newnick = "";
	     
	     if(nick == null || nick.length() <= 5)
	     return "";
	     
	     int len = nick.length();
	     while(len >= 5){
	     	len -= 2;
	     	newnick  = nick.substring(0, len);
			if(textpaint.measureText(newnick) <= 90){
				newnick = newnick + "~";
				return newnick;
			}
	     }
	     
	     return nick;
	}
	
	/**
	 * A null or empty list counts as membership only when relation is RELATION_JOINED.
	 */
	public static boolean isGroupMember(int[] ulist, int uid, int relation){
		boolean ret = false; 
		if(ulist == null || ulist.length == 0){
			if(relation == ProtoGInfo.RELATION_JOINED)
				ret = true;
			return ret;
		}
		for(int i = 0; i < ulist.length; i++){
			if(uid == ulist[i]){
				ret = true;
				break;
			}
		}
		return ret;
	}
	
	public static boolean isPublicGroup(int type){
		return type == ProtoConst.GroupType.GPROP_TYPE_PUBLIC;
	}
	
	public static boolean isGroupMember(int[] ulist, int uid){
		boolean ret = false; 
		if(ulist == null || ulist.length == 0)
			return false;
		for(int i = 0; i < ulist.length; i++){
			if(uid == ulist[i]){
				ret = true;
				break;
			}
		}
		return ret;
	}
	
	public static boolean isGroupOwner(long gid, int uid){
		boolean ret = false;
		ProtoGInfo gObj = DBService.getInstance().getGroupTable().getGroup(gid);
		if(gObj != null){
			if(gObj.owner == uid)
				ret = true;
		}
		return ret;
	}
	
	/**
	 * True once the current user belongs to the limit of public groups they do not own.
	 */
	public static boolean joinPubGroupMax(){
		boolean ret = false;
		int cnt = 0;
		ArrayList<ProtoGInfo> gList = DBService.getInstance().getGroupTable().getGroups();
		int limit = JOIN_PUBLIC_GROUP_NUM;
    	for(ProtoGInfo ginfo : gList){
    		if(ginfo != null && GroupHelper.isPublicGroup(ginfo.type) 
    				&& isGroupMember(ginfo.ulist, ProtoMyInfo.getInstance().getUid(), ginfo.relation)
    				&& !isGroupOwner(ginfo.gid, ProtoMyInfo.getInstance().getUid()))
    			cnt++;
    	}
    	
    	if(cnt >= limit)
    		ret = true;
    	return ret;
	}
	
	public static boolean createPubGroupMax(){
		boolean ret = false;
		int cnt = 0;
		ArrayList<ProtoGInfo> gList = DBService.getInstance().getGroupTable().getGroups();
		int limit = CREATE_PUBLIC_GROUP_NUM;
    	for(ProtoGInfo ginfo : gList){
    		if(ginfo != null && GroupHelper.isPublicGroup(ginfo.type) 
    				&& isGroupOwner(ginfo.gid, ProtoMyInfo.getInstance().getUid()))
    			cnt++;
    	}
    	
    	if(cnt >= limit)
    		ret = true;
    	
    	return ret;
	}
	
	public static boolean isMaxMembers(long gid){
		boolean ret = false;
		ProtoGInfo ginfo = DBService.getInstance().getGroupTable().getGroup(gid);
		if(ginfo == null)
			return false;
		if(ginfo.memberCnt >= PUBLIC_GROUP_MEMBERS_NUM || (ginfo.ulist != null && ginfo.ulist.length >= PUBLIC_GROUP_MEMBERS_NUM))
			ret = true;
		
		return ret;
	}
	
}
