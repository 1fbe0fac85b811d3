// Stand-in for the vendor animation library's default network-cache provider: it hands the
// animation network cache (network.NetworkAnimCache) the context whose cache dir it writes to.
package com.oplus.anim;

import android.content.Context;

import network.AnimationContext;

public class DefaultAnimationContext implements AnimationContext {
    public final Context context;

    public DefaultAnimationContext(Context context) {
        this.context = context.getApplicationContext();
    }
}
