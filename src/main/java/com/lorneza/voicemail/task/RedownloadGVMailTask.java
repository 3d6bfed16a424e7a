/*
 * Runnable that re-queues group voice-mail messages for download, keyed by sender, vid, stamp and
 * group id, then starts the shared download service and has the group voice-mail table clear its
 * download-failure records; null or empty input does nothing at all.
 */
package com.lorneza.voicemail.task;

import com.lorneza.db.DBService;
import com.lorneza.download.DownloadInfo;
import com.lorneza.download.FileDownloadService;
import com.lorneza.msg.GrpMsgInfo;
import com.lorneza.protobase.ProtoLog;

import java.util.ArrayList;

public class RedownloadGVMailTask implements Runnable{
	
    // 待下载的信息
	private ArrayList<GrpMsgInfo>      mUndownloads = new ArrayList<GrpMsgInfo>(); 
	
	public RedownloadGVMailTask(ArrayList<GrpMsgInfo> unDLs)
	{
		mUndownloads = unDLs;
	}
	
	@Override
	public void run() 
	{
		if( mUndownloads == null || mUndownloads.size() == 0 )
		{
			return;
		}
		
		ProtoLog.log("RedownloadGVMailTask.run, size="+mUndownloads.size());
		
		// 加入重新下载任务
		for(int i = 0; i < mUndownloads.size(); i++)
		{
			GrpMsgInfo vmInfo = mUndownloads.get(i);
			FileDownloadService.getInstance().add(DownloadInfo.DOWNLOAD_TYPE_VM, DownloadInfo.TYPE_OTHER,
					vmInfo.sender,vmInfo.vid, vmInfo.sstamp, vmInfo.gid, vmInfo);
		}
		// Clearing the failure records comes only after every entry has been queued and start()
		// has been called.
		FileDownloadService.getInstance().start();
		
		// 清理下载失败的语音
		DBService.getInstance().getGVMailTable().clearDownloadFailGVMs();
	}
}
