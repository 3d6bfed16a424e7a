/*
 * Holds one group join request as plain public fields and carries it between components as a
 * Parcel. writeToParcel lays out the eight fields as long, string, int, string, string, long, int,
 * int. CREATOR reads them back in that sequence into a fresh object.
 */
package com.lorneza.protobase;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A request to join a group, sent (out) or received (in). Parcelable for CoreService broadcasts.
 */
public class ProtoGrpReqInfo implements Parcelable {
	public long gid = 0;
	public String gname = null;
	public int uid = 0; // the requesting user
	public String uname = null;
	public String msg = null;
	public long stamp = 0; // ms
	public int status = 0;
	public int read = 0;

	public static final Parcelable.Creator<ProtoGrpReqInfo> CREATOR = new Parcelable.Creator<ProtoGrpReqInfo>() {
		public ProtoGrpReqInfo createFromParcel(Parcel source) {
			ProtoGrpReqInfo info = new ProtoGrpReqInfo();
			// Each read must match its write in position and type, so a field added in only one of
			// the two places makes every later value come out wrong.
			info.gid = source.readLong();
			info.gname = source.readString();
			info.uid = source.readInt();
			info.uname = source.readString();
			info.msg = source.readString();
			info.stamp = source.readLong();
			info.status = source.readInt();
			info.read = source.readInt();
			return info;
		}

		public ProtoGrpReqInfo[] newArray(int size) {
			return new ProtoGrpReqInfo[size];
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
		dest.writeLong(gid);
		dest.writeString(gname);
		dest.writeInt(uid);
		dest.writeString(uname);
		dest.writeString(msg);
		dest.writeLong(stamp);
		dest.writeInt(status);
		dest.writeInt(read);
	}
}
