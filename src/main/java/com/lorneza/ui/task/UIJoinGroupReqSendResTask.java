/*
 * Passes the result of sending a join-group request to the public group info activity, if one is
 * registered, along with the uid, gid, message, nickname and group name. No view id is checked, so
 * delivery happens whatever screen is current.
 */
package com.lorneza.ui.task;

import com.lorneza.activity.PubGroupInfoActivity;
import com.lorneza.activity.UIService;

public class UIJoinGroupReqSendResTask implements Runnable {
	private int mRes = 0;
	private int mUid = 0;
	private long mGid = 0;
	private String mMsg = "";
	private String mNick = "";
	private String mGname = "";
	
	public UIJoinGroupReqSendResTask(int res, int uid, long gid, String msg, String nick, String gname) {
		super();
		mRes = res;
		mUid = uid;
		mGid = gid;
		mMsg = msg;
		mNick = nick;
		mGname = gname;
	}

	@Override
	public void run() {
		PubGroupInfoActivity pga = UIService.getInstance().getPubGroupInfoActivity();
		if(pga != null){
			pga.onJoinGroupReqSendRes(mRes, mUid, mGid, mMsg, mNick, mGname);
		}
	}

}
