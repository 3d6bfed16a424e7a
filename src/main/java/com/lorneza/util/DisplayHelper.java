/*
 * Resolves what the UI shows for users and groups. Display names come from walking DBService's
 * buddy, contact, guest and pending-invite tables in a fixed priority. Group titles, portrait
 * drawables (falling back to a default image) and text pixel widths measured with TextPaint are
 * handled here too. Name lookups treat the str_new_user string as a placeholder meaning no real
 * nick, and return it when nothing better is found. The release methods recycle bitmaps, so a
 * drawable passed to them can no longer be drawn.
 */
package com.lorneza.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.widget.ImageView;

import com.lorneza.app.TopcallApplication;
import com.lorneza.db.DBService;
import com.lorneza.image.ImageService;
import com.lorneza.protobase.ProtoContact;
import com.lorneza.protobase.ProtoGInfo;
import com.lorneza.protobase.ProtoInviteInfo;
import com.lorneza.protobase.ProtoLog;
import com.lorneza.protobase.ProtoMyInfo;
import com.lorneza.protobase.ProtoUInfo;
import com.syrotix.R;

public class DisplayHelper {
	/**
	 * Returns the pixels the title may use: its width at the text_size_18 dimension, capped by
	 * maxWidth minus the drawable's width and the right text's width at textsize. For example,
	 * maxWidth 600, a 40px drawable and 160px right text leave 400, so a 520px title yields 400
	 * and a 300px title stays 300. A null or empty title yields 0.
	 */
	public static int calculateTitleWidth(Context context, String titleStr, int maxWidth, String rightStr, int textsize, int drawableid){
		int width = 0;
		int textLen = 0;
		int drawableLen = 0;
		Paint textpaint = new TextPaint();
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Bounds-only decoding fills outWidth without allocating the bitmap.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(context.getResources(), drawableid, options);
		drawableLen = options.outWidth;

		if(rightStr != null && !rightStr.isEmpty()){
			textpaint.setTextSize(textsize);
			textLen  = (int) textpaint.measureText(rightStr);
		}
		if(titleStr != null && !titleStr.isEmpty()){
			textpaint.setTextSize(context.getResources().getDimension(R.dimen.text_size_18));
			width = (int)textpaint.measureText(titleStr);
		}

		int availableWidth = maxWidth - drawableLen - textLen;
		if(width > availableWidth)
			width = availableWidth;

		return width;
	}
	
	//caculate the len of content in pixels
	public static int calculateTextWidth(Context context, String rightStr, int textsize){
		int textLen = 0;
		TextPaint textpaint = new TextPaint();
		if(rightStr != null && !rightStr.isEmpty()){
			textpaint.setTextSize(textsize);
			textLen  = (int) textpaint.measureText(rightStr);
		}
		
		return textLen;
	}
	
	/**
	 * A contact entry counts as soon as its nick is non-null. Buddy, guest and invite entries
	 * count only when their nick differs from the str_new_user placeholder. The tables are checked
	 * in that order and the first match wins.
	 */
	public static boolean hasNick(Context context, int uid){
		ProtoContact contact = DBService.getInstance().getContactTable().getContact(uid);
		if(contact != null && contact.nick != null){
			return true;
		}else{
			ProtoUInfo buddy = DBService.getInstance().getBuddyTable().getBuddy(uid);
			if(buddy != null && buddy.nick != null && buddy.nick.compareTo(context.getResources().getString(R.string.str_new_user)) != 0){
				return true;
			}
			buddy = DBService.getInstance().getGuestTable().getGuest(uid);
			if(buddy != null && buddy.nick != null && buddy.nick.compareTo(context.getResources().getString(R.string.str_new_user)) != 0){
				return true;
			}
			ProtoInviteInfo invObj = DBService.getInstance().getBuddyNewTable().getBuddyNew(uid);
			if(invObj != null && invObj.nick != null && invObj.nick.compareTo(context.getResources().getString(R.string.str_new_user)) != 0){
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Priority is the buddy remark, then the contact nick (which getContactNick may also find
	 * through a mobile number), then a real buddy nick, then the guest nick, then the invite nick.
	 * If none qualify, the placeholder is returned. Guest and invite tables are read only when the
	 * buddy row is missing or its nick is null or the placeholder.
	 */
	public static String preferToRemark(Context context, int uid){
		String nick = context.getResources().getString(R.string.str_new_user);
		ProtoUInfo uu = null;
		
		uu = DBService.getInstance().getBuddyTable().getBuddy(uid);
		if(uu != null && uu.remark != null && !uu.remark.isEmpty()){
			nick = uu.remark;
		}
		else {
			String contactNick = getContactNick(uid);
			if(contactNick != null){
				nick = contactNick;
			}else if(uu == null || uu.nick == null || uu.nick.compareTo(context.getResources().getString(R.string.str_new_user)) == 0){
				uu = DBService.getInstance().getGuestTable().getGuest(uid);
				if(uu != null && uu.nick != null && uu.nick.compareTo(context.getResources().getString(R.string.str_new_user)) != 0){
					nick = uu.nick;
				}else{
					ProtoInviteInfo invObj = DBService.getInstance().getBuddyNewTable().getBuddyNew(uid);
					if(invObj != null && invObj.nick != null && invObj.nick.compareTo(context.getResources().getString(R.string.str_new_user)) != 0){
						nick = invObj.nick;
					}
				}
			}else
				nick = uu.nick;
		}
		
		return nick;
	}
	
	//get nick from ContactTable only.
	public static String getContactNick(int uid){
		String nick = null;
		String mobile = null;
		ProtoContact contact = DBService.getInstance().getContactTable().getContact(uid);
		// Without a contact row for the uid, the buddy table and then the guest table supply a
		// mobile number that is used as a second key into the contact table. Null comes back when
		// neither path finds a contact with a nick.
		if(contact == null){
			//get mobile from BuddyTable and GuestTable
			ProtoUInfo buddy = DBService.getInstance().getBuddyTable().getBuddy(uid);
			if(buddy == null){
				buddy = DBService.getInstance().getGuestTable().getGuest(uid);
			}
			if(buddy != null && buddy.mobile != null){
				mobile = buddy.mobile;
			}
			
			if(mobile != null){
				contact =  DBService.getInstance().getContactTable().getContact(mobile);
			}
		}
		
		
		if(contact != null && contact.nick != null){
			nick = contact.nick;
		}
		
		return nick;
	}
	
	//remark ---> buddy nick ---> guest nick ---> invite nick ---> contact name
	public static String preferToNick(Context context, int uid){
		String nick = context.getResources().getString(R.string.str_new_user);
		ProtoUInfo uu = null;
		
		uu = DBService.getInstance().getBuddyTable().getBuddy(uid);
		if(uu != null && uu.remark != null && !uu.remark.isEmpty()){
			nick = uu.remark;
		}else if(uu != null && uu.nick != null && uu.nick.compareTo(context.getResources().getString(R.string.str_new_user)) != 0){
			nick = uu.nick;
		}
		else {
			uu = DBService.getInstance().getGuestTable().getGuest(uid);
			if(uu != null && uu.nick != null && uu.nick.compareTo(context.getResources().getString(R.string.str_new_user)) != 0){
				nick = uu.nick;
			}else{
				ProtoInviteInfo invObj = DBService.getInstance().getBuddyNewTable().getBuddyNew(uid);
				if(invObj != null && invObj.nick != null && invObj.nick.compareTo(context.getResources().getString(R.string.str_new_user)) != 0){
					nick = invObj.nick;
				}
				else{
					// Unlike getContactNick, this last fallback looks the contact up by uid only,
					// with no mobile-number retry.
					ProtoContact contact = DBService.getInstance().getContactTable().getContact(uid);
					if(contact != null && contact.nick != null){
						nick = contact.nick;
					}
				}
			}
		}
		
		return nick;
	}
	
	/**
	 * Returns the stored group name when it is non-empty, otherwise a name built from the member
	 * uids by GroupHelper.generateGroupName. An unknown gid yields an empty string.
	 */
	public static String perferToGroupName(long gid){
		String gName = "";
		ProtoGInfo gObj = DBService.getInstance().getGroupTable().getGroup(gid);

		if((gName == null || gName.length() == 0) && gObj != null){
			if(gObj.name != null && gObj.name.length() > 0){
				gName = gObj.name;
			}else{
		       	gName = GroupHelper.generateGroupName(gObj.ulist);
			}
		}
		
		return gName;
	}
	
	//always loads the current user's portrait; uid is not used
	public static Drawable getPortraitDrawable(Context context, int uid){
		Drawable portaitDrawable = null;
		Bitmap bmp = ImageService.getInstance().getSmallCicleImage(ProtoMyInfo.getInstance().getUid(), false);
		
		if(bmp == null)
			portaitDrawable = context.getResources().getDrawable(R.drawable.portrait_default);
		else
			portaitDrawable = new BitmapDrawable(context.getResources(), bmp);
		
		return portaitDrawable;
	}
	
	/**
	 * Wraps the uid's small circular image in a BitmapDrawable, or uses portrait_default when
	 * ImageService returns null.
	 */
	public static Drawable getPortraitDrawableByUid(Context context, int uid){
		Drawable portaitDrawable = null;
		Bitmap bmp = ImageService.getInstance().getSmallCicleImage(uid, false);
		
		if(bmp == null)
			portaitDrawable = context.getResources().getDrawable(R.drawable.portrait_default);
		else
			portaitDrawable = new BitmapDrawable(context.getResources(), bmp);
		
		return portaitDrawable;
	}
	
	/**
	 * Resources come from the application context, so this needs no Context parameter.
	 */
	public static boolean isNickInitiated(ProtoUInfo user){
		boolean initiated = false;
		if(user != null && user.nick != null && user.nick.length() != 0
				&& user.nick.compareTo(TopcallApplication.context().getResources().getString(R.string.str_new_user)) != 0)
			initiated = true;
		
		return initiated;
	}
	
	/**
	 * Detaches the drawable's callback and recycles its bitmap. A drawable that is not a
	 * BitmapDrawable raises ClassCastException, which is caught and logged, so nothing is released
	 * in that case.
	 */
	public static void releaseImageView(ImageView iv){
		try{
			if(iv != null){
				BitmapDrawable bd = (BitmapDrawable)iv.getDrawable();
				if(bd != null){
			        bd.setCallback(null);
			        bd.getBitmap().recycle();
				}
			}
		}catch(Exception ee){
			ProtoLog.log("DisplayHelper.releaseImageView, e=" + ee.getMessage());
		}
		
	}
	
	/**
	 * Does the same release for a drawable held outside an ImageView.
	 */
	public static void releaseImageView(Drawable d){
		try{
			if(d != null){
				BitmapDrawable bd = (BitmapDrawable)d;
				if(bd != null){
			        bd.setCallback(null);
			        bd.getBitmap().recycle();
				}
			}
		}catch(Exception ee){
			ProtoLog.log("DisplayHelper.releaseImageView, e=" + ee.getMessage());
		}
		
	}
}
