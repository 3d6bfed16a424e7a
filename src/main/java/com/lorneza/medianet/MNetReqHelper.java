/*
 * Builds and sends the outgoing media-proxy messages: session create, join and leave, audio and
 * video stream packets, resend requests, and RTT and existence probes. Each method fills a
 * protocol object, marshals it and sends the bytes through MNetMgr, either to the proxy or over
 * the P2P link. Three counters persist across calls: the audio sequence, the video packet sequence
 * and the video frame index. release clears all three, while resetVideo clears only the video
 * ones. Sent packets are stored in the manager's audio and video caches so later resend requests
 * can be served from them.
 */
package com.lorneza.medianet;

import com.lorneza.medianet.proto.PMPCreateReq;
import com.lorneza.medianet.proto.PMPExistReq;
import com.lorneza.medianet.proto.PMPJoinReq;
import com.lorneza.medianet.proto.PMPLeaveReq;
import com.lorneza.medianet.proto.PMPResendReq;
import com.lorneza.medianet.proto.PMPResendReq2;
import com.lorneza.medianet.proto.PMPRttTest;
import com.lorneza.medianet.proto.PMPStreamData;
import com.lorneza.medianet.proto.PMPStreamData2;
import com.lorneza.protobase.ProtoLog;
import com.lorneza.protobase.ProtoMyInfo;

import java.util.ArrayList;

public class MNetReqHelper {
    /**
     * Maximum payload bytes per video packet; every packet of a frame except the last carries
     * exactly this many.
     */
    public static final int VIDEO_PACKET_SIZE = 768;
    
    private MNetMgr mMgr = null;
    /**
     * Next audio sequence number, incremented once per sendVoice.
     */
    private int mAudioSeq = 0;
    
    private int mVideoFrameIdx = 0;
    private int mVideoPacketSeq = 0;

    public MNetReqHelper(MNetMgr mgr) {
        mMgr = mgr;
    }

    public void release() {
        mAudioSeq = 0;
        mVideoPacketSeq = 0;
        mVideoFrameIdx = 0;
    }
    
    public void resetVideo() {
        mVideoPacketSeq = 0;
        mVideoFrameIdx = 0;
    }

    public void createSession(String stream) {
        ProtoLog.log("MNetReqHelper.createSession, stream=" + stream);
        PMPCreateReq req = new PMPCreateReq();
        req.uid = ProtoMyInfo.getInstance().getUid();
        req.nick = "";
        req.stream = stream;
        req.type  = mMgr.getMediaInfo().getSType();

        mMgr.sendMProxy(req.marshall());
    }

    public void joinSession(int sid) {
        ProtoLog.log("MNetReqHelper.joinSession, sid=" + sid);
        PMPJoinReq req = new PMPJoinReq();
        req.sid = sid;
        req.uid = ProtoMyInfo.getInstance().getUid();
        req.nick = "";

        mMgr.sendMProxy(req.marshall());
    }

    public void leaveSession() {
        ProtoLog.log("MNetReqHelper.leaveSession");

        PMPLeaveReq leave = new PMPLeaveReq();
        leave.sid = ProtoMyInfo.getInstance().getSid();
        leave.uid = ProtoMyInfo.getInstance().getUid();

        mMgr.sendMProxy(leave.marshall());
    }

    public void sendVoice(byte[] buf, int off, int len) {
        PMPStreamData data = new PMPStreamData();
        data.from = ProtoMyInfo.getInstance().getUid();
        data.sid = ProtoMyInfo.getInstance().getSid();
        // Post-increment: the first packet after release carries seq 0.
        data.seq = mAudioSeq++;
        data.payload = buf;
        data.len = len;
        byte[] abuf = data.marshall();

        mMgr.sendMProxy(abuf);

        // Cached after sending so a later resend request for this seq can be served with
        // reSendVoice.
        mMgr.getAudioCache().addPacket(data);
    }

    /**
     * A p2p value of 0 selects the proxy and any other value selects P2P. The packet's existing
     * buffer is sent as is, without marshalling again.
     */
    public void reSendVoice(PMPStreamData data, short p2p) {
        if(p2p == 0) {
            mMgr.sendMProxy(data.getBuffer().array());
        }else{
            mMgr.sendP2P(data.getBuffer().array());
        }

        ProtoLog.log("MNetReqHelper.resendVoice, seq=" + data.seq);
    }

    public void requestResend(int from, int seq, short p2p) {
        PMPResendReq resend = new PMPResendReq();
        resend.from = from;
        resend.seq = seq;
        resend.p2p = p2p;
        if(p2p == 0) {
            mMgr.sendMProxy(resend.marshall());
        }else{
            mMgr.sendP2P(resend.marshall());
        }
    }

    /**
     * Both bounds are exclusive: left 5 and right 9 request seqs 6, 7 and 8. When right is at most
     * left + 1, nothing is sent.
     */
    public void requestResend(int from, int left, int right, short p2p) {
        for (int i = left + 1; i < right; i++) {
            PMPResendReq resend = new PMPResendReq();
            resend.from = from;
            resend.seq = i;
            resend.p2p = p2p;
            if(p2p == 0) {
                mMgr.sendMProxy(resend.marshall());
            }else{
                mMgr.sendP2P(resend.marshall());
            }
        }
    }

    /**
     * Splits one frame into packets of up to VIDEO_PACKET_SIZE bytes. All packets share key (the
     * frame index), packets (the count) and begin (the frame's first seq), so the receiver can
     * reassemble the frame. For example, len 2000 gives packets (2000+767)/768 = 3, with lengths
     * 768, 768 and 2000 - 1536 = 464.
     */
    public void sendVideo(long stamp, byte[] buf, int off, int len, int bitFlag) {
        // Ceiling division. A len of 0 gives 0 packets, so nothing is sent, but the frame index
        // below still advances.
        int packets = (len + VIDEO_PACKET_SIZE - 1) / VIDEO_PACKET_SIZE;
        int toff = 0;
        int key = mVideoFrameIdx++;
        int begin = mVideoPacketSeq;
        for(int i = 0; i < packets; i++) {
            PMPStreamData2 data = new PMPStreamData2();
            data.from = ProtoMyInfo.getInstance().getUid();
            data.sid = ProtoMyInfo.getInstance().getSid();
            data.seq  = mVideoPacketSeq++;
            // Only the low three bits of bitFlag reach the wire.
            data.bit_flag = (bitFlag & 0x07);
            data.key = key;
            data.packets = packets;
            data.begin = begin;
            data.payload = buf;
            data.offset = toff;
            // Every packet but the last is full size; the last takes whatever remains after the
            // earlier packets.
            data.len = (i != (packets - 1) ? VIDEO_PACKET_SIZE : len - toff);
            byte[] sendBuf = data.marshall();
            
            // on a one-to-one call with a ready P2P link, send over both paths
            if (mMgr.getCallType() == MNetSDK.TYPE_CALL && mMgr.getP2PEngine().isReady()) {
                mMgr.sendP2P(sendBuf);
                mMgr.sendMProxy(sendBuf); 
            } else {
                mMgr.sendMProxy(sendBuf);
            }
            // Advanced after sending so the next packet starts where this one ended.
            toff += data.len;
            
            mMgr.getVideoCache().addPacket(data);
        }
    }

    /**
     * Copies every stream field into a new object and marshals it afresh. p2p 0 sends through the
     * proxy; any other value sends over P2P.
     */
    public void resendVideo(PMPStreamData2 data, short p2p, long stampc) {
        PMPStreamData2 res_data = new PMPStreamData2();
        res_data.sid = data.sid;
        res_data.from = data.from;
        res_data.seq = data.seq;
        res_data.key = data.key;
        res_data.packets = data.packets;
        res_data.payload = data.payload;
        res_data.len = data.len;
        res_data.offset = data.offset;
        res_data.begin = data.begin;
        res_data.bit_flag = data.bit_flag;
        byte[] buffer = res_data.marshall();
        
        if(p2p == 0) {
            mMgr.sendMProxy(buffer);
        } else {
            mMgr.sendP2P(buffer);
        }
    }

    public void testRTT() {
        PMPRttTest rtt = new PMPRttTest();
        // The millisecond clock is truncated to int; the reply is stamped the same way in
        // MNetProtoHandler.onRttTest.
        rtt.stamp1 = (int)System.currentTimeMillis();
        mMgr.sendMProxy(rtt.marshall());
        ProtoLog.log("MNetReqHelper.testRTT, stamp1=" + rtt.stamp1);
    }

    public void testExist(int sid, int seq) {
        PMPExistReq req = new PMPExistReq();
        req.sid = sid;
        req.seq = seq;
        
        mMgr.sendMProxy(req.marshall());
    }

    public void requestResendVideo(int seq, int from) {
        // The path depends on P2P readiness at call time. When the link is ready, the request goes
        // over P2P with p2p set to 1; otherwise it goes to the proxy with p2p set to 0.
        boolean is_p2p = mMgr.getP2PEngine().isReady();

        PMPResendReq2 resend = new PMPResendReq2();
        resend.from = from;
        resend.seq = seq;
        resend.p2p = 0;

        if (is_p2p)
            resend.p2p = 1;

        if (resend.p2p == 1)
            mMgr.sendP2P(resend.marshall());
        else {
            mMgr.sendMProxy(resend.marshall());
            if (is_p2p)
                mMgr.sendP2P(resend.marshall());
        }
    }

    /**
     * Sends one request per entry in the loss cache's resend list. All requests use the single
     * path chosen by is_p2p, and each request's p2p flag matches that path.
     */
    public void requestResendVideo(boolean is_p2p) {
        ArrayList<MNetVideoLostCache.ResendInfo> resend_lis = mMgr.getVideoLostCache().getResendList();
        for (int i = 0; i < resend_lis.size(); i++) {
            MNetVideoLostCache.ResendInfo info = resend_lis.get(i);

            PMPResendReq2 resend = new PMPResendReq2();
            resend.from = info.from;
            resend.seq = info.seq;
            if (is_p2p)
                resend.p2p = 1;
            else
                resend.p2p = 0;
            ProtoLog.log("MNetReqHelper.requestResendVideo, seq = " + info.seq + ", p2p=" + (int)resend.p2p + ", from=" + resend.from);
            if (is_p2p == true)
                mMgr.sendP2P(resend.marshall());
            else
                mMgr.sendMProxy(resend.marshall());
        }
    }
}
