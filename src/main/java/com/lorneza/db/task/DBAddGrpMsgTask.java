/*
 * Stores one group chat message and keeps the in-memory message cache, the group summary row and
 * the screen in step with it, optionally sending text messages on. run first loads the group's
 * stored messages into the cache if they are not loaded yet. It then checks for a duplicate and
 * adds the message to both the cache and the table. Only for a message not seen before does it
 * rewrite the summary row and post the unread count to the UI. setSendMsg must be called before
 * the task runs for sending to happen.
 */
package com.lorneza.db.task;

import android.content.Context;

import com.lorneza.activity.BaseActivity;
import com.lorneza.activity.UIService;
import com.lorneza.app.TopcallApplication;
import com.lorneza.db.DBService;
import com.lorneza.login.LoginService;
import com.lorneza.msg.GrpMsgInfo;
import com.lorneza.msg.MsgLogService;
import com.lorneza.outlog.OutLogInfo;
import com.lorneza.protobase.ProtoLog;
import com.lorneza.ui.task.UIRefreshOutLogTask;
import com.lorneza.util.AnimIconHepler;
import com.lorneza.util.MsgInfoHelper;
import com.syrotix.R;

import java.util.HashMap;

public class DBAddGrpMsgTask implements Runnable {

    private GrpMsgInfo mGrpMsgInfo = null;
    private boolean mSendMsg = false;

    /**
     * Copies each listed field into a fresh object, so the task keeps the values as they were at
     * construction. Fields not listed keep their defaults.
     */
    public DBAddGrpMsgTask(GrpMsgInfo msg) {
        mGrpMsgInfo = new GrpMsgInfo();
        mGrpMsgInfo.gid = msg.gid;
        mGrpMsgInfo.otherGid = msg.otherGid;
        mGrpMsgInfo.sender = msg.sender;
        mGrpMsgInfo.dir = msg.dir;
        mGrpMsgInfo.duration = msg.duration;
        mGrpMsgInfo.file = msg.file;
        mGrpMsgInfo.fileStatus = msg.fileStatus;
        mGrpMsgInfo.lstamp = msg.lstamp;
        mGrpMsgInfo.otherUid = msg.otherUid;
        mGrpMsgInfo.read = msg.read;
        mGrpMsgInfo.size = msg.size;
        mGrpMsgInfo.sstamp = msg.sstamp;
        mGrpMsgInfo.status = msg.status;
        mGrpMsgInfo.tx = msg.tx;
        mGrpMsgInfo.type = msg.type;
        mGrpMsgInfo.uuid = msg.uuid;
        mGrpMsgInfo.vid = msg.vid;
    }

    public void setSendMsg(boolean val) {
        mSendMsg = val;
    }

    @Override
    public void run() {

        // A missing message or a gid of 0 ends the task before anything is logged or stored.
        if (mGrpMsgInfo == null || mGrpMsgInfo.gid == 0) {
            return;
        }

        ProtoLog.log("DBAddGrpMsgTask.run, uid=" + mGrpMsgInfo.sender
                + ", gid=" + mGrpMsgInfo.gid + ", type=" + mGrpMsgInfo.type
                + ", status=" + mGrpMsgInfo.status + ", fileStatus="
                + mGrpMsgInfo.fileStatus + ", read=" + mGrpMsgInfo.read
                + ", content=" + mGrpMsgInfo.file + ", uuid=" + mGrpMsgInfo.uuid
                + ", startTs=" + System.currentTimeMillis());

        if (mGrpMsgInfo != null && mGrpMsgInfo.gid != 0) {
            // The cache has to hold the group's stored messages before the duplicate check below;
            // otherwise a message already in the table would look new.
            if (!MsgLogService.getInstance().hasLoadGrpMsg(mGrpMsgInfo.gid)) {
                HashMap<String, GrpMsgInfo> msgs = DBService.getInstance()
                        .getGrpMsgTable().loadGrpMsgs(mGrpMsgInfo.gid);
                MsgLogService.getInstance().onGrpMsgsLoad(msgs, mGrpMsgInfo.gid);
            }

            // voice and image messages are keyed by file, the rest by uuid
            String key = mGrpMsgInfo.uuid;
            if (mGrpMsgInfo.type == GrpMsgInfo.MSG_TYPE_VM
                    || mGrpMsgInfo.type == GrpMsgInfo.MSG_TYPE_PIC) {
                key = mGrpMsgInfo.file;
            }

            // Checked before onGrpMsgAdd, so it reflects whether the key was already known. A
            // repeat leaves the summary row and the unread badge untouched.
            boolean hasVm = MsgLogService.getInstance().hasGrpMsg(key,
                    mGrpMsgInfo.gid);
            // The flag the cache add returns is handed to the table write unchanged.
            boolean old = MsgLogService.getInstance().onGrpMsgAdd(mGrpMsgInfo);

            DBService.getInstance().getGrpMsgTable().addGrpMsg(mGrpMsgInfo,
                    old);

            if (!hasVm) {
                addOutLog(mGrpMsgInfo);
                // Read after the summary row is written, then passed to the UI refresh task built
                // below.
                int unreadCnt = DBService.getInstance().getAllUnHandledCount();

                BaseActivity activity = UIService.getInstance()
                        .getActiveActivity();
                if (activity != null) {
                    UIRefreshOutLogTask task = new UIRefreshOutLogTask();
                    task.setUnread(unreadCnt);
                    activity.runOnUiThread(task);
                }
            }
            // Only text messages are sent from here; other types are stored but not sent by this
            // task.
            if (mSendMsg) {
                switch (mGrpMsgInfo.type) {
                case GrpMsgInfo.MSG_TYPE_TEXT:
                    LoginService.getInstance().sendGrpMsgText(mGrpMsgInfo);
                    break;
                default:
                    break;
                }
            }
        }

        ProtoLog.log("DBAddGrpMsgTask.run, stopTs="
                + System.currentTimeMillis());
    }

    /**
     * Builds the group's summary row from the message, with the message type choosing the subtype
     * and preview text. Text bodies have animated icon codes turned into display text, and types
     * not listed fall back to the voice mail label. The new row starts with an unread count of 1.
     */
    private void addOutLog(GrpMsgInfo info) {

        Context context = TopcallApplication.context();
        OutLogInfo olInfo = new OutLogInfo();

        olInfo.gid = info.gid;
        olInfo.type = OutLogInfo.ITEM_TYPE_GROUP;

        switch (info.type) {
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
            olInfo.msg = info.file;
            if (AnimIconHepler.isAnimIcon(olInfo.msg)) {
                olInfo.msg = AnimIconHepler.animIconToString(olInfo.msg);
            }
            break;
        case MsgInfoHelper.MSG_TYPE_NOTIFY:
            olInfo.subtype = OutLogInfo.SUB_TYPE_MEMBER;
            olInfo.msg = info.file;
            break;
        case MsgInfoHelper.MSG_TYPE_GCALL:
            olInfo.subtype = OutLogInfo.SUB_TYPE_CALL;
            olInfo.msg = context.getResources().getString(R.string.str_messagetype_group_call);
            break;
        default:
            olInfo.subtype = OutLogInfo.SUB_TYPE_VM;
            olInfo.msg = context.getResources().getString(R.string.str_voice_mail);
            break;
        }
        olInfo.dir = info.dir;
        olInfo.stamp = info.sstamp;
        olInfo.unreadCnt = 1;

        OutLogInfo old = DBService.getInstance().getGroupOutLogTable()
                .getGroupOutLogInfo(info.gid);
        // Example: a stored row stamped 2000 and an incoming message with sstamp 1500 only updates
        // the unread count. An sstamp of 2500, or an equal 2000, writes the new row instead. An
        // older outgoing message changes nothing.
        if (old == null) {
            DBService.getInstance().getGroupOutLogTable()
                    .addGroupOutLog(olInfo);
        } else {
            if (old.stamp > olInfo.stamp) {
                if (info.dir == GrpMsgInfo.CHAT_DIR_IN) {
                    DBService.getInstance().getGroupOutLogTable()
                            .updateUnread(olInfo, false);
                }
            } else {
                DBService.getInstance().getGroupOutLogTable()
                        .addGroupOutLog(olInfo);
            }
        }

    } // end addOutLog
}
