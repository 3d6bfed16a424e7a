package com.lorneza.protobase;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A buddy invite (in or out) or a recommendation, as the invite and recommend queries return it;
 * status tells which list it is on. Parcelable, since CoreService broadcasts lists of them.
 */
public class ProtoInviteInfo implements Parcelable {
	public int uid = 0;
	public String nick = null;
	public String mobile = null;
	public int source = 0; // how the user was found
	public long stamp = 0; // ms
	public int isnew = 0;
	public int status = 0;
	public String msg = null;

	public static final Parcelable.Creator<ProtoInviteInfo> CREATOR = new Parcelable.Creator<ProtoInviteInfo>() {
		public ProtoInviteInfo createFromParcel(Parcel source) {
			ProtoInviteInfo info = new ProtoInviteInfo();
			info.uid = source.readInt();
			info.nick = source.readString();
			info.mobile = source.readString();
			info.source = source.readInt();
			info.stamp = source.readLong();
			info.isnew = source.readInt();
			info.status = source.readInt();
			info.msg = source.readString();
			return info;
		}

		public ProtoInviteInfo[] newArray(int size) {
			return new ProtoInviteInfo[size];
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
		dest.writeInt(uid);
		dest.writeString(nick);
		dest.writeString(mobile);
		dest.writeInt(source);
		dest.writeLong(stamp);
		dest.writeInt(isnew);
		dest.writeInt(status);
		dest.writeString(msg);
	}
}
