/*
 * Holds the values describing one digital key in public, nullable fields and carries them across
 * an Android Parcel. writeToParcel and the Parcel constructor walk the same fields in the same
 * order, because a Parcel is read back positionally. The nested access profile travels as its own
 * Parcelable. Most getters return the raw field, while the two validity-time getters parse their
 * stored strings into LocalDateTime on each call.
 */
package org.solrafen.android.ccc.digitalkey;

import android.os.Parcel;
import android.os.Parcelable;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

public class DigitalKeyData implements Parcelable{
    public String status = null;
    public String digitalKeyId = null;
    public String[] sharedDigitalKeyIds = null;
    public DigitalKeyAccessProfile accessProfile = null;
    public String friendlyName = null;
    public String notBeforeTime = null;
    public String notAfterTime = null;
    public String vehicleId = null;
    public String userAuthPolicy = null;
    public String keyType = null;
    public String vehicleOemId = null;
    public String vehicleBrandId = null;
    public String suspendReason = null;
    public String keyCardArtUrl = null;
    public String vehicleBrand = null;
    public String vehicleModel = null;
    public long userAuthenticationGracePeriod = 0;
    public String wcc = null;

    /**
     * The no-argument constructor leaves every reference field null and the grace period 0, so
     * callers fill the public fields directly.
     */
    public DigitalKeyData() {}

    public String getStatus() {
        return status;
    }

    public String getDigitalKeyId() {
        return digitalKeyId;
    }

    public LocalDateTime getNotBeforeTime() {
        // The stored text must match this pattern exactly, with a 24-hour clock and a single space
        // between date and time. A null field makes LocalDateTime.parse throw
        // NullPointerException, and text that doesn't match throws DateTimeParseException.
        DateTimeFormatter pattern = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        return LocalDateTime.parse(this.notBeforeTime, pattern);
    }

    public LocalDateTime getNotAfterTime() {
        // Same format and failure cases as getNotBeforeTime, applied to notAfterTime.
        DateTimeFormatter pattern = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        return LocalDateTime.parse(this.notAfterTime, pattern);
    }

    public String getVehicleId() {
        return vehicleId;
    }

    public String getUserAuthenticationPolicy() {
        return userAuthPolicy;
    }

    public String getKeyType() {
        return keyType;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    public String getVehicleOemId() {
        return vehicleOemId;
    }

    public String getVehicleBrandId() {
        return vehicleBrandId;
    }

    public DigitalKeyAccessProfile getAccessProfile() {
        return accessProfile;
    }

    public String[] getSharedDigitalKeyIds() {
        return sharedDigitalKeyIds;
    }

    public String getSuspendReason() {
        return suspendReason;
    }

    public String getKeyCardArtUrl() {
        return keyCardArtUrl;
    }

    public String getVehicleBrand() {
        return vehicleBrand;
    }

    public String getVehicleModel() {
        return vehicleModel;
    }

    public long getUserAuthenticationGracePeriod() {
        return userAuthenticationGracePeriod;
    }

    public String getWcc() {
        return wcc;
    }

    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(status);
        out.writeString(digitalKeyId);
        // writeStringArray records a null array distinctly, so createStringArray on the reading
        // side gives null back rather than an empty array.
        out.writeStringArray(sharedDigitalKeyIds);
        // writeParcelable writes the class name before the content, or a null marker when
        // accessProfile is null, which reads back as null.
        out.writeParcelable(accessProfile, flags);
        out.writeString(friendlyName);
        out.writeString(notBeforeTime);
        out.writeString(notAfterTime);
        out.writeString(vehicleId);
        out.writeString(userAuthPolicy);
        out.writeString(keyType);
        out.writeString(vehicleOemId);
        out.writeString(vehicleBrandId);
        out.writeString(suspendReason);
        out.writeString(keyCardArtUrl);
        out.writeString(vehicleBrand);
        out.writeString(vehicleModel);
        // The grace period is the only value written that isn't a string or array or Parcelable;
        // moving it or changing its type here must be mirrored in the constructor.
        out.writeLong(userAuthenticationGracePeriod);
        out.writeString(wcc);
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them, so a new field has to be
     * added at the same position in both.
     */
    public DigitalKeyData(Parcel in) {
        status = in.readString();
        digitalKeyId = in.readString();
        sharedDigitalKeyIds = in.createStringArray();
        // The class loader of DigitalKeyAccessProfile resolves the class name that writeParcelable
        // stored.
        accessProfile = in.readParcelable(DigitalKeyAccessProfile.class.getClassLoader());
        friendlyName =  in.readString();
        notBeforeTime = in.readString();
        notAfterTime = in.readString();
        vehicleId = in.readString();
        userAuthPolicy = in.readString();
        keyType = in.readString();
        vehicleOemId = in.readString();
        vehicleBrandId = in.readString();
        suspendReason = in.readString();
        keyCardArtUrl = in.readString();
        vehicleBrand = in.readString();
        vehicleModel = in.readString();
        userAuthenticationGracePeriod = in.readLong();
        wcc = in.readString();
    }

    /**
     * Android looks up this static CREATOR by name to rebuild instances from a Parcel; newArray
     * only allocates an empty array of the given size.
     */
    public static final Parcelable.Creator<DigitalKeyData> CREATOR = new Parcelable.Creator<DigitalKeyData>() {
        public DigitalKeyData createFromParcel(Parcel in) {
            return new DigitalKeyData(in);
        }

        public DigitalKeyData[] newArray(int size) {
            return new DigitalKeyData[size];
        }
    };
}
