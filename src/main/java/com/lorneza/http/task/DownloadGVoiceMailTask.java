/*
 * Fetches a group voice mail in two steps: run asks the server for a download URL for the stored
 * file name, then downloadVoiceMail streams that URL into the temp folder. After a failure the
 * task reposts itself on ProtoLPWorker. mRetries, which run increments at each start, caps this at
 * three runs. Final outcomes are reported through onDownloadGVoiceMailRes with the voice mail
 * metadata, the folder path (folder + name) and the temp path (temp folder + name).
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

public class DownloadGVoiceMailTask extends HttpBaseTask {
	private HttpMgr mHttpMgr = null;
	private String mFileName = null;
	private String mFolder = null;
	private long mGid = 0;
	private int mSender = 0;
	private int mDuration = 0;
	private long mSStamp = 0;
	private long mLStamp = 0;
	private int mSize = 0;
	private long mVid = 0;
	private int mRetries = 0;
	private String mTmpFolder = null;
	/**
	 * run passes mRetries, which is already 1 on the first failure, so the reposts wait 20000 and
	 * then 30000.
	 */
	private int[] retry_times = { 10000, 20000, 30000 };

	public DownloadGVoiceMailTask(HttpMgr mgr, String file, String fileFolder,
			long gid, int sender, int duration, long sstamp, long lstamp,
			int size, long vid, String tmpFolder) {
		super("DownloadGVoiceMailTask");
		mHttpMgr = mgr;
		mFileName = file;
		mFolder = fileFolder;
		mGid = gid;
		mSender = sender;
		mDuration = duration;
		mSStamp = sstamp;
		mLStamp = lstamp;
		mSize = size;
		mVid = vid;
		mTmpFolder = tmpFolder;
	}

	@Override
	public void run() {
		super.run();

		// Only names ending in ".tpa" go on. A null name skips this check and reaches the
		// "filename is null" branch below.
		if (mFileName != null && mFileName.endsWith(".tpa") != true) {
			ProtoLog.error("DownloadGVoiceMailTask.run, error file, not voice mail:"
					+ mFileName);
			return;
		}

		ProtoLog.log("DownloadGVoiceMailTask.run.");

		if (mFileName != null && mFileName.length() != 0) {
			// One increment per run: runs 1 and 2 may repost, and run 3 reports a final status.
			mRetries++;

			// On the third run with no network, STATUS_DOWNLOADING is reported and the code still
			// goes on to the URL request below.
			if (NetMonitor.detectNetwork(mHttpMgr.getSDK().getContext()) == ProtoConst.NetType.NET_NONE) {
				if (mRetries <= 2) {
					ProtoLPWorker.getInstance().post(this,
							getRetryDelay(mRetries));
					return;
				} else {
					mHttpMgr.getSDK()
							.getListener()
							.onDownloadGVoiceMailRes(ProtoConst.FileStatus.STATUS_DOWNLOADING,
									mGid, mSender, mFolder + mFileName,
									mDuration, mSStamp, mLStamp, mSize, mVid,
									mTmpFolder + mFileName);
				}
			}

			String url = "http://vmail.example/vcget.php?fm=" + mFileName;
			ProtoLog.log("DownloadGVoiceMailTask.getUrl, url=" + url
					+ ", retries=" + mRetries);

			try {
				HttpRequest.keepAlive(true);
				HttpRequest.keepAlive(true);
				HttpRequest request = HttpRequest.get(url);
				request.connectTimeout(5000);
				request.readTimeout(5000);
				String result = request.body();
				JSONObjectWrapper obj = new JSONObjectWrapper(result);
				// A null url, or any exception while requesting or parsing, falls through to the
				// repost-or-fail step below.
				String downloadurl = obj.getString("url");

				if (downloadurl != null) {
					ProtoLog.log("DownloadGVoiceMailTask.getUrl, result="
							+ result);
					String filename = mTmpFolder + mFileName;
					// downloadVoiceMail makes its own repost-or-fail decision, so run returns
					// without reaching the one below.
					downloadVoiceMail(mSender, downloadurl, filename);

					return;
				}
			} catch (Exception ex) {
				ProtoLog.error("DownloadGVoiceMailTask.getUrl, exception="
						+ ex.getMessage());
			}

			// e.g. mRetries 1 reposts after getRetryDelay(1) = 20000, 2 after 30000, and 3 reports
			// STATUS_DOWNLOAD_FAIL.
			if (mRetries <= 2) {
				ProtoLPWorker.getInstance().post(this,
						getRetryDelay(mRetries));
			} else {
				mHttpMgr.getSDK().getListener()
						.onDownloadGVoiceMailRes(ProtoConst.FileStatus.STATUS_DOWNLOAD_FAIL, mGid, mSender, mFolder + mFileName,
								mDuration, mSStamp, mLStamp, mSize, mVid,
								mTmpFolder + mFileName);
			}

			return;
		} else {
			ProtoLog.error("DownloadGVoiceMailTask.run, filename is null.");
		}
	}

	/**
	 * Writes the bytes from link to filename and then reports STATUS_DOWNLOAD_SUCCESS. On any
	 * exception it deletes the partial file and applies the same repost-or-fail rule as run, using
	 * the current mRetries.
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

			InputStream input = connection.getInputStream();
			FileOutputStream fos = null;

			try {
				File file = new File(filename);

				if (!file.exists()) {
					file.createNewFile();
				} else {
					// An existing file is deleted and recreated so the download starts from an
					// empty file.
					file.delete();
					file.createNewFile();
				}

				fos = new FileOutputStream(file);
				int len = 0;

				while ((len = input.read(buf)) > 0) {
					fos.write(buf, 0, len);
				}
			} finally {
				try {
					if (fos != null) {
						fos.close();
					}
				} finally {
					input.close();
				}
			}

			// Success is reported only after both streams are closed.
			mHttpMgr.getSDK().getListener()
					.onDownloadGVoiceMailRes(ProtoConst.FileStatus.STATUS_DOWNLOAD_SUCCESS, mGid, mSender,
							mFolder + mFileName, mDuration, mSStamp, mLStamp,
							mSize, mVid, mTmpFolder + mFileName);
			ProtoLog.log("DownloadGVoiceMailTask.downloadVoiceMail, successful filename="
					+ filename);
			return;
		} catch (IOException ioex) {
			deleteFile(filename);
			ProtoLog.error("DownloadGVoiceMailTask.downloadUrl, ioexception="
					+ ioex.getMessage());
		} catch (Exception ex) {
			deleteFile(filename);
			ProtoLog.error("DownloadGVoiceMailTask.downloadUrl, exception="
					+ ex.getMessage());
		}

		if (mRetries <= 2) {
			ProtoLPWorker.getInstance().post(this,
					getRetryDelay(mRetries));
		} else {
			mHttpMgr.getSDK().getListener()
					.onDownloadGVoiceMailRes(ProtoConst.FileStatus.STATUS_DOWNLOAD_FAIL, mGid, mSender, mFolder + mFileName,
							mDuration, mSStamp, mLStamp, mSize, mVid,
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
			ProtoLog.error("DownloadVoiceMailTask.delete, ex="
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
