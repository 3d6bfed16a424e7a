/*
 * Turns each call into a task object that carries the call's arguments and usually a reference
 * back to this manager, then queues it on one of two worker singletons, ProtoWorker or
 * ProtoLPWorker; the only inline comment here treats the latter as the low-priority queue. Nearly
 * all methods return once the task is queued, without waiting for network work, so outcomes must
 * come back through the tasks themselves. The only state held is the HttpSDK given to the
 * constructor, which tasks built with this manager can reach through getSDK(). Some methods add a
 * delay to the post, and some are synchronized on this instance.
 */
package com.lorneza.http;

import android.content.Context;

import com.lorneza.http.task.AddBuddyByUidTask;
import com.lorneza.http.task.AddBuddySimplexTask;
import com.lorneza.http.task.BindCheckTask;
import com.lorneza.http.task.BindMobileTask;
import com.lorneza.http.task.BindPassportTask;
import com.lorneza.http.task.ChangePasswordTask;
import com.lorneza.http.task.ClearCityUserMessageTask;
import com.lorneza.http.task.ContactImportTask;
import com.lorneza.http.task.ContactMatchTask;
import com.lorneza.http.task.ContactUploadTask;
import com.lorneza.http.task.DeleteBuddyTask;
import com.lorneza.http.task.DownloadBulletinContentTask;
import com.lorneza.http.task.DownloadGVoiceMailTask;
import com.lorneza.http.task.DownloadIMBigPictureTask;
import com.lorneza.http.task.DownloadIMGroupPicTask;
import com.lorneza.http.task.DownloadIMPictureTask;
import com.lorneza.http.task.DownloadVoiceMailTask;
import com.lorneza.http.task.FeedbackCommitTask;
import com.lorneza.http.task.GetBulletinTask;
import com.lorneza.http.task.GetPassportTask;
import com.lorneza.http.task.GroupSaveTask;
import com.lorneza.http.task.GrpCreateTask;
import com.lorneza.http.task.GrpDeleteTask;
import com.lorneza.http.task.GrpExtendSetTask;
import com.lorneza.http.task.GrpGetTask;
import com.lorneza.http.task.GrpJoinTask;
import com.lorneza.http.task.GrpLeaveTask;
import com.lorneza.http.task.GrpSearchTask;
import com.lorneza.http.task.GrpSetAuthTask;
import com.lorneza.http.task.GrpSetTask;
import com.lorneza.http.task.HttpRetryTask;
import com.lorneza.http.task.ImgGetTask;
import com.lorneza.http.task.ImgSetTask;
import com.lorneza.http.task.LbsMapGetTask;
import com.lorneza.http.task.LbzCreateTask;
import com.lorneza.http.task.LbzSearchTask;
import com.lorneza.http.task.NfcAddBuddyTask;
import com.lorneza.http.task.NotifyGVMailRemoveTask;
import com.lorneza.http.task.NotifyGVMailStatusTask;
import com.lorneza.http.task.NotifyVMailRemoveTask;
import com.lorneza.http.task.NotifyVoiceMailStatusTask;
import com.lorneza.http.task.PhotoWallDelTask;
import com.lorneza.http.task.PhotoWallGetPortraitTask;
import com.lorneza.http.task.PhotoWallQueryTask;
import com.lorneza.http.task.PhotoWallSetPortraitTask;
import com.lorneza.http.task.PhotoWallSetTask;
import com.lorneza.http.task.QRCodeAddBuddyByUidTask;
import com.lorneza.http.task.QueryBuddyLbsInfoTask;
import com.lorneza.http.task.QueryBuddyRemarkTask;
import com.lorneza.http.task.QueryCityUserTask;
import com.lorneza.http.task.QueryGInfosTask;
import com.lorneza.http.task.QueryGuestTask;
import com.lorneza.http.task.QueryMyInfoTask;
import com.lorneza.http.task.QueryUInfoTask;
import com.lorneza.http.task.QueryWeiboFriendsTask;
import com.lorneza.http.task.ResponseBuddyInviteTask;
import com.lorneza.http.task.RingGetListTask;
import com.lorneza.http.task.RingGetTask;
import com.lorneza.http.task.SearchUInfoTask;
import com.lorneza.http.task.SendJoinGroupReqTask;
import com.lorneza.http.task.SendJoinGroupResTask;
import com.lorneza.http.task.SetRemarkTask;
import com.lorneza.http.task.StatisticsTask;
import com.lorneza.http.task.UInfoSetTask;
import com.lorneza.http.task.UdbCodeTask;
import com.lorneza.http.task.UdbRegTask;
import com.lorneza.http.task.UdbRegWeiboTask;
import com.lorneza.http.task.UnbindMobileTask;
import com.lorneza.http.task.UpdateMyLocationTask;
import com.lorneza.http.task.VoiceGetTask;
import com.lorneza.http.task.VoiceSetTask;
import com.lorneza.protobase.ProtoBulletinInfo;
import com.lorneza.protobase.ProtoHttpRetry;
import com.lorneza.protobase.ProtoImageInfo;
import com.lorneza.protobase.ProtoLPWorker;
import com.lorneza.protobase.ProtoMyInfo;
import com.lorneza.protobase.ProtoUInfo;
import com.lorneza.protobase.ProtoWorker;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no request state of its own: every request method builds a fresh task per call, so
 * concurrent calls do not share buffers or results here.
 */
public class HttpMgr {

    /**
     * Set once by the constructor and never reassigned, so getSDK() returns whatever was passed
     * in, including null if the constructor received null.
     */
    private HttpSDK mSDK = null;

    public HttpMgr(HttpSDK sdk) {
        mSDK = sdk;
    }

    public void queryDeviceInfo(String mobile, String code) {
    }

    /**
     * Always returns true because the method only queues UdbCodeTask; the boolean says nothing
     * about whether the mobile and code were accepted, which is known only when the task runs.
     */
    public boolean register1(String mobile, String code) {
        UdbCodeTask task = new UdbCodeTask(this, mobile, code);
        ProtoWorker.getInstance().post(task);
        return true;
    }

    /**
     * Like register1, it reports true as soon as UdbRegTask is queued; the password digest is
     * passed through unchanged for the task to send.
     */
    public boolean register2(String mobile, String pswMd5) {
        UdbRegTask task = new UdbRegTask(this, mobile, pswMd5);
        ProtoWorker.getInstance().post(task);
        return true;
    }

    /**
     * Returns true unconditionally after queuing UdbRegWeiboTask; callers must not read the return
     * value as a server answer.
     */
    public boolean registerWeibo(String md5) {
        UdbRegWeiboTask task = new UdbRegWeiboTask(this, md5);
        ProtoWorker.getInstance().post(task);
        return true;
    }

    /**
     * Unlike the other profile edits, the nickname change is posted with a delay of 2000, so it
     * runs later than a sign or address change made at the same moment.
     */
    public void changeNick(int myuid, String nick) {
        UInfoSetTask task = new UInfoSetTask(this, myuid, UInfoSetTask.MODIFY_NICK, nick);
        ProtoWorker.getInstance().post(task, 2000);
    }

    /**
     * Each profile edit reuses UInfoSetTask with a different MODIFY_ constant choosing the field;
     * the value always travels as a String.
     */
    public void changeSign(int myuid, String sign) {
        UInfoSetTask task = new UInfoSetTask(this, myuid, UInfoSetTask.MODIFY_SIGN, sign);
        ProtoWorker.getInstance().post(task);
    }

    public void changeAddr(int myuid, String addr) {
        UInfoSetTask task = new UInfoSetTask(this, myuid, UInfoSetTask.MODIFY_ADDRESS, addr);
        ProtoWorker.getInstance().post(task);
    }

    /**
     * Numeric fields are turned into text before queuing, so changeSex(uid, 2) sends the value "2"
     * under MODIFY_SEX.
     */
    public void changeSex(int myuid, int sex) {
        UInfoSetTask task = new UInfoSetTask(this, myuid, UInfoSetTask.MODIFY_SEX, Integer.toString(sex));
        ProtoWorker.getInstance().post(task);
    }

    /**
     * Age goes the same way as sex: changeAge(uid, 30) queues UInfoSetTask with MODIFY_AGE and the
     * string "30".
     */
    public void changeAge(int myuid, int age) {
        UInfoSetTask task = new UInfoSetTask(this, myuid, UInfoSetTask.MODIFY_AGE, Integer.toString(age));
        ProtoWorker.getInstance().post(task);
    }

    public void changeStatus(int myuid, String status) {
        UInfoSetTask task = new UInfoSetTask(this, myuid, UInfoSetTask.MODIFY_STATUS, status);
        ProtoWorker.getInstance().post(task);
    }

    /**
     * Integer.valueOf(setting).toString() yields the same text as Integer.toString, so a setting
     * of 1 is sent as "1" under MODIFY_ADD_BUDDY_SETTING.
     */
    public void updateAddBuddySetting(int myuid, int setting) {
        UInfoSetTask task = new UInfoSetTask(this, myuid, UInfoSetTask.MODIFY_ADD_BUDDY_SETTING, Integer.valueOf(setting).toString());
        ProtoWorker.getInstance().post(task);
    }

    public void bindPassport(int uid, String passport, String pswMd5) {
        BindPassportTask task = new BindPassportTask(this, uid, passport, pswMd5);
        ProtoWorker.getInstance().post(task);
    }

    /**
     * Queued on ProtoWorker with the same 2000 delay as changeNick, so the passport lookup does
     * not run at once.
     */
    public void queryPassport(int uid) {
        GetPassportTask task = new GetPassportTask(this, uid);
        ProtoWorker.getInstance().post(task, 2000);
    }

    /**
     * Picks the task by comparing the two ids: queryUInfo(5, 5) queues QueryMyInfoTask(this, 5),
     * while queryUInfo(5, 7) queues QueryUInfoTask(this, 5, 7); both branches use ProtoLPWorker,
     * unlike queryMyInfo, which uses ProtoWorker.
     */
    public void queryUInfo(int myuid, int uid) {
        if (myuid == uid) {
            QueryMyInfoTask task = new QueryMyInfoTask(this, myuid);
            ProtoLPWorker.getInstance().post(task);
        } else {
            QueryUInfoTask task = new QueryUInfoTask(this, myuid, uid);
            ProtoLPWorker.getInstance().post(task);
        }
    }

    /**
     * The list overload of QueryUInfoTask goes to ProtoWorker, while the single-user lookup in
     * queryUInfo goes to ProtoLPWorker.
     */
    public void queryUInfos(int myuid, ArrayList<Integer> uids) {
        QueryUInfoTask task = new QueryUInfoTask(this, myuid, uids);
        ProtoWorker.getInstance().post(task);
    }

    /**
     * Two overloads build QueryGuestTask either from a count or from an explicit uid list; both
     * queue on ProtoLPWorker.
     */
    public void queryGuest(int uid, int num) {
        QueryGuestTask task = new QueryGuestTask(this, uid, num);
        ProtoLPWorker.getInstance().post(task);
    }

    public void queryGuest(int uid, ArrayList<Integer> uids) {
        QueryGuestTask task = new QueryGuestTask(this, uid, uids);
        ProtoLPWorker.getInstance().post(task);
    }

    public void searchUInfo(int uid, String info) {
        SearchUInfoTask task = new SearchUInfoTask(this, uid, info);
        ProtoWorker.getInstance().post(task);
    }

    public void queryMyInfo(int uid) {
        QueryMyInfoTask task = new QueryMyInfoTask(this, uid);
        ProtoWorker.getInstance().post(task);
    }

    /**
     * The requesting uid is read from the ProtoMyInfo singleton at call time rather than passed
     * in, so that singleton must already hold the signed-in user's uid when this runs.
     */
    public void queryBuddyRemark(int uid) {
        QueryBuddyRemarkTask task = new QueryBuddyRemarkTask(this, ProtoMyInfo.getInstance().getUid(), uid);
        ProtoWorker.getInstance().post(task);
    }

    /**
     * Forwards all six arguments in order to AddBuddyByUidTask; the source code and reason text
     * are not checked here.
     */
    public void inviteBuddy(int srcUid, String srcNick, int desUid, String desNick, int source, String reason) {
        AddBuddyByUidTask task = new AddBuddyByUidTask(this, srcUid, srcNick, desUid, desNick, source, reason);
        ProtoWorker.getInstance().post(task);
    }

    public void addBuddySimplex(int srcUid, int desUid, String desNick, int source) {
        AddBuddySimplexTask task = new AddBuddySimplexTask(this, srcUid, desUid, desNick, source);
        ProtoWorker.getInstance().post(task);
    }

    /**
     * The agree flag is passed through as an int, so its meaning is set by
     * ResponseBuddyInviteTask, not by this method.
     */
    public void acceptBuddy(int agree, int srcUid, String srcNick, int desUid, String desNick, int source) {
        ResponseBuddyInviteTask task = new ResponseBuddyInviteTask(this, agree, srcUid, srcNick, desUid, desNick, source);
        ProtoWorker.getInstance().post(task);
    }

    public void deleteBuddy(int srcUid, int desUid) {
        DeleteBuddyTask task = new DeleteBuddyTask(this, srcUid, desUid);
        ProtoWorker.getInstance().post(task);
    }

    /**
     * NFC, QR-code and plain invites each have their own task class but the same argument shape
     * (source and target uid and nick plus a source code), and all go to ProtoWorker.
     */
    public void nfcInviteBuddy(int srcUid, String srcNick, int desUid, String desNick, int source) {
        NfcAddBuddyTask task = new NfcAddBuddyTask(this, srcUid, srcNick, desUid, desNick, source);
        ProtoWorker.getInstance().post(task);
    }

	public void QRCodeInviteBuddy(int myUid, String myNick, int peerUid,
			String peerNick, int source) {
		QRCodeAddBuddyByUidTask task = new QRCodeAddBuddyByUidTask(this, myUid, myNick, peerUid, peerNick, source);
        ProtoWorker.getInstance().post(task);
	}

    public void matchContacts(int myuid, List<String> mobileList) {
        ContactMatchTask task = new ContactMatchTask(this, myuid, mobileList);
        ProtoLPWorker.getInstance().post(task);
    }

    /**
     * The Context is handed to ContactImportTask, and the caller's delay is passed straight to the
     * low-priority post.
     */
    public void importContacts(int myuid, Context context, int delay) {
        ContactImportTask task = new ContactImportTask(context, this);
        ProtoLPWorker.getInstance().post(task, delay);
    }

    /**
     * Added and removed mobile numbers travel together in a single ContactUploadTask rather than
     * as separate requests.
     */
    public void uploadContacts(int myuid, List<String> add, List<String> del) {
        ContactUploadTask task = new ContactUploadTask(this, myuid, add, del);
        ProtoLPWorker.getInstance().post(task);
    }

    public void uploadImage(int myuid, String file) {
        ImgSetTask task = new ImgSetTask(this, myuid, file);
        ProtoLPWorker.getInstance().post(task);
    }

    /**
     * All display and caching choices (depth, thumbnail, save to cache) are forwarded to
     * ImgGetTask; this method applies none of them itself.
     */
    public void downloadImage(int uid, long gid, String image, String filename, int depth, boolean isThumbImage, boolean isSaveCache) {
        ImgGetTask task = new ImgGetTask(this, uid, gid, image, filename, depth, isThumbImage, isSaveCache);
        ProtoLPWorker.getInstance().post(task);
    }

    public void uploadVoice(int myuid, String file) {
        VoiceSetTask task = new VoiceSetTask(this, myuid, file);
        ProtoLPWorker.getInstance().post(task);
    }

    public void downloadVoice(int myuid, int uid, String file) {
        VoiceGetTask task = new VoiceGetTask(this, myuid, uid, file);
        ProtoLPWorker.getInstance().post(task);
    }

    /**
     * Coordinates are passed as doubles together with the target filename, so the task knows where
     * to store the fetched map.
     */
    public void downloadLbsMap(int myuid, String filename, double lat, double lng) {
        LbsMapGetTask task = new LbsMapGetTask(this, myuid, filename, lat, lng);
        ProtoLPWorker.getInstance().post(task);
    }

    public void queryBuddyLbsInfo(int myuid) {
        QueryBuddyLbsInfoTask task = new QueryBuddyLbsInfoTask(this, myuid);
        ProtoLPWorker.getInstance().post(task);
    }



    /**
     * UpdateMyLocationTask is built without a reference to this manager, unlike almost all other
     * tasks here, so it cannot reach the SDK through getSDK().
     */
    public void updateMyLocation(int myuid, double lat, double lng, String addr){
        UpdateMyLocationTask task = new UpdateMyLocationTask(myuid, lat, lng, addr);
        ProtoLPWorker.getInstance().post(task);//lbs位置更新使用低优先级
    }

    public void feedback(int uid, String mobile, String msg) {
        FeedbackCommitTask task = new FeedbackCommitTask(this, uid, mobile, msg);
        ProtoLPWorker.getInstance().post(task);
    }

    /**
     * Group creation is queued on ProtoWorker while deleting, leaving, extending and updating
     * groups go to ProtoLPWorker; all location-authorization settings are forwarded unchanged.
     */
    public void createGroup(int myuid, int auth, String name, int[] members,
                            boolean lbs_isauth, int lbs_auth_radius,
                            int lbs_auth_distance, String tags, String intro, String icon) {
        GrpCreateTask task = new GrpCreateTask(this, myuid, auth, name, members,
            lbs_isauth, lbs_auth_radius, lbs_auth_distance, tags, intro, icon);
        ProtoWorker.getInstance().post(task);
    }

    public void deleteGroup(int myuid, long gid) {
        GrpDeleteTask task = new GrpDeleteTask(this, myuid, gid);
        ProtoLPWorker.getInstance().post(task);
    }

    public void setGroupExtend(int myuid, long gid, String tags, String intro, String icon) {
        GrpExtendSetTask task = new GrpExtendSetTask(this, myuid, gid, tags, intro, icon);
        ProtoLPWorker.getInstance().post(task);
    }

    public void queryGInfo(int myuid, long gid) {
        GrpGetTask task = new GrpGetTask(this, myuid, gid);
        ProtoWorker.getInstance().post(task);
    }

    /**
     * Takes only the group id list, with no caller uid, and queues a single QueryGInfosTask for
     * all of them.
     */
    public void queryGInfos(ArrayList<Long> groups) {
        QueryGInfosTask task = new QueryGInfosTask(this, groups);
        ProtoWorker.getInstance().post(task);
    }

    /**
     * Renaming and member changes are sent in one GrpSetTask, with the add and del arrays passed
     * as given.
     */
    public void updateGInfo(int myuid, long gid, String gname, int[] add, int[] del) {
        GrpSetTask task = new GrpSetTask(this, myuid, gid, gname, add, del);
        ProtoLPWorker.getInstance().post(task);
    }

    public void leaveGroup(int myuid, long gid) {
        GrpLeaveTask task = new GrpLeaveTask(this, myuid, gid);
        ProtoLPWorker.getInstance().post(task);
    }

    /**
     * The save flag is forwarded as is, so the same method both saves and unsaves a group.
     */
    public void saveGroup(long gid, int myuid, boolean save) {
        GroupSaveTask task = new GroupSaveTask(this, gid, myuid, save);
        ProtoLPWorker.getInstance().post(task);
    }

    /**
     * The method receives gid before myuid, but the task constructor takes myuid before gid, so
     * the order is swapped here; keep this in mind when changing either signature.
     */
    public void setGroupAuth(long gid, int myuid, int auth) {
        GrpSetAuthTask task = new GrpSetAuthTask(this, myuid, gid, auth);
        ProtoWorker.getInstance().post(task);
    }

    /**
     * Search uses float coordinates and a page number, unlike the double coordinates used by the
     * location and map methods.
     */
    public void searchGroup(float lat, float lng, String tags, int page) {
        GrpSearchTask task = new GrpSearchTask(this, lat, lng, tags, page);
        ProtoWorker.getInstance().post(task);
    }

    public void joinGroup(long gid, int myuid) {
        GrpJoinTask task = new GrpJoinTask(this, gid, myuid);
        ProtoLPWorker.getInstance().post(task);
    }

    public void sendJoinGroupReq(int uid, long gid, String adminNick, String text, String gName) {
        SendJoinGroupReqTask task = new SendJoinGroupReqTask(this, uid, gid, adminNick, text, gName);
        ProtoWorker.getInstance().post(task);
    }

    public void sendJoinGroupRes(int res, int uid, int gid, long msgID) {
        SendJoinGroupResTask task = new SendJoinGroupResTask(this, res, uid, gid, msgID);
        ProtoWorker.getInstance().post(task);
    }

    /**
     * Unpacks the sequence, type, url and urlParams fields of req into a new HttpRetryTask, so req
     * must be non-null; the caller's delay controls when the retry runs on the low-priority queue.
     */
    public void httpRetry(ProtoHttpRetry req, int delay) {
        HttpRetryTask task = new HttpRetryTask(this, req.sequence, req.type, req.url, req.urlParams);
        ProtoLPWorker.getInstance().post(task, delay);
    }

    public void bindMobile(int uid, String bindinfo, String symbol) {
        BindMobileTask task = new BindMobileTask(this, uid, bindinfo, symbol);
        ProtoWorker.getInstance().post(task);
    }

    public void unbindMobile(int myuid, String bindinfo) {
        UnbindMobileTask task = new UnbindMobileTask(this, myuid, bindinfo);
        ProtoWorker.getInstance().post(task);
    }


    /**
     * Checks a mobile against a device id and takes no uid, so it can be called before any user id
     * is known.
     */
    public void checkBindMobile(String mobile, String udid) {
        BindCheckTask task = new BindCheckTask(this, mobile, udid);
        ProtoWorker.getInstance().post(task);
    }

    public void setRemark(int myuid, int uid, String remark) {
        SetRemarkTask task = new SetRemarkTask(this, myuid, uid, remark);
        ProtoWorker.getInstance().post(task);
    }

    /**
     * StatisticsTask is built from device and app fields alone and gets no reference to this
     * manager.
     */
    public void sendRegistryStat(String model, String appVer, String appName,
            String os, int osType, String sdkVer, String udid) {
        StatisticsTask task = new StatisticsTask(model, appVer, appName, os, osType, sdkVer, udid);
        ProtoWorker.getInstance().post(task);
    }

    public void getBulletin(int peer, int groupType, int lang) {
        GetBulletinTask task = new GetBulletinTask(this, peer, groupType, lang);
        ProtoLPWorker.getInstance().post(task);
    }

    /**
     * The bulletin info object and the target path go to the task together; the download runs on
     * the low-priority queue.
     */
    public void downloadBulletin(ProtoBulletinInfo bLinfo, String filePath) {
        DownloadBulletinContentTask task = new DownloadBulletinContentTask(this, bLinfo, filePath);
        ProtoLPWorker.getInstance().post(task);
    }

    /**
     * Carries the message metadata (peer, length, times, read flag, id) along with the URLs, so
     * the task has it when the file arrives.
     */
    public void downloadVoiceMail(String url, String imgUrl, int peer, int timeLen, long time, long distTime, int isRead, long id, String filePath) {
        DownloadVoiceMailTask task = new DownloadVoiceMailTask(this, url, imgUrl, peer, timeLen, time, distTime, isRead, id, filePath);
        ProtoLPWorker.getInstance().post(task);
    }

    /**
     * Same as downloadVoiceMail with an extra group id before the peer.
     */
    public void downloadGVoiceMail(String url, String imgUrl, long gid, int peer, int timeLen, long time, long distTime, int isRead, long id, String filePath) {
        DownloadGVoiceMailTask task = new DownloadGVoiceMailTask(this, url, imgUrl, gid, peer, timeLen, time, distTime, isRead, id, filePath);
        ProtoLPWorker.getInstance().post(task);
    }

    public void downloadIMPicture(String pic, String thumbPic, int peer, long time, long distTime, int isRead, long id, String filePath) {
        DownloadIMPictureTask task = new DownloadIMPictureTask(this, pic, thumbPic, peer, time, distTime, isRead, id, filePath);
        ProtoLPWorker.getInstance().post(task);
    }

    public void downloadIMGroupPic(String pic, String thumbPic, long gid, int peer, long time, long distTime, int isRead, long id, String filePath) {
        DownloadIMGroupPicTask task = new DownloadIMGroupPicTask(this, pic, thumbPic, gid, peer, time, distTime, isRead, id, filePath);
        ProtoLPWorker.getInstance().post(task);
    }

    /**
     * The parameters arrive as (filePath, picName) but the task takes them as (picName, filePath),
     * so the order is swapped here.
     */
    public void downloadIMBigPic(String filePath, String picName) {
        DownloadIMBigPictureTask task = new DownloadIMBigPictureTask(this, picName, filePath);
        ProtoLPWorker.getInstance().post(task);
    }

    /**
     * The single-id and list overloads of each voice-mail notify method build the same task class
     * and queue it on ProtoWorker.
     */
    public void notifyVoiceMailStatus(long id, int myuid) {
        NotifyVoiceMailStatusTask task = new NotifyVoiceMailStatusTask(this, id, myuid);
        ProtoWorker.getInstance().post(task);
    }

    public void notifyVoiceMailStatus(ArrayList<Long> ids, int myuid) {
        NotifyVoiceMailStatusTask task = new NotifyVoiceMailStatusTask(this, ids, myuid);
        ProtoWorker.getInstance().post(task);
    }

    /**
     * Here the method takes id before myuid, but NotifyVMailRemoveTask is built with myuid first;
     * the group remove overloads swap the same way, while the status tasks keep the id first.
     */
    public void notifyVoiceMailRemove(long id, int myuid) {
        NotifyVMailRemoveTask task = new NotifyVMailRemoveTask(this, myuid, id);
        ProtoWorker.getInstance().post(task);
    }

    public void notifyVoiceMailRemove(ArrayList<Long> ids, int myuid) {
        NotifyVMailRemoveTask task = new NotifyVMailRemoveTask(this, myuid, ids);
        ProtoWorker.getInstance().post(task);
    }

    public void notifyGVMailStatus(long id, int myuid) {
        NotifyGVMailStatusTask task = new NotifyGVMailStatusTask(this, id, myuid);
        ProtoWorker.getInstance().post(task);
    }

    public void notifyGVMailStatus(ArrayList<Long> ids, int myuid) {
        NotifyGVMailStatusTask task = new NotifyGVMailStatusTask(this, ids, myuid);
        ProtoWorker.getInstance().post(task);
    }

    public void notifyGVMailRemove(long id, int myuid) {
        NotifyGVMailRemoveTask task = new NotifyGVMailRemoveTask(this, myuid, id);
        ProtoWorker.getInstance().post(task);
    }

    public void notifyGVMailRemove(ArrayList<Long> ids, int myuid) {
        NotifyGVMailRemoveTask task = new NotifyGVMailRemoveTask(this, myuid, ids);
        ProtoWorker.getInstance().post(task);
    }

    public void getRingList() {
        RingGetListTask task = new RingGetListTask(this);
        ProtoLPWorker.getInstance().post(task);
    }

    /**
     * Ring id, source URL and target path are passed straight to RingGetTask.
     */
    public void downloadRing(int ringId, String ringURL, String filePath) {
        RingGetTask task = new RingGetTask(this, ringId, ringURL, filePath);
        ProtoLPWorker.getInstance().post(task);
    }

    /**
     * Tasks built with this manager can use this getter to reach the SDK passed to the
     * constructor.
     */
    public HttpSDK getSDK() {
        return mSDK;
    }

    /**
     * The cookie is forwarded with the new password, so the caller must supply a current session
     * value.
     */
    public void changePassword(int uid, String newPassword, String cookie) {
        ChangePasswordTask task = new ChangePasswordTask(this, uid, newPassword, cookie);
        ProtoWorker.getInstance().post(task);
    }

    public void photoWallSet(ProtoImageInfo imageInfo, String file) {
        PhotoWallSetTask task = new PhotoWallSetTask(this, imageInfo, file);
        ProtoWorker.getInstance().post(task);
    }

    public void photoWallDelete(ProtoImageInfo image) {
        PhotoWallDelTask task = new PhotoWallDelTask(this, image);
        ProtoWorker.getInstance().post(task);
    }

    public void photoWallSetPortrait(ProtoImageInfo image) {
        PhotoWallSetPortraitTask task = new PhotoWallSetPortraitTask(this, image);
        ProtoWorker.getInstance().post(task);
    }

    /**
     * User and group photo-wall queries share PhotoWallQueryTask; this one passes the uid list and
     * null for groups, and gPhotoWallQuery does the reverse.
     */
    public void photoWallQuery(ArrayList<Integer> user, int delay) {
        PhotoWallQueryTask task = new PhotoWallQueryTask(this, user, null);
        ProtoWorker.getInstance().post(task, delay);
    }

    public void gPhotoWallQuery(ArrayList<Long> groups, int delay) {
        PhotoWallQueryTask task = new PhotoWallQueryTask(this, null, groups);
        ProtoWorker.getInstance().post(task, delay);
    }

    /**
     * Synchronized on this manager, but the lock only covers building and queuing the task, not
     * the request, and it does not exclude the unsynchronized methods.
     */
    public synchronized void photoWallGetPortraits(int uid, ArrayList<Integer> portraitList) {
        PhotoWallGetPortraitTask task = new PhotoWallGetPortraitTask(this, uid, portraitList, null);
        ProtoWorker.getInstance().post(task);
    }

    /**
     * Mirrors photoWallGetPortraits with null for the user list and the group id list in the last
     * slot.
     */
    public synchronized void photoWallGetGPortraits(int uid, ArrayList<Long> portraitList) {
        PhotoWallGetPortraitTask task = new PhotoWallGetPortraitTask(this, uid, null, portraitList);
        ProtoWorker.getInstance().post(task);
    }

    /**
     * The caller's own ProtoUInfo and the filter flags are forwarded together with the wanted
     * count.
     */
    public synchronized void queryCityUsers(int sex, int hasWeibo, int hasPortrait, int isOnline, ProtoUInfo myInfo, int count){
        QueryCityUserTask task = new QueryCityUserTask(this, sex, hasWeibo, hasPortrait, isOnline, myInfo, count);
        ProtoWorker.getInstance().post(task);
    }

    public synchronized void queryWeiboFriends(String passport, int type, boolean fans, boolean homeTimeline) {
        QueryWeiboFriendsTask task = new QueryWeiboFriendsTask(this, passport, type, fans, homeTimeline);
        ProtoWorker.getInstance().post(task);
    }

    /**
     * Builds the task inline and queues it at once; name, address and phone are not checked here.
     */
    public synchronized void lbzCreate(int lid, double lat, double lng, String name, String addr, String phone) {
        ProtoWorker.getInstance().post(new LbzCreateTask(this, lid, lat, lng, name, addr, phone));
    }

    /**
     * Only the coordinates are passed to LbzSearchTask.
     */
    public synchronized void lbzSearch(int uid, double lat, double lng) {
        ProtoWorker.getInstance().post(new LbzSearchTask(this, lat, lng));
    }

    public synchronized void lbzGet(int lid) {

    }

    /**
     * Queued on ProtoWorker.
     */
    public synchronized void clearCityUserMessage(int uid){
        ClearCityUserMessageTask task = new ClearCityUserMessageTask(this, uid);
        ProtoWorker.getInstance().post(task);
    }

}
