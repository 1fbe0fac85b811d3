/*
 * Routes each logging method through one shared static threshold, logLevel, which the static
 * initializer sets by calling applyLogLevel and which LogLevelObserver resets on content changes.
 * applyLogLevel reads three boolean system properties through reflection in isAssertPanic, and
 * picks VERBOSE when any of them is true and INFO otherwise. Each logging method compares logLevel
 * against its own level, builds the tag from the app prefix, and in many cases prepends the
 * current thread name in parentheses. logDebugLong splits long text into 2000-character pieces
 * handed to a LogLineConsumer. The remaining methods are aliases that delegate to these core
 * calls.
 */
package com.oplus.carlink.domain.utils;

import android.util.Log;

import java.lang.reflect.Method;
import java.util.function.BiConsumer;

public final class LogUtils2 {
    /**
     * Lowest android.util.Log priority that gets written: a call logs only when its own level is
     * at or above this value, so the INFO default drops debug and verbose output.
     */
    public static int logLevel;

    static {
        // Runs on first use of the class, so logLevel is set before any logging method checks it;
        // the 0 only appears in the warning line.
        applyLogLevel(0);
    }

    public static void logDebug(String msg) {
        // Unlike the tagged overload, this uses the bare prefix as its tag and adds no thread
        // name.
        if (logLevel <= Log.DEBUG) {
            Log.d("CarLink.APP.", msg);
        }
    }

    public static void logDebugLong(String tag, String msg) {
        if (logLevel <= Log.DEBUG) {
            // The thread name is prepended before the length is measured, so it counts toward the
            // first piece's 2000 characters.
            String str = "(" + Thread.currentThread().getName() + ")" + msg;
            int max = 2000;
            BiConsumer biConsumer = new LogLineConsumer(tag);
            int length = str.length();
            // Only text longer than 2000 characters is split; text of exactly 2000 goes out as a
            // single line flagged as last.
            if (length > 2000) {
                int i = 0;
                while (true) {
                    // Example: a 4500-character string yields the pieces [0,2000), [2000,4000) and
                    // [4000,4500). Only the third is flagged last, and min reaching length ends
                    // the loop.
                    int min = Math.min(i + max, length);
                    biConsumer.accept(str.substring(i, min), Boolean.valueOf(min == length));
                    if (min >= length) {
                        break;
                    } else {
                        i = min;
                    }
                }
            } else {
                biConsumer.accept(str, Boolean.TRUE);
            }
        }
    }

    public static void logDebugWithThrowable(String tag, String msg, Throwable th) {
        if (logLevel <= Log.DEBUG) {
            Log.d("CarLink.APP.".concat(tag), msg, th);
        }
    }

    public static void logError(String msg) {
        if (logLevel <= Log.ERROR) {
            Log.e("CarLink.APP.", msg);
        }
    }

    public static void logErrorWithTag(String tag, String msg) {
        if (logLevel <= Log.ERROR) {
            Log.e("CarLink.APP.".concat(tag), "(" + Thread.currentThread().getName() + ")" + msg);
        }
    }

    public static void logErrorWithThrowable(String tag, String msg, Throwable th) {
        if (logLevel <= Log.ERROR) {
            Log.e("CarLink.APP.".concat(tag), msg, th);
        }
    }

    public static void logException(Throwable th) {
        if (logLevel <= Log.ERROR) {
            Log.e("CarLink.APP.", "RkeSdkProcessor", th);
        }
    }

    public static void logInfo(String tag, String msg) {
        if (logLevel <= Log.INFO) {
            Log.i("CarLink.APP.".concat(tag), "(" + Thread.currentThread().getName() + ")" + msg);
        }
    }

    // True when any of the assert-panic or always-on system properties is set.
    private static boolean isAssertPanic() {
        try {
            // android.os.SystemProperties is reached by reflection, and each getBoolean call
            // passes false as the default for an unset property.
            Class<?> cls = Class.forName("android.os.SystemProperties");
            Class[] param = new Class[2];
            param[0] = String.class;
            param[1] = Boolean.TYPE;
            Method mthodsMethod = cls.getDeclaredMethod("getBoolean", param);
            Object[] objectArr = new Object[2];
            objectArr[0] = "persist.sys.assert.panic";
            objectArr[1] = Boolean.FALSE;
            Object result = mthodsMethod.invoke(null, objectArr);
            Object result2 = mthodsMethod.invoke(null, "persist.sys.alwayson.enable", Boolean.FALSE);
            Object result3 = mthodsMethod.invoke(null, "persist.sys.alwayson.switch", Boolean.FALSE);
            boolean resultBoolean = false;
            // A null result from invoke is treated as false.
            boolean resultBoolean2 = result != null ? ((Boolean) result).booleanValue() : false;
            boolean resultBoolean3 = result2 != null ? ((Boolean) result2).booleanValue() : false;

            if (result3 != null) {
                resultBoolean = ((Boolean) result3).booleanValue();
            }

            if (resultBoolean2 || resultBoolean3 || resultBoolean) {
                return true;
            }

            return false;
        } catch (Exception e) {
            Log.e("CarLink.APP.", "isAssertPanic(): ", e);
            return false;
        }
    }

    /**
     * appVersion is only echoed in the warning line; the chosen level depends solely on
     * isAssertPanic. The warning itself is written regardless of logLevel.
     */
    public static void applyLogLevel(int appVersion) {
        Log.w("CarLink.APP.LogUtils", "application version = " + appVersion + "; test_env = false");
        // The INFO default keeps info, warn and error lines. If any of the properties is set, the
        // level drops to VERBOSE so that every level is written.
        int logLevel = Log.INFO;
        boolean isAssertPanic = isAssertPanic();
        if (isAssertPanic) {
            logLevel = Log.VERBOSE;
        }
        LogUtils2.logLevel = logLevel;
    }

    public static void logVerbose(String tag, String msg) {
        if (logLevel <= Log.VERBOSE) {
            Log.v("CarLink.APP.".concat(tag), "(" + Thread.currentThread().getName() + ")" + msg);
        }
    }

    public static void logWarning(String tag, String msg) {
        if (logLevel <= Log.WARN) {
            Log.w("CarLink.APP.".concat(tag), "(" + Thread.currentThread().getName() + ")" + msg);
        }
    }

    public static void logDebug(String tag, String msg) {
        if (logLevel <= Log.DEBUG) {
            Log.d("CarLink.APP.".concat(tag), "(" + Thread.currentThread().getName() + ")" + msg);
        }
    }

    public static void logDebug(String tag, String msg, Throwable th) {
        logDebugWithThrowable(tag, msg, th);
    }

    /**
     * Writes the message in chunks first, then again with the throwable only when one is given, so
     * a non-null throwable logs the message twice.
     */
    public static void logDebugLong(String tag, String msg, Throwable th) {
        logDebugLong(tag, msg);
        if (th != null) {
            logDebugWithThrowable(tag, msg, th);
        }
    }

    public static void logError(String tag, String msg) {
        logErrorWithTag(tag, msg);
    }

    public static void logError(String tag, String msg, Throwable th) {
        logErrorWithThrowable(tag, msg, th);
    }

    public static void logErrorWithTag(String tag, String msg, Throwable th) {
        logErrorWithThrowable(tag, msg, th);
    }

    public static void logException(String tag, String msg, Throwable th) {
        logErrorWithThrowable(tag, msg, th);
    }

    public static void logInfo(String tag, String msg, Throwable th) {
        if (logLevel <= Log.INFO) {
            Log.i("CarLink.APP.".concat(tag), "(" + Thread.currentThread().getName() + ")" + msg, th);
        }
    }

    public static void logWarning(String tag, String msg, Throwable th) {
        if (logLevel <= Log.WARN) {
            Log.w("CarLink.APP.".concat(tag), "(" + Thread.currentThread().getName() + ")" + msg, th);
        }
    }

    // Bluetooth-key lines carry the company and key ids so one key can be followed through the log.
    public static void logKey(String tag, Object companyId, Object keyId, String msg) {
        logInfo(tag, "[" + companyId + "][" + keyId + "] " + msg);
    }

    // Short names used across the code for the same levels.
    public static void v(String tag, String msg) {
        logVerbose(tag, msg);
    }

    public static void d(String tag, String msg) {
        logDebug(tag, msg);
    }

    public static void i(String tag, String msg) {
        logInfo(tag, msg);
    }

    public static void w(String tag, String msg) {
        logWarning(tag, msg);
    }

    public static void w(String tag, String msg, Throwable th) {
        logWarning(tag, msg, th);
    }

    public static void e(String msg) {
        logError(msg);
    }

    public static void e(String tag, String msg) {
        logErrorWithTag(tag, msg);
    }

    public static void e(String tag, String msg, Throwable th) {
        logErrorWithThrowable(tag, msg, th);
    }

    public static void verbose(String tag, String msg) {
        logVerbose(tag, msg);
    }

    public static void debug(String tag, String msg) {
        logDebug(tag, msg);
    }

    public static void debugLong(String tag, String msg) {
        logDebugLong(tag, msg);
    }

    public static void info(String tag, String msg) {
        logInfo(tag, msg);
    }

    public static void warn(String tag, String msg) {
        logWarning(tag, msg);
    }

    public static void warn(String tag, String msg, Throwable th) {
        logWarning(tag, msg, th);
    }

    public static void error(String tag, String msg) {
        logErrorWithTag(tag, msg);
    }

    public static void error(String tag, String msg, Throwable th) {
        logErrorWithThrowable(tag, msg, th);
    }

    public static void exception(String tag, Throwable th) {
        // Uses the throwable's string form as the message; a null throwable gives the text "null".
        logErrorWithThrowable(tag, String.valueOf(th), th);
    }

    public static void log(String msg) {
        logDebug(msg);
    }

    public static void log(String tag, String msg) {
        logDebug(tag, msg);
    }

    public static void logD(String tag, String msg) {
        logDebug(tag, msg);
    }

    public static void logE(String tag, String msg) {
        logErrorWithTag(tag, msg);
    }

    public static void logDebugInfo(String tag, String msg) {
        logDebug(tag, msg);
    }

    public static void logDebugWithTag(String tag, String msg) {
        logDebug(tag, msg);
    }

    public static void logWithTag(String tag, String msg) {
        logInfo(tag, msg);
    }

    /**
     * No splitting happens here; the message goes out as one info line, however long.
     */
    public static void logInfoLong(String tag, String msg) {
        logInfo(tag, msg);
    }

    /**
     * Writes one error line with no splitting.
     */
    public static void logErrorLong(String tag, String msg) {
        logErrorWithTag(tag, msg);
    }
}
