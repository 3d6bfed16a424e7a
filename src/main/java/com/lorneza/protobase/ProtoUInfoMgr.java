/*
 * Keeps ProtoUInfo objects in one process-wide SparseArray keyed by uid, with add, lookup,
 * removal, listing, an online marker and clear.
 */
package com.lorneza.protobase;

import android.util.SparseArray;

public class ProtoUInfoMgr {

	// own
	private static ProtoUInfoMgr sInstance = null;
	public static ProtoUInfoMgr getInstance() {
		return (sInstance != null ? sInstance : (sInstance = new ProtoUInfoMgr()));
	}
	
	private SparseArray<ProtoUInfo> mUInfos = new SparseArray<ProtoUInfo>();
	
	public void addUInfo(ProtoUInfo uinfo) {
		// Adding a second object with the same uid replaces the first.
		mUInfos.put(uinfo.uid, uinfo);
	}
	
	public ProtoUInfo removeUInfo(int uid) {
		ProtoUInfo uinfo = mUInfos.get(uid);
		mUInfos.remove(uid);
		return uinfo;
	}
	
	public ProtoUInfo offlineUInfo(int uid, boolean offline) {	
		ProtoUInfo uinfo = mUInfos.get(uid);
		if (uinfo != null) {
			// For a known uid, offline true stores 1 and false stores 2; for an unknown uid,
			// nothing changes and the method returns null.
			uinfo.online = (offline ? 1 : 2);
		}
		
		return uinfo;
	}
	
	public ProtoUInfo getUInfo(int uid) {
		return mUInfos.get(uid);
	}
	
	public ProtoUInfo[] getUInfos() {
		// Fills the array in ascending uid order, since SparseArray keeps its keys sorted; the
		// array is new but holds the same objects as the map.
		ProtoUInfo[] uinfos = new ProtoUInfo[mUInfos.size()];
		for (int i = 0; i < mUInfos.size(); ++i)
			uinfos[i] = mUInfos.valueAt(i);
		return uinfos;
	}
	
	public void clear() {
		mUInfos.clear();
	}
}
