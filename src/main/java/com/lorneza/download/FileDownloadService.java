/*
 * Queues media downloads for chat messages (voice mail, pictures and group pictures) and runs them
 * one at a time on a background handler thread created when needed. Callers queue entries with add
 * or addInBubble, which merge entries by vid, and start processing with start. DownloadTask picks
 * the best entry by SortByPriority and hands it to LoginService; the result then comes back
 * through onDownloadRes, which retries, drops or completes the entry and calls start again. The
 * queue, the current chat id and the busy flag are shared between callers and the handler thread,
 * and most methods synchronize on the instance. Finished or abandoned entries have their message
 * status updated, pushed to the active activity and saved through MsgLogService.
 */
package com.lorneza.download;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.lorneza.activity.BaseActivity;
import com.lorneza.activity.UIService;
import com.lorneza.app.TopcallApplication;
import com.lorneza.call.CallService;
import com.lorneza.http.util.NetMonitor;
import com.lorneza.login.LoginService;
import com.lorneza.msg.GrpMsgInfo;
import com.lorneza.msg.MsgInfo;
import com.lorneza.msg.MsgLogService;
import com.lorneza.protobase.ProtoConst;
import com.lorneza.protobase.ProtoLPWorker;
import com.lorneza.protobase.ProtoLog;
import com.lorneza.ui.task.UIUpdateBuddyLogItemTask;
import com.lorneza.ui.task.UIUpdateGroupLogItemTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FileDownloadService
{
	/**
	 * An entry is dropped with a failure status once its retry count goes above this: a count of 3
	 * survives, and the next increment to 4 removes it.
	 */
	private static final int MAX_RETRIES = 3;
	/**
	 * The field is volatile so the double-checked locking in getInstance never hands another
	 * thread an instance that is only partly built.
	 */
	private static volatile FileDownloadService sInstance = null;
	/**
	 * DownloadTask runs on this thread. init creates it and stop quits it, so this field and the
	 * looper and handler below are null until the first start with network.
	 */
	private HandlerThread mThread = null;
	private Looper mLooper = null;
	private Handler mHandler = null;
	/**
	 * A copy-on-write list lets the iterator loops remove entries while walking a snapshot, and
	 * lets getDownload copy it while other threads add.
	 */
	private CopyOnWriteArrayList<DownloadInfo> mDownloadList = new CopyOnWriteArrayList<DownloadInfo>();
	/**
	 * Id of the chat on screen: a group id when mIsGroup is set and a peer uid otherwise, with 0
	 * meaning none. SortByPriority and the wifi check in add favour it.
	 */
	private long mCurUid = 0;
	private boolean mIsGroup = false;
	/**
	 * Set once a request has been handed to LoginService and cleared by onDownloadRes through
	 * resetIsDownload; mLastDownloadStamp records when it was set.
	 */
	private boolean mIsDownloading = false;
	private long mLastDownloadStamp = 0;
	/**
	 * True while there is no live handler thread, which makes the next start build one.
	 */
	private boolean mStop = true;
	/**
	 * When start last handled a no-network state; it limits that handling and the wake-up to once
	 * per 60 seconds.
	 */
	private long mLastSleepTs = 0;
	
	public static FileDownloadService getInstance()
	{
		if (sInstance == null)
		{
			synchronized (FileDownloadService.class)
			{
				if (sInstance == null)
				{
					sInstance = new FileDownloadService();
				}
			}
		}

		return sInstance;
	}
	
	/**
	 * Stops the handler thread and empties the queue before the singleton is dropped, so the next
	 * getInstance builds a fresh instance.
	 */
	public static void releaseInstance()
	{
		if (sInstance != null)
		{
			synchronized (FileDownloadService.class)
			{
				if (sInstance != null)
				{
					sInstance.release();
					sInstance = null;
				}
			}
		}
	}
	
	public FileDownloadService()
	{
		ProtoLog.log("FileDownloadService.constrution");
	}
	
	public synchronized void release()
	{
		ProtoLog.log("FileDownloadService.release.");
		stop();
		mDownloadList.clear();
	}
	
	public synchronized long getCurLogId()
	{
		return mCurUid;
	}
	
	/**
	 * The busy flag holds for only 180 seconds. If a request was sent at t and no result has come
	 * by t + 180000 ms, this returns false so start can post another task. A stamp of 0 with the
	 * flag set still counts as busy.
	 */
	public boolean isDownloading()
	{
		boolean ret = true;
		long now = System.currentTimeMillis();
		if (!mIsDownloading)
		{
			ret = false;
		}
		else if (mLastDownloadStamp != 0 && (now - mLastDownloadStamp >= 180 * 1000))
		{
			ret = false;
		}
		
		return ret;
	}
	
	public void resetIsDownload()
	{
		mIsDownloading = false;
		mLastDownloadStamp = 0;
	}
	
	public synchronized void start()
	{
		if (mDownloadList.isEmpty())
		{
			return;
		}
		
		long now = System.currentTimeMillis();
		// 0: no network
		if (NetMonitor.detectNetwork(TopcallApplication.context()) == ProtoConst.NetType.NET_NONE)
		{
			// While offline, the retry bump and the 60-second wake-up run at most once a minute,
			// so repeated start calls do not stack extra wake-ups.
			if (mLastSleepTs == 0 || (now - mLastSleepTs > 60 * 1000))
			{
				mLastSleepTs = now;
				onNetNone();
				
				//wake up in 60 seconds to check the network again
				ProtoLPWorker.getInstance().post(new Runnable(){
					@Override
					public void run()
					{
						FileDownloadService.getInstance().start();
					}
					
				}, 60 * 1000);
			}
		}
		else
		{
			// Clearing the stamp lets the next offline period be handled at once.
			mLastSleepTs = 0;
			// stop leaves mStop true after quitting the looper, so a fresh thread and handler are
			// needed before posting.
			if (mStop)
			{
				init();
			}
			
			ProtoLog.log("FileDownloadService.start, isDownloading=" + mIsDownloading + ", now=" + System.currentTimeMillis() + ", downloadTs=" + mLastDownloadStamp) ;
			// Posting only when not busy keeps at most one request in flight; onDownloadRes calls
			// start again after each result.
			if (!isDownloading())
			{
				mHandler.post(new DownloadTask());
			}
		}
	}
	
	/**
	 * Does nothing if init never ran. It waits up to 100 × 20 ms = 2 s for the thread to end, but
	 * breaks at once when called on the handler thread itself (for example through removeErrorInfo
	 * inside DownloadTask), since that thread could never see itself end. The sleeps hold this
	 * object's lock.
	 */
	public synchronized void stop()
	{
		if (mLooper != null && mThread != null && mHandler != null)
		{
			mLooper.quit();
			for (int i = 0; i < 100; i ++)
			{
				if (!mThread.isAlive() || Thread.currentThread() == mThread)
				{
					ProtoLog.log("FileDownloadService.stop, stopped at i=" + i);
					break;
				}
				else
				{
					sleep(20);
				}
			}
			mStop = true;
			ProtoLog.log("FileDownloadService.stop");
		}
	}
	
	/**
	 * Builds an entry and applies two filters before queueing. stamp is compared with
	 * System.currentTimeMillis, so it is taken as milliseconds: 3 days is 259,200,000 ms, and a
	 * stamp in the future is never too old.
	 */
	public synchronized void add(int downloadType, int type, int uid, long vid, long stamp, long gid, Object info)
	{
		DownloadInfo downloadInfo = new DownloadInfo();
		downloadInfo.downloadType = downloadType;
		downloadInfo.type = type;
		downloadInfo.peerUid = uid;
		downloadInfo.vid = vid;
		downloadInfo.sstamp = stamp;
		downloadInfo.gid = gid;
		downloadInfo.info = info;
		
		long now = System.currentTimeMillis();
		// skip entries older than 3 days, except type 3
		if (type != DownloadInfo.TYPE_REAL_TIME 
			&& now > stamp && now - stamp >= 3 * 60 * 60 * 24 * 1000)
		{
			return ;
		}
		
		// group downloads need wifi unless the group is the current one
		if (gid == 0 || NetMonitor.detectNetwork(TopcallApplication.context()) == ProtoConst.NetType.NET_WIFI
			|| gid == mCurUid || type == DownloadInfo.TYPE_REAL_TIME)
		{
			add(downloadInfo);
		}
		else
		{
			// The entry is discarded here, not kept for a later wifi connection.
			ProtoLog.log("FileDownloadService.add, not wifi, gid=" + gid + ", vid=" + vid);
		}
	}
	
	/**
	 * Unlike add, this applies no age or wifi filter before queueing.
	 */
	public synchronized void addInBubble(int downloadType, int type, int uid, long vid, long stamp, long gid, Object info)
	{
		DownloadInfo downloadInfo = new DownloadInfo();
		downloadInfo.downloadType = downloadType;
		downloadInfo.type = type;
		downloadInfo.peerUid = uid;
		downloadInfo.vid = vid;
		downloadInfo.sstamp = stamp;
		downloadInfo.gid = gid;
		downloadInfo.info = info;
		
		addInBubble(downloadInfo);
	}
	
	/**
	 * Merges by vid. A second request for a queued vid bumps the existing entry's retries and
	 * takes the new type, which can move it in SortByPriority, while the new object and its other
	 * fields are discarded.
	 */
	public synchronized void add(DownloadInfo info)
	{
		ProtoLog.log("FileDownloadService.add, dltype=" + info.downloadType + ", type=" + info.type + ", vid=" + info.vid + ", sstamp=" + info.sstamp);
		boolean find = false;
		for (int i = 0; i < mDownloadList.size(); i ++)
		{
			DownloadInfo tmp = mDownloadList.get(i);
			if (info.vid == tmp.vid)
			{
				tmp.retries ++;
				tmp.type = info.type;
				find = true;
				break;
			}
		}
		
		if (!find)
		{
			mDownloadList.add(info);
		}
	}
	
	/**
	 * Same vid merge as add, but without bumping retries, so repeat requests cost the entry
	 * nothing.
	 */
	public synchronized void addInBubble(DownloadInfo info)
	{
		ProtoLog.log("FileDownloadService.addInBubble, dltype=" + info.downloadType + ", type=" + info.type + ", vid=" + info.vid + ", sstamp=" + info.sstamp);
		
		boolean find = false;
		for (int i = 0; i < mDownloadList.size(); i ++)
		{
			DownloadInfo tmp = mDownloadList.get(i);
			if (info.vid == tmp.vid)
			{
				tmp.type = info.type;
				find = true;
				break;
			}
		}
		
		if (!find)
		{
			mDownloadList.add(info);
		}
	}
	
	/**
	 * Removes every entry with the vid, running the success handler for each one when isSuccess is
	 * true; the snapshot iterator makes removing inside the loop valid. An empty queue stops the
	 * handler thread, and start rebuilds it later.
	 */
	public synchronized void remove(long vid, boolean isSuccess)
	{
		Iterator<DownloadInfo> it = mDownloadList.iterator();
		while (it.hasNext())
		{
			DownloadInfo tmp = it.next();
			if (vid == tmp.vid)
			{
				if (isSuccess)
				{
					this.onDownloadSuccess(tmp);
				}
				mDownloadList.remove(tmp);
			}
		}
		
		if (mDownloadList.isEmpty())
		{
			stop();
		}
	}
	
	/**
	 * Drops an entry without touching its message status.
	 */
	public synchronized void removeErrorInfo(long vid)
	{
		ProtoLog.log("FileDownloadService.removeErrorInfo, vid=" + vid);
		Iterator<DownloadInfo> it = mDownloadList.iterator();
		while (it.hasNext())
		{
			DownloadInfo tmp = it.next();
			if (vid == tmp.vid)
			{
				mDownloadList.remove(tmp);
			}
		}
		
		if (mDownloadList.isEmpty())
		{
			stop();
		}
	}
	
	/**
	 * Only the first entry with the vid is counted, and an unknown vid is ignored.
	 */
	public synchronized void updateRetries(long vid)
	{
		Iterator<DownloadInfo> it = mDownloadList.iterator();
		while (it.hasNext())
		{
			DownloadInfo tmp = it.next();
			if (tmp.vid != vid)
			{
				continue;
			}
			
			tmp.retries ++;
			if (tmp.retries > MAX_RETRIES)
			{
				this.onDownloadTimeOut(tmp);
				mDownloadList.remove(tmp);
			}
			break;
		}
	}
	
	/**
	 * Sets which chat SortByPriority and add favour, then calls start so queued items for that
	 * chat can be picked next.
	 */
	public synchronized void onBuddyLogChange(int uid, long gid, boolean isGroup)
	{
		if (isGroup)
		{
			mCurUid = gid;
		}
		else
		{
			mCurUid = uid;
		}
		
		mIsGroup = isGroup;
		start();
	}
	
	/**
	 * Clears the current chat only if it is the one being left, but always resets mIsGroup, so the
	 * comparator falls back to matching peerUid.
	 */
	public synchronized void onBuddyLogQuit(int uid, long gid, boolean isGroup)
	{
		if (isGroup)
		{
			if (mCurUid == gid)
			{
				mCurUid = 0;
			}
		}
		else
		{
			if (mCurUid == uid)
			{
				mCurUid = 0;
			}
		}
		
		mIsGroup = false;
	}
	
	public synchronized void onDownloadRes(int res, long vid)
	{
		try
		{
			ProtoLog.log("FileDownloadService.onDownloadRes, res=" + res + ", vid=" + vid);
			
			// 12: download succeeded
			if (res != ProtoConst.FileStatus.STATUS_DOWNLOAD_SUCCESS)
			{
				// A failure counts one retry, and the entry stays queued until its count exceeds
				// MAX_RETRIES.
				updateRetries(vid);
			}
			else
			{
				remove(vid, true);
			}
			
			// Clearing the busy flag lets start post the next task.
			resetIsDownload();
	
		}
		catch (Exception e)
		{
			ProtoLog.error("FileDownloadService.onDownloadRes, ex=" + e.toString());
		}
		// This runs even when the handling above threw, so the queue keeps moving. remove may
		// already have stopped the thread when the queue emptied.
		if (!mDownloadList.isEmpty())
		{
			start();
		}
	}
	
	/**
	 * Each offline check costs every queued entry one retry. An entry whose count is 0 is dropped
	 * on its fourth check, and the 60-second limit in start keeps those checks at least a minute
	 * apart.
	 */
	private synchronized void onNetNone()
	{
		Iterator<DownloadInfo> it = mDownloadList.iterator();
		while (it.hasNext())
		{
			DownloadInfo tmp = it.next();
			tmp.retries ++;
			if (tmp.retries > MAX_RETRIES)
			{
				this.onDownloadTimeOut(tmp);
				mDownloadList.remove(tmp);
			}
		}
	}
	
	/**
	 * Marks the message's file as failed. The cast follows downloadType, and for voice mail gid
	 * chooses between a personal and a group message. The UI refresh needs an active activity, but
	 * the save always runs. An unknown downloadType leaves both payloads null, so nothing happens.
	 */
	private synchronized void onDownloadTimeOut(DownloadInfo dInfo)
	{
		if (dInfo == null || dInfo.info == null)
		{
			return;
		}
		
		MsgInfo vm = null;
		GrpMsgInfo gvm = null;
		switch (dInfo.downloadType)
		{
		case DownloadInfo.DOWNLOAD_TYPE_VM:
			if (dInfo.gid == 0)
			{
				vm = (MsgInfo)dInfo.info;
				vm.fileStatus = ProtoConst.FileStatus.STATUS_DOWNLOAD_FAIL;
			}
			else
			{
				gvm = (GrpMsgInfo)dInfo.info;
				gvm.fileStatus = ProtoConst.FileStatus.STATUS_DOWNLOAD_FAIL;
			}
			break;
			
		case DownloadInfo.DOWNLOAD_TYPE_PIC:
			vm = (MsgInfo)dInfo.info;
			vm.fileStatus = ProtoConst.FileStatus.STATUS_DOWNLOAD_FAIL;
			break;
			
		case DownloadInfo.DOWNLOAD_TYPE_GROUP_PIC:
			gvm = (GrpMsgInfo)dInfo.info;
			gvm.fileStatus = ProtoConst.FileStatus.STATUS_DOWNLOAD_FAIL;
			break;
			
		default:
			break;
		}
		
		BaseActivity activity = UIService.getInstance().getActiveActivity();
		if (vm != null)
		{
			if (activity != null)
			{
				UIUpdateBuddyLogItemTask task = new UIUpdateBuddyLogItemTask();
				task.setVoiceMail(vm);
				task.setType(UIUpdateBuddyLogItemTask.TYPE_VOICE_MAIL);
				activity.runOnUiThread(task);
			}
			
			//save vm to db
			MsgLogService.getInstance().addMsg(vm);
		}
		if (gvm != null)
		{
			if (activity != null)
			{
				UIUpdateGroupLogItemTask task = new UIUpdateGroupLogItemTask();
				task.setVoiceMail(gvm);
				task.setType(UIUpdateGroupLogItemTask.TYPE_VOICE_MAIL);
				activity.runOnUiThread(task);
			}
			
			//save gvm to db
			MsgLogService.getInstance().addGrpMsg(gvm);
		}
	}
	
	/**
	 * Same dispatch as onDownloadTimeOut, and incoming messages are also marked received.
	 */
	private synchronized void onDownloadSuccess(DownloadInfo dInfo)
	{
		if (dInfo == null || dInfo.info == null)
		{
			return;
		}
		
		MsgInfo vm = null;
		GrpMsgInfo gvm = null;
		switch (dInfo.downloadType)
		{
		case DownloadInfo.DOWNLOAD_TYPE_VM:
			if (dInfo.gid == 0)
			{
				vm = (MsgInfo)dInfo.info;
				vm.fileStatus = ProtoConst.FileStatus.STATUS_DOWNLOAD_SUCCESS;
			}
			else
			{
				gvm = (GrpMsgInfo)dInfo.info;
				gvm.fileStatus = ProtoConst.FileStatus.STATUS_DOWNLOAD_SUCCESS;
			}
			break;
			
		case DownloadInfo.DOWNLOAD_TYPE_PIC:
			vm = (MsgInfo)dInfo.info;
			vm.fileStatus = ProtoConst.FileStatus.STATUS_DOWNLOAD_SUCCESS;
			break;
			
		case DownloadInfo.DOWNLOAD_TYPE_GROUP_PIC:
			gvm = (GrpMsgInfo)dInfo.info;
			gvm.fileStatus = ProtoConst.FileStatus.STATUS_DOWNLOAD_SUCCESS;
			break;
			
		default:
			break;
		}
		
		BaseActivity activity = UIService.getInstance().getActiveActivity();
		if (vm != null)
		{
			if (vm.dir == MsgInfo.CHAT_DIR_IN)
			{
				vm.status = ProtoConst.MsgStatus.STATUS_RECVED;
			}
			if (activity != null)
			{
				UIUpdateBuddyLogItemTask task = new UIUpdateBuddyLogItemTask();
				task.setVoiceMail(vm);
				task.setType(UIUpdateBuddyLogItemTask.TYPE_VOICE_MAIL);
				activity.runOnUiThread(task);
			}
			
			//save vm to db
			MsgLogService.getInstance().addMsg(vm);
		}
		
		if (gvm != null)
		{
			if (gvm.dir == GrpMsgInfo.CHAT_DIR_IN)
			{
				gvm.status = ProtoConst.MsgStatus.STATUS_RECVED;
			}
			if (activity != null)
			{
				UIUpdateGroupLogItemTask task = new UIUpdateGroupLogItemTask();
				task.setVoiceMail(gvm);
				task.setType(UIUpdateGroupLogItemTask.TYPE_VOICE_MAIL);
				activity.runOnUiThread(task);
			}
			
			//save gvm to db
			MsgLogService.getInstance().addGrpMsg(gvm);
		}
	}
	
	/**
	 * HandlerThread.getLooper blocks until the new thread has prepared its looper, so mHandler is
	 * usable right after.
	 */
	private synchronized void init()
	{
		mThread = new HandlerThread("FileDownloadService");
		mThread.start();
		mLooper = mThread.getLooper();
		mHandler = new Handler(mLooper);
		mStop  = false;
	}
	
	private synchronized void sleep(int millsecs)
	{
		try 
		{
			Thread.sleep(millsecs);
		}
		catch (Exception e)
		{}
	}
	
	/**
	 * Sorts a copy so the shared list keeps insertion order, and returns the first entry by
	 * SortByPriority, or null on an empty queue. The entry is not removed; it stays until a result
	 * or an error removes it.
	 */
	private synchronized DownloadInfo getDownload()
	{
		DownloadInfo info;
		if (mDownloadList == null || mDownloadList.isEmpty())
		{
			info = null;
		}
		else
		{
			List<DownloadInfo> downloadInfos = new ArrayList<DownloadInfo>(mDownloadList);
			Collections.sort(downloadInfos, new SortByPriority());
			info = downloadInfos.get(0);
		}
		
		return info;
	}

	/**
	 * Runs on the handler thread, sends at most one download request and marks the service busy.
	 */
	class DownloadTask implements Runnable
	{
		@Override
		public void run()
		{
			// A task queued behind one that already started a download does nothing.
			if (isDownloading())
			{
				return;
			}
			DownloadInfo dInfo = getDownload();
			if (dInfo != null)
			{
				// During a call only real-time entries go out. Others stay queued, and nothing
				// here posts the task again, so they wait for the next start.
				if (CallService.getInstance().isTalking() && dInfo.type != DownloadInfo.TYPE_REAL_TIME)
				{
					ProtoLog.log("FileDownloadService.download, is talking, vid=" + dInfo.vid + ", type=" + dInfo.type);
					return;
				}
				ProtoLog.log("FileDownloadService.download, vid=" + dInfo.vid + ",gid=" + dInfo.gid + ", type=" + dInfo.type);
				
				switch (dInfo.downloadType)
				{
				// voice mail
				case DownloadInfo.DOWNLOAD_TYPE_VM:
				{
					// gid 0 means a personal voice mail with a MsgInfo payload; otherwise the
					// payload is a GrpMsgInfo.
					if (dInfo.gid == 0)
					{
						MsgInfo vm = (MsgInfo)dInfo.info;
						if (vm.type != MsgInfo.MSG_TYPE_VM)
						{
							// A payload whose type does not match is removed without being sent,
							// and the busy flag stays clear.
							removeErrorInfo(vm.vid);
							ProtoLog.error("FileDownloadService.download, wrong type, not vm, type=" + vm.type);
							return;
						}
						LoginService.getInstance().downloadVMail(vm.uid, vm.vid, vm.duration, vm.size, vm.type, vm.dir, vm.sstamp, vm.lstamp, vm.file);
						mIsDownloading = true;
						mLastDownloadStamp = System.currentTimeMillis();
					}
					else
					{
						GrpMsgInfo gvm = (GrpMsgInfo)dInfo.info;
						if (gvm.type != GrpMsgInfo.MSG_TYPE_VM)
						{
							removeErrorInfo(gvm.vid);
							ProtoLog.error("FileDownloadService.download, wrong type, not gvm, type=" + gvm.type);
							return;
						}
						
						LoginService.getInstance().downloadGVMail(gvm.gid, gvm.sender, gvm.vid, gvm.duration, gvm.size, gvm.type, gvm.dir, gvm.sstamp, gvm.lstamp, gvm.file);
						mIsDownloading = true;
						mLastDownloadStamp = System.currentTimeMillis();
					}
					break;
				}

				// picture
				case DownloadInfo.DOWNLOAD_TYPE_PIC:
				{
					MsgInfo picInfo = (MsgInfo)dInfo.info;
					if (picInfo.type != MsgInfo.MSG_TYPE_PIC)
					{
						removeErrorInfo(picInfo.vid);
						ProtoLog.error("FileDownloadService.download, wrong type, not pic, type=" + picInfo.type);
						return;
					}
					// The request carries the queue entry's type, not the message's own type,
					// which was only checked above.
					LoginService.getInstance().downloadIMPicture(picInfo.uid, picInfo.vid, picInfo.size, dInfo.type, picInfo.dir, picInfo.sstamp, picInfo.lstamp, picInfo.file);
					mIsDownloading = true;
					mLastDownloadStamp = System.currentTimeMillis();
					break;
				}

				// group picture
				case DownloadInfo.DOWNLOAD_TYPE_GROUP_PIC:
				{
					GrpMsgInfo gPicInfo = (GrpMsgInfo)dInfo.info;
					if (gPicInfo.type != GrpMsgInfo.MSG_TYPE_PIC)
					{
						removeErrorInfo(gPicInfo.vid);
						ProtoLog.error("FileDownloadService.download, wrong type, not group pic, type=" + gPicInfo.type);
						return;
					}
					LoginService.getInstance().downloadIMGroupPic(gPicInfo.sender, gPicInfo.gid, gPicInfo.vid, gPicInfo.size, dInfo.type, gPicInfo.dir, gPicInfo.sstamp, gPicInfo.lstamp, gPicInfo.file);
					mIsDownloading = true;
					mLastDownloadStamp = System.currentTimeMillis();
					break;
				}
				
				default:
					break;
				}
			}
		}
	}

	class SortByTimestamp implements Comparator<DownloadInfo>
	{
		@Override
		public int compare(DownloadInfo lhs, DownloadInfo rhs)
		{
			long diff = lhs.sstamp - rhs.sstamp;
			
			if (lhs.type < rhs.type)
			{
				return 1;
			}
			else if (lhs.type > rhs.type)
			{
				return -1;
			}
			else if (diff > 0)
			{
				return 1;
			}
			else if (diff < 0)
			{
				return -1;
			}
			else
			{
				return 0;
			}
		}
	}
	/**
	 * Orders the most wanted entry first: higher type before lower, then entries of the current
	 * chat (gid when mIsGroup is set, peerUid otherwise), then fewer retries, then older sstamp.
	 * For two entries of equal type and chat with retries 0 and 2, the 0 goes first; with equal
	 * retries, sstamp 1000 goes before 2000. mIsGroup and mCurUid are read live, inside
	 * synchronized getDownload.
	 */
	class SortByPriority implements Comparator<DownloadInfo>
	{
		@Override
		public int compare(DownloadInfo lhs, DownloadInfo rhs)
		{
			long diff = lhs.sstamp - rhs.sstamp;
			
			if (lhs.type < rhs.type)
			{
				return 1;
			}
			else if (lhs.type > rhs.type)
			{
				return -1;
			}
			else if (mIsGroup)
			{
				if (lhs.gid == mCurUid && rhs.gid != mCurUid)
				{
					return -1;
				}
				else if (lhs.gid != mCurUid && rhs.gid == mCurUid)
				{
					return 1;
				}
				else if (lhs.retries < rhs.retries)
				{
					return -1;
				}
				else if (lhs.retries > rhs.retries)
				{
					return 1;
				}
				else if (diff > 0)
				{
					return 1;
				}
				else if (diff < 0)
				{
					return -1;
				}
				else
				{
					return 0;
				}
			}
			else
			{
				// Outside a group, peerUid is matched against mCurUid, so with no chat open (0)
				// entries whose peerUid is 0 are favoured.
				if (lhs.peerUid == mCurUid && rhs.peerUid != mCurUid)
				{
					return -1;
				}
				else if (lhs.peerUid != mCurUid && rhs.peerUid == mCurUid)
				{
					return 1;
				}
				else if (lhs.retries < rhs.retries)
				{
					return -1;
				}
				else if (lhs.retries > rhs.retries)
				{
					return 1;
				}
				else if (diff > 0)
				{
					return 1;
				}
				else if (diff < 0)
				{
					return -1;
				}
				else
				{
					return 0;
				}
			}
		}
	}
}
