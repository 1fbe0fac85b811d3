package androidx.room;

import com.platform.usercenter.common.util.AcLogUtil;

public final class g_2 {
    /**
     * int arithmetic wraps silently on overflow.
     */
    public static int a(String text, int offset, int factor) {
        return (text.hashCode() + offset) * factor;
    }

    // Fails for any non-null value.
    public static void b(Object value) {
        if (value != null) {
            throw new ClassCastException();
        }
    }

    public static void c(StringBuilder builder, String suffix, String tag) {
        // The caller's builder is changed, and the logged text includes the suffix.
        builder.append(suffix);
        AcLogUtil.i(tag, builder.toString());
    }
}
