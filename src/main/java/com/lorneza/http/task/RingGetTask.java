/*
 * Downloads one ring file from a URL to a local path and reports the outcome through
 * onDownloadRingRes with the ring id and URL. run goes straight to downloadUrl. That method checks
 * the network, streams the response into the file in 16 KB chunks, then closes the file, the
 * stream and the connection in that order. The result code is 0 for a finished download, 100 when
 * there is no network, and 1 for any exception; on an exception the partial file is removed.
 */
package com.lorneza.http.task;

import com.lorneza.http.HttpMgr;
import com.lorneza.http.util.NetMonitor;
import com.lorneza.protobase.ProtoConst;
import com.lorneza.protobase.ProtoLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class RingGetTask extends HttpBaseTask {

	public RingGetTask(HttpMgr tcsdk, int id, String url, String local) {
		super("RingGetTask");
		mMgr = tcsdk;
		mId = id;
		mUrl = url;
		mLocal = local;
	}
	
	@Override
	public void run() {
		ProtoLog.log("RingGetTask.run, url=" + mUrl);
		downloadUrl(mUrl, mLocal);
	}
	
	public void downloadUrl(String link, String filename) {
		try {
			if (NetMonitor.detectNetwork(mMgr.getSDK().getContext()) != ProtoConst.NetType.NET_NONE) {
				// 16384-byte buffer. Each read writes only the numread bytes actually filled.
				byte[] buf = new byte[16384];
				InputStream is = null;
				URL url = new URL(link);
				HttpURLConnection c = (HttpURLConnection) url.openConnection();
				FileOutputStream fos = null;
				try {
					c.setConnectTimeout(5000);
					c.setReadTimeout(5000);
					c.setDoInput(true);
					c.connect();
					is = c.getInputStream();
					File file = new File(filename);
					// FileOutputStream truncates an existing file, so a leftover file at this path
					// is overwritten from the start.
					if (file.exists() == false)
						file.createNewFile();
					fos = new FileOutputStream(file);
					while (true) {
						// read returns -1 at end of stream, which ends the copy loop.
						int numread = is.read(buf);
						if (numread <= 0)
							break;
						fos.write(buf, 0, numread);
					}
				} finally {
					try {
						if (fos != null)
							fos.close();
					} finally {
						try {
							if (is != null)
								is.close();
						} finally {
							c.disconnect();
						}
					}
				}
				// Reached only when the whole body was copied and every close succeeded. A failed
				// close throws into the catch below and reports code 1.
				mMgr.getSDK().getListener().onDownloadRingRes(0, mId, mUrl);
				return;
			}
			mMgr.getSDK().getListener().onDownloadRingRes(100, mId, mUrl);
		} catch (IOException e) {
			ProtoLog.error("RingGetTask.downloadUrl, exception=" + e.getMessage());
			// Deleting the partial file keeps a truncated ring from staying at mLocal after a
			// failure.
			deleteFile();
			mMgr.getSDK().getListener().onDownloadRingRes(1, mId, mUrl);
		} catch (Exception e) {
			ProtoLog.error("RingGetTask.downloadUrl, exception=" + e.getMessage());
			deleteFile();
			mMgr.getSDK().getListener().onDownloadRingRes(1, mId, mUrl);
		}
	}
	
	private void deleteFile() {
		File file = new File(mLocal);
		if (file.exists()) {
			file.delete();
		}
	}
	
	private HttpMgr mMgr = null;
	private int mId = 0;
	private String mUrl = null;
	private String mLocal = null;

}
