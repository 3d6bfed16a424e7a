/*
 * Lists the photo-wall images of several users or several groups with one GET and turns the nested
 * JSON reply into ProtoImageInfo records for the SDK listener's onPhotoWallQueryRes. The reply
 * maps each owner id to an object keyed by image id, whose entries carry cts, mts, filename and
 * portrait. Code 0 comes with the full list, which may be empty. Any exception gives code 1 and a
 * null list. Both id lists go back to the listener, and one of them is null.
 */
package com.lorneza.http.task;

import com.lorneza.http.HttpMgr;
import com.github.kevinsawicki.http.HttpRequest;
import com.lorneza.http.util.JSONObjectWrapper;
import com.lorneza.protobase.ProtoImageInfo;
import com.lorneza.protobase.ProtoLog;

import java.util.ArrayList;
import java.util.Iterator;

public class PhotoWallQueryTask extends HttpBaseTask{

	private static final int ID_TYPE_UID = 0;
	private static final int ID_TYPE_GID = 1;
	
	private HttpMgr mHttpMgr = null;
	private ArrayList<Integer> mUids = null;
	private ArrayList<Long> mGids = null;
	private int mIdType = ID_TYPE_UID;
	
	/**
	 * Exactly one of uids and gids should be non-null. That choice sets mIdType, which run uses to
	 * pick the query parameter and to decide whether an owner key is stored as uid or gid.
	 */
	public PhotoWallQueryTask(HttpMgr mgr, ArrayList<Integer> uids, ArrayList<Long> gids) {
		super("PhotoWallQueryTask");
		this.mHttpMgr = mgr;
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
		String url = null;
		switch(this.mIdType){
			case ID_TYPE_UID:
				// Users [5, 7] give photowallbat.php?ul=5,7, and groups [20] give ?gl=20.
				url = "http://photowall.example/photowallbat.php" + "?ul="; // url => ?gl=<data>|ul=<data>
				for(int i = 0 ; i < mUids.size() ; ++i){
					if(i == mUids.size() - 1) {
						url += mUids.get(i);
					} else {
						url += (mUids.get(i) + ",");
					}
				}
				break;
			case ID_TYPE_GID:
				url = "http://photowall.example/photowallbat.php" + "?gl="; // url => ?gl=<data>|ul=<data>
				for(int i = 0 ; i < mGids.size() ; ++i){
					if(i == mGids.size() - 1) {
						url += mGids.get(i);
					} else {
						url += (mGids.get(i) + ",");
					}
				}
				break;
			default:
				break;
		}
		
		ProtoLog.log("PhotoWallQueryTask.run,url=" + url);

		try{
			HttpRequest.keepAlive(true);
			String result = HttpRequest.get(url)
					.connectTimeout(5000)
					.readTimeout(5000)
					.body();
			ProtoLog.log("PhotoWallQueryTask.run, result=" + result);
			ArrayList<ProtoImageInfo> imgs = new ArrayList<ProtoImageInfo>();
			// An empty body or [] yields code 0 with an empty list.
			if(result != null && !result.equals("") && !result.equals("[]")) {
				JSONObjectWrapper obj = new JSONObjectWrapper(result);
				for(Iterator<?> itUids = obj.keys(); itUids.hasNext();) {
					String keyUid = (String)itUids.next();
					if (keyUid != null) {
						// Each owner's value text is parsed again as an object; an empty or []
						// value means that owner has no images and is skipped.
						String value = obj.getString(keyUid);
						if (value != null && !value.equals("") && !value.equals("[]")) {
							JSONObjectWrapper object = new JSONObjectWrapper(value);
							for(Iterator<?> itIds = object.keys(); itIds.hasNext();) {
								String keyId = (String)itIds.next();
								if (keyId != null) {
									JSONObjectWrapper subObject = object.getJsonObjectWrapper(keyId);
									ProtoImageInfo info = new ProtoImageInfo();
									info.action = ProtoImageInfo.IMG_ACTION_SHOW;
									// Timestamps arrive as strings. A non-numeric one makes
									// Long.parseLong throw, and the catch discards every image
									// gathered so far and reports code 1 with null.
									info.creatTs = Long.parseLong(subObject.getString("cts"));
									info.modifyTs = Long.parseLong(subObject.getString("mts"));
									info.fileName = subObject.getString("filename");
									info.isPortrait = subObject.getInt("portrait");
									// The inner key becomes the image id. The outer key becomes
									// the owner, read as int for users and as long for groups.
									info.id = Integer.parseInt(keyId);
									switch (mIdType) {
									case ID_TYPE_UID:
										info.uid = Integer.parseInt(keyUid);
										break;
									case ID_TYPE_GID:
										info.gid = Long.parseLong(keyUid);
										break;
									default:
										break;
									}
									imgs.add(info);
								}
							}
						}
					}
				}
			}
			mHttpMgr.getSDK().getListener().onPhotoWallQueryRes(0, mUids, mGids, imgs);
		} catch (Exception e){
			mHttpMgr.getSDK().getListener().onPhotoWallQueryRes(1, mUids, mGids, null);
			ProtoLog.error("PhotoWallQueryTask, ex=" + e.getMessage());
		}
	}
	
}
