/*
 * Saves groups returned by a group search into the group table. When the located city differs from
 * the city stored for public groups, it first clears the public groups the user isn't in.
 */
package com.lorneza.db.task;

import com.lorneza.app.TopcallSettings;
import com.lorneza.db.DBService;
import com.lorneza.lbs.LbsService;
import com.lorneza.protobase.ProtoConst;
import com.lorneza.protobase.ProtoGInfo;
import com.lorneza.protobase.ProtoLog;

import java.util.ArrayList;

public class DBAddSearchGroupsTask implements Runnable {
	
	private ArrayList<ProtoGInfo> mGInfos = null;
	
	public DBAddSearchGroupsTask(ArrayList<ProtoGInfo> gInfos) {
		mGInfos = new ArrayList<ProtoGInfo>(gInfos);
	}

	@Override
	public void run() {
		if (mGInfos == null || mGInfos.isEmpty()) {
			return;
		}
		
		ProtoLog.log("DBAddSearchGroupsTask.run");
		
		//判断城市是否切换了
		int lastCityId = TopcallSettings.getInstance().getCityIdOfPubGroup();
		// 0 means no city is known; the purge is then skipped and the stored city is left alone.
		int curCityId = 0;
		if (LbsService.getInstance().getLbsInfo() != null && LbsService.getInstance().getLbsInfo().cityId != 0) {
			curCityId = LbsService.getInstance().getLbsInfo().cityId;
		}
		
		//清除公共群组
		if (curCityId != 0 && lastCityId != curCityId) {
			//清公有群组
			ArrayList<ProtoGInfo> all = DBService.getInstance().getGroupTable().getGroups();
			
			DBRemoveImageTask task = new DBRemoveImageTask();
			
			for (int i=0; i<all.size(); i++) {
				ProtoGInfo ginfo = all.get(i);
				// Only public groups with relation not-in-group or kicked are removed, so joined
				// groups stay. Their gids are collected so that one image-removal task, posted
				// with postLp, handles all of them.
				if ((ginfo.relation == ProtoGInfo.RELATION_NOT_IN_GROUP 
						|| ginfo.relation == ProtoGInfo.RELATION_KICKED)
						&& ginfo.type == ProtoConst.GroupType.GPROP_TYPE_PUBLIC) {
				
					DBService.getInstance().getGroupTable().removeGroup(ginfo.gid);
					
					//清图
					task.addGid(ginfo.gid);
				}
			}
			
			//执行
			DBService.getInstance().postLp(task);
			
			//写配置项
			TopcallSettings.getInstance().setCityIdOfPubGroup(curCityId);
			
			ProtoLog.log("DBAddSearchGroupsTask.run, city change, curCityId=" + curCityId + ", lastCityId=" + lastCityId);
		}
		

		//塞到DB里面
		for (int i=0; i<mGInfos.size(); i++) {
			ProtoGInfo ginfo = mGInfos.get(i);
			
			//调整Flag
			ginfo.activeStamp = System.currentTimeMillis();
			// Every saved result gets the current time as activeStamp and this fixed flag,
			// overwriting the incoming values; the list copy is shallow, so the caller's objects
			// change too.
			ginfo.flag = 25175151;
			
			DBService.getInstance().getGroupTable().addGroup2(ginfo);
		}
	}
	
}
