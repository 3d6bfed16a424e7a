/*
 * Downloads one image from a fixed image host to a local path and reports the result through
 * onGetImgRes. The callback echoes the uid, gid, file name and both flags the task was built with.
 * The url is fixed at construction from the file name plus a size suffix, and run streams that url
 * to disk with 5-second timeouts. The status is 0 once the file is written and 1 on any
 * IOException.
 */
package com.lorneza.http.task;

import com.lorneza.http.HttpConst;
import com.lorneza.http.HttpMgr;
import com.lorneza.protobase.ProtoLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImgGetTask extends HttpBaseTask{

	private HttpMgr mMgr = null;
	
	private int mUid = 0;
	private long mGid = 0;
	private String mUrl = null;
    private String mLocal = null;
    private String mfileName = null;
    private boolean mSmallImg = false;
    private boolean mSaveRoundImg = false;
	
	public ImgGetTask(HttpMgr mgr, int uid, long gid, String local, String fileName, int size, boolean smallImg, boolean saveRoundImg)
	{
		super("ImgGetTask");
		
		this.mMgr = mgr;
		this.mUid = uid;
		this.mGid = gid;
		// For fileName abc and size IMAGE_SIZE_640, the url ends in abc@!size640.
		this.mUrl = "http://imgcdn.example/" + fileName + getImageSize(size);
		this.mLocal = local;
		this.mfileName = fileName;
		this.mSmallImg = smallImg;
		this.mSaveRoundImg = saveRoundImg;
	}
    
	private String getImageSize (int size)
	{    	
		// 根据头像大小选择图片后缀：1为@!size200，2为@!size640，其他默认@!size200
		String sizeStr="@!size200";
		if (size == HttpConst.IMAGE_SIZE_200)
		{
			sizeStr = "@!size200";
		}
		else if (size == HttpConst.IMAGE_SIZE_640)
		{
			sizeStr = "@!size640";
		}
	    return sizeStr;
	}
	
	@Override
	public void run()
	{
		ProtoLog.log("ImgGetTask.run, url="+mUrl);

		downloadUrl(mUrl, mLocal);
	}
	
    /**
     * 根据url下载图片
     * 
     * @param link
     * @param local
     */
    public void downloadUrl(String link, String local)
    {
    	// The connection, the input stream and the file stream are closed in nested finally
    	// blocks, so each is released even when a later step throws.
    	try{
	        byte[] buf = new byte[16384];
			URL url = new URL(link);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			try {
				connection.setConnectTimeout(5000);
				connection.setReadTimeout(5000);
				connection.setDoInput(true);
				connection.connect();
				
				InputStream input = connection.getInputStream();
				try {
					File file = new File(local);
					// FileOutputStream truncates an existing file, so an older image at the same
					// path is replaced.
					if (!file.exists()) 
					{
						file.createNewFile();
					}
					
		        	int len;
					FileOutputStream fos = new FileOutputStream(file);
					try {
						while ((len = input.read(buf)) > 0) 
						{
							fos.write(buf, 0, len);
						}
					} catch (IOException e) {
						// A broken transfer leaves no partial image behind.
						file.delete();
						throw e;
					} finally {
						fos.close();
					}
				} finally {
					input.close();
				}

	        	// This is reached only after both streams have closed without error.
	        	mMgr.getSDK().getListener().onGetImgRes(0, mUid, mGid, mfileName, mSmallImg, mSaveRoundImg);
			} finally {
				connection.disconnect();
			}
    	} catch (IOException e) {
    		ProtoLog.error("ImgGetTask.downloadUrl, exception="+e.getMessage());
    		mMgr.getSDK().getListener().onGetImgRes(1, mUid, mGid, mfileName, mSmallImg, mSaveRoundImg);
    	}
    }
}
