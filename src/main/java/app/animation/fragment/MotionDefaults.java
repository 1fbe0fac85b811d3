/*
 * Creates one shared p0.b_2 at class load and exposes it as a constant.
 */
package app.animation.fragment;

import android.view.animation.DecelerateInterpolator;

public final class MotionDefaults {
    // 缓动
    public static final p0.b_2 defaultEasing;

    static {
        // 其余实例创建后即丢弃，只保留 defaultEasing
        new com.garberex.appcompat.animation.e_2();
        // A static final field must be assigned exactly once here.
        defaultEasing = new p0.b_2();
        new p0.a_2();
        new p0.c_2();
        // 减速缓动
        new DecelerateInterpolator();
    }

}
