/*
 * Acknowledges received messages to the message box service. Ids are collected with addMid, and
 * run sends them all in one HTTP request; on failure the task reposts itself on the worker with a
 * growing delay.
 */
package com.lorneza.login.task;

import com.lorneza.login.LoginMgr;
import com.github.kevinsawicki.http.HttpRequest;
import com.lorneza.protobase.ProtoLPWorker;
import com.lorneza.protobase.ProtoLog;

import java.net.URLEncoder;
import java.util.ArrayList;

public class MsgAckTask extends HttpBaseTask {

	private LoginMgr mLoginMgr = null;
	private int	   mUid = 0;
	private ArrayList<String>  mMids = new ArrayList<String>();
	private int	   mRetry = 0;

	public MsgAckTask(LoginMgr mgr, int uid){
		super("MsgAckTask");
		mLoginMgr = mgr;
		mUid = uid;
	}

	public void addMid(String mid){
		mMids.add(mid);
	}
    public void addMid(long mid)
    {
        // Packs a 64-bit id as low half, then high half, so 0x0000000500000007 becomes "7|5".
        long high = ((mid >> 32) & 0xFFFFFFFFL);
        long low  = (mid & 0xFFFFFFFFL);
        String smid = Long.toString(low) + "|" + Long.toString(high);
        addMid(smid);
    }

	public int getSize(){
		return mMids.size();
	}

	@Override
	public void run() {
		super.run();
		if (mMids.size() == 0){
			return;
		}
		String mlist = mMids.get(0);
		for (int i=1; i<mMids.size(); i++) {
			mlist += ("," + mMids.get(i));
		}
		String url = "https://msgbox.example/pullmsgack.php?";
		url += "u=" + mUid;
		url += "&rams=" + URLEncoder.encode(mlist);
		ProtoLog.log("MsgAckTask.run, url=" + url);
		try {
            HttpRequest.keepAlive(true);
            String result = HttpRequest.get(url).readTimeout(5000).connectTimeout(5000).body();
            ProtoLog.log("MsgAckTask.run, result=" + result);
		} catch (Exception e) {
			ProtoLog.error("MsgAckTask.run, exception=" + e.getMessage());
			mRetry++;
			// mRetry lives on this instance, so reruns wait 10, 20 and 30 seconds. After the third
			// failed retry the ids are dropped. The id list is kept, so ids added before a rerun
			// are sent with it.
			if (mRetry <= 3){
				ProtoLPWorker.getInstance().post(this, mRetry*10*1000);
			}
		}
	}
}
