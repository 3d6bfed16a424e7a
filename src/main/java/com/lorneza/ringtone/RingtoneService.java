/*
 * Manages ringtones. The lazily created singleton keeps rings in an external-storage folder when
 * storage is mounted, or under app files otherwise, with a .tmp subfolder for downloads in
 * progress. Ring records live in the SparseArray of the DB ring table; every query reads that
 * array again, and this class updates the records' status fields. A download is written into .tmp
 * through LoginService, then onDownloadRingRes copies it into the ring folder and persists the
 * status with a DBAddRingTask. Playback runs on a PlayTask thread held in mPlayTask, and both
 * stopping and playing end by posting a UIAddRingTask to the active activity.
 */
package com.lorneza.ringtone;

import android.media.MediaPlayer;
import android.os.Environment;
import android.util.SparseArray;

import com.lorneza.activity.BaseActivity;
import com.lorneza.activity.RingWebActivity;
import com.lorneza.activity.UIService;
import com.lorneza.app.TopcallApplication;
import com.lorneza.call.CallService;
import com.lorneza.db.DBService;
import com.lorneza.db.task.DBAddRingTask;
import com.lorneza.image.ImageService;
import com.lorneza.login.LoginService;
import com.lorneza.protobase.ProtoLog;
import com.lorneza.protobase.ProtoRingInfo;
import com.lorneza.ui.task.UIAddRingTask;
import com.syrotix.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;

public class RingtoneService {
	private static RingtoneService sInstance = null;
	
	private String mFolder = null;
	private String mFolderTmp = null;
	
	private PlayTask mPlayTask = null;
	
	/**
	 * The first call runs the constructor, which creates the folders and runs refreshRings, so it
	 * touches the file system and the ring table.
	 */
	public static RingtoneService getInstance() {
		if(sInstance != null) {
			return sInstance;
		}
		
		sInstance = new RingtoneService();
		ProtoLog.log("RingService.getInstance, instance created.");
		return sInstance;
	}
	
	private RingtoneService() {
		ProtoLog.log("RingService.RingService.");
		
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			String extStoryDir = Environment.getExternalStorageDirectory().toString();
			mFolder = extStoryDir + "/topcall/ring/";
			mFolderTmp = mFolder + ".tmp/"; //sdcard
		}
		else {
			mFolder = TopcallApplication.context().getFilesDir() + "/ring/";
			mFolderTmp = mFolder + ".tmp/";
		}
		
		File file = new File(mFolder);
		if(!file.exists()) {
			file.mkdirs();
		}
		
		file = new File(mFolderTmp);
		if(!file.exists()) {
			file.mkdirs();
		}
		// deleteOnExit targets the .tmp directory, which File removes at JVM exit only if it is
		// empty.
		file.deleteOnExit();
		
		// mFolder must be set before this call, because refreshRings resolves every ring path
		// against it.
		refreshRings();
	}
	
	public String getRingPath(String file) {
		return resolveInFolder(mFolder, file);
	}
	
	public String getRingTmpPath(String file) {
		return resolveInFolder(mFolderTmp, file);
	}
	
	/**
	 * Canonicalizes the folder and folder/file and requires the target to lie strictly below the
	 * folder. A name like "../x.mp3", or one that resolves to the folder itself, therefore throws
	 * IllegalArgumentException. A null file is checked as the literal "null". The plain
	 * concatenation is returned, not the canonical path, so the folder strings must end with a
	 * separator.
	 */
	private String resolveInFolder(String folder, String file) {
		try {
			File base = new File(folder).getCanonicalFile();
			File target = new File(base, String.valueOf(file)).getCanonicalFile();
			if(!target.getPath().startsWith(base.getPath() + File.separator)) {
				throw new IllegalArgumentException("invalid ring file: " + file);
			}
		}
		catch(IOException e) {
			throw new IllegalArgumentException("invalid ring file: " + file, e);
		}
		return folder + file;
	}
	
	/**
	 * SparseArray.get returns null for an id that is not in the table.
	 */
	public ProtoRingInfo getRing(int id) {
		SparseArray<ProtoRingInfo> mRings = DBService.getInstance().getRingTable().getRings();
		return (mRings.get(id));
	}
	
	/**
	 * Scans linearly with a case-insensitive match, and the first match in key order wins. A null
	 * url never matches.
	 */
	public ProtoRingInfo getRingByUrl(String url) {
		ProtoRingInfo ring;
		SparseArray<ProtoRingInfo> mRings = DBService.getInstance().getRingTable().getRings();
		for(int i = 0; i < mRings.size(); ++i) {
			ring = mRings.valueAt(i);
			if(ring == null) {
				continue;
			}
			if(ring.url != null && ring.url.equalsIgnoreCase(url)) {
				return (ring);
			}
		}
		return (null);	
	}
	
	//获取所有的铃声
	public ArrayList<ProtoRingInfo> getRings() {
		SparseArray<ProtoRingInfo> mRings = DBService.getInstance().getRingTable().getRings();
		ArrayList<ProtoRingInfo> rings = new ArrayList<ProtoRingInfo>();
		
		for(int i = 0; i < mRings.size(); ++i) {
			rings.add(mRings.valueAt(i));
		}
		
		return (rings);
	}
	
	public ArrayList<ProtoRingInfo> getLocalRings() {
		SparseArray<ProtoRingInfo> mRings = DBService.getInstance().getRingTable().getRings();
		ArrayList<ProtoRingInfo> rings = new ArrayList<ProtoRingInfo>();
		ProtoRingInfo ring;
		ProtoRingInfo info;
		
		// A synthetic default entry with id 0 and a null url always comes first. It is built here
		// each time and is not taken from the table.
		info = new ProtoRingInfo();
		info.id = 0;
		info.type = 0;
		info.name = TopcallApplication.context().getResources().getString(R.string.str_ring_default);
		info.url = null;
		rings.add(info);
		
		for(int i = 0; i < mRings.size(); ++i) {
			ring = mRings.valueAt(i);
			if(ring == null) {
				continue;
			}
			
			// 1: downloaded
			if(ring.status == ProtoRingInfo.STATUS_DOWNLOADED) {
				rings.add(ring);
			}
		}
		
		return (rings);
	}

	public ArrayList<ProtoRingInfo> getDownloadingRings() {
		SparseArray<ProtoRingInfo> mRings = DBService.getInstance().getRingTable().getRings();
		ArrayList<ProtoRingInfo> rings = new ArrayList<ProtoRingInfo>();
		ProtoRingInfo ring;
		
		for(int i = 0; i < mRings.size(); ++i) {
			ring = mRings.valueAt(i);
			if(ring == null) {
				continue;
			}
			
			// 2: downloading
			if(ring.status == ProtoRingInfo.STATUS_DOWNLOADING) {
				rings.add(ring);
			}
		}
		
		return (rings);
	}

	public void queryRingList() {
		LoginService.getInstance().queryRingList();
	}
	
	/**
	 * stopRing already posts a UI refresh. The new task posts another when it finishes, unless it
	 * returns early.
	 */
	public void playRing(int id, String url) {
		ProtoLog.log("RingService.playRing, id/url=" + id + "/" + url);
		
		// stop old play and create new one.
		stopRing();
		
		mPlayTask = new PlayTask(id, url);
		mPlayTask.start();
	}
	
	//停止播放
	public void stopRing() {
		if(mPlayTask != null) {
			// The player is released on the caller's thread before the task is interrupted. Both
			// happen under the task's lock, so a task still preparing sees the stop before it starts.
			synchronized(mPlayTask) {
				mPlayTask.stopPlay();
				mPlayTask.interrupt();
			}
			mPlayTask = null;
		}
		
		// The refresh is posted even when nothing was playing.
		BaseActivity activity = UIService.getInstance().getActiveActivity();
		if(activity != null) {
			UIAddRingTask task = new UIAddRingTask();
			activity.postTask(task);
		}
	}

	/**
	 * The file name comes from the URL path and is placed in .tmp. A name that escapes the folder
	 * throws here and is only logged. The downloading status is set in memory only and is not
	 * persisted. If the ring web view is showing, it is refreshed through the active activity.
	 */
	public void downloadRing(int id, String url) {
		try {
			String file = getFileName(url);
			String local = getRingTmpPath(file);
			LoginService.getInstance().downloadRing(id, url, local);
			
			SparseArray<ProtoRingInfo> mRings = DBService.getInstance().getRingTable().getRings();
			ProtoRingInfo info = mRings.get(id);
			if(info != null) {
				info.status = ProtoRingInfo.STATUS_DOWNLOADING;
				
				BaseActivity activity = UIService.getInstance().getActiveActivity();
				if(activity != null) {
					activity.postTask(new Runnable() {
						@Override
						public void run() {
							int viewId = UIService.getInstance().getViewId();
							switch(viewId) {
							case UIService.UI_VIEW_RING_WEB: // ring web view
								{
									RingWebActivity ringActivity = UIService.getInstance().getRingWebActivity();
									if(ringActivity != null) {
										ringActivity.updateView();
									}
								}
								break;
							}
						}
					});
				}
			}
		} 
		catch(Exception e) {
			ProtoLog.error("RingService.downloadRing, ex=" + e.getMessage());
		}
	}
	
	/**
	 * Only ids missing from the table are queued, so existing records keep their local status. All
	 * new rings go into one DBAddRingTask, which is posted only if at least one was added.
	 */
	public void onGetRingListRes(ProtoRingInfo[] rings) {
		if(rings == null) {
			return;
		}
		
		SparseArray<ProtoRingInfo> mRings = DBService.getInstance().getRingTable().getRings();
		ProtoRingInfo ring;
		boolean dirty = false;
		DBAddRingTask task = new DBAddRingTask();
		for(int i = 0; i < rings.length; ++i) {
			ring = rings[i];
			if(ring == null) {
				continue;
			}
			if(mRings.indexOfKey(ring.id) < 0) {
				dirty = true;
				task.addRing(ring);
			}
		}
		
		if(dirty){
			DBService.getInstance().post(task);
		}
	}

	public void onDownloadRingRes(int res, int id, String url) {
		// Id 0, used by the synthetic default entry, is ignored, as is a missing url.
		if(id == 0 || url == null) {
			return;
		}
		
		SparseArray<ProtoRingInfo> mRings = DBService.getInstance().getRingTable().getRings();
		ProtoRingInfo ring;
		ring = mRings.get(id);
		if(ring == null) {
			return;
		}
		
		// A res of 0 counts as success. Any other value marks the download failed and counts a
		// retry.
		if(res == 0) {
			ring.status = ProtoRingInfo.STATUS_DOWNLOADED;
			ring.retries = 0;
				
			// The tmp file is copied into the ring folder and then deleted. An exception returns
			// before the DB task below is posted, so the DOWNLOADED status set above stays in
			// memory only.
			try {
				String file = getFileName(url);
				String tmpfile = getRingTmpPath(file);
				String ringfile = getRingPath(file);
				moveFile(tmpfile, ringfile);
				
				deleteFile(tmpfile);
			}
			catch(Exception ex) {
				ProtoLog.error("RingService.onDownloadRingRes, id/url=" + id + "/" + url);
				return;
			}
		}
		else {
			// 3: download failed
			ring.status = ProtoRingInfo.STATUS_DOWNLOAD_FAIL;
			++ring.retries;
		}
		
		DBAddRingTask task = new DBAddRingTask();
		task.addRing(ring);
		DBService.getInstance().post(task);
	}
	
	/**
	 * Sets each status from whether the file exists in the ring folder: DOWNLOADED when it is
	 * there, NONE when it is absent or the name is rejected. A ring still in .tmp therefore reads
	 * as NONE. Only the in-memory records change.
	 */
	public void refreshRings() {
		SparseArray<ProtoRingInfo> mRings = DBService.getInstance().getRingTable().getRings();
		ProtoRingInfo ring;
		for(int i = 0; i < mRings.size(); ++i) {
			ring = mRings.valueAt(i);
			if(ring == null) {
				continue;
			}
			
			String file = getFileName(ring.url);
			String abspath;
			try {
				abspath = getRingPath(file);
			}
			catch(IllegalArgumentException e) {
				ProtoLog.error("RingService.refreshRings, ex=" + e.getMessage());
				ring.status = ProtoRingInfo.STATUS_NONE;
				continue;
			}
			File f = new File(abspath);
			if(!f.exists()) {
				ring.status = ProtoRingInfo.STATUS_NONE;
			}
			else {
				ring.status = ProtoRingInfo.STATUS_DOWNLOADED;
			}
		}
	}
	
	/**
	 * Copies only. The caller deletes the source afterwards.
	 */
	private void moveFile(String infile, String outfile) {
		ImageService.getInstance().copyImageFile(outfile, infile);
	}
	
	private void deleteFile(String file) {
		File f = new File(file);
		if(f.exists()) {
			f.delete();
		}
	}
	
	private String getFileName(String url) {
		String s = null;
		try {
			URL u = new URL(url);
			
			String file = u.getFile();
			String ret = null;			
			if(file.startsWith("/")) {
				ret = file.substring(1);
			}
			
			s = URLDecoder.decode(ret);
		} 
		catch (Exception e) {
			ProtoLog.error("RingService.getFileName, e=" + e.getMessage());
			s = url;
		}
		
		return s;
	}
	
	/**
	 * One thread per play request. mPlayer is assigned only under the task's lock, so stopPlay
	 * called from stopRing sees either no player or one that has been started.
	 */
	private class PlayTask extends Thread {
		private int mId = 0;
		private String mUrl = null;
		private MediaPlayer mPlayer = null;
		
		public PlayTask(int id, String url) {
			mId = id;
			mUrl = url;
		}
		
		/**
		 * Runs on stopRing's thread and at the start of run. The playing flag is cleared on the
		 * ring found by URL, not by id.
		 */
		public void stopPlay() {
			if(mPlayer != null) {
				mPlayer.stop();
				mPlayer.release();
				mPlayer = null;
			}
			
			ProtoRingInfo ring = RingtoneService.this.getRingByUrl(mUrl);
			if(ring != null) {
				ring.playing = false;
			}
		}
		
		@Override
		public void run() {
			// mPlayer is still null here, so this only clears the playing flag.
			stopPlay();
			
			SparseArray<ProtoRingInfo> mRings = DBService.getInstance().getRingTable().getRings();

			String play_url = mUrl;
			boolean isLocal = false;
			// An unknown id returns without playing or posting a UI refresh.
			ProtoRingInfo info = mRings.get(mId);
			if(info != null) {
				// downloaded rings are played from the local file
				if(info.status == ProtoRingInfo.STATUS_DOWNLOADED) {
					try {
						play_url = RingtoneService.this.getRingPath(RingtoneService.this.getFileName(mUrl));
					}
					catch(IllegalArgumentException e) {
						ProtoLog.error("RingService.playRing, ex=" + e.getMessage());
						return;
					}
					isLocal = true;
				}
				// playing is set before preparation. If preparation fails, it stays true until a
				// later stopPlay.
				info.playing = true;
			}
			else {
				ProtoLog.error("RingService.playRing, invalid id=" + mId);
				return;
			}

			ProtoLog.log("PlayTask.run, url = " + (play_url == null ? "null" : play_url));

			// Audio goes to the speaker before playback, and neither this task nor stopPlay turns
			// it off.
			CallService.getInstance().getCallMgr().getHelper().setSpeakerOn(true);
			// The player is prepared before stopPlay can see it, and started only if no stop came.
			MediaPlayer player = new MediaPlayer();
			try {
				// Remote rings stream from the URL, and prepare blocks this thread until the
				// source is ready. Local files are passed as a descriptor, which MediaPlayer lets
				// the caller close once setDataSource returns.
				if(isLocal == false) {
					player.setDataSource(play_url);
					player.prepare();
				}
				else {
					File file = new File(play_url);
					FileInputStream fis = new FileInputStream(file);
					try {
						player.setDataSource(fis.getFD());
					} finally {
						fis.close();
					}
			        player.prepare();
				}
				// stopRing interrupts under this same lock. Either the interrupt is seen here and
				// the prepared player is released, or mPlayer is set and started first and
				// stopRing's stopPlay then stops and releases it.
				synchronized(this) {
					if(isInterrupted()) {
						player.release();
						return;
					}
					mPlayer = player;
					mPlayer.start();
				}
			}
			catch(Exception e1) {
				ProtoLog.error("PlayTask.playRing, e=" + e1.getMessage());
				synchronized(this) {
					// If start threw after mPlayer was assigned, the player is left for stopPlay
					// to release. Otherwise it is released here.
					if(mPlayer != player) {
						player.release();
					}
				}
			}
			
			{
				// Reached after a successful start and after a caught play error, but not after
				// the early returns above.
				BaseActivity activity = UIService.getInstance().getActiveActivity();
				if(activity != null) {
					UIAddRingTask task = new UIAddRingTask();
					activity.postTask(task);
				}
			}
		}
	}
}
