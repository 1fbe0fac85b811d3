/*
 * Describes one key sharing session, with its ids, key configuration, sharing link, status and
 * activation details held in public nullable fields behind plain getters. writeToParcel and the
 * Parcel constructor move the fields in the same order. The URI is turned into a string and back,
 * and KeyConfigurationData is nested as its own Parcelable. String constants are defined
 * alongside; their values are either their own names or shorter labels.
 */
package org.solrafen.android.ccc.digitalkey;

import android.os.Parcel;
import android.os.Parcelable;

import java.net.URI;

public class DigitalKeySharingSession implements Parcelable{
    /**
     * Each status constant's value is the same text as its own name; for example,
     * STATUS_SHARING_SESSION_CREATE holds "STATUS_SHARING_SESSION_CREATE".
     */
    public static final String STATUS_SHARING_SESSION_CREATE = "STATUS_SHARING_SESSION_CREATE";
    public static final String STATUS_SHARING_SESSION_IMPORT = "STATUS_SHARING_SESSION_IMPORT";
    public static final String STATUS_SHARING_SESSION_GENERATED = "STATUS_SHARING_SESSION_GENERATED";
    public static final String STATUS_SHARING_SESSION_REDEEMED = "STATUS_SHARING_SESSION_REDEEMED";
    public static final String STATUS_SHARING_SESSION_AGREED = "STATUS_SHARING_SESSION_AGREED";
    public static final String STATUS_SHARING_SESSION_DECLINED = "STATUS_SHARING_SESSION_DECLINED";
    public static final String STATUS_SHARING_SESSION_CANCELLED = "STATUS_SHARING_SESSION_CANCELLED";
    public static final String STATUS_SHARING_SESSION_SIGN = "STATUS_SHARING_SESSION_SIGN";
    public static final String STATUS_SHARING_SESSION_SUCCESS = "STATUS_SHARING_SESSION_SUCCESS";
    public static final String STATUS_SHARING_SESSION_TIMEOUT = "STATUS_SHARING_SESSION_TIMEOUT";
    public static final String STATUS_SHARING_SESSION_ERROR = "STATUS_SHARING_SESSION_ERROR";

    /**
     * Unlike the status constants, these values drop the SHARING_DATA_ part of their names.
     */
    public static final String SHARING_DATA_TYPE_DEVICE_PIN = "DEVICE_PIN";

    public static final String SHARING_DATA_ROLE_OWNER = "ROLE_OWNER";
    public static final String SHARING_DATA_ROLE_FRIEND = "ROLE_FRIEND";

    public String sessionId = null;
    public String mailboxId = null;
    public KeyConfigurationData keyConfigurationData = null;
    public URI sharingURL = null;
    public String status = null;
    public String acceptedDigitalKeyId = null;
    public String sharingPassword = null;
    public String activationRequired = null;
    public String[] activationOptions = null;

    /**
     * Every field starts null.
     */
    public DigitalKeySharingSession() {}

    public String getSessionId() {
        return this.sessionId;
    }

    public String getMailboxId() {
        return this.mailboxId;
    }

    public KeyConfigurationData getKeyConfigurationData() {
        return this.keyConfigurationData;
    }

    public URI getSharingURL() {
        return this.sharingURL;
    }

    public String getStatus() {
        return this.status;
    }

    public String getAcceptedDigitalKeyId() {
        return this.acceptedDigitalKeyId;
    }

    public String getSharingPassword() {
        return this.sharingPassword;
    }

    public String getActivationRequired() {
        return this.activationRequired;
    }

    public String[] getActivationOptions() {
        return this.activationOptions;
    }

    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(sessionId);
        out.writeString(mailboxId);
        // A null keyConfigurationData is written as a null marker and read back as null.
        out.writeParcelable(keyConfigurationData, flags);
        // sharingURL crosses the Parcel as its toString() result, or as null when it is not set.
        out.writeString(sharingURL == null ? null : sharingURL.toString());
        out.writeString(status);
        out.writeString(acceptedDigitalKeyId);
        out.writeString(sharingPassword);
        out.writeString(activationRequired);
        // A null activationOptions array stays null after the round trip rather than becoming
        // empty.
        out.writeStringArray(activationOptions);
    }

    /**
     * Mirrors writeToParcel field by field in the same order, so any added field must be read at
     * the position where it is written.
     */
    public DigitalKeySharingSession(Parcel in) {
        sessionId = in.readString();
        mailboxId = in.readString();
        // KeyConfigurationData's class loader resolves the class name that writeParcelable stored.
        keyConfigurationData = in.readParcelable(KeyConfigurationData.class.getClassLoader());
        String url = in.readString();
        // A null string restores a null sharingURL; otherwise URI.create parses the text written
        // from toString and throws IllegalArgumentException if it doesn't parse.
        sharingURL = url == null ? null : URI.create(url);
        status = in.readString();
        acceptedDigitalKeyId = in.readString();
        sharingPassword = in.readString();
        activationRequired = in.readString();
        activationOptions = in.createStringArray();
    }

    /**
     * Android looks up this static CREATOR by name to rebuild sessions from a Parcel.
     */
    public static final Parcelable.Creator<DigitalKeySharingSession> CREATOR = new Parcelable.Creator<DigitalKeySharingSession>() {
        public DigitalKeySharingSession createFromParcel(Parcel in) {
            return new DigitalKeySharingSession(in);
        }

        public DigitalKeySharingSession[] newArray(int size) {
            return new DigitalKeySharingSession[size];
        }
    };
}
