package com.lorneza.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.lorneza.protobase.ProtoImageInfo;

import java.util.ArrayList;

/**
 * Photo-wall images, table imageInfo, one row per file name. A user's images have gid 0, a
 * group's images carry the gid. pt holds isPortrait.
 */
public class ImageTable extends DBTable<ProtoImageInfo> {

	private static final String USER = "uid=? AND IFNULL(gid,0)=0";

	ImageTable(SQLiteOpenHelper helper) {
		super(helper, DBSQLs.TABLE_IMAGEINFO);
	}

	@Override
	ProtoImageInfo read(Cursor c) {
		ProtoImageInfo img = new ProtoImageInfo();
		img.uid = i(c, "uid");
		img.id = i(c, "id");
		img.creatTs = l(c, "cts");
		img.modifyTs = l(c, "mts");
		img.isPortrait = i(c, "pt");
		img.fileName = s(c, "fileName");
		img.gid = l(c, "gid");
		img.action = ProtoImageInfo.IMG_ACTION_SHOW; // a stored row is a photo on the wall (0 is the album's "add" tile)
		return img;
	}

	public void addImages(ArrayList<ProtoImageInfo> imgs) {
		for (ProtoImageInfo img : imgs) {
			ContentValues cv = new ContentValues();
			cv.put("uid", img.uid);
			cv.put("id", img.id);
			cv.put("cts", img.creatTs);
			cv.put("mts", img.modifyTs);
			cv.put("pt", img.isPortrait);
			cv.put("fileName", img.fileName);
			cv.put("gid", img.gid);
			save(cv, "fileName=?", nz(img.fileName));
		}
	}

	public ArrayList<ProtoImageInfo> getImages(int uid) {
		return list(USER, "id", uid);
	}

	public ArrayList<ProtoImageInfo> getImages(long gid) {
		return list("gid=?", "id", gid);
	}

	public void removeImages(ArrayList<Integer> uids, ArrayList<Long> gids) {
		for (Integer uid : uids) {
			delete(USER, uid);
		}
		for (Long gid : gids) {
			delete("gid=?", gid);
		}
	}

	public void removeImages(ArrayList<String> fileNames) {
		for (String name : fileNames) {
			delete("fileName=?", nz(name));
		}
	}
}
