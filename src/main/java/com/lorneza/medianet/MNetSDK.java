/*
 * Public entry point of the media network layer. The constructor creates a single MNetMgr, passing
 * it this object, the context and the listener, and every other call is forwarded to that manager.
 * The constants define call types, network status codes and caller/callee roles for the rest of
 * the package. IMNetListener is the callback interface through which results are reported.
 */
package com.lorneza.medianet;

import android.content.Context;

import com.lorneza.audio.AudioSDK;
import com.lorneza.protobase.ProtoConst;
import com.lorneza.protobase.ProtoLog;
import com.lorneza.video.VideoSDK;

public class MNetSDK {
    /**
     * sendVideo in MNetReqHelper compares the call type against TYPE_CALL: when it matches and P2P
     * is ready, each packet is sent over both P2P and the proxy.
     */
    public static final int TYPE_CALL = 1;
    public static final int TYPE_GCALL = 2;
    public static final int TYPE_CALL3RD = 3;
    
    public static final int NET_STATUS_FINE   = 1;
    public static final int NET_STATUS_BROKEN = 2;
    
    public static final int ROLER_NONE   = 0;
    public static final int ROLER_CALLER = 1;
    public static final int ROLER_CALLEE = 2;
    
    /**
     * onRecvVideoFrame is invoked by MNetProtoHandler for each incoming video stream packet,
     * before the packet is parsed.
     */
    public interface IMNetListener {
        public void onCallRes(int res, String ip, short port, int sid);
        public void onJoinRes(int res, String ip, short port, int sid);
        public void onLeaveRes(int res, int sid);
        public void onPlayFrame(int size);
        public void onRecvVideoFrame();
        public void onNetStatus(int status);
        public void onP2PDetectIP(String remoteIp);
        void onTestRes(int res, long stamp, int uid, String ip, short port, int sid, int autoQuality, int mos);
    }
    
    private MNetMgr mMgr = null;
    
    /**
     * The audio and video SDKs are supplied afterwards through the setters. Incoming video packets
     * read the video SDK through the manager, so setVideoSDK should come before video can arrive.
     */
    public MNetSDK(Context ctx, IMNetListener listener) {
        mMgr = new MNetMgr(this, ctx, listener);
    }

    public void setAudioSDK(AudioSDK audioSDK) {
        mMgr.setAudioSDK(audioSDK);
    }
    
    public void setVideoSDK(VideoSDK videoSDK) {
        mMgr.setVideoSDK(videoSDK);
    }
    
    public void reStartPlay() {
        mMgr.reStartPlay();
    }
    
    public void setMNetDNS(String fixDns) {
        mMgr.setMNetDNS(fixDns);
    }

    public void startP2PEngine() {
        mMgr.startP2PEngine();
    }
    
    public void stopP2PEngine() {
        mMgr.stopP2PEngine();
    }
    
    public void punchP2P(int uid, String p2p_list) {
        mMgr.punchP2P(uid, p2p_list);
    }
    
    public void setCallType(int type) {
        mMgr.setCallType(type);
    }

    public void call(int uid) {
        // Always requests session type STYPE_CALL, independent of the value given to setCallType.
        mMgr.prepareCall(uid, ProtoConst.SessionType.STYPE_CALL);
    }

    public void join(String ip, short port, int sid, int uid, String ex) {
        mMgr.joinCall(ip, port, sid, uid, ex);
    }

    public void leave() {
        mMgr.leaveCall();
    }
    
    public void cancel() {
        mMgr.cancel();
    }

    public void release() {
        ProtoLog.log("MNetSDK.release.");

        mMgr.release();
    }
    
    public boolean isTalking() {
        return mMgr.isTalking();
    }
    
    public boolean hasLink() {
        return mMgr.hasLink();
    }

    public void testSession(long cookie, int uid, String ip, short port,
            int rate, int autoQuality) {
        mMgr.testSession(cookie, uid, ip, port, rate, autoQuality);
    }

    public void testRtt() {
        mMgr.testRtt();
    }

    public void sendVoice(byte[] buf, int off, int len) {
        mMgr.sendVoice(buf, off, len);
    }

    public void sendVideo(long cameraId, byte[] buf, int off, int len, int bitFlag) {
        mMgr.sendVideo(cameraId, buf, off, len, bitFlag);
    }

    public int getPlayFrame(long cameraId, byte[] buf, int bufSize) {
        return mMgr.getPlayFrame(cameraId, buf, bufSize);
    }
    
    public long getTotalSent() {
        return mMgr.getTotalSent();
    }

    public long getTotalRecv() {
        return mMgr.getTotalRecv();
    }
    
    public int getRoler() {
        return mMgr.getRoler();
    }
    
    public int getVideoLoss() {
        return mMgr.getVideoLoss();
    }

}
