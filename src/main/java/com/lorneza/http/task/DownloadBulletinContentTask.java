/*
 * Downloads a bulletin's content from the URL held in ProtoBulletinInfo.content into the local
 * path given at construction. On success the info's content field is rewritten to that local path
 * and onDownloadBulletinRes gets 0. Any exception reports 1 with the unchanged info and removes
 * the partly written file. There is no network check or retry.
 */
package com.lorneza.http.task;

import com.lorneza.http.HttpMgr;
import com.lorneza.protobase.ProtoBulletinInfo;
import com.lorneza.protobase.ProtoLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadBulletinContentTask extends HttpBaseTask {
	private HttpMgr mHttpMgr = null;
	private ProtoBulletinInfo mInfo = null;
	private String mLocal = "";

	public DownloadBulletinContentTask(HttpMgr mgr, ProtoBulletinInfo info,
			String local) {
		super("DownloadBulletinContentTask");
		mHttpMgr = mgr;
		mInfo = info;
		mLocal = local;
	}

	@Override
	public void run() {
		super.run();

		ProtoLog.log("DownloadBulletinContentTask.run, url=" + mInfo.content);
		downloadUrl(mInfo.content, mLocal);
	}

	/**
	 * Streams the response in 16 KB chunks into filename. The finally block closes the file, the
	 * input stream and the connection whatever the outcome, ignoring close errors.
	 */
	public void downloadUrl(String link, String filename) {
		HttpURLConnection connection = null;
		InputStream input = null;
		FileOutputStream fos = null;
		try {
			byte buf[] = new byte[16 * 1024];

			URL url = new URL(link);
			connection = (HttpURLConnection) url
					.openConnection();
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(5000);
			connection.setDoInput(true);
			connection.connect();

			input = connection.getInputStream();

			File file = new File(filename);

			if (!file.exists()) {
				file.createNewFile();
			}

			fos = new FileOutputStream(file);
			int len = 0;

			while ((len = input.read(buf)) > 0) {
				fos.write(buf, 0, len);
			}

			// Closing before the callback ensures every byte is on disk when the listener sees the
			// path.
			fos.close();
			// mInfo is changed in place, so the listener receives the same object with content now
			// naming the local file.
			mInfo.content = mLocal;
			mHttpMgr.getSDK().getListener()
					.onDownloadBulletinRes(0, mInfo);
		} catch (IOException ioex) {
			ProtoLog.error("DownloadBulletinContentTask.downloadUrl, ioexception="
					+ ioex.getMessage());
			mHttpMgr.getSDK().getListener()
					.onDownloadBulletinRes(1, mInfo);
			deleteFile();
		} catch (Exception ex) {
			ProtoLog.error("DownloadBulletinContentTask.downloadUrl, exception="
					+ ex.getMessage());
			mHttpMgr.getSDK().getListener()
					.onDownloadBulletinRes(1, mInfo);
			deleteFile();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
				}
			}
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
				}
			}
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * Removes the file at mLocal, which run passes to downloadUrl as its filename.
	 */
	private void deleteFile() {
		File file = new File(mLocal);
		if (file.exists() == true) {
			file.delete();
		}
	}
}
