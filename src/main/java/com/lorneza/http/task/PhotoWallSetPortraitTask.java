/*
 * Marks one photo-wall image as the portrait of its user or group on the server and reports the
 * result through the SDK listener's onPhotoWallSetPortraitRes. The owner decides the multipart
 * fields: a user image sends u and id, and a group image sends g, the signed-in user's uid and id.
 * An image with both owner ids or neither is rejected with code 1 before any request.
 */
package com.lorneza.http.task;

import com.lorneza.http.HttpMgr;
import com.github.kevinsawicki.http.HttpRequest;
import com.lorneza.http.util.JSONObjectWrapper;
import com.lorneza.protobase.ProtoImageInfo;
import com.lorneza.protobase.ProtoLog;
import com.lorneza.protobase.ProtoMyInfo;

public class PhotoWallSetPortraitTask extends HttpBaseTask {

	private HttpMgr mHttpMgr = null;
	private ProtoImageInfo mInfo;
	
	public PhotoWallSetPortraitTask(HttpMgr mgr, ProtoImageInfo info) {
		super("PhotoWallSetPortraitTask");
		this.mHttpMgr = mgr;
		this.mInfo = info;
	}
	
	@Override
	public void run() {
		String body = null;
		// mInfo must be non-null, since it is read here outside the try.
		ProtoLog.log("PhotoWallSetPortraitTask.run,filename=" + mInfo.fileName + ",id=" + mInfo.id);
		try{
			HttpRequest.keepAlive(true);
			if(mInfo.uid != 0 && mInfo.gid == 0) {
				// Reading the reply may take up to 10 seconds, twice the 5-second connect limit.
				body = HttpRequest.post("http://photowall.example/photowall_portait.php")
							.readTimeout(10000)
							.connectTimeout(5000)
							.part("u", Integer.toString(mInfo.uid))
							.part("id",Integer.toString(mInfo.id))
							.body();
			} else if (mInfo.uid == 0 && mInfo.gid != 0) {
				body = HttpRequest.post("http://photowall.example/photowall_portait.php")
						.readTimeout(10000)
						.connectTimeout(5000)
						.part("g", Long.toString(mInfo.gid))
						.part("u", Integer.toString(ProtoMyInfo.getInstance().getUid()))
						.part("id",Integer.toString(mInfo.id))
						.body();
			} else {
				mHttpMgr.getSDK().getListener().onPhotoWallSetPortraitRes(1, mInfo);
				ProtoLog.error("PhotoWallSetPortraitTask.run, uid="+ mInfo.uid + ",gid=" + mInfo.gid);
				return;
			}
			
			ProtoLog.log("PhotoWallSetPortraitTask.run, result=" + body);
			JSONObjectWrapper jo = new JSONObjectWrapper(body);
			// Any rescode other than 200 reaches the listener unchanged, so callers see server
			// codes besides 0.
			int rescode = jo.getInt("rescode");
			if(rescode==200) { // 服务器返回的错误码200，本地的错误码为0
				rescode = 0;
			}
			mHttpMgr.getSDK().getListener().onPhotoWallSetPortraitRes(rescode, mInfo);

		} catch (Exception e){
			// Any exception, including a network failure or an unreadable reply, is reported as
			// code 1 with the same image info.
			mHttpMgr.getSDK().getListener().onPhotoWallSetPortraitRes(1, mInfo);
			ProtoLog.error("PhotoWallSetPortraitTask.run, ex=" + e.getMessage());
		}
	}
}
