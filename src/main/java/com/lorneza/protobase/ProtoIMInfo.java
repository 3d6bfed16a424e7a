package com.lorneza.protobase;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One offline message pulled from the message box; msgType names its kind (voice mail, picture,
 * text, group variants). Parcelable for CoreService broadcasts.
 */
public class ProtoIMInfo implements Parcelable {
	public int msgType = 0;
	public int offLineType = 0;
	public long gid = 0; // 0 for one-to-one messages
	public int sender = 0;
	public int receiver = 0;
	public long vid = 0;
	public int duration = 0;
	public int size = 0;
	public long sstamp = 0; // ms
	public long lstamp = 0; // ms
	public String filename = null; // file name, or the text itself
	public String uuid = null;

	public static final Parcelable.Creator<ProtoIMInfo> CREATOR = new Parcelable.Creator<ProtoIMInfo>() {
		public ProtoIMInfo createFromParcel(Parcel source) {
			ProtoIMInfo info = new ProtoIMInfo();
			info.msgType = source.readInt();
			info.offLineType = source.readInt();
			info.gid = source.readLong();
			info.sender = source.readInt();
			info.receiver = source.readInt();
			info.vid = source.readLong();
			info.duration = source.readInt();
			info.size = source.readInt();
			info.sstamp = source.readLong();
			info.lstamp = source.readLong();
			info.filename = source.readString();
			info.uuid = source.readString();
			return info;
		}

		public ProtoIMInfo[] newArray(int size) {
			return new ProtoIMInfo[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Same field order as CREATOR reads them.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(msgType);
		dest.writeInt(offLineType);
		dest.writeLong(gid);
		dest.writeInt(sender);
		dest.writeInt(receiver);
		dest.writeLong(vid);
		dest.writeInt(duration);
		dest.writeInt(size);
		dest.writeLong(sstamp);
		dest.writeLong(lstamp);
		dest.writeString(filename);
		dest.writeString(uuid);
	}
}
