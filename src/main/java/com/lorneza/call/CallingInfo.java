/*
 * Holds the state of one call: session id, media server ip and port, call stamp, first peer, acked
 * and three-party flags, and a uid-keyed participant table with per-peer status. setCallingInfo
 * fills the session fields, while addPeer, addPeers and setPeer1 build the table and setPeerStatus
 * and removePeer update it. clearCallingInfo resets everything except the talk-time start stamp,
 * which only startCountTime and stopCountTime change.
 */
package com.lorneza.call;

import android.util.SparseArray;

import com.lorneza.app.TopcallSettings;
import com.lorneza.protobase.ProtoLog;

import java.util.HashSet;
import java.util.Set;

public class CallingInfo 
{
	private long mCid = 0;
	private int mSid = 0;
	private int mPeer1 = 0;
	private String mIp = null;
	private short mPort = 0;
	private long mStamp = 0;
	private long mStartStamp = 0;		// 统计时长
	private boolean mAcked = false;
	private boolean mCall3rd = false;		// 是否是三方通话
	private boolean mCall3rdInviter = false; // 是否是三方通话的邀请人
	/**
	 * Participants keyed by uid, with each value's uid equal to its key; only setPeer1 can store
	 * key 0.
	 */
	private SparseArray<CallPeerInfo> mUids = new SparseArray<CallPeerInfo>();
	
	public void startCountTime(){
		this.mStartStamp = System.currentTimeMillis();
	}
	
	public void stopCountTime(){
		this.mStartStamp = 0;
	}
	
	/**
	 * Whole seconds since startCountTime; for example, a start 4500 ms ago gives 4. The cast to
	 * int happens before the division.
	 */
	public int getTalkTime(){
		return (int)(System.currentTimeMillis()-this.mStartStamp)/1000; 
	}
	
	/**
	 * Leaves the participant table alone, so the peer set here is not in getPeers until setPeer1
	 * or addPeer adds it.
	 */
	public void setCallingInfo(long stamp, int sid, int peer1, String ip,
			short port) {
		ProtoLog.log("CallService.setCallingInfo.");
		mSid = sid;
		mPeer1 = peer1;
		mIp = ip;
		mPort = port;
		mStamp = stamp;
	}

	public void clearCallingInfo() {
		ProtoLog.log("CallService.clearCallingInfo.");
		mCid = 0;
		mSid = 0;
		mPeer1 = 0;
		mIp = null;
		mPort = 0;
		mStamp = 0;
		mUids.clear();
		mAcked = false;
		mCall3rd = false;
		mCall3rdInviter = false;
	}

	public String getIp() {
		return mIp;
	}

	public short getPort() {
		return mPort;
	}

	public int getSid() {
		return mSid;
	}

	public int getPeer1() {
		return mPeer1;
	}

	public long getStamp() {
		return mStamp;
	}

	/**
	 * Unlike addPeer, this always replaces any existing entry with a new one marked
	 * STATUS_INVITED, and it does not skip uid 0.
	 */
	public void setPeer1(int peer1) {
		ProtoLog.log("CallingInfo.setPeer1, peer/status=" + peer1 + "/1");
		this.mPeer1 = peer1;
		CallPeerInfo info = new CallPeerInfo();
		info.uid = mPeer1;
		info.status = CallPeerInfo.STATUS_INVITED;
		mUids.put(peer1, info);
	}

	public void setStamp(long mStamp) {
		this.mStamp = mStamp;
	}

	public void setAcked(boolean acked) {
		this.mAcked = acked;
	}

	public boolean isAcked() {
		return mAcked;
	}

	public void setCid(long cid) {
		this.mCid = cid;
	}

	public long getCid() {
		return mCid;
	}
	
	public void setCall3rd(boolean call3rd){
		this.mCall3rd = call3rd;
	}
	
	public boolean isCall3rd(){
		return this.mCall3rd;
	}

	public void setCall3rdInviter(boolean call3rdInviter){
		this.mCall3rdInviter = call3rdInviter;
	}
	
	public boolean isCall3rdInviter(){
		return this.mCall3rdInviter;
	}
	
	public void addPeers(int[] uids, int status) {
		if (uids == null) {
			return;
		}

		for (int i = 0; i < uids.length; i++) {
			if (uids[i] != 0) {
				addPeer(uids[i], status);
			}
		}
	}

	/**
	 * Builds a new set from the keys and drops 0, so getPeerCount can be one higher than this
	 * set's size.
	 */
	public Set<Integer> getPeers() {
		HashSet<Integer> uids = new HashSet<Integer>();
		for (int i = 0; i < mUids.size(); i++) {
			int uid = mUids.keyAt(i);
			if (uid != 0) {
				uids.add(uid);
			}
		}

		return uids;
	}

	/**
	 * Uid 0 is ignored. An existing entry keeps its object and only its status changes, so adding
	 * a duplicate acts as an update.
	 */
	public void addPeer(int uid, int status) {
		ProtoLog.log("CallingInfo.addPeer, peer/status=" + uid + "/" + status);
		if (uid != 0) {
			CallPeerInfo info = mUids.get(uid);
			if (info == null) {
				info = new CallPeerInfo();
				info.uid = uid;
				info.status = status;
				mUids.put(uid, info);
			} else {
				info.status = status;
			}
		}
	}

	public void removePeer(int uid) {
		ProtoLog.log("CallingInfo.removePeer, peer=" + uid);
		mUids.remove(uid);
	}

	public void setPeerStatus(int uid, int status) {
		ProtoLog.log("CallingInfo.setPeerStatus, peer/status=" + uid + "/"
				+ status);
		CallPeerInfo info = mUids.get(uid);
		if (info != null) {
			info.status = status;
		}
	}

	/**
	 * An unknown uid reads as STATUS_INVITED, the same as an invited peer.
	 */
	public int getPeerStatus(int uid) {
		CallPeerInfo info = mUids.get(uid);
		return info != null ? info.status : CallPeerInfo.STATUS_INVITED;
	}

	public int getPeerCount() {
		return mUids.size();
	}

	/**
	 * True only if an entry other than the local user's uid from TopcallSettings has
	 * STATUS_JOINED.
	 */
	public boolean hasOnlinePeer() {
		int myuid = TopcallSettings.getInstance().getUid();
		
		for (int i = 0; i < mUids.size(); i++) {
			CallPeerInfo info = mUids.valueAt(i);
			if (info != null && info.uid != myuid
					&& info.status == CallPeerInfo.STATUS_JOINED) {
				return true;
			}
		}

		return false;
	}
}
