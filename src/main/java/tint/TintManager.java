/*
 * Holds one manager per Context, with a weak reference to that context and a sparse array of color
 * state lists that is assigned later. The static LinkedHashMap is created in access order, so
 * iterating it goes from the least to the most recently used entry.
 */
package tint;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.util.SparseArray;

import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;
import java.util.WeakHashMap;

public final class TintManager {
    /**
     * Entries disappear once their Context is no longer otherwise reachable. contextRef is weak
     * too, so a cached manager does not keep its own key alive.
     */
    public static final WeakHashMap<Context, TintManager> cache = new WeakHashMap<>();
    private static final PorterDuff.Mode DEFAULT_TINT_MODE = PorterDuff.Mode.SRC_IN;
    private static final LinkedHashMap<Object, Object> sStateListTintCache = new LinkedHashMap<>(0, 0.75F, true);
    public final WeakReference<Context> contextRef;
    public SparseArray<ColorStateList> colorStates;

    public TintManager(Context context) {
        this.contextRef = new WeakReference<>(context);
    }
}
