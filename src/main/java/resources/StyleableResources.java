/*
 * Holds two public constant arrays of attribute resource IDs, one of two and one of seven entries.
 */
package resources;

// Styleable attribute resource IDs.
public final class StyleableResources {
    public static final int[] extraAttrs = {2130969962, 2130970435};
    public static final int[] styleableAttrs = new int[]{16842931, 2130969975, 2130969976, 2130969977, 2130970026, 2130970040, 2130970041};
}
