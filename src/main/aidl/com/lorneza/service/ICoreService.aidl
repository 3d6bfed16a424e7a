package com.lorneza.service;

/**
 * The binder interface of CoreService (its ICoreService.Stub). TopcallService binds CoreService
 * and hands the proxy to LoginService, which forwards login, call, group and message requests
 * through it. Results come back as CoreService broadcasts, not through this interface.
 */
interface ICoreService {
	void init();
	void setLatestQueryStamp(int key, long stamp);
	void notifyNetChange(int net);
	boolean login(int uid, String nick, String passport, String password, String device, String deviceModel, String appVer, int os);
	boolean logoff();
	void checkin(int lat, int lot, String addr, String status);
	void release();
	void inviteCall(int sid, int uid, String nick, String ip, int port, int invitee, int type);
	void acceptCall(int res, int sid, int inviter, int invitee);
	void leftCall(int peer, int sid);
	void joinedCall(int peer, int sid);
	void pingCall(int peer, int sid);
	void ackCall(int peer, int sid);
	void p2pPingCall(int peer, int sid);
	void reportCall(int inviter, int invitee, long start, long end, int rtt, int playSeq, int recordSeq, int net1, int net2, int loss);
	void call(int uid, String nick, int peer);
	void callStart(int res, long cid);
	void callStop(long cid, int reason);
	void callInvite3rd(long cid, int peer);
	void callPing(long cid);
	void startVideo(int uid, int peer, long cid);
	void stopVideo(int uid, int peer);
	void startVideoRes(long cid, int uid, int peer, int res);
	void queryBuddyAdds(long stamp);
	void queryBuddyInviteList(long stamp);
	void queryRecommendList(long stamp);
	void schedule(String uuid, int peer, long stamp, String msg);
	int getStatus();
	void queryGList(long stamp);
	void queryGrpJoinReqs(long stamp);
	void joinGCall(long gid);
	void leaveGCall(long gid);
	void pingGCall(long gid);
	void startGCall(long gid);
	void joinMic(long gid);
	void leaveMic(long gid);
	void inviteGCall(long gid, String gname, int uid, String nick, boolean startGCall, long sstamp, String uuid);
	void detectGCall(long gid, int seq);
	void sendVoiceMail(String mynick, int peer, int duration, long sstamp, long lstamp, int size, String filepath, int status, int fileStatus, String tx);
	void startCrowd(int code, int uid, String nick, String lot, String lat, String addr);
	void stopCrowd(int code, int uid);
	void callNetStatus(int peer, int sid, int mStrNetType, int signalStrength);
	long getServerStamp(long lstamp);
	void setMyNick(String nick);
	void sendGVoiceMail(String mynick, long gid, int sender, int duration, long sstamp, long lstamp, int size, String filepath, int status, int fileStatus, String tx);
	void sendBuddyCard(int myUid, int peer, int uid, String nick, long sstamp, String uuid);
	void sendGroupCard(int myUid, int peer, int members, long gid, long sstamp, String name, String uuid);
	void sendLbsMsg(int peer, double lat, double lot, String addr);
	void p2pPunch(int peer, String sdp);
	void sendIMPicture(String mynick, int peer, long sstamp, long lstamp, int size, String filepath, int status, int fileStatus);
	void sendIMGroupPic(String mynick, long gid, int sender, long sstamp, long lstamp, int size, String filepath, int status, int fileStatus);
	void sendIMText(int sender, int recver, long sstamp, long lstamp, String nick, String txt, String uuid);
	void sendGrpIMText(int sender, long gid, long sstamp, long lstamp, String nick, String txt, String uuid);
	void sendMagicAction(int peer, int type);
}
