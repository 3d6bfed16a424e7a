package com.lorneza.login;

import android.app.Activity;

import com.lorneza.activity.BaseActivity;
import com.lorneza.activity.BuddyAddCityActivity;
import com.lorneza.activity.UIService;
import com.lorneza.app.TopcallApplication;
import com.lorneza.app.TopcallSettings;
import com.lorneza.call.CallService;
import com.lorneza.city.CityService;
import com.lorneza.db.DBService;
import com.lorneza.db.task.DBAddBuddyTask;
import com.lorneza.db.task.DBAddGroupJoinInfoTask;
import com.lorneza.db.task.DBAddGroupMemberChangeTask;
import com.lorneza.db.task.DBAddGroupTask;
import com.lorneza.db.task.DBAddGuestTask;
import com.lorneza.db.task.DBAddImageTask;
import com.lorneza.db.task.DBAddLbsLogTask;
import com.lorneza.db.task.DBAddLbzTask;
import com.lorneza.db.task.DBRemoveCityUserTask;
import com.lorneza.db.task.DBRemoveGrpJoinInfoTask;
import com.lorneza.db.task.DBRemoveImageTask;
import com.lorneza.http.HttpSDK;
import com.lorneza.image.ImageService;
import com.lorneza.image.PhotoWallService;
import com.lorneza.msg.GrpMsgInfo;
import com.lorneza.msg.MsgInfo;
import com.lorneza.msg.MsgLogService;
import com.lorneza.notify.NotifyHelper;
import com.lorneza.notify.NotifyService;
import com.lorneza.protobase.ProtoGInfo;
import com.lorneza.protobase.ProtoGrpReqInfo;
import com.lorneza.protobase.ProtoImageInfo;
import com.lorneza.protobase.ProtoLbsInfo;
import com.lorneza.protobase.ProtoLbzInfo;
import com.lorneza.protobase.ProtoLog;
import com.lorneza.protobase.ProtoMyInfo;
import com.lorneza.protobase.ProtoUInfo;
import com.lorneza.sound.SoundService;
import com.lorneza.ui.task.UIGroupLogAddItemTask;
import com.lorneza.ui.task.UIJoinGroupReqSendResTask;
import com.lorneza.ui.task.UILogoffTask;
import com.lorneza.ui.task.UIPhotoWallQueryTask;
import com.lorneza.ui.task.UIPhotoWallSetPortraitTask;
import com.lorneza.ui.task.UIPhotoWallSetTask;
import com.lorneza.ui.task.UISendJoinGroupResTask;
import com.lorneza.util.DisplayHelper;
import com.lorneza.util.GroupHelper;
import com.lorneza.util.PhoneHelper;
import com.lorneza.util.TimeHelper;
import com.lorneza.voicemail.VoiceMailService;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.UUID;

public class LoginService
	implements HttpSDK.IHttpListener
{
	/**
	 * Maps a group call uuid to its send stamp. When res is 0 the uuid must already be present,
	 * since unboxing a missing entry throws NullPointerException.
	 */
	private HashMap<String, Long> mGCallUUidToStamp = new HashMap<String, Long>();

	public void onLbsMsg(int peer, double lat, double lot, String addr, long stamp)
	{
		ProtoLog.log("LoginService.onLbsMsg, peer/lat/lot/addr="+peer+"/"+lat+"/"+lot+"/"+addr);
		// One random UUID names both the map image file and the LBS log record, which links the
		// two.
		String uuid = UUID.randomUUID().toString();
		String filename = new StringBuilder(uuid).append(".png").toString();
		String filepath = ImageService.getInstance().getLbsImagePath(filename);
		LoginService.getInstance().downloadLbsMap(peer, filepath, lat, lot);
		
		ProtoLbsInfo lbs = new ProtoLbsInfo();
		lbs.uuid = uuid;
		lbs.peer = peer;
		lbs.lat  = lat;
		lbs.lot  = lot;
		lbs.address = addr;
		lbs.stamp = stamp;
		
		DBAddLbsLogTask task = new DBAddLbsLogTask(lbs);
		DBService.getInstance().post(task);
	}
	
	@Override
	public void onPhotoWallSetRes(int rescode, ProtoImageInfo info)
	{
		if (rescode == 0)
		{
			DBAddImageTask dbTask = new DBAddImageTask(info);
			DBService.getInstance().postLp(dbTask);
			// The entry being replaced is looked up by the new file name, and its old file name is
			// removed from the database.
			ProtoImageInfo oldInfo = PhotoWallService.getInstance().getImgFromUpdate(info.fileName);
			if (oldInfo != null)
			{
				DBRemoveImageTask removeImageTask = new DBRemoveImageTask(oldInfo.fileName);
				DBService.getInstance().postLp(removeImageTask);
			}
		}
		
		// The UI is told on failure as well as on success.
		Activity activity = UIService.getInstance().getActiveActivity();
		if (activity != null)
		{
			UIPhotoWallSetTask uitask = new UIPhotoWallSetTask(rescode, info);
			activity.runOnUiThread(uitask);
		}		
	}

	@Override
	public void onPhotoWallDelRes(int rescode, ProtoImageInfo info)
	{
		if (rescode == 0)
		{
			DBRemoveImageTask task = new DBRemoveImageTask(info.fileName);
			DBService.getInstance().postLp(task);
		}

		ImageService.getInstance().onPhotoWallDelRes(rescode, info);
	}

	@Override
	public void onPhotoWallQueryRes(int res,
			ArrayList<Integer> uids, ArrayList<Long> gids,
			ArrayList<ProtoImageInfo> imgs)
	{
		if (res == 0)
		{
			if (imgs!=null && !imgs.isEmpty())
			{
				// The stored images of the listed uids and gids are removed first, and the new
				// images are added after. This happens only when the reply carries images.
				DBRemoveImageTask removeTask = new DBRemoveImageTask();
				if (uids!=null && !uids.isEmpty()) {removeTask.addUids(uids);}
				if (gids!=null && !gids.isEmpty()) {removeTask.addGids(gids);}
				DBService.getInstance().postLp(removeTask);
				
				DBAddImageTask task = new DBAddImageTask(imgs);
				DBService.getInstance().postLp(task);
			}
			
			Activity activity = UIService.getInstance().getActiveActivity();
			if (activity != null)
			{
				UIPhotoWallQueryTask uitask = new UIPhotoWallQueryTask(uids, gids, imgs);
				activity.runOnUiThread(uitask);
			}
		}
		else
		{
			if (uids!=null && !uids.isEmpty())
			{
				// On failure, each uid is re-saved from the buddy table or, failing that, the
				// guest table, with imgseq reset to -1. Uids in neither table are skipped, and
				// both tasks are posted even when empty.
				DBAddBuddyTask addBuddyTask = new DBAddBuddyTask();
				DBAddGuestTask addGuestTask = new DBAddGuestTask();			
				for (int i=0; i<uids.size(); i++)
				{
					ProtoUInfo info = DBService.getInstance().getBuddyTable().getBuddy(uids.get(i));
					if (info != null)
					{
						info.imgseq = -1;
						info.flag   = 64;
						addBuddyTask.addBuddy(info);
					}
					else
					{
						info = DBService.getInstance().getGuestTable().getGuest(uids.get(i));
						if (info != null)
						{
							info.imgseq = -1;
							info.flag   = 64;
							addGuestTask.addBuddy(info);
						}
					}
				}
				
				DBService.getInstance().post(addBuddyTask);
				DBService.getInstance().post(addGuestTask);
			}
			
			if (gids!=null && !gids.isEmpty())
			{
				for (int i=0; i<gids.size(); i++)
				{
					ProtoGInfo gInfo = DBService.getInstance().getGroupTable().getGroup(gids.get(i));
					if (gInfo != null)
					{
						gInfo.imgSeq = -1;
						gInfo.flag = 16;
						DBAddGroupTask task = new DBAddGroupTask(gInfo);
						DBService.getInstance().post(task);
					}
				}
			}
		}
	}

	@Override
	public void onPhotoWallSetPortraitRes(int rescode, ProtoImageInfo info)
	{
		// Read before the result is checked. On failure it must be non-null, because its uid and
		// fileName restore the previous portrait.
		ProtoImageInfo oldInfo = PhotoWallService.getInstance().getOldPortrait();
		if (rescode == 0)
		{
			DBAddImageTask dbTask = new DBAddImageTask(info);
			// When a portrait with a different file name is set, the old portrait is marked as not
			// a portrait and written in the same task.
			if (info.isPortrait == 1 && oldInfo != null
					&& (oldInfo.fileName == null ? info.fileName != null : !oldInfo.fileName.equals(info.fileName)))
			{
				oldInfo.isPortrait = 0;
				dbTask.addImage(oldInfo);
			}
			DBService.getInstance().postLp(dbTask);
		}
		else
		{
			ImageService.getInstance().saveSmallImgToPortrait(oldInfo.uid, oldInfo.fileName);
		}
		
		Activity activity = UIService.getInstance().getActiveActivity();
		if (activity != null)
		{
			UIPhotoWallSetPortraitTask uitask = new UIPhotoWallSetPortraitTask(rescode, info);
			activity.runOnUiThread(uitask);
		}
	}
	// -----------------------------------------------------------------------------------------
	
	@Override
	public void onQueryCityUsersRes(final int res, final int uid, final int city
			, final int csup, final int csdn
			, final int max_page, final ArrayList<ProtoUInfo> uinfos, final boolean clearOldInfos)
	{
		if (res == 0)
		{
			// On success the previous city users are removed and the city id is saved.
			CityService.getInstance().onQueryCityUsersRes(uid, city, uinfos, clearOldInfos);
			
			DBRemoveCityUserTask task = new DBRemoveCityUserTask();
			DBService.getInstance().post(task);
			
			TopcallSettings.getInstance().setCityIdOfCityUser(city);
		}
		
		// The guests are saved whatever res is.
		DBAddGuestTask task = new DBAddGuestTask(uinfos);
		DBService.getInstance().post(task);
		
		BaseActivity activity = UIService.getInstance().getActiveActivity();
		if (activity != null)
		{
			activity.runOnUiThread(new Runnable()
			{@Override public void run()
			{
				// Checked when the runnable runs on the UI thread. Only view 15 with a live
				// BuddyAddCityActivity gets the result.
				if (15 == UIService.getInstance().getViewId())
				{
					BuddyAddCityActivity activity = UIService.getInstance().getBuddyAddCityActivity();
					if (activity != null)
					{
						activity.onQueryCityUsersRes(res, uinfos, csup, csdn);
					}
				}
			}});
		}
	}

	@Override
	public void onLbzCreateRes(int res, ProtoLbzInfo info)
	{
	}

	@Override
	public void onLbzSearchRes(int res, ProtoLbzInfo[] infos)
	{
		// Results are stored whatever res is.
		DBAddLbzTask task = new DBAddLbzTask(infos);
		DBService.getInstance().post(task);
	}

	@Override
	public void onLbzGetRes(int res, ProtoLbzInfo info)
	{
	}

	@Override
	public void onJoinGroupReqSendRes(int res, int uid, long gid, String msg, String nick, String gname)
	{
		ProtoLog.log("LoginService.onJoinGroupReqSendRes, res="+res);
		if (res == 0)
		{
			ProtoGrpReqInfo info = new ProtoGrpReqInfo();
			info.uid = uid;
			info.gid = gid;
			// The pending join request is stamped with server time and status 1. It is removed
			// again by onJoinGroupResSendRes.
			info.stamp  = getServerStamp();
			info.status = 1;
			info.msg    = msg;
			info.uname  = nick;
			info.gname  = gname;
			
			DBAddGroupJoinInfoTask task = new DBAddGroupJoinInfoTask(info);
			DBService.getInstance().post(task);
		}
		
		BaseActivity activity = UIService.getInstance().getActiveActivity();
		if (activity != null)
		{
			UIJoinGroupReqSendResTask uiTask = new UIJoinGroupReqSendResTask(res, uid, gid, msg, nick, gname);
			activity.runOnUiThread(uiTask);
		}
	}
	
	@Override
	public void onJoinGroupResSendRes(int res, int uid, long gid) 
	{
		ProtoLog.log("LoginService.onJoinGroupReqSendRes, res="+res);
		if (res == 0)
		{
			DBRemoveGrpJoinInfoTask task = new DBRemoveGrpJoinInfoTask(uid, gid);
			DBService.getInstance().post(task);
		}
		
		BaseActivity activity = UIService.getInstance().getActiveActivity();
		if (activity != null)
		{
			UISendJoinGroupResTask uiTask = new UISendJoinGroupResTask(res, uid, gid);
			activity.runOnUiThread(uiTask);
		}
	}

	public void onLogoff()
	{
		UILogoffTask task = new UILogoffTask();
		// This requires an active activity. With none, the call throws.
		UIService.getInstance().getActiveActivity().runOnUiThread(task);
	}

	// -----------------------------------------------------------------------------------------

	public void onGCallInviteRes(long gid, short res, String uuid)
	{
		ProtoLog.log("Loginservice.onGCallInviteRes, gid/res/uuid="+gid+"/"+res+"/"+uuid);
		if (res == 0)
		{
			long sstamp = mGCallUUidToStamp.get(uuid);
			GrpMsgInfo gmsg = new GrpMsgInfo();
			gmsg.gid      = gid;
			gmsg.sender   = ProtoMyInfo.getInstance().getUid();
			gmsg.sstamp   = sstamp;
			gmsg.uuid     = uuid;
			gmsg.type     = 6;
			gmsg.dir      = 2;
			MsgLogService.getInstance().addGrpMsg(gmsg);

			BaseActivity activity = UIService.getInstance().getActiveActivity();
			if (activity != null)
			{
				UIGroupLogAddItemTask task = new UIGroupLogAddItemTask();
				task.setVoiceMail(gmsg);
				task.setType(3);
				activity.runOnUiThread(task);
			}
		}
	}
	
	/**
	 * Rebuilds the member list from the stored one plus adds minus dels. The set drops duplicates,
	 * and its iteration order, not the stored order, becomes the new ulist. For example, ulist
	 * {10,20}, own uid 5, adds {30} and dels {20} give the members 10, 5 and 30 in any order.
	 */
	public void onGInfoSync(long gid, int optUid, int[] adds, int[] dels, HashMap<Short, String> props, long stamp)
	{
		ProtoLog.log("LoginService.onGInfoSync"
				+", adds.size="+(adds==null?0:adds.length)
				+" dels.size="+(dels==null?0:dels.length));
		
		ProtoGInfo ginfo = DBService.getInstance().getGroupTable().getGroup(gid);
		if (ginfo != null)
		{
			boolean gchange = false;
			HashSet<Integer> uidSet = new HashSet<Integer>();
			if (ginfo.ulist != null && ginfo.ulist.length > 0)
			{
				for (int i=0; i<ginfo.ulist.length; i++)
				{
					uidSet.add(ginfo.ulist[i]);
				}
			}
			
			// The own uid is put in before the dels are applied. A sync that leaves it out still
			// keeps the current user, and only a del of the own uid removes it, which also sets
			// isKickOff.
			if (!uidSet.contains(ProtoMyInfo.getInstance().getUid()))
			{
				uidSet.add(ProtoMyInfo.getInstance().getUid());
			}

			if (adds!=null && adds.length>0)
			{
				for (int i=0; i<adds.length; i++)
				{
					int uid = adds[i];
					// Uid 0 in adds is skipped entirely. It is neither added nor queried.
					if (uid != 0)
					{
						if (!uidSet.contains(uid))
						{
							ProtoLog.log("LoginService.onGInfoSync, add: "+uid);
							uidSet.add(uid);
						}
						
						// A buddy or guest with an empty nick is queried again. A uid found in
						// neither table is queried as a guest.
						ProtoUInfo uinfo = DBService.getInstance().getBuddyTable().getBuddy(adds[i]);
						if (uinfo != null)
						{
							if (uinfo.nick==null || uinfo.nick.length()==0)
							{
								LoginService.getInstance().queryUInfo(uinfo.uid, false, false);
							}
						}
						else
						{
							uinfo = DBService.getInstance().getGuestTable().getGuest(adds[i]);
							if (uinfo != null)
							{
								if (uinfo.nick==null || uinfo.nick.length()==0)
								{
									LoginService.getInstance().queryGuest(uinfo.uid, false);
								}
							}
							else
							{
								LoginService.getInstance().queryGuest(adds[i], false);
							}
						}
					}
				}
			}
			
			int plist_length = ginfo.plist==null?0:ginfo.plist.length;
			boolean ownerChange = false;
			boolean isKickOff = false;
			
			if (dels!=null && dels.length>0)
			{
				for (int i=0; i<dels.length; i++)
				{
					int uid = dels[i];
					if (uidSet.contains(uid))
					{
						ProtoLog.log("LoginService.onGInfoSync, del: "+uid);
						uidSet.remove(uid);
					}
					
					if (uid == ginfo.owner)
					{
						ginfo.owner = 0;
						ownerChange = true;
					}
					
					if (uid == ProtoMyInfo.getInstance().getUid())
					{
						isKickOff = true;
					}

					// Each deleted uid that appears in plist clears isPortraitDirty and lowers
					// plist_length. For example, 9 plist entries with one of them deleted leave 8.
					for (int j=0; j<(ginfo.plist==null?0:ginfo.plist.length); j++)
					{
						if (dels[i] == ginfo.plist[j])
						{
							ginfo.isPortraitDirty = 0;
							plist_length--;
						}
					}
				}
			}
			
			// With fewer than 9 remaining plist entries, any add also clears isPortraitDirty.
			if (plist_length<9 && adds!=null && adds.length>0)
			{
				ginfo.isPortraitDirty = 0;
			}

			int[] newlist = new int[uidSet.size()];
			int index = 0;
			Iterator<Integer> iterator = uidSet.iterator();
			while(iterator.hasNext())
			{
				newlist[index] = iterator.next().intValue();
				index ++;
			}
			ginfo.ulist = newlist;
			// This assignment replaces whatever flag the group had. The bits for owner, name and
			// kick-off are ORed in only after it, so it must stay ahead of them.
			ginfo.flag  = 67112960;
			
			if (ownerChange)
			{
				ginfo.owner = 0;
				gchange = true;
				ginfo.flag = ginfo.flag | 2;
			}

			final short key = 4;
			if (props!=null && props.containsKey(key))
			{
				String gNick = props.get(key);
				if (gNick!=null && !gNick.equals(ginfo.name))
				{
					ginfo.name = gNick;
					gchange = true;
					ginfo.flag = ginfo.flag | 8;
				}
			}
			
			if (isKickOff)
			{
				ginfo.relation = 4;
				ginfo.flag = ginfo.flag | 0x400000;
			}

			//set dirty flag
			if (adds != null || dels != null || gchange)
			{
				DBAddGroupTask dbtask = new DBAddGroupTask(ginfo);
				DBService.getInstance().post(dbtask);
			}
			
			if (adds != null || dels != null)
			{
				DBAddGroupMemberChangeTask task = new DBAddGroupMemberChangeTask(gid, stamp, adds, dels)	;
			    DBService.getInstance().post(task);
			}
		}
		else
		{
			//the group infomaiton is not found, so ask server to refresh it.
			queryGInfo(gid);
			// The change is recorded even though the group is unknown here, so it is not lost
			// while queryGInfo fetches the group.
			DBAddGroupMemberChangeTask task = new DBAddGroupMemberChangeTask(gid, stamp, adds, dels)	;
		    DBService.getInstance().post(task);			
		}
	}
	
	public void onP2PPunchReq(int uid, int peer, String sdp)
	{
		ProtoLog.log("LoginService.onP2PPunch, uid/peer/sdp="+uid+"/"+peer+"/"+sdp);
		// A punch request is forwarded only when its peer is the current user.
		if (peer != ProtoMyInfo.getInstance().getUid()) 
		{
			ProtoLog.error("LoginService.onP2PPunch, punch request does not belong to me.");
		}
		else
		{
			CallService.getInstance().onP2PPunchReq(uid, sdp);
		}		
	}

	// -----------------------------------------------------------------------------------------

	public synchronized void onGetMsgText(int sender, int receiver, long vid
			, long sstamp, long lstamp, String text, String nick, String uuid)
	{
		// Looking up by sender and uuid first means a message delivered twice overwrites one
		// record instead of adding a second. All four message handlers are synchronized on this
		// service, so the lookup and the add cannot interleave among them. The text must be
		// non-null because it is trimmed.
		MsgInfo info = MsgLogService.getInstance().getMsgInfo(sender, uuid);
		if (info == null)
		{
			info = new MsgInfo();
		}
		
		info.uid      = sender;
		info.type     = 2;
		info.dir      = 1;
		info.sstamp   = sstamp;
		info.lstamp   = lstamp;
		info.file     = text.trim();
		info.duration = 0;
		info.size     = 0;
		info.status   = 11;
		info.fileStatus = 12;
		info.read     = 1;
		info.uuid     = uuid;
		
		VoiceMailService.getInstance().addBuddyLogImItem(info);
		MsgLogService.getInstance().addMsg(info);
		
		// Nothing sounds or shows during midnight. In the background a notification is shown, and
		// in the foreground a ring plays if allowed. The boolean passed to playVMail is true while
		// a call is in progress.
		if (!TimeHelper.isMidNight())
		{
			if (PhoneHelper.isBackground(TopcallApplication.context()))
			{
				String senderName = DisplayHelper.preferToRemark(TopcallApplication.context(), sender);
				NotifyHelper.getInstance().showIMText(sender, senderName, text);
			}
			else
			{
				if (VoiceMailService.getInstance().canPlayVMailRing(sender, 0L, false))
				{
					boolean z = CallService.getInstance().isTalking() || CallService.getInstance().getNativeCallState(); 
				    SoundService.getInstance().playVMail(z);
				}
			}
			
			NotifyService.getInstance().startNotifyTask();
		}
	}

	public synchronized void onMsgTextSendRes(int res, long vid, String uuid)
	{
		MsgInfo info = MsgLogService.getInstance().getMsgInfo(uuid);
		if (info == null)
		{
			ProtoLog.error("LoginService.onMsgTextSendRes, has no voice mail info, vid="+vid+", uuid="+uuid);
		}
		else
		{
			// The status becomes 2 on success and 3 on failure, and the record is saved again with
			// the server vid.
			info.status = res==0 ? 2 : 3;
			if (res != 0)
			{
				ProtoLog.log("LoginMgr.onMsgTextSendRes, send fail, vid="+vid+", uuid="+uuid);
			}
			
			info.vid = vid;
			VoiceMailService.getInstance().updateBuddyLogImItem(info);
			MsgLogService.getInstance().addMsg(info);
		}
	}

	public synchronized void onGetGrpMsgText(int sender, long gid, long vid
			, long sstamp, long lstamp, String nick, String txt, String uuid)
	{
		ProtoGInfo ginfo = DBService.getInstance().getGroupTable().getGroup(gid);
		if (ginfo==null || GroupHelper.isGroupMember(ginfo.ulist
				, ProtoMyInfo.getInstance().getUid(), ginfo.relation))
		{
			queryGInfo(gid);
		}
		
		// A redelivered group message reuses its existing record, keyed by gid and uuid.
		GrpMsgInfo info = MsgLogService.getInstance().getGrpMsgInfo(gid, uuid);
		if (info == null)
		{
			info = new GrpMsgInfo();
		}
		
		info.sender   = sender;
		info.gid      = gid;
		info.type     = 2;
		info.dir      = 1;
		info.sstamp   = sstamp;
		info.lstamp   = lstamp;
		info.file     = txt.trim();
		info.duration = 0;
		info.size     = 0;
		info.status   = 11;
		info.fileStatus = 12;
		info.read     = 1;
		info.uuid     = uuid;
		
		VoiceMailService.getInstance().addGroupLogImItem(info);
		MsgLogService.getInstance().addGrpMsg(info);
		
		// The message is always logged, but a ring or notification needs the group to be known and
		// not silent. A silent group falls through to the else branch, where the same check keeps
		// it quiet.
		if (!TimeHelper.isMidNight())
		{
			if (PhoneHelper.isBackground(TopcallApplication.context())
					&& ginfo!=null && !ginfo.isSilentNotify())
			{
				String gName = DisplayHelper.perferToGroupName(gid);
				NotifyHelper.getInstance().showGVoiceMail(sender, gid, gName);
			}
			else
			{
				if (VoiceMailService.getInstance().canPlayVMailRing(0, gid, true)
						&& ginfo!=null && !ginfo.isSilentNotify())
				{
					boolean z = CallService.getInstance().isTalking() || CallService.getInstance().getNativeCallState(); 
				    SoundService.getInstance().playVMail(z);
				}
			}
			
			if (ginfo!=null && !ginfo.isSilentNotify())
			{
				NotifyService.getInstance().startNotifyTask();
			}
		}
	}

	public synchronized void onGrpMsgTextSendRes(int res, long gid, long vid, String uuid)
	{
		GrpMsgInfo info = MsgLogService.getInstance().getGrpMsgInfo(gid, uuid);
		if (info == null)
		{
			ProtoLog.error("LoginService.onGrpMsgTextSendRes, has no voice mail info, vid="+vid+", uuid="+uuid);
		}
		else if (gid != info.gid)
		{
			ProtoLog.error("LoginService.onGrpMsgTextSendRes, gid != info.gid , gid="+gid);
		}
		else
		{
			info.status = res==0 ? 2 : 3;
			if (res != 0)
			{
				ProtoLog.log("LoginMgr.onGrpMsgTextSendRes, send fail, vid="+vid+", uuid="+uuid);
			}
			
			info.vid = vid;
			info.gid = gid;
			VoiceMailService.getInstance().updateGroupLogImItem(info);
			MsgLogService.getInstance().addGrpMsg(info);
		}
	}

}
