/*
 * Parcelable record of one game: its id, type, name, page URL, image URL and description.
 * writeToParcel writes a long, an int and four strings, and createFromParcel reads them back in
 * that order, so both must change together. Null strings come back as null.
 */
package com.lorneza.protobase;

import android.os.Parcel;
import android.os.Parcelable;

public class ProtoGame implements Parcelable {

    public static final Parcelable.Creator<ProtoGame> CREATOR = new Parcelable.Creator<ProtoGame>() {
        // Builds a fresh object and fills it in write order; newArray only allocates the typed
        // array the framework asks for.
        public ProtoGame createFromParcel(Parcel source) {
            ProtoGame ginfo = new ProtoGame();
            ginfo.gameid = source.readLong();
            ginfo.type = source.readInt();
            ginfo.name = source.readString();
            ginfo.url = source.readString();
            ginfo.image_url = source.readString();
            ginfo.desc = source.readString();
            return ginfo;
        }

        public ProtoGame[] newArray(int size) {
            return new ProtoGame[size];
        }
    };

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {

		parcel.writeLong(gameid);
		parcel.writeInt(type);
		parcel.writeString(name);
		parcel.writeString(url);
		parcel.writeString(image_url);
		parcel.writeString(desc);
	}
	public long gameid = 0;
	public int type = 0;
    public String name = null;
    public String url = null;
    public String image_url = null;
    public String desc = null;
}
