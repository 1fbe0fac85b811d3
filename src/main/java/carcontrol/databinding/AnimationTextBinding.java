/*
 * Binds a layout whose root is a RelativeLayout holding an animation view and a text view; both
 * children must exist, but only the root is kept.
 */
package carcontrol.databinding;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.heytap.opluscarlink.R;
import com.oplus.anim.EffectiveAnimationView;


public final class AnimationTextBinding {

    public final RelativeLayout root;

    public AnimationTextBinding(RelativeLayout relativeLayout) {
        this.root = relativeLayout;
    }

    public static AnimationTextBinding bind(View view) {
        // missingId names the first required child found absent: the animation view, or the text
        // view once the first check passes.
        int missingId = R.id.animationView;
        EffectiveAnimationView effectiveAnimationView = (EffectiveAnimationView) view.findViewById(R.id.animationView);
        if (effectiveAnimationView != null) {
            // Throws ClassCastException if the root is not a RelativeLayout.
            RelativeLayout relativeLayout = (RelativeLayout) view;
            TextView textView = (TextView) view.findViewById(R.id.textView);
            if (textView != null) {
                return new AnimationTextBinding(relativeLayout);
            }
            missingId = R.id.textView;
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(missingId)));
    }
}
