/*
 * Describes one user's profile and state as public fields that callers fill and read directly, and
 * implements Parcelable so Android can copy it between components. Integer constants name category
 * values, UPDATE_FLAG_ bit values and type values. setStickTop and isStickTop convert between a
 * boolean and the label values in ProtoConst.LabelType. ProtoUInfoMgr keeps these objects, keyed
 * by uid.
 */
package com.lorneza.protobase;

import android.os.Parcel;
import android.os.Parcelable;

public class ProtoUInfo implements Parcelable {

	/**
	 * Values for the category field; its default of 0 matches none of them.
	 */
	public  static final int CATEGORY_FAMILY = 1;

	public  static final int CATEGORY_CLOSE  = 2;
	
	public  static final int CATEGORY_WORK   = 3;
	
	/**
	 * UPDATE_FLAG_ values are bits OR-ed into one int. BASE (65535) covers every bit below 65536,
	 * NICK through ADDRESS; for example NICK|SEX = 1|4 = 5.
	 */
	public static final int UPDATE_FLAG_BASE = 65535;
	
	public static final int UPDATE_FLAG_NICK = 1;
	
	public static final int UPDATE_FLAG_STATUS = 2;
	
	public static final int UPDATE_FLAG_SEX  = 4;
	
	public static final int UPDATE_FLAG_AGE  = 8;
	
	public static final int UPDATE_FLAG_ADDRESS = 256;

	public static final int UPDATE_FLAG_BUDDY_STAMP = 16;
	
	public static final int UPDATE_FLAG_SOURCE = 32;
	
	public static final int UPDATE_FLAG_IMAGESEQ = 64;

	public static final int UPDATE_FLAG_VOICESEQ = 128;
	
	/**
	 * The flags from here on use bit 16 and up, outside BASE; for example BASE|MOBILE = 65535 +
	 * 131072 = 196607 sets all the low bits plus the mobile bit.
	 */
	public static final int UPDATE_FLAG_PASSPORT = 65536;
	
	public static final int UPDATE_FLAG_MOBILE = 131072;
	
	public static final int UPDATE_FLAG_REMARK = 262144;
	
	public static final int UPDATE_FLAG_CATEGORY = 524288;
	
	public static final int UPDATE_FLAG_STICK_TOP = 2097152;
	
	/**
	 * AUDO_PICKUP is bit 20 and STICK_TOP is bit 21; despite the listing order, each flag is a
	 * distinct single bit.
	 */
	public static final int UPDATE_FLAG_AUDO_PICKUP = 1048576;
	
	public int uid = 0;
	public String nick = null;
	public String mobile = null;
	public String passport = null;
	public int	sex = 0;
	public int	age = 0;
	public int	imgseq = 0;
	public int 	voiceseq = 0;
	public String	career = null;
	/**
	 * imgMaxId is not written by writeToParcel, so a copy rebuilt by CREATOR has it at 0.
	 */
	public int 	imgMaxId = 0;
	public String status = null;
	public String address = null;
	public long lastUpdate = 0;
	public long lastQuery = 0;	
	public int jifen = 0;
	
	/**
	 * ProtoUInfoMgr.offlineUInfo stores 1 here when offline is true and 2 when it is false; 0 is
	 * the untouched default.
	 */
	public int	online = 0;
	public long	offline_time = 0;

	public int source = 0;
	public long buddyStamp = 0;
	public int verify = 0;
	public int stick_top = 0;
	public String remark = null;
	public int category = 0;
	public int auto_pickup = 0;
	
	public int flag = 0;
	
	/**
	 * Stores one of the two ProtoConst.LabelType values rather than the boolean itself.
	 */
	public void setStickTop(boolean is_top) {
		if (is_top) {
			stick_top = ProtoConst.LabelType.LABEL_STICK_TOP;
		} else {
			stick_top = ProtoConst.LabelType.LABEL_NORMAL;
		}
	}
	
	/**
	 * True only when stick_top equals LABEL_STICK_TOP; any other stored value reads as false.
	 */
	public boolean isStickTop() {
		if (stick_top == ProtoConst.LabelType.LABEL_STICK_TOP) {
			return true;
		} else {
			return false;
		}
	}
	
	// parcelable
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// Writes 23 values, and createFromParcel reads the same 23 in the same order. Any change
		// must be made on both sides. imgMaxId, flag, type and fileName are not written, so a
		// rebuilt copy has them at 0 or null.
		parcel.writeInt(uid);
		parcel.writeString(nick);
		parcel.writeString(mobile);
		parcel.writeString(passport);
		parcel.writeInt(sex);
		parcel.writeInt(age);
		parcel.writeInt(imgseq);
		parcel.writeInt(voiceseq);
		parcel.writeString(career);
		parcel.writeString(status);
		parcel.writeString(address);
		parcel.writeLong(lastUpdate);
		parcel.writeLong(lastQuery);
		parcel.writeInt(jifen);
		parcel.writeInt(online);
		parcel.writeLong(offline_time);
		parcel.writeInt(source);
		parcel.writeLong(buddyStamp);
		parcel.writeInt(verify);
		parcel.writeInt(stick_top);
		parcel.writeString(remark);
		parcel.writeInt(category);
		parcel.writeInt(auto_pickup);
	}

	public static final Parcelable.Creator<ProtoUInfo> CREATOR = new Parcelable.Creator<ProtoUInfo>() {

		@Override
		public ProtoUInfo createFromParcel(Parcel source) {
			// Starts from a default object, so fields that are not read back keep their declared
			// defaults.
			ProtoUInfo uinfo = new ProtoUInfo();
			uinfo.uid = source.readInt();
			uinfo.nick = source.readString();
			uinfo.mobile = source.readString();
			uinfo.passport = source.readString();
			uinfo.sex = source.readInt();
			uinfo.age = source.readInt();
			uinfo.imgseq = source.readInt();
			uinfo.voiceseq = source.readInt();
			uinfo.career = source.readString();
			uinfo.status = source.readString();
			uinfo.address = source.readString();
			uinfo.lastUpdate = source.readLong();
			uinfo.lastQuery = source.readLong();
			uinfo.jifen = source.readInt();
			uinfo.online = source.readInt();
			uinfo.offline_time = source.readLong();
			uinfo.source = source.readInt();
			uinfo.buddyStamp = source.readLong();
			uinfo.verify = source.readInt();
			uinfo.stick_top = source.readInt();
			uinfo.remark = source.readString();
			uinfo.category = source.readInt();
			uinfo.auto_pickup = source.readInt();
			return uinfo;
		}

		@Override
		public ProtoUInfo[] newArray(int size) {
			return new ProtoUInfo[size];
		}

	};
	
	public static final int IMG_QUERY_PHOTO_WALL_FAILED = -1;
	
	public static final int TYPE_GUEST = 0;
	
	public static final int TYPE_CITY_USER = 1;
	
	/**
	 * Defaults to 0, which equals TYPE_GUEST.
	 */
	public int type = 0;
	
	public String fileName = null;
}
