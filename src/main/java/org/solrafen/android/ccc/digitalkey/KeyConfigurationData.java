/*
 * Parcelable record of a key's access profile, friendly name and validity window. Both times
 * travel as text in one fixed pattern, so writeToParcel and the Parcel constructor must keep the
 * same field order and pattern.
 */
package org.solrafen.android.ccc.digitalkey;

import android.os.Parcel;
import android.os.Parcelable;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

public class KeyConfigurationData implements Parcelable {
    /**
     * The Parcel framework looks up this static field to rebuild instances. Both methods delegate
     * directly.
     */
    public static final Parcelable.Creator<KeyConfigurationData> CREATOR = new Parcelable.Creator<KeyConfigurationData>() {

        @Override // android.os.Parcelable.Creator
        public KeyConfigurationData createFromParcel(Parcel parcel) {
            return new KeyConfigurationData(parcel);
        }

        @Override // android.os.Parcelable.Creator
        public KeyConfigurationData[] newArray(int i) {
            return new KeyConfigurationData[i];
        }
    };
    public DigitalKeyAccessProfile digitalKeyAccessProfile;
    public String friendName;
    public LocalDateTime notAfterTime;
    public LocalDateTime notBeforeTime;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Leaves every field null. writeToParcel formats both times, so they must be set before the
     * object is written.
     */
    public KeyConfigurationData() {
    }

    public DigitalKeyAccessProfile getAccessProfile() {
        return this.digitalKeyAccessProfile;
    }

    public String getFriendlyName() {
        return this.friendName;
    }

    public LocalDateTime getNotAfterTime() {
        return this.notAfterTime;
    }

    public LocalDateTime getNotBeforeTime() {
        return this.notBeforeTime;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeParcelable(this.digitalKeyAccessProfile, i);
        parcel.writeString(this.friendName);
        // The pattern keeps whole seconds only, so a time of 10:15:30.5 arrives as 10:15:30.
        DateTimeFormatter ofPattern = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        parcel.writeString(this.notAfterTime.format(ofPattern));
        parcel.writeString(this.notBeforeTime.format(ofPattern));
    }

    public KeyConfigurationData(Parcel parcel) {
        // The profile class's loader is passed so its Parcelable type can be resolved while
        // reading.
        this.digitalKeyAccessProfile = (DigitalKeyAccessProfile) parcel.readParcelable(DigitalKeyAccessProfile.class.getClassLoader());
        this.friendName = parcel.readString();
        DateTimeFormatter ofPattern = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        // The first time string read is notAfterTime, matching the write order. Text that does not
        // fit the pattern makes parse throw DateTimeParseException.
        this.notAfterTime = LocalDateTime.parse(parcel.readString(), ofPattern);
        this.notBeforeTime = LocalDateTime.parse(parcel.readString(), ofPattern);
    }
}
