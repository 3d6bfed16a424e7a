/*
 * Coordinates one media call. It owns the audio and video workers, the proxy link, the audio and
 * video player threads, the send and resend caches, the RTT and stat managers, the P2P engine and
 * the event listener, and routes work between them. Call, join, leave, RTT test and voice and
 * video sends are wrapped in tasks and posted to the audio worker, the video worker or the shared
 * ProtoHPWorker. Responses from the proxy come back through the on... methods, which check and
 * advance the shared MNetStatus and notify MNetListener. Call and join requests are refused unless
 * the status is NONE, and leaveCall resets it to NONE first.
 */
package com.lorneza.medianet;

import android.content.Context;

import com.lorneza.audio.AudioSDK;
import com.lorneza.medianet.p2p.P2PEngine;
import com.lorneza.medianet.proto.PMPStreamData;
import com.lorneza.medianet.proto.PMPStreamData2;
import com.lorneza.medianet.proto.PVideoP2PPingRes;
import com.lorneza.medianet.task.CallTask;
import com.lorneza.medianet.task.JoinTask;
import com.lorneza.medianet.task.LeaveTask;
import com.lorneza.medianet.task.SendVideoP2pPingResTask;
import com.lorneza.medianet.task.SendVideoTask;
import com.lorneza.medianet.task.SendVoiceTask;
import com.lorneza.medianet.task.TestRTTTask;
import com.lorneza.medianet.task.TestSessTask;
import com.lorneza.medianet.utils.TimerID;
import com.lorneza.medianet.utils.TimerMgr;
import com.lorneza.protobase.ProtoConst;
import com.lorneza.protobase.ProtoHPWorker;
import com.lorneza.protobase.ProtoLog;
import com.lorneza.protobase.ProtoMyInfo;
import com.lorneza.video.VideoSDK;

/**
 * 语音连接管理器
 * 
 */
public class MNetMgr {
	// 测试地址(MProxy), IP
	public static final String LT_IP = "203.0.113.59";
	// MP DNS
	public static final String LT_DNS = "mlt.example";
	// MP端口
	public static final short LT_PORT = 1991;

	// fields
	private MNetSDK mSDK = null; // SDK对象
	private Context mContext = null; // 程序上下文
	private AudioSDK mAudioSDK = null; // 音频SDK
	private VideoSDK mVideoSDK = null;// 视频SDK
	/**
	 * Audio-side worker. Call, join, leave, RTT and voice tasks are posted here, and only this
	 * worker has its priority promoted.
	 */
	private MNetWorker mWorker = null; // 工作线程
	/**
	 * Also carries P2P ping replies, so all video traffic stays off the audio worker.
	 */
	private MNetWorker mVideoWorker = null; // 视频工作线程，用于发送视频
	/**
	 * Shared call state. Request methods require NONE, and the create and join handlers require
	 * CREATING or JOINING before moving to OKAY.
	 */
	private MNetStatus mStatus = null; // 管理器状态
	/**
	 * Created by loginMProxy and set to null only in release. While it is null, sends are skipped
	 * and traffic totals read as 0.
	 */
	private MNetLink mLink = null; // MProxy连接
	private MNetReqHelper mReqHelper = null; // 请求发送器
	private MNetPlayerThread mAudioThread = null; // 音频播放线程

	/**
	 * Exists only while a VideoSDK is set; setVideoSDK and reStartPlay rebuild it.
	 */
	private VideoPlayerThread mVideoThread = null; // 视频解码播放线程
	private MNetProtoHandler mProtoHandler = null; // 协议处理器
	private MNetInfo mMediaInfo = null; // 通话信息
	private MNetRttMgr mRttMgr = null; // RTT管理器
	private MNetStatMgr mStatMgr = null; // 流量管理器
	/**
	 * Keeps sent voice packets by sequence number so onResendReq can send them again.
	 */
	private MNetCache mCache = null; // 音频发送缓冲器，用于数据重发
	private P2PEngine mP2PEngine = null; // P2P探测引擎
	private MNetListener mListener = null; // 语音事件通知器

	private MNetVideoCache mVideoCache = null; // 视频发送缓冲器，用于视频数据重发
	private MNetVideoLostCache mVideoResendCache = null; // 视频丢包重发缓冲器

	private MNetVideoRttMgr mVideoRttMgr = null; // 视频RTT管理器
	/**
	 * Defaults to TYPE_CALL; it is written only by setCallType and read only by getCallType.
	 */
	private int mCallType = MNetSDK.TYPE_CALL; // 通话类型

	public MNetMgr(MNetSDK mnetSdk, Context context, MNetSDK.IMNetListener mnetListener) {
		this.mSDK = mnetSdk;
		this.mContext = context;
		this.mWorker = new MNetWorker();
		this.mWorker.promotePriority();

		// 初始化视频工作线程
		this.mVideoWorker = new MNetWorker();

		this.mReqHelper = new MNetReqHelper(this);
		this.mAudioThread = new MNetPlayerThread(this);
		this.mProtoHandler = new MNetProtoHandler(this);

		this.mMediaInfo = new MNetInfo();
		this.mRttMgr = new MNetRttMgr();
		this.mStatMgr = new MNetStatMgr();

		this.mCache = new MNetCache();
		this.mP2PEngine = new P2PEngine(this);
		this.mStatus = new MNetStatus();
		this.mListener = new MNetListener(mnetListener, this);
		
		this.mVideoCache =new  MNetVideoCache(); 
		this.mVideoResendCache =new  MNetVideoLostCache();

		// The link and the video player thread are not built here: loginMProxy and setVideoSDK
		// create them on demand.
		this.mVideoRttMgr = new MNetVideoRttMgr(this);

	}

	public void setAudioSDK(AudioSDK audioSdk) {
		this.mAudioSDK = audioSdk;
	}

	/**
	 * Any running video thread is stopped and dropped first, and a new one starts only for a
	 * non-null SDK, so passing null just stops video playback.
	 */
	public void setVideoSDK(VideoSDK videoSdk) {
		this.mVideoSDK = videoSdk;
		// 重建解码线程
		if(null != mVideoThread){
			mVideoThread.stopPlay();
			mVideoThread = null;
		}
		if(null != mVideoSDK){
			mVideoThread = new VideoPlayerThread(this);
			mVideoThread.startPlay();
		}
	}
	
	
	/**
	 * Same rebuild as setVideoSDK but keeping the current SDK; with no SDK set it only stops the
	 * thread.
	 */
	public void reStartPlay(){
		if(null != mVideoThread){
			mVideoThread.stopPlay();
			mVideoThread = null;
		}
		if(null != mVideoSDK){
			mVideoThread = new VideoPlayerThread(this);
			mVideoThread.startPlay();
		}
	}

	public void setMNetDNS(String dns) {
		this.mMediaInfo.setLTDns(dns);
	}

	public void startP2PEngine() {
		this.mP2PEngine.startP2PEngine();
	}

	public void stopP2PEngine() {
		this.mP2PEngine.stopP2PEngine();
	}

	public void punchP2P(int peerUid, String sdp) {
		this.mP2PEngine.punch(peerUid, sdp);
	}

	public void setCallType(int type) {
		mCallType = type;
	}

	/**
	 * 发起会话（类型2）
	 * 
	 * @param peerUid
	 *            呼叫对端ＵＩＤ
	 */
	public void prepareCall(int peerUid) {
		ProtoLog.log("MNetSDK.prepareCall, uid=" + peerUid + ", type=2");
		// A second call while the status is creating, joining, talking or canceling is only
		// logged. This overload always uses STYPE_CALL as the session type.
		if (this.mStatus.getStatus() != MNetStatus.eStatus.NONE) {
			ProtoLog.error("MNetSDK.prepareCall, status already is " + this.mStatus.getStatus());
			return;
		}
		// Post呼叫任务
		CallTask task = new CallTask(this, peerUid, ProtoConst.SessionType.STYPE_CALL);
		this.mWorker.post(task);
	}

	/**
	 * 发起会话(语音或者视频)
	 * @param peerUid
	 * @param type
	 */
	public void prepareCall(int peerUid,int type) {
		ProtoLog.log("MNetSDK.prepareCall, uid=" + peerUid + ", type=" + type);
		// Same check as the one-argument form, but the session type given to CallTask comes from
		// the caller.
		if (this.mStatus.getStatus() != MNetStatus.eStatus.NONE) {
			ProtoLog.error("MNetSDK.prepareCall, status already is " + this.mStatus.getStatus());
			return;
		}
		// Post呼叫任务
		CallTask task = new CallTask(this, peerUid, type);
		this.mWorker.post(task);
	}
	
	/**
	 * 收到呼叫，加入会话
	 * 
	 * @param ip
	 *            会话服IP
	 * @param port
	 *            会话服端口
	 * @param sid
	 *            会话ＩＤ
	 * @param uid
	 *            对端ＵＩＤ
	 * @param mobile
	 *            对端电话号码
	 */
	public void joinCall(String ip, short port, int sid, int uid, String mobile) {
		ProtoLog.log("MNetSDK.joinCall, ip:port=" + ip + ":" + port + ", sid=" + sid + ", uid=" + uid);
		// Joining also needs status NONE. The proxy address is saved into media info on the
		// caller's thread before the task runs, and onJoinRes later reports that address back.
		if (this.mStatus.getStatus() != MNetStatus.eStatus.NONE) {
			ProtoLog.error("MNetSDK.joinCall, status already is " + this.mStatus.getStatus());
			return;
		}
		// 保存会话信息
		this.mMediaInfo.setMPAddress(ip, port);
		// Post加入任务
		JoinTask task = new JoinTask(this, ip, port, sid, uid, mobile);
		this.mWorker.post(task);
	}

	/**
	 * 置为空闲状态并离开会话
	 */
	public void leaveCall() {
		ProtoLog.log("MNetSDK.leaveCall.");
		// The status is reset before leaving. Any late create or join success then fails its
		// status check, getPlayFrame returns 0 and onMPDisconnected no longer reconnects.
		this.mStatus.setStatus(MNetStatus.eStatus.NONE);
		this.leave(ProtoConst.SessionLeaveReason.LEAVE_REASON_USER);
	}

	/**
	 * 取消会话
	 */
	public void cancel() {
		ProtoLog.log("MNetSDK.cancel.");
		// Only the status changes here. When the proxy later connects in CANCELING, onMPConnected
		// reports result 102 through onCreateSession.
		this.mStatus.setStatus(MNetStatus.eStatus.CANCELING);
	}

	/**
	 * 连接服务器
	 * 
	 * @param mp_ip
	 *            服务器IP
	 * @param mp_port
	 *            服务器端口
	 */
	public void loginMProxy(String mp_ip, short mp_port) {
		ProtoLog.log("AudioLinkMgr.loginMProxy, ip/port=" + mp_ip + "," + mp_port);
		// The link object is kept until release(), so a reconnect keeps its retry count and its
		// traffic totals.
		if (this.mLink == null) {
			this.mLink = new MNetLink(this);
		}
		// The short port is widened without sign, so (short)-1 becomes 65535.
		this.mLink.connect(mp_ip, mp_port & 0xFFFF);
	}

	/**
	 * 断开服务器连接
	 */
	public void closeMProxy() {
		if (this.mLink != null) {
			this.mLink.close();
		}
	}

	/**
	 * 通过MProxy发送数据
	 * 
	 * @param buf
	 *            缓冲数据
	 */
	public void sendMProxy(byte[] buf) {
		this.sendMProxy(buf, 0, buf.length);
	}

	/**
	 * 通过MProxy发送数据
	 * 
	 * @param buf
	 *            缓冲数据
	 * @param offset
	 *            偏移值
	 * @param len
	 *            长度
	 */
	public void sendMProxy(byte[] buf, int offset, int len) {
		// Data is dropped without notice when there is no link or it is not connected; nothing is
		// queued for later.
		if (null != this.mLink && this.mLink.isConnected()) {
			this.mLink.send(buf, offset, len);
		}
	}

	/**
	 * 发送P2P数据
	 * 
	 * @param buf
	 *            缓冲数据
	 */
	public void sendP2P(byte[] buf) {
		this.mP2PEngine.sendP2P(buf);
	}

	/**
	 * 离开会话
	 * 
	 * @param reason
	 *            离开原因
	 */
	public void leave(int reason) {
		ProtoLog.log("MediaMgr.leave");

		// 立即停止播放线程
		if (this.mAudioThread != null) {
			// Both player threads are stopped on the caller's thread before LeaveTask is queued,
			// so playback ends even while the worker is busy. The session id for the task is read
			// from ProtoMyInfo at this moment.
			this.mAudioThread.stopPlay();
		}

		// 停止解码播放线程
		if (null != mVideoThread) {
			mVideoThread.stopPlay();
		}

		// Post离开任务
		LeaveTask task = new LeaveTask(this, ProtoMyInfo.getInstance().getSid(), reason);
		this.mWorker.post(task);
	}

	/**
	 * 资源释放
	 */
	public void release() {
		// Order of teardown: the request helper and the workers first, then the video thread, the
		// P2P engine, the status, the link and the caches. After this, mP2PEngine and mLink are
		// null.
		this.mReqHelper.release();
		this.mWorker.release();
		this.mVideoWorker.release();

		// 停止解码播放线程
		if (null != mVideoThread) {
			mVideoThread.stopPlay();
			mVideoThread = null;
		}

		if (null != this.mP2PEngine) {
			this.mP2PEngine.release();
			this.mP2PEngine = null;
		}
		this.mStatus.clear();

		if (null != this.mLink) {
			this.mLink.release();
			this.mLink = null;
		}
		this.mCache.release();
		this.mVideoCache.release();
		this.mVideoResendCache.release();
	}

	/**
	 * 是否正在进行语音通话
	 * 
	 * @return true, 正在语音通话
	 */
	public boolean isTalking() {
		// Talking means status OKAY only; CREATING, JOINING and CANCELING all count as not
		// talking.
		return this.mStatus.getStatus() == MNetStatus.eStatus.OKAY;
	}

	/**
	 * 是否已连接服务器
	 * 
	 * @return true, 服务器已连接
	 */
	public boolean hasLink() {
		return this.mLink != null && this.mLink.isConnected();
	}

	/**
	 * 测试会话
	 * 
	 * @param ip
	 * @param port
	 * @param sid
	 */
	public void testSession(long flag, int uid,String ip, short port, int sid, int mk_type) {
		// A null ip, port 0 or sid 0 is logged and ignored before any task is built. The task goes
		// to the global ProtoHPWorker rather than to this manager's workers.
		if (ip == null || port == 0 || sid == 0) {
			ProtoLog.error("MNetSDK.testSession, invalid ip/port/sid.");
			return;
		}
		ProtoLog.log("MNetSDK.testSession, ip:port=" + ip + ":" + port + ", sid=" + sid);
		TestSessTask task = new TestSessTask(this, flag,uid,ip, port, sid, mk_type);
		ProtoHPWorker.getInstance().post(task);
	}

	/**
	 * 发rtt测试包
	 */
	public void testRtt() {
		TestRTTTask task = new TestRTTTask(this);
		this.mWorker.post(task);
	}

	/**
	 * 发送语音数据
	 * 
	 * @param buf
	 *            数据缓冲
	 * @param offset
	 *            数据偏移
	 * @param len
	 *            数据长度
	 */
	public void sendVoice(byte[] buf, int offset, int len) {
		SendVoiceTask task = new SendVoiceTask(this, buf, offset, len);
		this.mWorker.post(task);
	}

	/**
	 * 发送视频数据
	 * @param stamp 发送时间戳
	 * @param buf 视频数据包
	 * @param offset 偏移量
	 * @param len 数据长度
	 * @param isKeyFrame 帧类型
	 */
	public void sendVideo(long stamp, byte[] buf, int offset, int len ,int isKeyFrame) {
		SendVideoTask task = new SendVideoTask(this, stamp,buf, offset, len,isKeyFrame);
		// Video frames are queued on the video worker, apart from the voice and signaling tasks on
		// the audio worker.
		this.mVideoWorker.post(task);
	}

	/**
	 * 主动获取语音包，线程使用
	 * 
	 * @param now
	 *            当前时间
	 * @param buf
	 *            语音包存储缓冲区
	 * @return 获取的语音包长度，0没有可获取的语音包
	 */
	public int getPlayFrame(long now, byte[] buf, int out_size) {
		// Returns 0 unless the status is OKAY and an AudioSDK is set; the player thread takes 0 as
		// "no frame" and sleeps 20 ms.
		if (this.mStatus.getStatus() != MNetStatus.eStatus.OKAY || null == this.mAudioSDK) {
			return 0;
		}
		return this.mAudioSDK.getPacket(now, buf, out_size);
	}

	/**
	 * 获取总发送流量
	 * 
	 * @return total byte count
	 */
	public long getTotalSent() {
		// Totals come from the link object, which survives reconnects, so they count from its
		// creation until release.
		return this.mLink == null ? 0 : this.mLink.getTotalSent();
	}

	/**
	 * 获取总接收流量
	 * 
	 * @return total byte count
	 */
	public long getTotalRecv() {
		return this.mLink == null ? 0 : this.mLink.getTotalRecv();
	}

	/**
	 * 获取自己是房间里的第几个人
	 * 
	 * @return 自己所在房间的位置
	 */
	public int getRoler() {
		return this.mStatus.getRoler();
	}

	/**
	 * 创建会话响应
	 * 
	 * @param res
	 *            创建会话的结果
	 * @param sid
	 *            创建会话成功返回的SID
	 * @param uid
	 *            创建会话的用户id
	 * @param ms_ip
	 *            创建会话的MS的地址
	 * @param ms_port
	 *            创建会话的MS的端口
	 */
	public void onCreateRes(int res, int sid, int uid, String ms_ip, short ms_port) {
		ProtoLog.log("MediaMgr.onCreateRes, res/sid/uid=" + res + "," + sid + "," + uid);
		// Only a success is checked against CREATING. A late success outside CREATING returns
		// early without touching timers, the listener or the link, while failures skip the check
		// and always reach the listener.
		if (res == 0) {
			if (this.mStatus.getStatus() != MNetStatus.eStatus.CREATING) {
				ProtoLog.error("AudioMgr.onCreateRes, exceptional status:" + this.mStatus.getStatus());
				return;
			}
			// The new sid is stored globally before the status becomes OKAY, so leave and a later
			// reconnect in onMPConnected use it.
			ProtoMyInfo.getInstance().setSid(sid);
			this.mStatus.setStatus(MNetStatus.eStatus.OKAY);
		}
		// 处理呼叫定时器
		TimerMgr.getInstance().onTimerDone(TimerID.TIMER_CREATING);
		// The address passed on is the one held in mMediaInfo. The listener then also marks
		// TIMER_CALL_CREATING done.
		this.mListener.onCreateSession(res, this.mMediaInfo.getMPIP(), this.mMediaInfo.getMPPort(),
				sid);
		if (this.mLink != null) {
			// Called for success and failure alike, once any create result has arrived.
			this.mLink.stopCreate();
		}
	}

	/**
	 * 加入会话响应
	 * 
	 * @param res
	 *            加入会话的结果
	 * @param sid
	 *            加入的会话的SID
	 * @param uid
	 *            加入会话的用户的ID
	 */
	public void onJoinRes(int res, int sid, int uid) {
		ProtoLog.log("MediaMgr.onJoinRes, res/sid/uid=" + res + "," + sid + "," + uid);
		// Mirrors onCreateRes, using JOINING, TIMER_JOINING and stopJoin.
		if (res == 0) {
			if (this.mStatus.getStatus() != MNetStatus.eStatus.JOINING) {
				ProtoLog.error("AudioMgr.onJoinRes, exceptional status:" + this.mStatus.getStatus());
				return;
			}
			ProtoMyInfo.getInstance().setSid(sid);
			this.mStatus.setStatus(MNetStatus.eStatus.OKAY);
		}
		// 处理呼叫定时器
		TimerMgr.getInstance().onTimerDone(TimerID.TIMER_JOINING);
		this.mListener.onJoinSession(res, this.mMediaInfo.getMPIP(), this.mMediaInfo.getMPPort(), sid);
		if (this.mLink != null) {
			this.mLink.stopJoin();
		}
	}

	/**
	 * 重传请求
	 * 
	 * @param audio_seq
	 *            请求重传的包序号
	 * @param isResend
	 *            转发方式
	 */
	public void onResendReq(int uid, int audio_seq, short isResend) {
		ProtoLog.log("MNetMgr.onResendReq, seq=" + audio_seq);
		// The resend is looked up by sequence in the audio cache. A packet the cache no longer
		// holds is only logged, so nothing is resent. isResend is passed through unchanged.
		PMPStreamData data = this.mCache.getPacket(audio_seq);
		if (data == null) {
			ProtoLog.error("MediaMgr.onResendReq, find no seq=" + audio_seq);
			return;
		}
		this.mReqHelper.reSendVoice(data, isResend);
	}

	/**
	 * RTT测试包回应
	 * 
	 * @param stamp1
	 *            发送时间戳
	 * @param stamp2
	 *            接收时间戳
	 */
	public void onRttTest(int stamp1, int stamp2) {
		// RTT is stamp2 minus stamp1, so stamps 1500 and 1620 give 120, which is fed to the RTT
		// manager.
		ProtoLog.log("MediaMgr.onRttTest, rtt=" + (stamp2 - stamp1));
		this.mRttMgr.addRtt(stamp2 - stamp1);
	}

	public MNetSDK getSDK() {
		return this.mSDK;
	}

	public Context getContext() {
		return this.mContext;
	}

	public MNetWorker getWorker() {
		return this.mWorker;
	}

	public MNetWorker getVideoWorker() {
		return this.mVideoWorker;
	}

	public AudioSDK getAudioSDK() {
		return this.mAudioSDK;
	}
	
	public VideoSDK getVideoSDK(){
		return this.mVideoSDK;
	}

	public MNetPlayerThread getPlayerThread() {
		return this.mAudioThread;
	}

	public MNetProtoHandler getProtoHandler() {
		return this.mProtoHandler;
	}

	public MNetLink getMediaLink() {
		return this.mLink;
	}

	public MNetInfo getMediaInfo() {
		return this.mMediaInfo;
	}

	public MNetReqHelper getReqHelper() {
		return this.mReqHelper;
	}

	public MNetRttMgr getRttMgr() {
		return this.mRttMgr;
	}

	public MNetStatMgr getStatMgr() {
		return this.mStatMgr;
	}

	public MNetCache getAudioCache() {
		return this.mCache;
	}

	public MNetStatus getStatus() {
		return this.mStatus;
	}

	public MNetListener getListener() {
		return this.mListener;
	}

	public P2PEngine getP2PEngine() {
		return this.mP2PEngine;
	}

	public int getCallType() {
		return mCallType;
	}

	/**
	 * 视频发送缓存，用于重传
	 */
	public MNetVideoCache getVideoCache() {
		return this.mVideoCache;
	}

	/**
	 * 丢包缓存
	 */
	public MNetVideoLostCache getVideoLostCache() {
		return this.mVideoResendCache;
	}

	public void onMPConnected() {
		int sid = ProtoMyInfo.getInstance().getSid();
		String sname = ProtoMyInfo.getInstance().getUid() + "-" + System.currentTimeMillis();
		// Picks the action from the current status. CREATING starts a create named uid, dash and
		// current millis, so uid 42 at millis 5000 gives "42-5000". JOINING joins the global sid,
		// and OKAY reports NET_STATUS_FINE and rejoins it. CANCELING reports create result 102
		// instead of creating, and NONE is only logged.
		switch (mStatus.getStatus()) {
		case CREATING:
			// 创建会话
			mLink.startCreate(sname);
			break;
		case JOINING:
			// 加入会话
			mLink.startJoin(sid, 3000, 10000);
			break;
		case OKAY:
			// 断开重连通知
			mListener.onNetStatus(MNetSDK.NET_STATUS_FINE);
			ProtoLog.log("LinkMgr.onMPConnected, reconn mproxy, startJoin, sid=" + sid);
			// 重新加入之前的会话
			mLink.startJoin(sid, 3000, 5000);
			break;
		case CANCELING:
			// 正在取消通话
			mListener.onCreateSession(102, null, (short) 0, 0);
			break;
		default:
			ProtoLog.error("AudioMgr.onMPConnected, exception status=" + mStatus.getStatus().toString());
			break;
		}
	}

	/**
	 * 向MPROXY发送心跳协议
	 */
	public void onMPPing() {
		// Uses mLink directly, so loginMProxy must have run first.
		mLink.onPing();
	}

	/**
	 * 作断开重连处理
	 */
	public void onMPDisconnected() {
		// Reconnects only while a call is in progress; once the status is NONE, as after
		// leaveCall, the link stays down.
		if (mStatus.getStatus() != MNetStatus.eStatus.NONE) {
			mLink.reconnect();
		}

	}

	/**
	 * 视频重传请求
	 * 
	 * @param uid
	 * @param seq
	 * @param isResend
	 *            转发方式
	 */
	public void onVideoResendReq(int uid, int seq, short isResend, long stampc) {
		// Video resend works like onResendReq but uses the video cache, and stampc is passed
		// through to the resend.
		PMPStreamData2 data2 = mVideoCache.getPacket(seq);
		if (data2 == null) {
			ProtoLog.error("MNetMgr.onVideoResendReq, find no seq=" + seq);
			return;
		}
		mReqHelper.resendVideo(data2, isResend, stampc);
	}

	/**
	 * 收到视频RTT PING包 需要回包
	 * 
	 * @param stamp
	 *            时间戳
	 * @param uid
	 *            对端uid
	 */
	public void onVideoP2PPing(long stamp, int uid, int num, int num2) {

		// The reply carries the peer's own stamp back so the peer can compute RTT against its
		// clock; the last two fields are sent as 0.
		PVideoP2PPingRes pingres = new PVideoP2PPingRes(stamp, uid, 0, 0);
		byte[] buf = pingres.marshall();
		int len = buf.length;

		SendVideoP2pPingResTask task = new SendVideoP2pPingResTask(this, stamp, buf, len);
		// Posted to the video worker, like the video data itself.
		this.getVideoWorker().post(task);

		ProtoLog.log("MNetMgr.onVideoP2PPing, stamp=" + stamp + ", uid=" + uid);
	}

	/**
	 * 收到视频RTT P2P PING的回应包
	 * 
	 * @param stamp
	 * @param uid
	 */
	public void onVideoP2PPingRes(long stamp, int uid, int num, int num2) {

		long now = System.currentTimeMillis();
		// A stamp later than now is dropped rather than giving a negative RTT. Sent at 1000 and
		// answered at 1085, the RTT is 85 ms.
		if (now < stamp){
			return;
		}
		int rtt = (int) (now - stamp);
		mVideoRttMgr.addP2pRtt(rtt);

		ProtoLog.log("MNetMgr.onVideoP2PPingRes, stamp=" + stamp + ", rtt=" + rtt);
	}

	/**
	 * 请求重传视频包
	 * 
	 * @param seq
	 * @param uid
	 */
	public void requestResendVideo(int seq, int uid) {
		mReqHelper.requestResendVideo(seq, uid);
	}
	
	/**
	 * @return 网络丢包率
	 */
	public int getVideoLoss(){
		return mVideoResendCache.getLoss();
	}

}
