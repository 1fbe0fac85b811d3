/*
 * Holds the UA on/off status with a bypass duration. UaEnableRequest sends it, and
 * statusListParser builds it from replies.
 */
package org.torderen.android.digitalkey;

public final class UaData {
    public final int mBypassDuration;
    public final boolean mStatus;

    /**
     * The arguments come in the order duration, then status.
     */
    public UaData(int i, boolean z) {
        this.mStatus = z;
        this.mBypassDuration = i;
    }

    @Override
    public final String toString() {
        // For example, UaData(30, true) prints as UAData{mStatus=true, mBypassDuration=30}.
        StringBuilder sb = new StringBuilder("UAData{mStatus=");
        sb.append(this.mStatus);
        sb.append(", mBypassDuration=");
        return sb.append(this.mBypassDuration).append('}').toString();
    }
}
