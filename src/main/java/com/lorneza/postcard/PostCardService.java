package com.lorneza.postcard;

import android.os.Environment;

import com.lorneza.app.TopcallApplication;
import com.lorneza.image.ImageService;
import com.lorneza.protobase.ProtoLog;
import com.lorneza.util.ZipUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONObject;

public class PostCardService {
	private volatile static PostCardService sInstance  = null;
	private String mFolder = null;
	private String mFolderTmp = null; 
	/**
	 * Double-checked locking. sInstance must stay volatile so other threads never see a half-built
	 * instance.
	 */
	public static PostCardService getInstance() {
		if (sInstance == null) {
			synchronized (PostCardService.class) {
				if (sInstance == null) {
					sInstance = new PostCardService();
				}
			}
		}
		return sInstance;
	}

	/**
	 * Folders are created first, then .tmp is wiped, so no leftover card folders survive a
	 * restart. .tmp itself stays, as recordings are written there before any card is made.
	 */
	private PostCardService() {
		createFolder();
		deleteTmpFiles();
	}
	
	private void createFolder() {
		// Uses external storage when it is mounted, otherwise the app's private files dir. Both
		// roots keep .tmp under the card folder.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			String extStoryDir = Environment.getExternalStorageDirectory().toString();
			mFolder = extStoryDir + "/topcall/postcard/";
			mFolderTmp = mFolder + ".tmp/";
		} else {
			mFolder = TopcallApplication.context().getFilesDir() + "/postcard/";
			mFolderTmp = mFolder + ".tmp/";
		}
		File f = new File(mFolder);
		if (!f.exists()) {
			f.mkdirs();
		}
		File f2 = new File(mFolderTmp);
		if (!f2.exists()) {
			f2.mkdirs();
		}
	}
	
	/**
	 * Plain concatenation, so file must be a bare name with no leading separator.
	 */
	public String getPath(String file) {
		return mFolder + file;
	}
	
	public String getTmpPath(String file) {
		return mFolderTmp + file;
	}
	
	/**
	 * create post card
	 * @param msg : post card message
	 * @param image : post card image
	 * @param voice : post card voice
	 *                
	 * @return : return full path of post card file(*.tpp), err if return null
	 */
	public String createPostCard(String msg, String image, String voice) {
		// Each card gets a fresh UUID. Its working files go in .tmp/<uuid>/ and the result is
		// <uuid>.tpp in mFolder. Without an image (null) the copy step fails and null is returned.
		String id = UUID.randomUUID().toString();
		String path = mFolderTmp + id + "/";
		String path2 = mFolder + id + ".tpp";
		
		String name_config = "postcard.json";
		String path_config = path + name_config;
		// The image keeps its own file name; the voice is always renamed voice.tpa.
		String path_image = path + (image == null ? "" : new File(image).getName());
		String path_voice = path + "voice.tpa";
		
		ArrayList<File> files = new ArrayList<File>();
		
		// Makes sure both folders still exist.
		createFolder();
		
		// Each step runs only if the one before it succeeded; any failure returns null. mkdirs
		// returns false if the folder already exists, so the UUID has to be fresh.
		if (!createCardFolder(path)) {
			path2 = null;
		} else if (!createConfig(path_config, msg, path_image, path_voice)) {
			path2 = null;
		} else if (!moveFile(image, path_image)) {
			path2 = null;
		} else if (!moveFile(voice, path_voice)) {
			path2 = null;
		} else {
			files.add(new File(path_config));
			files.add(new File(path_image));
			files.add(new File(path_voice));
			try {
				ZipUtil.zipFiles(files, new File(path2));
			} catch (Exception ex) {
				ProtoLog.error("PostCardService.createPostCard, ex=" + ex.getMessage());
				path2 = null;
			}
		}
		
		return path2;
		
	}
	
	/**
	 * The JSON stores bare file names, not paths, so they match the names of the files in the card
	 * folder. getBytes uses the platform default charset.
	 */
	private boolean createConfig(String config, String msg, String image, String voice) {
		JSONObject obj = new JSONObject();
		try {
			File imgurl = new File(image);
			File voiceurl = new File(voice);
			
			obj.put("msg", msg);
			obj.put("image", imgurl.getName());
			obj.put("voice", voiceurl.getName());
		
			FileOutputStream fos = new FileOutputStream(config); 
			try {
				fos.write(obj.toString().getBytes());
			} finally {
				fos.close();
			}
			return true;
		} catch (Exception ex) {
			ProtoLog.error("PostCardService.createConfig, ex=" + ex.getMessage());
			return false;
		}
	}
	
	private boolean createCardFolder(String path) {
		File f = new File(path);
		return f.mkdirs();
	}
	
	/**
	 * Despite the name, this only copies: the source file is left in place. Returns false on any
	 * open, read or write error.
	 */
	private boolean moveFile(String infile, String outfile) {
		try {
			ImageService.getInstance().copyFile(infile, outfile);
			return true;
		} catch (FileNotFoundException ex) {
			ProtoLog.error("RingService.moveFile, ex=" + ex.getMessage());
		} catch (Exception e) {
			ProtoLog.error("RingService.moveFile, ex=" + e.getMessage());
		}
		return false;
	}
	
	private void deleteTmpFiles() {
		File f = new File(mFolderTmp);
		if( f.exists() ) {
			delAllFile(mFolderTmp);
		}
	}
	
	//删除指定文件夹及其中所有内容 // param folderPath 文件夹完整绝对路径
	public  void delFolder(String folderPath) {
		try {
			String filePath = folderPath;
			delAllFile(folderPath); // 删除完里面所有内容
			filePath = filePath.toString();
			java.io.File myFilePath = new java.io.File(filePath);
			myFilePath.delete(); // 删除空文件夹
		} catch (Exception e) {
		}
	}

	//* 删除指定文件夹下所有文件
	//* param path 文件夹完整绝对路径
	public  void delAllFile(String path) {
		try {
			File file = new File(path);
			if (!file.exists()) {
				return;
			}
			if (!file.isDirectory()) {
				return;
			}
			// list() returns null on an I/O error. The resulting exception is caught, so the
			// method just stops.
			String[] tempList = file.list();
			File temp = null;
			for (int i = 0; i < tempList.length; i++) {
				// Adds a separator only when path lacks a trailing one.
				if (path.endsWith(File.separator)) {
					temp = new File(path + tempList[i]);
				} else {
					temp = new File(path + File.separator + tempList[i]);
				}
				if (temp.isFile()) {
					temp.delete();
				}
				if (temp.isDirectory()) {
					delAllFile(path + "/" + tempList[i]);// 先删除文件夹里面的文件
					delFolder(path + "/" + tempList[i]);// 再删除指定文件夹
				}
			}
		} catch (Exception e) {
		}
	}
}
