/*
 * Connects to one peer through P2PSDK and routes the packets it delivers. startP2PEngine creates
 * the SDK and calls prepare; onPrepared reports the local SDP to the MNetMgr listener, and punch
 * starts hole punching with the peer's SDP, or keeps it until preparation finishes. onConnected
 * marks the link ready and posts link-check and ping timer tasks handled in onTimer, while onData
 * feeds stream packets to the audio and video SDKs and posts other messages as tasks.
 */
package com.lorneza.medianet.p2p;

import com.lorneza.medianet.MNetMgr;
import com.lorneza.medianet.proto.PMPStreamData;
import com.lorneza.medianet.proto.PMPStreamData2;
import com.lorneza.medianet.proto.PVideoP2PPing;
import com.lorneza.medianet.task.ProtoTask;
import com.lorneza.medianet.task.RequestResendVideoTask;
import com.lorneza.medianet.task.TimerTask;
import com.lorneza.medianet.utils.ITimerListener;
import com.lorneza.medianet.utils.TimerID;
import com.lorneza.medianet.utils.TimerMgr;
import com.lorneza.p2p.P2PSDK;
import com.lorneza.protobase.ProtoLog;
import com.lorneza.protobase.ProtoMyInfo;

import java.nio.ByteBuffer;

public class P2PEngine implements P2PSDK.IP2PListener, ITimerListener {
	private MNetMgr mMgr = null;
	private P2PSDK mP2PSDK = null;

	private int mPeerUid = 0;
	private String mLocalSDP = null;
	private String mRemoteSDP = null;
	/**
	 * Set by the first onPrepared and cleared only by release, so after stopP2PEngine and
	 * startP2PEngine a fresh local SDP is not reported.
	 */
	private boolean mDetectIP = false;
	private boolean mStartPunch = false;
	private boolean mReady = false;

	private int mCount = 0;
	private long mRecvDataStamp = 0;

	public P2PEngine(MNetMgr mgr) {
		mMgr = mgr;
	}

	/**
	 * 停止连接
	 */
	public void release() {
		ProtoLog.log("P2PEngine.release");
		TimerMgr.getInstance().onTimerDone(TimerID.TIMER_P2P_LINK_CHECK);
		TimerMgr.getInstance().onTimerDone(TimerID.TIMER_P2P_PING);

		if (mP2PSDK != null) {
			mP2PSDK.release();
			mP2PSDK = null;
		}

		mPeerUid = 0;
		mRemoteSDP = null;
		mDetectIP = false;
		mStartPunch = false;
		mReady = false;

		mCount = 0;
		mRecvDataStamp = 0;
	}

	public void startP2PEngine() {
		if (mP2PSDK != null) {
			mP2PSDK.release();
			mP2PSDK = null;
		}

		mP2PSDK = new P2PSDK(this);
		mP2PSDK.prepare();
	}

	/**
	 * Frees only the SDK; peer, flags and timers stay as they are.
	 */
	public void stopP2PEngine() {
		if (mP2PSDK != null) {
			mP2PSDK.release();
			mP2PSDK = null;
		}

	}

	/**
	 * 设置 SDP 对象
	 */
	public void punch(int peer, String sdp) {
		if (mDetectIP) {
			if (mP2PSDK != null) {
				mStartPunch = true;
				mP2PSDK.punch(sdp);
			} else {
				ProtoLog.error("P2PEngine.punch, mP2PSDK==null.");
			}
		} else {
			this.mPeerUid = peer;
			this.mRemoteSDP = sdp;
		}
	}

	public boolean isReady() {
		return mReady;
	}

	public boolean sendP2P(byte[] buf) {
		boolean result = false;
		if (mP2PSDK != null && mReady) {
			mP2PSDK.send(buf, 0, buf.length);
			result = true;
		}
		return result;
	}

	@Override
	public void onPrepared(String sdp) {
		if (!mDetectIP) {
			mDetectIP = true;
			mLocalSDP = sdp;

			if (!mStartPunch) {
				// 如果还没有开始穿透
				if (mRemoteSDP != null) {
					// A remote SDP that came before preparation is punched now, since mDetectIP is
					// already true.
					punch(mPeerUid, mRemoteSDP);
				}
			}

			// 把 SDP 给到服务器，等待对端
			mMgr.getListener().onP2PDetectIP(mLocalSDP);
		}
	}

	@Override
	public void onConnected() {
		ProtoLog.log("P2PEngine.onConnected.");
		mReady = true;

		// 启动 P2P Link Check Timer
		TimerTask task = new TimerTask(TimerID.TIMER_P2P_LINK_CHECK, mMgr,
				this, 5000, 0);
		mMgr.getWorker().post(task);

		TimerTask task2 = new TimerTask(TimerID.TIMER_P2P_PING, mMgr, this,
				3000, 0);
		mMgr.getVideoWorker().post(task2);
	}

	@Override
	public void onDisconnected() {
		ProtoLog.log("P2PEngine.onDisconnected.");
		TimerMgr.getInstance().onTimerDone(TimerID.TIMER_P2P_LINK_CHECK);
		TimerMgr.getInstance().onTimerDone(TimerID.TIMER_P2P_PING);

		mReady = false;
	}

	@Override
	public void onData(byte[] buf) {
		// Each packet begins with two big-endian ints, a skipped length and a uri that picks the
		// handler, so with under 8 bytes nothing can be routed.
		if (buf == null || buf.length < 8) {
			ProtoLog.error("P2PEngine.onData, invalid packet length.");
			return;
		}

		mCount++;
		mRecvDataStamp = System.currentTimeMillis();

		ByteBuffer bf = ByteBuffer.wrap(buf);
		// 跳过长度字段
		bf.getInt();
		int uri = bf.getInt();

		if (mCount % 500 == 0) {
			ProtoLog.log("P2PEngine.onData, len=" + buf.length);
		}

		if (uri == 131172) {
			int resend = mMgr.getAudioSDK().addPacket(
					System.currentTimeMillis(), buf, buf.length);
			// A nonzero result from the audio SDK is sent as a resend request to the sender parsed
			// from the packet.
			if (resend != 0) {
				PMPStreamData data = new PMPStreamData();
				data.unmarshall(buf);
				mMgr.getReqHelper().requestResend(data.from, resend, (short) 1);
			}
		} else if (uri == 131173) {
			if (mMgr.getVideoSDK() != null) {
				PMPStreamData2 data = new PMPStreamData2();
				data.unmarshall(buf);

				int resendSeq = mMgr.getVideoSDK().addPacket(
						System.currentTimeMillis(), buf, buf.length);
				// A seq of 0 or more from the video SDK is one to request again; the request is
				// posted to the video worker instead of made here.
				if (resendSeq >= 0) {
					// 交给视频线程请求重传
					RequestResendVideoTask task = new RequestResendVideoTask(
							mMgr, resendSeq, data.from);
					mMgr.getVideoWorker().post(task);
				}
			}
		} else {
			ProtoTask task = new ProtoTask(mMgr, uri, buf, true);
			// 视频相关协议交给视频线程处理
			if (uri == 131177 || uri == 33095780
					|| uri == 33095781) {
				mMgr.getVideoWorker().post(task);
			} else {
				mMgr.getWorker().post(task);
			}
		}
	}

	private void checkP2PLink(long stamp) {
		if (mRecvDataStamp != 0) {
			long diff = stamp - mRecvDataStamp;
			// After 15 s without any packet this calls onDisconnected, which clears mReady, and
			// releases the SDK; before the first packet mRecvDataStamp is 0 and nothing is
			// checked.
			if (diff > 15000L) {
				ProtoLog.error("P2PEngine.checkP2PLink, not recv data more than 15 seconds, restart p2p.");
				onDisconnected();
				stopP2PEngine();
			}
		}
	}

	private void p2pPing(long stamp) {
		int uid = ProtoMyInfo.getInstance().getUid();
		PVideoP2PPing ping = new PVideoP2PPing(stamp, uid, 0, 0);
		// sendP2P drops the ping unless the link is ready.
		sendP2P(ping.marshall());
	}

	@Override
	public void onTimeout(TimerID id) {

	}

	@Override
	public void onTimer(TimerID id) {
		long now = System.currentTimeMillis();
		switch (id) {
		case TIMER_P2P_LINK_CHECK:
			checkP2PLink(now);
			break;
		case TIMER_P2P_PING:
			p2pPing(now);
			break;
		default:
			break;
		}
	}
}
