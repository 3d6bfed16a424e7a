package com.lorneza.login;

import com.lorneza.activity.BaseActivity;
import com.lorneza.activity.UIService;
import com.lorneza.app.TopcallApplication;
import com.lorneza.call.CallService;
import com.lorneza.db.DBService;
import com.lorneza.download.FileDownloadService;
import com.lorneza.http.HttpSDK;
import com.lorneza.im.IMPictureService;
import com.lorneza.login.util.NetMonitor;
import com.lorneza.msg.GrpMsgInfo;
import com.lorneza.msg.MsgInfo;
import com.lorneza.msg.MsgLogService;
import com.lorneza.notify.NotifyHelper;
import com.lorneza.notify.NotifyService;
import com.lorneza.protobase.ProtoGInfo;
import com.lorneza.protobase.ProtoLog;
import com.lorneza.protobase.ProtoMyInfo;
import com.lorneza.sound.SoundService;
import com.lorneza.ui.task.UIPlayDownoladGVMailTask;
import com.lorneza.util.DisplayHelper;
import com.lorneza.util.GroupHelper;
import com.lorneza.util.PhoneHelper;
import com.lorneza.util.TimeHelper;
import com.lorneza.voicemail.VoiceMailService;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.UUID;

public class LoginService implements HttpSDK.IHttpListener {

	private HttpSDK mHttpSDK = null;
	private String  mVMRecvPath = "";
	
	private HashMap<Long, Short> mOffLineMsgMap = new HashMap<Long, Short>();
	private boolean mHadOffLineMsgRing = false;

	/**
	 * Returns true only when folder + filename, once resolved, lies under folder. Null or empty
	 * input and any IOException give false. Example: folder "/data/vm/" with filename "../x.amr"
	 * resolves to "/data/x.amr" and is rejected.
	 */
	private static boolean isInsideFolder(String folder, String filename) {
		if ((folder == null) || (filename == null) || filename.isEmpty()) {
			return false;
		}
		try {
			File base = new File(folder.isEmpty() ? "." : folder).getCanonicalFile();
			// folder and filename are joined with no separator added, so folder must already end
			// in one.
			File target = new File(folder + filename).getCanonicalFile();
			String basePath = base.getPath();
			// The trailing separator keeps "/data/vm" from matching a sibling such as
			// "/data/vmOther/x". It also makes a filename that resolves to the folder itself fail.
			if (!basePath.endsWith(File.separator)) {
				basePath = basePath + File.separator;
			}
			return target.getPath().startsWith(basePath);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Stores an incoming group voice mail. If the file is already on disk, the record is stored as
	 * finished. Otherwise the record is stored as pending and a download is queued unless the
	 * message is old. Messages from the current user are ignored.
	 */
	public synchronized void onGroupVMail(int uid, long gid, long vid, int size, int duration,
			long sstamp, long lstamp, String filename, String nick, String tx) {
		ProtoLog.log("LoginService.onGroupVMail, uid=" + uid + ", gid=" + gid + ", vid=" + vid + ", size=" + size + ", filename=" + filename );
		if (uid == ProtoMyInfo.getInstance().getUid()) {
			/*
			 * if sender is myself, do nothing
			 */
			ProtoLog.error("LoginService.onGroupVMail, sender is myself, uid=" + uid);
			return;
		}
		
		/*
		 * check user in local or group exists yet
		 */
		ProtoGInfo ginfo = DBService.getInstance().getGroupTable().getGroup(gid);
		if ((ginfo == null) || GroupHelper.isGroupMember(ginfo.ulist, ProtoMyInfo.getInstance().getUid(), ginfo.relation)) {
			ProtoLog.log("LoginService.onGroupVMail, recv vmail from unknow group, gid=" + gid);
			// The group query does not stop processing; the message is still handled below.
			queryGInfo(gid);
		}
		
		/*
		 * if file is large then 3M, do not receive
		 */
		if (size > (3*1024*1024)) {
			ProtoLog.error("LoginService.onGroupVMail, vm file too large, size =" + size);
			return;
		}
		
		/*
		 * check the file exists or not
		 */
		mVMRecvPath = VoiceMailService.getInstance().getRecvFolder();
		// The file name is checked before any path is built from it, so nothing outside the
		// receive folder is checked, stored or downloaded.
		if (!isInsideFolder(mVMRecvPath, filename)) {
			ProtoLog.error("LoginService.onGroupVMail, invalid filename=" + filename);
			return;
		}
		String file = mVMRecvPath + filename;
		File  fileDir = new File(file);
		
		GrpMsgInfo vm = null;
		
		if (fileDir.exists()) {
			vm = new GrpMsgInfo();
			
			vm.type = 0;			// 0 voice mail
			vm.gid = gid;           // group id
			vm.sender = uid;        // user id
			vm.dir = 1;             // in
			vm.duration = duration; // duration
			vm.file = file;         // file
			vm.size = size;         // size
			vm.sstamp = sstamp;     // start stamp
			vm.lstamp = lstamp;     // last stamp
			vm.status = 11;         // status
			vm.vid = vid;           // vmail id
			vm.fileStatus = 12;     // file status
			vm.read = 3;            // read status
			vm.tx = tx;
			vm.uuid = UUID.randomUUID().toString();
			
			MsgLogService.getInstance().addGrpMsg(vm);
			
			ProtoLog.log("LoginService.onGroupVMail, local file is exists, file=" + mVMRecvPath + filename);
		} else {
			/*
			 * local is not exists, need download
			 */
			vm = new GrpMsgInfo();
			vm.type = 0;              // 0 voice mail
			vm.gid = gid;             // group id
			vm.sender = uid;          // user id
			vm.dir = 1;               // in
			vm.duration = duration;   // duration
			vm.file = mVMRecvPath + filename;           // file
			vm.size = size;           // size
			vm.sstamp = sstamp;       // start stamp
			vm.lstamp = lstamp;       // last stamp
			vm.status = 10;           // status
			vm.vid = vid;             // vmail id
			vm.fileStatus = 10;       // file status
			vm.read = 1;              // read status
			vm.tx = tx;
			vm.uuid = UUID.randomUUID().toString();
			
			// The record is stored before the download is queued, because the result handler looks
			// it up by gid and file.
			VoiceMailService.getInstance().addGroupLogImItem(vm);
			MsgLogService.getInstance().addGrpMsg(vm);
			
			// When the network check returns 1, no notice is raised here; onDownloadGVoiceMailRes
			// raises it once the download succeeds.
			if( NetMonitor.detectNetwork( TopcallApplication.context() ) != 1 ) {
				setGrpNotify( ginfo, gid, vid, uid );
			}
			
			/*
			 * check is old message or new
			 */
			boolean rc = VoiceMailService.getInstance().isOldMsg(vm.sstamp);
			if (!rc) {
				FileDownloadService.getInstance().add(1, 1, vm.sender, vm.vid, vm.sstamp, vm.gid, vm);
				FileDownloadService.getInstance().start();
			}
		}
	}

	/**
	 * Same flow as onGroupVMail, but for group pictures. It uses the picture folder, type 1 and no
	 * tx. The same 3 MB limit applies.
	 */
	public synchronized void onGrpMsgPicNotify(int uid, long gid, long vid, int size, int duration,
			long sstamp, long lstamp, String filename, String nick, short type) {
		ProtoLog.log("LoginService.onGrpMsgPicNotify, uid=" + uid + ", gid=" + gid + ", vid=" + vid + ", size=" + size + ", filename=" + filename );
		if (uid == ProtoMyInfo.getInstance().getUid()) {
			/*
			 * if sender is myself, do nothing
			 */
			ProtoLog.error("LoginService.onGrpMsgPicNotify, sender is myself, uid=" + uid);
			return;
		}
		
		/*
		 * check user in local or group exists yet
		 */
		ProtoGInfo ginfo = DBService.getInstance().getGroupTable().getGroup(gid);
		if ((ginfo == null) || GroupHelper.isGroupMember(ginfo.ulist, ProtoMyInfo.getInstance().getUid(), ginfo.relation)) {
			ProtoLog.log("LoginService.onGrpMsgPicNotify, recv vmail from unknow group, gid=" + gid);
			queryGInfo(gid);
		}
		
		/*
		 * if file is large then 3M, do not receive
		 */
		if (size > (3*1024*1024)) {
			ProtoLog.error("LoginService.onGrpMsgPicNotify, vm file too large, size =" + size);
			return;
		}
		
		/*
		 * check the file exists or not
		 */

		String recvPath = IMPictureService.getInstance().getPictureFolder(false);
		if (!isInsideFolder(recvPath, filename)) {
			ProtoLog.error("LoginService.onGrpMsgPicNotify, invalid filename=" + filename);
			return;
		}
		String file = recvPath + filename;
		File  fileDir = new File(file);
		GrpMsgInfo vm = null;
		if (fileDir.exists()) {
			vm = new GrpMsgInfo();
			vm.type = 1;			// 1 picture
			vm.gid = gid;           // group id
			vm.sender = uid;        // user id
			vm.dir = 1;             // in
			vm.duration = duration; // duration
			vm.file = recvPath + filename;         // file
			vm.size = size;         // size
			vm.sstamp = sstamp;     // start stamp
			vm.lstamp = lstamp;     // last stamp
			vm.status = 11;         // status
			vm.vid = vid;           // picture id
			vm.fileStatus = 12;     // file status
			vm.read = 3;            // read status
			vm.uuid = UUID.randomUUID().toString();

			MsgLogService.getInstance().addGrpMsg(vm);

			ProtoLog.log("LoginService.onGrpImMsg, local file is exists, file=" + recvPath + filename);
		} else {
			/*
			 * local is not exists, need download
			 */
			vm = new GrpMsgInfo();

			vm.type = 1;              // 1 picture
			vm.gid = gid;             // group id
			vm.sender = uid;          // user id
			vm.dir = 1;               // in
			vm.duration = duration;   // duration
			vm.file = recvPath + filename;           // file
			vm.size = size;           // size
			vm.sstamp = sstamp;       // start stamp
			vm.lstamp = lstamp;       // last stamp
			vm.status = 10;           // status
			vm.vid = vid;             // picture id
			vm.fileStatus = 10; // file status
			vm.read = 1;              // read status
			vm.uuid = UUID.randomUUID().toString();

			VoiceMailService.getInstance().addGroupLogImItem(vm);
            MsgLogService.getInstance().addGrpMsg(vm);
			
			if( NetMonitor.detectNetwork( TopcallApplication.context() ) != 1 ) {
				setGrpNotify( ginfo, gid, vid, uid );
			}
			
			/*
			 * check is old message or new
			 */
			boolean rc = VoiceMailService.getInstance().isOldMsg(vm.sstamp);
			if (!rc) {
				FileDownloadService.getInstance().add(3, 1, 0, vid, sstamp, gid, vm);
				FileDownloadService.getInstance().start();
			}
		}
	}
	
	/**
	 * Starts the download of a group voice mail and marks its record with fileStatus 13. Any
	 * exception while starting is only logged, and the record is still updated below.
	 */
	public synchronized void downloadGVMail(long gid, int peer, long vid, int duration, int size, int type, int dir, long sstamp, long lstamp, String file) {
		try {
			ProtoLog.log("LoginService.downloadGVMail, vid=" + vid + ", file=" + file);

			String tmpFolder = VoiceMailService.getInstance().getTempFolder();

			/*
			 * download
			 */
			String folder = file.substring(0, file.lastIndexOf("/") + 1);
			String filename = file.substring(file.lastIndexOf("/") + 1);
			mHttpSDK.downloadGVoiceMail(filename, folder, gid, peer, duration, sstamp, lstamp, size, vid, tmpFolder);
		} catch (Exception e) {
			ProtoLog.error("LoginService.downloadVoiceMail, e="+e.getMessage());
		}
		
		GrpMsgInfo info = MsgLogService.getInstance().getGrpMsgInfo(gid, file);
		if(info == null){
			info = new GrpMsgInfo();
			info.gid = gid;             	// group id
			info.sender = peer;          	// user id
			info.vid  = vid;      		    // vmail id
			info.duration = duration;   	// duration
			info.file = file;      		   // file
			info.lstamp = lstamp;     	   // last stamp
			info.sstamp = sstamp;           // start stamp
			info.size = size;         	   // size
			info.dir  = dir;       // direction
			info.read = 1;                  // read status
		}
		info.fileStatus = 13;
		
		// Only type 3 takes its status from the direction. Every other type is set to 10.
		if( type != 3 )
			info.status = 10;
		else {
			if (info.dir == 1) {
				info.status = 2;
			} else {
				info.status = 11;
			}
		}
		
		VoiceMailService.getInstance().updateGroupLogImItem(info);
		MsgLogService.getInstance().addGrpMsg(info);
	}

    /**
     * Handles the result of a group voice mail download. res 12 is treated as success. On success
     * the temporary file is moved to its final path and then deleted.
     */
    @Override
    public synchronized void onDownloadGVoiceMailRes(int res, long gid, int uid, String file, int duration,
                                         long sstamp, long lstamp, int size, long vid, String tmpFile) {
        if((file == null) || file.isEmpty()) {
            ProtoLog.error("LoginService.onDownloadGVoiceMailRes, file is null");
            return;
        }

        // If no record is found, one is rebuilt from the response. The direction comes from
        // whether uid is the current user.
        GrpMsgInfo info = MsgLogService.getInstance().getGrpMsgInfo(gid, file);
        if(info == null){
            ProtoLog.log("LoginService.onDownloadGVoiceMailRes, voice mail info is null");

            info = new GrpMsgInfo();
            info.gid = gid;             		// group id
            info.sender = uid;          		// user id
            if(info.sender != ProtoMyInfo.getInstance().getUid()){
                info.dir = 1;
            } else {
                info.dir = 2;
                /*
                 * if sender is myself, not possible
                 */
                ProtoLog.error("LoginService.onDownloadGVoiceMailRes, download send VMail, but no data in db, vid=" + vid + ", file=" + file);
            }
            info.file = file;      				// file
            info.size = size;         			// size
            info.duration = duration;   		// duration
            info.sstamp = sstamp;           	// start stamp
            info.lstamp = lstamp;     	      	// last stamp
            info.vid  = vid;      		      	// vmail id
            info.fileStatus = res;
            info.status = 10;
        }

        // On results other than 12 the record keeps its previous status.
        int status = info.status;

        /*
         * success
         */
        if (res == 12) {
            if(info.dir == 1){
                status = 11;
            } else {
                status = 2;
            }

            VoiceMailService.getInstance().moveFile(tmpFile, file);
            VoiceMailService.getInstance().deleteFile(tmpFile);
        }

        info.status = status;
        info.fileStatus = res;
        
        ProtoLog.log("LoginService.onDownloadGVoiceMailRes, res=" + res + ", vid=" + vid + ", file=" + file);

        ProtoGInfo ginfo = DBService.getInstance().getGroupTable().getGroup(gid);

        /*
         * if response ok, should plan a ringtone play
         */
        switch (res) {
		// Nothing is announced at midnight. That break also skips removing the vid from
		// mOffLineMsgMap.
		case 12: {
			if( TimeHelper.isMidNight() ) break;	
			// Announcements are made only when the network check returns 1. This matches the
			// notices raised in onGroupVMail for every other result.
			if(( NetMonitor.detectNetwork( TopcallApplication.context() ) == 1 ) ) {
				if( PhoneHelper.isBackground( TopcallApplication.context() ) && ( ginfo != null ) && !ginfo.isSilentNotify() ) {
					String gName = DisplayHelper.perferToGroupName( gid );
					// Among vids held in mOffLineMsgMap, only the first to arrive notifies,
					// because mHadOffLineMsgRing then holds back the rest. Vids not in the map
					// notify every time.
					if( mOffLineMsgMap.containsKey(  vid ) && !mHadOffLineMsgRing ) {
						NotifyHelper.getInstance().showGVoiceMail( uid, gid, gName );
						mHadOffLineMsgRing = true;
					} else if( !mOffLineMsgMap.containsKey(  vid ) ){
						NotifyHelper.getInstance().showGVoiceMail( uid, gid, gName );
					}
				} else if( VoiceMailService.getInstance().canPlayVMailRing( 0, gid, true ) && ( ginfo != null ) && !ginfo.isSilentNotify() ) {
					if( mOffLineMsgMap.containsKey(  vid ) && !mHadOffLineMsgRing ){
                        boolean notifyMyself = false;
                        // notifyMyself is true while an app call or a native call is active.
                        if( CallService.getInstance().isTalking() || CallService.getInstance().getNativeCallState() ) notifyMyself = true;
						SoundService.getInstance().playVMail( notifyMyself );
						mHadOffLineMsgRing = true;
					} else if( !mOffLineMsgMap.containsKey(  vid ) ) {
                        boolean notifyMyself = false;
                        if( CallService.getInstance().isTalking() || CallService.getInstance().getNativeCallState() ) notifyMyself = true;
                        SoundService.getInstance().playVMail( notifyMyself );
					}
				}

				if( ( ginfo != null ) && !ginfo.isSilentNotify() )
					NotifyService.getInstance().startNotifyTask();

				// The vid leaves the map once handled, so a later result for it is treated as an
				// ordinary message.
				if( ( mOffLineMsgMap != null )
						&& mOffLineMsgMap.containsKey(  vid ) )
					mOffLineMsgMap.remove( Long.valueOf( vid ) );
			}
		}
			break;
		default:
			break;
        }

        // 13 is the fileStatus that downloadGVMail assigns. A response carrying it is not reported
        // to FileDownloadService.
        if(res != 13){
            FileDownloadService.getInstance().onDownloadRes(res, vid);
        }

        /*
         * notify ui
         */
        UIPlayDownoladGVMailTask uiTask = new UIPlayDownoladGVMailTask(res, info.file);
        // The UI update is posted only when an activity is active; otherwise it is dropped.
        BaseActivity baseActivity = UIService.getInstance().getActiveActivity();
        if (baseActivity != null) {
            baseActivity.runOnUiThread(uiTask);
        }
    }

	/**
	 * Applies the server's answer to a sent group voice mail. A missing record is rebuilt as
	 * outgoing (dir 2) and read.
	 */
	public synchronized void onSendGVoiceMailRes(int resCode, long gid, long vid, int sender,
			String filename, int duration, int size, long sstamp, long lstamp, int fileStatus) {

		GrpMsgInfo info = MsgLogService.getInstance().getGrpMsgInfo(gid, filename);
		
		if(info == null) {
			ProtoLog.log("LoginService.onSendGVoiceMailRes, has no voice mail info, file=" + filename);
			
			info = new GrpMsgInfo();
			info.gid = gid;             	// group id
			info.vid = vid;         	// vmail id
			info.sender = sender;          	// user id
			info.dir = 2;                // direction
			info.file = filename;      		// file
			info.size = size;         	// size
			info.duration = duration;   	// duration
			info.sstamp = sstamp;           // start stamp
			info.lstamp = lstamp;     	// last stamp
			info.status = resCode;				// status
			info.fileStatus = fileStatus;
			info.read = 3;					// read status
		}
		
		// A record found under another group is left unchanged.
		if(gid != info.gid) {
			ProtoLog.error("LoginService.onSendGVoiceMailRes, gid != info.gid, gid=" + gid + ", info.gid=" + info.gid);
			return;
		}

		info.vid = vid;
		info.status = resCode;				// status
		info.fileStatus = fileStatus;
		info.read = 3;						// read status

		VoiceMailService.getInstance().updateGroupLogImItem(info);
		MsgLogService.getInstance().addGrpMsg(info);
	}


	// member response
	public void onSendPictureRes(int res, int peer, String file, int size, long sstamp,
						  long lstamp, long vid, int fileStatus) {
		MsgInfo info = MsgLogService.getInstance().getMsgInfo(peer, file);

		if(info == null){
			ProtoLog.log("LoginService.onSendPictureRes, has no voice mail info, file=" + file);
			
			info = new MsgInfo();
			info.type = 1;         // 1 picture
			info.uid = peer;           // user id
			info.dir = 2;          // out
			info.file = file;      		// file
			info.size = size;         	// size
			info.sstamp = sstamp;       // start stamp
			info.lstamp = lstamp;     	// last stamp
			info.status = res;			// status
			info.vid = vid;				// picture id
			info.fileStatus = fileStatus;
			info.read = 3;				// read status
			info.duration = 0;
		}

		if(peer == info.uid) {
			info.vid = vid;
			info.status = res;				// status
			info.fileStatus = fileStatus;
			info.read = 3;					// read status

			VoiceMailService.getInstance().updateBuddyLogImItem(info);
			MsgLogService.getInstance().addMsg(info);
		}
	}

	//group response
	public void onSendGPictureRes(int res, int sender, long gid, long vid, String file, int size,
							long sstamp, long lstamp, int fileStatus){

		GrpMsgInfo info = MsgLogService.getInstance().getGrpMsgInfo(gid, file);

		if(info == null){
			ProtoLog.log("LoginService.onSendGPictureRes, has no voice mail info, file=" + file);
			
			info = new GrpMsgInfo();
			info.type = 1;    		// 1 picture
			info.gid = gid;             	// group id
			info.vid = vid;             	// picture id
			info.sender = sender;          	// user id
			info.dir = 2;    // out
			info.file = file;      		// file
			info.size = size;         	// size
			info.duration = 0;   	// duration
			info.sstamp = sstamp;       // start stamp
			info.lstamp = lstamp;     	// last stamp
			info.status = res;				// status
			info.fileStatus = fileStatus;
			info.read = 3;					// read status
		}

		if(gid == info.gid) {
			info.vid = vid;
			info.status = res;				// status
			info.fileStatus = fileStatus;
			info.read = 3;					// read status

			VoiceMailService.getInstance().updateGroupLogImItem(info);
			MsgLogService.getInstance().addGrpMsg(info);
		}else{
			ProtoLog.error("LoginService.onSendGPictureRes, gid != info.gid, gid=" + gid + ", info.gid=" + info.gid);
		}
	}

    @Override
    public void onDownloadIMPictureRes(int res, int peer, String file, long sstamp, long lstamp, int size, long vid,
            String tmpFile) {

        if((file == null) || file.isEmpty()) {
            ProtoLog.error("LoginService.onDownloadPictureRes, file is null");
            return;
        }

        int status;

        MsgInfo info = MsgLogService.getInstance().getMsgInfo(peer, file);
        if(info == null) {
            ProtoLog.log("LoginService.onDownloadPictureRes, voice mail info is null");

            // the sender uid is the file name part before the first '-'
            String peerStr = file.substring(file.lastIndexOf("/") + 1, file.indexOf("-"));
            int peerID = Integer.parseInt(peerStr);

            info = new MsgInfo();
            info.type = 1;             // 1 picture
            // uid is taken from peer, while the direction is taken from the id parsed out of the
            // file name.
            info.uid = peer;           // user id
            if (peerID != ProtoMyInfo.getInstance().getUid()) {
                info.dir  = 1;
            } else {
                info.dir = 2;          // out
                /*
                 * if sender is myself, not possible
                 */
                ProtoLog.error("LoginService.onDownloadPictureRes, download send VMail, but no data in db, vid=" + vid + ", file=" + file);
            }
            info.file = file;      		// file
            info.size = size;         	// size
            info.duration = 0;   		// duration
            info.sstamp = sstamp;       // start stamp
            info.lstamp = lstamp;     	// last stamp
            info.vid  = vid;			// picture id
            info.fileStatus = res;
        }

        info.type = 1;
        /*
         * success
         */
        if (res == 12) {
            if(info.dir == 1){
                status = 11;
            } else {
                status = 2;
            }

            VoiceMailService.getInstance().moveFile(tmpFile, file);
            VoiceMailService.getInstance().deleteFile(tmpFile);
        } else {
            // After a failed download, incoming records return to status 10 and others get 2.
            if( info.dir == 1 ) {
                status = 10;
            } else {
                status = 2;
            }
        }

        info.status = status;
        info.fileStatus = res;

        ProtoLog.log("LoginService.onDownloadPictureRes, res=" + res + ", vid=" + vid + ", file=" + file);


        switch (res) {
            case 12: {
                if( TimeHelper.isMidNight() ) break;
                if( PhoneHelper.isBackground( TopcallApplication.context() ) ) {
                    // Uses the same once-only rule for mOffLineMsgMap as the group handler.
                    if( mOffLineMsgMap.containsKey(  vid ) && !mHadOffLineMsgRing ) {
                        NotifyHelper.getInstance().showIMPic( peer, "" );
                        mHadOffLineMsgRing = true;
                   } else if( !mOffLineMsgMap.containsKey(  vid ) ){
                        NotifyHelper.getInstance().showIMPic( peer, "" );
                   }
                } else if( VoiceMailService.getInstance().canPlayVMailRing( peer, 0L, false ) ) {
                    if( mOffLineMsgMap.containsKey(  vid ) && !mHadOffLineMsgRing ) {
                        boolean notifyMyself = false;
                        if( CallService.getInstance().isTalking() || CallService.getInstance().getNativeCallState() ) notifyMyself = true;
                        SoundService.getInstance().playVMail( notifyMyself );
                        mHadOffLineMsgRing = true;
                    } else if( !mOffLineMsgMap.containsKey(  vid ) ) {
                        boolean notifyMyself = false;
                        if( CallService.getInstance().isTalking() || CallService.getInstance().getNativeCallState() ) notifyMyself = true;
                        SoundService.getInstance().playVMail( notifyMyself );
                    }
                }

                NotifyService.getInstance().startNotifyTask();

                if( ( mOffLineMsgMap != null )
                        && mOffLineMsgMap.containsKey(  vid ) )
                    mOffLineMsgMap.remove( Long.valueOf( vid ) );
            }
                break;
            default:
                break;
        }

        // As in the group handler, a response with fileStatus 13 is not reported to
        // FileDownloadService.
        if(res != 13) {
            // notify file download service
            FileDownloadService.getInstance().onDownloadRes(res, vid);
        }
    }

}
