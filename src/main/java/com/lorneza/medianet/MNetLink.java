/*
 * Manages one media proxy connection for MNetMgr. connect() builds a ProtoLink, using TCP only on
 * good Wi-Fi, and arms ping and data-watch timers. The link's callbacks for connection changes,
 * timer ticks and protocol messages are wrapped in MNetTask objects and posted to the manager's
 * worker or video worker. A ReconnectTask per endpoint retries loginMProxy with back-off and
 * reports failure to the listener after repeated attempts. close() cancels pending work and folds
 * the byte counters into running totals before dropping the link; reconnect() closes, then reposts
 * the retry task after 3000 ms.
 */
package com.lorneza.medianet;

import com.lorneza.medianet.proto.PMPPing;
import com.lorneza.medianet.proto.PMPStreamData;
import com.lorneza.medianet.proto.PMPStreamData2;
import com.lorneza.medianet.task.MNetTask;
import com.lorneza.medianet.task.ProtoTask;
import com.lorneza.medianet.task.RequestResendVideoTask;
import com.lorneza.medianet.task.TimerTask;
import com.lorneza.medianet.utils.ITimerListener;
import com.lorneza.medianet.utils.NetMonitor;
import com.lorneza.medianet.utils.TimerID;
import com.lorneza.medianet.utils.TimerMgr;
import com.lorneza.protobase.IProtoLinkHandler;
import com.lorneza.protobase.ProtoConst;
import com.lorneza.protobase.ProtoLink;
import com.lorneza.protobase.ProtoLog;
import com.lorneza.protobase.ProtoMyInfo;

public class MNetLink implements IProtoLinkHandler, ITimerListener
{
    public static final int       TIMER_PING = 1;
    public static final int       TIMER_DATA = 2;
    public static final int       EXPIRE_INTERVAL = 10000;
    private MNetMgr             mMgr = null;
    private ProtoLink             mLink = null;
    private String                  mStream = null;
    private String                  mIp = "";
    private int                      mPort = 0;
    private ReconnectTask     mReconTask = null;
    /**
     * These hold byte totals from links already closed. close() adds each closing link's counters
     * here, so getTotalRecv and getTotalSent keep counting across reconnects.
     */
    private long                      mLastSent = 0;
    private long                      mLastRecv = 0;
    private long                      mJoinStamp = 0;
    private boolean mVideoResendTimerStarted = false;

    /**
     * These mark the start and packet count of the current ten-second audio logging window in
     * onData.
     */
    private long mBeginTs = 0;
    private int mPackets = 0;

    /**
     * Runs one ProtoLink timer tick on the worker. A timer is armed on one specific link, so run()
     * fetches the manager's current MNetLink and ignores the tick when there is no link or its
     * link id differs, such as a tick from a link that connect() has since replaced.
     */
    public static class NetTimerTask extends MNetTask
    {
        private MNetMgr       mMgr = null;
        private int              mLinkId = 0;
        private int              mId = 0;

        public NetTimerTask(MNetMgr mgr, int linkid, int id)
        {
            super("MNetLink.TimerTask");
            mMgr = mgr;
            mLinkId = linkid;
            mId = id;
        }
        
        public void run()
        {
            MNetLink link = mMgr.getMediaLink();
            if (link == null)
                return;

            if (link.mLink == null)
                return;

            if (mLinkId != link.mLink.getLinkId())
            {
                ProtoLog.error("MNetLink.TimerTask, linkid not the same.");
                return;
            }

            // Ping ticks come every 5000 ms, as set in connect(). A ping goes out only while
            // connected and once both sid and uid are non-zero.
            if (mId == TIMER_PING)
            {
                int sid = ProtoMyInfo.getInstance().getSid();
                int uid = ProtoMyInfo.getInstance().getUid();
                if (link.isConnected() && sid!=0 && uid!=0)
                {
                    PMPPing ping = new PMPPing(sid, uid);
                    link.send(ping.marshall());
                    ping.release();
                }
            }
            else if (mId == TIMER_DATA)
            {
                // Data-watch ticks come every 3000 ms. If the link's last stamp is more than 15000
                // ms old, for example a stamp at 0 and now at 15001, the ProtoLink's own
                // onDisconnected is called.
                long now = System.currentTimeMillis();
                if (now - link.mLink.getLastStamp() > 15000)
                {
                    ProtoLog.error("MProxy.TimerTask, no data for 15 secs.");
                    link.mLink.onDisconnected();
                }
            }
        }
    }
    
    /**
     * Posted by onConnected so that MNetMgr.onMPConnected runs on the worker rather than inside
     * the ProtoLink callback.
     */
    public static class ConnectedTask extends MNetTask
    {
        private MNetMgr mMgr = null;

        public ConnectedTask(MNetMgr mgr)
        {
            super("MNetLink.ConnectedTask");
            mMgr = mgr;
        }
        
        public void run()
        {
            ProtoLog.log("MNetLink.ConnectedTask.run.");
            mMgr.onMPConnected();
        }
    }

    /**
     * Posted by onDisconnected so that MNetMgr.onMPDisconnected runs on the worker.
     */
    public static class DisconnectedTask extends MNetTask
    {
        private MNetMgr mMgr = null;

        public DisconnectedTask(MNetMgr mgr, MNetLink link)
        {
            super("MNetLink.DisconnectedTask");
            mMgr = mgr;
        }
        
        public void run()
        {
            ProtoLog.log("MNetLink.DisconnectedTask.run.");
            mMgr.onMPDisconnected();
        }
    }

    /**
     * Retries logging in to one endpoint. connect() reuses the instance while the endpoint stays
     * the same, so mRetry accumulates across reconnects until clearRetry().
     */
    public static class ReconnectTask extends MNetTask
    {
        /**
         * These are delays in ms, indexed by the count of consecutive no-network runs; past the
         * end of the table, getRetryInterval returns 5000.
         */
        private int[] RETRY_INTERVALS = {100, 1000, 1000, 1000, 3000, 5000, 5000};

        private MNetMgr      mMgr = null;
        private String               mIP = null;
        private int                  mPort = 0;
        private int                  mRetry = 0;
        private int                  mNoNetRetry = 0;

        public ReconnectTask(MNetMgr mgr, String ip, int port)
        {
            super("MProxyLink.ReconnectTask");
            mMgr = mgr;
            mIP = ip;
            mPort = port;
        }

        public void run()
        {
            // After four runs (mRetry 0 to 3) the result depends on the session state. CREATING or
            // JOINING report code 100 to the listener and stop. OKAY reports a broken net but goes
            // on retrying. Any other state stops.
            if (mRetry > 3)
            {
                switch (mMgr.getStatus().getStatus())
                {
                    case CREATING:
                        mMgr.getListener().onCreateSession(100, null, (short)0, 0);
                        return;
                    case JOINING:
                        mMgr.getListener().onJoinSession(100, null, (short)0, 0);
                        return;
                    case OKAY:
                        mMgr.getListener().onNetStatus(MNetSDK.NET_STATUS_BROKEN);
                        break;
                    default:
                        return;
                }
            }
            
            int net = NetMonitor.detectNetwork(mMgr.getContext());
            ProtoLog.log("MNetLink.ReconnectTask.run, retry=" + mRetry + ", mNoNetRetry=" + mNoNetRetry + ", ip=" + mIP + ", nettype=" + net);
            
            // With no network while the session is OKAY, no login is tried and the task reposts
            // itself; the third such run waits RETRY_INTERVALS[2] = 1000 ms. In every other case
            // loginMProxy is tried and the no-network streak restarts.
            if (net == ProtoConst.NetType.NET_NONE && mMgr.getStatus().getStatus() == MNetStatus.eStatus.OKAY)
            {
                mMgr.getWorker().post(this, getRetryInterval(mNoNetRetry));
                mNoNetRetry ++;
            }
            else
            {
                mMgr.loginMProxy(mIP, (short)mPort);
                mNoNetRetry = 0;
            }
            
            // Counts every run, whether it tried a login or only waited for the network.
            mRetry ++;
        }
        
        public int getRetry()
        {
            return mRetry;
        }

        public void clearRetry()
        {
            mRetry = 0;
        }
        
        private int getRetryInterval(int retry)
        {
            return (retry<RETRY_INTERVALS.length) ? RETRY_INTERVALS[retry] : 5000;
        }
    }
    
    public MNetLink(MNetMgr mgr)
    {
        mMgr = mgr;
    }
    
    /**
     * Closes the link, then runs the retry task 3000 ms later. When the status is NONE, close()
     * has already dropped the task, so nothing is posted.
     */
    public void reconnect()
    {
        ProtoLog.log("MNetLink.reconnect.");
        close();
        
        if (mReconTask != null)
        {
            mMgr.getWorker().post(mReconTask, 3000);
        }
    }
    
    public void connect(String ip, int port)
    {
        if (ip == null)
        {
            ProtoLog.error("MNetLink.connect, ip==null.");
            return;
        }
        
        // Does nothing when already connected to the same ip and port.
        if (mLink != null && mLink.isConnected()
                && mIp.equals(ip) && mPort==port)
        {
            ProtoLog.log("MNetLink.connect, already connected");
            return;
        }
        
        if (mLink != null)
            close();
        
        // mIp and mPort still hold the previous endpoint here. The retry task, with its counts, is
        // kept for the same endpoint and replaced for a new one.
        if (mReconTask==null || !(mIp.equals(ip) && mPort==port))
            mReconTask = new ReconnectTask(mMgr, ip, port);
        
        int nettype = NetMonitor.detectNetwork(mMgr.getContext());

        // true is passed only on Wi-Fi that NetMonitor.isWIFIGood approves; any other network, or
        // poor Wi-Fi, passes false to ProtoLink.
        boolean useTcp = nettype == ProtoConst.NetType.NET_WIFI;
        if (useTcp && !NetMonitor.isWIFIGood(mMgr.getContext()))
            useTcp = false;
        
        ProtoLog.log("MNetLink.connect, ip=" + ip + ", port=" + port + ", tcp=" + useTcp);
        
        mIp = ip;
        mPort = port;
        
        mLink = new ProtoLink(useTcp, this, true);
        mLink.connect(ip, port);
        // The timers belong to the new link, and their ticks return through onTimer(linkid, id)
        // tagged with its id.
        mLink.addTimer(TIMER_PING, 5000);

        mLink.addTimer(TIMER_DATA, 3000);
    }

    /**
     * Refused when there is no link or sid is 0. Otherwise it posts a TIMER_JOINING TimerTask with
     * this link as listener, and onTimer(TimerID) handles that id.
     */
    public void startJoin(int sid, int retryInterval, int timeout)
    {
        if (mLink == null || sid==0)
        {
            ProtoLog.error("MProxyLink.startJoin, mLink==null.");
            return;
        }

        ProtoLog.log("MNetLink.startJoin, sid=" + sid + ", linkid=" + mLink.getLinkId());

        TimerTask task = new TimerTask(TimerID.TIMER_JOINING, mMgr, this, retryInterval, timeout);
        mMgr.getWorker().post(task);
    }

    /**
     * Only resets the reconnect retry count, so a later failure starts counting attempts from
     * zero.
     */
    public void stopJoin()
    {
        if (mReconTask != null)
            mReconTask.clearRetry();
    }

    /**
     * Stores the stream name that onTimer passes to createSession for TIMER_CREATING, then posts a
     * 5000 ms creating timer task.
     */
    public void startCreate(String stream)
    {
        ProtoLog.log("MNetLink.startCreate, stream=" + stream);

        mStream = stream;
        TimerTask task = new TimerTask(TimerID.TIMER_CREATING, mMgr, this, 5000);
        mMgr.getWorker().post(task);
    }

    public void stopCreate()
    {
        if (mReconTask != null)
            mReconTask.clearRetry();
    }

    /**
     * Cancels any pending reconnect and ends the creating, joining and video-resend timers. The
     * link's counters are added to the totals before it is closed, so getTotalRecv and
     * getTotalSent survive it.
     */
    public void close()
    {
        ProtoLog.log("MNetLink.close.");

        mMgr.getWorker().cannel(mReconTask);
        
        TimerMgr.getInstance().onTimerDone(TimerID.TIMER_CREATING);
        TimerMgr.getInstance().onTimerDone(TimerID.TIMER_JOINING);
        TimerMgr.getInstance().onTimerDone(TimerID.TIMER_VIDEO_RESEND);
        mVideoResendTimerStarted = false;
        
        if (mLink != null)
        {
            // With status NONE the retry task is dropped, so a following reconnect() posts
            // nothing.
            if (mMgr.getStatus().getStatus() == MNetStatus.eStatus.NONE)
            {
                mReconTask = null;   //avoid reconnect
            }
            
            mLastRecv += mLink.getTotalRecv();
            mLastSent += mLink.getTotalSent();
            
            mLink.close();
            mLink = null;
        }
    }

    public void release()
    {
        mMgr.getWorker().cannel(mReconTask);

         close();
    }

    public long getTotalRecv()
    {
        // This is the closed links' total plus the live link's count: 5000 bytes from earlier
        // links and 200 on the current one gives 5200.
        return (mLink==null) ? mLastRecv : (mLastRecv + mLink.getTotalRecv());
    }
    
    public long getTotalSent()
    {
        return (mLink==null) ? mLastSent : (mLastSent + mLink.getTotalSent());
    }
    
    public void send(byte[] buf)
    {
        // A send is dropped with an error log unless a connected link exists.
        if (mLink == null || !mLink.isConnected())
        {
            ProtoLog.error("MNetLink.send, mLink==null.");
            return;
        }

        send(buf, 0, buf.length);
    }

    public void send(byte[] buf, int offset, int len)
    {
        if (mLink == null || !mLink.isConnected())
        {
            ProtoLog.error("MNetLink.send, mLink==null.");
            return;
        }

        mLink.send(buf, offset, len);
    }

    public boolean isConnected()
    {
        return mLink == null ? false : mLink.isConnected();
    }
    
    public void onConnected()
    {
        ProtoLog.log("MNetLink.onConnected.");

        // Connection events reach MNetMgr only through tasks on the worker.
        ConnectedTask task = new ConnectedTask(mMgr);
        mMgr.getWorker().post(task);        
    }

    public void onDisconnected()
    {
        ProtoLog.log("MNetLink.onDisconnected.");
        
        DisconnectedTask task = new DisconnectedTask(mMgr, this);
        mMgr.getWorker().post(task);        
    }

    public void onPing()
    {
    }

    public void onTimer(int linkid, int id)
    {
        // The link id travels with the tick so that NetTimerTask can reject ticks from a replaced
        // link.
        NetTimerTask task = new NetTimerTask(mMgr, linkid, id);
        mMgr.getWorker().post(task);
    }

    public void onData(int uri, byte[] buf)
    {
        if (uri == 131172)
        {
            // audio stream data
            long now = System.currentTimeMillis();
            // Packets are counted per window. With mBeginTs 1000 and now 11500, diff is 10500 ms
            // and secs is 10, so the count is logged and a new window starts at now.
            if (mBeginTs == 0)
            {
                mBeginTs = now;
            }

            mPackets ++;
            int diff = (int)(now - mBeginTs);
            int secs = diff/1000;
            if (secs >= 10)
            {
                ProtoLog.log("MNetLink.onData, mp packets=" + mPackets);
                mPackets = 0;
                mBeginTs = now;
            }

            // A non-zero return from the audio SDK asks for a resend. The packet is then parsed
            // only to learn its sender for requestResend.
            int resendSeq = mMgr.getAudioSDK().addPacket(System.currentTimeMillis(), buf, buf.length);
            if (resendSeq != 0)
            {
                PMPStreamData audio = new PMPStreamData();
                audio.unmarshall(buf);
                mMgr.getReqHelper().requestResend(audio.from, resendSeq, (short)0);
            }
        }
        else if (uri == 131173)
        {
            // video stream data
            if (mMgr.getVideoSDK() != null)
            {
                // The listener hears of every video frame. Unlike audio, any resendSeq of 0 or
                // more posts a resend task on the video worker, and a negative value means none.
                int resendSeq = mMgr.getVideoSDK().addPacket(System.currentTimeMillis(), buf, buf.length);
                mMgr.getListener().onRecvVideoFrame();
                PMPStreamData2 video = new PMPStreamData2();
                video.unmarshall(buf);

                if (resendSeq >= 0)
                {
                    RequestResendVideoTask task = new RequestResendVideoTask(mMgr, resendSeq, video.from);
                    mMgr.getVideoWorker().post(task);
                }
            }
        }
        else
        {
            // Other messages go through ProtoTask. uri 131177 is routed to the video worker and
            // everything else to the main worker.
            ProtoTask task = new ProtoTask(mMgr, uri, buf, false);

            if (uri == 131177)
            {
                mMgr.getVideoWorker().post(task);
            }
            else
            {
                mMgr.getWorker().post(task);
            }
        }
    }

    /**
     * Handles the ids posted by startCreate and startJoin. Each sets the session status before
     * sending the matching request, and joining also records the send time in mJoinStamp.
     */
    @Override
    public void onTimer(TimerID id)
    {
        switch (id)
        {
            case TIMER_CREATING:
            {
                mMgr.getStatus().setStatus(MNetStatus.eStatus.CREATING);
                mMgr.getReqHelper().createSession(mStream);
                break;
            }
            case TIMER_JOINING:
            {
                mMgr.getStatus().setStatus(MNetStatus.eStatus.JOINING);
                mMgr.getReqHelper().joinSession(ProtoMyInfo.getInstance().getSid());
                mJoinStamp = System.currentTimeMillis();
                break;
            }
            default:
            {
                ProtoLog.error("MNetLink.onTimer, id=" + id);
                break;
            }
        }
    }

    @Override
    public void onTimeout(TimerID id)
    {
    }
}
