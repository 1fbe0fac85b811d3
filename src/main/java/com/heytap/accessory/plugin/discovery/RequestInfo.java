/*
 * Describes one discovery request as a filter id, an optional Bluetooth LE ScanFilter and raw
 * extra bytes. registerDiscoveryRequest sends a list of them, and the service rebuilds each
 * through CREATOR.
 */
package com.heytap.accessory.plugin.discovery;

import android.bluetooth.le.ScanFilter;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Description: 创建discovery请求信息
 *
 */
public class RequestInfo implements Parcelable {

    public static final Parcelable.Creator<RequestInfo> CREATOR = new Parcelable.Creator() {
        @Override
        public final Object createFromParcel(Parcel parcel) {
            return new RequestInfo(parcel);
        }

        @Override
        public final Object[] newArray(int size) {
            return new RequestInfo[size];
        }
    };

    private byte[] extraData;
    private String filterId;
    private ScanFilter scanFilter;

    public RequestInfo(Parcel parcel) {
        readFromParcel(parcel);
    }

    public RequestInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public byte[] getExtraData() {
        return extraData;
    }

    public String getFilterId() {
        return filterId;
    }

    public ScanFilter getScanFilter() {
        return scanFilter;
    }

    /**
     * The field order filterId, scanFilter, extraData must match writeToParcel exactly.
     */
    public void readFromParcel(Parcel parcel) {
        filterId = parcel.readString();
        // readParcelable recreates the ScanFilter with the given class loader from the class name
        // that writeParcelable recorded; a null filter comes back as null.
        scanFilter = parcel.readParcelable(ScanFilter.class.getClassLoader());
        // createByteArray returns null when writeByteArray was given null, so extraData comes back
        // either as null or as a new array with the same bytes.
        extraData = parcel.createByteArray();
    }

    public void setExtraData(byte[] extraData) {
        this.extraData = extraData;
    }

    public void setFilterId(String filterId) {
        this.filterId = filterId;
    }

    public void setScanFilter(ScanFilter scanFilter) {
        this.scanFilter = scanFilter;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(filterId);
        parcel.writeParcelable(scanFilter, 0);
        parcel.writeByteArray(extraData);
    }
}
