/*
 * Fetches portrait file names for a batch of users or a batch of groups with one GET and hands the
 * results to the SDK listener. The constructor fixes the kind of batch. run builds the query and
 * keeps only entries whose value ends in .png and whose id is non-zero. It then calls
 * onPhotoWallGetPortraitRes for users or onPhotoWallGetGPortraitRes for groups. Code 0 is passed
 * on success and 1 on any exception, together with whatever entries were collected so far.
 */
package com.lorneza.http.task;

import android.util.SparseArray;

import com.lorneza.http.HttpMgr;
import com.github.kevinsawicki.http.HttpRequest;
import com.lorneza.http.util.JSONObjectWrapper;
import com.lorneza.protobase.ProtoLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class PhotoWallGetPortraitTask extends HttpBaseTask {
	
	/**
	 * Selects which id list run uses; the value is set once in the constructor.
	 */
	private static final int ID_TYPE_UID = 0;
	private static final int ID_TYPE_GID = 1;
	
	private HttpMgr mHttpMgr = null;
	private ArrayList<Integer> mUids = null;
	private ArrayList<Long> mGids = null;
	private int mIdType = ID_TYPE_UID;
	private int mUid = 0;
	/**
	 * Results keyed by user id and by group id. Each is filled only on its matching branch and
	 * passed to the listener as is.
	 */
	private SparseArray<String>mUPortrait = new SparseArray<String>();
	private HashMap<Long, String>mGPortrait = new HashMap<Long, String>();
	
	/**
	 * Exactly one of uids and gids should be non-null. With both or neither, no list is stored and
	 * the type stays ID_TYPE_UID.
	 */
	public PhotoWallGetPortraitTask(HttpMgr mgr, int uid, ArrayList<Integer> uids, ArrayList<Long> gids) {
		super("PhotoWallQueryTask");
		this.mHttpMgr = mgr;
		this.mUid = uid;
		if(uids != null && gids == null) {
			this.mUids = uids;
			this.mIdType = ID_TYPE_UID;
		} else if (uids == null && gids != null) {
			this.mGids = gids;
			this.mIdType = ID_TYPE_GID;
		}
	}
	
	@Override
	public void run() {
		// The requesting user's uid comes first, and the owner ids follow in ul or gl.
		String url = "http://photowall.example/portraitget.php?u=";
		switch(this.mIdType){
		case ID_TYPE_UID:
			url += (mUid + "&" + "ul="); // url => ?u=<uid>&ul=<data>
			// For mUid 3 and uids [5, 7] the URL ends ?u=3&ul=5,7.
			for(int i = 0 ; i < mUids.size() ; ++i){
				if(i == mUids.size() - 1) {
					url += mUids.get(i);
				} else {
					url += (mUids.get(i) + ",");
				}
			}
			
			ProtoLog.log("PhotoWallGetPortraitTask.run, url=" + url);
			try {
				HttpRequest.keepAlive(true);
				String body = HttpRequest.get(url)
						.connectTimeout(5000)
						.readTimeout(5000)
						.body();
				
				ProtoLog.log("PhotoWallGetPortraitTask.run, result=" + body);
				// An empty body or [] means no portraits, so the listener still gets code 0 with
				// an empty map.
				if (body != null && !body.equals("") && !body.equals("[]")){
					JSONObjectWrapper obj = new JSONObjectWrapper(body);
					for(Iterator<?> itUids = obj.keys();itUids.hasNext();) {
						String keyUid = (String)itUids.next();
						if (keyUid != null){
							// Keys are user ids as decimal text. A non-numeric key throws, and the
							// listener gets code 1 with the entries kept before it.
							int uid = Integer.parseInt(keyUid);
							String fileName = obj.getString(keyUid);
							// A reply of {5: a.png, 7: b.jpg} keeps only 5 mapped to a.png.
							if (fileName != null && fileName.endsWith(".png") && uid != 0) {
								mUPortrait.put(uid, fileName);
							}
						}
					}
				}
				mHttpMgr.getSDK().getListener().onPhotoWallGetPortraitRes(
						(short) 0, mUids, mUPortrait);
			} catch (Exception e) {
				mHttpMgr.getSDK().getListener().onPhotoWallGetPortraitRes(
						(short) 1, mUids, mUPortrait);
				ProtoLog.error("PhotoWallGetPortraitTask, ex=" + e.getMessage());
			}
			break;
		case ID_TYPE_GID:
			url += (mUid + "&" + "gl="); // url => ?u=<uid>&gl=<data>
			// Group ids are joined the same way; mUid 3 and gids [20] give ?u=3&gl=20.
			for(int i = 0 ; i < mGids.size() ; ++i){
				if(i == mGids.size() - 1) {
					url += mGids.get(i);
				} else {
					url += (mGids.get(i) + ",");
				}
			}
			
			ProtoLog.log("PhotoWallGetPortraitTask.run, url=" + url);
			try {
				HttpRequest.keepAlive(true);
				String body = HttpRequest.get(url)
						.connectTimeout(5000)
						.readTimeout(5000)
						.body();
				
				ProtoLog.log("PhotoWallGetPortraitTask.run, result=" + body);
				if (body != null && !body.equals("") && !body.equals("[]")) {
					JSONObjectWrapper obj = new JSONObjectWrapper(body);
					for(Iterator<?> itGids = obj.keys(); itGids.hasNext();) {
						String keyGid = (String)itGids.next();
						if (keyGid != null) {
							// Group keys are parsed as long to match the HashMap key type.
							long gid = Long.parseLong(keyGid);
							String fileName = obj.getString(keyGid);
							if (fileName != null && fileName.endsWith(".png") && gid != 0) {
								mGPortrait.put(gid, fileName);
							}
						}
					}
				}
				mHttpMgr.getSDK().getListener().onPhotoWallGetGPortraitRes(
						(short) 0, mGids, mGPortrait);
			} catch (Exception e) {
				mHttpMgr.getSDK().getListener().onPhotoWallGetGPortraitRes(
						(short) 1, mGids, mGPortrait);
				ProtoLog.error("PhotoWallGetPortraitTask, ex=" + e.getMessage());
			}
			break;
		// mIdType is only ever ID_TYPE_UID or ID_TYPE_GID, so this branch is not reached.
		default:
			break;
		}
	}
}
