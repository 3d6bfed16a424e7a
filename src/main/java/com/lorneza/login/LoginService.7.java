package com.lorneza.login;

import com.lorneza.activity.BaseActivity;
import com.lorneza.activity.UIService;
import com.lorneza.app.TopcallApplication;
import com.lorneza.call.CallService;
import com.lorneza.db.DBService;
import com.lorneza.db.task.DBAddGroupMemberChangeTask;
import com.lorneza.db.task.DBAddGroupTask;
import com.lorneza.download.FileDownloadService;
import com.lorneza.group.GroupService;
import com.lorneza.http.HttpSDK;
import com.lorneza.im.IMPictureService;
import com.lorneza.msg.GrpMsgInfo;
import com.lorneza.msg.MsgInfo;
import com.lorneza.msg.MsgLogService;
import com.lorneza.notify.NotifyHelper;
import com.lorneza.notify.NotifyService;
import com.lorneza.protobase.ProtoGInfo;
import com.lorneza.protobase.ProtoLog;
import com.lorneza.protobase.ProtoMyInfo;
import com.lorneza.protobase.ProtoUInfo;
import com.lorneza.sound.SoundService;
import com.lorneza.ui.task.UIGCallInviteReqTask;
import com.lorneza.ui.task.UIGroupDismissTask;
import com.lorneza.ui.task.UIPlayDownoladVMailTask;
import com.lorneza.ui.task.UIUpdateBuddyLogItemTask;
import com.lorneza.util.GroupHelper;
import com.lorneza.util.PhoneHelper;
import com.lorneza.util.TimeHelper;
import com.lorneza.voicemail.VoiceMailService;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.UUID;

/**
 * Receives HTTP callbacks and protocol events for voice mail, pictures and group calls. The
 * synchronized methods share mVMRecvPath and the offline ring state. The group call handlers are
 * not synchronized.
 */
public class LoginService implements HttpSDK.IHttpListener {

    private HttpSDK mHttpSDK = null;

    private String mVMRecvPath = "";

    private HashMap<Long, Short> mOffLineMsgMap = new HashMap<Long, Short>();
    private boolean mHadOffLineMsgRing = false;

    /**
     * The name is appended straight to a receive folder. Null, empty, "." and "..", any '/' or
     * '\\', and any name File.getName would change are all rejected, so "a/b" or "..\\x" cannot
     * leave the folder.
     */
    private static boolean isPlainFileName(String filename) {
        return filename != null && filename.length() > 0
                && !filename.equals(".") && !filename.equals("..")
                && filename.indexOf('/') < 0 && filename.indexOf('\\') < 0
                && new File(filename).getName().equals(filename);
    }

	public void onGCallDetectRes(long gid, int users, long stamp, int seq) {
		ProtoLog.log("Loginservice.onGCallDetectRes, stamp=" + stamp + 
				", seq=" + seq + ", users=" + users);
		// seq 0 only raises the invite UI when at least one user is present, and writes no group
		// message. Any other seq logs a call message, type 6, before notifying.
		if(seq == 0) {
			if(users >= 1) {
				UIGCallInviteReqTask task = new UIGCallInviteReqTask(
						gid, 0, "", users);
				BaseActivity uiActivity = UIService.getInstance()
						.getActiveActivity();
				if(uiActivity != null) {
					uiActivity.runOnUiThread(task);
				}
			}
		} else {
		    String uuid = GroupService.getInstance().getUuid(seq);
		    int caller = GroupService.getInstance().getGroupCaller(gid);

		    GrpMsgInfo gmsg = new GrpMsgInfo();
            gmsg.gid = gid;
            gmsg.sender = caller;
            gmsg.sstamp = stamp;
            gmsg.uuid = uuid;
            gmsg.type = 6;
            gmsg.dir = 1;
            gmsg.size = users;
            MsgLogService.getInstance().addGrpMsg(gmsg);
            GroupService.getInstance().onGCallDetectRes(gid, users, stamp, seq);
            
            boolean silentNotify = false;
            ProtoGInfo gInfo = DBService.getInstance().getGroupTable().getGroup(gid);
            if (gInfo != null && gInfo.isSilentNotify()) {
                silentNotify = true;
            }
            
            // gname stays "" when the group is not in the table. Logging covers only a group with
            // neither a name nor members.
            String gname = "";
            if(gInfo != null) {
            	if(gInfo.name !=null && gInfo.name.length() > 0)
            		gname = gInfo.name;
            	else if(gInfo.ulist != null && gInfo.ulist.length > 0)
            		gname = GroupHelper.generateGroupName(gInfo.ulist);
            	else {
            		ProtoLog.error("LoginService.onGCallDetectRes," +
            				"notifyUI exception that gName=null && gList.length=0");
            	}
            }
            
            int myUid = ProtoMyInfo.getInstance().getUid();
            
            // Notify only when the group is not silenced, the caller is someone else, the group is
            // not the current one, and the app is in the background or another log is open.
            if (!silentNotify && caller != myUid 
            		&& gid != GroupService.getInstance().getGid()
            		&&( PhoneHelper.isBackground(TopcallApplication.context())
            			|| FileDownloadService.getInstance().getCurLogId() != gid)){
            	PhoneHelper.Vibrate(TopcallApplication.context(), new long[]{2000, 1000, 2000, 1000});
                NotifyHelper.getInstance().showGCallInvite(gid, gname);
            }
            
            BaseActivity activity = UIService.getInstance().getActiveActivity();
            if(activity != null) {
                UIGCallInviteReqTask task = new UIGCallInviteReqTask(gmsg);
                activity.runOnUiThread(task);
            }
		}
	}
	
	public void onGCallDismiss(long gid) {
		ProtoLog.log("LoginService.onGCallDismiss, gid=" + gid);
		GroupService.getInstance().onGCallDismiss(gid);
		BaseActivity activity = UIService.getInstance().getActiveActivity();
		if(activity != null) {
			UIGroupDismissTask task = new UIGroupDismissTask(gid);
			activity.runOnUiThread(task);
		}
	}
	
	public void onGCallMemberChange(long gid, int[] adds, 
			int[] dels) {
		ProtoGInfo ginfo = DBService.getInstance().getGroupTable()
				.getGroup(gid);
		if(ginfo != null) {
			ProtoLog.log("LoginService.onGCallMemberChange,"
					+ " adds.size=" + (adds == null ? 0: adds.length) + 
					" dels.size=" + (dels == null ? 0 :dels.length));
			HashSet<Integer> uidSet = new HashSet<Integer>();
			int i;
			if(ginfo.ulist != null && ginfo.ulist.length > 0) {
				for(i = 0; i < ginfo.ulist.length; i++) {
					uidSet.add(ginfo.ulist[i]);
				}
			}
			if(adds != null && adds.length > 0) {
 				for(i = 0; i < adds.length; i++) {
 					int uid = adds[i];
 					if(!uidSet.contains(uid)) {
 						ProtoLog.log("LoginService.onGCallMemberChange, add: " + uid);
 						uidSet.add(uid);
 					}
 					ProtoUInfo uinfo = DBService.getInstance().getBuddyTable()
 							.getBuddy(adds[i]);
 					// A buddy or guest is queried only when its nick is empty. A uid in neither
 					// table is always queried as a guest.
 					if(uinfo != null) {// is buddy
 						if(uinfo.nick == null || uinfo.nick.length() == 0)
 							getInstance().queryUInfo(uinfo.uid, false, false);
 					} else {
 						uinfo = DBService.getInstance().getGuestTable()
 								.getGuest(adds[i]);
 						if(uinfo != null) {//is guest
 							if(uinfo.nick == null || uinfo.nick.length() == 0)
 								getInstance().queryGuest(uinfo.uid, false);
 						} else {// is stranger
 							getInstance().queryGuest(adds[i], false);
 						}
 					}
 				}
			}
			
			boolean ownerChange = false;
			if(dels != null && dels.length > 0) {
				for(i = 0; i < dels.length; i++) {
					int uid = dels[i];
					if(uidSet.contains(uid)) {
						ProtoLog.log("LoginService.onGCallMemberChange, del: " + uid);
						uidSet.remove(uid);
					}
					// Deleting the owner clears the owner to 0 rather than picking another member.
					if(uid == ginfo.owner) {
						ginfo.owner = 0;
						ownerChange = true;
					}
				}
			}
			// Members are copied out of a HashSet, so duplicates are dropped and the order of the
			// new ulist is not the old order.
			int[] newlist = new int[uidSet.size()];
			int index = 0;
			for(int tmpUid: uidSet) {
				newlist[index] = tmpUid;
				index++;
			}
			ginfo.ulist = newlist;
			
            if (ownerChange) {
                ginfo.owner = 0;
            }
            
            // When both arrays are null, the rebuilt list stays on ginfo in memory, but no DB task
            // is posted and no change record is written.
            if (adds == null && dels == null) {
                return;
            }
            
            // plist_length counts portrait entries left after the deletions, one per matching
            // pair. For example, 9 entries with one deleted gives 8. Members are then added, and
            // because 8 is under 9, isPortraitDirty is reset.
            int plist_length = ginfo.plist == null ? 0 : ginfo.plist.length;
            if (dels != null && dels.length > 0 && ginfo.plist != null) {
                for (int i1 = 0; i1 < dels.length; i1++) {
                    for (int j = 0; j < ginfo.plist.length; j++) {
                        if (dels[i1] == ginfo.plist[j]) {
                            ginfo.isPortraitDirty = 0;
                            plist_length--;
                        }
                        
                    }
                }
            }
            if (plist_length < 9) {
                if (adds != null && adds.length > 0) {
                    ginfo.isPortraitDirty = 0;
                }
            }
            ginfo.flag = 67112962;
            DBAddGroupTask dbtask = new DBAddGroupTask(ginfo);
            DBService.getInstance().post(dbtask);
            
            // The member change record carries the server stamp, not the local clock.
            long sstamp = getServerStamp();
            
            DBAddGroupMemberChangeTask task = new DBAddGroupMemberChangeTask(
                    gid, sstamp, adds, dels);
            DBService.getInstance().post(task);
		}
	}
	
	public synchronized void onVoiceMailNotify(int uid, int type, int size, int duration,
            long sstamp, long lstamp, String filename, long vid, String tx) {
	    ProtoLog.log("LoginService.onVoiceMailNotify, uid=" + uid + ", vid=" + vid
	            + ", size=" + size + ", filename=" + filename );
	    
	    // The stranger lookup and query run before the size and name checks, so they happen even
	    // for a notification that is then rejected.
	    ProtoUInfo buddy = DBService.getInstance().getBuddyTable().getBuddy(uid);
	    if (buddy == null) {
	        ProtoLog.log("LoginService.onVoiceMailNotify, recv vmail from stranger, uid=" + uid);
	        ProtoUInfo uInfo = DBService.getInstance().getBuddyNewTable().getBuddyNew(uid);
	        if (uInfo == null) {
	            queryGuest(uid, true);
	        }
	    }
	    // 3145728 bytes is 3 × 1024 × 1024. Larger notifications are dropped with no message
	    // record.
	    if (size > 3145728) {
	        ProtoLog.error("LoginService.onVoiceMailNotify, vm file too large, size ="+ size);
	        return;
	    }
	    if (!isPlainFileName(filename)) {
	        ProtoLog.error("LoginService.onVoiceMailNotify, invalid filename=" + filename);
	        return;
	    }
	    // The field is overwritten on every call. The method is synchronized, so concurrent
	    // notifications do not interleave on it.
	    mVMRecvPath = VoiceMailService.getInstance().getRecvFolder();
	    File f = new File(mVMRecvPath + filename);
	    // A file already on disk is recorded as complete with no download queued. Otherwise a
	    // pending record is added and a download is queued unless isOldMsg holds.
	    if (f.exists()) {
	        MsgInfo vm = new MsgInfo();
	        vm.type = 0;
	        vm.uid = uid;
	        vm.dir = 1;
	        vm.duration = duration;
	        vm.file = mVMRecvPath + filename;
	        vm.size = size;
	        vm.sstamp = sstamp;
	        vm.lstamp = lstamp;
	        vm.status = 11;
	        vm.vid = vid;
	        vm.fileStatus = 12;
	        vm.read = 3;
	        vm.tx = tx;
	        vm.uuid = UUID.randomUUID().toString();
	        MsgLogService.getInstance().addMsg(vm);
	        ProtoLog.log("LoginService.onVoiceMailNotify, local file is exists, file=" 
	                + mVMRecvPath + filename);
	    } else {
            MsgInfo vm = new MsgInfo();
            vm.type = 0;
            vm.uid = uid;
            vm.dir = 1;
            vm.duration = duration;
            vm.file = mVMRecvPath + filename;
            vm.size = size;
            vm.sstamp = sstamp;
            vm.lstamp = lstamp;
            vm.status = 10;
            vm.vid = vid;
            vm.fileStatus = 10;
            vm.read = 1;
            vm.uuid = UUID.randomUUID().toString();
            VoiceMailService.getInstance().addBuddyLogImItem(vm);
            MsgLogService.getInstance().addMsg(vm);
            // Old messages are still recorded but are not queued for automatic download.
            if (!VoiceMailService.getInstance().isOldMsg(vm.sstamp)) {
                // Kind 1 is queued here for voice mail. onPictureNotify queues kind 2.
                FileDownloadService.getInstance().add(1,
                        1, vm.uid, vm.vid, vm.sstamp, 0L, vm);
                FileDownloadService.getInstance().start();
            }
	    }
	}
	
	public synchronized void onPictureNotify(int uid, int type, int size,
            long sstamp, long lstamp, String filename, long vid) {
        ProtoLog.log("LoginService.onPictureNotify, uid=" + uid + ", vid=" + vid
                + ", size=" + size + ", filename=" + filename + ", sstamp=" + sstamp);
        if (size > 3145728) {
            ProtoLog.error("LoginService.onPictureNotify, vm file too large, size =" + size);
            return;
        }
        if (!isPlainFileName(filename)) {
            ProtoLog.error("LoginService.onPictureNotify, invalid filename=" + filename);
            return;
        }
        String recvPath = IMPictureService.getInstance().getRecvFolder();
        File f = new File(recvPath + filename);
        if (f.exists()) {
            MsgInfo vm = new MsgInfo();
            vm.type = 1;
            vm.uid = uid;
            vm.dir = 1;
            vm.duration = 0;
            vm.file = recvPath + filename;
            vm.size = size;
            vm.type = 1;
            vm.sstamp = sstamp;
            vm.lstamp = lstamp;
            vm.status = 11;
            vm.vid = vid;
            vm.fileStatus = 12;
            vm.read = 3;
            vm.uuid = UUID.randomUUID().toString();
            MsgLogService.getInstance().addMsg(vm);
            ProtoLog.log("LoginService.onVoiceMailNotify, local file is exists, file=" 
                + recvPath + filename);
        } else {
            MsgInfo vm = new MsgInfo();
            vm.type = 1;
            vm.uid = uid;
            vm.dir = 1;
            vm.duration = 0;
            vm.file = recvPath + filename;
            vm.size = size;
            vm.type = 1;
            vm.sstamp = sstamp;
            vm.lstamp = lstamp;
            vm.status = 10;
            vm.vid = vid;
            vm.fileStatus = 10;
            vm.read = 1;
            vm.uuid = UUID.randomUUID().toString();
            VoiceMailService.getInstance().addBuddyLogImItem(vm);
            MsgLogService.getInstance().addMsg(vm);
            if (!VoiceMailService.getInstance().isOldMsg(vm.sstamp)) {
                FileDownloadService.getInstance().add(2,
                        1, uid, vid, sstamp, 0L, vm);
                FileDownloadService.getInstance().start();
            }
        }
    }

	public synchronized void downloadVMail(int peer, long vid,
			int duration, int size, int type, int dir, long sstamp,
			long lstamp, String file) {
		// A failed request is only logged. The record below is still marked fileStatus 13 and
		// saved.
		try {
			String tmpFolder = VoiceMailService.getInstance().getTempFolder();
			// For "/a/b/c.amr" the folder is "/a/b/" and the name is "c.amr". With no '/', the
			// folder is "" and the name is the whole string.
			String folder = file.substring(0,file.lastIndexOf("/") + 1);
			String filename = file.substring(file.lastIndexOf("/") + 1);
			mHttpSDK.downloadVoiceMail(filename, folder, peer, duration, 
					sstamp, lstamp, size, vid, tmpFolder);
		} catch(Exception e) {
			ProtoLog.error("LoginService.downloadVoiceMail, e=" + e.getMessage());
		}

		MsgInfo info = MsgLogService.getInstance().getMsgInfo(file);
		if(info == null) {
			info = new MsgInfo();
			info.uid = peer;
			info.vid = vid;
			info.duration = duration;
			info.file = file;
			info.lstamp = lstamp;
			info.sstamp = sstamp;
			info.size = size;
			info.dir = dir;
			info.read = 1;
		}
		
		info.fileStatus = 13;
		// Type 3 gives status 2 for direction 1 and 11 otherwise. Any other type gives 10.
		if(type != 3) {
		    info.status = 10;
		}
		else {
		    if (info.dir == 1) {
		        info.status = 2;
		    }
		    else {
		        info.status = 11;
		    }
		}
		
		BaseActivity activity = UIService.getInstance().getActiveActivity();
		
		if(activity != null) {
			UIUpdateBuddyLogItemTask task = new UIUpdateBuddyLogItemTask();
			task.setVoiceMail(info);
			task.setType(2);
			activity.runOnUiThread(task);
		}
		MsgLogService.getInstance().addMsg(info);
	}
	
	public synchronized void downloadIMPicture(int peer, long vid, int size, int type, int dir, 
    		long sstamp, long lstamp, String file) {
        try {
            String tmpFolder = VoiceMailService.getInstance().getTempFolder();
            String folder = file.substring(0,file.lastIndexOf("/") + 1);
            String filename = file.substring(file.lastIndexOf("/") + 1);
            mHttpSDK.downloadIMPicture(filename, folder, peer, 
                    sstamp, lstamp, size, vid, tmpFolder);
        } catch(Exception e) {
            ProtoLog.error("LoginService.downloadVoiceMail, e=" + e.getMessage());
        }
        
        MsgInfo info = MsgLogService.getInstance().getMsgInfo(file);
        if(info == null) {
            info = new MsgInfo();
            info.uid = peer;
            info.vid = vid;
            info.duration = 0;
            info.file = file;
            info.lstamp = lstamp;
            info.sstamp = sstamp;
            info.size = size;
            info.dir = dir;
            info.read = 1;
        }
        info.type = 1;
        info.fileStatus = 13;
        if(type != 3) {
            info.status = 10;
        }
        else {
            if (info.dir == 1) {
                info.status = 2;
            }
            else {
                info.status = 11;
            }
        }

        VoiceMailService.getInstance().updateBuddyLogImItem(info);
        MsgLogService.getInstance().addMsg(info);
    }
	
	public synchronized void downloadIMGroupPic(int peer, long gid, long vid, int size, int type, int dir, 
    		long sstamp, long lstamp, String file) {
        try {
            String tmpFolder = VoiceMailService.getInstance().getTempFolder();
            String folder = file.substring(0,file.lastIndexOf("/") + 1);
            String filename = file.substring(file.lastIndexOf("/") + 1);
            mHttpSDK.downloadIMGroupPic(filename, folder, gid, peer, 
                    sstamp, lstamp, size, vid, tmpFolder);
        } catch(Exception e) {
            ProtoLog.error("LoginService.downloadIMGroupPic, e=" + e.getMessage());
        }
        
        // Group pictures are looked up by gid and path together, so the same path in two groups
        // stays two records.
        GrpMsgInfo info = MsgLogService.getInstance().getGrpMsgInfo(gid, file);
        if(info == null) {
            info = new GrpMsgInfo();
            info.gid = gid;
            info.sender = peer;
            info.vid = vid;
            info.duration = 0;
            info.file = file;
            info.lstamp = lstamp;
            info.sstamp = sstamp;
            info.size = size;
            info.dir = dir;
            info.read = 1;
        }
        info.type = 1;
        info.fileStatus = 13;
        if(type != 3) {
            info.status = 10;
        }
        else {
            if (info.dir == 1) {
                info.status = 2;
            }
            else {
                info.status = 11;
            }
        }

        VoiceMailService.getInstance().updateGroupLogImItem(info);
        MsgLogService.getInstance().addGrpMsg(info);
    }
	
    public synchronized void downloadIMBigPic(String file) {
        try {
            String folder = IMPictureService.getInstance().getBigImgFolder();
            String filename = file.substring(file.lastIndexOf("/") + 1);
            mHttpSDK.downloadIMBigPic(folder, filename);
        } catch(Exception e) {
            ProtoLog.error("LoginService.downloadIMBigPic, e=" + e.getMessage());
        }
    }
	
	public synchronized void onSendVoiceMailRes(int res, int peer, String filepath,
			int duration, int size, long sstamp, long lstamp, long vid, int fileStatus, String uuid) {
		MsgInfo info = MsgLogService.getInstance()
				.getMsgInfo(peer, filepath);
		if(info == null) {
			ProtoLog.log("LoginService.onSendVoiceMailRes, has no voice mail info, file=" + filepath);
			info = new MsgInfo();
			info.uid = peer;
			info.dir = 2;
			info.file = filepath;
			info.size = size;
			info.duration = duration;
			info.sstamp = sstamp;
			info.lstamp = lstamp;
			info.status = res;
			info.vid = vid;
			info.fileStatus = fileStatus;
			info.read = 3;
			info.uuid = uuid;
		}
		// only update the record when it belongs to this peer
		if(peer == info.uid) {
			info.vid = vid;
			info.status = res;
			info.fileStatus = fileStatus;
			info.read = 3;				

			VoiceMailService.getInstance().updateBuddyLogImItem(info);
			
			//update database
			MsgLogService.getInstance().addMsg(info);
		}
	}
	
	@Override
	public synchronized void onDownloadVoiceMailRes(int res, int uid,
			String file, int duration, long sstamp, long lstamp, int size,
			long vid, String tmpFile) {
		// A null or empty path is rejected before the record lookup and the uid parse.
		if(file == null || (file != null && file.isEmpty())) {
			ProtoLog.error("LoginService.onDownloadVoiceMailRes, file is null");
			return;
		}

		MsgInfo info = MsgLogService.getInstance().getMsgInfo(file);
        if(info == null) {
            ProtoLog.log("LoginService.onDownloadVoiceMailRes, voice mail info is null");
            // The peer uid is read between the last '/' and the first '-' of the whole path, so
            // the name must start with digits and the folder part must hold no '-'. For example,
            // "/vm/123-abc" gives 123. Any other shape throws out of this method.
            String peerStr = file.substring(file.lastIndexOf("/") + 1, file.indexOf("-"));
            int peerUid = Integer.parseInt(peerStr);
            info = new MsgInfo();
            info.uid = uid;
            if (peerUid != ProtoMyInfo.getInstance().getUid()) {
                info.dir = 1;
            } else {
                info.dir = 2;
                ProtoLog.error("LoginService.onDownloadVoiceMailRes, download send VMail, but no data in db, vid=" + vid + ", file=" + file);
            }
            info.file = file;
            info.size = size;
            info.duration = duration;
            info.sstamp = sstamp;
            info.lstamp = lstamp;
            info.vid = vid;
            info.fileStatus = res;
        }
		int status = info.status;
		// Only result 12 moves the temp file into place. The temp file is deleted after the move,
		// never before. Incoming mail then gets status 11 and outgoing gets 2. Any other result
		// gives 10 for incoming and 2 for outgoing.
		if (res == 12) {
		    status = info.dir == 1 ? 11 : 2;
		    // If the move fails, the temp file is still deleted on the next line.
		    VoiceMailService.getInstance().moveFile(tmpFile, file); //save vmail file
		    VoiceMailService.getInstance().deleteFile(tmpFile);	   //delete temp vmail file	
		} else {
		    status = info.dir == 1 ? 10 : 2;
		}		
		info.status = status;
		info.fileStatus = res;
		ProtoLog.log("LoginService.onDownloadVoiceMailRes, "
		        + "res=" + res +", vid=" + vid + ", file=" + file);
		switch(res) {
		case 12:
		    //play voiceMailRing or msgRing
		    if (!TimeHelper.isMidNight()) {
		        if(PhoneHelper.isBackground(TopcallApplication.context())) {
		            // A vid found in mOffLineMsgMap rings only while mHadOffLineMsgRing is false,
		            // so a run of such messages gives one ring. A vid not in the map rings every
		            // time.
		            if (mOffLineMsgMap.containsKey(vid) && !mHadOffLineMsgRing) {
	                    NotifyHelper.getInstance().showVoiceMail(uid, "");
	                    mHadOffLineMsgRing = true;
	                } else if (!mOffLineMsgMap.containsKey(vid)) {
	                    NotifyHelper.getInstance().showVoiceMail(uid, "");
	                }
		        } else {
		            if (VoiceMailService.getInstance()
		                    .canPlayVMailRing(uid, 0, false)) {
		                if (mOffLineMsgMap.containsKey(vid) && !mHadOffLineMsgRing )
		                {
		                    boolean isTalking;
		                    // A native phone call counts as talking too, so the ring is played in
		                    // its in-call form.
		                    if (CallService.getInstance().isTalking() || CallService.getInstance().getNativeCallState()) {
		                        isTalking = true;
		                    } else {
		                        isTalking = false;
		                    }
		                    SoundService.getInstance().playVMail(isTalking);
		                    mHadOffLineMsgRing = true;
		                } else if (!mOffLineMsgMap.containsKey(vid)) {
		                    boolean isTalking = CallService.getInstance().isTalking() 
		                            || CallService.getInstance().getNativeCallState();
		                    SoundService.getInstance().playVMail(isTalking);
		                }
		            }
		        }
                NotifyService.getInstance().startNotifyTask();
		        // The vid leaves the map only when the non-midnight branch ran, so a result during
		        // midnight keeps its entry.
		        if (mOffLineMsgMap != null) {
                    if (mOffLineMsgMap.containsKey(vid)) {
                        mOffLineMsgMap.remove(vid);	
                    }
                }
		    }
			break;
		default:
			break;
		}
		// 13 is the fileStatus the download methods set when a request is issued. Results carrying
		// it are not passed on to onDownloadRes.
		if(res != 13) {
			FileDownloadService.getInstance().onDownloadRes(res, vid);
		}
		UIPlayDownoladVMailTask uiTask = new UIPlayDownoladVMailTask(res, info.file);
		BaseActivity activity = UIService.getInstance().getActiveActivity();
		if(activity != null) {
			activity.runOnUiThread(uiTask);
		}
	}

}
