/*
 * Downloads the large version of an IM picture. run requests a download URL for the stored file
 * name with an sz value of 853, then downloadVoiceMail saves the image under the folder as the
 * name without its extension plus "_b.jpg". Results go to onDownloadIMBigPicRes with the original
 * file name, 0 for success and 1 for failure. Unlike the group-picture and voice-mail tasks, there
 * is no network check and no repost, so a failure is reported once.
 */
package com.lorneza.http.task;

import com.lorneza.http.HttpMgr;
import com.github.kevinsawicki.http.HttpRequest;
import com.lorneza.http.util.JSONObjectWrapper;
import com.lorneza.protobase.ProtoLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadIMBigPictureTask extends HttpBaseTask {
	private HttpMgr mHttpMgr = null;
	private String mFileName = null;
	private String mFolder = null;
	private int mRetries = 0;
	private int[] retry_times = { 10000, 20000, 30000 };

	public DownloadIMBigPictureTask(HttpMgr mgr, String file, String fileFolder) {
		super("DownloadIMBigPictureTask");
		mHttpMgr = mgr;
		mFileName = file;
		mFolder = fileFolder;
	}

	@Override
	public void run() {
		super.run();

		ProtoLog.log("DownloadIMBigPictureTask.run.");

		// A null or empty name only logs an error and makes no callback.
		if (mFileName != null && mFileName.length() != 0) {
			int size = 853;

			String url = "http://vmail.example/imimggenurl.php?fm=" + mFileName + "&sz="
					+ size;

			ProtoLog.log("DownloadIMBigPictureTask.getUrl, url=" + url
					+ ", retries=" + mRetries);

			try {
				HttpRequest.keepAlive(true);
				String result = HttpRequest.get(url)
						.connectTimeout(5000).readTimeout(5000).body();
				JSONObjectWrapper obj = new JSONObjectWrapper(result);
				String downloadurl = obj.getString("url");

				if (downloadurl != null) {
					ProtoLog.log("DownloadIMBigPictureTask.getUrl, result="
							+ result);
					// The extension is cut at the last dot, e.g. "abc.png" in folder "/p/" becomes
					// "/p/abc_b.jpg". A name with no dot makes substring throw, which the catch
					// below turns into a failure callback.
					String filename = mFolder + mFileName.substring(0, mFileName.lastIndexOf(".")) + "_b.jpg";
					// downloadVoiceMail sends its own success or failure callback, so run returns
					// here to avoid a second report.
					downloadVoiceMail(downloadurl, filename);
					return;
				}
			} catch (Exception ex) {
				ProtoLog.error("DownloadIMBigPictureTask.getUrl, exception="
						+ ex.getMessage());
			}

			// Reached when the url is null or any exception occurred while fetching or parsing it.
			mHttpMgr.getSDK().getListener()
					.onDownloadIMBigPicRes(1, mFileName);

		} else {
			ProtoLog.error("DownloadIMBigPictureTask.run, filename is null.");
		}
	}

	/**
	 * Streams link into filename in 16 KB chunks. The finally block always closes the streams and
	 * disconnects. The failure callback after it runs only when an exception prevented the return
	 * in the try.
	 */
	private void downloadVoiceMail(String link, String filename) {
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

			// Closing before the success callback ensures the whole image is written when the
			// listener is told.
			fos.close();

			mHttpMgr.getSDK().getListener()
					.onDownloadIMBigPicRes(0, mFileName);

			ProtoLog.log("DownloadIMBigPictureTask.downloadVoiceMail, successful filename="
					+ filename);
			return;
		} catch (IOException ioex) {
			ProtoLog.error("DownloadIMBigPictureTask.downloadUrl, ioexception="
					+ ioex.getMessage());
		} catch (Exception ex) {
			ProtoLog.error("DownloadIMBigPictureTask.downloadUrl, exception="
					+ ex.getMessage());
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
			}
			try {
				if (input != null) {
					input.close();
				}
			} catch (IOException e) {
			}
			if (connection != null) {
				connection.disconnect();
			}
		}

		mHttpMgr.getSDK().getListener()
				.onDownloadIMBigPicRes(1, mFileName);
	}

	private int getRetryDelay(int retry) {
		return (retry < 2) ? retry_times[retry] : retry_times[2];
	}
}
