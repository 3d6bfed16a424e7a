/*
 * Keeps an in-memory cache of photo-wall image records for each user id and each group id. The
 * cache is filled from server results or, on a miss, from the local database. It also stages the
 * current user's pending edits (new or replaced images, deletions, a portrait choice) until they
 * are submitted. Reads merge cached records with the staged edits and sort portraits first, then
 * oldest first. Submission hands each staged entry to LoginService, and the result handlers
 * unstage it, apply it to the cache, note failures and post a UI task once everything has settled
 * with a failure. Queries are throttled to one per id per minute.
 */
package com.lorneza.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.SparseArray;

import com.lorneza.activity.BaseActivity;
import com.lorneza.activity.MainFrame;
import com.lorneza.activity.UIService;
import com.lorneza.db.DBService;
import com.lorneza.login.LoginService;
import com.lorneza.protobase.ProtoImageInfo;
import com.lorneza.protobase.ProtoLog;
import com.lorneza.protobase.ProtoMyInfo;
import com.lorneza.ui.task.UIPhotoWallChangesSubmitFailedTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PhotoWallService {

	private static PhotoWallService sInstance = null;
	/**
	 * Minimum gap in milliseconds (60 000, one minute) between two photo-wall queries for the same
	 * user or group id.
	 */
	private static long PHOTO_WALL_QUERY_TIME_SPACE = 60 * 1000L;

	/**
	 * Staged new or replacement images, keyed by file name; entries leave through the set result
	 * handler, a delete, or clearPhotoWallChange.
	 */
	public ConcurrentHashMap<String, ProtoImageInfo> mImgSets = new ConcurrentHashMap<String, ProtoImageInfo>();
	/**
	 * Staged deletions, keyed by image id so the delete result handler can unstage by id.
	 */
	public ConcurrentHashMap<Integer, ProtoImageInfo> mImgDels = new ConcurrentHashMap<Integer, ProtoImageInfo>();
	/**
	 * For a staged replacement, maps the new file name to the old record it replaces, so a
	 * successful set can drop the old record and deleting the new image stages deletion of the old
	 * one.
	 */
	public ConcurrentHashMap<String, ProtoImageInfo> mImgUpdates = new ConcurrentHashMap<String, ProtoImageInfo>();

	/**
	 * Confirmed images: user id to a map from file name to image record.
	 */
	public ConcurrentHashMap<Integer, ConcurrentHashMap<String, ProtoImageInfo>> mUInfosImgs = new ConcurrentHashMap<Integer, ConcurrentHashMap<String, ProtoImageInfo>>();
	/**
	 * Confirmed images: group id to a map from file name to image record.
	 */
	public ConcurrentHashMap<Long, ConcurrentHashMap<String, ProtoImageInfo>> mGInfosImgs = new ConcurrentHashMap<Long, ConcurrentHashMap<String, ProtoImageInfo>>();

	/**
	 * Private copy of the last known portrait, refreshed after each result; re-added to the cache
	 * when a portrait change is discarded or fails.
	 */
	private ProtoImageInfo mOldPortrait = null;
	/**
	 * An existing image chosen as the new portrait but not yet submitted; non-null counts as a
	 * pending change.
	 */
	private ProtoImageInfo mCurrentPortrait = null;

	/**
	 * Set by a failed set or delete result; onSavePhotoWallChangeRes reads it to decide whether to
	 * post the failure task.
	 */
	public boolean isUploadFailed = false;

	/**
	 * Time of the last query sent for each user id; the next field does the same for group ids.
	 */
	private SparseArray<Long> mUPhotoWallStamps = new SparseArray<Long>();
	private Map<Long, Long> mGPhotoWallStamps = new HashMap<Long, Long>();

	private PhotoWallService() {
		ProtoLog.log("BuddyImageService.BuddyImageService.");
	}
	
	
	/**
	 * Returns the live cache map itself, so callers' changes go straight into this service's
	 * state.
	 */
	public ConcurrentHashMap<Integer, ConcurrentHashMap<String, ProtoImageInfo>> getAllUinfoImgs(){
		return mUInfosImgs;
	}
	
	public ConcurrentHashMap<Long, ConcurrentHashMap<String, ProtoImageInfo>> getAllGinfoImgs(){
		return mGInfosImgs;
	}

	/**
	 * Creates the instance on the first call and returns that same instance afterwards.
	 */
	public static PhotoWallService getInstance() {
		if (PhotoWallService.sInstance != null) {
			return PhotoWallService.sInstance;
		}
		PhotoWallService.sInstance = new PhotoWallService();
		ProtoLog.log("BuddyImageService.getInstance, instance created.");
		return PhotoWallService.sInstance;
	}

	/**
	 * Replaces the cached images of every uid in uids with those in imgs, then makes sure each
	 * uid's small portrait image is on disk, copying a cached one or queueing a download. A uid
	 * with no entry in imgs ends with no cache entry, so getPortraitName below may reload it from
	 * the database through getImages.
	 */
	public void addImages(ArrayList<Integer> uids, ArrayList<ProtoImageInfo> imgs) {
		// Parallel lists: ips at position k is the file name to download for the uid at position k
		// of ids.
		final ArrayList<Integer> ids = new ArrayList<Integer>();
		final ArrayList<String> ips = new ArrayList<String>();

		// clear old images
		for (int i = 0; i < uids.size(); i++) {
			int uid = uids.get(i).intValue();
			if (mUInfosImgs.containsKey(uid)) {
				mUInfosImgs.remove(uid);
			}
		}

		// load new images
		for (int i = 0; i < imgs.size(); i++) {
			ProtoImageInfo img = imgs.get(i);
			addImage(img);
		}

		// if no portrait
		for (int i = 0; i < uids.size(); i++) {
			int uid = uids.get(i).intValue();
			boolean needDownload = false;
			// For a uid with no images this is the default name; uid 42 with an empty wall gives
			// "42.png".
			String fileName = getPortraitName(uid);
			File iconFile = new File(ImageService.getInstance().getSmallImagePath(fileName));

			// A real portrait file already in the small-image cache is copied into the portrait
			// slot instead of being downloaded.
			if (iconFile.exists() && !fileName.equals(uid + ".png")) // small image cached and not the default portrait
			{
				// copy file
				ImageService.getInstance().saveSmallImgToPortrait(uid, fileName);

				// if self
				if (uid == ProtoMyInfo.getInstance().getUid() && UIService.getInstance().getViewId() == UIService.UI_VIEW_MAIN_FRAME) {
					MainFrame mainFrame = UIService.getInstance().getMainFrame();
					if (mainFrame != null) {
						mainFrame.updateSelfMenuIcon();
					}
				}

			}
			else // not cached or default portrait: download the small image
			{
				// For the default name, any cached big image under that name is deleted before the
				// small image is queued.
				if (fileName.equals(uid + ".png")) // default portrait
				{
					// drop the cached big image
					File bifImg = new File(ImageService.getInstance().getImagePath(fileName));
					if (bifImg.exists()) {
						bifImg.delete();
					}
				}

				needDownload = true;
			}

			if (needDownload) {
				ips.add(fileName);
				ids.add(uid);
			}

		}

		// All uids needing a download go out in one batch call, and the call is skipped when there
		// are none.
		if (!ids.isEmpty())
			ImageDownloadService.getInstance().downloadSmallImages(ids, ips, false);
	}
	
	/**
	 * Looks only at the in-memory cache, not the database.
	 */
	public boolean isGExistPhotoWall(long gid){
		return mGInfosImgs.containsKey(gid);
	}

	/**
	 * Group version of addImages: replaces the cached images of each gid, then queues a download
	 * for each group whose portrait's small image is missing. Unlike users, a group with no images
	 * has no default file name and nothing is copied to a portrait slot.
	 */
	public void addGImages(ArrayList<Long> gids, ArrayList<ProtoImageInfo> imgs) {
		final ArrayList<Long> ids = new ArrayList<Long>();
		final ArrayList<String> ips = new ArrayList<String>();

		// clear old images
		for (int i = 0; i < gids.size(); i++) {
			long gid = gids.get(i).longValue();
			if (mGInfosImgs.containsKey(gid)) {
				mGInfosImgs.remove(gid);
			}
		}

		// load new images
		for (int i = 0; i < imgs.size(); i++) {
			ProtoImageInfo img = imgs.get(i);
			addGImage(img);
		}

		// if no portrait
		for (int i = 0; i < gids.size(); i++) {
			long gid = gids.get(i).longValue();
			boolean needDownload = false;
			String fileName = getGPortraitName(gid);
			// getGPortraitName returns null for gid 0 or a group with no images, so such groups
			// are not queued.
			if(fileName != null)  //if photo wall not contains the portrait, then has fileName = null
			{
				File iconFile = new File(ImageService.getInstance().getSmallImagePath(fileName));
				
				if (!iconFile.exists()) {
					needDownload = true;
				}
			}

			if (needDownload) {
				ips.add(fileName);
				ids.add(gid);
			}

		}

		if (!gids.isEmpty())
			ImageDownloadService.getInstance().downloadGSmallImages(ids, ips, false);
	}

	/**
	 * Merges one image into its uid's map keyed by file name. An existing record is updated in
	 * place (timestamps, id, portrait flag, status), so references held elsewhere see the change.
	 * If the image is flagged as portrait, every other portrait of the same uid is demoted to
	 * normal, so the last portrait added is the only one.
	 */
	public void addImage(ProtoImageInfo img) {

		int uid = img.uid;
		String fileName = img.fileName;

		if (mUInfosImgs.containsKey(uid)) {
			ConcurrentHashMap<String, ProtoImageInfo> imgHashs = mUInfosImgs.get(uid);
			if (imgHashs.containsKey(fileName)) {
				ProtoImageInfo oldImg = imgHashs.get(fileName);
				oldImg.creatTs = img.creatTs;
				oldImg.id = img.id;
				oldImg.isPortrait = img.isPortrait;
				oldImg.modifyTs = img.modifyTs;
				oldImg.status = img.status;
			}
			else
				imgHashs.put(fileName, img);

			if (img.isPortrait == ProtoImageInfo.IMG_TYPE_PORTRAIT) {
				// Iterating ConcurrentHashMap values while records are changed does not throw; the
				// changes are to fields, not to the map.
				Iterator<ProtoImageInfo> iter = imgHashs.values().iterator();
				while (iter.hasNext()) {
					ProtoImageInfo temp = iter.next();
					// The image just merged is matched by file name and skipped so it keeps its
					// flag.
					if (temp.fileName.equals(img.fileName)) {
						continue;
					}

					if (temp.isPortrait == ProtoImageInfo.IMG_TYPE_PORTRAIT) {
						temp.isPortrait = ProtoImageInfo.IMG_TYPE_NORMAL;
					}
				}
			}
		}
		else {
			ConcurrentHashMap<String, ProtoImageInfo> imgHashs = new ConcurrentHashMap<String, ProtoImageInfo>();
			imgHashs.put(fileName, img);
			mUInfosImgs.put(uid,imgHashs);
		}
	}

	/**
	 * Group version of addImage, keyed by gid, with the same in-place update and portrait
	 * demotion.
	 */
	public void addGImage(ProtoImageInfo img) {

		long gid = img.gid;
		String fileName = img.fileName;

		if (mGInfosImgs.containsKey(gid)) {
			ConcurrentHashMap<String, ProtoImageInfo> imgHashs = mGInfosImgs.get(gid);
			if (imgHashs.containsKey(fileName)) {
				ProtoImageInfo oldImg = imgHashs.get(fileName);
				oldImg.creatTs = img.creatTs;
				oldImg.id = img.id;
				oldImg.isPortrait = img.isPortrait;
				oldImg.modifyTs = img.modifyTs;
				oldImg.status = img.status;
			}
			else
				imgHashs.put(fileName, img);

			if (img.isPortrait == ProtoImageInfo.IMG_TYPE_PORTRAIT) {
				Iterator<ProtoImageInfo> iter = imgHashs.values().iterator();
				while (iter.hasNext()) {
					ProtoImageInfo temp = iter.next();
					if (temp.fileName.equals(img.fileName)) {
						continue;
					}

					if (temp.isPortrait == ProtoImageInfo.IMG_TYPE_PORTRAIT) {
						temp.isPortrait = ProtoImageInfo.IMG_TYPE_NORMAL;
					}
				}
			}
		}
		else {
			ConcurrentHashMap<String, ProtoImageInfo> imgHashs = new ConcurrentHashMap<String, ProtoImageInfo>();
			imgHashs.put(fileName, img);
			mGInfosImgs.put(gid, imgHashs);
		}
	}

	/**
	 * Builds the wall view for one user, either from the cache or, on a miss, from the database
	 * through addImages, which also caches it and may start downloads. For the current user it
	 * then hides staged deletions and the old records of staged replacements, and appends staged
	 * images of this uid. Each call returns a new list, but its elements are the cached records
	 * themselves.
	 */
	public ArrayList<ProtoImageInfo> getImages(int uid) {
		ArrayList<ProtoImageInfo> imgs = new ArrayList<ProtoImageInfo>();

		// get images from memory
		if (mUInfosImgs.containsKey(uid)) {
			ConcurrentHashMap<String, ProtoImageInfo> imgHashs = mUInfosImgs.get(uid);
			Iterator<ProtoImageInfo> iter = imgHashs.values().iterator();
			while (iter.hasNext()) {
				ProtoImageInfo img = iter.next();
				imgs.add(img);
			}
		}
		else {
			// read images from db
			ArrayList<ProtoImageInfo> dbImgs = DBService.getInstance().getImageTable().getImages(uid);
			// A null or empty database result leaves the uid uncached, so the next call reads the
			// database again.
			if (dbImgs != null && !dbImgs.isEmpty()) {
				ArrayList<Integer> uids = new ArrayList<Integer>();
				uids.add(uid);
				addImages(uids, dbImgs);

				// Reads back from the cache rather than dbImgs so the merged records are returned.
				if (mUInfosImgs.containsKey(uid)) {
					ConcurrentHashMap<String, ProtoImageInfo> imgHashs = mUInfosImgs.get(uid);
					Iterator<ProtoImageInfo> iter = imgHashs.values().iterator();
					while (iter.hasNext()) {
						ProtoImageInfo img = iter.next();
						imgs.add(img);
					}
				}
			}
		}

		// append img_sets, img_dels
		if (uid == ProtoMyInfo.getInstance().getUid()) {
			// del
			if (!mImgDels.isEmpty()) {
				Iterator<ProtoImageInfo> iter = mImgDels.values().iterator();
				while (iter.hasNext()) {
					ProtoImageInfo img = iter.next();
					if (imgs.contains(img)) {
						imgs.remove(img);
					}
				}
			}
			
			// mImgUpdates values are the old records being replaced; hiding them leaves only the
			// replacement, which comes from mImgSets.
			if (!mImgUpdates.isEmpty()) {
				Iterator<ProtoImageInfo> iter = mImgUpdates.values().iterator();
				while (iter.hasNext()) {
					ProtoImageInfo img = iter.next();
					if (imgs.contains(img)) {
						imgs.remove(img);
					}
				}
			}

			// set
			if (!mImgSets.isEmpty()) {
				Iterator<ProtoImageInfo> iter = mImgSets.values().iterator();
				while (iter.hasNext()) {
					ProtoImageInfo img = iter.next();
					if (!imgs.contains(img)) {
						// Staged images of other uids, such as group images with uid 0, are left
						// out.
						if (img.uid == uid) {
							imgs.add(img);
						}
					}
				}
			}
		}

		return photoWallSort(imgs);
	}

	/**
	 * Group version of getImages. On a database miss it returns the database list itself after
	 * caching it. Staged deletions, replacements and sets are applied to every group, with sets
	 * limited to those whose gid matches.
	 */
	public ArrayList<ProtoImageInfo> getGImages(long gid) {
		ArrayList<ProtoImageInfo> imgs = new ArrayList<ProtoImageInfo>();

		// get images from memory
		if (mGInfosImgs.containsKey(gid)) {
			ConcurrentHashMap<String, ProtoImageInfo> imgHashs = mGInfosImgs.get(gid);
			Iterator<ProtoImageInfo> iter = imgHashs.values().iterator();
			while (iter.hasNext()) {
				ProtoImageInfo img = iter.next();
				imgs.add(img);
			}
		}
		else {
			// read images from db
			ArrayList<ProtoImageInfo> dbImgs = DBService.getInstance().getImageTable().getImages(gid);
			if (dbImgs != null && !dbImgs.isEmpty()) {
				ArrayList<Long> gids = new ArrayList<Long>();
				gids.add(gid);
				addGImages(gids, dbImgs);
				imgs.addAll(dbImgs);
			}
		}

		// append img_sets, img_dels
		{
			// del
			if (!mImgDels.isEmpty()) {
				Iterator<ProtoImageInfo> iter = mImgDels.values().iterator();
				while (iter.hasNext()) {
					ProtoImageInfo img = iter.next();
					if (imgs.contains(img)) {
						imgs.remove(img);
					}
				}
			}
			
			if (!mImgUpdates.isEmpty()) {
				Iterator<ProtoImageInfo> iter = mImgUpdates.values().iterator();
				while (iter.hasNext()) {
					ProtoImageInfo img = iter.next();
					if (imgs.contains(img)) {
						imgs.remove(img);
					}
				}
			}

			// set
			if (!mImgSets.isEmpty()) {
				Iterator<ProtoImageInfo> iter = mImgSets.values().iterator();
				while (iter.hasNext()) {
					ProtoImageInfo img = iter.next();
					if (!imgs.contains(img)) {
						if (img.gid == gid) {
							imgs.add(img);
						}
					}
				}
			}
		}

		return photoWallSort(imgs);
	}

	/**
	 * Moves all staged images to group gid. The first "g0" in each file name becomes "g" plus the
	 * id, so "g0_1.png" becomes "g7_1.png" for gid 7, and cached big and small files are renamed
	 * to match. Every staged image gets the gid, whether or not its name contains "g0".
	 */
	public void changeGPhotoWallName(long gid) {
		ArrayList<ProtoImageInfo> imgs = new ArrayList<ProtoImageInfo>();

		if (!mImgSets.isEmpty()) {
			Iterator<ProtoImageInfo> iter = mImgSets.values().iterator();
			while (iter.hasNext()) {
				ProtoImageInfo img = iter.next();
				img.gid = gid;
				String newName = img.fileName.replaceFirst("g0", "g" + gid);
				
				// file name
				File bifImg = new File(ImageService.getInstance().getImagePath(img.fileName));
				if (bifImg.exists()) {
					bifImg.renameTo(new File(ImageService.getInstance().getImagePath(newName)));
				}

				File smallImg = new File(ImageService.getInstance().getSmallImagePath(img.fileName));
				if (smallImg.exists()) {
					smallImg.renameTo(new File(ImageService.getInstance().getSmallImagePath(newName)));
				}

				img.fileName = newName;
				imgs.add(img);
			}
		}

		// The map is rebuilt after the loop because its keys must match the new file names, and it
		// is not rekeyed while being iterated.
		mImgSets.clear();
		for(int i=0; i<imgs.size(); i++){
			mImgSets.put(imgs.get(i).fileName, imgs.get(i));
		}
	}

	/**
	 * Returns null for uid 0; otherwise the last portrait-flagged image in the sorted view, else
	 * the first (oldest) image, else the default uid + ".png". Example for uid 5: images b and c
	 * with none flagged, b older, give "b"; no images give "5.png". Goes through getImages, so it
	 * may load from the database and start downloads.
	 */
	public String getPortraitName(int uid) {
		if (uid == 0) {
			return null;
		}

		String fileName = uid + ".png";
		ArrayList<ProtoImageInfo> imgs = getImages(uid);
		for (int i = 0; i < imgs.size(); i++) {
			ProtoImageInfo img = imgs.get(i);
			if (img.isPortrait == ProtoImageInfo.IMG_TYPE_PORTRAIT) {
				fileName = img.fileName;
			}
		}
		if (!imgs.isEmpty() && fileName.equals(uid + ".png")) {
			fileName = imgs.get(0).fileName;
		}

		return fileName;
	}

	/**
	 * Returns the first portrait-flagged image, else the first image, else null; groups have no
	 * default name. Goes through getGImages and its database fallback.
	 */
	public String getGPortraitName(long gid) {
		if (gid == 0) {
			return null;
		}

		String fileName = null;
		ArrayList<ProtoImageInfo> imgs = getGImages(gid);
		if (imgs != null) {
			for (int i = 0; i < imgs.size(); i++) {
				ProtoImageInfo img = imgs.get(i);
				if (img.isPortrait == ProtoImageInfo.IMG_TYPE_PORTRAIT) {
					fileName = img.fileName;
					return fileName;
				}
			}

			if (!imgs.isEmpty()) {
				fileName = imgs.get(0).fileName;
			}
		}
		return fileName;
	}

	/**
	 * Portrait-flagged images come first; otherwise the order is ascending creatTs. Example:
	 * normal 300, normal 100, portrait 200 sort as 200, 100, 300.
	 */
	Comparator<ProtoImageInfo> comparator = new Comparator<ProtoImageInfo>() {
		@Override
		public int compare(ProtoImageInfo lhs, ProtoImageInfo rhs) {

			if (lhs.isPortrait == ProtoImageInfo.IMG_TYPE_PORTRAIT && rhs.isPortrait != ProtoImageInfo.IMG_TYPE_PORTRAIT) {
				return -1;
			}
			else if (rhs.isPortrait == ProtoImageInfo.IMG_TYPE_PORTRAIT && lhs.isPortrait != ProtoImageInfo.IMG_TYPE_PORTRAIT) {
				return 1;
			}
			else if (lhs.creatTs > rhs.creatTs)
				return 1;
			else if (lhs.creatTs < rhs.creatTs)
				return -1;
			else
				return 0;
		}
	};

	/**
	 * Sorts the given list in place and returns that same list.
	 */
	public ArrayList<ProtoImageInfo> photoWallSort(ArrayList<ProtoImageInfo> imgs) {
		Collections.sort(imgs, comparator);
		return imgs;
	}

	/**
	 * Decodes camera bytes in two passes: the first reads only the size, then the sample size is
	 * outHeight divided by desiredWidth, truncated and clamped to 1 or 2. Example: height 1920 and
	 * width 640 give 3, clamped to 2 (half size); height 500 gives 0, raised to 1. Returns null on
	 * out-of-memory or when BitmapFactory cannot decode the bytes.
	 */
	public synchronized Bitmap getImageFromCamera(byte[] buffer, int desiredWidth) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(buffer, 0, buffer.length, opt);
		opt.inJustDecodeBounds = false;
		int be = (int) ((float) opt.outHeight / desiredWidth);
		if (be <= 0) {
			be = 1;
		}
		else if (be > 2) {
			be = 2;
		}
		opt.inSampleSize = be;

		// get bmp
		Bitmap bmp = null;
		try {
			bmp = BitmapFactory.decodeByteArray(buffer, 0, buffer.length, opt);
		}
		catch (OutOfMemoryError e) {
			ProtoLog.error("ImageService.getImageFromCamera Out Of Memory Error " + e.getLocalizedMessage());
			bmp = null;
			// After an out-of-memory failure, asks the runtime for a collection and returns null.
			System.gc();
		}

		return bmp;
	}

	/**
	 * Sends one staged image to the server through LoginService.
	 */
	public void photoWallSet(ProtoImageInfo img) {
		LoginService.getInstance().photoWallSet(img);
	}

	/**
	 * Stages the replacement of oldInfo by newInfo. If oldInfo is itself a staged, unsent image,
	 * that entry is dropped and newInfo simply takes its place. Otherwise oldInfo is remembered in
	 * mImgUpdates under the new name so it can be removed later. A new image flagged as portrait
	 * clears the pending portrait choice, because the staged set carries the flag.
	 */
	public void photoWallAddUpdateInfo(ProtoImageInfo newInfo, ProtoImageInfo oldInfo) {
		if (mImgSets.containsKey(oldInfo.fileName)) {
			mImgSets.remove(oldInfo.fileName);
		}
		else{
			mImgUpdates.put(newInfo.fileName, oldInfo);
		}

		mImgSets.put(newInfo.fileName, newInfo);

		if (newInfo.isPortrait == ProtoImageInfo.IMG_TYPE_PORTRAIT) {
			mCurrentPortrait = null;
		}
	}

	/**
	 * Stages a new image; as with a replacement, a portrait flag on it clears the pending portrait
	 * choice.
	 */
	public void photoWallAddSetInfo(ProtoImageInfo newInfo) {
		mImgSets.put(newInfo.fileName, newInfo);

		if (newInfo.isPortrait == ProtoImageInfo.IMG_TYPE_PORTRAIT) {
			mCurrentPortrait = null;
		}

	}

	/**
	 * Returns the staged image with this file name, or null; getImgFromUpdate does the same for
	 * replaced old records.
	 */
	public ProtoImageInfo getImgFromSets(String name) {
		ProtoImageInfo imgInfo = null;
		if(mImgSets.containsKey(name))
			imgInfo = mImgSets.get(name);
		return imgInfo;
	}
	
	public ProtoImageInfo getImgFromUpdate(String name) {
		ProtoImageInfo imgInfo = null;
		if(mImgUpdates.containsKey(name))
			imgInfo = mImgUpdates.get(name);
		return imgInfo;
	}

	/**
	 * Stages a deletion in one of three cases. A staged replacement is unstaged and the old record
	 * it replaced is queued for deletion by its id. An image only staged as new is just unstaged.
	 * A confirmed image is queued for deletion by id. If the deleted image was the portrait, the
	 * first image of the wall after the change becomes the pending portrait, using the group wall
	 * when uid is 0.
	 */
	public void photoWallAddDelInfo(ProtoImageInfo img) {

		if (mImgSets.containsValue(img) && mImgUpdates.containsKey(img.fileName)) {
			mImgSets.remove(img.fileName);
			ProtoImageInfo oldImg = mImgUpdates.get(img.fileName);
			mImgUpdates.remove(img.fileName);
			mImgDels.put(oldImg.id, oldImg);
		}
		else if (mImgSets.containsValue(img)) {
			mImgSets.remove(img.fileName);
		}
		else{
			mImgDels.put(img.id, img);
		}

		if (img.isPortrait == ProtoImageInfo.IMG_TYPE_PORTRAIT) {
			ArrayList<ProtoImageInfo> imgs;
			if (img.uid != 0) {
				imgs = getImages(img.uid);
			}
			else {
				imgs = getGImages(img.gid);
			}
			// The first image in sorted order is a remaining portrait if there is one, otherwise
			// the oldest image.
			if (imgs != null && !imgs.isEmpty()) {
				mCurrentPortrait = imgs.get(0);
			}
		}
	}

	/**
	 * Pending means any staged set, staged deletion or portrait choice.
	 */
	public boolean isPhotoWallChanged() {
		if (!mImgDels.isEmpty() || !mImgSets.isEmpty() || mCurrentPortrait != null) {
			return true;
		}

		return false;
	}

	/**
	 * Discards all staged edits. If a portrait choice was pending, the saved old portrait is
	 * re-added to the cache, so addImage restores its flag and demotes the others. Both portrait
	 * fields end null.
	 */
	public void clearPhotoWallChange() {
			mImgDels.clear();
			mImgSets.clear();
			mImgUpdates.clear();
			
			if(mCurrentPortrait != null && mOldPortrait != null){
				if(mOldPortrait.uid != 0){
					addImage(mOldPortrait);
				}else if(mOldPortrait.gid != 0){
					addGImage(mOldPortrait);
				}
				
			}
			
			mCurrentPortrait = null;
			mOldPortrait = null;
	}

	/**
	 * Sends set requests first, then deletions, then the portrait choice. Nothing is unstaged
	 * here; the result handlers remove each entry.
	 */
	public void photoWallChangeSubmit() {

		if (!mImgSets.isEmpty()) {
			Iterator<ProtoImageInfo> iter = mImgSets.values().iterator();
			while (iter.hasNext()) {
				ProtoImageInfo img = iter.next();
				photoWallSet(img);
			}
		}

		if (!mImgDels.isEmpty()) {
			Iterator<ProtoImageInfo> iter = mImgDels.values().iterator();
			while (iter.hasNext()) {
				ProtoImageInfo img = iter.next();
				photoWallDelete(img);
			}
		}

		if (mCurrentPortrait != null) {
			photoWallSetPortrait(mCurrentPortrait);
		}

	}
	
	/**
	 * Sends the portrait choice through LoginService.
	 */
	public void photoWallSetPortrait(ProtoImageInfo img) {
		LoginService.getInstance().photoWallSetPortrait(img);
	}

	/**
	 * Handles the result of one set request. The image is unstaged whether or not it succeeded. On
	 * res 0 it joins the user cache, or the group cache when uid is 0, and the old record it
	 * replaced is removed; any other res marks the upload as failed. The saved old portrait is
	 * then refreshed and completion is checked.
	 */
	public void onPhotoWallSetRes(int res, ProtoImageInfo img) {
		
		ProtoImageInfo oldImg = null;
		mImgSets.remove(img.fileName);
		if(mImgUpdates.containsKey(img.fileName)){
			oldImg = mImgUpdates.get(img.fileName);
			mImgUpdates.remove(img.fileName);
		}
		if (res == 0) {
			if (img.uid != 0) {
				addImage(img);
			}
			else if (img.gid != 0) {
				addGImage(img);
			}
			
			if(oldImg != null){
				removeImage(oldImg);
			}
		}else{
			isUploadFailed = true;
		}
		
		// last portrait
		saveOldPortrait(img.uid, img.gid);

		onSavePhotoWallChangeRes();
	}

	/**
	 * Posts the failure task only when no staged set, deletion or portrait choice is left and at
	 * least one upload failed. With no active activity, nothing is posted.
	 */
	public void onSavePhotoWallChangeRes() {

		// finished
		if (mImgSets.isEmpty() && mImgDels.isEmpty() && mCurrentPortrait == null && isUploadFailed) {
			
			BaseActivity activity = UIService.getInstance().getActiveActivity();
			if (activity == null) {
				return;
			}
			
			UIPhotoWallChangesSubmitFailedTask task = new UIPhotoWallChangesSubmitFailedTask();
			activity.postTask(task);
		}
	}

	/**
	 * Sends one staged deletion through LoginService.
	 */
	public void photoWallDelete(ProtoImageInfo img) {
		LoginService.getInstance().photoWallDelete(img);
	}

	/**
	 * Removes one record from the cache by file name. The user map is tried when uid is non-zero;
	 * the group map only when uid is 0 or the user has no cache entry. An emptied map stays in the
	 * cache, and null is ignored.
	 */
	public void removeImage(ProtoImageInfo img) {
		if (img != null) {
			if (img.uid != 0 && mUInfosImgs.containsKey(img.uid)) {
				ConcurrentHashMap<String, ProtoImageInfo> imgHashs = mUInfosImgs.get(img.uid);
				imgHashs.remove(img.fileName);
			}
			else if (img.gid != 0 && mGInfosImgs.containsKey(img.gid)) {
				ConcurrentHashMap<String, ProtoImageInfo> imgHashs = mGInfosImgs.get(img.gid);
				imgHashs.remove(img.fileName);
			}
		}
	}

	/**
	 * Handles the result of one delete request: on res 0 the image leaves the cache, otherwise the
	 * upload is marked failed. Either way the deletion is unstaged by id, the saved old portrait
	 * is refreshed and completion is checked.
	 */
	public void onPhotoWallDelRes(int res, ProtoImageInfo img) {
		if (img == null) {
			return;
		}

		if (res == 0) {
			removeImage(img);
		}else{
			isUploadFailed = true;
		}

		mImgDels.remove(img.id);

		// last portrait
		saveOldPortrait(img.uid, img.gid);

		onSavePhotoWallChangeRes();
	}

	/**
	 * Compares fileName with getPortraitName. For a user with no images only the default name uid
	 * + ".png" matches; for uid 0 the result is false.
	 */
	public synchronized boolean isPortrait(int uid, String fileName) {
		String portraitName = getPortraitName(uid);
		if (portraitName != null && !portraitName.isEmpty() && portraitName.equals(fileName)) {
			return true;
		}
		return false;
	}

	public ProtoImageInfo getOldPortrait() {
		return mOldPortrait;
	}

	/**
	 * Returns the first portrait-flagged image in the user's wall view, then looks for a staged
	 * portrait of this uid. Unlike getPortraitName it has no fallback to the first image and
	 * returns null instead.
	 */
	public ProtoImageInfo getPortraitInfo(int uid) {
		ArrayList<ProtoImageInfo> imgs = getImages(uid);
		for (int i = 0; i < imgs.size(); i++) {
			ProtoImageInfo img_temp = imgs.get(i);
			if (img_temp.isPortrait == ProtoImageInfo.IMG_TYPE_PORTRAIT) {
				return img_temp;
			}
		}

		// img set
		Iterator<ProtoImageInfo> iter = mImgSets.values().iterator();
		while (iter.hasNext()) {
			ProtoImageInfo img_temp = iter.next();
			if (img_temp.isPortrait == ProtoImageInfo.IMG_TYPE_PORTRAIT && img_temp.uid == uid) {
				return img_temp;
			}
		}

		return null;
	}

	/**
	 * Group version of getPortraitInfo, matching staged images by gid.
	 */
	public ProtoImageInfo getGPortraitInfo(long gid) {
		ArrayList<ProtoImageInfo> imgs = getGImages(gid);
		for (int i = 0; i < imgs.size(); i++) {
			ProtoImageInfo img_temp = imgs.get(i);
			if (img_temp.isPortrait == ProtoImageInfo.IMG_TYPE_PORTRAIT) {
				return img_temp;
			}
		}

		// img set
		Iterator<ProtoImageInfo> iter = mImgSets.values().iterator();
		while (iter.hasNext()) {
			ProtoImageInfo img_temp = iter.next();
			if (img_temp.isPortrait == ProtoImageInfo.IMG_TYPE_PORTRAIT && img_temp.gid == gid) {
				return img_temp;
			}
		}

		return null;
	}

	/**
	 * Copies the fields into this service's own record, reused across calls, so later in-place
	 * updates by addImage do not change the saved copy. The flag is forced to portrait, and null
	 * leaves the previous copy untouched.
	 */
	public void setOldPortrait(ProtoImageInfo img_temp) {

		if (img_temp != null) {
			if (mOldPortrait == null) {
				mOldPortrait = new ProtoImageInfo();
			}

			mOldPortrait.action = img_temp.action;
			mOldPortrait.creatTs = img_temp.creatTs;
			mOldPortrait.fileName = img_temp.fileName;
			mOldPortrait.id = img_temp.id;
			mOldPortrait.isPortrait = ProtoImageInfo.IMG_TYPE_PORTRAIT;
			mOldPortrait.modifyTs = img_temp.modifyTs;
			mOldPortrait.status = img_temp.status;
			mOldPortrait.uid = img_temp.uid;
			mOldPortrait.gid = img_temp.gid;
		}
	}

	public ProtoImageInfo getCurrentPortrait() {
		return mCurrentPortrait;
	}

	/**
	 * Records a portrait choice in one of three ways. A staged image is flagged directly.
	 * Re-picking the saved old portrait only re-flags that copy and creates no pending change. Any
	 * other image becomes the pending portrait.
	 */
	public void setCurrentPortrait(ProtoImageInfo img_temp) {
		if (img_temp != null) {
			// set
			if (mImgSets.containsKey(img_temp.fileName)) {
				ProtoImageInfo temp = mImgSets.get(img_temp.fileName);
				temp.isPortrait = ProtoImageInfo.IMG_TYPE_PORTRAIT;
			}
			else {
				if (mOldPortrait != null && img_temp.fileName.equals(mOldPortrait.fileName)) {
					if (mOldPortrait.isPortrait == ProtoImageInfo.IMG_TYPE_NORMAL) {
						mOldPortrait.isPortrait = ProtoImageInfo.IMG_TYPE_PORTRAIT;
					}
				}
				else {
					mCurrentPortrait = img_temp;
				}
			}
		}
	}

	/**
	 * Checks only whether the user has a cache entry.
	 */
	public boolean photowallContainUid(int uid) {
		if (mUInfosImgs.containsKey(uid)) {
			return true;
		}
		return false;
	}

	/**
	 * Handles the portrait result for the current user's wall, or else for a group wall. On res 0
	 * the new portrait is added and the others are demoted; otherwise the saved old portrait is
	 * re-added, which restores it. The wall's portrait afterwards becomes the new saved copy, the
	 * pending choice is cleared and completion is checked.
	 */
	public void onPhotoWallSetPortraitRes(int res, ProtoImageInfo img) {
		if (img == null) {
			return;
		}

		ProtoImageInfo last_portrait = null;

		// user
		if (img.uid == ProtoMyInfo.getInstance().getUid()) {
			if (res == 0) {
				addImage(img);
			}
			else {
				// old portrait
				if (mOldPortrait != null) {
					addImage(mOldPortrait);
				}
			}

			// last
			last_portrait = getPortraitInfo(ProtoMyInfo.getInstance().getUid());
		}
		else if (img.gid != 0) {

			if (res == 0) {
				addGImage(img);
			}
			else {
				// old portrait
				if (mOldPortrait != null) {
					addGImage(mOldPortrait);
				}
			}

			// last
			last_portrait = getGPortraitInfo(img.gid);
		}

		// last portrait
		if (last_portrait != null) {
			setOldPortrait(last_portrait);
		}

		mCurrentPortrait = null;

		onSavePhotoWallChangeRes();
	}

	/**
	 * Looks only in the cache and returns null when the user or file name is absent; getGImage
	 * does the same for groups.
	 */
	public ProtoImageInfo getImage(int uid, String fileName) {
		ProtoImageInfo img = null;
		if (mUInfosImgs.containsKey(uid)) {
			ConcurrentHashMap<String, ProtoImageInfo> imgs_map = mUInfosImgs.get(uid);
			img = imgs_map.get(fileName);
		}

		return img;
	}

	public ProtoImageInfo getGImage(long gid, String fileName) {
		ProtoImageInfo img = null;
		if (mGInfosImgs.containsKey(gid)) {
			ConcurrentHashMap<String, ProtoImageInfo> imgs_map = mGInfosImgs.get(gid);
			img = imgs_map.get(fileName);
		}

		return img;
	}

	/**
	 * Saves the current portrait of the user, or of the group when uid is 0, as the old-portrait
	 * copy. The search goes through the merged view, so staged edits count. If no portrait is
	 * found, the copy is left unchanged.
	 */
	public void saveOldPortrait(int uid, long gid) {
		ProtoImageInfo last_portrait = null;
		if (uid != 0) {
			last_portrait = getPortraitInfo(uid);
		}
		else if (gid != 0) {
			last_portrait = getGPortraitInfo(gid);
		}

		if (last_portrait != null) {
			setOldPortrait(last_portrait);
		}
	}

	/**
	 * Sends a query only for users not queried in the last minute. SparseArray.get with default 0
	 * lets an id never queried through. Example: queried at t, an id is skipped at t + 30 s and
	 * sent again at t + 61 s. The stamp is set when the request goes out, so a repeated id in the
	 * same list is sent once. The request is still made when every id was filtered out.
	 */
	public void photoWallQuery(final ArrayList<Integer> uids, int msgIndex) {
		if (uids == null || uids.isEmpty()) {
			return;
		}

		final ArrayList<Integer> mUids = new ArrayList<Integer>();
		long now = System.currentTimeMillis();
		for (int i = 0; i < uids.size(); i++) {
			if (now - mUPhotoWallStamps.get(uids.get(i), 0L) > PHOTO_WALL_QUERY_TIME_SPACE) {
				mUPhotoWallStamps.put(uids.get(i), now);
				mUids.add(uids.get(i));
			}
		}

		LoginService.getInstance().photoWallQuery(mUids, msgIndex);
	}

	/**
	 * Group version of photoWallQuery; the HashMap lookup falls back to stamp 0 for a group never
	 * queried.
	 */
	public void gPhotoWallQuery(final ArrayList<Long> gids, int msgIndex) {
		if (gids == null || gids.isEmpty()) {
			return;
		}

		final ArrayList<Long> mGids = new ArrayList<Long>();
		long now = System.currentTimeMillis();
		for (int i = 0; i < gids.size(); i++) {
			long stamp = 0L;
			if (mGPhotoWallStamps.containsKey(gids.get(i))) {
				stamp = mGPhotoWallStamps.get(gids.get(i));
			}

			if (now - stamp > PHOTO_WALL_QUERY_TIME_SPACE) {
				mGPhotoWallStamps.put(gids.get(i), now);
				mGids.add(gids.get(i));
			}
		}

		LoginService.getInstance().gPhotoWallQuery(mGids, msgIndex);
	}

	/**
	 * Checks the merged wall view by file name. Overload resolution picks this one for an int id
	 * and the next one for a long id.
	 */
	public boolean inPhotoWall(int uid, String fileName) {
		boolean isIn = false;
		ArrayList<ProtoImageInfo> imgs = getImages(uid);
		for (int j = 0; j < imgs.size(); j++) {
			if (imgs.get(j).fileName.equals(fileName)) {
				isIn = true;
				break;
			}
		}

		return isIn;
	}
	
	/**
	 * Group version, using getGImages and so its database fallback and staged edits.
	 */
	public boolean inPhotoWall(long gid, String fileName) {
		boolean isIn = false;
		ArrayList<ProtoImageInfo> imgs = getGImages(gid);
		for (int j = 0; j < imgs.size(); j++) {
			if (imgs.get(j).fileName.equals(fileName)) {
				isIn = true;
				break;
			}
		}

		return isIn;
	}
}
