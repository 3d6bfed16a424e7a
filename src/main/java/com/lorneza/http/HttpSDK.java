/*
 * Gives the app one entry point for its HTTP requests: each public method hands its arguments
 * unchanged to a single HttpMgr, which the constructor builds with a reference back to this
 * object. Through that reference HttpMgr can reach the Context and the IHttpListener stored here,
 * and neither is reassigned after construction. Most methods call straight through, returning
 * HttpMgr's value or letting its exceptions reach the caller. The photo wall, nearby-user, Weibo
 * and lbz methods instead lock this instance, and they log and swallow any Exception.
 * IHttpListener declares the result callbacks that go with these requests.
 */
package com.lorneza.http;

import android.content.Context;
import android.util.SparseArray;

import com.lorneza.protobase.ProtoBulletinInfo;
import com.lorneza.protobase.ProtoContact;
import com.lorneza.protobase.ProtoDevice;
import com.lorneza.protobase.ProtoGInfo;
import com.lorneza.protobase.ProtoHttpRetry;
import com.lorneza.protobase.ProtoImageInfo;
import com.lorneza.protobase.ProtoLbzInfo;
import com.lorneza.protobase.ProtoLog;
import com.lorneza.protobase.ProtoRingInfo;
import com.lorneza.protobase.ProtoUInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

//Http协议管理类
public class HttpSDK 
{
	/**
	 * Nothing here checks context or listener for null, so a null is stored exactly as given.
	 */
	public HttpSDK(Context context, IHttpListener listener)
	{		
		mContext = context;
		mListener = listener;
		// HttpMgr gets this SDK rather than the context and listener themselves. Because the two
		// assignments above come first, getContext and getListener already return the supplied
		// values if HttpMgr calls them from its own constructor.
		mHttpMgr = new HttpMgr(this);
	}
	
	//查询设备信息
	public void queryDeviceInfo(String imsi, String imei)
	{
		// Like most methods in this class, this is a bare pass-through with no locking and no
		// catch, so any exception thrown by HttpMgr reaches the caller.
		mHttpMgr.queryDeviceInfo(imsi, imei);
	}
	
	//用户注册第一步
	public boolean register1(String mobile, String imei) 
	{
		// Returns HttpMgr's boolean unchanged. register1, register2 and registerWeibo are the only
		// request methods here that give the caller a result directly.
		return mHttpMgr.register1(mobile, imei);
	}
	
	//用户注册第二步
	public boolean register2(String mobile, String vc)
	{
		// Takes the same mobile as register1 plus vc. The two steps are separate calls, so the
		// caller must keep the mobile between them.
		return mHttpMgr.register2(mobile, vc);
	}
		
	//用户注册微博
	public boolean registerWeibo(String weibo)
	{
		return mHttpMgr.registerWeibo(weibo);
	}
	
	//修改用户nick
	public void changeNick(int uid, String nick)
	{
		mHttpMgr.changeNick(uid, nick);
	}	
	
	//修改用户签名
	public void changeSign(int uid, String sign)
	{
		mHttpMgr.changeSign(uid, sign);
	}		
	
	//修改用户地址
	public void changeAddr(int uid, String addr)
	{
		mHttpMgr.changeAddr(uid, addr);
	}	
	
	//修改用户性别
	public void changeSex(int uid, int sex)
	{
		mHttpMgr.changeSex(uid, sex);
	}
	
	//修改用户年龄
	public void changeAge(int uid, int age)
	{
		mHttpMgr.changeAge(uid, age);
	}
	
	//修改用户状态
	public void changeStatus(int uid, String status)
	{
		mHttpMgr.changeStatus(uid, status);
	}
	
	//更改加好友设置
	public void updateAddBuddySetting(int uid, int setting)
	{
		mHttpMgr.updateAddBuddySetting(uid, setting);
	}

	//绑定passport
	public void bindPassport(int uid, String passport, String pwd)
	{
		mHttpMgr.bindPassport(uid, passport, pwd);
	}
	
	//查询Passport
	public void queryPassport(int peer)
	{
		mHttpMgr.queryPassport(peer);
	}
	
	//查询用户信息
	public void queryUInfo(int uid, int peer)
	{
		mHttpMgr.queryUInfo(uid, peer);
	}
	
	//批量查询用户信息
	public void queryUInfos(int uid, ArrayList<Integer> peers)
	{
		mHttpMgr.queryUInfos(uid, peers);
	}
	
	//查询guest信息
	public void queryGuest(int uid, int guest)
	{
		// queryGuest is overloaded. An int argument selects this single-guest form and an
		// ArrayList<Integer> selects the batch form below; Java chooses between them by the
		// argument's static type.
		mHttpMgr.queryGuest(uid, guest);
	}
	
	//批量查询guest信息
	public void queryGuest(int uid, ArrayList<Integer> guests)
	{
		mHttpMgr.queryGuest(uid, guests);
	}
	
	//搜索用户信息
	public void searchUInfo(int uid, String filter)
	{
		mHttpMgr.searchUInfo(uid, filter);
	}	

	//查询自己的信息
	public void queryMyInfo(int uid)
	{
		mHttpMgr.queryMyInfo(uid);
	}
	
	//查询好友备注
	public void queryBuddyRemark(int peer)
	{
		mHttpMgr.queryBuddyRemark(peer);
	}
	
	//发送加好友HTTP请求
	public void inviteBuddy(int uid, String uname, int peer, String msg, int type, String remarks)
	{
		mHttpMgr.inviteBuddy(uid, uname, peer, msg, type, remarks);
	}
	
	//单向加好友，本端同意对方
	public void addBuddySimplex(final int myUid, final int uid, final String remarks, final int source)
	{
		mHttpMgr.addBuddySimplex(myUid, uid, remarks, source);
	}	
	
	//接受或拒绝加好友请求
	public void acceptBuddy(int res, int uid, String uname, final int peer, String remarks, int source)
	{
		mHttpMgr.acceptBuddy(res, uid, uname, peer, remarks, source);
	}
	
	//删除好友
	public void deleteBuddy(int uid, int peer)
	{
		mHttpMgr.deleteBuddy(uid, peer);
	}
	
	//更改用户密码
	public void changePassword(int uid, String psd, String oldPsd)
	{
		mHttpMgr.changePassword(uid, psd, oldPsd);
	}
	
	//NFC加好友
	public void nfcInviteBuddy(int myUid, String myNick, int peer, String peerNick, int nfcAuth)
	{
		mHttpMgr.nfcInviteBuddy(myUid, myNick, peer, peerNick, nfcAuth);
	}
	
	//QRCode加好友
	public void QRCodeInviteBuddy(int myUid, String myNick, int peer, String peerNick, int nfcAuth)
	{
		mHttpMgr.QRCodeInviteBuddy(myUid, myNick, peer, peerNick, nfcAuth);
	}
	
	//匹配通讯录
	public void matchContacts(int uid, List<String> mobiles)
	{
		mHttpMgr.matchContacts(uid, mobiles);
	}
	
	//导入通讯录
	public void importContacts(int uid, Context context, int importType)
	{
		// This Context is supplied per call and is separate from the one stored by the
		// constructor.
		mHttpMgr.importContacts(uid, context, importType);
	}
	
	//更新用户的通讯录
	public void uploadContacts(int uid, List<String> addMobiles, List<String> deleteMobiles)
	{
		mHttpMgr.uploadContacts(uid, addMobiles, deleteMobiles);
	}
	
	//上传图片
	public void uploadImage(int uid, String filename)
	{
		mHttpMgr.uploadImage(uid, filename);
	}
	
	//下载图片
	public void downloadImage(int uid, long gid, String savefileName, String url, int tag, boolean saveToLocal, boolean isPortrait)
	{
		mHttpMgr.downloadImage(uid, gid, savefileName, url, tag, saveToLocal, isPortrait);
	}
	
	//上传语音
	public void uploadVoice(int uid, String filename)
	{
		mHttpMgr.uploadVoice(uid, filename);
	}
	
	//下载语音
	public void downloadVoice(int uid, int peer, String filename)
	{
		mHttpMgr.downloadVoice(uid, peer, filename);
	}
	
	//下载地图
	public void downloadLbsMap(int uid, String url, double lat, double lot)
	{
		mHttpMgr.downloadLbsMap(uid, url, lat, lot);
	}
	
	//查询好友的地理位置信息
	public void queryBuddyLbsInfo(int uid)
	{
		mHttpMgr.queryBuddyLbsInfo(uid);
	}	
	
	//刷新自己的位置信息
	public void updateMyLocation(int uid, double latitude, double longitude, String addr)
	{
		mHttpMgr.updateMyLocation(uid, latitude, longitude, addr);
	}
	
	//反馈
	public void feedback(int uid, String uname, String info)
	{
		mHttpMgr.feedback(uid, uname, info);
	}
	
	//建群
	public void createGroup(int owner, int type, String gname, int[] members, boolean isPublic, int lat, int lot, String poiAddr, String tags, String intro)
	{
		// lat and lot are ints here, while searchGroup takes floats and updateMyLocation doubles.
		// Values are forwarded without conversion, so the caller must already use the form HttpMgr
		// expects.
		mHttpMgr.createGroup(owner, type, gname, members, isPublic, lat, lot, poiAddr, tags, intro);
	}
	
	//解散群
	public void deleteGroup(int owner, long gid)
	{
		mHttpMgr.deleteGroup(owner, gid);
	}
	
	//设置群扩展信息
	public void setGroupExtend(int gowner, long gid, String poiAddr, String tags, String intro)
	{
		mHttpMgr.setGroupExtend(gowner, gid, poiAddr, tags, intro);
	}
	
	//查询群信息
	public void queryGInfo(int uid, long gid)
	{
		mHttpMgr.queryGInfo(uid, gid);
	}
	
	//查询群信息
	public void queryGInfos(ArrayList<Long> gids)
	{
		mHttpMgr.queryGInfos(gids);
	}	
	
	//更新群信息
	public void updateGInfo(int uid, long gid, String gname, int[] adds, int[] dels)
	{
		mHttpMgr.updateGInfo(uid, gid, gname, adds, dels);
	}			
	
	//离群
	public void leaveGroup(int uid, long gid)
	{
		mHttpMgr.leaveGroup(uid, gid);
	}
	
	//保存群至通讯录
	public void saveGroup(long gid, int uid, boolean save)
	{
		mHttpMgr.saveGroup(gid, uid, save);
	}
	
	//设置群权限
	public void setGroupAuth(long gid, int uid, final int auth)
	{
		mHttpMgr.setGroupAuth(gid, uid, auth);
	}

	//查找群
	public void searchGroup(float lat, float lot, String key,  int page)
	{
		mHttpMgr.searchGroup(lat, lot, key, page);
	}
	
	//加入群
	public void joinGroup(long gid, int uid)
	{
		mHttpMgr.joinGroup(gid, uid);
	}
	
	//发送加群请求
	public void sendJoinGroupReq(int uid, long gid, String uname, String reason, String msg)
	{
		mHttpMgr.sendJoinGroupReq(uid, gid, uname, reason, msg);
	}
	
	//回复加群请求
	public void sendJoinGroupRes(int my, int peer, int res, long gid)
	{
		mHttpMgr.sendJoinGroupRes(my, peer, res, gid);
	}
	
	//HTTP重试
	public void httpRetry(ProtoHttpRetry retry, int param)
	{
		// Forwards the ProtoHttpRetry record with param. The listener declares onHttpRetryRes and
		// onHttpRetryAdd for retry outcomes.
		mHttpMgr.httpRetry(retry, param);
	}	
	
	//绑定手机号码
	public void bindMobile(int uid, String mobile, String vc)
	{
		mHttpMgr.bindMobile(uid, mobile, vc);
	}
	
	//解绑手机号码
	public void unbindMobile(int uid, String cookie)
	{
		mHttpMgr.unbindMobile(uid, cookie);
	}
	
	//查询绑定手机号码
	public void checkBindMobile(String mobile, String device)
	{
		mHttpMgr.checkBindMobile(mobile, device);
	}
		
	//设置备注
	public void setRemark(int uid, int peer, String remark)
	{
		mHttpMgr.setRemark(uid, peer, remark);
	}
	
	//注册统计信息上报
	public void sendRegistryStat(String model, String device, String gps, String imsi, int netType, String bssid, String bid)
	{
		mHttpMgr.sendRegistryStat(model, device, gps, imsi, netType, bssid, bid);
	}
	
	//获取公告信息
	public void getBulletin(int gid, int version, int dstNetType)
	{
		mHttpMgr.getBulletin(gid, version, dstNetType);
	}
		
	//下载公告
	public void downloadBulletin(ProtoBulletinInfo bulletin, String savePath)
	{
		mHttpMgr.downloadBulletin(bulletin, savePath);
	}
		
	//下载语音邮件
	public void downloadVoiceMail(String url, String fileName, int emailId, int sender, long stamp, long vid, int duration, long modifyStamp, String code)
	{
		mHttpMgr.downloadVoiceMail(url, fileName, emailId, sender, stamp, vid, duration, modifyStamp, code);
	}
	
	//下载群语音邮件
	public void downloadGVoiceMail(String url, String fileName, long gid, int emailId, int sender, long stamp, long vid, int duration, long modifyStamp, String code)
	{
		mHttpMgr.downloadGVoiceMail(url, fileName, gid, emailId, sender, stamp, vid, duration, modifyStamp, code);
	}
	
	//下载图片
	public void downloadIMPicture(final String url, final String fileName, int sender, long pid, long vid, int orientation, long modifyStamp, String code)
	{
		mHttpMgr.downloadIMPicture(url, fileName, sender, pid, vid, orientation, modifyStamp, code);
	}
	
	//下载图片(群)
	public void downloadIMGroupPic(final String url, final String fileName, long gid, int sender, long pid, long vid, int orientation, long modifyStamp, String code)
	{
		mHttpMgr.downloadIMGroupPic(url, fileName, gid, sender, pid, vid, orientation, modifyStamp, code);
	}
	
	//下载大图
	public void downloadIMBigPic(final String uuid, final String fileName)
	{
		mHttpMgr.downloadIMBigPic(uuid, fileName);
	}
			
	//语音邮件已读或者收听
	public void notifyVoiceMailStatus(long vid, int status)
	{
		// A single long vid selects this form and an ArrayList<Long> selects the batch overload
		// below. notifyVoiceMailRemove, notifyGVMailStatus and notifyGVMailRemove follow the same
		// single-or-list pattern.
		mHttpMgr.notifyVoiceMailStatus(vid, status);
	}
	
	//语音邮件已读或者收听(批量)
	public void notifyVoiceMailStatus(ArrayList<Long> vids, int status)
	{
		mHttpMgr.notifyVoiceMailStatus(vids, status);
	}
	
	//删除语音邮件
	public void notifyVoiceMailRemove(long vid, int status)
	{
		mHttpMgr.notifyVoiceMailRemove(vid, status);
	}
	
	//删除语音邮件(批量)
	public void notifyVoiceMailRemove(ArrayList<Long> vids, int status)
	{
		mHttpMgr.notifyVoiceMailRemove(vids, status);
	}
	
	//群语音邮件已读或者收听
	public void notifyGVMailStatus(long vid, int status)
	{
		mHttpMgr.notifyGVMailStatus(vid, status);
	}
	
	//群语音邮件已读或者收听(批量)
	public void notifyGVMailStatus(ArrayList<Long> vids, int status)
	{
		mHttpMgr.notifyGVMailStatus(vids, status);
	}
	
	//删除群语音邮件
	public void notifyGVMailRemove(long vid, int status)
	{
		mHttpMgr.notifyGVMailRemove(vid, status);
	}
	
	//删除群语音邮件(批量)
	public void notifyGVMailRemove(ArrayList<Long> vids, int status)
	{
		mHttpMgr.notifyGVMailRemove(vids, status);
	}
	
	//获取铃声列表
	public void getRingList()
	{
		mHttpMgr.getRingList();
	}
	
	//下载铃声
	public void downloadRing(int id, String fileName, String code)
	{
		mHttpMgr.downloadRing(id, fileName, code);
	}
	
	//朋友圈图片上载
	public void photoWallSet(ProtoImageInfo pi, String filePath)
	{
		// Unlike photoWallDelete and the photo wall methods after it, this upload is neither
		// synchronized nor wrapped in a catch. Its exceptions therefore reach the caller, and it
		// can run at the same time as those methods.
		mHttpMgr.photoWallSet(pi, filePath);
	}
	
	//朋友圈删除图片
	public synchronized void photoWallDelete(ProtoImageInfo pi)
	{
		// Every method from here through lbzGet holds this object's monitor, but only while its
		// HttpMgr call runs. The unsynchronized methods above never take that lock, so they are
		// not serialized against these.
		try 
		{
			mHttpMgr.photoWallDelete(pi);
		}
		catch(Exception ex)
		{ 
			// Only Exception and its subclasses are caught, so an Error still propagates.
			// getMessage can return null, in which case the concatenation logs the word null.
			ProtoLog.error("HttpSDK.photoWallDelete, ex=" + ex.getMessage());
		}
	}
	
	//照片墙设置头像
	public synchronized void photoWallSetPortrait(ProtoImageInfo pi)
	{
		try 
		{
			// Uses the same lock-and-log pattern as photoWallDelete. Because the method is void
			// and swallows the exception, the caller gets no return value or exception that would
			// reveal a failure.
			mHttpMgr.photoWallSetPortrait(pi);
		}
		catch(Exception ex)
		{ 
			ProtoLog.error("HttpSDK.photoWallSetPortrait, ex=" + ex.getMessage());
		}
	}	
	
	//朋友圈查询
	public synchronized void photoWallQuery(ArrayList<Integer> peers, int isMoments)
	{
		try
		{
			// isMoments is an int passed through untouched, and no range check is made here.
			mHttpMgr.photoWallQuery(peers, isMoments);
		}
		catch(Exception ex)
		{ 
			ProtoLog.error("HttpSDK.photoWallQueryPortrait, ex=" + ex.getMessage());
		}
	}
	
	//群朋友圈查询
	public synchronized void gPhotoWallQuery(ArrayList<Long> groups, int isMoments)
	{
		try 
		{
			// This is the group counterpart of photoWallQuery: it takes long group ids instead of
			// int peers and uses the same moments flag.
			mHttpMgr.gPhotoWallQuery(groups, isMoments);
		}
		catch(Exception ex)
		{ 
			ProtoLog.error("HttpSDK.photoWallQueryPortrait, ex=" + ex.getMessage());
		}		
	}
	
	//获取多个照片墙头像
	public synchronized void photoWallGetPortraits(int uid, ArrayList<Integer> peers)
	{
		try 
		{
			// The matching callback, onPhotoWallGetPortraitRes, delivers portraits in a
			// SparseArray keyed by the int uid.
			mHttpMgr.photoWallGetPortraits(uid, peers);
		}
		catch(Exception ex)
		{ 
			ProtoLog.error("HttpSDK.photoWallQueryPortrait, ex=" + ex.getMessage());
		}			
	}
	
	//获取多个群照片墙头像
	public synchronized void photoWallGetGPortraits(int uid, ArrayList<Long> groups)
	{
		try 
		{
			// Group ids are longs. Android's SparseArray accepts only int keys, so the matching
			// callback returns these portraits in a HashMap keyed by long.
			mHttpMgr.photoWallGetGPortraits(uid, groups);
		}
		catch(Exception ex)
		{ 
			ProtoLog.error("HttpSDK.photoWallQueryPortrait, ex=" + ex.getMessage());
		}			
	}	
	
	//查询附近的人
	public synchronized void queryCityUsers(int uid, int type, int begin, int num, ProtoUInfo ui, int lbsProviderId)
	{
		try 
		{
			// lbsProviderId also appears in clearCityUserMessage. onQueryCityUsersRes carries
			// type, begin, num, uid and lbsProviderId back alongside the list of users.
			mHttpMgr.queryCityUsers(uid, type, begin, num, ui, lbsProviderId);
		}
		catch(Exception ex)
		{ 
			ProtoLog.error("HttpSDK.photoWallQueryPortrait, ex=" + ex.getMessage());
		}			
	}	
	
	//查询微博好友
	public synchronized void queryWeiboFriends(String accessToken, int begin, boolean friend, boolean follow)
	{
		// Here the exception is caught and logged. The lbzCreate, lbzSearch,
		// clearCityUserMessage and lbzGet methods behave the same way.
		try 
		{
			mHttpMgr.queryWeiboFriends(accessToken, begin, friend, follow);
		}
		catch(Exception ex)
		{ 
			ProtoLog.error("HttpSDK.queryWeiboFriends, ex=" + ex.getMessage());
		}			
	}		
	
	//创建地标
	public synchronized void lbzCreate(int type, double lat, double lot, String name, String addr, String detail)
	{
		try 
		{
			// Coordinates are doubles here, the same type used by lbzSearch and updateMyLocation.
			mHttpMgr.lbzCreate(type, lat, lot, name, addr, detail);
		}
		catch(Exception ex)
		{ 
			ProtoLog.error("HttpSDK.lbzCreate, ex=" + ex.getMessage());
		}			
	}
	
	//附近检索地标
	public synchronized void lbzSearch(int type, double lat, double lot)
	{
		try 
		{
			mHttpMgr.lbzSearch(type, lat, lot);
		}
		catch(Exception ex)
		{ 
			ProtoLog.error("HttpSDK.lbzSearch, ex=" + ex.getMessage());
		}			
	}
	
	//清除城市广场信息
	public synchronized void clearCityUserMessage(int lbsProviderId)
	{
		try 
		{
			mHttpMgr.clearCityUserMessage(lbsProviderId);
		}
		catch(Exception ex)
		{ 
			ProtoLog.error("HttpSDK.clearCityUserMessage, ex=" + ex.getMessage());
		}			
	}	
	
	//查询地标信息
	public synchronized void lbzGet(int lid)
	{
		try 
		{
			mHttpMgr.lbzGet(lid);
		}
		catch(Exception ex)
		{ 
			ProtoLog.error("HttpSDK.lbzGet, ex=" + ex.getMessage());
		}			
	}	
	
	//获取上下文
	public Context getContext()
	{
		// Returns the Context stored at construction, which is not necessarily the one passed to
		// importContacts.
		return mContext;
	}
	
	//获取回调函数
	public IHttpListener getListener()
	{
		return mListener;
	}
	
	//获取管理类
	public HttpMgr getLoginMgr()
	{
		// Returns the manager itself. Calls made on it directly bypass this class's synchronized,
		// exception-logging wrappers.
		return mHttpMgr;
	}
	
	//变量
	private Context mContext = null;
	/**
	 * Set once in the constructor and exposed through getListener. This class itself never invokes
	 * any listener method.
	 */
	private IHttpListener mListener = null;
	/**
	 * Created in the constructor with this SDK as its owner. Every request method uses it without
	 * a null check, which holds because construction always assigns it before any method can run.
	 */
	private HttpMgr mHttpMgr = null;	
	
	//HttpSDK的回调接口
	public interface IHttpListener
	{ 		
		/**
		 * An implementer must supply every method, even those for requests it never sends. Most
		 * methods take an int result first, followed by values that repeat the request's
		 * arguments.
		 */
		public void onUdbReg1Res(int result, String mobile, String device);
		public void onUdbReg2Res(int result, String mobile, int uid, int isCreated);
		/**
		 * Reports whether the account is new as a boolean, while onUdbReg2Res reports isCreated as
		 * an int.
		 */
		public void onUdbRegWeiboRes(int result, String weibo, int uid, boolean isNew);
		public void onUdbGetRes(int result, String passport, String imei, int imeiStatus);
		public void onGetPassportRes(int result, int peer, String passport);
		public void onChangePswRes(int result);
		public void onQueryMyInfoRes(int result, int peer, ProtoUInfo ui);
		public void onQueryBuddyRemarkRes(int peer, String remark);
		public void onPhotoWallSetRes(int result, ProtoImageInfo pi);
		public void onPhotoWallDelRes(int result, ProtoImageInfo pi);
		public void onUInfoQueryRes(int result, int uid, ArrayList<ProtoUInfo> users);
		public void onUInfoGuestRes(int result, int uid, ProtoUInfo ui);
		public void onUInfoSearchRes(int result, int uid, ArrayList<ProtoUInfo> users, String keyword);
		public void onGroupDeleteRes(int result, int uid, long gid);
		/**
		 * Carries back updateGInfo's gname, adds and dels arrays, together with the result, uid
		 * and gid.
		 */
		public void onGroupSetRes(int result, int uid, long gid, String gname, int[] adds, int[] dels);
		public void onGroupLeaveRes(int result, int uid, long gid);
		/**
		 * Repeats createGroup's arguments except owner and isPublic, adds the new gid, and names
		 * the type gtype. lat and lot stay ints, as in the request.
		 */
		public void onGroupCreateRes(int result, long gid, String gname, int[] members, int gtype, int lat, int lot, String poiAddr, String tags, String intro);	
		public void onGroupJoinRes(int result, long gid);
		public void onGroupSearchRes(int result, ArrayList<ProtoGInfo> groups);
		public void onQueryGInfosRes(int result, ArrayList<ProtoGInfo> groups);
		public void onSetGroupAuthRes(int result, int uid, long gid);
		public void onSaveGroupRes(int result, long gid, boolean save);
		public void onBindCheckRes(int result, String mobile, String device);
		public void onBindMobileRes(int result, int uid, String mobile);
		public void onBindPassportRes(int result, int uid, String mobile);
		public void onUnbindMobileRes(int result, int uid);
		/**
		 * Mirrors downloadIMPicture's sender, fileName, pid, vid, orientation and modifyStamp,
		 * with a uuid string in final position.
		 */
		public void onDownloadIMPictureRes(int result, int sender, String fileName, long pid, long vid, int orientation, long modifyStamp, String uuid);
		public void onDownloadIMGroupPicRes(int result, long gid, int sender, String fileName, long pid, long vid, int orientation, long modifyStamp, String uuid);
		public void onDownloadIMBigPicRes(int result, String fileName);
		/**
		 * Includes an orientation value, although downloadVoiceMail itself takes no orientation
		 * argument.
		 */
		public void onDownloadVoiceMailRes(int result, int sender, String fileName, int duration, long stamp, long vid, int orientation, long modifyStamp, String uuid);
		public void onDownloadGVoiceMailRes(int result, long gid, int sender, String fileName, int duration, long stamp, long vid, int orientation, long modifyStamp, String uuid);
		public void onImportContactsFinish(ArrayList<ProtoContact> contacts);
		/**
		 * The trailing version flag is a boolean and follows the list of users.
		 */
		public void onQueryCityUsersRes(int result, int type, int begin, int num, int uid, int lbsProviderId, ArrayList<ProtoUInfo> users, boolean version);
		public void onMatchContactRes(ArrayList<ProtoUInfo> users);
		public void onUploadPortraitRes(int result);
		public void onBuddyInviteRes(int result, int uid, String uname, int type, long vid);
		public void onBuddyAddRes(int result, int uid);
		public void onBuddyDeleteRes(int result);
		public void onUploadVoiceRes(int result);
		public void onDownloadVoiceRes(int result, int peer);
		public void onGetVoiceRes(int result, int peer);
		public void onGetLbsMapRes(int result, int peer, String filename);
		public void onBuddyLbsInfoRes(int result, double lat, double lot, String poi, String time);
		/**
		 * Takes no arguments, so it carries no result code or echo of the feedback text.
		 */
		public void onFeedbackRes();
		public void onGetImgRes(int result, int peer, long vaddr, String fileName, boolean big, boolean canShowInImg);
		public void onDownloadBulletinRes(int result, ProtoBulletinInfo bi);
		public void onGetBulletinRes(int result, ArrayList<ProtoBulletinInfo> bis);
		public void onHttpRetryRes(int result, int type, int op, String url, String fileName);
		public void onHttpRetryAdd(int ret, String url, String filename);
		public void onGetRingListRes(int result, ProtoRingInfo[] ris);
		public void onDownloadRingRes(int result, int id, String url);
		public void onPhotoWallSetPortraitRes(int result, ProtoImageInfo pi);
		public void onQueryGuestRes(int result, ArrayList<ProtoUInfo> ui);
		public void onPhotoWallQueryRes(int result,  ArrayList<Integer> singles, ArrayList<Long> groups, ArrayList<ProtoImageInfo> pis);
		/**
		 * result is a short here and in the group variant below, unlike the int results elsewhere.
		 */
		public void onPhotoWallGetPortraitRes(short result,  ArrayList<Integer> uids, SparseArray<String> portaits);
		public void onPhotoWallGetGPortraitRes(short result,  ArrayList<Long> gids, HashMap<Long, String> portaits);
		public void onMyNickUpdateSucceed(int nickUpdateTime);
		/**
		 * Carries back every argument of sendJoinGroupReq: uid, gid, uname, reason and msg.
		 */
		public void onJoinGroupReqSendRes(int result, int uid, long gid, String uname, String reason, String msg);
		public void onJoinGroupResSendRes(int result, int uid, long gid);
		public void onQueryDeviceInfoRes(ProtoDevice device);
		/**
		 * Carries back setGroupExtend's poiAddr, tags and intro, with uid standing where the
		 * request had gowner.
		 */
		public void onGroupExtendSetRes(int result, int uid, long gid, String poiAddr, String tags, String intro);
		public void onGroupGetListRes(int result, int uid, ProtoGInfo[] groups, long[] gids);
		public void onGroupGetRes(int result, int uid, long gid, ProtoGInfo group);
		public void onLbzCreateRes(int result, ProtoLbzInfo lbz);
		/**
		 * Search returns an array of ProtoLbzInfo, while create and get each return a single
		 * record.
		 */
		public void onLbzSearchRes(int result, ProtoLbzInfo[] lbzs);
		public void onLbzGetRes(int result, ProtoLbzInfo lbz);		
	}
}
