/*
 * Reads the device's contacts through the Android ContentResolver and keeps each phone number that
 * passes mobile validation after non-digits and a Chinese country prefix are stripped. The
 * resulting list goes to onImportContactsFinish. A second query runs for each contact that has a
 * phone, so a contact with several valid numbers yields several entries. The listener is skipped
 * when the resolver or the contacts cursor is null. An error during the scan stops it, but the
 * entries collected so far are still reported.
 */
package com.lorneza.http.task;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.lorneza.http.HttpMgr;
import com.lorneza.http.util.CommonUtils;
import com.lorneza.protobase.ProtoContact;
import com.lorneza.protobase.ProtoLog;

import java.util.ArrayList;

/**
 * 导入通讯录任务
 * 
 */
public class ContactImportTask extends HttpBaseTask{
	private Context    mContext          = null;
	private HttpMgr    mLoginMgr         = null;
	
	/**
	 * 构造函数
	 */
	public ContactImportTask(Context context, HttpMgr loginMgr) {
		super("ImportContactsTask");		
		
		mContext = context;
		mLoginMgr = loginMgr;
	}
	
	@Override
	public void run() {
		super.run();
		
		ProtoLog.log("ImportContactsTask.run.");
		importContacts();
	}
	
	private void importContacts(){
		ContentResolver cr = mContext.getContentResolver();
		if (cr == null) {
			ProtoLog.error("ImportContactsTask.run, ContentResolver is null.");
			return;
		}
		
		Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
		if (cur == null) {
			ProtoLog.error("ImportContactsTask.run, cursor is null.");
			return;
		}
			
		int count = cur.getCount();
		ProtoLog.log("importContacts, count: " + count);
		ArrayList<ProtoContact> listContactUInfos = new ArrayList<ProtoContact>();
		// With zero rows the loop is skipped, so moveToFirst is never called on an empty cursor,
		// and an empty list is reported.
		if (count > 0) {
			int idindex      = cur.getColumnIndex(ContactsContract.Contacts._ID); 
		    int nameindex    = cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME); 
		    int hasphoneindex= cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER); 
		    // 0 means the phone-number column has not been looked up yet. The index is taken from
		    // the first phone cursor and reused for every later one.
		    int numindex     = 0;
		    
		    try {
			    cur.moveToFirst();
			    
			    do { 
			        int hasPhone = cur.getInt(hasphoneindex);//是否有电话号码
			        String contactId = cur.getString(idindex); 
			        // Contacts whose phone flag is 0 skip the second query; the others are queried
			        // with their id placed in the selection string.
			        if(hasPhone > 0){
			        	//查询电话号码
				        Cursor phonesCursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, 
				        		null, 
				        		ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + contactId, 
				        		null, 
				        		null);
			        	// The finally closes each phone cursor even when a row throws. The
			        	// exception then reaches the outer catch, which ends the whole scan.
			        	try {
			        	if (phonesCursor.getCount()>0) {
			        		phonesCursor.moveToFirst(); 
			        		do{
			        			if (numindex == 0) {
			        				numindex = phonesCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER); 
			        			}
			        			String mobile = phonesCursor.getString(numindex);
			        			mobile = trimInvalidCharacter(mobile);
				        		if (CommonUtils.isValidMobilePhone(mobile)) {
				        			// The display name is read from the outer cursor for each
				        			// number, falling back to the number itself when missing.
				        			String nick = cur.getString(nameindex);
					        		if (nick == null) {
					        			nick = mobile;
					        		}
				        			// Every imported contact gets uid 0 here, and the other
				        			// constructor arguments are fixed.
				        			int uid = 0;
				        			ProtoContact info = new ProtoContact(uid, mobile, nick, 1000, 0);
				        			listContactUInfos.add(info);	
				        		}
			        		}while(phonesCursor.moveToNext());
			        	}
			        	} finally {
			        		phonesCursor.close();
			        	}
			        }
			    } while (cur.moveToNext()); 
		    }catch (Exception e){
		    	ProtoLog.log("exception occured in ImportContactsTask. e:" + e.toString());
		    }
		}
	    
	    // Runs after the catch too, so the contacts cursor is closed whether or not the scan
	    // finished.
	    cur.close();
	    
	    ProtoLog.log("importContactTask, imported count:" + listContactUInfos.size());
	    mLoginMgr.getSDK().getListener().onImportContactsFinish(listContactUInfos);
	}

	/**
	 * 过滤字符串中非数字的字符
	 * @param srcString
	 * @return
	 */
	private String trimInvalidCharacter(String srcString){
		String dstString = "";
		char c;
		// Example: "+86 139-0000-0000" keeps only its digits, giving "8613900000000" (13 digits).
		// Being at least 11 long and starting with 86, it becomes "13900000000".
		for (int i = 0; i < srcString.length(); i++){
			c = srcString.charAt(i);
			if (c >= '0' && c <= '9') {
				dstString += c;
			}
		}
		
		// Prefixes are tested in the order 86, 086, 0086. A string starting with 0 cannot start
		// with 86, so each input matches at most one; e.g. "008613900000000" loses four digits.
		if (dstString.length() >= 11) {//去掉国家前缀
			if (dstString.startsWith("86")) {
				dstString = dstString.substring(2, dstString.length());
			}else if (dstString.startsWith("086")) {
				dstString = dstString.substring(3, dstString.length());
			}else if (dstString.startsWith("0086")) {
				dstString = dstString.substring(4, dstString.length());
			}
		}

		return dstString;
	}

}
