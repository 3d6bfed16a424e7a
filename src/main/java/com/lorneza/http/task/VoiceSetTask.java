/*
 * Uploads a local audio file with the user id as a multipart POST. The SDK listener, reached
 * through HttpMgr, gets 0 for success, the server's own code otherwise, or 1 when anything throws.
 */
package com.lorneza.http.task;

import com.lorneza.http.HttpMgr;
import com.github.kevinsawicki.http.HttpRequest;
import com.lorneza.http.util.JSONObjectWrapper;
import com.lorneza.protobase.ProtoLog;

import java.io.File;

public class VoiceSetTask extends HttpBaseTask{

	private HttpMgr mHttpMgr = null;
	private int mUid = 0;
	private String mLocal = null;
	
	public VoiceSetTask(HttpMgr mgr, int uid, String local){
		super("VoiceSetTask");
		mHttpMgr = mgr;
		mUid = uid;
		mLocal = local;
	}
	
	@Override
	public void run(){
		ProtoLog.log("VoiceSetTask.run, local=" + mLocal);
		try {	
			HttpRequest.keepAlive(true);

			// The read timeout is twice the connect timeout to leave time for the upload, and the
			// local path doubles as the file part's name.
			String resultTxt = HttpRequest.post("http://uvoice.service.example/vcintroset.php")
						.readTimeout(10000)    
						.connectTimeout(5000)
						.part("u", Integer.toString(mUid))
						.part("file", mLocal, "application/octet-stream", "")
						.send(new File(mLocal)).body();				
			
			ProtoLog.log("VoiceSetTask.run, result=" + resultTxt);
			JSONObjectWrapper jsonrsp = new JSONObjectWrapper(resultTxt);
			int rescode = jsonrsp.getInt("rescode");
			// Both 200 and 0 map to 0; a reply with no rescode also reads as 0 through the wrapper
			// and so counts as success.
			if (rescode == 200 || rescode == 0){
				rescode = 0;
			}
			mHttpMgr.getSDK().getListener().onUploadVoiceRes(rescode);
		} catch (Exception e) {
			mHttpMgr.getSDK().getListener().onUploadVoiceRes(1);	
			ProtoLog.error("VoiceSetTask.uploadFile, ex=" + e.getMessage());
		}
	}
}
