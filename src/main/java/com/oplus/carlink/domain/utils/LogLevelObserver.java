/*
 * Re-applies the shared log level whenever the observed content changes, passing along the fixed
 * version number set at construction.
 */
package com.oplus.carlink.domain.utils;

import android.database.ContentObserver;

public final class LogLevelObserver extends ContentObserver {
    public final int appVersion;

    public LogLevelObserver() {
        super(null);
        this.appVersion = 1701000;
    }

    @Override
    public final void onChange(boolean selfChange) {
        LogUtils2.applyLogLevel(this.appVersion);
    }
}
