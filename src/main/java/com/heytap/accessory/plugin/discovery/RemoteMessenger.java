/*
 * Carries a caller's process id, app id and package name across binder; DiscoveryManager fills one
 * in, and the IDiscoveryRequest proxy sends it with registerDeathListener.
 */
package com.heytap.accessory.plugin.discovery;

import android.os.Parcel;
import android.os.Parcelable;

public class RemoteMessenger implements Parcelable {

    /**
     * Used by onTransact case 1 to rebuild the messenger on the service side.
     */
    public static final Parcelable.Creator<RemoteMessenger> CREATOR = new Parcelable.Creator() {
        @Override
        public final Object createFromParcel(Parcel parcel) {
            return new RemoteMessenger(parcel);
        }
        @Override
        public final Object[] newArray(int size) {
            return new RemoteMessenger[size];
        }
    };
    private String appId;
    private String packageName;
    private int processId;

    public RemoteMessenger(Parcel parcel) {
        readFromParcel(parcel);
    }

    public RemoteMessenger() {
    }
    @Override
    public int describeContents() {
        return 0;
    }
    public String getAppId() {
        return appId;
    }
    public String getPackageName() {
        return packageName;
    }
    public int getProcessId() {
        return processId;
    }

    /**
     * Reads processId, appId and packageName in the order writeToParcel writes them; swapping any
     * two would misread every field after them.
     */
    public void readFromParcel(Parcel parcel) {
        processId = parcel.readInt();
        appId = parcel.readString();
        packageName = parcel.readString();
    }
    public void setAppId(String appId) {
        this.appId = appId;
    }
    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
    public void setProcessId(int processId) {
        this.processId = processId;
    }
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(processId);
        parcel.writeString(appId);
        parcel.writeString(packageName);
    }
}
