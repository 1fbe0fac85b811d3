/*
 * Writes each received line to the Android debug log under the app prefix plus the stored tag; the
 * second argument goes unused.
 */
package com.oplus.carlink.domain.utils;

import android.util.Log;

import java.util.function.BiConsumer;

public final class LogLineConsumer implements BiConsumer {
    public final String tag;

    public LogLineConsumer(String tag) {
        this.tag = tag;
    }

    @Override
    public final void accept(Object line, Object isLast) {
        Log.d("CarLink.APP." + this.tag, (String) line);
    }
}
