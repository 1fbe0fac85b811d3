package androidx.core.util;

/**
 * The colour helpers' shared scratch array: isLightColor (androidx/core/util/Colors.kt) keeps its XYZ
 * result here, one array per thread.
 */
public final class ColorScratch {
    public static final ThreadLocal<double[]> TEMP_ARRAY = new ThreadLocal<>();
}
