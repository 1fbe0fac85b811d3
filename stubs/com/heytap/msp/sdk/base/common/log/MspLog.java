// Stand-in for the MSP base SDK's logger (com.heytap.msp.sdk.base.common.log.MspLog): writes to
// android.util.Log under "MSP.<tag>". Debug lines, and the lazy LogInfoCallBack texts, are written only
// while debug logging is on (init() reads it from the "MspLog" log level).
package com.heytap.msp.sdk.base.common.log;

import android.util.Log;

public final class MspLog {
    private static volatile boolean debug = Log.isLoggable("MspLog", Log.DEBUG);

    /** A log text built only when it is written. */
    public interface LogInfoCallBack {
        String toLogStr();
    }

    private MspLog() {
    }

    public static void init() {
        debug = Log.isLoggable("MspLog", Log.DEBUG);
    }

    public static boolean getDebug() {
        return debug;
    }

    public static void setDebug(boolean on) {
        debug = on;
    }

    private static String tag(String tag) {
        return "MSP." + tag;
    }

    public static void d(String tag, String msg) {
        if (debug) {
            Log.d(tag(tag), String.valueOf(msg));
        }
    }

    public static void d(String tag, LogInfoCallBack info) {
        if (debug && info != null) {
            Log.d(tag(tag), String.valueOf(info.toLogStr()));
        }
    }

    public static void iIgnore(String tag, String msg) {
        Log.i(tag(tag), String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag(tag), String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag(tag), String.valueOf(msg));
    }

    public static void e(String tag, Throwable t) {
        Log.e(tag(tag), String.valueOf(t), t);
    }

    public static void e(String tag, String msg, Throwable t) {
        Log.e(tag(tag), String.valueOf(msg), t);
    }

    public static void e(Throwable t) {
        Log.e(tag("MspLog"), String.valueOf(t), t);
    }
}
