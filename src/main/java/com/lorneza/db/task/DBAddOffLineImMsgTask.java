/*
 * Imports a batch of offline one-to-one and group messages into the in-memory message log and the
 * database. It then refreshes the recent-chat rows, queues voice and picture downloads, replays
 * recent group-call invites and alerts the user. A caller fills the task through setVmInfos,
 * setGvmInfos and setTotal before run executes. Each setter copies its list and sorts it by sstamp
 * ascending, and run walks each list from the end, so newest messages come first. Per-peer and
 * per-group unread counts are gathered in maps of OffLineMsg and OffLineGrpMsg holders, which
 * addOutLogs and addGroupOutLogs turn into one recent-chat row per peer or group.
 */
package com.lorneza.db.task;

import android.content.Context;

import com.lorneza.activity.BaseActivity;
import com.lorneza.activity.UIService;
import com.lorneza.app.TopcallApplication;
import com.lorneza.call.CallService;
import com.lorneza.db.DBService;
import com.lorneza.download.DownloadInfo;
import com.lorneza.download.FileDownloadService;
import com.lorneza.login.LoginService;
import com.lorneza.msg.GrpMsgInfo;
import com.lorneza.msg.MsgInfo;
import com.lorneza.msg.MsgLogService;
import com.lorneza.notify.NotifyHelper;
import com.lorneza.outlog.OutLogInfo;
import com.lorneza.protobase.ProtoLog;
import com.lorneza.sound.SoundService;
import com.lorneza.ui.task.UIOffLineImMsgUpdateTask;
import com.lorneza.util.MsgInfoHelper;
import com.lorneza.util.PhoneHelper;
import com.syrotix.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

public class DBAddOffLineImMsgTask implements Runnable {
    
    /**
     * Cap on downloads queued per run, counted separately for personal and group messages, so up
     * to 20 of each; since the lists are walked newest first, only the newest 20 voice or picture
     * items of each kind are queued.
     */
    private static final int DOWNLOAD_COUNT = 20;
    private ArrayList<MsgInfo> mVmInfos = null;
    private ArrayList<GrpMsgInfo> mGvmInfos = null;
  


    /**
     * Count shown in the background notification; it comes only from setTotal, not from the list
     * sizes, so it stays 0 unless set.
     */
    private int mTotal = 0;
    
   
    
    public void setVmInfos(ArrayList<MsgInfo> vms) {
        // Copies the list so sorting doesn't reorder the caller's list; a null argument throws
        // here.
        mVmInfos = new ArrayList<MsgInfo>(vms);
        Collections.sort(mVmInfos, new OfflineVMailSort());
    }
    
   
    
    public void setGvmInfos(ArrayList<GrpMsgInfo> gvms) {
        // Same copy-and-sort as setVmInfos, for group messages.
        mGvmInfos = new ArrayList<GrpMsgInfo>(gvms);
        Collections.sort(mGvmInfos, new OfflineGVMailSort());
    }
    
    public void setTotal(int total) {
        mTotal = total;
    }
    
    @Override
    public void run() {
        ProtoLog.log("DBAddOffLineImMsgTask.run");
        
        int dlVms = 0; //已加入下载的个数
        int dlGvms = 0; //已加入下载的群消息个数
        // Read once so every group-call entry is aged against the same instant.
        long now = System.currentTimeMillis();
        // Recent group-call invites are set aside here and replayed only after the stores are
        // updated and downloads are started.
        ArrayList<GrpMsgInfo> gcalls = new ArrayList<GrpMsgInfo>();
        boolean updateView = false; //是否需要更新界面
        
        //1.处理offline消息
        if (mVmInfos != null && !mVmInfos.isEmpty()) {
            
            HashMap<Integer, OffLineMsg> uid2msg = new HashMap<Integer, OffLineMsg>();
            
            // Walks from the end of the ascending list, so the first message seen for a uid is its
            // newest; that one stays as olm.msg and older ones only raise unreadCnt. Example:
            // stamps 100, 200, 300 from one uid give msg at 300 with unreadCnt 3.
            for (int i = mVmInfos.size() - 1; i >= 0; i--) {
                MsgInfo vm = mVmInfos.get(i);
                
                //增加uid->msg的unread映射
                if (!uid2msg.containsKey(vm.uid)) {
                    OffLineMsg olm = new OffLineMsg();
                    olm.msg = vm;
                    olm.unreadCnt = 1;
                    uid2msg.put(vm.uid, olm);
                } else {
                    OffLineMsg olm = uid2msg.get(vm.uid);
                    olm.unreadCnt++;
                }
                
                // The peer's stored history is loaded into the memory cache before the add, so
                // onMsgAdd works against the full log and not an empty one.
                if (vm != null) {
                    //首先看内存里面有没有数据
                    if (!MsgLogService.getInstance().hasLoadMsg(vm.uid)) {
                        //不在内存里面，从数据库中取出来
                        HashMap<String, MsgInfo> msgs = DBService.getInstance().getMsgTable().loadMsgs(vm.uid);
                        
                        //塞到缓存里面
                        MsgLogService.getInstance().onMsgsLoad(msgs, vm.uid);   
                    }
                    
                    //塞到内存、塞到DB
                    boolean old = MsgLogService.getInstance().onMsgAdd(vm);
                    // Passes on the flag returned by onMsgAdd, so the DB write follows the cache's
                    // outcome for the same message.
                    DBService.getInstance().getMsgTable().addMsg(vm, old);
                }
                
                //下载语音和图片，个数有上限
                if (dlVms < DOWNLOAD_COUNT 
                        && (vm.type == MsgInfo.MSG_TYPE_VM 
                        || vm.type == MsgInfo.MSG_TYPE_PIC)) {
                    
                    // The counter rises only for voice and picture messages; text never uses up
                    // the cap.
                    dlVms++;
                    int type = DownloadInfo.DOWNLOAD_TYPE_VM;
                    if (vm.type == MsgInfo.MSG_TYPE_PIC) {
                        type = DownloadInfo.DOWNLOAD_TYPE_PIC;
                    }
                    // Personal downloads pass the sender uid and a gid of 0; this only queues
                    // them, and FileDownloadService.start below begins the work.
                    FileDownloadService.getInstance().add(type, DownloadInfo.TYPE_OTHER, vm.uid, vm.vid, vm.sstamp, 0, vm);
                }
                
            }
            
            //增加unread消息
            if (uid2msg != null && !uid2msg.isEmpty()) {
                addOutLogs(uid2msg);
            }
            
            // Any non-empty personal batch marks the call log dirty further down.
            updateView = true;


        }
        
        //2.处理group offline消息
        if (mGvmInfos != null && !mGvmInfos.isEmpty()) {
            HashMap<Long, OffLineGrpMsg> gid2msg = new HashMap<Long, OffLineGrpMsg>();
            
            // Same newest-first walk as the personal loop, keyed by gid.
            for (int i = mGvmInfos.size() - 1; i >= 0; i--) {
                GrpMsgInfo gvm = mGvmInfos.get(i);
                
           
                // 2.1 如果是2小时之内的群组视频, collect这些
                if (gvm.type == MsgInfoHelper.MSG_TYPE_GCALL && gvm.sstamp != 0 && now - gvm.sstamp <= 2*60*60*1000) {  // 最大2小时
                    // Kept only when the type is group call, sstamp is non-zero and within
                    // 2*60*60*1000 = 7,200,000 ms of now; such entries skip the unread map, the
                    // stores and the downloads. Example: one sent 90 minutes ago (5,400,000 ms) is
                    // replayed, while one sent 3 hours ago is stored as an ordinary message.
                    gcalls.add(gvm);
                } else {
                    //增加gid-》msg的unread映射
                    if (!gid2msg.containsKey(gvm.gid)) {
                        OffLineGrpMsg olgm = new OffLineGrpMsg();
                        olgm.gmsg = gvm;
                        olgm.unreadCnt = 1;
                        gid2msg.put(gvm.gid, olgm);
                    } else {
                        OffLineGrpMsg olgm = gid2msg.get(gvm.gid);
                        olgm.unreadCnt++;
                    }
                    
                    if (gvm != null) {
                        //首先看内存里面有没有数据
                        if (!MsgLogService.getInstance().hasLoadGrpMsg(gvm.gid)) {
                            //不在内存里面，从数据库中取出来
                            HashMap<String, GrpMsgInfo> msgs = DBService.getInstance().getGrpMsgTable().loadGrpMsgs(gvm.gid);
                            
                            //塞到缓存里面
                            MsgLogService.getInstance().onGrpMsgsLoad(msgs, gvm.gid);   
                        }
                        
                        //塞到内存、塞到DB
                        boolean old = MsgLogService.getInstance().onGrpMsgAdd(gvm);
                        DBService.getInstance().getGrpMsgTable().addGrpMsg(gvm, old);
                    }
                    
                    //下载语音和图片，个数有上限
                    if (dlGvms < DOWNLOAD_COUNT
                            && (gvm.type == GrpMsgInfo.MSG_TYPE_VM 
                            || gvm.type == GrpMsgInfo.MSG_TYPE_PIC)) {
                        dlGvms++;

                        int type = DownloadInfo.DOWNLOAD_TYPE_VM;
                        if (gvm.type == GrpMsgInfo.MSG_TYPE_PIC) {
                            // Group pictures use their own download type, while group voice uses
                            // the same type as personal voice.
                            type = DownloadInfo.DOWNLOAD_TYPE_GROUP_PIC;
                        }
                        
                        // Group downloads pass uid 0 and carry the gid instead.
                        FileDownloadService.getInstance().add(type, DownloadInfo.TYPE_OTHER, 0, gvm.vid, gvm.sstamp, gvm.gid, gvm);
                    }
                }

            }
            
            //增加unread消息
            if (gid2msg != null && !gid2msg.isEmpty()) {
                addGroupOutLogs(gid2msg);
            }
            
            updateView = true;
        }
        
        // Set when either batch was non-empty.
        if (updateView) {
            //更新最新消息
            DBService.getInstance().setCallLogDirty(true);
        }
        
        //开始下载
        FileDownloadService.getInstance().start();
        
        //----------------------3.处理对方群组尚拨叫消息------------------
        if (gcalls.isEmpty() == false) {
            // Invites are replayed in collection order, newest first, with an empty string as the
            // fourth argument.
            for (int i = 0; i < gcalls.size(); i++) {
                GrpMsgInfo gcallMsg = gcalls.get(i);
                if (gcallMsg != null) {
                    LoginService.getInstance().onGCallInviteReq(gcallMsg.gid, gcallMsg.file, gcallMsg.sender, "", gcallMsg.sstamp, gcallMsg.uuid);
                }
            }
        }
        
        // The UI refresh is posted to the main thread only when an activity is active; otherwise
        // it is dropped.
        if ((mVmInfos != null && !mVmInfos.isEmpty()) || (mGvmInfos != null && !mGvmInfos.isEmpty())) {
            BaseActivity activity = UIService.getInstance().getActiveActivity();
            if (activity != null) {
                UIOffLineImMsgUpdateTask task = new UIOffLineImMsgUpdateTask();
                activity.runOnUiThread(task);
            }
        }
        
        //---------------通知--------------
        //后台时显示通知，否则播放提示音
        if (PhoneHelper.isBackground(TopcallApplication.context())) {
            // In the background the notification carries mTotal; in the foreground only a sound
            // plays, with talking true during an app call or a native phone call.
            NotifyHelper.getInstance().showOffLineMsg(mTotal);
        } else {
            boolean talking = (CallService.getInstance().isTalking() || CallService.getInstance().getNativeCallState());
            SoundService.getInstance().playVMail(talking);
        }
        
    }

       
    /**
     * Writes one recent-chat row per uid from its newest message and unread count; each row is
     * looked up by its own uid, so the map's iteration order has no effect.
     */
    private void addOutLogs(HashMap<Integer, OffLineMsg> msgs) {
        Iterator<OffLineMsg> it = msgs.values().iterator();
        
        while (it.hasNext()) {
            OffLineMsg olm = it.next();
            if (olm != null) {
                addOutLog(olm.msg, olm.unreadCnt);
            }
        }
    }
    
    private void addOutLog(MsgInfo msgInfo, int unreadAdd) {
        Context context = TopcallApplication.context();
        //更新最近聊天
        OutLogInfo olInfo = new OutLogInfo();
        olInfo.uid = msgInfo.uid;
        olInfo.type = OutLogInfo.ITEM_TYPE_PERSONAL;
        
        // Preview text is a localized label for voice or picture, or the message body for text;
        // any other type is shown as voice mail.
        switch (msgInfo.type) {
            case MsgInfo.MSG_TYPE_VM:
                olInfo.subtype = OutLogInfo.SUB_TYPE_VM;
                olInfo.msg = context.getResources().getString(R.string.str_voice_mail);
                break;
            case MsgInfo.MSG_TYPE_PIC:
                olInfo.subtype = OutLogInfo.SUB_TYPE_PIC;
                olInfo.msg = context.getResources().getString(R.string.str_picture);
                break;
            case MsgInfo.MSG_TYPE_TEXT:
                olInfo.subtype = OutLogInfo.SUB_TYPE_TXT;
                olInfo.msg = msgInfo.file;
                break;
            
            default:
                olInfo.subtype = OutLogInfo.SUB_TYPE_VM;
                olInfo.msg = context.getResources().getString(R.string.str_voice_mail);
        }
        
        olInfo.dir = msgInfo.dir;
        olInfo.stamp = msgInfo.sstamp;
        olInfo.unreadCnt = unreadAdd;
        
        // With no row, or a row no newer than this message, the row is rewritten with the unread
        // increment; a newer row keeps its preview and only gets its unread count updated, and
        // only for incoming messages. Example: row stamp 500 with an incoming message at 400
        // updates unread; a message at 600 rewrites the row.
        OutLogInfo old = DBService.getInstance().getOutLogTable().getOutLogInfo(msgInfo.uid);
        if (old == null) {
            DBService.getInstance().getOutLogTable().addOutLog(olInfo, unreadAdd);
        } else {
            if (old.stamp > msgInfo.sstamp) {
                if (msgInfo.dir == MsgInfo.CHAT_DIR_IN) {
                    DBService.getInstance().getOutLogTable().updateUnread(olInfo, true);
                }
            } else {
                DBService.getInstance().getOutLogTable().addOutLog(olInfo, unreadAdd);
            }
        }
    }
    
    private void addGroupOutLogs(HashMap<Long, OffLineGrpMsg> msgs) {
        Iterator<OffLineGrpMsg> it = msgs.values().iterator();
        
        while (it.hasNext()) {
            OffLineGrpMsg olm = it.next();
            if (olm != null) {
                addGroupOutLog(olm.gmsg, olm.unreadCnt);
            }
        }
    }
    
    /**
     * Mirrors addOutLog for the group recent-chat table keyed by gid; the comparison uses
     * olInfo.stamp, which holds the message's sstamp.
     */
    private void addGroupOutLog(GrpMsgInfo grpMsgInfo, int unreadAdd) {
        Context context = TopcallApplication.context();
      //更新最近聊天
        OutLogInfo olInfo = new OutLogInfo();
        olInfo.gid = grpMsgInfo.gid;
        olInfo.type = OutLogInfo.ITEM_TYPE_GROUP;
        
        switch (grpMsgInfo.type) {
            case GrpMsgInfo.MSG_TYPE_VM:
                olInfo.subtype = OutLogInfo.SUB_TYPE_VM;
                olInfo.msg = context.getResources().getString(R.string.str_voice_mail);
                break;
            case GrpMsgInfo.MSG_TYPE_PIC:
                olInfo.subtype = OutLogInfo.SUB_TYPE_PIC;
                olInfo.msg = context.getResources().getString(R.string.str_picture);
                break;
            case GrpMsgInfo.MSG_TYPE_TEXT:
                olInfo.subtype = OutLogInfo.SUB_TYPE_TXT;
                olInfo.msg = grpMsgInfo.file;
                break;
            
            default:
                olInfo.subtype = OutLogInfo.SUB_TYPE_VM;
                olInfo.msg = context.getResources().getString(R.string.str_voice_mail);
        }
        
        olInfo.dir = grpMsgInfo.dir;
        olInfo.stamp = grpMsgInfo.sstamp;
        olInfo.unreadCnt = unreadAdd;
        
        OutLogInfo old = DBService.getInstance().getGroupOutLogTable().getGroupOutLogInfo(grpMsgInfo.gid);
        if (old == null) {
            DBService.getInstance().getGroupOutLogTable().addGroupOutLog(olInfo, unreadAdd);
        } else {
            if (old.stamp > olInfo.stamp) {
                if (grpMsgInfo.dir == GrpMsgInfo.CHAT_DIR_IN) {
                	DBService.getInstance().getGroupOutLogTable().updateUnread(olInfo, true);
                }
            } else {
            	DBService.getInstance().getGroupOutLogTable().addGroupOutLog(olInfo, unreadAdd);
            }
        }
    }
    
    /**
     * Orders by sstamp ascending, returning only -1, 0 or 1 from the sign of the long difference.
     */
    class OfflineVMailSort implements Comparator<MsgInfo> {
        @Override
        public int compare(MsgInfo lhs, MsgInfo rhs) {
            final long gap = lhs.sstamp - rhs.sstamp;
            return (gap > 0) ? 1: (gap < 0) ? -1: 0;
        }
    }
    
    
    class OfflineGVMailSort implements Comparator<GrpMsgInfo> {
        @Override
        public int compare(GrpMsgInfo lhs, GrpMsgInfo rhs) {
            final long gap = lhs.sstamp - rhs.sstamp;
            return (gap > 0) ? 1: (gap < 0) ? -1: 0;
        }
    }
    
    /**
     * Pairs the newest message of a uid with how many of that uid's messages the batch held.
     */
    class OffLineMsg {
        public int unreadCnt = 0;
        public MsgInfo msg = null;
    }
    
    class OffLineGrpMsg {
        public int unreadCnt = 0;
        public GrpMsgInfo gmsg  = null;
    }
    
}
