package org.torderen.android.digitalkey;

import android.os.Bundle;

import androidx.appcompat.widget.z0_2;
import com.heytap.opluscarlink.CompanyInfoLoader;

import parsers.StatusListParser;

/**
 * Turns a framework reply bundle into a result of type T.
 */
@FunctionalInterface
public interface ResponseParser<T> {
    /**
     * These parser instances are shared. Each request picks the one for its method's reply, and
     * several methods reuse the ack, connection status and auth status parsers.
     */
    public static final CompanyInfoLoader ackParser = new CompanyInfoLoader(2);
    public static final androidx.room.i_2 keyInfoParser = new androidx.room.i_2(4);
    public static final androidx.room.j_2 remoteControlParser = new androidx.room.j_2(4);
    public static final StatusListParser statusListParser = new StatusListParser(1);
    public static final androidx.room.b_2 signatureParser = new androidx.room.b_2(3);
    public static final z0_2 connectionStatusParser = new z0_2(4);
    public static final androidx.room.c_2 authStatusParser = new androidx.room.c_2(2);
    public static final androidx.constraintlayout.motion.widget.a_2 resultParser = new androidx.constraintlayout.motion.widget.a_2();
    public static final androidx.viewpager.widget.b_2 vehicleProfileParser = new androidx.viewpager.widget.b_2();

    public abstract T parse(Bundle bundle);
}
