package z;

/**
 * The colour helpers' shared scratch array under its shrunk name: isLightColor (androidx/core/util/Colors.kt)
 * keeps its XYZ result here, one array per thread.
 */
public final class a_2 {
    public static final ThreadLocal<double[]> a = new ThreadLocal<>();
}
