package com.lorneza.login.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A buddy added since the last query, with how it was added (from). Parcelable for CoreService
 * broadcasts.
 */
public class BuddySourceInfo implements Parcelable {
	public int uid = 0;
	public String nick = null;
	public String remark = null;
	public int from = 0;
	public long stamp = 0;

	public static final Parcelable.Creator<BuddySourceInfo> CREATOR = new Parcelable.Creator<BuddySourceInfo>() {
		public BuddySourceInfo createFromParcel(Parcel source) {
			BuddySourceInfo info = new BuddySourceInfo();
			info.uid = source.readInt();
			info.nick = source.readString();
			info.remark = source.readString();
			info.from = source.readInt();
			info.stamp = source.readLong();
			return info;
		}

		public BuddySourceInfo[] newArray(int size) {
			return new BuddySourceInfo[size];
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
		dest.writeString(remark);
		dest.writeInt(from);
		dest.writeLong(stamp);
	}
}
