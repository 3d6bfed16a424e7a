/*
 * Downloads a group IM picture in two stages: run requests a download URL for the file name with
 * an sz value of 120, and downloadVoiceMail saves the image to the temp folder. After a failure
 * the task reposts itself on ProtoLPWorker. mRetries, bumped at the start of each run, limits this
 * to three runs. Each final outcome goes to onDownloadIMGroupPicRes with group, sender, stamps,
 * size, vid, the folder path and the temp path.
 */
package com.lorneza.http.task;

import com.lorneza.http.HttpMgr;
import com.github.kevinsawicki.http.HttpRequest;
import com.lorneza.http.util.JSONObjectWrapper;
import com.lorneza.http.util.NetMonitor;
import com.lorneza.protobase.ProtoConst;
import com.lorneza.protobase.ProtoLPWorker;
import com.lorneza.protobase.ProtoLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadIMGroupPicTask extends HttpBaseTask {
	private HttpMgr mHttpMgr = null;
	private String mFileName = null;
	private String mFolder = null;
	private long mGid = 0;
	private int mSender = 0;
	private long mSStamp = 0;
	private long mLStamp = 0;
	private int mSize = 0;
	private long mVid = 0;
	private int mRetries = 0;
	private String mTmpFolder = null;
	/**
	 * run passes mRetries, 1 or 2 when reposting, so the waits used are 20000 and then 30000.
	 */
	private int[] retry_times = { 10000, 20000, 30000 };

	public DownloadIMGroupPicTask(HttpMgr mgr, String file, String fileFolder,
			long gid, int sender, long sstamp, long lstamp, int size, long vid,
			String tmpFolder) {
		super("DownloadIMGroupPicTask");
		mHttpMgr = mgr;
		mFileName = file;
		mFolder = fileFolder;
		mGid = gid;
		mSender = sender;
		mSStamp = sstamp;
		mLStamp = lstamp;
		mSize = size;
		mVid = vid;
		mTmpFolder = tmpFolder;
	}

	@Override
	public void run() {
		super.run();

		ProtoLog.log("DownloadIMGroupPicTask.run.");

		// A null or empty name only logs an error and makes no callback.
		if (mFileName != null && mFileName.length() != 0) {
			mRetries++;

			// On the third run with no network, the listener gets status 13 and the code still
			// goes on to the URL request below.
			if (NetMonitor.detectNetwork(mHttpMgr.getSDK().getContext()) == ProtoConst.NetType.NET_NONE) {
				if (mRetries <= 2) {
					ProtoLPWorker.getInstance().post(this,
							getRetryDelay(mRetries));
					return;
				} else {
					mHttpMgr.getSDK()
							.getListener()
							.onDownloadIMGroupPicRes(
									13,
									mGid,
									mSender,
									mFolder + mFileName,
									mSStamp,
									mLStamp,
									mSize,
									mVid,
									mTmpFolder + mFileName);
				}
			}

			int size = 120;

			String url = "http://vmail.example/imimggenurl.php?fm=" + mFileName + "&sz="
					+ size;

			ProtoLog.log("DownloadIMGroupPicTask.getUrl, url=" + url
					+ ", retries=" + mRetries);

			try {
				HttpRequest.keepAlive(true);
				String result = HttpRequest.get(url)
						.connectTimeout(5000).readTimeout(5000).body();
				JSONObjectWrapper obj = new JSONObjectWrapper(result);
				// A null url, or any exception while requesting or parsing, falls through to the
				// repost-or-fail step below.
				String downloadurl = obj.getString("url");

				if (downloadurl != null) {
					ProtoLog.log("DownloadIMGroupPicTask.getUrl, result="
							+ result);
					String filename = mTmpFolder + mFileName;
					downloadVoiceMail(mSender, downloadurl, filename);
					// downloadVoiceMail handles its own repost-or-fail step, so returning here
					// avoids a second callback.
					return;
				}
			} catch (Exception ex) {
				ProtoLog.error("DownloadIMGroupPicTask.getUrl, exception="
						+ ex.getMessage());
			}

			// e.g. mRetries 1 reposts after 20000, 2 after 30000, and 3 reports
			// STATUS_DOWNLOAD_FAIL.
			if (mRetries <= 2) {
				ProtoLPWorker.getInstance().post(this,
						getRetryDelay(mRetries));
			} else {
				mHttpMgr.getSDK()
						.getListener()
						.onDownloadIMGroupPicRes(ProtoConst.FileStatus.STATUS_DOWNLOAD_FAIL, mGid, mSender, mFolder + mFileName,
								mSStamp, mLStamp, mSize, mVid,
								mTmpFolder + mFileName);
			}

			return;
		} else {
			ProtoLog.error("DownloadIMGroupPicTask.run, filename is null.");
		}
	}

	/**
	 * An existing file is reused rather than deleted first; opening a FileOutputStream on it
	 * truncates it.
	 */
	private void downloadVoiceMail(int uid, String link, String filename) {
		try {
			byte buf[] = new byte[16 * 1024];

			URL url = new URL(link);
			HttpURLConnection connection = (HttpURLConnection) url
					.openConnection();
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(5000);
			connection.setDoInput(true);
			connection.connect();

			InputStream input = null;
			// The nested try/finally blocks close the output, then the input, then disconnect,
			// even when reading or writing throws.
			try {
				input = connection.getInputStream();

				File file = new File(filename);

				if (!file.exists()) {
					file.createNewFile();
				}

				FileOutputStream fos = new FileOutputStream(file);
				try {
					int len = 0;

					while ((len = input.read(buf)) > 0) {
						fos.write(buf, 0, len);
					}
				} finally {
					fos.close();
				}
			} finally {
				if (input != null) {
					input.close();
				}
				connection.disconnect();
			}

			// Success is reported only after the file is closed and the connection released.
			mHttpMgr.getSDK()
					.getListener()
					.onDownloadIMGroupPicRes(ProtoConst.FileStatus.STATUS_DOWNLOAD_SUCCESS, mGid, mSender,
							mFolder + mFileName, mSStamp, mLStamp, mSize, mVid,
							mTmpFolder + mFileName);
			ProtoLog.log("DownloadIMGroupPicTask.downloadVoiceMail, successful filename="
					+ filename);
			return;
		} catch (IOException ioex) {
			// Any failure removes the partial file before the repost-or-fail step below, which
			// uses the current mRetries.
			deleteFile(filename);
			ProtoLog.error("DownloadIMGroupPicTask.downloadUrl, ioexception="
					+ ioex.getMessage());
		} catch (Exception ex) {
			deleteFile(filename);
			ProtoLog.error("DownloadIMGroupPicTask.downloadUrl, exception="
					+ ex.getMessage());
		}

		if (mRetries <= 2) {
			ProtoLPWorker.getInstance().post(this,
					getRetryDelay(mRetries));
		} else {
			mHttpMgr.getSDK()
					.getListener()
					.onDownloadIMGroupPicRes(ProtoConst.FileStatus.STATUS_DOWNLOAD_FAIL, mGid, mSender, mFolder + mFileName,
							mSStamp, mLStamp, mSize, mVid,
							mTmpFolder + mFileName);
		}
	}

	private void deleteFile(String filepath) {
		try {
			File file = new File(filepath);
			if (file.exists() == true) {
				file.delete();
			}
		} catch (Exception ex) {
			ProtoLog.error("DownloadIMGroupPicTask.delete, ex="
					+ ex.getMessage());
		}
	}

	/**
	 * Returns the entry at retry for 0 or 1; any larger value gets the last entry, 30000.
	 */
	private int getRetryDelay(int retry) {
		return (retry < 2) ? retry_times[retry] : retry_times[2];
	}
}
