/*
 * Builds the URL from URL_VOICE_GET and the target uid, then streams the response body straight
 * into the file at mLocal through a plain HttpURLConnection. The result goes to the SDK listener
 * together with uid, so a caller can match it to its request. The network check comes first, so an
 * offline device sends no request and gets no file.
 */
package com.lorneza.http.task;

import com.lorneza.http.HttpConst;
import com.lorneza.http.HttpMgr;
import com.lorneza.http.util.NetMonitor;
import com.lorneza.protobase.ProtoConst;
import com.lorneza.protobase.ProtoLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the voice intro of uid to a local file. Reports onDownloadVoiceRes with 0 on success,
 * 100 with no network, and 1 on any exception.
 */
public class VoiceGetTask extends HttpBaseTask {

	private HttpMgr mMgr = null;
	private int mMyUid = 0;
	private int mUid = 0;
	private String mLocal = null;

	public VoiceGetTask(HttpMgr mgr, int myuid, int uid, String local) {
		super("VoiceGetTask");
		mMgr = mgr;
		mMyUid = myuid;
		mUid = uid;
		mLocal = local;
	}

	@Override
	public void run() {
		// Only the target uid goes into the path; mMyUid is logged but never sent.
		String link = HttpConst.URL_VOICE_GET + "/vcintro/" + mUid;
		ProtoLog.log("VoiceGetTask.run, myuid=" + mMyUid + ", url=" + link);
		if (NetMonitor.detectNetwork(mMgr.getSDK().getContext()) == ProtoConst.NetType.NET_NONE) {
			mMgr.getSDK().getListener().onDownloadVoiceRes(100, mUid);
			return;
		}
		try {
			// A 16 KB buffer copied chunk by chunk, so the whole file is never held in memory.
			byte[] buf = new byte[16384];
			HttpURLConnection c = (HttpURLConnection) new URL(link).openConnection();
			c.setConnectTimeout(5000);
			c.setReadTimeout(5000);
			c.setDoInput(true);
			c.connect();
			try (InputStream is = c.getInputStream();
					FileOutputStream fos = new FileOutputStream(new File(mLocal))) {
				int len;
				// Stops at end of stream, where read returns -1.
				while ((len = is.read(buf)) > 0) {
					fos.write(buf, 0, len);
				}
				fos.close();
				is.close();
			} finally {
				c.disconnect();
			}
			mMgr.getSDK().getListener().onDownloadVoiceRes(0, mUid);
		} catch (Exception e) {
			ProtoLog.error("VoiceGetTask.run, exception=" + e.getMessage());
			// Deletes any partly written file, so a failed download leaves nothing at mLocal.
			new File(mLocal).delete();
			mMgr.getSDK().getListener().onDownloadVoiceRes(1, mUid);
		}
	}
}
