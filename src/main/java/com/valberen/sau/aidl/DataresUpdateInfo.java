/*
 * Parcelable carrier for the update state of one data resource identified by busCode: versions,
 * sizes, download speed, status and a flag. The Parcel constructor and writeToParcel move the same
 * eight fields in one fixed order, and CREATOR rebuilds instances from a Parcel. The copy
 * constructor duplicates every field.
 */
package com.valberen.sau.aidl;

import android.os.Parcel;
import android.os.Parcelable;

public class DataresUpdateInfo implements Parcelable {
    /**
     * Called by the Android framework to unmarshal instances from a Parcel; newArray supplies
     * typed arrays when a list of them is read.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator<DataresUpdateInfo>() {
        @Override
        public DataresUpdateInfo createFromParcel(Parcel parcel) {
            return new DataresUpdateInfo(parcel);
        }

        @Override
        public DataresUpdateInfo[] newArray(int n) {
            return new DataresUpdateInfo[n];
        }
    };

    public String busCode;
    public int currentVersion;       // current version
    public int newVersion;           // new version

    public long currentSize;         // current size
    public long downloadedSize;      // downloaded size
    public long downloadSpeed;       // download speed
    /**
     * -1 is the starting value only for objects made with the no-arg constructor; the Parcel and
     * copy constructors overwrite it.
     */
    public int downloadStatus = -1;  // download status
    public int flag;

    public DataresUpdateInfo() {
    }

    @Override
    public int describeContents() {
        // 0 signals that no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public String toString() {
        // downloadedSize is not included in this text.
        return "busCode=" +  this.busCode
                + ", currentVersion=" + this.currentVersion
                + ", newVersion=" + this.newVersion
                + ", currentSize=" + this.currentSize
                + ", downloadSpeed=" + this.downloadSpeed
                + ", downloadStatus=" + this.downloadStatus
                + ", flag=" + this.flag;
    }

    // The write order must match the read order in DataresUpdateInfo(Parcel)
    @Override
    public void writeToParcel(Parcel parcel, int n) {
        parcel.writeString(this.busCode);
        parcel.writeInt(this.currentVersion);
        parcel.writeInt(this.newVersion);
        parcel.writeLong(this.currentSize);
        parcel.writeLong(this.downloadedSize);
        parcel.writeLong(this.downloadSpeed);
        parcel.writeInt(this.downloadStatus);
        parcel.writeInt(this.flag);
    }

    /**
     * Values carry no field tags in the parcel, so each one is identified purely by its position:
     * a String first, then ints and longs.
     */
    public DataresUpdateInfo(Parcel parcel) {
        this.busCode = parcel.readString();
        this.currentVersion = parcel.readInt();
        this.newVersion = parcel.readInt();
        this.currentSize = parcel.readLong();
        this.downloadedSize = parcel.readLong();
        this.downloadSpeed = parcel.readLong();
        this.downloadStatus = parcel.readInt();
        this.flag = parcel.readInt();
    }

    public DataresUpdateInfo(DataresUpdateInfo rhs) {
        this.busCode = rhs.busCode;
        this.currentVersion = rhs.currentVersion;
        this.newVersion = rhs.newVersion;
        this.currentSize = rhs.currentSize;
        this.downloadedSize = rhs.downloadedSize;
        this.downloadSpeed = rhs.downloadSpeed;
        this.downloadStatus = rhs.downloadStatus;
        this.flag = rhs.flag;
    }
}
