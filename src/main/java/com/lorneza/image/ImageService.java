/*
 * Manages portrait, group, photo-wall, album and chat-bubble bitmaps on local storage. It resolves
 * one folder per image kind, either under external storage or under the app's files directory, and
 * decodes and writes PNG and JPEG files there. It keeps three size-bounded LRU caches: round
 * portraits, composed group images and animated-icon frames. Photo-wall bookkeeping and downloads
 * are handed to PhotoWallService and ImageDownloadService; the result callbacks here turn fetched
 * files into small copies, round portraits and 'g<gid>.png' group copies. Group images are tiled
 * from up to nine members' round portraits and marked dirty when a member portrait in them
 * changes. The singleton's constructor creates the folders, fills the icon cache and, at most once
 * per fourteen days, starts a background sweep that deletes files no longer tied to a buddy, group
 * or photo wall.
 */
package com.lorneza.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.support.v4.util.LruCache;
import android.text.Html;
import android.util.SparseArray;
import android.widget.Toast;

import com.lorneza.app.TopcallApplication;
import com.lorneza.app.TopcallSettings;
import com.lorneza.db.DBService;
import com.lorneza.db.task.DBAddGroupTask;
import com.lorneza.im.IMPictureService;
import com.lorneza.login.LoginService;
import com.lorneza.protobase.ProtoGInfo;
import com.lorneza.protobase.ProtoImageInfo;
import com.lorneza.protobase.ProtoLog;
import com.lorneza.protobase.ProtoMyInfo;
import com.lorneza.protobase.ProtoUInfo;
import com.lorneza.util.AnimIconHepler;
import com.lorneza.util.CircleImageCreate;
import com.lorneza.util.CommonUtil;
import com.lorneza.util.GifHelper;
import com.lorneza.util.GroupHelper;
import com.lorneza.util.PopupUI;
import com.syrotix.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/*
 * Image utility service. it provides image for client.
 * 
 */

public class ImageService {
	/**
	 * Exclusive upper bound of the random number in album file names, and also the cap on how many
	 * fresh names getAlbumImagePath tries.
	 */
	private final int MAX_ALBUM_IMAGE_SEQ = 1000;
	private final int MAX_ICON_COUNT = 16;
	/**
	 * Fourteen days in milliseconds: 14*24*60*60*1000 = 1,209,600,000, which still fits in an int
	 * (limit 2,147,483,647). cleanUp compares the time since the last sweep against it.
	 */
	private final int CLEAN_UP_IAMGE_TIME = 14 * 24 * 60 * 60 * 1000; // two weeks.
 
	// single instance.
	private static ImageService sInstance = null;

	// small image cache.
	private LruCache<Integer, Bitmap> mSmallBitmapCache = null;
	/**
	 * Composed group images keyed by gid; filled by createGroupImage and getGroupImage and
	 * measured in KB like the other caches.
	 */
	private LruCache<Long, Bitmap> mGroupCache = null;
	/**
	 * Last-frame bitmaps of animated icons keyed by the icon key string; filled by getIconImage,
	 * which loadIconImages runs for every known key.
	 */
	private LruCache<String, Bitmap> mIconCache = null;

	// image folder.
	private String mFolder = null;
	// small image folder.
	private String mFolderSmall = null;
	//round image folder
	private String mFolderRound = null;
	//lbs image folder
	private String mFolderLbs = null;
	//group image folder.
	private String mFolderGrp = null;
	//album image folder.
	private String mFolderAlbum = null;
	private ImageService() {
		ProtoLog.log("ImageService.ImageService()");
		
		//initialize the bitmap cache.
		initLruCache();

		// The caches are created first because loadIconImages below writes into mIconCache.
		// Storage state "mounted" selects folders under the external storage root; otherwise the
		// app's private files directory is used. Each folder string ends with '/', so file names
		// are appended directly.
		if (Environment.getExternalStorageState().equals("mounted")) {
			String sdcard = Environment.getExternalStorageDirectory().toString();
			// Leading-dot folder names make these directories hidden; the lookup fallbacks in
			// removeImage, getImage and getSmallImage also try the same path with that dot
			// removed. The album folder has no dot, so saved photos stay visible.
			mFolder = sdcard + "/topcall/.img/";
			mFolderSmall = sdcard + "/topcall/.simg/";
			mFolderRound = sdcard + "/topcall/.rimg/";
			mFolderLbs = sdcard + "/topcall/.lbsimg/";
			mFolderGrp = sdcard + "/topcall/.gimg/";
			mFolderAlbum = sdcard + "/topcall/album/";
		} else {
			mFolder = TopcallApplication.context().getFilesDir()+"/.img/";
			mFolderSmall = TopcallApplication.context().getFilesDir()+"/.simg/";
			mFolderRound = TopcallApplication.context().getFilesDir()+"/.rimg/";
			mFolderLbs = TopcallApplication.context().getFilesDir()+"/.lbsimg/";
			mFolderGrp = TopcallApplication.context().getFilesDir()+"/.gimg/";
			mFolderAlbum = TopcallApplication.context().getFilesDir()+"/album/";
		}


		//create folder if not exist.
		File file = new File(mFolder);
		// mkdirs also creates any missing parent folders.
		if (file != null && !file.exists()) {
			file.mkdirs();
		}
		File sfile = new File(mFolderSmall);
		if (sfile!=null && !sfile.exists()) {
			sfile.mkdirs();
		}
		File rfile = new File(mFolderRound);
		if (rfile!=null && !rfile.exists()) {
			rfile.mkdirs();
		}
		File lbsFile = new File(mFolderLbs);
		if (lbsFile!=null && !lbsFile.exists()) {
			lbsFile.mkdirs();
		}
		File grpFile = new File(mFolderGrp);
		if (grpFile!=null && !grpFile.exists()) {
			grpFile.mkdirs();
		}
		File albumFile = new File(mFolderAlbum);
		if (albumFile!=null && !albumFile.exists()) {
			albumFile.mkdirs();
		}
		
		// Runs only after every folder field is set, since cleanUp's background thread lists
		// mFolder and mFolderSmall. loadIconImages decodes every animated icon into mIconCache up
		// front.
		loadIconImages();
		
		//cleanup the images every XX days.
		cleanUp();
	}
	//create the instance.
	public static ImageService getInstance() {
		// Builds the instance on the first call; every later call returns that same object, so the
		// folder choice made by that first constructor run holds for the rest of the process.
		if (sInstance != null) {
			return sInstance;
		} else {
			sInstance = new ImageService();
			ProtoLog.log("ImageService.getInstance, instance created.");
			return sInstance;
		}
	}
	
	public Html.ImageGetter getImageGetter() {
		// Returns the shared getter that resolves Html img sources as asset paths.
		return mAssetsImageGetter;
	}
			
	//assets image getter.
	private Html.ImageGetter mAssetsImageGetter = new Html.ImageGetter() {
		// Called for each img tag. source is an asset path; the bitmap is decoded at its own size
		// and the bounds are set to match, since a drawable with empty bounds draws nothing. Any
		// error is printed and null is returned.
		public Drawable getDrawable(String source) {
			Drawable drawable = null;
			InputStream is = null;
			try {
				is = TopcallApplication.context().getAssets().open(source);
				if (is != null) {
					Bitmap bmp = BitmapFactory.decodeStream(is);
					drawable = new BitmapDrawable(bmp);
					drawable.setBounds(0, 0, bmp.getWidth(), bmp.getHeight());
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Closing in finally means a failed decode does not leak the asset stream.
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			return drawable;
		}
	};

	//convert uid to file name.
	private String uid2FileName(int uid) {
		// For uid 12345678 this gives '12345678.png', the name used for square small portraits and
		// for round portrait files.
		return uid+".png";
	}
	
	private String gid2FileName(long gid){
		// For gid 23456789 this gives '23456789.png', used for the composed image in mFolderGrp;
		// the small group copy carries a 'g' prefix instead.
		return gid + ".png";
	}
	//keep only the last name component of a file name.
	private static String nameOnly(String name) {
		// Strips any directory part so the result names an entry directly inside the target
		// folder: 'a/b/12345678.png' becomes '12345678.png', and '.' or '..' become ''. Null is
		// passed through unchanged.
		if (name == null) {
			return name;
		}
		String base = new File(name).getName();
		if (base.equals("..") || base.equals(".")) {
			return "";
		}
		return base;
	}
	
	//get image's path, note this is the absolute path.
	public String getImagePath(String name) {
		// mFolder already ends with '/', so the stripped name is appended as is.
		return mFolder + nameOnly(name); 
	}
	
	//get small's image path
	public String getSmallImagePath(String fileName) {
		return mFolderSmall + nameOnly(fileName); 
	}
	
	//get cicle image path
	public String getCicleImagePath(int uid) {
		// Round portraits are stored as '<uid>.png' in the round folder, whatever the portrait's
		// own file name is.
		return mFolderRound + uid2FileName(uid);
	}
	
	//get lbs image path
	public String getLbsImagePath(String filename) {
		return mFolderLbs + filename;
	}
	
	//get group image's path.
	public String getGroupImagePath(long gid) {
		return mFolderGrp+gid2FileName(gid);
	}
	
	//get album image path
	public String getAlbumImagePath(int uid) {
		// Builds '<album>/<uid>_<n>.png' with n a random integer in 0..999; for example uid
		// 12345678 and random 0.4217 give '12345678_421.png'.
		String prefix = mFolderAlbum + Integer.toString(uid) + "_";
		String path = prefix + (int)(Math.random()*MAX_ALBUM_IMAGE_SEQ);
		path = path + ".png";
		File file = new File(path);
		int index = 0;
		//find the next path.
		while (file != null && file.exists() && index < MAX_ALBUM_IMAGE_SEQ){
			path =  prefix + (int)(Math.random()*MAX_ALBUM_IMAGE_SEQ) + ".png";
			file = new File(path); 
			index++;
		}
		return path;
	}
	
	public boolean isGExistPhotoWall(long gid)
	{
		// The photo-wall methods in this class pass straight through to PhotoWallService, which
		// holds the image lists; only the result callbacks further down add file work.
		return PhotoWallService.getInstance().isGExistPhotoWall(gid);
	}
	
	public ArrayList<ProtoImageInfo> getImages(int uid)
	{
		return PhotoWallService.getInstance().getImages(uid);
	}
	
	public ArrayList<ProtoImageInfo> getGImages(long gid)
	{
		return PhotoWallService.getInstance().getGImages(gid);
	}
	
	public void changeGPhotoWallName(long gid)
	{
		PhotoWallService.getInstance().changeGPhotoWallName(gid);
	}
	//clear the bitmap cache.
	public void clearCaches() {
		// Empties all three in-memory caches; files on disk stay, so later lookups decode them
		// again.
		mSmallBitmapCache.evictAll();
		mGroupCache.evictAll();
		mIconCache.evictAll();
	}
	
	//remove the image with file name.
	public void removeImage(String fileName) {
		// Deletes from the hidden big-image folder first; only when nothing is there does it try
		// the same name in the undotted folder.
		String filename = getImagePath(fileName);
		File file = new File(filename);
		if (file != null && file.exists()) {
			file.delete();
		} else {
			//the file not exist in root folder, check the parents.
	        int dotIdx = mFolder.indexOf('.');
	        // The fallback drops the first '.' anywhere in the folder path: '/sdcard/app/.img/'
	        // with name 'p.png' gives '/sdcard/app/img/p.png'. A folder path with no dot, or with
	        // its first dot at index 0, skips the fallback.
	        if (dotIdx > 0 && mFolder.length() >= dotIdx+1) {
	        	String oldPath = mFolder.substring(0, dotIdx) + mFolder.substring(dotIdx+1)+nameOnly(fileName);
	        	File file1 = new File(oldPath);
	    		if (file1 != null && file1.exists()) {
	    			file1.delete();
	    		}
	        }		
		}
	}
	
	public void removeImages(ArrayList<String> fileNames) {
		// Removes both the big and the small copy of each name; a null list throws
		// NullPointerException before anything is deleted.
		for (int i=0; i<fileNames.size(); i++) {
			removeImage(fileNames.get(i));
			removeSmallImage(fileNames.get(i));
		}
	}
	
	//remove the small image with file name.
	public void removeSmallImage(String fileName) {
		String filename = getSmallImagePath(fileName);
		if(filename!=null){
			File file = new File(filename);
			if (file != null && file.exists()) {
				file.delete();
			} else {
				//the file not exist in root folder, check the parents.
				int dotIdx = mFolderSmall.indexOf('.');
				if (dotIdx > 0 && mFolderSmall.length() >= dotIdx+1) {
					String oldPath = mFolderSmall.substring(0, dotIdx) + mFolderSmall.substring(dotIdx+1)+nameOnly(fileName);
					File file1 = new File(oldPath);
					if (file1 != null && file1.exists()) {
						file1.delete();
					}
				}		
			}
		}
	}
	
	//get the image with file name.
	public Bitmap getImage(String fileName) {
		Bitmap bmp = null;
		// Decodes from the hidden folder, else from the undotted path built as in removeImage.
		// Returns null when neither file exists or decoding fails; exceptions are logged.
		String filename = getImagePath(fileName);
		File file = new File(filename);
		try{
			if (file != null && file.exists()) {
				bmp = BitmapFactory.decodeFile(filename);
			} else {
				//the file not exist in root folder, check the parents.
				int dotIdx = mFolder.indexOf('.');
				if (dotIdx > 0 && mFolder.length() >= dotIdx+1) {
					String oldPath = mFolder.substring(0, dotIdx) + mFolder.substring(dotIdx+1)+nameOnly(fileName);
					File file1 = new File(oldPath);
					if (file1 != null && file1.exists()) {
						bmp = BitmapFactory.decodeFile(oldPath);
					}
				}
			}
		}catch(Exception e) {
			ProtoLog.error("ImageService.getImage, exception = "+e.toString());
		}
		
		return bmp;
	}
	
	//get the big im picture image.
	public Bitmap getIMPicImage(String picName, boolean isLeft) {
		ProtoLog.log("ImageService.getIMPicImage, picName="+picName);
		// Maps 'abc.jpg' to 'abc_b.jpg' in IMPictureService's big-image folder, always with a
		// '.jpg' extension. picName must contain a '.'; otherwise substring throws before the try
		// block is reached.
		StringBuffer buffer = new StringBuffer(picName.substring(0, picName.lastIndexOf("."))).append("_b").append(".jpg");  
		String bigPicName = buffer.toString();
		
		ProtoLog.log("ImageService.getImPicImage, picName="+picName);
		Bitmap bmp = null;
		String folder = IMPictureService.getInstance().getBigImgFolder();
		String filename = folder + bigPicName;
		File file = new File(filename);
		try{
			// Null until the big copy has been stored.
			if (file != null && file.exists()) {
				bmp = BitmapFactory.decodeFile(filename);
			}
		}catch(Exception e) {
			ProtoLog.error("ImageService.getIMPicImage, exception = "+e.toString());
		}
		return bmp;
	}
	
	public String getBigPicFilePath(String picName, boolean isLeft) {
		// Same name mapping as getIMPicImage, but the path is returned only when that file exists,
		// else null.
		String picFilePath = null;
		StringBuffer buffer = new StringBuffer(picName.substring(0, picName.lastIndexOf("."))).append("_b").append(".jpg"); 
		String bigPicName = buffer.toString();
		String folder = IMPictureService.getInstance().getBigImgFolder();
		String filename = folder + bigPicName;
		File file = new File(filename);
		if (file != null && file.exists()) {
			picFilePath = filename;
		}
		return picFilePath;
	}
	public String getBigPicFilePath(String picName) {
		// Returns the mapped big-picture path without checking whether the file exists.
		String picFilePath = null;
		StringBuffer buffer = new StringBuffer(picName.substring(0, picName.lastIndexOf("."))).append("_b").append(".jpg"); 
		String bigPicName = buffer.toString();
		String folder = IMPictureService.getInstance().getBigImgFolder();
		String filename = folder + bigPicName;
		picFilePath = filename;
		return picFilePath;
	}
	
	public Bitmap getIMSmallPicImage(String picPath) {
		ProtoLog.log("ImageService.getIMSmallPicImage, picPath="+picPath);
		// Decodes the given full path directly, with no folder lookup and no fallback; null when
		// the file is missing or cannot be decoded.
		Bitmap bmp = null;
		String filename = picPath;
		File file = new File(filename);
		try{
			if (file != null && file.exists()) {
				bmp = BitmapFactory.decodeFile(filename);
			} 
		}catch(Exception e) {
			ProtoLog.error("ImageService.getIMSmallPicImage, exception = "+e.toString());
		}
		return bmp;
	}

	//get the small image with file name.
	public Bitmap getSmallImage(String fileName) {
		Bitmap bmp = null;
		// A null name returns null at once.
		if(null==fileName){
			return bmp;
		}
		// Renames a '<name>_s.png' small file to '<name>.png' when one exists, for example
		// '12345678_s.png' becomes '12345678.png', so the lookup below finds it under the current
		// name. Only .png names take part.
		if (fileName.endsWith(".png")){
			String oldName = fileName.substring(0, fileName.length()-4);
			oldName = oldName + "_s.png";
			File oldFile = new File(getSmallImagePath(oldName));
			if (oldFile != null && oldFile.exists()){
				oldFile.renameTo(new File(getSmallImagePath(fileName)));
			}
		}
		String filename = getSmallImagePath(fileName);
		File file = new File(filename);
		try{
			// Lookup order: the small folder, then the same folder path with its first dot
			// removed.
			if (file != null && file.exists()) {
				bmp = BitmapFactory.decodeFile(filename);
			} else {
				//the file not exist in root folder, check the parents.
				int dotIdx = mFolderSmall.indexOf('.');
				if (dotIdx > 0 && mFolderSmall.length() >= dotIdx+1) {
					String oldPath = mFolderSmall.substring(0, dotIdx) + mFolderSmall.substring(dotIdx+1)+nameOnly(fileName);
					File file1 = new File(oldPath);
					if (file1 != null && file1.exists()) {
						bmp = BitmapFactory.decodeFile(oldPath);
					}
				}
			}
		}catch(Exception e) {
			ProtoLog.error("ImageService.getSmallImage, exception = "+e.toString());
		}
		return bmp;
	}
	
	public Bitmap getSmallCicleImage(int uid,boolean cache) {
		Bitmap bmp = null;
		// With cache on, a live cached round bitmap is returned before any file access; a recycled
		// entry counts as a miss.
		if (cache){
			bmp = getSmallBitmapFromCache(uid);
			if (bmp != null && !bmp.isRecycled()){
				return bmp;
			}
		}
		try {
			//取圆头像
			String filePath = getCicleImagePath(uid);  
			File file = new File(filePath);

			// A zero-length round file counts as absent. That is the state saveSmallImgToPortrait
			// and the branch below leave when no round bitmap could be made, so the square source
			// is tried again on the next call.
			if(file != null && file.exists()&&file.length()>0){//如果圆头像存在，则直接取来用
				bmp = BitmapFactory.decodeFile(filePath);  
				if (bmp!=null&&cache){
					// Cached only when cache is true.
					addSmallBitmapToCache(uid, bmp);
				}
			}else{
				//取方头像
				filePath = getSmallImagePath(uid2FileName(uid));  
				file = new File(filePath);
				// Square source: '<uid>.png' in the small folder, else the file named by the uid's
				// current portrait name.
				if (!file.exists()){
					filePath = getSmallImagePath(getPortraitName(uid));
					file = new File(filePath);
				}

				// Converts the square image to a round one and writes it as the round file. PNG is
				// lossless, so the quality argument 30 has no effect.
				if(file.exists()){
					Bitmap smallBmpTmp = BitmapFactory.decodeFile(filePath);
					//将方头像转成圆头像并保存
					String cfile = getCicleImagePath(uid);
					FileOutputStream fos = new FileOutputStream(cfile);
					Bitmap circleBitmap = CircleImageCreate.toRoundBitmap(smallBmpTmp);  
					if (circleBitmap!=null){
						circleBitmap.compress(Bitmap.CompressFormat.PNG, 30, fos);
						// The round bitmap is cached here even when cache is false.
						addSmallBitmapToCache(uid, circleBitmap);
						// The square source is recycled only after the round copy exists; the
						// round bitmap is returned and stays in the cache, so it is not recycled.
						smallBmpTmp.recycle();
						fos.close();
						return circleBitmap;
					}
					// Reached when toRoundBitmap returns null: the stream is closed on an empty
					// round file and bmp stays null.
					fos.close();
				}
			}
		} catch (Exception e) {
			ProtoLog.error("ImageService.getSmallCicleImage, exception = "+e.toString());
		}
		return bmp;
	}
	public Bitmap getSmallImageForGroup(int uid) {
		Bitmap bmp = null;
		try {
			// Tile source for createGroupImage: the member's round portrait, else the default
			// member drawable. Each call decodes a new bitmap, so the caller may recycle it after
			// drawing.
			String filename = getCicleImagePath(uid);
			File file = new File(filename);
			if (file != null && file.exists()) {
				bmp = BitmapFactory.decodeFile(filename);
			}else {
				bmp = BitmapFactory.decodeResource(TopcallApplication.context().getResources(), R.drawable.group_member_portrait_default);
			}
			if(bmp == null) {
				ProtoLog.error("ImageService.getSmallImageForGroup, null for uid="+uid);
			}
			
		}catch(Exception e) {
			ProtoLog.error("ImaegService.getSmallImageForGroup exception = "+e.toString());
		}
		return bmp;
	}
	
	//has image for uid or not.
	public boolean hasImage(int uid) {
		String name;
		// uid 0 never counts as having an image. Otherwise the big-image folder is checked for the
		// file named by the uid's current portrait name.
		if (uid != 0){
			name = PhotoWallService.getInstance().getPortraitName(uid);
			if(name!=null&&name.length()>0){

				String path = getImagePath(name);
				File file = new File(path);
				if (file != null && file.exists()) {
					return true;
				}
			}
		}
		return false;
	}
	
	//has image for group or not.
		public boolean hasImage(long uid) {
			// The long argument is looked up as a group: the group's portrait name is checked in
			// the big-image folder, and 0 returns false.
			if (uid != 0){
				String name = PhotoWallService.getInstance().getGPortraitName(uid);
				if(name!=null&&name.length()>0){
					String path = getImagePath(name);
					File file = new File(path);
					if (file != null && file.exists()) {
						return true;
					}
				}
			}
			return false;
		}
		
		//has small image for uid or not.
	public boolean hasSmallImage(int uid) {
		String name;
		// Same as hasImage(int) but checks the small folder; createGroupImage uses it to prefer
		// members whose small portrait is already on disk.
		if (uid != 0){
			name = PhotoWallService.getInstance().getPortraitName(uid);
			if(name!=null&&name.length()>0){
				String path = getSmallImagePath(name);
				File file = new File(path);
				if (file != null && file.exists()) {
					return true;
				}
			}
		}
		return false;
	}
	
	//has small image for filename or not 
	public boolean hasSmallImage(String name) {
		// Only names ending in '.png' are checked; anything else, including null, returns false.
		if(name!=null&&name.endsWith(".png")){
			String path = getSmallImagePath(name);
			File file = new File(path);
			if (file != null && file.exists()) {
				return true;
			}
		}
		return false;
	}
	
	//save the image
	public void saveImage(Drawable draw, String filePath) {
		try {
			// Writes the drawable's bitmap as PNG and then recycles it, so the caller must not
			// draw that bitmap afterwards. A drawable that is not a BitmapDrawable leaves an empty
			// file at filePath.
			FileOutputStream fos = new FileOutputStream(filePath);
			if (draw instanceof BitmapDrawable){
				Bitmap bmp = ((BitmapDrawable) draw).getBitmap();
				bmp.compress(Bitmap.CompressFormat.PNG, 50, fos);
				bmp.recycle();
			}
			fos.close();
		} catch (Exception ex) {
			ProtoLog.error("ImageService.saveImage, exception="+ex.getMessage());
		}	
	}
	
	//save the small image to smallpath.
	public void saveSmallImage(String fileName, boolean compress) {
		// The source is the big image when it exists, else the small image itself, which is then
		// rescaled in place.
		String file = getImagePath(fileName);
		File fileObj = new File(file);
		if (fileObj == null || !fileObj.exists()){
			file = getSmallImagePath(fileName);
		} 
		
		try{
			//decode the image.
			Bitmap bmp = BitmapFactory.decodeFile(file);
			// Nothing is written when compress is false or the source cannot be decoded.
			if(bmp!=null&&compress){
				// Scales to exactly 200x200 without keeping the aspect ratio, so 800x600 also
				// becomes 200x200. The result is stored as JPEG at quality 30 under the same name
				// in the small folder, even for a '.png' name; BitmapFactory detects the format
				// from the content, so later decodes still work.
				Bitmap newbmp = Bitmap.createScaledBitmap(bmp,
						200, 200, false);
				if (newbmp != null){
					//decide the small path.
					String sFile = getSmallImagePath(fileName);
					FileOutputStream smallfos = new FileOutputStream(sFile);
					newbmp.compress(Bitmap.CompressFormat.JPEG, 30, smallfos);
					smallfos.close();
				}
			} 
		} catch(Exception ex) {
			ProtoLog.error("ImageService.saveSmallImage, exception="+ex.getMessage());
		}
	}
	
	//save the small image for group to the small path.
	public void saveGSmallImage(long gid,String fileName, boolean compress) {
		// Reads only the big image and does nothing when it is missing. Unlike saveSmallImage, it
		// recycles both the source and the scaled bitmap, so neither can be used after the call.
		String file = getImagePath(fileName);
		File fileObj = new File(file);
		if(fileObj.exists()) {
			try{
				//decode the image.
				Bitmap bmp = BitmapFactory.decodeFile(file);
				if(bmp!=null&&compress){
					Bitmap newbmp = Bitmap.createScaledBitmap(bmp,
							200, 200, false);
					bmp.recycle();
					if (newbmp != null){
						//decide the small path.
						String sFile = getSmallImagePath(fileName);
						FileOutputStream smallfos = new FileOutputStream(sFile);
						newbmp.compress(Bitmap.CompressFormat.JPEG, 30, smallfos);
						smallfos.close();
						newbmp.recycle();
					}
				}
			}catch(Exception ex) {
				ProtoLog.error("ImageService.saveGSmallImage, exception="+ex.getMessage());
			}
		}
		
	}
	private void initLruCache() {
		//use the part of heap as the image cache.
		int maxMemory = (int)(Runtime.getRuntime().maxMemory() / 1024);
		int cacheSize = maxMemory/8;
		if (cacheSize > 4*1024) {
			cacheSize = 4*1024;
		}
		// Round portraits keyed by uid. Each entry costs its byte count in KB; a 200x200 ARGB_8888
		// bitmap is 160,000 bytes and counts as 156.
		mSmallBitmapCache = new LruCache<Integer, Bitmap>(cacheSize) {
			protected int sizeOf(Integer uid, Bitmap bitmap) {
				int size = bitmap.getByteCount() / 1024;
				return size;
			}
		};
		// The group and icon caches get a sixteenth of the heap, also capped at 4096 KB: a 32 MB
		// heap gives 2048 KB.
		int groupCacheSize = maxMemory/16;
		if (groupCacheSize > 4*1024) {
			groupCacheSize = 4*1024;
		}
		mGroupCache = new LruCache<Long, Bitmap>(groupCacheSize) {
			protected int sizeOf(Long gid, Bitmap bitmap) {
				int size = bitmap.getByteCount()/1024;
				return size;
			}
		};
		int iconCacheSize = maxMemory/16;
		if (iconCacheSize > 4*1024) {
			iconCacheSize = 4*1024;
		}
		mIconCache = new LruCache<String, Bitmap>(iconCacheSize) {
			protected int sizeOf(String key, Bitmap bitmap) {
				int size = bitmap.getByteCount()/1024;
				return size;
			}
		};
	}
	
	//add the small bitmap to cache.
	private void addSmallBitmapToCache(int uid, Bitmap bitmap) {
		// put replaces any bitmap stored for the uid and may evict least recently used entries;
		// evicted bitmaps are not recycled here.
		mSmallBitmapCache.put(uid, bitmap);
	}
		
	//get the small bitmap from cache.
	private Bitmap getSmallBitmapFromCache(int uid) {
		// Null on a miss. Callers still check isRecycled, because a bitmap can be recycled
		// elsewhere while it sits in the cache.
		return mSmallBitmapCache.get(uid);
	}
	

	
	//get group portrait names.
	public String getGPortraitName(long gid) {
		return PhotoWallService.getInstance().getGPortraitName(gid);
	}
	
	public void saveImageToAlbum(Context context, String imgPath) {
		// A null path only logs; no toast is shown.
		if (imgPath == null) {
			ProtoLog.error("ImageService.saveImageToAlbum,imgPath=null");
			return;
		}
		// The album copy is named after the signed-in user's uid.
		int uid = ProtoMyInfo.getInstance().getUid();
		File file = new File(imgPath);
		if(file!=null){
			String albumPath = getAlbumImagePath(uid);
			try {
				// copyFile throws on a missing source or an unwritable target, which leads to the
				// failure toast. Only after a successful copy is the new file handed to the media
				// scanner, which registers it with the system gallery.
				copyFile(imgPath, albumPath);
				PopupUI.getInstance().showToast(context, 
						context.getResources().getString(R.string.str_save_to_album_succeed),
						Toast.LENGTH_SHORT);
				// re-scan the file to make the photo showed in OS album.
				MediaScannerConnection.scanFile(context, new String[]{albumPath}, null, null);
			} catch (Exception e) {
				e.printStackTrace();
				ProtoLog.log("ImageService.saveImageToAlbum, failed." + e.toString());
				PopupUI.getInstance().showToast(context, context.getResources().getString(R.string.str_save_to_album_failed), Toast.LENGTH_SHORT);
			}
		}
	}
	
	public void saveImageToAlbum2(Context context, int uid, String fileName) {
		String imgPath = fileName;
		File file = new File(imgPath);
		if(file!=null){
			
			// A missing source is caught here before any copy and reported with the failure toast.
			if(!file.exists()){
				PopupUI.getInstance().showToast(context, context.getResources().getString(R.string.str_save_to_album_failed), Toast.LENGTH_SHORT);
				return;
			} 
			
			// Unlike saveImageToAlbum, the album name uses the given uid.
			String albumPath = getAlbumImagePath(uid);
			try {
				copyFile(imgPath, albumPath);
				PopupUI.getInstance().showToast(context, 
						context.getResources().getString(R.string.str_save_to_album_succeed),
						Toast.LENGTH_SHORT);
				// re-scan the file to make the photo showed in OS album.
				MediaScannerConnection.scanFile(context, new String[]{albumPath}, null, null);
			} catch (Exception e) {
				ProtoLog.log("ImageService.saveImageToAlbum, failed." + e.toString());
				PopupUI.getInstance().showToast(context, context.getResources().getString(R.string.str_save_to_album_failed), Toast.LENGTH_SHORT);
			}
		}
	}
	
	
	/**
	 * Indexed by FRAME and MASK: entry 0 is the bubble frame drawable and entry 1 its mask, for
	 * right and left bubbles respectively.
	 */
	private int[] rightResIds = {R.drawable.buddy_log_bubble_right, R.drawable.buddy_log_bubble_right_mask};
	private int[] leftResIds = {R.drawable.buddy_log_bubble_left, R.drawable.buddy_log_bubble_left_mask};
	private final static int FRAME = 0; 
	private final static int MASK = 1; 
	/**
	 * Scratch pixel buffers for getBubbleFrameImage, each maxImageWidth squared ints long. They
	 * are shared by every call, as are mCanvas and mPaint, so bubble frames must be built from one
	 * thread at a time.
	 */
	private int[] picPixels = null;
	private int[] maskPixels = null;
	private int[] pressedPixels = null;
	private Canvas mCanvas = new Canvas();
	private Paint mPaint = new Paint();
	
	public void initPixelArray() {
		Context context = TopcallApplication.context();
        // Buffers are sized for the largest bubble, a square of width_160dp in pixels. At density
        // 2.0 that is 320 px, so each array holds 102,400 ints, about 400 KB.
        int maxImageWidth = (int) context.getResources().getDimension(R.dimen.width_160dp);
        int size = maxImageWidth*maxImageWidth;
        picPixels = new int[size];
        maskPixels = new int[size];
        pressedPixels = new int[size];
	}
	
	public void releasePixelArray() {
		// Drops the buffers for garbage collection; getBubbleFrameImage allocates them again the
		// next time it has to rebuild an image.
		picPixels = null;
        maskPixels = null;
        pressedPixels = null;
	}
	
	public Bitmap getBubbleFrameImage(String srcFile, boolean isLeft, boolean isPressed) {	
		Bitmap bubbleBmp = null;
		// A bubble that IMPictureService saved earlier for this source and pressed state is reused
		// as is. Otherwise both the normal and the pressed variant are built and saved, and the
		// requested one is returned.
		bubbleBmp = IMPictureService.getInstance().getBubbleImage(srcFile, isPressed);
		if(bubbleBmp!=null) {
			ProtoLog.log("ImageService.getBubbleFrameImage, get saved bubble image.");
		} else {
			//recreate
			if (picPixels == null || maskPixels == null || pressedPixels == null) {
				// The buffers may have been released by releasePixelArray.
				initPixelArray();
			}
			
			Context context = TopcallApplication.context();
			int dstWidth, dstHeight;
	        // maxImageWidth, in pixels, caps the longer side of the bubble.
	        int maxImageWidth = (int) context.getResources().getDimension(R.dimen.width_160dp);
	        int minImageWidth = (int)context.getResources().getDimension(R.dimen.width_70dp);
	        Bitmap[] bitmaps = new Bitmap[2];
	        Bitmap pressedBitmap = null;
			
			try {
				// Left bubbles take the left frame and mask drawables, right bubbles the right
				// ones.
				int[] resIds = rightResIds;
				if(isLeft) {
					resIds = leftResIds;
				}
				
		        //judge the widht and height
		        BitmapFactory.Options newOpts = new BitmapFactory.Options();
		        // The first pass reads only the dimensions. With inJustDecodeBounds set,
		        // decodeFile returns no bitmap, so the recycle is only a guard.
		        newOpts.inJustDecodeBounds = true;
		        Bitmap bitmap = BitmapFactory.decodeFile(srcFile, newOpts);
		        if(bitmap!=null) {
		        	bitmap.recycle();
		        }
		
		        // inSampleSize is the smaller of the two ratios to maxImageWidth, truncated. A
		        // 1280x960 image with maxImageWidth 320 gives sx 4.0 and sy 3.0, so 3, which the
		        // decoder rounds down to the power of two 2, decoding 640x480. Ratios below 1 give
		        // 0, which the decoder treats as 1.
		        int bmpWidth = newOpts.outWidth;
		        int bmpHeight = newOpts.outHeight;
		        float sx = (float)bmpWidth/ (float)maxImageWidth;
		        float sy = (float)bmpHeight/(float)maxImageWidth;
		        
		        float maxScale = Math.min(sx, sy);
		        
		        newOpts.inSampleSize = (int) maxScale;
		        //read the file
		        newOpts.inJustDecodeBounds = false;
		        // RGB_565 halves the photo's memory; transparency is added later through the
		        // ARGB_4444 frame bitmap.
		        newOpts.inPreferredConfig = Bitmap.Config.RGB_565;
		        // These flags let older Android versions drop the decoded pixels under memory
		        // pressure and decode them again from the file.
		        newOpts.inPurgeable = true;
		        newOpts.inInputShareable = true;
		        Bitmap picBitmap= BitmapFactory.decodeFile(srcFile, newOpts);
		        if(picBitmap==null) {
		        	ProtoLog.error("ImageService.getBubbleFrameImage, srcFile decode failed, picBitmap == null.");
		        	return null;
		        }
		        //取大值作为新bitmap的宽带
		        dstWidth = picBitmap.getWidth();
		        // Fits the longer side to maxImageWidth and keeps the aspect ratio: 640x480
		        // becomes 320x240, and 480x640 becomes 240x320.
		        dstHeight = picBitmap.getHeight();
		        if(dstWidth>=dstHeight){
		        	dstHeight = (int)(((float)maxImageWidth/(float)dstWidth)*(float)dstHeight);
		        	dstWidth = maxImageWidth;
		        } else {
		        	dstWidth = (int)(((float)maxImageWidth/(float)dstHeight)*(float)dstWidth);
		        	dstHeight = maxImageWidth;
		        }
	
		        // bitmapScale may change these sizes for very wide or tall images, so w and h
		        // below are read from its result.
		        Bitmap scaleBm = bitmapScale(picBitmap, dstWidth, dstHeight);
		        picBitmap.recycle();
		        if(scaleBm==null) {
		        	return null;
		        }
		        int w = scaleBm.getWidth();
		        int h = scaleBm.getHeight();
		        
		        // bitmaps is a fresh local array, so the mask is drawn here at the scaled size w x
		        // h.
		        if(bitmaps[MASK] == null || bitmaps[MASK].isRecycled()) {
			        try{
			        	bitmaps[MASK] = drawable2Bitmap(context.getResources().getDrawable(resIds[MASK]), w, h);
			        }catch(Exception e) {
			        	ProtoLog.error("ImageService.getBubbleFrameImage, maskbitmap exception = "+e.toString());
			        	e.printStackTrace();
			        }
		        }
		        if(bitmaps[MASK]==null) {
		        	return null;
		        }
		        if(bitmaps[FRAME] == null || bitmaps[FRAME].isRecycled()) {
		        	bitmaps[FRAME] = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_4444);
		        }
		        if(pressedBitmap == null || pressedBitmap.isRecycled()) {
		        	pressedBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_4444);
		        }
		        
		        // Copies scaleBm row by row into the start of picPixels with stride w. w*h must
		        // not exceed the buffer length; otherwise getPixels throws and the catch turns
		        // that into a null result.
		        int size = w*h; 
		        scaleBm.getPixels(picPixels, 0, w, 0, 0, w, h);
		
		        bitmaps[MASK].getPixels(maskPixels, 0, w, 0, 0, w, h);
		        
		        //cut the image with mask pixels. mask bitmap should be large than picture.
		        for(int i=0; i<maskPixels.length; i++) {
		        	// Mask rules per pixel. Opaque black hides both the photo and the pressed
		        	// overlay. Fully transparent keeps the photo and sets the overlay to
		        	// translucent black, alpha 0xCC. Any other value gives the photo alpha 0xFF
		        	// minus the mask alpha, with the same overlay; for example mask alpha 0x80
		        	// gives photo alpha 0x7F.
		        	if((maskPixels[i]==0XFF000000)) {
		        		picPixels[i] = 0;
		        		pressedPixels[i] = 0;
		        	} else if(maskPixels[i]==0x00000000) {
		        		pressedPixels[i] = 0xCC000000;
		        	} else {
		        		// Only the alpha byte is kept. Subtracting it from 0xFF000000 in int
		        		// arithmetic gives 0x7F000000 for an alpha of 0x80, so the result stays in
		        		// range.
		        		maskPixels[i] =  (maskPixels[i] & 0XFF000000);
		        		maskPixels[i] =  0XFF000000 - maskPixels[i];
		        		picPixels[i] = (picPixels[i] & 0X00FFFFFF) | (maskPixels[i] & 0XFF000000);
		        		pressedPixels[i] = 0xCC000000;
		        	}
		        }
		        
		        // Only the first w*h entries are read back, matching the area that getPixels
		        // filled above.
		        bitmaps[FRAME].setPixels(picPixels, 0, w, 0, 0, w, h);
		        pressedBitmap.setPixels(pressedPixels, 0, w, 0, 0, w, h);
		        scaleBm.recycle();
		        // The mask and the scaled photo are not needed once their pixels have been copied.
		        bitmaps[MASK].recycle();
		        
		        //save the normal frame bitmap.
		        IMPictureService.getInstance().saveBubbleImage(bitmaps[FRAME], srcFile, false);
		        
		        //compose with pressed bitmap.
		        Bitmap composedBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_4444);
		        if(composedBitmap == null || composedBitmap.isRecycled()) {
		        	ProtoLog.error("ImageService.getBubbleFrameImage, compose ERROR: composedBitmap is not valuable");
		        	return null;
		        }
		        // The shared canvas is pointed at the new bitmap. The frame is drawn first and the
		        // overlay on top, so the photo area darkens while pixels outside the bubble stay
		        // transparent.
		        mCanvas.setBitmap(composedBitmap);
		        mPaint.setAntiAlias(true);
		        mCanvas.drawBitmap(bitmaps[FRAME], 0, 0, mPaint);
		        mCanvas.drawBitmap(pressedBitmap, 0, 0, mPaint);
		        mCanvas.save(Canvas.ALL_SAVE_FLAG);
		        mCanvas.restore();
		        
		        //save the pressed frame bitmap.
		        IMPictureService.getInstance().saveBubbleImage(composedBitmap, srcFile, true);
		        //return frame image depend on whether pressed or not.
		        if(isPressed) {
		        	// Whichever variant is not returned is recycled along with the overlay; both
		        	// variants were already saved to disk above.
		        	bitmaps[FRAME].recycle();
		        	pressedBitmap.recycle();
		        	bubbleBmp = composedBitmap;
	        	} else {
		        	composedBitmap.recycle();
		        	pressedBitmap.recycle();
		        	bubbleBmp = bitmaps[FRAME];
	        	} 
			}catch(Exception e) {
				// Any failure, including a scaled image too large for the buffers or a zero side
				// in bitmapScale, is logged and gives null.
				ProtoLog.error("ImageService.getBubbleFrameImage srcFile = " + srcFile + ", exception = "+e.toString());
				bubbleBmp = null;
			}
		}
		return bubbleBmp;
	}
	
	//convert the drawable to bitmap.
	private Bitmap drawable2Bitmap(Drawable drawable, int dstWidth, int dstHeight) {
		Bitmap bitmap = null;
		
		// A BitmapDrawable yields its own bitmap at its native size, ignoring dstWidth and
		// dstHeight. A nine-patch is stretched onto a new bitmap of exactly that size, ARGB_4444
		// unless the drawable is opaque. Any other drawable yields null.
		if (drawable instanceof BitmapDrawable) {
			bitmap = ((BitmapDrawable) drawable).getBitmap();
		} else if (drawable instanceof NinePatchDrawable) {
			bitmap = Bitmap.createBitmap(dstWidth, dstHeight, drawable
					.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_4444
					: Bitmap.Config.RGB_565);
			Canvas canvas = new Canvas(bitmap);
			drawable.setBounds(0, 0, dstWidth, dstHeight);
			drawable.draw(canvas);
		}
		return bitmap;
	}

	//重新设置图片的大小
	private Bitmap bitmapScale(Bitmap bm, int dstWidth, int dstHeight){
		
		Bitmap newbm = null;
		// Null input returns null.
		if(bm == null){
			return newbm;
		}
		Context context = TopcallApplication.context();
		int maxImageWidth = (int) context.getResources().getDimension(R.dimen.width_160dp);
        int minImageWidth = (int)context.getResources().getDimension(R.dimen.width_70dp);
		int w=0, h=0, xoffset=0, yoffset=0;
		float sx = 1.0f;
		float sy = 1.0f;
		
		w = bm.getWidth();
		h = bm.getHeight();
		int mh = h;
		int mw = w;
		// The ratios use integer division, so 320/64 = 5 counts as wide while 320/65 = 4 does not.
		// Wide images get their height fixed at minImageWidth px and their width scaled to
		// dstWidth; tall ones the reverse. A dstHeight or dstWidth of 0 throws ArithmeticException
		// here.
		if(dstWidth/dstHeight >= 5) {
			sy = (float)minImageWidth/(float)h;//固定最小高度
			sx = (float)dstWidth/(float)mw;
		} else if(dstHeight/dstWidth >= 5){
			sx = (float)minImageWidth/(float)w;//固定最小宽度
			sy = (float)dstHeight/(float)mh;
		} else {
			// Otherwise one uniform factor fits whichever side getBubbleFrameImage set to
			// maxImageWidth. If neither side equals it, both factors stay 1.0 and the bitmap is
			// copied unscaled.
			if(dstWidth == maxImageWidth) {
				sy = (float)dstWidth/(float)w;
				sx = sy;
				
			} else if(dstHeight == maxImageWidth){
				sy = (float)dstHeight/(float)h;
				sx = sy;
			}
		}
		ProtoLog.log("ImageService.bitmapScale, sx="+sx+", sy=" + sy);
		
		//创建设置大小缩放比例的对象matrix，并设置参数  
		Matrix matrix = new Matrix();
		matrix.postScale(sx, sy);
		// The whole source, from offset 0,0, is transformed by the matrix with filtering on.
		newbm = Bitmap.createBitmap(bm, xoffset, yoffset, mw, mh, matrix, true);
		return newbm;
	}


	//将图片压缩 在1000*1000内 使设置图片时不会占过大内存
	public  Bitmap revitionImageSize(String path) { 
		// A missing file returns null without opening anything.
		File file = new File(path);
		if(!file.exists()){
			return null;
		}
		Bitmap bitmap=null;
		try {
			BufferedInputStream in = new BufferedInputStream( new FileInputStream(file));
			BitmapFactory.Options options = new BitmapFactory.Options();	
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(in, null, options);
			
			in.close();  
			// Finds the smallest shift that brings both sides to at most 1000 px. For 3000x2000,
			// i=2 is the first fit, so inSampleSize 4 decodes 750x500. If the bounds read fails,
			// outWidth is -1 and the loop stops at i=0.
			int i = 0;
			while (true) {
				if ((options.outWidth >> i <= 1000) ? (options.outHeight >> i <= 1000)
						: false) {
					break;
				}
				i += 1;
			}
			in = new BufferedInputStream(new FileInputStream(new File(path)));
			// The stream is reopened because the bounds pass consumed the first one.
			options.inSampleSize = (int)Math.pow(2.0D, i);
			options.inJustDecodeBounds = false;
			bitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();
		} catch (Exception e) {
			ProtoLog.error("ImageService.revitionImageSize,readBitmap exception, e="+e.getMessage());
		}
		return bitmap;		
	} 
   
	/**
	 * 拍照时取图片
	 * @param data
	 * @param sc
	 * @return
	 */
	public synchronized Bitmap getImageFromCamera(byte[] data, int sc) {  

		Bitmap bmp = null;  
		// sc is the target height. The sample factor is outHeight/sc truncated and clamped to
		// 1..2; for example 1920 px with sc 800 gives 2.4, so 2. Because the division is done in
		// float, sc 0 gives infinity, which also clamps to 2.
		BitmapFactory.Options options = new BitmapFactory.Options();  
		options.inJustDecodeBounds = true;  
		BitmapFactory.decodeByteArray(data, 0, data.length, options);  
		options.inJustDecodeBounds = false;  
		float getHeight = options.outHeight;  
		int be = (int) (getHeight / sc);  
		if (be <= 0)  
			be = 1;  
		else if (be > 2)  
			be = 2;  
		options.inSampleSize = be;  
		try{
			// OutOfMemoryError is caught and null is returned after a GC request. data must not be
			// null, since data.length is read before the try.
			bmp = BitmapFactory.decodeByteArray(data, 0, data.length, options);  
		}catch(OutOfMemoryError e){
			ProtoLog.error("ImageService.getImageFromCamera Out Of Memory Error "+e.getLocalizedMessage());
			System.gc();
		}  
		return bmp;  

	}  
	
	public void photoWallAddUpdateInfo(ProtoImageInfo info, ProtoImageInfo old) {
		PhotoWallService.getInstance().photoWallAddUpdateInfo(info, old);
	}
	
	public void photoWallAddSetInfo(ProtoImageInfo info) {
		PhotoWallService.getInstance().photoWallAddSetInfo(info);
	}
	
	public ProtoImageInfo getImgFromSets(String fileName) {
		return PhotoWallService.getInstance().getImgFromSets(fileName);
	}
	
	public void photoWallAddDelInfo(ProtoImageInfo info) {
		PhotoWallService.getInstance().photoWallAddDelInfo(info);
	}
	
	public boolean isPhotoWallChanged() {
		return PhotoWallService.getInstance().isPhotoWallChanged();
	}
	
	public void clearPhotoWallChange() {
		PhotoWallService.getInstance().clearPhotoWallChange();
	}
	
	public void photoWallChangeSubmit() {
		PhotoWallService.getInstance().photoWallChangeSubmit();
	}
	
	public void onPhotoWallSetRes(int res, ProtoImageInfo info) {
		
		PhotoWallService.getInstance().onPhotoWallSetRes(res, info);
		
		// Only a successful set (res 0) of a portrait-type image touches files. The signed-in
		// user's portrait is rebuilt as round and '<uid>.png' copies; uid 0 marks a group image,
		// whose small file is copied to 'g<gid>.png'.
		if(res==0&&info.isPortrait==ProtoImageInfo.IMG_TYPE_PORTRAIT) {
			if (info.uid == ProtoMyInfo.getInstance().getUid()){
				saveSmallImgToPortrait(info.uid,info.fileName);	
			}else if (info.uid == 0){
				// copyImageFile takes the destination first: here the portrait file is the source
				// and 'g<gid>.png' the target.
				copyImageFile(getSmallImagePath("g"+info.gid+".png"),getSmallImagePath(info.fileName));
			}
		}
	}
	
	public void onPhotoWallDelRes(int res, ProtoImageInfo info) {
		PhotoWallService.getInstance().onPhotoWallDelRes(res, info);
	}
	
	public ProtoImageInfo getPortraitInfo(int uid) {
		return PhotoWallService.getInstance().getPortraitInfo(uid);
	}
	
	public void setCurrentPortrait(ProtoImageInfo info) { 
		PhotoWallService.getInstance().setCurrentPortrait(info);
	}

	public boolean photowallContainUid(int uid) {
		return PhotoWallService.getInstance().photowallContainUid(uid);
	}
	
	public void onPhotoWallSetPortraitRes(int res, ProtoImageInfo info) {
		PhotoWallService.getInstance().onPhotoWallSetPortraitRes(res,info); 
		// Same file work as onPhotoWallSetRes, but without checking isPortrait.
		if(res==0) {
			if (info.uid == ProtoMyInfo.getInstance().getUid()){
				saveSmallImgToPortrait(info.uid,info.fileName);
			}else if (info.uid == 0){
				copyImageFile(getSmallImagePath("g"+info.gid+".png"),getSmallImagePath(info.fileName));
			}
		}
	}
	
	public ProtoImageInfo getImage(int uid, String fileName)  {
		return PhotoWallService.getInstance().getImage(uid, fileName);
	}
	public ProtoImageInfo getGImage(long gid, String fileName)  {
		return PhotoWallService.getInstance().getGImage(gid, fileName);
	}
	
	public void saveOldPortrait(int uid, long gid)  {
		PhotoWallService.getInstance().saveOldPortrait(uid, gid);
	}
	
	public void onPhotoWallQueryRes(ArrayList<Integer> uids , ArrayList<Long> gids , ArrayList<ProtoImageInfo> imgs)  {
		int uid = ProtoMyInfo.getInstance().getUid();
		// The uid branch takes precedence when both lists are given. A query for exactly the
		// signed-in user makes sure one of that user's images is the portrait.
		if(uids!=null&&!uids.isEmpty()) {
			PhotoWallService.getInstance().addImages(uids,imgs);
			if(uids.size()==1&&uids.get(0)==uid) {
				ArrayList<ProtoImageInfo> mInfos = getImages(uid);
				setPortWhenNoPort(mInfos);
			}
		} else if(gids!=null&&!gids.isEmpty()){
			PhotoWallService.getInstance().addGImages(gids,imgs);
			// For groups, a portrait is assigned only in groups the signed-in user owns.
			for(int i=0;i<gids.size();i++) {
				long gid = gids.get(i);
				if(gid==10000547) {
					ProtoLog.log("");
				}
				DBService.getInstance().getGroupTable().getGroup(gid);
				if(GroupHelper.isGroupOwner(gid, uid)){
					ArrayList<ProtoImageInfo> mInfos = getGImages(gid);
					setPortWhenNoPort(mInfos);
				}
			}
		}
	}
	
	public void setPortWhenNoPort(ArrayList<ProtoImageInfo> mInfos) {
		// Returns at the first image already marked as portrait. Otherwise the first image is
		// marked in place, so the list entry itself changes, and is submitted through
		// LoginService.photoWallSetPortrait. A null or empty list does nothing.
		if(mInfos!=null&&!mInfos.isEmpty()) {
			for(int i=0;i<mInfos.size();i++) {
				if(mInfos.get(i).isPortrait==ProtoImageInfo.IMG_TYPE_PORTRAIT){
					return;
				}
			}
			ProtoImageInfo info = mInfos.get(0);
			info.isPortrait = ProtoImageInfo.IMG_TYPE_PORTRAIT;
			LoginService.getInstance().photoWallSetPortrait(info);
			ProtoLog.error("IamgeService.setPortWhenNoPort,fileName=" + info.fileName);
		}
	}
	
	public void onGetImgRes(int uid,long gid, String fileName, boolean isSmall, boolean saveRoundImg) {
		// A full-size download gets its 200x200 small copy first, so the steps below can read the
		// small file.
		if (!isSmall)
			saveSmallImage(fileName, true);
		
		// User image: when the file is the uid's current portrait, or saveRoundImg is set, the
		// round portrait and the '<uid>.png' copy are refreshed.
		if(uid!=0&&gid==0) {
			if (getPortraitName(uid).equals(fileName)||saveRoundImg){
				saveSmallImgToPortrait(uid,fileName);
			}
		}else if(uid==0&&gid!=0) {
			// Group image: && binds tighter than ||, so saveRoundImg alone is enough to copy the
			// file to 'g<gid>.png'.
			if (getGPortraitName(gid)!=null&&getGPortraitName(gid).equals(fileName)||saveRoundImg){
				copyImageFile(getSmallImagePath("g"+gid+".png"),getSmallImagePath(fileName));	
			}
		}
	}
	
	public void copyImageFile(String newPath, String oldPath){
		try { 
			// The argument order is destination, then source. A missing source is skipped
			// silently; copy errors are logged, not thrown.
			File oldfile = new File(oldPath); 
			if (oldfile.exists()) { //文件存在时 
				copyFile(oldPath, newPath);
			} 
		} 
		catch (Exception ex) { 
			ProtoLog.error("ImageService.saveSmallImgToGPortrait,ex="+ex.getMessage());
		}
	}
	
	/**
	 * Copies fromPath to toPath in 1 KB chunks. Both streams are closed also when the copy fails,
	 * and the error is passed on.
	 */
	public void copyFile(String fromPath, String toPath) throws IOException {
		InputStream in = new FileInputStream(fromPath);
		try {
			// The output is opened inside the first try, so the input is closed even when the
			// target cannot be created; an existing target is truncated.
			OutputStream out = new FileOutputStream(toPath);
			try {
				byte[] buffer = new byte[1024];
				int read;
				// read returns -1 at end of file. Each pass writes only the bytes actually read,
				// so a final partial chunk is copied exactly.
				while ((read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}
	private void  saveGroupPortraitChange(int uid){//头像发生变化时，检查群头像
		// Marks group portraits for a rebuild when this uid's portrait change could show in them.
		// The tile target is min(members, 9). A group is marked if it has no plist, fewer tiles
		// than the target, or a full plist that contains uid. For example, 12 members with 9 tiles
		// including uid are marked, 9 tiles without uid are not, and 8 members with 7 tiles are
		// always marked.
		ArrayList<ProtoGInfo> gInfos = DBService.getInstance().getGroupTable().getGroups();
		ProtoGInfo gInfo = null;
		for(int i = 0; i < gInfos.size(); ++i){
			gInfo = gInfos.get(i);
			// Public groups and groups already marked dirty are left alone.
			if((null!=gInfo)&&(ProtoGInfo.PORTRAIT_NO_DIRTY==gInfo.isPortraitDirty)&&!GroupHelper.isPublicGroup(gInfo.type)){
				if(null!=gInfo.ulist){
					if(null==gInfo.plist||(gInfo.plist.length<(gInfo.ulist.length>9?9:gInfo.ulist.length))||
							((gInfo.plist.length==(gInfo.ulist.length>9?9:gInfo.ulist.length))&&gInfo.isUidInPlist(uid))){
						// The dirty flag is stored by a posted DB task; getGroupImage finds it
						// later and calls createGroupImage.
						gInfo.isPortraitDirty = ProtoGInfo.PORTRAIT_IS_DIRTY;
						gInfo.flag = ProtoGInfo.UPDATE_FLAG_IS_PORTRAIT_DIRTY;
						ProtoLog.log("ImageService.getInstance().saveGroupPortraitChange,uid="+uid+",gid="+gInfo);
						DBAddGroupTask task = new DBAddGroupTask(gInfo);
						DBService.getInstance().post(task);
					}
				}
			}
		}
	}
	public void saveSmallImgToPortrait(int uid,String fileName) {
		// Runs first, so groups are flagged even when the image work below fails.
		saveGroupPortraitChange(uid);//头像发生变化时，检查群头像
		try {
			// If the small image cannot be decoded, bmp is null and no round image is written.
			// The round file opened above is then left empty.
			Bitmap bmp = getSmallImage(fileName);
			//将方图像转成圆头像
			String cfile = getCicleImagePath(uid);
			FileOutputStream fos = new FileOutputStream(cfile);
			// The round result is cached under uid, replacing any earlier round portrait there.
			Bitmap circleBitmap = CircleImageCreate.toRoundBitmap(bmp);  
			if (circleBitmap!=null){
				circleBitmap.compress(Bitmap.CompressFormat.PNG, 30, fos);
				addSmallBitmapToCache(uid, circleBitmap);
			}
			if (bmp != null) {
				bmp.recycle();
			}
			fos.close();
			
			//将头像另存为uid.png形式
			if(!fileName.equals(uid+".png")){
				// Keeps a '<uid>.png' copy of the portrait in the small folder, the name that
				// getSmallCicleImage and getSmallImage(int) look up.
				copyImageFile(getSmallImagePath(uid+".png"), getSmallImagePath(fileName));
			}
			
			
		} catch (Exception ex) { 
			ProtoLog.error("ImageService.saveSmallImgToPortrait,ex="+ex.getMessage());
		} 
		
	}
	
	//create the group image at the folder
	public void createGroupImage(ProtoGInfo gInfo) {
		// Groups without a gid or without members are ignored.
		if (gInfo == null || gInfo.gid == 0 || gInfo.ulist == null || gInfo.ulist.length == 0){
			return;
		}
		ArrayList<Integer> bmpfiles = new ArrayList<Integer>();
		// First pass: up to 9 members, in ulist order, whose small portrait exists; they become
		// the new plist.
		for(int i=0;i<gInfo.ulist.length;i++) {
			if(hasSmallImage(gInfo.ulist[i])) {//最大头像9个
				bmpfiles.add(gInfo.ulist[i]);
			}
			if(bmpfiles.size()==9){
				break;
			}
		}
		int[] plist = new int[bmpfiles.size()];
		for(int i=0;i<bmpfiles.size();i++){
			plist[i] = bmpfiles.get(i);
		}
		
		// Second pass tops the tile list up to min(members, 9) with members lacking a small image.
		// plist is already fixed, so it lists only members with images. For example, with 5
		// members of whom 3 have images, plist holds 3 uids and the composite uses 5 tiles, the
		// other 2 drawn from the default drawable. contains compares Integer values, so no member
		// is added twice.
		if(bmpfiles.size()<(gInfo.ulist.length>9?9:gInfo.ulist.length)) {//最大头像9个
			for(int i=0;i<gInfo.ulist.length;i++) {
				if(!bmpfiles.contains(gInfo.ulist[i])) {
					bmpfiles.add(gInfo.ulist[i]);
				}
				if(bmpfiles.size()==9){
					break;
				}
			}
		}
		
		gInfo.plist = plist;
		ProtoLog.log("ImageService.createGroupImage,gid="+gInfo.gid+",plist="+gInfo.getPListString());//群头像发生变化plist变化时保存plist
		// The group row is saved as clean with the new plist before any drawing.
		gInfo.flag = ProtoGInfo.UPDATE_FLAG_IS_PORTRAIT_DIRTY | ProtoGInfo.UPDATE_FLAG_PLIST;
		gInfo.isPortraitDirty = ProtoGInfo.PORTRAIT_NO_DIRTY;
		DBAddGroupTask task = new DBAddGroupTask(gInfo);
		DBService.getInstance().post(task);
		
		String dest = getGroupImagePath(gInfo.gid);    
		// 162 divides evenly by 2, 3 and 6, giving tile sides of 81, 54 and 27 px with no rounding
		// gaps.
		int PIX_SIZE = 162;  
		Bitmap destbmp = Bitmap.createBitmap(PIX_SIZE, PIX_SIZE,
				Bitmap.Config.RGB_565);  
		Canvas canvas = new Canvas(destbmp);
		// The background colour shows wherever no tile is drawn.
		canvas.drawColor(TopcallApplication.context().getResources().getColor(R.color.gportrait_bg));
		//1-9
		switch(bmpfiles.size()) {
		// One member fills the whole 162x162 square.
		case 1:
			//1
			Bitmap src1 = getSmallImageForGroup(bmpfiles.get(0));
			// In every layout, a tile that cannot be decoded ends the method without saving a file
			// or caching; the group row stays marked clean from the task above.
			if(null==src1){
				return;
			}
			Rect srcRect = new Rect(0, 0, src1.getWidth(), src1.getHeight());
			Rect destRect = new Rect(0, 0, PIX_SIZE, PIX_SIZE);
			canvas.drawBitmap(src1, srcRect, destRect, null);
			saveImage(new BitmapDrawable(destbmp), dest);
			src1.recycle();
			break;
		case 2:
			//2
			src1 = getSmallImageForGroup(bmpfiles.get(0));
			if(null==src1){
				return;
			}
			Bitmap src2 = getSmallImageForGroup(bmpfiles.get(1));
			if(null==src2){
				return;
			}
			srcRect =  new Rect(0, 0, src1.getWidth(), src1.getHeight());
			// Two 81 px tiles side by side, vertically centred at y 40..121.
			destRect = new Rect(0, 40, 0+(PIX_SIZE/2), 40+(PIX_SIZE/2));
			canvas.drawBitmap(src1, srcRect, destRect, null);
			src1.recycle();
			Rect srcRect1 =  new Rect(0, 0, src2.getWidth(), src2.getHeight());
			Rect destRect1 = new Rect(PIX_SIZE/2, 40, PIX_SIZE, 40+(PIX_SIZE/2));
			canvas.drawBitmap(src2, srcRect1, destRect1, null);
			src2.recycle();
			saveImage(new BitmapDrawable(destbmp), dest);
			break;
		case 3:
			//3
			src1 = getSmallImageForGroup(bmpfiles.get(0));
			if(null==src1){
				return;
			}
			src2 = getSmallImageForGroup(bmpfiles.get(1));
			if(null==src2){
				return;
			}
			Bitmap src3 = getSmallImageForGroup(bmpfiles.get(2));
			if(null==src3){
				return;
			}
			srcRect = new Rect(0, 0, src1.getWidth(), src1.getHeight());
			// Three tiles: one centred on top at x 40..121, and two filling the bottom row.
			destRect = new Rect(40, 0, 40+PIX_SIZE/2, PIX_SIZE/2);
			canvas.drawBitmap(src1, srcRect, destRect, null);
			src1.recycle();
			srcRect1 =  new Rect(0, 0, src2.getWidth(), src2.getHeight());
			destRect1 = new Rect(0, PIX_SIZE/2, PIX_SIZE/2, PIX_SIZE);
			canvas.drawBitmap(src2, srcRect1, destRect1, null);
			src2.recycle();
			Rect srcRect2 =  new Rect(0, 0, src3.getWidth(), src3.getHeight());
			Rect destRect2 = new Rect(PIX_SIZE/2, PIX_SIZE/2, PIX_SIZE, PIX_SIZE);
			canvas.drawBitmap(src3, srcRect2, destRect2, null);
			src3.recycle();
			saveImage(new BitmapDrawable(destbmp), dest);
			break;
		case 4:
			//4
			src1 = getSmallImageForGroup(bmpfiles.get(0));
			if(null==src1){
				return;
			}
			src2 = getSmallImageForGroup(bmpfiles.get(1));
			if(null==src2){
				return;
			}
			src3 = getSmallImageForGroup(bmpfiles.get(2));
			if(null==src3){
				return;
			}
			Bitmap src4 = getSmallImageForGroup(bmpfiles.get(3));
			if(null==src4){
				return;
			} 
			//1
			srcRect = new Rect(0, 0, src1.getWidth(), src1.getHeight());
			// Four tiles: a 2x2 grid of 81 px squares.
			destRect = new Rect(0, 0, 0+PIX_SIZE/2, 0+PIX_SIZE/2);
			canvas.drawBitmap(src1, srcRect, destRect, null);
			src1.recycle();
			//2
			srcRect1 =  new Rect(0, 0, src2.getWidth(), src2.getHeight());
			destRect1 = new Rect(PIX_SIZE/2, 0, PIX_SIZE, PIX_SIZE/2);
			canvas.drawBitmap(src2, srcRect1, destRect1, null);
			src2.recycle();
			//3
			srcRect2 =  new Rect(0, 0, src3.getWidth(), src3.getHeight());
			destRect2 = new Rect(0, PIX_SIZE/2, PIX_SIZE/2, PIX_SIZE);
			canvas.drawBitmap(src3, srcRect2, destRect2, null);
			src3.recycle();
			//4
			Rect srcRect3 =  new Rect(0, 0, src4.getWidth(), src4.getHeight());
			Rect destRect3 = new Rect(PIX_SIZE/2, PIX_SIZE/2, PIX_SIZE, PIX_SIZE);
			canvas.drawBitmap(src4, srcRect3, destRect3, null);
			src4.recycle();
			saveImage(new BitmapDrawable(destbmp), dest);
			break;
		case 5:
			//5
			src1 = getSmallImageForGroup(bmpfiles.get(0));
			if(null==src1){
				return;
			}
			src2 = getSmallImageForGroup(bmpfiles.get(1));
			if(null==src2){
				return;
			}
			src3 = getSmallImageForGroup(bmpfiles.get(2));
			if(null==src3){
				return;
			}
			src4 = getSmallImageForGroup(bmpfiles.get(3));
			if(null==src4){
				return;
			}
			Bitmap src5 = getSmallImageForGroup(bmpfiles.get(4));
			if(null==src5){
				return;
			}
			srcRect = new Rect(0, 0, src1.getWidth(), src1.getHeight());
			// Five 54 px tiles: two on top at x 27..81 and 81..135 (y 27..81), and three below at
			// x 0..54, 54..108 and 108..162 (y 81..135).
			destRect = new Rect(PIX_SIZE/6, PIX_SIZE/6, PIX_SIZE/6+PIX_SIZE/3, PIX_SIZE/6+PIX_SIZE/3);
			canvas.drawBitmap(src1, srcRect, destRect, null);
			src1.recycle();
			//2
			srcRect1 =  new Rect(0, 0, src2.getWidth(), src2.getHeight());
			destRect1 = new Rect(PIX_SIZE/2, PIX_SIZE/6, PIX_SIZE*5/6, PIX_SIZE/6+PIX_SIZE/3);
			canvas.drawBitmap(src2, srcRect1, destRect1, null);
			src2.recycle();
			//3
			srcRect2 =  new Rect(0, 0, src3.getWidth(), src3.getHeight());
			destRect2 = new Rect(0, PIX_SIZE/2, PIX_SIZE/2-PIX_SIZE/6, PIX_SIZE*5/6);
			canvas.drawBitmap(src3, srcRect2, destRect2, null);
			src3.recycle();
			//4
			srcRect3 =  new Rect(0, 0, src4.getWidth(), src4.getHeight());
			destRect3 = new Rect(PIX_SIZE/2-PIX_SIZE/6, PIX_SIZE/2, PIX_SIZE/2+PIX_SIZE/6, PIX_SIZE*5/6);
			canvas.drawBitmap(src4, srcRect3, destRect3, null);
			src4.recycle();
			//5
			Rect srcRect4 =  new Rect(0, 0, src5.getWidth(), src5.getHeight());
			Rect destRect4 = new Rect(PIX_SIZE/2+PIX_SIZE/6, PIX_SIZE/2, PIX_SIZE, PIX_SIZE*5/6);
			canvas.drawBitmap(src5, srcRect4, destRect4, null);
			src5.recycle();
			saveImage(new BitmapDrawable(destbmp), dest);
			break;
		case 6:
			//6
			src1 = getSmallImageForGroup(bmpfiles.get(0));
			if(null==src1){
				return;
			}
			src2 = getSmallImageForGroup(bmpfiles.get(1));
			if(null==src2){
				return;
			}
			src3 = getSmallImageForGroup(bmpfiles.get(2));
			if(null==src3){
				return;
			}
			src4 = getSmallImageForGroup(bmpfiles.get(3));
			if(null==src4){
				return;
			}
			src5 = getSmallImageForGroup(bmpfiles.get(4));
			if(null==src5){
				return;
			}
			Bitmap src6 = getSmallImageForGroup(bmpfiles.get(5));
			if(null==src6){
				return;
			}
			srcRect = new Rect(0, 0, src1.getWidth(), src1.getHeight());
			// Six 54 px tiles: two rows of three, at y 27..81 and 81..135.
			destRect = new Rect(0, PIX_SIZE/6, PIX_SIZE/3, PIX_SIZE/6+PIX_SIZE/3);
			canvas.drawBitmap(src1, srcRect, destRect, null);
			src1.recycle();
			//2
			srcRect1 =  new Rect(0, 0, src2.getWidth(), src2.getHeight());
			destRect1 = new Rect(PIX_SIZE/3, PIX_SIZE/6, PIX_SIZE*2/3, PIX_SIZE/6+PIX_SIZE/3);
			canvas.drawBitmap(src2, srcRect1, destRect1, null);
			src2.recycle();
			//3
			srcRect2 =  new Rect(0, 0, src3.getWidth(), src3.getHeight());
			destRect2 = new Rect(PIX_SIZE*2/3, PIX_SIZE/6, PIX_SIZE, PIX_SIZE/6+PIX_SIZE/3);
			canvas.drawBitmap(src3, srcRect2, destRect2, null);
			src3.recycle();
			//4
			srcRect3 =  new Rect(0, 0, src4.getWidth(), src4.getHeight());
			destRect3 = new Rect(0, PIX_SIZE/2, PIX_SIZE/3, PIX_SIZE*5/6);
			canvas.drawBitmap(src4, srcRect3, destRect3, null);
			src4.recycle();
			//5
			srcRect4 =  new Rect(0, 0, src5.getWidth(), src5.getHeight());
			destRect4 = new Rect(PIX_SIZE/3, PIX_SIZE/2, PIX_SIZE*2/3, PIX_SIZE*5/6);
			canvas.drawBitmap(src5, srcRect4, destRect4, null);
			src5.recycle();
			//6
			Rect srcRect5 =  new Rect(0, 0, src6.getWidth(), src6.getHeight());
			Rect destRect5 = new Rect(PIX_SIZE*2/3, PIX_SIZE/2, PIX_SIZE, PIX_SIZE*5/6);
			canvas.drawBitmap(src6, srcRect5, destRect5, null);
			src6.recycle();
			saveImage(new BitmapDrawable(destbmp), dest);
			break;
		case 7:
			//7
			src1 = getSmallImageForGroup(bmpfiles.get(0));
			if(null==src1){
				return;
			}
			src2 = getSmallImageForGroup(bmpfiles.get(1));
			if(null==src2){
				return;
			}
			src3 = getSmallImageForGroup(bmpfiles.get(2));
			if(null==src3){
				return;
			}
			src4 = getSmallImageForGroup(bmpfiles.get(3));
			if(null==src4){
				return;
			}
			src5 = getSmallImageForGroup(bmpfiles.get(4));
			if(null==src5){
				return;
			}
			src6 = getSmallImageForGroup(bmpfiles.get(5));
			if(null==src6){
				return;
			}
			Bitmap src7 = getSmallImageForGroup(bmpfiles.get(6));
			if(null==src7){
				return;
			}
			srcRect = new Rect(0, 0, src1.getWidth(), src1.getHeight());
			// Seven: a 3x3 grid of 54 px tiles in which the bottom row uses only its middle cell.
			destRect = new Rect(0, 0, PIX_SIZE/3, PIX_SIZE/3);
			canvas.drawBitmap(src1, srcRect, destRect, null);
			src1.recycle();
			//2
			srcRect1 =  new Rect(0, 0, src2.getWidth(), src2.getHeight());
			destRect1 = new Rect(PIX_SIZE/3, 0, PIX_SIZE*2/3, PIX_SIZE/3);
			canvas.drawBitmap(src2, srcRect1, destRect1, null);
			src2.recycle();
			//3
			srcRect2 =  new Rect(0, 0, src3.getWidth(), src3.getHeight());
			destRect2 = new Rect(PIX_SIZE*2/3, 0, PIX_SIZE, PIX_SIZE/3);
			canvas.drawBitmap(src3, srcRect2, destRect2, null);
			src3.recycle();
			//4
			srcRect3 =  new Rect(0, 0, src4.getWidth(), src4.getHeight());
			destRect3 = new Rect(0, PIX_SIZE/3, PIX_SIZE/3, PIX_SIZE*2/3);
			canvas.drawBitmap(src4, srcRect3, destRect3, null);
			src4.recycle();
			//5
			srcRect4 =  new Rect(0, 0, src5.getWidth(), src5.getHeight());
			destRect4 = new Rect(PIX_SIZE/3, PIX_SIZE/3, PIX_SIZE*2/3, PIX_SIZE*2/3);
			canvas.drawBitmap(src5, srcRect4, destRect4, null);
			src5.recycle();
			//6
			srcRect5 =  new Rect(0, 0, src6.getWidth(), src6.getHeight());
			destRect5 = new Rect(PIX_SIZE*2/3, PIX_SIZE/3, PIX_SIZE, PIX_SIZE*2/3);
			canvas.drawBitmap(src6, srcRect5, destRect5, null);
			src6.recycle();
			//7
			Rect srcRect6 =  new Rect(0, 0, src7.getWidth(), src7.getHeight());
			Rect destRect6 = new Rect(PIX_SIZE/3, PIX_SIZE*2/3, PIX_SIZE*2/3, PIX_SIZE);
			canvas.drawBitmap(src7, srcRect6, destRect6, null);
			src7.recycle();
			saveImage(new BitmapDrawable(destbmp), dest);
			break;
		case 8:
			//8
			src1 = getSmallImageForGroup(bmpfiles.get(0));
			if(null==src1){
				return;
			}
			src2 = getSmallImageForGroup(bmpfiles.get(1));
			if(null==src2){
				return;
			}
			src3 = getSmallImageForGroup(bmpfiles.get(2));
			if(null==src3){
				return;
			}
			src4 = getSmallImageForGroup(bmpfiles.get(3));
			if(null==src4){
				return;
			}
			src5 = getSmallImageForGroup(bmpfiles.get(4));
			if(null==src5){
				return;
			}
			src6 = getSmallImageForGroup(bmpfiles.get(5));
			if(null==src6){
				return;
			}
			src7 = getSmallImageForGroup(bmpfiles.get(6));
			if(null==src7){
				return;
			}
			Bitmap src8 = getSmallImageForGroup(bmpfiles.get(7));
			if(null==src8){
				return;
			}
			srcRect = new Rect(0, 0, src1.getWidth(), src1.getHeight());
			// Eight: two full rows of three, then two bottom tiles centred at x 27..81 and
			// 81..135.
			destRect = new Rect(0, 0, PIX_SIZE/3, PIX_SIZE/3);
			canvas.drawBitmap(src1, srcRect, destRect, null);
			src1.recycle();
			//2
			srcRect1 =  new Rect(0, 0, src2.getWidth(), src2.getHeight());
			destRect1 = new Rect(PIX_SIZE/3, 0, PIX_SIZE*2/3, PIX_SIZE/3);
			canvas.drawBitmap(src2, srcRect1, destRect1, null);
			src2.recycle();
			//3
			srcRect2 =  new Rect(0, 0, src3.getWidth(), src3.getHeight());
			destRect2 = new Rect(PIX_SIZE*2/3, 0, PIX_SIZE, PIX_SIZE/3);
			canvas.drawBitmap(src3, srcRect2, destRect2, null);
			src3.recycle();
			//4
			srcRect3 =  new Rect(0, 0, src4.getWidth(), src4.getHeight());
			destRect3 = new Rect(0, PIX_SIZE/3, PIX_SIZE/3, PIX_SIZE*2/3);
			canvas.drawBitmap(src4, srcRect3, destRect3, null);
			src4.recycle();
			//5
			srcRect4 =  new Rect(0, 0, src5.getWidth(), src5.getHeight());
			destRect4 = new Rect(PIX_SIZE/3, PIX_SIZE/3, PIX_SIZE*2/3, PIX_SIZE*2/3);
			canvas.drawBitmap(src5, srcRect4, destRect4, null);
			src5.recycle();
			//6
			srcRect5 =  new Rect(0, 0, src6.getWidth(), src6.getHeight());
			destRect5 = new Rect(PIX_SIZE*2/3, PIX_SIZE/3, PIX_SIZE, PIX_SIZE*2/3);
			canvas.drawBitmap(src6, srcRect5, destRect5, null);
			src6.recycle();
			//7
			srcRect6 =  new Rect(0, 0, src7.getWidth(), src7.getHeight());
			destRect6 = new Rect(PIX_SIZE/6, PIX_SIZE*2/3, PIX_SIZE/6+PIX_SIZE/3, PIX_SIZE);
			canvas.drawBitmap(src7, srcRect6, destRect6, null);
			src7.recycle();
			//8
			Rect srcRect7 =  new Rect(0, 0, src8.getWidth(), src8.getHeight());
			Rect destRect7 = new Rect(PIX_SIZE/6+PIX_SIZE/3, PIX_SIZE*2/3, PIX_SIZE/6+PIX_SIZE*2/3, PIX_SIZE);
			canvas.drawBitmap(src8, srcRect7, destRect7, null);
			src8.recycle();
			saveImage(new BitmapDrawable(destbmp), dest);
			break;
		case 9:
			//9
			src1 = getSmallImageForGroup(bmpfiles.get(0));
			if(null==src1){
				return;
			}
			src2 = getSmallImageForGroup(bmpfiles.get(1));
			if(null==src2){
				return;
			}
			src3 = getSmallImageForGroup(bmpfiles.get(2));
			if(null==src3){
				return;
			}
			src4 = getSmallImageForGroup(bmpfiles.get(3));
			if(null==src4){
				return;
			}
			src5 = getSmallImageForGroup(bmpfiles.get(4));
			if(null==src5){
				return;
			}
			src6 = getSmallImageForGroup(bmpfiles.get(5));
			if(null==src6){
				return;
			}
			src7 = getSmallImageForGroup(bmpfiles.get(6));
			if(null==src7){
				return;
			}
			src8 = getSmallImageForGroup(bmpfiles.get(7));
			if(null==src8){
				return;
			}
			Bitmap src9 = getSmallImageForGroup(bmpfiles.get(8));
			if(null==src9){
				return;
			}
			srcRect = new Rect(0, 0, src1.getWidth(), src1.getHeight());
			// Nine: a full 3x3 grid.
			destRect = new Rect(0, 0, PIX_SIZE/3, PIX_SIZE/3);
			canvas.drawBitmap(src1, srcRect, destRect, null);
			src1.recycle();
			//2
			srcRect1 =  new Rect(0, 0, src2.getWidth(), src2.getHeight());
			destRect1 = new Rect(PIX_SIZE/3, 0, PIX_SIZE*2/3, PIX_SIZE/3);
			canvas.drawBitmap(src2, srcRect1, destRect1, null);
			src2.recycle();
			//3
			srcRect2 =  new Rect(0, 0, src3.getWidth(), src3.getHeight());
			destRect2 = new Rect(PIX_SIZE*2/3, 0, PIX_SIZE, PIX_SIZE/3);
			canvas.drawBitmap(src3, srcRect2, destRect2, null);
			src3.recycle();
			//4
			srcRect3 =  new Rect(0, 0, src4.getWidth(), src4.getHeight());
			destRect3 = new Rect(0, PIX_SIZE/3, PIX_SIZE/3, PIX_SIZE*2/3);
			canvas.drawBitmap(src4, srcRect3, destRect3, null);
			src4.recycle();
			//5
			srcRect4 =  new Rect(0, 0, src5.getWidth(), src5.getHeight());
			destRect4 = new Rect(PIX_SIZE/3, PIX_SIZE/3, PIX_SIZE*2/3, PIX_SIZE*2/3);
			canvas.drawBitmap(src5, srcRect4, destRect4, null);
			src5.recycle();
			//6
			srcRect5 =  new Rect(0, 0, src6.getWidth(), src6.getHeight());
			destRect5 = new Rect(PIX_SIZE*2/3, PIX_SIZE/3, PIX_SIZE, PIX_SIZE*2/3);
			canvas.drawBitmap(src6, srcRect5, destRect5, null);
			src6.recycle();
			//7
			srcRect6 =  new Rect(0, 0, src7.getWidth(), src7.getHeight());
			destRect6 = new Rect(0, PIX_SIZE*2/3, PIX_SIZE/3, PIX_SIZE);
			canvas.drawBitmap(src7, srcRect6, destRect6, null);
			src7.recycle();
			//8
			srcRect7 =  new Rect(0, 0, src8.getWidth(), src8.getHeight());
			destRect7 = new Rect(PIX_SIZE/3, PIX_SIZE*2/3, PIX_SIZE*2/3, PIX_SIZE);
			canvas.drawBitmap(src8, srcRect7, destRect7, null);
			src8.recycle();
			//9
			Rect srcRect8 =  new Rect(0, 0, src9.getWidth(), src9.getHeight());
			Rect destRect8 = new Rect(PIX_SIZE*2/3, PIX_SIZE*2/3, PIX_SIZE, PIX_SIZE);
			canvas.drawBitmap(src9, srcRect8, destRect8, null);
			src9.recycle();
			
			saveImage(new BitmapDrawable(destbmp), dest);
			break;
		// Zero tiles draws nothing and saves no file; the background-only bitmap is still cached
		// below.
		default:
			break;
		}
		//add the group image to cache.
		addGroupBitmapToCache(gInfo.gid, destbmp);
	}
	
	//add the group bitmap to cache.
	private void addGroupBitmapToCache(long gid, Bitmap bitmap) {
		// As with the small cache, put may evict older group bitmaps without recycling them.
		mGroupCache.put(gid, bitmap);
	}
	
	//get the group bitmap from cache.
	private Bitmap getGroupBitmapFromCache(long gid) {
		return mGroupCache.get(gid);
	}
	
	//add the icon bitmap to cache.
	private void addIconBitmapToCache(String key, Bitmap bitmap) {
		mIconCache.put(key, bitmap);
	}
	
	//get the icon bitmap from cache.
	private Bitmap getIconBitmapFromCache(String key) {
		return mIconCache.get(key);
	}
	
	//get portrait name for uid.
	public String getPortraitName(int uid) {
		return PhotoWallService.getInstance().getPortraitName(uid);
	}
	
	//down load image named [uid].png for uid
	public void downloadImage(int uid,int delay) {
		// Download requests carry either a uid or a gid, with the other passed as 0, matching the
		// uid-only and gid-only branches in onGetImgRes.
		ImageDownloadService.getInstance().downloadImage(uid, 0, uid2FileName(uid),delay);
	} 
	
	//download image with filename for uid.
	public void downloadImage(int uid,String fileName,int delay) {
		ImageDownloadService.getInstance().downloadImage(uid, 0, fileName,delay);  
	}
	//download the small image with filename for gid.
	public void downloadSmallImage(long gid,String fileName) {
		ImageDownloadService.getInstance().downloadSmallImage(0, gid, fileName);  
	}
	//download the small image with filename for uid.
	public void downloadSmallImage(int uid,String fileName) {
		ImageDownloadService.getInstance().downloadSmallImage(uid, 0, fileName);  
	}
	
	public void downloadSmallImgs(ArrayList<Integer> uids , ArrayList<String> files,boolean savePortrait) {
		// Batch download of small images; savePortrait is handed through to the download service.
		ImageDownloadService.getInstance().downloadSmallImages(uids, files,savePortrait);
	}
	
	//download the image with filename for gid.
	public void downloadImage(long gid,String fileName,int delay) {
		ImageDownloadService.getInstance().downloadImage(0, gid, fileName,delay);  
	}
	
	//download the small image [uid].png for uid.
	public void downloadSmallImage(int uid) {
		ImageDownloadService.getInstance().downloadSmallImage(uid, 0, uid2FileName(uid));  
	}
	
	public Bitmap getGroupImage(long gid) {
		Bitmap bmp = null;
		//get group  
		ProtoGInfo gInfo = DBService.getInstance().getGroupTable().getGroup(gid);
		// A group flagged dirty, for example by saveGroupPortraitChange, is recomposed before the
		// cache lookup.
		if(gInfo!=null &&gInfo.isPortraitDirty==ProtoGInfo.PORTRAIT_IS_DIRTY) {
			createGroupImage(gInfo);
		}
		bmp = getGroupBitmapFromCache(gid);
		// A miss or a recycled cache entry falls back to decoding the group file.
		if(bmp == null || bmp.isRecycled()) {
			try {
				String filename = getGroupImagePath(gid);
				File file = new File(filename);
				if (file != null && file.exists()) {
					bmp = BitmapFactory.decodeFile(filename);
					if(bmp!=null) {
						addGroupBitmapToCache(gid, bmp); 
					}
				}
				// If no file could be decoded, the image is recomposed for later calls, but this
				// call still returns null.
				if(bmp==null&&gInfo!=null&&gInfo.ulist.length>0) {
					createGroupImage(gInfo);
				}
				if(bmp == null) {
					ProtoLog.error("ImageService.getGroupImage, null for gid="+gid);
				}
			}catch(Exception e) {
				ProtoLog.error("ImageService.getGroupImage, exception = "+e.toString());
			} 
		}
		return bmp;
	}
	
	//get the icon image.
	public Bitmap getIconImage(String key) {
		Bitmap bmp = null;
		bmp = getIconBitmapFromCache(key);
		// On a miss or a recycled entry, the icon is loaded from its raw resource.
		if(bmp == null || bmp.isRecycled()) {
			try {
				int id;
				// One fixed key maps to a dedicated drawable; every other key is resolved through
				// AnimIconHepler.
				if(key != null && key.equals("[1:出现]")) {
					id = R.drawable.anim_icon_chuxian;
				}else {
					id = AnimIconHepler.getAnimIconResId(key);
				}
				InputStream is = TopcallApplication.context().getResources().openRawResource(id);
				GifHelper.GifFrame frame = CommonUtil.getLastFrameOfGif(is);
				// For GIF resources the last frame is cached. The dedicated drawable, and any
				// resource whose last frame cannot be read, is loaded as a plain BitmapDrawable. A
				// resource that is not a BitmapDrawable throws ClassCastException, which is
				// logged, and null is returned.
				if(frame != null && id != R.drawable.anim_icon_chuxian) {
					addIconBitmapToCache(key, frame.image);
					bmp = frame.image;
				}else {
					BitmapDrawable drawable = (BitmapDrawable) TopcallApplication.context().getResources().getDrawable(id);
					bmp = drawable.getBitmap();
					addIconBitmapToCache(key, bmp);
				}
			}catch(Exception e) {
				ProtoLog.error("ImageService.getIconImage, ex="+e.getMessage());
			}
		} 
		return bmp;
	}
	
	//load the icon images.
	public synchronized void loadIconImages() {
			try {
				// Fills mIconCache with every key in AnimIconHepler.ANIM_ICONS. Under the
				// sixteenth-of-heap cap, earlier icons may already have been evicted when the loop
				// ends.
				Iterator<String>iterator = AnimIconHepler.ANIM_ICONS.keySet().iterator();
				while(iterator!=null && (iterator.hasNext())) {
					String key = iterator.next();
					if(key != null) {
						getIconImage(key);
					}
				}
			}catch(Exception e) {
				ProtoLog.error("ImageService.loadIconImages, ex="+e.getMessage());
			}
	}
	
	public void onPhotoWallGetGPortraitRes(short resSuccess, ArrayList<Long> gids, HashMap<Long, String> gPortrait)

	{
		ArrayList<String> mFileNames = new ArrayList<String>();
		ArrayList<Long> mGids = new ArrayList<Long>();
		// Collects each group whose portrait name ends in '.png' and whose small file is missing;
		// gids with no entry in gPortrait are skipped. The collected groups are fetched in one
		// batch.
		for(int i=0;i<gids.size();i++) {
			long gid = gids.get(i);
			String fileName = gPortrait.get(gid);
			if(fileName!=null&&fileName.endsWith(".png")) {
				String path = getSmallImagePath(fileName);
				File file = new File(path);
				if (!file.exists()) {
					mGids.add(gid);
					mFileNames.add(fileName);
				}
			}
		}
		if(mGids!=null&&!mGids.isEmpty()) {
			ImageDownloadService.getInstance().downloadGSmallImages(mGids, mFileNames, true);
		}
	}
	
	public void onPhotoWallGetPortraitRes(short resFail,
			ArrayList<Integer> uids, SparseArray<String> portrait)

	{
		ArrayList<String> mFileNames = new ArrayList<String>();
		ArrayList<Integer> mUids = new ArrayList<Integer>();
		// A uid with no entry in portrait defaults to '<uid>.png'. Missing small files are batched
		// into one download.
		for(int i=0;i<uids.size();i++) {
			int uid = uids.get(i);
			String fileName = portrait.get(uid,uid+".png");
			String filePath = getSmallImagePath(fileName);
			File file = new File(filePath);
			if(!file.exists()) {
				mUids.add(uid);
				mFileNames.add(fileName);
			}
		}
		if(mUids!=null&&!mUids.isEmpty()) {
			ImageDownloadService.getInstance().downloadSmallImages(mUids, mFileNames, true);
		}
	}
	
	public void photoWallQuery(int uid,int delay) {
		// uid 0 is ignored; any other uid goes through the list overload as a one-element list.
		if(uid!=0) {
			ArrayList<Integer> uids = new ArrayList<Integer>();
			uids.add(uid);
			photoWallQuery(uids,delay);
		}
	}
	
	public void photoWallQuery(ArrayList<Integer> uids,int delay) {
		// A null or empty list sends no query.
		if(uids!=null&&!uids.isEmpty()) {
			PhotoWallService.getInstance().photoWallQuery(uids,delay);
		}
	}
	
	public void gPhotoWallQuery(ArrayList<Long> gids,int delay) {
		if(gids!=null&&!gids.isEmpty()) {
			PhotoWallService.getInstance().gPhotoWallQuery(gids,delay);
		}
	}
	
	//get the small image for gid.
		public Bitmap getSmallImage(long gid) {
			// The small group copy is named 'g<gid>.png'; gid 23456789 gives 'g23456789.png'.
			String fileName = "g"+gid+".png";
			
			Bitmap bmp = null;
			String filePath = getSmallImagePath(fileName);
			File file = new File(filePath);
			try{
				// If that copy is missing, the group's current portrait file is copied to it and
				// then decoded; null when neither file exists.
				if (file != null && file.exists()) {
					bmp = BitmapFactory.decodeFile(filePath);
				} else if(getGPortraitName(gid)!=null){
					//copy the group portrait to g[gid].png
					String oldPath = getSmallImagePath(getGPortraitName(gid));
					File oldFile = new File(oldPath);
					if (oldFile != null && oldFile.exists()) {
						copyImageFile(filePath,oldPath);
						bmp = BitmapFactory.decodeFile(filePath);
					}
				}
			}catch(Exception e) {
				ProtoLog.error("ImageService.getSmallImage, exception = "+e.toString());
			}
			return bmp;
		}
		
		//get the small image for uid.
		public Bitmap getSmallImage(int uid) {
			// Goes through getSmallImage(String), so the '_s' rename and the undotted fallback
			// apply.
			String fileName = uid+".png";
			return getSmallImage(fileName);
		}
		
		// get small image path
		public String getSmallImagePath() {
			// Both folder getters return the path with its trailing '/'.
			return mFolderSmall;
		}
		// get image path
		public String getImagePath() {
			return mFolder;
		}

		//get the size-reduced image of the file in the folder.
		public Bitmap getImage(String filePath,String fileName){
			Bitmap bitmap = null;
			
			if (fileName != null && filePath != null) {
				// filePath is joined to fileName with no separator, so it must end in '/'.
				// revitionImageSize keeps the result within 1000 px per side.
				String  filename = filePath  + fileName;
				bitmap = revitionImageSize(filename);
			}
			return bitmap;
		}
		
		//read bitmap
		public static Bitmap readBitMap(Context context, int resId){
			BitmapFactory.Options opt = new BitmapFactory.Options();  
			// RGB_565 stores 2 bytes per pixel and no alpha, half of ARGB_8888. The stream is
			// closed in finally even when decoding throws.
			opt.inPreferredConfig = Bitmap.Config.RGB_565;
			opt.inPurgeable = true;  
			opt.inInputShareable = true;  
			//获取资源图片  
			InputStream is = context.getResources().openRawResource(resId);  
			try {
				return BitmapFactory.decodeStream(is,null,opt);   
			} finally {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		private void cleanUp() {
			// The stamp is written before the thread starts, so a sweep that fails partway is not
			// retried until the next fourteen-day period.
			long last = TopcallSettings.getInstance().getLastCleanUpImageStamp();
			long now = System.currentTimeMillis();
			if (now-last >= CLEAN_UP_IAMGE_TIME){
				TopcallSettings.getInstance().setLastCleanUpImageStamp(now);
				new Thread(new CleanupTask()).start();
			}
		}

		public class CleanupTask implements Runnable {
			/**
			 * The sweep first builds lookup maps, then judges each file name, and deletes only
			 * after both folders have been scanned. Any exception during scanning, such as leading
			 * digits that do not parse, ends the sweep before anything is deleted.
			 */
			public void run() {
				try {
					ProtoLog.log("ImageService.cleanUp,start time="+System.currentTimeMillis());
					//get all buddies
					ProtoUInfo[] uInfos = DBService.getInstance().getBuddyTable().getAllBuddies();
					HashMap<Integer,ProtoUInfo> uInfosMap = new HashMap<Integer,ProtoUInfo>();
					// Buddy uids: files owned by a user are kept only for these.
					for (int i = 0;i < uInfos.length;i++){
						if (uInfos[i] != null)
							uInfosMap.put(uInfos[i].uid, uInfos[i]);
					}

					//get all groups
					ArrayList<ProtoGInfo> gInfos = DBService.getInstance().getGroupTable().getGroups();
					HashMap<Long,ProtoGInfo> gInfosAllMap = new HashMap<Long,ProtoGInfo>();
					HashMap<Long,ProtoGInfo> gInfosMap = new HashMap<Long,ProtoGInfo>();
					// gInfosAllMap holds every stored group. gInfosMap holds only saved groups the
					// signed-in user belongs to, and only those keep photo-wall files.
					for (int i = 0;i < gInfos.size();i++){
						if (gInfos.get(i) != null){
							if (gInfos.get(i).isSave() && GroupHelper.isGroupMember(gInfos.get(i).ulist, ProtoMyInfo.getInstance().getUid(), gInfos.get(i).relation)){
								gInfosMap.put(gInfos.get(i).gid, gInfos.get(i));
							}
							gInfosAllMap.put(gInfos.get(i).gid, gInfos.get(i));
						}
					}

					//small image cleanup.
					
					//sets saved, portrait and album.
					String folderPath = mFolderSmall.substring(0, mFolderSmall.length()-1);
					//get filename
					ArrayList<String> mDelSmallImgNames = new ArrayList<String>();
					// The folder path is listed without its trailing '/'. The names returned are
					// relative and are resolved later through getSmallImagePath.
					File file = new File(folderPath);
					String[] filelist = null;
					if (file != null && file.exists() && file.isDirectory()){
						filelist = file.list();
						for (int i=0; i<filelist.length; i++) {
							String fileName = filelist[i];
							// '_s.png' names are always deleted; getSmallImage renames such files
							// when they are read.
							if(fileName.endsWith("_s.png")){
								mDelSmallImgNames.add(fileName);
							}else if (fileName.endsWith(".png")){
								// Names starting with '1': 12 characters is '<8-digit uid>.png',
								// such as '12345678.png', kept while the uid is a buddy. 26
								// characters is a photo-wall file led by the uid, kept only while
								// the uid is a buddy and PhotoWallService lists the file. Any
								// other length, prefix or extension is deleted.
								if(fileName.startsWith("1")) {
									if(fileName.length()==12) {
										int uid = Integer.parseInt(fileName.substring(0, 8));
										if(!uInfosMap.containsKey(uid)) {
											mDelSmallImgNames.add(fileName);
										}
									}else if(fileName.length()==26) {
										int uid = Integer.parseInt(fileName.substring(0, 8));
										if(uInfosMap.containsKey(uid)) {
											if(!PhotoWallService.getInstance().inPhotoWall(uid, fileName)) {
												mDelSmallImgNames.add(fileName);
											}
										}else {
											mDelSmallImgNames.add(fileName);
										}
									}else {
										mDelSmallImgNames.add(fileName);
									}
								}else if(fileName.startsWith("g1")) {
									// Group names: 13 characters is 'g<8-digit gid>.png', such as
									// 'g23456789.png', with the gid parsed from characters 1..8;
									// it is kept while the group is stored at all. 27 characters
									// is a group photo-wall file, kept only for a saved group the
									// user belongs to whose photo wall lists it.
									if(fileName.length()==13) {
										long gid = Long.parseLong(fileName.substring(1, 9));
										if(!gInfosAllMap.containsKey(gid)) {
											mDelSmallImgNames.add(fileName);
										}
									}else if(fileName.length()==27) {
										long gid = Long.parseLong(fileName.substring(1, 9));
										if(gInfosMap.containsKey(gid)) {
											if(!PhotoWallService.getInstance().inPhotoWall(gid, fileName)) {
												mDelSmallImgNames.add(fileName);
											}
										}else {
											mDelSmallImgNames.add(fileName);
										}
									}else {
										mDelSmallImgNames.add(fileName);
									}
								} else {
									mDelSmallImgNames.add(fileName);
								}
							}else {
								mDelSmallImgNames.add(fileName);
							}
						}
					}

					//big image cleanup.
					//sets saved, portrait and album.
					String bidFolderPath = mFolder.substring(0, mFolder.length()-1);
					//get filename
					ArrayList<String> mDelBigImgNames = new ArrayList<String>();
					File bigFile = new File(bidFolderPath);
					String[] bigFileList = null;
					if (bigFile != null && bigFile.exists() && bigFile.isDirectory()){
						bigFileList = bigFile.list();
						for (int i=0; i<bigFileList.length; i++) {
							String bigFileName = bigFileList[i];
							// The big folder is judged by the same name rules as the small folder.
							if(bigFileName.endsWith("_s.png")){
								mDelBigImgNames.add(bigFileName);
							}else if (bigFileName.endsWith(".png")){
								if(bigFileName.startsWith("1")) {
									if(bigFileName.length()==12) {
										int uid = Integer.parseInt(bigFileName.substring(0, 8));
										if(!uInfosMap.containsKey(uid)) {
											mDelBigImgNames.add(bigFileName);
										}
									}else if(bigFileName.length()==26) {
										int uid = Integer.parseInt(bigFileName.substring(0, 8));
										if(uInfosMap.containsKey(uid)) {
											if(!PhotoWallService.getInstance().inPhotoWall(uid, bigFileName)) {
												mDelBigImgNames.add(bigFileName);
											}
										}else {
											mDelBigImgNames.add(bigFileName);
										}
									}else {
										mDelBigImgNames.add(bigFileName);
									}
								}else if(bigFileName.startsWith("g1")) {
									if(bigFileName.length()==13) {
										long gid = Long.parseLong(bigFileName.substring(1, 9));
										if(!gInfosAllMap.containsKey(gid)) {
											mDelBigImgNames.add(bigFileName);
										}
									}else if(bigFileName.length()==27) {
										long gid = Long.parseLong(bigFileName.substring(1, 9));
										if(gInfosMap.containsKey(gid)) {
											if(!PhotoWallService.getInstance().inPhotoWall(gid, bigFileName)) {
												mDelBigImgNames.add(bigFileName);
											}
										}else {
											mDelBigImgNames.add(bigFileName);
										}
									}else {
										mDelBigImgNames.add(bigFileName);
									}
								} else {
									mDelBigImgNames.add(bigFileName);
								}
							}else {
								mDelBigImgNames.add(bigFileName);
							}
						}
					}
					//delete small image 
					for (int i=0; i<mDelSmallImgNames.size(); i++) {
						// Deletion starts only after both lists are complete; each name goes
						// through the path getter, which strips any directory part.
						String name = mDelSmallImgNames.get(i);
						String path = getSmallImagePath(name);
						File fileDel = new File(path);
						if (fileDel != null && fileDel.exists()) {
							fileDel.delete();
						}
					}
					//delete big image
					for (int i=0; i<mDelBigImgNames.size(); i++) {
						String name = mDelBigImgNames.get(i);
						String path = getImagePath(name);
						File fileDel = new File(path);
						if (fileDel != null && fileDel.exists()) {
							fileDel.delete();
						}
					}
					ProtoLog.log("ImageService.cleanUp,end time="+System.currentTimeMillis());
				} catch (Exception e) {
					// Errors are logged, and the stored cleanup stamp stays at the new time.
					ProtoLog.error("ImageService,CleanupTask,e="+e.getMessage());
				}
			}
		}
}
