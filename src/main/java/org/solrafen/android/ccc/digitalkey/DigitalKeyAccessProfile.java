/*
 * Carries an access profile that is either a standard profile number (type 0) or proprietary bytes
 * (type 1), and moves it across an Android Parcel.
 */
package org.solrafen.android.ccc.digitalkey;

import android.os.Parcel;
import android.os.Parcelable;

public class DigitalKeyAccessProfile implements Parcelable {

    public int type;
    public int standardAccessProfile;
    public byte[] proprietaryAccessProfile;

    public DigitalKeyAccessProfile() {};

    public int getProfileType() { return type; }

    /**
     * Each payload getter reads its field only when type matches, returning 0 or null for any
     * other type, so a leftover value of the other kind is never returned.
     */
    public int getStandardAccessProfile() { return type == 0 ? standardAccessProfile : 0; }

    public byte[] getProprietaryAccessProfile() { return type == 1 ? proprietaryAccessProfile : null; }

    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(type);
        // Only the payload matching type follows the type int; for any type other than 0 or 1 just
        // the type is written, and the reading constructor then leaves both payloads at their
        // defaults.
        switch (type) {
            case 0 -> out.writeInt(standardAccessProfile);
            case 1 -> {
                // Type 1 needs a non-null array here. The explicit length lets the reader allocate
                // the array first, since readByteArray requires a destination of the length it
                // wrote.
                out.writeInt(proprietaryAccessProfile.length);
                out.writeByteArray(proprietaryAccessProfile);
            }
        }
    }

    public DigitalKeyAccessProfile(Parcel in) {
        type = in.readInt();
        switch (type) {
            case 0:
                standardAccessProfile = in.readInt();
                break;
            case 1:
                proprietaryAccessProfile = new byte[in.readInt()];
                in.readByteArray(this.proprietaryAccessProfile);
                break;
        }
    }

    public static final Parcelable.Creator<DigitalKeyAccessProfile> CREATOR = new Parcelable.Creator<DigitalKeyAccessProfile>() {
        public DigitalKeyAccessProfile createFromParcel(Parcel in) {
            return new DigitalKeyAccessProfile(in);
        }

        public DigitalKeyAccessProfile[] newArray(int size) {
            return new DigitalKeyAccessProfile[size];
        }
    };
}
