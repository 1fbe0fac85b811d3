/*
 * Static helpers: integer hash arithmetic, a null check that throws ClassCastException for any
 * non-null value, and append-then-log on a builder.
 */
package androidx.room;

import com.platform.usercenter.common.util.AcLogUtil;

public final class SharedHelpers {
    public static int hashWithOffset(String text, int offset, int factor) {
        // Int arithmetic wraps on overflow; for example "a".hashCode() is 97, so
        // hashWithOffset("a", 1, 31) gives (97 + 1) * 31 = 3038.
        return (text.hashCode() + offset) * factor;
    }

    // Fails for any non-null value.
    public static void requireNull(Object value) {
        if (value != null) {
            throw new ClassCastException();
        }
    }

    public static void appendAndLog(StringBuilder builder, String suffix, String tag) {
        builder.append(suffix);
        AcLogUtil.i(tag, builder.toString());
    }
}
