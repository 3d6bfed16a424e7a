/*
 * Carries one party record (two long ids, owner, name, stamp, integer coordinates, address) as
 * public fields, and implements Parcelable so Android can copy it between components.
 * writeToParcel and CREATOR.createFromParcel mirror each other field by field.
 */
package com.lorneza.protobase;

import android.os.Parcel;
import android.os.Parcelable;

public class ProtoParty implements Parcelable {

	public long pid = 0;
	public long gid = 0;
	public int owner = 0;
	public String name = null;
	public long stamp = 0;
	public int lat = 0;
	public int lot = 0;
	public String addr = null;
	
	// parcelable
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// A Parcel is read back by position, so this write order must match the read order in
		// createFromParcel exactly; a new field has to go in at the same place on both sides.
		parcel.writeLong(pid);
		parcel.writeLong(gid);
		parcel.writeInt(owner);
		parcel.writeString(name);
		parcel.writeLong(stamp);
		parcel.writeInt(lat);
		parcel.writeInt(lot);
		parcel.writeString(addr);
	}
	
	public static final Parcelable.Creator<ProtoParty> CREATOR = new Parcelable.Creator<ProtoParty>() {

		@Override
		public ProtoParty createFromParcel(Parcel source) {
			ProtoParty ginfo = new ProtoParty();
			ginfo.pid = source.readLong();
			ginfo.gid = source.readLong();
			ginfo.owner = source.readInt();
			ginfo.name = source.readString();
			ginfo.stamp = source.readLong();
			ginfo.lat = source.readInt();
			ginfo.lot = source.readInt();
			ginfo.addr = source.readString();
			return ginfo;
		}

		@Override
		public ProtoParty[] newArray(int size) {
			return new ProtoParty[size];
		}

	};
}
