/*
 * Uploads one local image file as a photo-wall entry, for either a single user or a group, and
 * reports the outcome through the SDK listener's onPhotoWallSetRes. run checks that the local path
 * exists and passes the file to uploadFile. uploadFile picks the owner form from the uid and gid
 * fields, posts a multipart request, and turns the JSON reply into a result code and a
 * server-assigned id. Every failure path reports code 1 with the info unchanged.
 */
package com.lorneza.http.task;

import com.lorneza.http.HttpMgr;
import com.github.kevinsawicki.http.HttpRequest;
import com.lorneza.http.util.JSONObjectWrapper;
import com.lorneza.protobase.ProtoImageInfo;
import com.lorneza.protobase.ProtoLog;
import com.lorneza.protobase.ProtoMyInfo;

import java.io.File;

public class PhotoWallSetTask extends HttpBaseTask{

	private HttpMgr  mHttpMgr							= null;
	private ProtoImageInfo  mInfo                        = null;
	private String		mLocal							= null;
	
	public PhotoWallSetTask(HttpMgr httpMgr, ProtoImageInfo info, String local) {
		super("PhotoWallSetTask");
		mHttpMgr   = httpMgr;
		mInfo	   = info;
		mLocal     = local;
	}

	@Override
	public void run() {
		ProtoLog.log("PhotoWallSetTask.run,filename=" + mInfo.fileName + ",id=" + mInfo.id);
		
		File f = new File(mLocal);
		if (f.exists()) {
			uploadFile(f);
		} else {
			// No request is made when the path is missing, but the caller still gets code 1.
			mHttpMgr.getSDK().getListener().onPhotoWallSetRes(1, mInfo);
			ProtoLog.error("PhotoWallSetTask.run, file not exist=" + mLocal);
		}
	}
	
	private void uploadFile(File bigImageFile) {
		ProtoLog.log("PhotoWallSetTask.uploadFile, file=" + bigImageFile.getAbsolutePath());
		
		try {
			// keepAlive is a static HttpRequest setting, so it also affects other requests in the
			// process.
			HttpRequest.keepAlive(true);
			
			String result = "";
			// Exactly one of uid and gid must be nonzero: uid alone means a personal upload, gid
			// alone means a group upload, and both zero or both set fall to the failure branch.
			if(mInfo.uid != 0 && mInfo.gid == 0) { //个人
				result = HttpRequest.post("http://photos.gallery.example/photowall_upload.php")
						.readTimeout(10 * 1000)
						.connectTimeout(5 * 1000)
						.part("u"    ,Integer.toString(mInfo.uid))
						.part("id"   ,Integer.toString(mInfo.id))
						.part("pt"   ,Integer.toString(mInfo.isPortrait))
						.part("cts"  ,Long.toString(mInfo.creatTs))
						.part("mts"  ,Long.toString(mInfo.modifyTs))
						.part("file" ,mLocal, "application/octet-stream", "")   // body part with a file
						.send(bigImageFile)
						.body();
			} else if(mInfo.uid == 0 && mInfo.gid != 0) { //群
				// Group uploads send the group id plus the signed-in user's uid from ProtoMyInfo,
				// because mInfo.uid is zero on this path.
				result = HttpRequest.post("http://photos.gallery.example/photowall_upload.php")
						.readTimeout(10 * 1000)
						.connectTimeout(5 * 1000)
						.part("g"    ,Long.toString(mInfo.gid))
						.part("u"    ,Integer.toString(ProtoMyInfo.getInstance().getUid()))
						.part("id"   ,Integer.toString(mInfo.id))
						.part("pt"   ,Integer.toString(mInfo.isPortrait))
						.part("cts"  ,Long.toString(mInfo.creatTs))
						.part("mts"  ,Long.toString(mInfo.modifyTs))
						.part("file" ,mLocal, "application/octet-stream", "")   // body part with a file
						.send(bigImageFile)
						.body();
			}
			else {
				mHttpMgr.getSDK().getListener().onPhotoWallSetRes(1, mInfo);
				ProtoLog.error("PhotoWallSetTask.uploadFile, uid=" + mInfo.uid + ",gid=" + mInfo.gid);
				return;
			}
			ProtoLog.log("PhotoWallSetTask.run, result=" + result);
			
			JSONObjectWrapper jsonObj = new JSONObjectWrapper(result);
			int rescode = jsonObj.getInt("rescode");
			// A server result of 200 is mapped to the listener's success code 0, and any other
			// rescode passes through unchanged, e.g. 200 becomes 0 while 500 stays 500.
			if(rescode == 200) {
				rescode = 0; //ok
			}
			// The info object is updated in place with the server's new id before the callback, so
			// the listener sees the id the server stored.
			mInfo.id = jsonObj.getInt("newid");
			mHttpMgr.getSDK().getListener().onPhotoWallSetRes(rescode, mInfo);
			
		} catch (Exception e) {
			// Network errors and unreadable or incomplete JSON all end here as code 1.
			mHttpMgr.getSDK().getListener().onPhotoWallSetRes(1, mInfo);
			ProtoLog.error("PhotoWallSetTask.uploadFile, ex=" + e.getMessage());
		}
	}
	
}
