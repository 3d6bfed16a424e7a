/*
 * Carries one group's data between Android components as a Parcelable, plus helpers for its
 * member-id lists and its label, notify and save settings. writeToParcel and
 * CREATOR.createFromParcel must visit the same fields in the same order and with the same types,
 * so a field added to one must be added to the other at the same spot. lastQuery, isPortraitDirty,
 * plist and flag are not in the parcel, so a copy read back holds their defaults. parseUListString
 * reads back the comma strings that the two join methods build.
 */
package com.lorneza.protobase;

import android.os.Parcel;
import android.os.Parcelable;

public class ProtoGInfo implements Parcelable {

    // relation with the group
    public static final int RELATION_NOT_IN_GROUP = 1;
    public static final int RELATION_APPLY_TO_JOIN = 2;
    public static final int RELATION_JOINED = 3;
    public static final int RELATION_KICKED = 4;

    //save group
    public static final int STATUS_SAVE_GROUP = 1;
    public static final int STATUS_NOT_SAVE_GROUP = 2;

    //protogroup flag
    public static final int UPDATE_FLAG_GID = (1<<0);
    public static final int UPDATE_FLAG_OWNER = (1<<1);
    public static final int UPDATE_FLAG_TYPE = (1<<2);

    public static final int UPDATE_FLAG_NAME = (1<<3);
    public static final int UPDATE_FLAG_LAT_LOT = (1<<6);
    public static final int UPDATE_FLAG_TAGS = (1<<5);
    public static final int UPDATE_FLAG_VISIABLE = (1<<7);

    public static final int UPDATE_FLAG_ULIST = (1<<12);
    public static final int UPDATE_FLAG_AUTH = (1<<13);
    public static final int UPDATE_FLAG_IMG_SEQ = (1<<4);

    public static final int UPDATE_FLAG_STAMP = (1<<17);
    public static final int UPDATE_FLAG_ADDR = (1<<9);
    public static final int UPDATE_FLAG_POINTS = (1<<8);

    public static final int UPDATE_FLAG_BULLETIN = (1<<11);
    public static final int UPDATE_FLAG_INTRO = (1<<10);

    public static final int UPDATE_FLAG_LAST_QUERY = (1<<18);
    public static final int UPDATE_FLAG_LABEL = (1<<19);
    public static final int UPDATE_FLAG_NOTIFY_TYPE = (1<<20);
    public static final int UPDATE_FLAG_SAVE_GROUP = (1<<21);

    public static final int UPDATE_FLAG_RELATION = (1<<22);
    public static final int UPDATE_FLAG_ACTIVE_STAMP = (1<<23);
    public static final int UPDATE_FLAG_MEMBER_COUNT = (1<<24);
    public static final int UPDATE_FLAG_IS_PORTRAIT_DIRTY = (1<<26);



    public static final int PORTRAIT_IS_DIRTY = 0;
    public static final int PORTRAIT_NO_DIRTY = 1;

    // query photo wall information
    public static final int IMG_QUERY_PHOTO_WALL_FAILED = -1;
    /**
     * Masks bits 0 to 15, which covers GID through AUTH (NAME, IMG_SEQ, TAGS, LAT_LOT, VISIABLE,
     * POINTS, ADDR, INTRO, BULLETIN and ULIST among them) but none of STAMP and the flags above
     * it, nor PLIST.
     */
    public static final int UPDATE_FLAG_BASE = 0x0000FFFF;
    public static final int UPDATE_FLAG_PLIST = (1<<25);
    public static final Parcelable.Creator<ProtoGInfo> CREATOR =
    new Parcelable.Creator<ProtoGInfo>() {
        public ProtoGInfo createFromParcel(Parcel source) {
        	ProtoGInfo ginfo = new ProtoGInfo();
        	ginfo.gid = source.readLong();
        	ginfo.owner = source.readInt();
        	ginfo.type = source.readInt();
        	ginfo.name = source.readString();
        	ginfo.stamp = source.readLong();
        	// The writer puts a count of 0 for a null or empty ulist, so both come back as null.
        	// Only a positive count allocates the array, and its size must match the length that
        	// writeIntArray stored.
        	int len = source.readInt();
        	if (len > 0) {
        		ginfo.ulist = new int[len];
        		source.readIntArray(ginfo.ulist);
        	}
        	ginfo.lat = source.readInt();
        	ginfo.lot = source.readInt();
        	ginfo.addr = source.readString();
        	ginfo.tags = source.readString();
        	ginfo.auth = source.readInt();
            ginfo.label = source.readInt();
            ginfo.notifyType = source.readInt();
            ginfo.saveGroup = source.readInt();
        	ginfo.imgSeq = source.readInt();
        	ginfo.points = source.readInt();
        	ginfo.intro = source.readString();
        	ginfo.bulletin = source.readString();
        	ginfo.relation = source.readInt();
        	ginfo.activeStamp = source.readLong();
        	ginfo.memberCnt = source.readInt();
        	return ginfo;
        }

        public ProtoGInfo[] newArray(int size) {
            return new ProtoGInfo[size];
        }
    };

    public long gid = 0;
    public int owner = 0;
    public int type = 0;
    public String name = null;
    public long stamp = 0;
    public int ulist[] = null;
    public int lat = 0;
    public int lot = 0;
    public String addr = null;
    public String tags = null;
    public int auth = 1;
    public long lastQuery = 0;
    public int label = 0;
    public int notifyType = 0;
    public int saveGroup = STATUS_NOT_SAVE_GROUP; //1:save, 2: not save
    public int imgSeq = 0;
    public int points = 0;
    public String intro = null;
    public String bulletin = null;
    public int relation = RELATION_NOT_IN_GROUP;
    public long activeStamp = 0;
    public int memberCnt = 0;
    public int isPortraitDirty = 0; //0:dirty, 1:not dirty

    public int plist[] = null;
    public int flag = 0;

    /**
     * Joins the ids with commas and no spaces, e.g. {3, 7, 9} gives "3,7,9". A null or empty list
     * gives the empty string, which parseUListString turns into null.
     */
    public String getUListString() {
    	String strUlist = "";
    	if (ulist == null || ulist.length == 0) {
    		return strUlist;
    	}
    	strUlist = Integer.toString(ulist[0]);
    	for (int i = 1; i < ulist.length; i++) {
    		strUlist += "," + Integer.toString(ulist[i]);
    	}
    	return strUlist;
    }
    
    /**
     * Same join as getUListString but over plist, e.g. {5} gives "5".
     */
    public String getPListString() {
    	String strUlist = "";
    	if (plist == null || plist.length == 0) {
    		return strUlist;
    	}
    	strUlist = Integer.toString(plist[0]);
    	for (int i = 1; i < plist.length; i++) {
    		strUlist += "," + Integer.toString(plist[i]);
    	}
    	return strUlist;
    }
    
    /**
     * Linear scan of plist; a null plist answers false for any uid.
     */
    public boolean isUidInPlist(int uid) {
    	if (plist != null) {
    		for (int i = 0; i < plist.length; i++) {
    			if (plist[i] == uid) {
    				return true;
    			}
    		}
    	}
		return false;
    }
    
    /**
     * Reverses the join: "3,7,9" gives {3, 7, 9}. A null or empty string gives null rather than an
     * empty array. String.split drops trailing empty pieces, so "3,7," gives {3, 7}, but an empty
     * or non-numeric piece elsewhere, as in "3,,9", makes Integer.parseInt throw
     * NumberFormatException.
     */
    public static int[] parseUListString(String strList) {
    	int[] ulist = null;
    	if (strList == null || strList.length() == 0) {
    		return ulist;
    	}
    	String[] strLists = strList.split(",");
    	// A string made only of commas, such as ",", splits into zero pieces, so it also yields
    	// null.
    	if (strLists == null || strLists.length == 0) {
    		return ulist;
    	}
    	ulist = new int[strLists.length];
    	for (int i = 0; i < strLists.length; i++) {
    		ulist[i] = Integer.parseInt(strLists[i]);
    	}
		return ulist;
    }

    // label: 2 stick on top, 1 not
    public void setStickTop(boolean stickTop) {
        // Writes only label, using the same ProtoConst constant that isStickTop compares against.
        if(stickTop) {
            this.label = ProtoConst.LabelType.LABEL_STICK_TOP;
        }else {
            this.label = ProtoConst.LabelType.LABEL_NORMAL;
        }
    }

    /**
     * Any label other than LABEL_STICK_TOP counts as not on top.
     */
    public boolean isStickTop() {
        return (this.label == ProtoConst.LabelType.LABEL_STICK_TOP);
    }

    // notifyType: 2 silent, 1 sound
    public void setSlientNotify(boolean slient) {
        if(slient) {
            this.notifyType = ProtoConst.NotifyType.NOTIFY_SILENT;
        }else {
            this.notifyType = ProtoConst.NotifyType.NOTIFY_NORMAL;
        }
    }

    /**
     * Only NOTIFY_SILENT counts as silent; every other notifyType reads as not silent.
     */
    public boolean isSilentNotify() {
        return (this.notifyType == ProtoConst.NotifyType.NOTIFY_SILENT);
    }

    public void setSaveGroup(boolean setSaveGroup) {
        if(setSaveGroup) {
            this.saveGroup = STATUS_SAVE_GROUP;
        }else {
            this.saveGroup = STATUS_NOT_SAVE_GROUP;
        }
    }

    /**
     * True only for STATUS_SAVE_GROUP; the default STATUS_NOT_SAVE_GROUP and any other value read
     * as not saved.
     */
    public boolean isSave() {
        return (this.saveGroup == STATUS_SAVE_GROUP);
    }

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// The field order here is the wire layout that createFromParcel reads; the flags argument
		// is not used.
		parcel.writeLong(this.gid);
		parcel.writeInt(this.owner);
    	parcel.writeInt(this.type);
		parcel.writeString(this.name);
		parcel.writeLong(this.stamp);
		// A count goes first so the reader knows whether an array follows. writeIntArray then
		// stores its own length, so a three-id list writes 3, 3 and then the three ids.
		if (this.ulist != null && this.ulist.length > 0) {
		    parcel.writeInt(this.ulist.length);
			parcel.writeIntArray(this.ulist);
		} else {
			parcel.writeInt(0);
		}
		parcel.writeInt(this.lat);
		parcel.writeInt(this.lot);
		parcel.writeString(this.addr);
		parcel.writeString(this.tags);
		parcel.writeInt(this.auth);
		parcel.writeInt(this.label);
		parcel.writeInt(this.notifyType);
		parcel.writeInt(this.saveGroup);
		parcel.writeInt(this.imgSeq);
		parcel.writeInt(this.points);
		parcel.writeString(this.intro);
		parcel.writeString(this.bulletin);
		parcel.writeInt(this.relation);
		parcel.writeLong(this.activeStamp);
		parcel.writeInt(this.memberCnt);
	}
}
