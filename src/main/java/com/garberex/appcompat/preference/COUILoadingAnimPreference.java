/*
 * A preference row that plays an animation whose repeat mode, animation resource and auto-start
 * flag come from XML attributes. The constructor reads the attributes once, and each bind finds
 * the animation view in the row, applies repeat and resource, and may start playback. Auto-start
 * fires only once per instance, because the first bind that uses it clears it.
 */
package com.garberex.appcompat.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.preference.PreferenceViewHolder;

import com.heytap.opluscarlink.R;
import com.oplus.anim.EffectiveAnimationView;

public class COUILoadingAnimPreference extends COUIPreference {
    public final int animationRes;
    public final boolean repeatAnimation;
    public EffectiveAnimationView animationView;
    public boolean autoPlay;

    public COUILoadingAnimPreference(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, null);
    }

    @Override
    public final void onBindViewHolder(PreferenceViewHolder preferenceViewHolder) {
        super.onBindViewHolder(preferenceViewHolder);
        // The cast assumes the row layout holds a view with this id of this type; the reference is
        // replaced on every bind because rows can be rebound to new views.
        EffectiveAnimationView effectiveAnimationView = (EffectiveAnimationView) preferenceViewHolder.findViewById(R.id.coui_anim_view);
        this.animationView = effectiveAnimationView;
        // -1 repeats the animation indefinitely, 0 plays it once
        effectiveAnimationView.setRepeatCount(this.repeatAnimation ? -1 : 0);
        // getResourceId returns the default 0 when the attribute is absent, so in that case no
        // animation is set.
        if (this.animationRes != 0) {
            this.animationView.setAnimation(this.animationRes);
        }
        if (this.autoPlay) {
            // The flag is cleared before playing, so a later rebind of the same preference does
            // not restart playback.
            this.autoPlay = false;
            this.animationView.playAnimation();
        }
    }

    public COUILoadingAnimPreference(Context context, AttributeSet attributeSet, Object o) {
        super(context, attributeSet, R.attr.couiLoadingAnimPreferenceStyle, R.style.Preference_COUI_COUILoadingAnimPreference);
        // Indices 0 to 2 are positions in the COUILoadingAnimPreference styleable array, with
        // false or 0 used when an attribute is missing; the array is recycled once all three are
        // read.
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(attributeSet, R.styleable.COUILoadingAnimPreference, R.attr.couiLoadingAnimPreferenceStyle, R.style.Preference_COUI_COUILoadingAnimPreference);
        this.repeatAnimation = obtainStyledAttributes.getBoolean(1, false);
        this.animationRes = obtainStyledAttributes.getResourceId(2, 0);
        this.autoPlay = obtainStyledAttributes.getBoolean(0, false);
        obtainStyledAttributes.recycle();
    }
}
