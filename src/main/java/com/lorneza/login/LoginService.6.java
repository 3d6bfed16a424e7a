package com.lorneza.login;

import android.app.Activity;

import com.lorneza.activity.BaseActivity;
import com.lorneza.activity.CheckinActivity;
import com.lorneza.activity.MainFrame;
import com.lorneza.activity.UIService;
import com.lorneza.app.TopcallSettings;
import com.lorneza.call.CallService;
import com.lorneza.db.DBService;
import com.lorneza.db.task.DBAddBuddyTask;
import com.lorneza.db.task.DBAddContactTask;
import com.lorneza.db.task.DBAddGroupTask;
import com.lorneza.db.task.DBAddGuestTask;
import com.lorneza.db.task.DBAddSearchGroupsTask;
import com.lorneza.db.task.DBGroupListGetTask;
import com.lorneza.db.task.DBRemoveGroupTask;
import com.lorneza.db.task.DBUpdateContactTask;
import com.lorneza.group.GroupService;
import com.lorneza.http.HttpSDK;
import com.lorneza.image.ImageService;
import com.lorneza.lbs.LbsService;
import com.lorneza.msg.GrpMsgInfo;
import com.lorneza.msg.MsgLogService;
import com.lorneza.protobase.ProtoContact;
import com.lorneza.protobase.ProtoGInfo;
import com.lorneza.protobase.ProtoLog;
import com.lorneza.protobase.ProtoMyInfo;
import com.lorneza.protobase.ProtoUInfo;
import com.lorneza.ui.task.UICreateGroupResTask;
import com.lorneza.ui.task.UIFeedBackTask;
import com.lorneza.ui.task.UIGCallBindMediaTask;
import com.lorneza.ui.task.UIGCallJoinMicResTask;
import com.lorneza.ui.task.UIGCallJoinResTask;
import com.lorneza.ui.task.UIGCallLeaveResTask;
import com.lorneza.ui.task.UIGInfoGetTask;
import com.lorneza.ui.task.UIGroupExtendSetResTask;
import com.lorneza.ui.task.UIGroupSearchResTask;
import com.lorneza.ui.task.UIGrpDeleteResTask;
import com.lorneza.ui.task.UIGrpLeaveResTask;
import com.lorneza.ui.task.UIGrpSetResTask;
import com.lorneza.ui.task.UIJoinGroupTask;
import com.lorneza.ui.task.UIMyNickUpdateTask;
import com.lorneza.ui.task.UIUpdateBuddyLbsInfoTask;
import com.lorneza.ui.task.UIUpdateImageTask;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.UUID;

public class LoginService implements HttpSDK.IHttpListener
{
	/**
	 * Maps gid to the wall-clock millis of the last group info query sent from onGroupGetListRes.
	 * An entry is written only when the gid is actually queued.
	 */
	private HashMap<Long, Long> mGInfoQueryMap = new HashMap<Long, Long>();

	@Override
	public void onGetImgRes(int res, int uid, long gid, String fileName, boolean smallImg,
			boolean saveRoundImg)
	{
		ProtoLog.log("LoginService.onGetImgRes, res=" + res + ", uid=" + uid + ",gid=" + gid
				+ ",fileName=" + fileName);

		// Both lists are marked dirty before the result is checked, so this also happens on a
		// failed download.
		DBService.getInstance().setBuddyListDirty(true);
		DBService.getInstance().setCallLogDirty(true);

		// Only a successful download updates ImageService and the UI. Exceptions are logged and
		// swallowed so they do not leave this callback.
		if (res == 0)
		{
			// Download image successfully
			try
			{
				ImageService.getInstance().onGetImgRes(uid, gid, fileName, smallImg, saveRoundImg);
				Activity activity = UIService.getInstance().getActiveActivity();
				if (activity != null)
				{
					UIUpdateImageTask task = new UIUpdateImageTask(gid, uid, fileName, saveRoundImg);
					activity.runOnUiThread(task);
				}
			}
			catch (Exception e)
			{
				ProtoLog.error("LoginService.onGetImgRes, exception=" + e.getMessage());
			}
		}
	}

	@Override
	public void onDownloadVoiceRes(int res, int uid)
	{
		ProtoLog.log("LoginService.onDownloadVoiceRes, res=" + res + ", uid=" + uid);
	}

	@Override
	public void onUploadVoiceRes(int res)
	{
		ProtoLog.log("LoginService.onUploadVoiceRes, res=" + res);
	}

	/**
	 * my new nick update notification
	 * 
	 * @param res
	 */
	@Override
	public void onMyNickUpdateSucceed(int res)
	{
		UIMyNickUpdateTask task = new UIMyNickUpdateTask(res);
		BaseActivity activity = UIService.getInstance().getActiveActivity();
		if (activity != null)
		{
			activity.runOnUiThread(task);
		}
	}

	public void onRCallMatchRes(int uid, int[] peers)
	{
		ProtoLog.log("LoginService.onRCallMatchRes, uid=");
	}

	@Override
	public void onMatchContactRes(ArrayList<ProtoUInfo> accontInfos)
	{
		DBUpdateContactTask task = new DBUpdateContactTask(accontInfos);
		DBService.getInstance().post(task);
	}

	@Override
	public synchronized void onImportContactsFinish(ArrayList<ProtoContact> infoList)
	{
		// A null list does nothing. Contacts are uploaded before the local DB insert is queued.
		if (infoList != null)
		{
			// upload new contacts
			uploadContactList(infoList);
			DBAddContactTask dbtask = new DBAddContactTask(infoList);
			if (DBService.getInstance() != null)
			{
				DBService.getInstance().post(dbtask);
			}
		}
	}

	@Override
	public void onGetLbsMapRes(int resCode, int uid, String file)
	{
		BaseActivity activity = UIService.getInstance().getActiveActivity();
		if (activity != null)
		{
			// Final copies let the anonymous Runnable capture the arguments.
			final int fuid = uid;
			final String ffile = file;
			activity.runOnUiThread(new Runnable()
			{
				public void run()
				{
					// The view id is read when the Runnable runs on the UI thread, not when it is
					// posted. Views other than 71 and 160 ignore the map.
					int viewId = UIService.getInstance().getViewId();
					switch (viewId)
					{
						case 71:
							MainFrame activity = UIService.getInstance().getMainFrame();
							if (activity != null)
								activity.onGetLbsMapRes(ffile);
							break;
						case 160:
							// On the checkin view, only a map for the logged-in user is shown.
							if (fuid == TopcallSettings.getInstance().getUid())
							{
								CheckinActivity activity2 = UIService.getInstance().getCheckinActivity();
								if (activity2 != null)
									activity2.onGetLbsMapRes(ffile);
							}
							break;
					}
				}
			});
		}
	}

	@Override
	public void onBuddyLbsInfoRes(int uid, double lat, double lot, String location, String time)
	{
		BaseActivity activity = UIService.getInstance().getActiveActivity();
		if (activity != null)
		{
			UIUpdateBuddyLbsInfoTask uitask = new UIUpdateBuddyLbsInfoTask(uid, lat, lot, location,
					time);
			activity.runOnUiThread(uitask);
		}
	}

	public void onBuddyOfflineInfoRes(int uid, int online, long offlineTime)
	{
		ProtoLog.log("LoginService.onBuddyOfflineInfoRes, uid/online/time=" + uid + "/" + online
				+ "/" + offlineTime);

		// The buddy table is checked first and the guest table only when no buddy matches. An
		// unknown uid is dropped.
		ProtoUInfo uinfo = DBService.getInstance().getBuddyTable().getBuddy(uid);
		if (uinfo != null)
		{
			uinfo.online = online;
			uinfo.offline_time = offlineTime;
			DBAddBuddyTask dbtask = new DBAddBuddyTask();
			dbtask.addBuddy(uinfo);
			DBService.getInstance().post(dbtask);
		}
		else
		{
			// may be this uid is guest id
			uinfo = DBService.getInstance().getGuestTable().getGuest(uid);
			if (uinfo != null)
			{
				uinfo.online = online;
				uinfo.offline_time = offlineTime;
				DBAddGuestTask dbtask = new DBAddGuestTask(uinfo);
				DBService.getInstance().post(dbtask);
			}
		}
	}

	@Override
	public void onFeedbackRes()
	{
		BaseActivity activity = UIService.getInstance().getActiveActivity();
		if (activity != null)
		{
			UIFeedBackTask task = new UIFeedBackTask();
			activity.runOnUiThread(task);
		}
	}

	@Override
	public void onGroupGetListRes(int res, int uid, ProtoGInfo[] adds, long[] dels)
	{
		ProtoLog.log("LoginService.onGroupGetListRes, res=" + res);
		ArrayList<Long> gids = new ArrayList<Long>();
		// One timestamp is shared by every gid in this response, so all of them are throttled from
		// the same moment.
		long now = System.currentTimeMillis();

		// Holds the largest stamp among the non-null adds, for example 9 for stamps 5, 9, 7. It
		// stays 0 when adds is null, empty or all null, so the latest query stamp is left
		// unchanged.
		long maxStamp = 0;
		if (adds != null && adds.length > 0)
		{
			ProtoGInfo ginfo;
			for (int i = 0; i < adds.length; i++)
			{
				if (adds[i] == null)
					continue;

				// modify group stamp and save stamp
				if (maxStamp == 0)
				{
					maxStamp = adds[i].stamp;
				}
				else if (maxStamp < adds[i].stamp)
				{
					maxStamp = adds[i].stamp;
				}

				// Fields are merged into the stored record: the name is replaced only when the new
				// one is non-empty, while stamp and type are always replaced. The DB task below is
				// built from the raw adds entry, not from this merged record.
				ginfo = DBService.getInstance().getGroupTable().getGroup(adds[i].gid);
				if (ginfo == null)
				{
					ginfo = adds[i];
				}
				else
				{
					if (adds[i].name != null && !adds[i].name.isEmpty())
					{
						ginfo.name = adds[i].name;
					}
					ginfo.stamp = adds[i].stamp;
					ginfo.type = adds[i].type;
				}
				ginfo.setSaveGroup(true);

				ProtoLog.log("LoginService.onGroupGetListRes, saveGroup=" + ginfo.saveGroup
						+ ", gid=" + ginfo.gid);

				DBGroupListGetTask task = new DBGroupListGetTask(adds[i].gid, adds[i].stamp,
						adds[i].name, adds[i].type, true);
				DBService.getInstance().post(task);

				// query group info
				if (mGInfoQueryMap.containsKey(ginfo.gid))
				{
					long lastStamp = mGInfoQueryMap.get(ginfo.gid);
					if (lastStamp != 0)
					{
						long dt = now - lastStamp;
						if (dt <= 20 * 1000)
						{
							ProtoLog
									.log("LoginService.onGroupGetListRes, query too frequent, gid="
											+ ginfo.gid);
							continue;
						}
					}
				}

				// During a call the gid is neither queued nor stamped, so the next list response
				// can query it without waiting out the 20 second window.
				if (!CallService.getInstance().isTalking())
				{
					gids.add(ginfo.gid);
					mGInfoQueryMap.put(ginfo.gid, now);
				}
			}
		}
		// Called even when no gid was queued, for example while talking or when every gid was
		// throttled.
		queryGInfos(gids);

		if (maxStamp > 0)
		{
			setLatestQueryStamp(4, maxStamp);
		}
	}

	@Override
	public void onGroupCreateRes(int res, long gid, String name, int[] uids, int type, int lat,
			int lot, String addr, String tags, String intro)
	{
		ProtoLog.log("LoginService.onGroupCreateRes, res/gid/name=" + res + "/" + gid + "/" + name);

		if (res != 0)
		{
			UICreateGroupResTask uitask = new UICreateGroupResTask(res, gid);
			BaseActivity activity = UIService.getInstance().getActiveActivity();
			if (activity != null)
			{
				activity.runOnUiThread(uitask);
			}
		}
		else
		{
			// Success stores the group locally and posts no UI task. uids must be non-null here,
			// since memberCnt reads its length.
			ProtoGInfo info = new ProtoGInfo();
			info.gid = gid;
			info.name = name;
			info.ulist = uids;
			info.owner = ProtoMyInfo.getInstance().getUid();// if create
															// successfully,
															// it means you are
															// owner
			info.type = type;
			info.lat = lat;
			info.lot = lot;
			info.addr = addr;
			info.tags = tags;
			info.stamp = System.currentTimeMillis();
			info.intro = intro;
			info.memberCnt = uids.length;
			info.relation = 3;// creator is owner
			// Only type 1 sets saveGroup and auth to 1. Other types get auth 0 and keep the
			// default saveGroup.
			if (type == 1)
			{
				info.saveGroup = 1;
				info.auth = 1;
			}
			else
			{
				info.auth = 0;
			}
			info.flag = 23213679;

			DBAddGroupTask task = new DBAddGroupTask(info, 2);
			DBService.getInstance().post(task);
		}
	}

	@Override
	public void onGroupDeleteRes(int res, int uid, long gid)
	{
		BaseActivity activity = UIService.getInstance().getActiveActivity();
		// The local group is removed whatever res is, and before the UI is notified.
		DBRemoveGroupTask dbtask = new DBRemoveGroupTask(gid);
		DBService.getInstance().post(dbtask);
		if (activity != null)
		{
			UIGrpDeleteResTask task = new UIGrpDeleteResTask(res, uid, gid);
			activity.runOnUiThread(task);
		}
	}

	@Override
	public void onGroupLeaveRes(int res, int uid, long gid)
	{
		BaseActivity activity = UIService.getInstance().getActiveActivity();
		if (activity != null)
		{
			UIGrpLeaveResTask task = new UIGrpLeaveResTask(res, uid, gid);
			activity.runOnUiThread(task);
		}
	}

	@Override
	public void onGroupGetRes(int res, int uid, long gid, ProtoGInfo ginfo)
	{
		if (res == 0 && ginfo != null)
		{
			// Ensure the buddy info exist or not,
			// If not, we will query this uid's profile
			if (ginfo != null && ginfo.ulist != null && ginfo.ulist.length > 0)
			{
				// A member whose nick is missing gets a profile query: buddies through queryUInfo,
				// and known or unknown guests through queryGuest.
				for (int i = 0; i < ginfo.ulist.length; i++)
				{
					ProtoUInfo uinfo = DBService.getInstance().getBuddyTable().getBuddy(
							ginfo.ulist[i]);
					if (uinfo != null)
					{
						if (uinfo.nick == null || uinfo.nick.length() == 0)
						{
							getInstance().queryUInfo(uinfo.uid, false, false);
						}
					}
					else
					{
						// check guest
						uinfo = DBService.getInstance().getGuestTable().getGuest(ginfo.ulist[i]);
						if (uinfo != null)
						{
							if (uinfo.nick == null || uinfo.nick.length() == 0)
							{
								getInstance().queryGuest(uinfo.uid, false);
							}
						}
						else
						{
							// query guest from server
							getInstance().queryGuest(ginfo.ulist[i], false);
						}
					}
				}
			}

			ginfo.flag = 65535;
			DBAddGroupTask task = new DBAddGroupTask(ginfo, 1, false);
			DBService.getInstance().post(task);

			BaseActivity activity = UIService.getInstance().getActiveActivity();
			if (activity != null)
			{
				UIGInfoGetTask uitask = new UIGInfoGetTask(ginfo);
				activity.runOnUiThread(uitask);
			}
		}
		else
		{
			ProtoLog.error("LoginServce.onGroupGetRes, res=" + res + ", gid=" + gid);
		}
	}

	@Override
	public void onGroupSetRes(int res, int uid, long gid, String name, int[] adds, int[] dels)
	{
		if (res != 0)
		{
			ProtoLog.error("LoginService.onGroupSetRes, res/gid=" + res + "/" + gid);
			UIGrpSetResTask uitask = new UIGrpSetResTask(res, uid, gid);
			BaseActivity activity = UIService.getInstance().getActiveActivity();
			if (activity != null)
			{
				activity.runOnUiThread(uitask);
			}
		}
		else
		{
			ProtoLog.log("LoginService.onGroupSetRes, gid=" + gid);
			// On success, only a group already stored on this phone is updated, and no UI task is
			// posted.
			ProtoGInfo ginfo = DBService.getInstance().getGroupTable().getGroup(gid);
			// this group exists in this phone
			if (ginfo != null)
			{
				if (name != null)
				{
					ginfo.name = name;
				}
				HashSet<Integer> uidSet = new HashSet<Integer>();
				int i;
				if (ginfo.ulist != null && ginfo.ulist.length > 0)
				{
					for (i = 0; i < ginfo.ulist.length; i++)
					{
						uidSet.add(ginfo.ulist[i]);
					}
				}

				// Adds are merged through a set, so a zero uid or a uid already present is
				// skipped. Member order is not kept, because the list is rebuilt from HashSet
				// iteration.
				if (adds != null && adds.length > 0)
				{
					for (i = 0; i < adds.length; i++)
					{
						int tmpUid = adds[i];
						if (tmpUid == 0 || uidSet.contains(tmpUid))
							continue;

						ProtoLog.log("LoginService.onGroupSetRes, add: " + tmpUid);
						uidSet.add(tmpUid);
					}
				}

				int[] newlist = new int[uidSet.size()];
				int idx = 0;
				for (Integer tmpUid : uidSet)
				{
					newlist[idx] = tmpUid;
					idx++;
				}

				ginfo.ulist = newlist;
				// Deletions are applied after the adds. For example, ulist {1,2} with adds {0,2,3}
				// and dels {1} ends as {2,3}.
				if (dels != null && dels.length > 0)
				{
					HashSet<Integer> uids = new HashSet<Integer>();
					if (ginfo.ulist != null && ginfo.ulist.length > 0)
					{
						for (i = 0; i < ginfo.ulist.length; i++)
						{
							uids.add(ginfo.ulist[i]);
						}
					}

					for (i = 0; i < dels.length; i++)
					{
						uids.remove(dels[i]);
					}

					// keep only the remaining members
					int[] remain = new int[uids.size()];
					idx = 0;
					Iterator<Integer> it = uids.iterator();
					while (it.hasNext())
					{
						remain[idx] = it.next();
						idx++;
					}
					ginfo.ulist = remain;
				}
				// The flag is reset before bits are set, so only the bits set here travel with
				// this update. Bit 8 is added only when a name was supplied.
				ginfo.flag = 0;
				// update db field
				if (name != null)
				{
					ginfo.flag |= 8;
				}

				ginfo.flag |= 0x1000;
				DBAddGroupTask dbtask = new DBAddGroupTask(ginfo);
				DBService.getInstance().post(dbtask);
			}
		}
	}

	@Override
	public void onGroupExtendSetRes(int res, int uid, long gid, String name, String tags,
			String intro)
	{
		ProtoLog.log("LoginService.onGroupExtendSetRes, res=" + res + ", gid=" + gid);
		if (res != 0)
		{
			UIGroupExtendSetResTask task = new UIGroupExtendSetResTask(res, gid);
			BaseActivity activity = UIService.getInstance().getActiveActivity();
			if (activity != null)
			{
				activity.runOnUiThread(task);
			}
		}
		else
		{
			ProtoGInfo ginfo = DBService.getInstance().getGroupTable().getGroup(gid);
			// this group exists in this phone
			if (ginfo != null)
			{
				// name, tags and intro are overwritten as given, including with null. The success
				// UI task is posted only when the group is stored locally.
				ginfo.name = name;
				ginfo.tags = tags;
				ginfo.intro = intro;

				ginfo.flag = 1064;
				DBAddGroupTask dbtask = new DBAddGroupTask(ginfo);
				DBService.getInstance().post(dbtask);

				UIGroupExtendSetResTask task = new UIGroupExtendSetResTask(res, gid);
				BaseActivity activity = UIService.getInstance().getActiveActivity();
				if (activity != null)
				{
					activity.runOnUiThread(task);
				}
			}
		}

	}

	@Override
	public void onGroupSearchRes(int res, ArrayList<ProtoGInfo> ginfos)
	{
		ProtoLog.log("LoginService.onGroupSearchRes, res=" + res);

		if (res == 0)
		{
			BaseActivity activity = UIService.getInstance().getActiveActivity();
			if (activity != null)
			{
				UIGroupSearchResTask task = new UIGroupSearchResTask(ginfos);
				activity.runOnUiThread(task);
			}
			// The UI receives the list even when it is null or empty. Only a non-empty list is
			// stored.
			if (ginfos != null && !ginfos.isEmpty())
			{
				DBAddSearchGroupsTask task = new DBAddSearchGroupsTask(ginfos);
				DBService.getInstance().post(task);
			}
		}
		// stop query my location
		LbsService.getInstance().stopQueryLocation();
	}

	@Override
	public void onGroupJoinRes(int res, long gid)
	{
		ProtoLog.log("LoginService.onGroupJoinRes, res=" + res + ", gid=" + gid);
		ProtoGInfo ginfo = DBService.getInstance().getGroupTable().getGroup(gid);
		// Group info is queried only for a gid not stored locally. The UI is notified whatever res
		// is.
		if (ginfo == null)
		{
			// query group info
			queryGInfo(gid);
		}

		BaseActivity activity = UIService.getInstance().getActiveActivity();
		if (activity != null)
		{
			UIJoinGroupTask task = new UIJoinGroupTask(gid, res);
			activity.runOnUiThread(task);
		}
	}

	/**
	 * Group call join response
	 * 
	 * @param res
	 * @param gid
	 * @param sid
	 * @param ip
	 * @param port
	 * @param uids
	 */
	public void onGCallJoinRes(int res, long gid, int sid, String ip, short port,
			HashMap<Integer, Short> uids)
	{
		// GroupService handles the response before the UI task is queued.
		GroupService.getInstance().onGCallJoinRes(res, gid, sid, ip, port, uids);
		if (res != 0)
		{
			ProtoLog.log("LoginService.onGCallJoinRes, res/gid=" + res + "/" + gid);
		}
		BaseActivity activity = UIService.getInstance().getActiveActivity();
		if (activity != null)
		{
			UIGCallJoinResTask task = new UIGCallJoinResTask(res, gid, uids, sid);
			activity.runOnUiThread(task);
		}
	}

	/**
	 * Group call leave response
	 * 
	 * @param res
	 * @param gid
	 */
	public void onGCallLeaveRes(int res, long gid)
	{
		GroupService.getInstance().onGCallLeaveRes(res, gid);
		BaseActivity activity = UIService.getInstance().getActiveActivity();
		if (activity != null)
		{
			UIGCallLeaveResTask task = new UIGCallLeaveResTask(res, gid);
			activity.runOnUiThread(task);
		}
	}

	/**
	 * Group call user delta changed
	 * 
	 * @param gid
	 * @param uids
	 */
	public void onGCallUserDelta(long gid, HashMap<Integer, Short> uids)
	{
		ProtoLog.log("GroupService.onGCallUserDelta");
		GroupService.getInstance().updateUsers(gid, uids);
	}

	public void onGCallJoinMicRes(int res, long gid)
	{
		ProtoLog.log("LoginService.onGCallJoinMicRes, gid = " + gid + ", res = " + res);
		GroupService.getInstance().onGCallJoinMicRes(res, gid);
		UIGCallJoinMicResTask task = new UIGCallJoinMicResTask(res, gid);
		BaseActivity activity = UIService.getInstance().getActiveActivity();
		if (activity != null)
		{
			activity.runOnUiThread(task);
		}
	}

	/**
	 * Group call ping
	 * 
	 * @param gid
	 * @param uid
	 * @param stamp
	 */
	public void onGCallPing(long gid, int uid, long stamp)
	{
		CallService.getInstance().onGCallPing(gid, uid, stamp);
	}

	/**
	 * On group call bind media
	 * 
	 * @param gid
	 * @param sid
	 * @param ip
	 * @param port
	 */
	public void onGCallBindMedia(long gid, int sid, String ip, short port)
	{
		ProtoLog.log("LoginService.onGCallBindMedia, gid/sid/ip/port=" + gid + "/" + sid + "/" + ip
				+ "/" + port);
		GroupService.getInstance().onGCallBindMedia(gid, sid, ip, port);
		UIGCallBindMediaTask task = new UIGCallBindMediaTask(gid);
		BaseActivity activity = UIService.getInstance().getActiveActivity();
		if (activity != null)
		{
			activity.runOnUiThread(task);
		}
	}

	/**
	 * Synchronized so concurrent invites are handled one at a time.
	 */
	public synchronized void onGCallInviteReq(long gid, String gname, int uid, String nick,
			long stamp, String uuid)
	{
		ProtoLog.log("LoginService.onGCallInviteReq, gid/uid/stamp/uuid=" + gid + "/" + uid + "/"
				+ stamp + "/" + uuid);
		// Age is measured against server time, because the invite stamp comes from the peer.
		long now = getServerStamp();
		// An empty or null uuid is replaced with a random one, so the log entry always has an
		// identifier.
		if (uuid == null || uuid.isEmpty())
		{
			uuid = UUID.randomUUID().toString();
		}
		ProtoGInfo ginfo = DBService.getInstance().getGroupTable().getGroup(gid);
		// For a group not stored yet, info is requested, but users stays 0 for this invite.
		if (ginfo == null)
		{
			queryGInfo(gid);
		}

		int users = 0;

		if (ginfo != null && ginfo.ulist != null)
		{
			users = ginfo.ulist.length;
		}

		// An invite 7200000 ms (2 hours) or more older than server time only writes a call log
		// entry. For example, a stamp 3 hours old never reaches the UI list. Both branches write
		// the same log message.
		if (now - stamp >= 7200000L)
		{
			// time out, only send call log message
			GrpMsgInfo gmsg = new GrpMsgInfo();
			gmsg.gid = gid;
			gmsg.sender = uid;
			gmsg.sstamp = stamp;
			gmsg.uuid = uuid;
			gmsg.type = 6;
			gmsg.dir = 1;
			MsgLogService.getInstance().addGrpMsg(gmsg);
		}
		else
		{
			// add to UI list
			GroupService.getInstance().onGCallInviteReq(gid, gname, uid, nick, uuid, users, stamp);

			// add message log
			GrpMsgInfo gmsg = new GrpMsgInfo();
			gmsg.gid = gid;
			gmsg.sender = uid;
			gmsg.sstamp = stamp;
			gmsg.uuid = uuid;
			gmsg.type = 6;
			gmsg.dir = 1;
			MsgLogService.getInstance().addGrpMsg(gmsg);
		}
	}

};
