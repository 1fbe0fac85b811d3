package theme;

// Styleable attribute resource IDs.
public final class ThemeAttributes {
    /**
     * Entries are in ascending order, and readers index them by position.
     */
    public static final int[] resourceIds = {2130969340, 2130969369, 2130969370, 2130969371};
}
