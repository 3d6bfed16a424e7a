/*
 * Downloads an IM picture in two HTTP steps. run asks a lookup service for a download URL for the
 * file name, then downloadVoiceMail streams that URL into the temp folder and reports the result
 * to the SDK listener. A failure in either step, or a missing network, reposts this same instance
 * on ProtoLPWorker after a delay. Because the same instance is reposted, mRetries carries over
 * between runs and limits the task to three attempts. Paths are joined by plain concatenation, so
 * both folders need a trailing separator.
 */
package com.lorneza.http.task;

import com.lorneza.http.HttpMgr;
import com.github.kevinsawicki.http.HttpRequest;
import com.lorneza.http.util.JSONObjectWrapper;
import com.lorneza.http.util.NetMonitor;
import com.lorneza.protobase.ProtoConst;
import com.lorneza.protobase.ProtoLPWorker;
import com.lorneza.protobase.ProtoLog;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadIMPictureTask extends HttpBaseTask
{
	private HttpMgr   mHttpMgr = null;
	private String    mFileName = null;
	private String    mFolder = null;
	private int       mSender = 0;
	private long      mSStamp = 0;
	private long      mLStamp = 0;
	private int       mSize = 0;
	private long      mVid = 0;
	/**
	 * Counts runs of this instance and is never reset; the lookup and the download step share it,
	 * so a failure in either uses up the same budget.
	 */
	private int       mRetries = 0;
	private String     mTmpFolder=null;
	/**
	 * Delays in milliseconds; as mRetries is already at least 1 when read, the first repost waits
	 * 20 s and the second 30 s.
	 */
	private int[]     retry_times = new int[]{10*1000,20*1000,30*1000};
	
	public DownloadIMPictureTask(HttpMgr httpMgr, String filename, String dist_folder, int sender, long serverTimeStamp, long localTimeStamp, int size, long vid,String tempFoler) 
	{
		super("DownloadPictureTask");
		mHttpMgr = httpMgr;
		mFileName = filename;
		mFolder = dist_folder;
		mSender = sender;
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
		ProtoLog.log("DownloadPictureTask.run.");
		if (mFileName == null || mFileName.length()==0)
		{
			ProtoLog.error("DownloadPictureTask.run, filename is null.");
			return;
		}
		
		mRetries++;
		if (NetMonitor.detectNetwork(mHttpMgr.getSDK().getContext()) == ProtoConst.NetType.NET_NONE)
		{
			// On the third run with no network the listener gets STATUS_DOWNLOADING, and execution
			// still falls through to try the request.
			if (mRetries <= 2)
			{
				ProtoLPWorker.getInstance().post(this, getRetryDelay(mRetries));
				return;
			}
			else
			{
				mHttpMgr.getSDK().getListener().onDownloadIMPictureRes(ProtoConst.FileStatus.STATUS_DOWNLOADING, mSender, mFolder + mFileName, mSStamp, mLStamp, mSize, mVid,mTmpFolder+mFileName);
			}
		}
		int size=120*1;
		String url = "http://vmail.messenger.example/imimggenurl.php?fm="+mFileName+"&sz="+size ;
		ProtoLog.log("DownloadPictureTask.getUrl, url=" + url+", retries="+mRetries);
		try 
		{
			HttpRequest.keepAlive(true);
			String result = HttpRequest.get(url).connectTimeout(5000).readTimeout(5000).body();
			JSONObjectWrapper obj = new JSONObjectWrapper(result);
			String downloadurl = obj.getString("url");
			// A null url, like any exception from the request or JSON parsing, falls through to
			// the retry decision below.
			if (downloadurl != null)
			{  //成功获取downloadurl,根据downloadurl下载图片
				ProtoLog.log("DownloadPictureTask.getUrl, result=" + result);
				String tmpFile=mTmpFolder+mFileName;
				// downloadVoiceMail makes its own retry or failure call, so run must return here.
				downloadVoiceMail(mSender, downloadurl, tmpFile);
				return;
			}
		} 
		catch (Exception e) 
		{
			ProtoLog.error("DownloadPictureTask.getUrl, exception=" + e.getMessage());
		}
		
		// Example: run 1 fails with mRetries 1 and is reposted after 20 s; run 2 fails and is
		// reposted after 30 s; run 3 fails and the listener gets STATUS_DOWNLOAD_FAIL.
		if (mRetries <= 2)
		{
			ProtoLPWorker.getInstance().post(this, getRetryDelay(mRetries));
		}
		else
		{
			mHttpMgr.getSDK().getListener().onDownloadIMPictureRes(ProtoConst.FileStatus.STATUS_DOWNLOAD_FAIL, mSender, mFolder + mFileName, mSStamp, mLStamp, mSize, mVid,mTmpFolder+mFileName);
		}
	}
	
	/**
	 * Copies the body at url into filename in 16 KiB chunks, truncating any earlier file, then
	 * reports STATUS_DOWNLOAD_SUCCESS with both the destination path and the temp path where the
	 * bytes were written.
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
      		// Closed before the success callback so the file is complete when the listener sees
      		// it; the later close in finally does nothing more.
      		fos.close();
	      		
			mHttpMgr.getSDK().getListener().onDownloadIMPictureRes(ProtoConst.FileStatus.STATUS_DOWNLOAD_SUCCESS, mSender, mFolder + mFileName, mSStamp, mLStamp, mSize, mVid,mTmpFolder+mFileName);
			ProtoLog.log("DownloadPictureTask.downloadVoiceMail, successful filename="+filename+", distFile="+mFolder+mFileName);
			return;
		}
		catch (IOException e)
		{
			// Removes the partial temp file so nothing half-written is left behind before a retry.
			deleteFile(filename);
			ProtoLog.error("DownloadPictureTask.downloadUrl, ioexception=" + e.getMessage());
		}
		catch (Exception e)
		{
			deleteFile(filename);
			ProtoLog.error("DownloadPictureTask.downloadUrl, exception=" + e.getMessage());
		}
		finally
		{
			closeQuietly(fos);
			closeQuietly(inStream);
			if (urlConn != null)
			{
				urlConn.disconnect();
			}
		}
		
		// Reached only after an exception; applies the same three-attempt rule as run.
		if (mRetries <= 2)
		{
			ProtoLPWorker.getInstance().post(this, getRetryDelay(mRetries));
		}
		else
		{
			mHttpMgr.getSDK().getListener().onDownloadIMPictureRes(ProtoConst.FileStatus.STATUS_DOWNLOAD_FAIL, mSender, mFolder + mFileName, mSStamp, mLStamp, mSize, mVid,mTmpFolder+mFileName);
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
			ProtoLog.error("DownloadIMPictureTask.delete, ex=" + ex.getMessage());
		}
	}
	
	private void closeQuietly(Closeable c)
	{
		if (c == null)
		{
			return;
		}
		try
		{
			c.close();
		}
		catch (IOException e)
		{
		}
	}
	
	/**
	 * Maps a count to a delay: 0 gives 10 s, 1 gives 20 s, and anything from 2 up gives 30 s.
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
