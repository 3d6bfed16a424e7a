/*
 * Runnable that adds each message in the given list to the shared download service as a voice-mail
 * download and then starts that service; an empty list returns before anything is queued or
 * started.
 */
package com.lorneza.voicemail.task;

import com.lorneza.download.DownloadInfo;
import com.lorneza.download.FileDownloadService;
import com.lorneza.msg.MsgInfo;
import com.lorneza.protobase.ProtoLog;

import java.util.ArrayList;

public class GetUndownloadVMailTask implements Runnable{
	private ArrayList<MsgInfo>      mUndownloads = new ArrayList<MsgInfo>(); 
	
	public GetUndownloadVMailTask(ArrayList<MsgInfo> unDLs)
	{
		mUndownloads = unDLs;
	}

	@Override
	public void run() 
	{
		ProtoLog.log("GetUndownloadVMailTask.run");
		if( mUndownloads.size() == 0 )
		{
			return;
		}
		
		// 加入下载
		for(int i = 0; i < mUndownloads.size(); i++)
		{
			MsgInfo vmInfo = mUndownloads.get(i);
			// Personal messages pass 0 in the group argument, where the group variant passes the
			// message's gid.
			FileDownloadService.getInstance().add(DownloadInfo.DOWNLOAD_TYPE_VM, DownloadInfo.TYPE_OTHER,
					vmInfo.uid, vmInfo.vid, vmInfo.sstamp, 0, vmInfo);
		}
		FileDownloadService.getInstance().start();
	}

}
