package com.lorneza.login;

import android.content.Context;
import android.os.RemoteException;
import android.util.SparseArray;

import com.lorneza.activity.BaseActivity;
import com.lorneza.activity.UIService;
import com.lorneza.app.TopcallApplication;
import com.lorneza.call.CallService;
import com.lorneza.db.DBService;
import com.lorneza.db.task.DBAddGroupTask;
import com.lorneza.db.task.DBAddGrpJoinReqInTask;
import com.lorneza.db.task.DBAddGrpJoinReqOutTask;
import com.lorneza.db.task.DBAddOffLineImMsgTask;
import com.lorneza.db.task.DBRemoveGrpJoinInfoTask;
import com.lorneza.http.HttpSDK;
import com.lorneza.im.IMPictureService;
import com.lorneza.image.ImageService;
import com.lorneza.msg.GrpMsgInfo;
import com.lorneza.msg.MsgInfo;
import com.lorneza.msg.MsgLogService;
import com.lorneza.notify.NotifyHelper;
import com.lorneza.notify.NotifyService;
import com.lorneza.protobase.ProtoGInfo;
import com.lorneza.protobase.ProtoGrpReqInfo;
import com.lorneza.protobase.ProtoIMInfo;
import com.lorneza.protobase.ProtoLog;
import com.lorneza.protobase.ProtoMyInfo;
import com.lorneza.protobase.ProtoUInfo;
import com.lorneza.service.ICoreService;
import com.lorneza.sound.SoundService;
import com.lorneza.ui.task.UIGInfoGetTask;
import com.lorneza.ui.task.UIMagicBusyTask;
import com.lorneza.ui.task.UIMagicHiTask;
import com.lorneza.ui.task.UIMagicShakeTask;
import com.lorneza.ui.task.UIRemoveGrpJoinReqTask;
import com.lorneza.ui.task.UIUpdateBigPictureTask;
import com.lorneza.util.DisplayHelper;
import com.lorneza.util.GroupHelper;
import com.lorneza.util.PhoneHelper;
import com.lorneza.voicemail.VoiceMailService;
import com.syrotix.R;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.UUID;

/**
 * Receives protocol and HTTP callbacks. The stateful handlers are synchronized so the offline
 * buffers and the once-only ring flag are changed by one thread at a time.
 */
public class LoginService implements HttpSDK.IHttpListener {
    private ICoreService mCoreService = null;
    private HttpSDK mHttpSDK = null;

    // offline list
    private HashMap<Long, Short> mOffLineMsgMap = new HashMap<Long, Short>();
    private ArrayList<MsgInfo> mOffLineVms = new ArrayList<MsgInfo>();
    private ArrayList<GrpMsgInfo> mOffLineGvms = new ArrayList<GrpMsgInfo>();
    private boolean mHadOffLineMsgRing = false;

    /**
     * Handles a magic action from uid: 1 shake, 2 hi, 3 busy. Busy only updates the UI in the
     * foreground and has no text, so its log entry has an empty file. Any other action still
     * writes a log entry with empty text.
     */
    public synchronized void onMagicAction(int uid, int group, int action) {

        String strMagic = "";
        Context context = TopcallApplication.context();
        switch (action) {
        case 3: // busy
            if (!PhoneHelper.isBackground(TopcallApplication.context())) {
                BaseActivity act = UIService.getInstance().getActiveActivity();
                if (act != null) {
                    UIMagicBusyTask task = new UIMagicBusyTask(uid);
                    act.runOnUiThread(task);
                }
            }
            break;
        case 2: // hi
            strMagic = DisplayHelper.preferToRemark(context, uid) + ": " + context.getResources().getString(R.string.str_magic_hi);
            if (!PhoneHelper.isBackground(TopcallApplication.context())) {
                BaseActivity act = UIService.getInstance().getActiveActivity();
                if (act != null) {
                    UIMagicHiTask task = new UIMagicHiTask(uid);
                    act.runOnUiThread(task);
                }
            } else {
                NotifyHelper.getInstance().showHi(uid, strMagic);
            }
            break;
        case 1: // shake
            strMagic = context.getResources().getString(R.string.str_magic_shake);
            // Shake starts the notify service whether the app is in the foreground or the
            // background.
            NotifyService.getInstance().startMagicShack();
            if (!PhoneHelper.isBackground(TopcallApplication.context())) {
                BaseActivity act = UIService.getInstance().getActiveActivity();
                if (act != null) {
                    UIMagicShakeTask task = new UIMagicShakeTask(uid);
                    act.runOnUiThread(task);
                }
            } else {
                NotifyHelper.getInstance().showShake(uid, strMagic);
            }
            break;
        }
        long mstamp = getServerStamp();
        MsgInfo sysMsg = new MsgInfo();
        sysMsg.uid = uid;
        sysMsg.type = 2;
        sysMsg.dir = 1;
        sysMsg.sstamp = mstamp;
        sysMsg.lstamp = mstamp;
        sysMsg.file = strMagic;
        sysMsg.duration = 0;
        sysMsg.size = 0;
        // status 11 and fileStatus 12 are the same pair protoImInfo2VmInfo gives type 15 entries,
        // which are text entries with no file to fetch.
        sysMsg.status = 11;
        sysMsg.fileStatus = 12;
        sysMsg.read = 2;
        sysMsg.uuid = UUID.randomUUID().toString();
        VoiceMailService.getInstance().addBuddyLogImItem(sysMsg);

        // write msg log
        MsgLogService.getInstance().addMsg(sysMsg);
    }

    @Override
    public synchronized void onDownloadIMBigPicRes(int res, String filename) {
        ProtoLog.log("LoginService.onDownloadIMBigPicRes, res=" + res + ", file=" + filename);
        if (res == 0) {
            // downloading success
            BaseActivity act = UIService.getInstance().getActiveActivity();
            if (act != null) {
                UIUpdateBigPictureTask task = new UIUpdateBigPictureTask(filename);
                act.runOnUiThread(task);
            }
        }
    }

    @Override
    public synchronized void onQueryGInfosRes(int res, ArrayList<ProtoGInfo> ginfos) {
        if (res == 0 && ginfos != null) {
            ArrayList<Long> ngroups = new ArrayList<Long>();
            ProtoLog.log("LoginService.onQueryGInfosRes, ginfos.size=" + ginfos.size() + ", gid=" + ginfos.get(0).gid);
            for (int i = 0; i < ginfos.size(); ++i) {
                ProtoGInfo ginfo = ginfos.get(i);
                if (ginfo == null || ginfo.type != 0 ) {
                    ProtoGInfo g = DBService.getInstance().getGroupTable().getGroup(ginfo.gid);
                    if (g != null && g.imgSeq < ginfo.imgSeq) {
                        ngroups.add(ginfo.gid);
                    } else if (g == null) {
                        ngroups.add(ginfo.gid);
                    }
                }
                if (ginfo != null && ginfo.ulist != null && ginfo.ulist.length > 0) {
                    // get user info of group members
                    if (GroupHelper.isGroupMember(ginfo.ulist, ProtoMyInfo.getInstance().getUid()) || !GroupHelper.isPublicGroup(ginfo.type)) {
                        for (int j = 0; j < ginfo.ulist.length; ++j) {
                            int guid = ginfo.ulist[j];
                            ProtoUInfo b = DBService.getInstance().getBuddyTable().getBuddy(guid);
                            ProtoUInfo ub = null;
                            if (b != null) {
                                if (b.nick == null || b.nick.length() == 0) {
                                    // query uinfo
                                    getInstance().queryUInfo(b.uid, false, false);
                                }
                            } else {
                                ub = DBService.getInstance().getGuestTable().getGuest(guid);
                                if (ub != null) {
                                    if (ub.nick == null || ub.nick.length() == 0) {
                                        getInstance().queryGuest(ub.uid, false);
                                    }
                                } else {
                                    getInstance().queryGuest(ginfo.ulist[j], false);
                                }
                            }
                        }
                    }

                }
                // The flag is overwritten before storing, so each group is saved with this fixed
                // value.
                ginfo.flag = 0xffff;
                DBAddGroupTask task = new DBAddGroupTask(ginfo, 1, false);
                DBService.getInstance().post(task);
                // run on ui thread
                BaseActivity act = UIService.getInstance().getActiveActivity();
                if (act != null) {
                    UIGInfoGetTask uitask = new UIGInfoGetTask(ginfo);
                    act.runOnUiThread(uitask);
                }
            }
            
            // get group avatar by ngroups
            if (ngroups != null && !ngroups.isEmpty()){
                ImageService.getInstance().gPhotoWallQuery(ngroups, 0);
            } 
            
        } else {
            ProtoLog.error("LoginServce.onQueryGInfosRes, res=" + res);
        }
    }

    /**
     * An empty or null list returns early and leaves the stored query stamp unchanged.
     */
    public synchronized void onQueryGrpReqInRes(ArrayList<ProtoGrpReqInfo> ins) {

        if (ins == null || ins.isEmpty()) {
            return;
        }
        ProtoLog.log("LoginService.onQueryGrpReqInRes, size=" + ins.size());

        DBAddGrpJoinReqInTask task = new DBAddGrpJoinReqInTask(ins);
        DBService.getInstance().post(task);

        // Keeps the newest request stamp, for example 5, 9, 7 gives 9, and reports it as query
        // type 5. setLatestQueryStamp() reads type 5 from the join group table. Starting at 0
        // means negative stamps report 0.
        long stamp = 0;
        for (int i = 0; i < ins.size(); ++i) {
            if (stamp <= ins.get(i).stamp) {
                stamp = ins.get(i).stamp;
            }
        }
        try {
            mCoreService.setLatestQueryStamp(5, stamp);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public synchronized void onQueryGrpReqOutRes(ArrayList<ProtoGrpReqInfo> outs) {

        if (outs == null || outs.isEmpty()) {
            return;
        }
        ProtoLog.log("LoginService.onQueryGrpReqOutRes, size=" + outs.size());
        
        // Entries with gid 0 are still stored, but without being marked as mine, read or with
        // status 1.
        for (int i = 0; i < outs.size(); ++i) {
            ProtoGrpReqInfo info = outs.get(i);
            if (info.gid != 0) {
                info.read = 3;
                info.uid = ProtoMyInfo.getInstance().getUid();
                info.status = 1;
            }
        }

        DBAddGrpJoinReqOutTask task = new DBAddGrpJoinReqOutTask(outs);
        DBService.getInstance().post(task);
    }

    /**
     * uid is the member who approved the request and opt is the requester, as the log labels show.
     * Only approvals of my own request (opt is me) are processed.
     */
    public synchronized void onPPermitGrpRequestTip(long gid, int uid, int opt, long stamp) {
        ProtoLog.log("LoginService.onPPermitGrpRequestTip, gid=" + gid + ", optUid=" + uid + ", reqUid=" + opt + ", stamp=" + stamp);
        if (opt != ProtoMyInfo.getInstance().getUid()) {
            ProtoLog.error("LoginService.onPPermitGrpRequestTip, uid is not mine");
            return;
        }
        // update group info, if it does not exist then query group
        ProtoGInfo ginfo = DBService.getInstance().getGroupTable().getGroup(gid);
        // An unknown group is only queried here. ginfo stays null, so the background notification
        // below is skipped and only the ring check runs.
        if (ginfo == null) {
            queryGInfo(gid);
        } else {
            if (ginfo.ulist != null) {
                int len = ginfo.ulist.length;
                // A set merges me into the member list without duplicates. The rebuilt array does
                // not keep the old order.
                HashSet<Integer> set = new HashSet<Integer>();
                for (int i = 0; i < len; ++i) {
                    set.add(ginfo.ulist[i]);
                }
                set.add(opt);
                int idx = 0;
                int ulist[] = new int[set.size()];
                Iterator<Integer> iter = set.iterator();
                while (iter.hasNext()) {
                    ulist[idx] = iter.next();
                    ++idx;
                }
                ginfo.ulist = ulist;
            } else {
                int ulist[] = new int[1];
                ulist[0] = opt;
                ginfo.ulist = ulist;
            }
            ginfo.relation = 3;
            ginfo.flag = 4198400;
            DBAddGroupTask task = new DBAddGroupTask(ginfo);
            DBService.getInstance().post(task);
        }

        // nick name of the operator
        String nick = DisplayHelper.preferToRemark(TopcallApplication.context(), uid);
        // When the approver has no usable name, the group owner label is shown instead of the
        // new-user placeholder.
        if (nick.compareTo(TopcallApplication.context().getResources().getString(R.string.str_new_user)) == 0) {
            nick = TopcallApplication.context().getString(R.string.str_group_owner);
            
        }

        // add msg in log table and show log on ui
        GrpMsgInfo info = new GrpMsgInfo();
        info.type = 3;
        info.dir = 1;
        info.gid = gid;
        info.sender = uid;
        info.otherUid = opt;
        info.sstamp = stamp;
        info.file = nick + TopcallApplication.context().getString(R.string.str_permit_join);
        info.uuid = UUID.randomUUID().toString();
        MsgLogService.getInstance().addGrpMsg(info);

        // delete request from my database
        DBRemoveGrpJoinInfoTask grpJoinInfoTask = new DBRemoveGrpJoinInfoTask(opt, gid);
        DBService.getInstance().post(grpJoinInfoTask);

        // remove request from listview
        BaseActivity act = UIService.getInstance().getActiveActivity();
        if (act != null) {
            UIRemoveGrpJoinReqTask uiTask = new UIRemoveGrpJoinReqTask(opt, gid);
            act.runOnUiThread(uiTask);
        }

        // show info or play vmail ring
        if (PhoneHelper.isBackground(TopcallApplication.context()) && ginfo != null && !ginfo.isSilentNotify()) {
            String gname = DisplayHelper.perferToGroupName(gid);
            NotifyHelper.getInstance().showAcceptGrpReq(gid, gname, info.file);
        } else {
            if (VoiceMailService.getInstance().canPlayVMailRing(0, gid, true)) {
                boolean inCall = (CallService.getInstance().isTalking() || CallService.getInstance().getNativeCallState()) ? true : false;
                SoundService.getInstance().playVMail(inCall);
            }
        }
    }

    /**
     * Offline messages arrive in several calls. They are buffered across calls and written to the
     * database in one task only once the buffered count reaches total. msgs must not be null.
     */
    public synchronized void onOffLineImMsgs(ArrayList<ProtoIMInfo> msgs, int total) {

        ProtoLog.log("LoginService.onOffLineImMsgs, msgs.size=" + msgs.size() + ", total=" + total);

        ArrayList<ProtoIMInfo> vmlist = msgs;

        HashMap<Long, Integer> map = new HashMap<Long, Integer>();

        Iterator<ProtoIMInfo> iter = vmlist.iterator();
        while (iter.hasNext()) {
            ProtoIMInfo info = iter.next();
            MsgInfo vm = null;
            GrpMsgInfo gvm = null;
            switch (info.msgType) {
            case 11:
            case 13:
                vm = protoImInfo2VmInfo(info);
                // Only voice mails and pictures (11-14) are marked as offline in mOffLineMsgMap.
                // setGrpNotify uses that mark to ring once per batch, so types 15-17 never take
                // that path.
                mOffLineMsgMap.put(vm.vid, (short) 1);
                break;
            case 12:
            case 14:
                gvm = protoImInfo2GvmInfo(info);
                mOffLineMsgMap.put(gvm.vid, (short) 1);
                break;
            case 15:
                vm = protoImInfo2VmInfo(info);
                break;
            case 16:
            case 17:
                gvm = protoImInfo2GvmInfo(info);
                break;
            }
            if (vm != null) {
                mOffLineVms.add(vm);
            }
            if (gvm != null) {
                mOffLineGvms.add(gvm);
                // query group info
                if (!map.containsKey(gvm.gid)) {
                    if (DBService.getInstance().getGroupTable().getGroup(gvm.gid) == null) {
                        queryGInfo(gvm.gid);
                        map.put(gvm.gid, 1);
                    }
                }
            }
        }
        
        // Only types 11-17 are buffered, so this is the running total across all calls since the
        // last clear.
        int cnt = mOffLineGvms.size() + mOffLineVms.size();
        if (cnt == total) {
            DBAddOffLineImMsgTask task = new DBAddOffLineImMsgTask();
            task.setVmInfos(mOffLineVms);
            task.setGvmInfos(mOffLineGvms);
            task.setTotal(total);
            DBService.getInstance().post(task);
            // The task holds the lists passed to its setters before they are cleared here.
            // mOffLineMsgMap is left untouched, because setGrpNotify removes each vid as it is
            // handled.
            clearOffLineList();
        }
    }

    public synchronized void clearOffLineList() {
        mOffLineGvms.clear();
        mOffLineVms.clear();
    }

    /**
     * Maps an incoming one-to-one message: 11 to type 0 (voice mail, under the voice mail folder),
     * 13 to type 1 (picture, under the picture folder), 15 to type 2 (filename used as is). A null
     * input returns an empty MsgInfo.
     */
    private MsgInfo protoImInfo2VmInfo(ProtoIMInfo imInfo) {
        MsgInfo vm = new MsgInfo();
        if (imInfo != null) {
            vm.uid = imInfo.sender;
            vm.dir = 1;
            vm.duration = imInfo.duration;
            if (imInfo.msgType == 11) {
                vm.file = recvPath(VoiceMailService.getInstance().getRecvFolder(), imInfo.filename);
            } else if (imInfo.msgType == 13) {
                vm.file = recvPath(IMPictureService.getInstance().getRecvFolder(), imInfo.filename);
            } else {
                vm.file = imInfo.filename;
            }

            vm.size = imInfo.size;
            switch (imInfo.msgType) {
            case 11:
                vm.type = 0;
                break;
            case 13:
                vm.type = 1;
                break;
            case 15:
                vm.type = 2;
                break;
            default:
                break;
            }
            vm.sstamp = imInfo.sstamp;
            vm.lstamp = imInfo.lstamp;
            vm.vid = imInfo.vid;
            vm.fileStatus = 10;
            vm.read = 1;
            vm.uuid = imInfo.uuid;
            // A message without a uuid gets a random one, so every stored entry has a uuid.
            if (vm.uuid == null || vm.uuid.isEmpty()) {
                vm.uuid = UUID.randomUUID().toString();
            }
            vm.status = 10;
            // Type 15 has no file to download, so it is stored with the same status pair as local
            // system messages.
            if (imInfo.msgType == 15) {
                vm.status = 11;
                vm.fileStatus = 12;
            }
        }
        return vm;
    }

    /**
     * Group version of the mapping: 12 to 0, 14 to 1, 16 to 2, 17 to 6. Only 16 gets the
     * no-download status pair. 17 keeps status 10.
     */
    private GrpMsgInfo protoImInfo2GvmInfo(ProtoIMInfo imInfo) {
        GrpMsgInfo vm = new GrpMsgInfo();
        if (imInfo != null) {
            vm.gid = imInfo.gid;
            vm.sender = imInfo.sender;
            vm.dir = 1;
            vm.duration = imInfo.duration;
            if (imInfo.msgType == 12) {
                vm.file = recvPath(VoiceMailService.getInstance().getRecvFolder(), imInfo.filename);
            } else if (imInfo.msgType == 14) {
                vm.file = recvPath(IMPictureService.getInstance().getRecvFolder(), imInfo.filename);
            } else {
                vm.file = imInfo.filename;
            }
            vm.size = imInfo.size;
            switch (imInfo.msgType) {
            case 12:
                vm.type = 0;
                break;
            case 14:
                vm.type = 1;
                break;
            case 16:
                vm.type = 2;
                break;
            case 17:
                vm.type = 6;
                break;
            default:
                break;
            }
            vm.sstamp = imInfo.sstamp;
            vm.lstamp = imInfo.lstamp;
            vm.vid = imInfo.vid;
            vm.uuid = imInfo.uuid;
            if (vm.uuid == null || vm.uuid.isEmpty()) {
                vm.uuid = UUID.randomUUID().toString();
            }
            vm.fileStatus = 10;
            vm.read = 1;
            vm.status = 10;
            if (imInfo.msgType == 16) {
                vm.status = 11;
                vm.fileStatus = 12;
            }
        }
        return vm;
    }

    private static String recvPath(String folder, String filename) {
        // With no filename there is nothing to check, so plain concatenation is returned, which
        // appends the text "null" to the folder.
        if (filename == null) {
            return folder + filename;
        }
        try {
            // Resolve both paths canonically so names with "..", separators or links that lead
            // outside the receive folder are caught; a name that stays inside keeps its folder +
            // filename form.
            String base = new File(folder).getCanonicalPath() + File.separator;
            if (new File(folder + filename).getCanonicalPath().startsWith(base)) {
                return folder + filename;
            }
        } catch (IOException e) {
            ProtoLog.error("LoginService.recvPath, ex=" + e.getMessage());
        }
        // Fallback for names that escape the folder or whose paths cannot be resolved: keep only
        // the last path element and turn every ".." into "_". For example, "../../x.amr" becomes
        // "x.amr", and "a..b.jpg" becomes "a_b.jpg".
        return folder + new File(filename).getName().replace("..", "_");
    }

    /**
     * Decides whether one group message shows a notification (app in background) or plays the
     * voice mail ring (foreground). Nothing happens when ginfo is null or the group is set to
     * silent.
     */
    private void setGrpNotify(ProtoGInfo ginfo, long gid, long vid, int uid) {

        boolean background = false;
        if (ginfo != null) {

            // notify user if this application is on background otherwise play voicemail ring
            if (PhoneHelper.isBackground(TopcallApplication.context()) && ginfo != null && !ginfo.isSilentNotify()) {

                String gname = DisplayHelper.perferToGroupName(gid);
                // offline messages notify only once
                if (mOffLineMsgMap.containsKey(vid) && !mHadOffLineMsgRing) {
                    NotifyHelper.getInstance().showGVoiceMail(uid, gid, gname);
                    mHadOffLineMsgRing = true;
                } else if(!mOffLineMsgMap.containsKey(vid)) {
                    NotifyHelper.getInstance().showGVoiceMail(uid, gid, gname);
                }
            } else {
                if (VoiceMailService.getInstance().canPlayVMailRing(0, gid, true) && ginfo != null && !ginfo.isSilentNotify()) {
                    // offline messages ring only once
                    if (mOffLineMsgMap.containsKey(vid) && !mHadOffLineMsgRing) {
                        background = (CallService.getInstance().isTalking() || CallService.getInstance().getNativeCallState()) ? true : false;
                        SoundService.getInstance().playVMail(background);
                        mHadOffLineMsgRing = true;
                    } else if(!mOffLineMsgMap.containsKey(vid)) {
                        background = (CallService.getInstance().isTalking() || CallService.getInstance().getNativeCallState()) ? true : false;
                        SoundService.getInstance().playVMail(background);
                    }
                }
            }
            if(ginfo != null && !ginfo.isSilentNotify()){
                NotifyService.getInstance().startNotifyTask();
            }
            // Each vid is consulted once. Removing it keeps the map from growing and makes a
            // redelivered vid count as live.
            if(mOffLineMsgMap != null && mOffLineMsgMap.containsKey(vid)){
                mOffLineMsgMap.remove(vid);
            }
        }
    }

    public void clearCityUserMessage(int type) {
        mHttpSDK.clearCityUserMessage(type);
    }

    @Override
    public void onPhotoWallGetGPortraitRes(short res, ArrayList<Long> gids, HashMap<Long, String> gPortrait) {
        ImageService.getInstance().onPhotoWallGetGPortraitRes(res, gids, gPortrait);
    }

    @Override
    public void onPhotoWallGetPortraitRes(short res, ArrayList<Integer> uids, SparseArray<String> uPortrait) {
        ImageService.getInstance().onPhotoWallGetPortraitRes(res, uids, uPortrait);
    }
    
    public void onStartVideo(int caller, int type, long cid){
        CallService.getInstance().onStartVideo(caller, type, cid);
    }

    public void onStopVideo(int caller, int callee){
        CallService.getInstance().onStopVideo(caller, callee);
    }
    
    public void onStartVideoRes(long cid, int result){
        CallService.getInstance().onStartVideoRes(cid, result);
    }
    
    public synchronized void setLatestQueryStamp(int type, long stamp) {
        try {
            mCoreService.setLatestQueryStamp(type, stamp);
        } catch(Exception ex) {
            ProtoLog.error("LoginService.setLatestQueryStamp, ex=" + ex.getMessage());
        }
    }

    /**
     * Reports the newest stored stamp for each query type 1-5. An exception in any read or call
     * skips the types that follow and is only logged.
     */
    private void setLatestQueryStamp() {
        try {
            long bstamp = DBService.getInstance().getBuddyTable().getLatestBuddyStamp(); // 1
            // The invite stamp is divided by 1000 before it is sent. Integer division drops the
            // remainder, so 1,234,567 becomes 1234.
            long istamp = DBService.getInstance().getBuddyNewTable().getLastIvtStamp() / 1000; // 2
            long rstamp = DBService.getInstance().getBuddyNewTable().getlatestRecommendStamp(); // 3
            long glstamp = DBService.getInstance().getGroupTable().getLatestGroupStamp(); // 4
            long grstamp = DBService.getInstance().getJoinGroupTable().getLatestStamp(); // 5

            mCoreService.setLatestQueryStamp(1, bstamp);
            mCoreService.setLatestQueryStamp(2, istamp);
            mCoreService.setLatestQueryStamp(3, rstamp);
            mCoreService.setLatestQueryStamp(4, glstamp);
            mCoreService.setLatestQueryStamp(5, grstamp);
        } catch (Exception ex) {
            ProtoLog.error("LoginService.setLatestQueryStamp, ex=" + ex.getMessage());
        }
    }
}
