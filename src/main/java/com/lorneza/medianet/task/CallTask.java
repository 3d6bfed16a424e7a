/*
 * Starts a call as caller on the worker. If the manager's status is NONE, run records the local
 * uid, registers a ProtoUInfo for it, and sets the caller role, media type and CREATING status. It
 * then posts an MLTTask to find the proxy address. Any other status reports code 9 to
 * onCreateSession and stops.
 */
package com.lorneza.medianet.task;

import com.lorneza.medianet.MNetMgr;
import com.lorneza.medianet.MNetSDK;
import com.lorneza.medianet.MNetStatus;
import com.lorneza.protobase.ProtoLog;
import com.lorneza.protobase.ProtoMyInfo;
import com.lorneza.protobase.ProtoUInfo;
import com.lorneza.protobase.ProtoUInfoMgr;

public class CallTask extends MNetTask {

	private MNetMgr mMgr = null;
	private int mUid = 0;
	private int mType = 0;

	public CallTask(MNetMgr mgr, int uid, int type) {
		super("CallTask");
		mMgr = mgr;
		mUid = uid;
		mType = type;
	}

	public void run() {
		super.run();

		if (mMgr.getStatus().getStatus() != MNetStatus.eStatus.NONE) {
			ProtoLog.error("JoinTask.run, status=" + mMgr.getStatus().getStatus());
			mMgr.getListener().onCreateSession(9, null, (short) 0, 0);
			return;
		}

		ProtoMyInfo.getInstance().setUid(mUid);
		ProtoUInfo uinfo = new ProtoUInfo();
		uinfo.uid = mUid;
		ProtoUInfoMgr.getInstance().addUInfo(uinfo);

		mMgr.getStatus().setRoler(MNetSDK.ROLER_CALLER);
		mMgr.getMediaInfo().setSType(mType);
		// Status must be CREATING before MLTTask runs, because MLTTask logs into the proxy only
		// while this status holds.
		mMgr.getStatus().setStatus(MNetStatus.eStatus.CREATING);

		MLTTask task = new MLTTask(mMgr);
		mMgr.getWorker().post(task);
	}
}
