package com.lorneza.login;
import android.util.SparseArray;
import com.lorneza.app.TopcallApplication;
import com.lorneza.app.TopcallSettings;
import com.lorneza.db.DBService;
import com.lorneza.db.task.DBAddBuddyTask;
import com.lorneza.http.HttpSDK;
import com.lorneza.image.ImageService;
import com.lorneza.login.util.NetMonitor;
import com.lorneza.protobase.ProtoContact;
import com.lorneza.protobase.ProtoImageInfo;
import com.lorneza.protobase.ProtoLog;
import com.lorneza.protobase.ProtoMyInfo;
import com.lorneza.protobase.ProtoUInfo;
import com.lorneza.service.ICoreService;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Forwards profile, contact, image and group requests to the HTTP SDK or the core service. Most
 * methods are synchronized on this instance and log exceptions instead of throwing them.
 */
public class LoginService implements HttpSDK.IHttpListener {	
	private ICoreService	mCoreService		= null;
	private HttpSDK mHttpSDK = null;
	private long mLastQueryGList = 0;
    private HashMap<Long, Long> mGInfoQueryMap = new HashMap<Long, Long>();
	private SparseArray<Long> mUInfoQueryMap = new SparseArray<Long>();
	
	/**
	 * Sends nothing when the network type is 0. Every other type sends the same request, starting
	 * from the newest recommend stamp in the local table.
	 */
	public void queryRecommendList() {
		ProtoLog.log("LoginService.queryRecommendList");
		if(mCoreService == null) {
			ProtoLog.error("LoginService.queryRecommendList, mCoreService is null. ");
		}else {
			try{
				long lastStamp = DBService.getInstance().getBuddyNewTable().getlatestRecommendStamp();
				int netType = NetMonitor.detectNetwork(TopcallApplication.context());				
				switch (netType) {
				case 0:
					// no network
					break;
				case 1:					
					mCoreService.queryRecommendList(lastStamp);
					break;
				default:					
					mCoreService.queryRecommendList(lastStamp);
					break;					
				}				
			}catch(Exception ex) {
				ProtoLog.error("LoginService.queryRecommendList, ex=" + ex.getMessage());
			}
		}		
	}
	
	/**
	 * Skips uid 0. A uid that already has an entry in mUInfoQueryMap younger than 10 minutes
	 * (600000 ms) returns before any network or database work.
	 */
	public synchronized void queryUInfo(int uid,boolean forcequery, boolean forAll) {
		ProtoLog.log("LoginService.queryUInfo, uid=" + uid);
		if(uid == 0) return;
		long ctime = System.currentTimeMillis();
		if(mUInfoQueryMap.indexOfKey(uid)>= 0) {
			long qtime = mUInfoQueryMap.get(uid);
			if(ctime - qtime < 10 * 60 * 1000) {
				return;
			}
			mUInfoQueryMap.put(uid, ctime);
		}
		
		int netType = NetMonitor.detectNetwork(TopcallApplication.context());	
		try{
			// Only uids already in the buddy table are queried. Unlike guests, no row is created
			// here.
			ProtoUInfo uinfo = DBService.getInstance().getBuddyTable().getBuddy(uid);		
			if(uinfo == null) {
				ProtoLog.error("LoginService.queryUInfo, uinfo==null.");
				return;
			}
			switch (netType) {
			case 0:
				break;
			case 1:
				// Network type 1 refreshes after 20 minutes (1200000 ms), or at once if the uid
				// was never queried or has no nick.
				if(uinfo.lastQuery == 0 || (uinfo.lastQuery + 20 * 60 * 1000) < ctime || uinfo.nick == null) {
					mHttpSDK.queryUInfo(TopcallSettings.getInstance().getUid(), uid);
					
					if(forAll) {
						// Passport and remark are fetched only when forAll is set and no passport
						// is known yet.
						if(uinfo.passport == null || uinfo.passport.length() == 0) {
							mHttpSDK.queryPassport(uid);							
							queryBuddyRemark(uid);							
						}
					}
					uinfo.lastQuery = ctime;					
				}
				break;
			default:
				// Other connected types use a 10-minute window (600000 ms) with the same
				// never-queried and missing-nick triggers.
				if(uinfo.lastQuery == 0 || (uinfo.lastQuery + 10 * 60 * 1000) < ctime || uinfo.nick == null) {
					mHttpSDK.queryUInfo(TopcallSettings.getInstance().getUid(), uid);
					
					if(forAll) {
						if(uinfo.passport == null || uinfo.passport.length() == 0) {
							mHttpSDK.queryPassport(uid);  
							queryBuddyRemark(uid);
						}
											
						uinfo.lastQuery = ctime;
					}						
				}
				break;
			}	
		}catch(Exception ex) {
			ProtoLog.error("LoginService.queryUInfo, ex=" + ex.getMessage());
		}	
	}
	
	public synchronized void queryUInfos(ArrayList<Integer>  uids) {
		// uids must not be null, because size() is called outside the try block. An empty list
		// sends nothing.
		if(uids.size() == 0) return;
		if(mCoreService == null) {
			ProtoLog.error("LoginService.queryUInfos, mCoreService is null. ");
		}else {
			try{
				mHttpSDK.queryUInfos(TopcallSettings.getInstance().getUid(), uids);
				
			}catch(Exception ex) {
				ProtoLog.error("LoginService.queryUInfos, ex=" + ex.getMessage());
			}
		}	
	}
	
	public synchronized void searchUInfo(String snick) {
		try{
			mHttpSDK.searchUInfo(TopcallSettings.getInstance().getUid(), snick);				
		}catch(Exception ex){
			ProtoLog.error("LoginService.searchUInfo, ex=" + ex.getMessage());
		}
	}
	
	public synchronized void queryMyInfo() {
		try{
			mHttpSDK.queryMyInfo(TopcallSettings.getInstance().getUid());	
			mHttpSDK.queryPassport(TopcallSettings.getInstance().getUid());
		}catch(Exception ex){
			ProtoLog.error("LoginService.queryMyInfo, ex=" + ex.getMessage());
		}
	}
		
	public synchronized void queryGuest(int uid,boolean forAll) {
		ProtoLog.log("LoginService.queryGuest, uid=" + uid);
		if(uid == 0) return;
		long ctime = System.currentTimeMillis();
		// A guest with an entry younger than 10 minutes returns here.
		if(mGInfoQueryMap.containsKey(uid)) {
			long qtime = mUInfoQueryMap.get(uid);
			if(ctime - qtime < 10 * 60 * 1000) {
				return;
			}
			mUInfoQueryMap.put(uid, ctime);
		}
		
		
		try{
			ProtoUInfo uinfo = DBService.getInstance().getGuestTable().getGuest(uid);
			if(uinfo == null) {
				// Unknown guests get a placeholder row holding only the uid, so later calls find a
				// record whose lastQuery starts at 0.
				uinfo = new ProtoUInfo();
				uinfo.uid = uid;
				DBService.getInstance().getGuestTable().addGuest(uinfo);
			}
			
			int netType = NetMonitor.detectNetwork(TopcallApplication.context());				
			switch (netType) {
			case 0:
				break;
			case 1:	
				// For guests, network type 1 refreshes after 10 minutes and other connected types
				// after 60 minutes (3600000 ms).
				if(uinfo.lastQuery == 0 
						|| (uinfo.lastQuery + 10 * 60 * 1000) < ctime) { 
					mHttpSDK.queryGuest(TopcallSettings.getInstance().getUid(), uid);
				
					if(forAll) {
						if(uinfo.passport == null || uinfo.passport.length() == 0) {
							mHttpSDK.queryPassport(uid);							
						}
					}
										
					uinfo.lastQuery = ctime;
				}
				break;
			default:
				if(uinfo.lastQuery == 0 
					|| (uinfo.lastQuery + 60 * 60 * 1000) < ctime) {
					mHttpSDK.queryGuest(TopcallSettings.getInstance().getUid(), uid);
					
					if(forAll) {
						if(uinfo.passport == null || uinfo.passport.length() == 0) {
							mHttpSDK.queryPassport(uid);							
						}
					}
										
					uinfo.lastQuery = ctime;
				}
				break;
			}	
		}catch(Exception ex) {
			ProtoLog.error("LoginService.queryGuest, ex=" + ex.getMessage());
		}	
	}
	
	public synchronized void queryGuests(ArrayList<Integer> uids) {
		if(uids == null || uids.size() == 0) return;
		
		ProtoLog.log("LoginService.queryGuests, uids=" + uids);
		
		try{
			// Stays false when there is no network, so lastQuery is stamped only when a batch
			// request was actually sent.
			boolean mIsQueryAll = false;
			long ctime = System.currentTimeMillis();
			int netType = NetMonitor.detectNetwork(TopcallApplication.context());				
			switch (netType) {
			case 0:
				break;
			case 1:	
				mHttpSDK.queryGuest(ProtoMyInfo.getInstance().getUid(), uids);
				mIsQueryAll = true;
				break;
			default:
				mHttpSDK.queryGuest(ProtoMyInfo.getInstance().getUid(), uids);
				mIsQueryAll = true;
				break;
			}
			
			// Every uid gets a guest row even without network, as in queryGuest.
			Iterator<Integer> iterator = uids.iterator();			
			while(iterator.hasNext()) {
				int uid = iterator.next();	
				ProtoUInfo uinfo = DBService.getInstance().getGuestTable().getGuest(uid);
				if(uinfo == null) {
					uinfo = new ProtoUInfo();
					uinfo.uid = uid;
					DBService.getInstance().getGuestTable().addGuest(uinfo);
				}
				if(mIsQueryAll) uinfo.lastQuery = ctime;				
			}						
		}catch(Exception ex) {
			ProtoLog.error("LoginService.queryGuest, ex=" + ex.getMessage());
		}
		
	}
	
	public synchronized void changeNick(String nick) {
		ProtoLog.log("LoginService.changeNick, nick=" + nick);		
		try{
			mHttpSDK.changeNick(TopcallSettings.getInstance().getUid(), nick);
		}catch(Exception ex) {
			ProtoLog.error("LoginService.changeNick, ex=" + ex.getMessage());
		}
	}
	
	public synchronized void changeSign(String sign) {
		ProtoLog.log("LoginService.changeSign, sign=" + sign);		
		try{
			mHttpSDK.changeSign(TopcallSettings.getInstance().getUid(), sign);
		}catch(Exception ex) {
			ProtoLog.error("LoginService.changeSign, ex=" + ex.getMessage());
		}
	}
	
	public synchronized void changeAddr(String addr) {
		ProtoLog.log("LoginService.changeAddr, addr=" + addr);		
		try{
			mHttpSDK.changeAddr(TopcallSettings.getInstance().getUid(), addr);
		}catch(Exception ex) {
			ProtoLog.error("LoginService.changeAddr, ex=" + ex.getMessage());
		}
	}
	
	public synchronized void changeAge(int age) {		
		try{
			mHttpSDK.changeAge(TopcallSettings.getInstance().getUid(), age);
		}catch(Exception ex) {
			ProtoLog.error("LoginService.changeAge, ex=" + ex.getMessage());
		}
	}
	
	public synchronized void changeSex(int sex) {		
		try{
			mHttpSDK.changeSex(TopcallSettings.getInstance().getUid(), sex);
		}catch(Exception ex) {
			ProtoLog.error("LoginService.changeSex, ex=" + ex.getMessage());
		}
	}
	
	public synchronized void changeStatus(String status) {
		try{
			mHttpSDK.changeStatus(TopcallSettings.getInstance().getUid(), status);
		}catch(Exception ex) {
			ProtoLog.error("LoginService.changeAct, ex=" + ex.getMessage());
		}		
	}
	
	public synchronized void uploadImage(String filename) {		
		try{
			mHttpSDK.uploadImage(TopcallSettings.getInstance().getUid(), filename);
		}catch(Exception ex) {
			ProtoLog.error("LoginService.uploadImage, ex=" + ex.getMessage());
		}
	}
	
	public synchronized void photoWallSet(ProtoImageInfo info) {
		try{

            // The local file path is resolved before the SDK call, which receives both the image
            // info and the path.
            String  file = ImageService.getInstance().getImagePath(info.fileName);
			mHttpSDK.photoWallSet(info, file);

            String name = ImageService.getInstance().getPortraitName(info.uid);
            // When the file is the current portrait, it is also uploaded as the portrait and
            // copied to the small portrait image.
            if(info.fileName.equals(name)) {
                //上传头像
                uploadImage(file);

                //更新小头像
                ImageService.getInstance().saveSmallImgToPortrait(info.uid, info.fileName);

            }
					
		}catch(Exception ex) {
			ProtoLog.error("LoginService.photoWallSet, ex=" + ex.getMessage());
		}
	}
	
	public synchronized void photoWallDelete(ProtoImageInfo info) {
		try{
			mHttpSDK.photoWallDelete(info);			
		}catch(Exception ex) {
			ProtoLog.error("LoginService.photoWallDelete, ex=" + ex.getMessage());
		}
		
	}
	
	/**
	 * Order: mark the portrait on the photo wall, upload the full image, then refresh the small
	 * local portrait.
	 */
	public synchronized void photoWallSetPortrait(ProtoImageInfo info) {
		try{
			mHttpSDK.photoWallSetPortrait(info);		
					
			String filename = ImageService.getInstance().getImagePath(info.fileName);
			uploadImage(filename);
			
			ImageService.getInstance().saveSmallImgToPortrait(info.uid, info.fileName);
		}catch(Exception ex) {
			ProtoLog.error("LoginService.photoWallSetPortrait, ex=" + ex.getMessage());
		}
		
	}
	
	public synchronized void downloadImage(int peerUid, long gid, String filename,int size, boolean mSavePortrait) {
		String localfile;
		boolean bSmallImg = false;
		// size 1 selects the small-image path and sets the small flag. Any other value uses the
		// full image path.
		if(size == 1) {
			localfile = ImageService.getInstance().getSmallImagePath(filename);
			bSmallImg = true;
		}else {
			localfile = ImageService.getInstance().getImagePath(filename);			
		}
		
		try{			
			mHttpSDK.downloadImage(peerUid, gid, localfile, filename, size, bSmallImg, mSavePortrait);
		}catch(Exception ex) {
			ProtoLog.error("LoginService.downloadImage, ex=" + ex.getMessage());
		}
	}
	
	public synchronized void uploadVoice(String file) {
		try{
			mHttpSDK.uploadVoice(TopcallSettings.getInstance().getUid(), file);
		}catch(Exception ex) {
			ProtoLog.error("LoginService.uploadVoice, ex=" + ex.getMessage());
		}
	}
	
	public synchronized void downloadVoice(int uid, String vfile) {
		try{
			mHttpSDK.downloadVoice(TopcallSettings.getInstance().getUid(), uid ,vfile);
		}catch(Exception ex) {
			ProtoLog.error("LoginService.downloadVoice, ex=" + ex.getMessage());
		}
	}
	
	public synchronized void downloadLbsMap(int uid, String file, double latitude, double longitude) {
		try{
			mHttpSDK.downloadLbsMap(uid, file, latitude, longitude);
		}catch(Exception ex) {
			ProtoLog.error("LoginService.downloadLbsMap, ex=" + ex.getMessage());
		}
	}
	
	
				
	public synchronized void bindPassport(String username, String password) {
		try{
			mHttpSDK.bindPassport(TopcallSettings.getInstance().getUid(), username, password);
		}catch(Exception ex) {
			ProtoLog.error("LoginService.bindPassport, ex=" + ex.getMessage());
		}
	}
		
	
	public synchronized void changePassword(int uid, String password, String cookie) {
		try{
			mHttpSDK.changePassword(uid, password, cookie);
		}catch(Exception ex) {
			ProtoLog.error("LoginService.changePassword, ex=" + ex.getMessage());
		}
	}
	
	public synchronized void bindMobile(int uid, String mobile, String vc) {
		try{
			mHttpSDK.bindMobile(uid, mobile, vc);
		}catch(Exception ex) {
			ProtoLog.error("LoginService.bindMobile, ex=" + ex.getMessage());
		}
	}
	
	public synchronized void unbindMobile(int uid) {
		// The cookie is read from ProtoMyInfo and is not passed in by the caller.
		String cookie = ProtoMyInfo.getInstance().getCookie();
		try{
			mHttpSDK.unbindMobile(uid, cookie);
		}catch(Exception ex) {
			ProtoLog.error("LoginService.bindMobile, ex=" + ex.getMessage());
		}
	}
	
	public synchronized void checkBindMobile(String mobile, String dv) {
		try{
			mHttpSDK.checkBindMobile(mobile, dv);
		}catch(Exception ex) {
			ProtoLog.error("LoginService.checkBindMobile, ex=" + ex.getMessage());
		}
	}
	
	public synchronized void setRemark(int uid, String remark) {
		int myUid = ProtoMyInfo.getInstance().getUid();
		try{
			mHttpSDK.setRemark(myUid, uid, remark);
			ProtoUInfo uinfo = DBService.getInstance().getBuddyTable().getBuddy(uid);
			if(uinfo != null) {
				uinfo.remark = remark;
				// This is an assignment, not an OR, so it clears every other bit of flag. 1 << 18
				// is 262144.
				uinfo.flag = 1 << 18;
				// The updated buddy is written through a posted DB task, so the change is stored
				// after this method returns.
				DBAddBuddyTask task = new DBAddBuddyTask();
				task.addBuddy(uinfo);
				DBService.getInstance().post(task);
			}
		}catch(Exception ex) {
			ProtoLog.error("LoginService.setRemark, ex=" + ex.getMessage());
		}
	}
	
	
	/**
	 * Returns 0 both when the core service is missing and when the call throws.
	 */
	public synchronized int getStatus() {
		int status = 0;
		if(mCoreService == null) {
			ProtoLog.error("LoginService.getStatus, mCoreService is null. ");
		}else {
			try {        
		        status = mCoreService.getStatus();
		    } catch (Exception e) {
		    	e.printStackTrace();
		    }
		}		
		return status;
	}
	
	
	
	public synchronized void updateMyLocation(int uid, double latitude, double longitude,String address) {
		try {			
			mHttpSDK.updateMyLocation(uid, latitude, longitude, address);
		}catch(Exception ex) {
			ex.printStackTrace();
		}							
	}
	
	public synchronized void matchContacts(List<String> contactList) {
		try{
			mHttpSDK.matchContacts(TopcallSettings.getInstance().getUid(), contactList);
		}catch(Exception ex) {
			ProtoLog.error("LoginService.matchContacts, ex=" + ex.getMessage());
		}
	}
	
	public synchronized void importContacts(int delay) {
		try{
			mHttpSDK.importContacts(TopcallSettings.getInstance().getUid(), TopcallApplication.context(),delay);
		}catch(Exception ex) {
			ProtoLog.error("LoginService.importContacts, ex=" + ex.getMessage());
		}
		
	}
	
	public synchronized void deleteBuddy(int uid) {
		try{
			mHttpSDK.deleteBuddy(TopcallSettings.getInstance().getUid(), uid);
		}catch(Exception ex) {
			ProtoLog.error("LoginService.deleteBuddy, ex=" + ex.getMessage());
		}
	}

	
	public synchronized void queryBuddyLbsInfo(int uid) {
		try{
			mHttpSDK.queryBuddyLbsInfo(uid);
		}catch(Exception ex) {
			ProtoLog.error("LoginService.queryBuddyLbsInfo, ex=" + ex.getMessage());
		}
	}
	
	/**
	 * Compares the given contacts with those stored before and sends only the difference.
	 */
	private synchronized void uploadContactList(List<ProtoContact> contactList) {
		if(mCoreService == null) {
			ProtoLog.log("LoginService.uploadContactList, mCoreService is null.");
			return;
		}

		ArrayList<ProtoContact> dbList = DBService.getInstance().getContactTable().getAllContacts();		
		ProtoLog.log("uploadContactList, dbSize " + dbList.size());
		ProtoLog.log("uploadContactList, contactSize " + contactList.size());
		
		// Values: 1 means only in the new list (add), 0 means only in the DB (remove), 2 means in
		// both (unchanged). Duplicate mobiles collapse into one key.
		Map<String, Integer> mobileMap = new HashMap<String, Integer>();		
		
		//取出来的是需要上传的contact信息
		for(ProtoContact info : contactList) {
			mobileMap.put(info.mobile, 1);
		}
		
		//当需要上传的信息中含有已上传过的信息， 表明当前的信息已上传，不需要再上传，其他非当前信息的详细已删除
		for(ProtoContact info : dbList) {
			Integer value = mobileMap.get(info.mobile);
			if(value == null) {
				mobileMap.put(info.mobile, 0);
			}else {
				mobileMap.put(info.mobile, 2);
			}
		}
	
		
		List<String> listAdd = new ArrayList<String>();
		List<String> listRemove = new ArrayList<String>();
				
		for(Map.Entry<String, Integer> entry : mobileMap.entrySet()) {
			String mobile = entry.getKey();
			Integer value = entry.getValue();
			if(value == 0) {
				//这种是之前已上传过、但当前通讯录中已不存在的数据，需要删除
				listRemove.add(mobile);
				// The DB row is removed before the upload is sent, so it is already gone if the
				// upload later throws.
				DBService.getInstance().getContactTable().removeContact(mobile);
			}else if(value == 1){
				//这种是新的需要上传的信息
				listAdd.add(mobile);
			}
		}
		
		// Nothing is sent when both lists are empty.
		if(listAdd.size() <= 0 && listRemove.size() <= 0){
			ProtoLog.log("LoginService.uploadContactList, your contactlist does not changed");
			return;
		}
		
		try{
			mHttpSDK.uploadContacts(TopcallSettings.getInstance().getUid(), listAdd, listRemove);
			// Only newly added numbers are matched. Unchanged ones are not sent again.
			matchContacts(listAdd);					
		}catch(Exception ex) {
			ProtoLog.error("LoginService.uploadContactList, e=" + ex.getMessage());
		}
	}

	public synchronized void queryOfflineInfo(int peer) {

	}
	
	public synchronized void queryBuddyRemark(int uid) {
		try{
			mHttpSDK.queryBuddyRemark(uid);
		}catch(Exception ex) {
			ProtoLog.error("LoginService.updateAddBuddySetting, ex=" + ex.getMessage());
		}
	}
    	
	public synchronized void updateAddBuddySetting(int flag) {
		try{
			mHttpSDK.updateAddBuddySetting(TopcallSettings.getInstance().getUid(), flag);
		}catch(Exception ex) {
			ProtoLog.error("LoginService.updateAddBuddySetting, ex=" + ex.getMessage());
		}
	}
	

	public synchronized void queryGList(boolean forceQuery) {
		ProtoLog.log("Loginservice.queryGList, force=" + forceQuery);
		if(mCoreService == null) {
			ProtoLog.error("LoginService.queryGList, mCoreService is null. ");
		}else {
			long ctime = System.currentTimeMillis();					
			int netType = NetMonitor.detectNetwork(TopcallApplication.context());				 
			
			// An empty local group table forces a query whatever the time window.
			int local = DBService.getInstance().getGroupTable().getGroups().size();
			long stamp = DBService.getInstance().getGroupTable().getLatestGroupStamp();
			
			switch (netType) {
			case 0:
				break;
			case 1:	
				// Network type 1 waits 5 minutes (300000 ms) between queries. Other connected
				// types wait 30 minutes (1800000 ms). forceQuery or a first call skips the wait.
				if(forceQuery == true || mLastQueryGList == 0 
						|| (ctime - mLastQueryGList) >= 5 * 60 * 1000 || local < 1) {
					try{
						mCoreService.queryGList(stamp);
					}catch(Exception ex) {
						ex.printStackTrace();
					}
					// Set even when the query threw, so a failed attempt still starts the window.
					mLastQueryGList = ctime;
				}
				break;
			default:
				if(forceQuery == true || mLastQueryGList == 0 
						|| (ctime - mLastQueryGList) >= 30 * 60 * 1000 || local < 1) {
					try{
						mCoreService.queryGList(stamp);
					}catch(Exception ex) {
						ex.printStackTrace();
					}
					mLastQueryGList = ctime;
				}															
				break;
			}
		}
	}
	
	public synchronized void queryGrpReqs() {
		ProtoLog.log("Loginservice.queryGrpReqs");
		if(mCoreService == null) {
			ProtoLog.error("LoginService.queryGrpReqs, mCoreService is null. ");
		}else {			
			int netType = NetMonitor.detectNetwork(TopcallApplication.context());				 
			
			long stamp = DBService.getInstance().getJoinGroupTable().getLatestStamp();
			
			switch (netType) {
			case 0:
				break;
			// Falls through, so type 1 and every other connected type send the same request.
			case 1:					
			default:														
				try{
					mCoreService.queryGrpJoinReqs(stamp);
				}catch(Exception ex) {
					ProtoLog.error("LoginService.queryGrpReqs.ex=" + ex.getMessage());
				}
				break;
			}
		}
	}
	
	public synchronized void createGroup(int group_type, String name, int[] members, boolean isPublic,
											int lat, int lon, String addr, String tags, String intro) {
		ProtoLog.log("LoginService.createGroup.createGroup, name " + name);
		try {
			mHttpSDK.createGroup(TopcallSettings.getInstance().getUid(), 
					group_type, name, members, isPublic, lat,lon,addr,tags,intro);
		}catch(Exception ex) {
			ProtoLog.error("LoginService.createGroup, e=" + ex.getMessage());
		}		
	}
	
	public synchronized void deleteGroup(long gid) {
		try {
			mHttpSDK.deleteGroup(TopcallSettings.getInstance().getUid(), gid);
		}catch(Exception ex) {
			ProtoLog.error("LoginService.deleteGroup, e=" + ex.getMessage());
		}	
	}
	
	//设置群扩展信息
	public synchronized void setGroupExtend(int uid, long gid, String name, String tags, String intro) {
		try {
			mHttpSDK.setGroupExtend(uid, gid, name, tags, intro);
		}catch(Exception ex) {
			ProtoLog.error("LoginService.setGroupExtend, e=" + ex.getMessage());
		}	
	}

}
