/*
 * Receives session events from the media engine (create, join, leave, session test, RTT, network
 * status, playback progress, P2P detection and video frames), applies their local effects on the
 * shared MNetMgr and then passes them on to the application's IMNetListener. For create and join
 * results it first marks the matching call timer done. A non-zero result makes the manager leave
 * with a reason picked from the code, and a zero result starts the audio player thread. A leave
 * event reaches the application before the player thread is stopped.
 */
package com.lorneza.medianet;

import com.lorneza.medianet.utils.TimerID;
import com.lorneza.medianet.utils.TimerMgr;
import com.lorneza.protobase.ProtoConst;
import com.lorneza.protobase.ProtoLog;

public final class MNetListener {
	// fields
	private MNetSDK.IMNetListener mListener = null;
	private MNetMgr mMgr = null;

	public MNetListener(MNetSDK.IMNetListener listener, MNetMgr mgr) {
		this.mListener = listener;
		this.mMgr = mgr;
	}

	/**
	 * 发送会话结果通知
	 * 
	 * @param res
	 *            结果
	 * @param ip
	 *            会话服ＩＰ
	 * @param port
	 *            会话服端口
	 * @param sid
	 *            会话ＩＤ
	 */
	public void onCreateSession(int res, String ip, short port, int sid) {
		// 处理呼叫定时器
		TimerMgr.getInstance().onTimerDone(TimerID.TIMER_CALL_CREATING);
		if (res != 0) {
			ProtoLog.error("MNetListener.onCreateSession, res=" + res);
			// Result 100 leaves with LEAVE_REASON_NET and any other non-zero result with
			// LEAVE_REASON_FAIL, so res=100 gives the network reason and res=5 gives the failure
			// reason.
			if (res == 100) {
				mMgr.leave(ProtoConst.SessionLeaveReason.LEAVE_REASON_NET);
			} else {
				mMgr.leave(ProtoConst.SessionLeaveReason.LEAVE_REASON_FAIL);
			}
			// 清空会话信息
			mMgr.getMediaInfo().clear();
		} else {
			ProtoLog.log("MNetListener.onCreateSession, res=" + res + ", ip=" + ip + ", port=" + port
					+ ", sid=" + sid);
			// On success the audio player thread is started before the application hears the
			// result.
			mMgr.getPlayerThread().startPlay();
		}
		// 会话创建结果通知
		if (mListener != null) {
			// The application is told on success and on failure; on failure this comes after the
			// leave request and the clearing of media info.
			mListener.onCallRes(res, ip, port, sid);
		}
	}

	/**
	 * 加入会话结果通知
	 * 
	 * @param res
	 *            结果
	 * @param ip
	 *            会话服IP
	 * @param port
	 *            会话服端口
	 * @param sid
	 *            会话ＩＤ
	 */
	public void onJoinSession(int res, String ip, short port, int sid) {
		TimerMgr.getInstance().onTimerDone(TimerID.TIMER_CALL_JOINING);
		// Unlike onCreateSession, a failed join leaves the stored media info in place.
		if (res != 0) {
			ProtoLog.error("MNetListener.onJoinSession, res=" + res);
			if (res == 100) {
				mMgr.leave(ProtoConst.SessionLeaveReason.LEAVE_REASON_NET);
			} else {
				mMgr.leave(ProtoConst.SessionLeaveReason.LEAVE_REASON_FAIL);
			}
		} else {
			ProtoLog.log("MNetListener.onJoinSession, res=" + res + ", sid=" + sid);
			mMgr.getPlayerThread().startPlay();
		}
		if (mListener != null) {
			mListener.onJoinRes(res, ip, port, sid);
		}
	}

	/**
	 * 离开会话通知
	 * 
	 * @param sid
	 *            会话ＩＤ
	 * @param reason
	 *            离开原因
	 */
	public void onLeaveSession(int sid, int reason) {
		ProtoLog.log("MNetListener.onLeaveSession, reason=" + reason);
		if (mListener != null) {
			mListener.onLeaveRes(sid, reason);
		}
		// Playback stops only after the application callback returns, so the callback runs while
		// the player thread may still be playing.
		mMgr.getPlayerThread().stopPlay();
	}

	/**
	 * RTT测试响应通知
	 * 
	 * @param rtt
	 *            网络延时
	 */
	public void onRttTest(int rtt) {
		// RTT results are only logged here and never reach the application.
		ProtoLog.log("MNetListener.onRttTest, rtt=" + rtt);
	}

	/**
	 * 会话测试结果通知
	 * 
	 * @param res
	 *            结果
	 * @param sid
	 *            会话ＩＤ
	 * @param ms_ip
	 *            会话服ＩＰ
	 * @param ms_port
	 *            会话服端口
	 */
	public void onTestSession(int res,long flag,int uid, int sid, String ms_ip, short ms_port, int type, int users) {
		ProtoLog.log("MNetListener.onTestSession, res=" + res + ", sid=" + sid + ", type=" + type);
		if (mListener != null) {
			// The forwarded argument order differs from this method's: the server address comes
			// before sid.
			mListener.onTestRes(res, flag,uid,ms_ip, ms_port, sid, type, users);
		}
	}

	/**
	 * 会话网络质量通知
	 * 
	 * @param status
	 *            网路质量状态
	 */
	public void onNetStatus(int status) {
		ProtoLog.log("MNetListener.onNetStatus, status=" + status);
		if (mListener != null) {
			mListener.onNetStatus(status);
		}
	}
	
	public void onPlayFrame(int seq){
		if(mListener != null){
			mListener.onPlayFrame(seq);
		}
	}
	
	public void onP2PDetectIP(String sdp){
		mListener.onP2PDetectIP(sdp);
	}
	
	public void onRecvVideoFrame(){
		mListener.onRecvVideoFrame();
	}
}
