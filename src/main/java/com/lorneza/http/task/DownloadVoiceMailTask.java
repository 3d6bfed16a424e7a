/*
 * Fetches a voice mail in two HTTP steps. run asks a lookup service for a download URL for a .tpa
 * file name, then downloadVoiceMail writes that URL's body into the temp folder and reports to the
 * SDK listener along with the clip duration. Lookup or download failures, and a missing network,
 * repost this same instance on ProtoLPWorker after a delay. Because the instance is reused,
 * mRetries carries over between runs and at most three attempts are made. Folders are joined to
 * the name by plain concatenation.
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

public class DownloadVoiceMailTask extends HttpBaseTask
{
	private HttpMgr   mHttpMgr = null;
	private String    mFileName = null;
	private String    mFolder = null;
	private int       mSender = 0;
	private int       mDuration = 0;
	private long      mSStamp = 0;
	private long      mLStamp = 0;
	private int       mSize = 0;
	private long      mVid = 0;
	/**
	 * Run counter that is never reset; both steps decide between retry and failure from it.
	 */
	private int       mRetries = 0;
	private String     mTmpFolder=null;
	/**
	 * Milliseconds per retry count, read through getRetryDelay; counts 1 and 2 give 20 s and 30 s.
	 */
	private int[]     retry_times = new int[]{10*1000,20*1000,30*1000};
	
	public DownloadVoiceMailTask(HttpMgr httpMgr, String filename, String dist_folder, int sender, int duration, long serverTimeStamp, long localTimeStamp, int size, long vid,String tempFoler) 
	{
		super("DownloadVoiceMailTask");
		mHttpMgr = httpMgr;
		mFileName = filename;
		mFolder = dist_folder;
		mSender = sender;
		mDuration = duration;
		mSStamp = serverTimeStamp;
		mLStamp = localTimeStamp;
		mSize = size;
		mVid = vid;
		mTmpFolder = tempFoler;
	}
	
	@Override
	public void run() 
	{
		super.run();
		// Names without the .tpa suffix end the task with only a log line; the listener is not
		// called.
		if (!mFileName.endsWith(".tpa"))
		{
			ProtoLog.error("DownloadVoiceMailTask.run, error file, not voice mail:"+mFileName);
			return ;
		}
		ProtoLog.log("DownloadVoiceMailTask.run.");
		if (mFileName == null || mFileName.length()==0)
		{
			ProtoLog.error("DownloadVoiceMailTask.run, filename is null.");
			return;
		}
		
		mRetries++;
		if (NetMonitor.detectNetwork(mHttpMgr.getSDK().getContext()) == ProtoConst.NetType.NET_NONE)
		{
			// With no network the task reposts twice; the third time it reports STATUS_DOWNLOADING
			// and still goes on to try the request.
			if (mRetries <= 2)
			{
				ProtoLPWorker.getInstance().post(this, getRetryDelay(mRetries));
				return;
			}
			else
			{
				mHttpMgr.getSDK().getListener().onDownloadVoiceMailRes(ProtoConst.FileStatus.STATUS_DOWNLOADING, mSender, mFolder + mFileName, mDuration, mSStamp, mLStamp, mSize, mVid,mTmpFolder+mFileName);
			}
		}
		String url = "http://vmail.messenger.example/vcget.php?fm="+mFileName;
		ProtoLog.log("DownloadVoiceMailTask.getUrl, url=" + url + ", retries="+mRetries);
		try 
		{
			HttpRequest.keepAlive(true);
			String result = HttpRequest.get(url).connectTimeout(5000).readTimeout(5000).body();
			JSONObjectWrapper obj = new JSONObjectWrapper(result);
			String downloadurl = obj.getString("url");
			// A null url, or any exception while requesting or parsing, leads to the retry
			// decision after the catch.
			if (downloadurl != null)
			{
				ProtoLog.log("DownloadVoiceMailTask.getUrl, result=" + result);
				String filename=mTmpFolder+mFileName;
				// The download step owns the next retry or failure callback, so run returns at
				// once.
				downloadVoiceMail(mSender, downloadurl, filename);
				return;
			}
		} 
		catch (Exception e) 
		{
			ProtoLog.error("DownloadVoiceMailTask.getUrl, exception=" + e.getMessage());
		}
		
		// Example: failures on runs 1 and 2 repost after 20 s and 30 s; a failure on run 3 reports
		// STATUS_DOWNLOAD_FAIL.
		if (mRetries <= 2)
		{
			ProtoLPWorker.getInstance().post(this, getRetryDelay(mRetries));
		}
		else
		{
			mHttpMgr.getSDK().getListener().onDownloadVoiceMailRes(ProtoConst.FileStatus.STATUS_DOWNLOAD_FAIL, mSender, mFolder + mFileName, mDuration, mSStamp, mLStamp, mSize, mVid,mTmpFolder+mFileName);
		}
	}
	
	/**
	 * Streams url into filename with a 16 KiB buffer, replacing any earlier content, then reports
	 * STATUS_DOWNLOAD_SUCCESS with the destination path, the duration and the temp path that holds
	 * the bytes.
	 */
	private void downloadVoiceMail(int uid, String url, String filename)
	{   
		HttpURLConnection urlConn = null;
		InputStream inStream = null;
		FileOutputStream fos = null;
		
		try
		{   
			
			int BUF = 16 * 1024;
			byte[] buffer = new byte[BUF];
			urlConn = (HttpURLConnection) (new URL(url)).openConnection();
			urlConn.setConnectTimeout(5*1000);
			urlConn.setReadTimeout(5*1000);
			urlConn.setDoInput(true);
			urlConn.connect();
			inStream = urlConn.getInputStream();
			
			File f = new File(filename);
			if (!f.exists())
			{
				f.createNewFile();
			}
			fos = new FileOutputStream(f);
			int len = 0;
      		while ((len = inStream.read(buffer)) > 0)
      		{
      			fos.write(buffer, 0, len);
      		}
      		// Closing before the callback flushes the file; the close in finally is then a no-op.
      		fos.close();
			
			mHttpMgr.getSDK().getListener().onDownloadVoiceMailRes(ProtoConst.FileStatus.STATUS_DOWNLOAD_SUCCESS, mSender, mFolder + mFileName, mDuration, mSStamp, mLStamp, mSize, mVid,mTmpFolder+mFileName);
			ProtoLog.log("DownloadVoiceMailTask.downloadVoiceMail, successful filename="+filename);
			return;
		}
		catch (IOException e)
		{
			// Deletes the partial file so no truncated clip is left behind.
			deleteFile(filename);
			ProtoLog.error("DownloadVoiceMailTask.downloadUrl, ioexception=" + e.getMessage());
		}
		catch (Exception e)
		{
			deleteFile(filename);
			ProtoLog.error("DownloadVoiceMailTask.downloadUrl, exception=" + e.getMessage());
		}
		finally
		{
			// Each resource is closed separately, ignoring IOException, so one failed close does
			// not skip the others or the disconnect.
			if (fos != null) { try { fos.close(); } catch (IOException ignored) {} }
			if (inStream != null) { try { inStream.close(); } catch (IOException ignored) {} }
			if (urlConn != null) { urlConn.disconnect(); }
		}
		
		// Reached only after an exception; applies the same three-attempt limit as run.
		if (mRetries <= 2)
		{
			ProtoLPWorker.getInstance().post(this, getRetryDelay(mRetries));
		}
		else
		{
			mHttpMgr.getSDK().getListener().onDownloadVoiceMailRes(ProtoConst.FileStatus.STATUS_DOWNLOAD_FAIL, mSender, mFolder + mFileName, mDuration, mSStamp, mLStamp, mSize, mVid,mTmpFolder+mFileName);
		}
	}

	private void deleteFile(String filepath)
	{
		try 
		{   
			File file = new File(filepath);
			if (file.exists())
			{
				file.delete();
			}
		}
		catch (Exception ex) 
		{
			ProtoLog.error("DownloadVoiceMailTask.delete, ex=" + ex.getMessage());
		}
	}
	
	/**
	 * Returns 10 s for 0, 20 s for 1, and 30 s for 2 or more.
	 */
	private int getRetryDelay(int retries)
	{
		if (retries < 2)
		{
			return retry_times[retries];
		}
		else
		{
			return retry_times[2];
		}
	}
}
