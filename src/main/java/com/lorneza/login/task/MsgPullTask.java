/*
 * Pulls a user's pending offline messages over HTTP, turns each one into a callback or a queued
 * task, and acknowledges what it read. run fetches a JSON list, Base64-decodes each entry's
 * payload and reads its uri from the second big-endian int. Seven uris are mapped by
 * addOffLineMsg2 into ProtoIMInfo records, one uri goes straight to LoginMgr as a buddy card, and
 * all others go to ProtoHPWorker as ProtoTask. Message ids are batched into MsgAckTask instances
 * posted to ProtoWorker, and the collected records reach the SDK listener through notifyUi in
 * chunks of fifty. A failed fetch reposts this same task with a growing delay.
 */
package com.lorneza.login.task;

import android.util.Base64;

import com.lorneza.group.proto.PGCallInviteReq;
import com.lorneza.group.proto.PGroupIMMsg;
import com.lorneza.login.LoginMgr;
import com.lorneza.login.data.JSONObjectWrapper;
import com.lorneza.login.proto.PGrpIMSendText;
import com.lorneza.login.proto.PIMSendText;
import com.lorneza.login.proto.PSendBuddyCard;
import com.github.kevinsawicki.http.HttpRequest;
import com.lorneza.picture.proto.PPictureNotify;
import com.lorneza.protobase.ProtoHPWorker;
import com.lorneza.protobase.ProtoIMInfo;
import com.lorneza.protobase.ProtoLPWorker;
import com.lorneza.protobase.ProtoLog;
import com.lorneza.protobase.ProtoWorker;
import com.lorneza.vmail.proto.PGroupVMail;
import com.lorneza.vmail.proto.PVoiceMailNotify;

import java.nio.ByteBuffer;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MsgPullTask extends HttpBaseTask {
    
    /**
     * Maximum number of records per onOffLineIMMsgs call made by notifyUi.
     */
    private static final int NUMBER_EACH_TIME = 50;

    private LoginMgr mLoginMgr = null;
    private int mUid = 0;
    /**
     * Counts failed runs of this instance; because a retry reposts the same object, the count
     * survives across attempts and caps them at three.
     */
    private int mRetry = 0;

    public MsgPullTask(LoginMgr loginMgr, int uid) {

        super("MsgPullTask");

        this.mLoginMgr = loginMgr;
        this.mUid = uid;
    }

    @Override
    public void run() {

        super.run();

        String url = "https://msgbox.example/pullmsg.php?u=" + this.mUid;

        ProtoLog.log("MsgPullTask.run, url=" + url);

        try {

            HttpRequest.keepAlive(true);

            String result = HttpRequest.get(url)
                .readTimeout(5000)
                .connectTimeout(5000)
                .body();

            ProtoLog.log("MsgPullTask.run, result=" + result);

            JSONObjectWrapper json = new JSONObjectWrapper(result);

            int uid = json.getInt("uid");
            JSONArray msgs = json.getJsonArray("msgs");

            // An error response, a zero uid or an empty list ends the run quietly: no acks are
            // posted and the listener is not called.
            if (uid != 0 && msgs != null && msgs.length() != 0) {

                ArrayList<ProtoIMInfo> imMsgList = new ArrayList<ProtoIMInfo>();

                // Acks are sent in batches: after every 20 ids the batch is posted and a fresh one
                // started, so 45 entries yield batches of 20, 20 and 5.
                MsgAckTask task = new MsgAckTask(this.mLoginMgr, this.mUid);

                for (int i = 0; i < msgs.length(); i++) {

                    JSONObject obj = msgs.getJSONObject(i);

                    if (obj != null) {

                        String mid = "";

                        // Parse failures are contained per entry, so one bad entry only loses its
                        // own payload while the loop continues.
                        try {

                            String data = null;

                            // The payload is optional; an entry without data is still acknowledged
                            // below.
                            if (obj.isNull("data") == false && obj.has("data") == true) {

                                data = obj.getString("data");
                            }

                            // mid
                            JSONObject objmid = obj.getJSONObject("ramid");

                            String high = objmid.getString("high");
                            String low = objmid.getString("low");

                            // Ids are kept as "low|high" strings, the same shape
                            // NotifyAckTask.addMid(long) produces, e.g. low "7" and high "5" give
                            // "7|5".
                            mid = low + "|" + high;

                            // stamp
                            long ts = obj.getLong("ts");

                            // proto
                            if (data != null && data.length() > 0) {

                                byte[] buf = Base64.decode(data, Base64.DEFAULT);
                                ByteBuffer bf = ByteBuffer.wrap(buf);

                                // Payload layout: the first big-endian int is skipped and the
                                // second is the uri; the full decoded buffer, header included, is
                                // what the proto classes unmarshall.
                                bf.getInt();

                                int uri = bf.getInt();

                                // These seven uris are collected for one batched delivery through
                                // notifyUi instead of being dispatched one at a time;
                                // addOffLineMsg2 has a case for each.
                                if (uri == 33030146 || uri == 917526 || uri == 33030148
                                    || uri == 917529 || uri == 1310770 || uri == 917531
                                    || uri == 917525) {

                                    addOffLineMsg2(uri, buf, imMsgList);

                                } else if (uri == 1310720001) {

                                    PSendBuddyCard msg = new PSendBuddyCard();
                                    msg.unmarshall(buf);

                                    // Buddy cards skip both the list and the worker and go
                                    // straight to LoginMgr, with the stamp scaled by 1000 inline.
                                    this.mLoginMgr.onRecieverBuddyCard(msg.sender, msg.uid,
                                        msg.nick, ts * 1000);

                                } else {

                                    // ts is scaled here, e.g. 5 becomes 5000; the variable is
                                    // declared per entry, so the change does not carry into later
                                    // entries.
                                    ts = ts * 1000;

                                    ProtoTask ptask = new ProtoTask(mLoginMgr, ts, uri, buf);
                                    // ProtoTask.run later passes this stamp, uri and buffer to the
                                    // login manager's proto handler via onProto.
                                    ProtoHPWorker.getInstance().post(ptask);
                                }
                            }

                        } catch (Exception e) {

                            ProtoLog.error("MsgPullTask.run, parse msgid failed, e=" + e.getMessage());
                        }

                        // Every non-null entry adds one id to the ack batch, whether or not its
                        // parsing above threw.
                        task.addMid(mid);

                        if (task.getSize() >= 20) {

                            ProtoWorker.getInstance().post(task);
                            task = new MsgAckTask(this.mLoginMgr, this.mUid);
                        }
                    }
                }

                // Posts the final partial batch; skipped when the count was an exact multiple of
                // 20.
                if (task.getSize() > 0) {

                    ProtoWorker.getInstance().post(task);
                }

                // Runs after all acks are posted; the list is empty when no entry carried one of
                // the seven batched uris, and notifyUi then only logs.
                notifyUi(imMsgList);
            }

        } catch (Exception e) {

            ProtoLog.error("MsgPullTask.run, exception=" + e.getMessage());

            // Only failures outside the per-entry try reach here, such as the request or the
            // top-level JSON. The whole pull is retried by reposting this object to ProtoLPWorker
            // with delay mRetry * 10000, so 10000, 20000, then 30000; a fourth failure is only
            // logged.
            this.mRetry++;

            if (this.mRetry <= 3) {

                ProtoLPWorker.getInstance().post(this, this.mRetry * 10000);
            }
        }
    }
    
    /**
     * Splits the records into chunks of NUMBER_EACH_TIME and calls onOffLineIMMsgs once per chunk,
     * each time with a new list. With 120 records, times is 2 and remains is 20, giving calls with
     * 50, 50 and 20 records; with exactly 100 the remainder call is skipped. An empty list
     * produces no call.
     */
    private void notifyUi(ArrayList<ProtoIMInfo> msgs) {
        
        int msgCnt = msgs.size();
        
        ProtoLog.log("MsgPullTask.notifyUi, size=" + msgCnt);
        
        if (msgCnt > 0) {
            
            int times = msgCnt/NUMBER_EACH_TIME;
            int remains = msgCnt%NUMBER_EACH_TIME;
            
            int start = 0;
            int end = NUMBER_EACH_TIME;
            
            if (times >= 1) {
                
                for (int i=0; i < times; i++) {
                    
                    ArrayList<ProtoIMInfo> eachMgs = new ArrayList<ProtoIMInfo>();
                    
                    eachMgs.addAll(msgs.subList(start, end));
                    
                    start = end;
                    end += NUMBER_EACH_TIME;

                    // Each call carries the full total msgCnt, not the chunk size.
                    this.mLoginMgr.getSDK().getListener().onOffLineIMMsgs(eachMgs, msgCnt);
                }
                
                if (remains > 0) {
                    
                    ArrayList<ProtoIMInfo> eachMgs = new ArrayList<ProtoIMInfo>(msgs.subList(start, msgCnt));
                    this.mLoginMgr.getSDK().getListener().onOffLineIMMsgs(eachMgs, msgCnt);
                }
            }
            else {
                
                // Fewer than fifty records: one call with a copy of the whole list.
                ArrayList<ProtoIMInfo> eachMgs = new ArrayList<ProtoIMInfo>(msgs);
                this.mLoginMgr.getSDK().getListener().onOffLineIMMsgs(eachMgs, msgCnt);
            }
        }
    }

    /**
     * Maps one decoded payload into a ProtoIMInfo by unmarshalling buf into the proto class for
     * its uri and copying fields; each case sets its own msgType from 11 to 17 and offLineType 1.
     * The text, group message and invite cases reuse filename to hold text, content or the group
     * name.
     */
    private void addOffLineMsg2(int uri, byte[] buf, ArrayList<ProtoIMInfo> msgs) {

        ProtoIMInfo imInfo = null;

        switch (uri) {

            case 33030146: {
                PVoiceMailNotify req = new PVoiceMailNotify();
                req.unmarshall(buf);

                imInfo = new ProtoIMInfo();
                imInfo.sender = req.sender;
                imInfo.receiver = req.receiver;
                imInfo.duration = req.duration;
                imInfo.size = req.size;
                imInfo.msgType = 11;
                imInfo.offLineType = 1;
                // Multiplying by the long literal 1000L makes the product a long even if the
                // source field is an int, so large stamps cannot overflow.
                imInfo.sstamp = req.sstamp * 1000L;
                imInfo.lstamp = req.lstamp * 1000L;
                imInfo.filename = req.filename;
                imInfo.vid = req.vid64;
            }
                break;

            case 917526: {
                PGroupVMail pgvm = new PGroupVMail();
                pgvm.unmarshall(buf);

                imInfo = new ProtoIMInfo();
                imInfo.gid = pgvm.gid;
                imInfo.sender = pgvm.sender;
                imInfo.duration = pgvm.duration;
                imInfo.size = pgvm.size;
                imInfo.msgType = 12;
                imInfo.offLineType = 1;
                imInfo.sstamp = pgvm.sstamp * 1000L;
                imInfo.lstamp = pgvm.lstamp * 1000L;
                imInfo.filename = pgvm.filename;
                imInfo.vid = pgvm.vid;
            }
                break;

            case 33030148: {
                PPictureNotify ppn = new PPictureNotify();
                ppn.unmarshall(buf);

                imInfo = new ProtoIMInfo();
                imInfo.sender = ppn.sender;
                imInfo.receiver = ppn.receiver;
                imInfo.duration = 0;
                imInfo.size = ppn.size;
                imInfo.msgType = 13;
                imInfo.offLineType = 1;
                imInfo.sstamp = ppn.sstamp * 1000L;
                imInfo.lstamp = ppn.lstamp * 1000L;
                imInfo.filename = ppn.filename;
                imInfo.vid = ppn.id;
            }
                break;

            case 917529: {
                PGroupIMMsg pgim = new PGroupIMMsg();
                pgim.unmarshall(buf);

                imInfo = new ProtoIMInfo();
                imInfo.gid = pgim.gid;
                imInfo.sender = pgim.sender;
                imInfo.duration = pgim.duration;
                imInfo.size = pgim.size;
                imInfo.msgType = 14;
                imInfo.offLineType = 1;
                imInfo.sstamp = pgim.sstamp * 1000L;
                imInfo.lstamp = pgim.lstamp * 1000L;
                imInfo.filename = pgim.content;
                imInfo.vid = pgim.vid;
            }
                break;

            case 1310770: {
                PIMSendText im = new PIMSendText();
                im.unmarshall(buf);

                imInfo = new ProtoIMInfo();
                imInfo.gid = 0;
                imInfo.sender = im.sender;
                imInfo.receiver = im.receiver;
                imInfo.msgType = 15;
                imInfo.offLineType = 1;
                imInfo.sstamp = im.sstamp * 1000L;
                imInfo.lstamp = im.lstamp * 1000L;
                imInfo.filename = im.text;
                imInfo.uuid = im.uuid;
                imInfo.vid = im.vid;
            }
                break;

            case 917531: {
                PGrpIMSendText gim = new PGrpIMSendText();
                gim.unmarshall(buf);

                imInfo = new ProtoIMInfo();
                imInfo.gid = gim.gid;
                imInfo.sender = gim.sender;
                imInfo.msgType = 16;
                imInfo.offLineType = 1;
                imInfo.sstamp = gim.sstamp * 1000L;
                imInfo.lstamp = gim.lstamp * 1000L;
                imInfo.filename = gim.text;
                imInfo.uuid = gim.uuid;
                imInfo.vid = gim.vid;
            }
                break;

            case 917525: {
                PGCallInviteReq inv = new PGCallInviteReq();
                inv.unmarshall(buf);

                imInfo = new ProtoIMInfo();
                imInfo.gid = inv.gid;
                imInfo.sender = inv.uid;
                imInfo.msgType = 17;
                imInfo.offLineType = 1;
                // Unlike the other cases, the invite stamp is copied without scaling and fills
                // both sstamp and lstamp.
                imInfo.sstamp = inv.sstamp;
                imInfo.lstamp = inv.sstamp;
                imInfo.uuid = inv.uuid;
                imInfo.filename = inv.gname;
            }
                break;
        }

        // A uri without a case leaves imInfo null and adds nothing.
        if (imInfo != null) {

            msgs.add(imInfo);
        }
    }
}
