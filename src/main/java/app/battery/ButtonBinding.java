/*
 * Inflates item_mini_control_button and looks up its child views by id once into final fields; it
 * binds no data, so each ViewDataBinding hook below is a no-op or reports nothing pending.
 */
package app.battery;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.heytap.opluscarlink.R;
import com.oplus.anim.EffectiveAnimationView;

/**
 * The mini app's control button (item_mini_control_button): the pressable content, the
 * instruction name, the background and icon animations and the two loading indicators (normal
 * and charging).
 */
public class ButtonBinding extends ViewDataBinding {

    public final ConstraintLayout contentLayout;
    public final TextView nameText;
    public final EffectiveAnimationView twinkleView;
    public final EffectiveAnimationView iconAnimationView;
    public final ProgressBar loadingView;
    public final ProgressBar chargingLoadingView;

    private ButtonBinding(View root) {
        // No binding component and zero observed fields, which is why onFieldChange never has a
        // field id to handle.
        super(null, root, 0);
        contentLayout = root.findViewById(R.id.mini_button_content);
        nameText = root.findViewById(R.id.mini_button_name);
        twinkleView = root.findViewById(R.id.mini_button_bg_anim);
        iconAnimationView = root.findViewById(R.id.mini_button_icon_anim);
        loadingView = root.findViewById(R.id.mini_button_loading);
        chargingLoadingView = root.findViewById(R.id.mini_button_loading_charging);
    }

    public static ButtonBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The root is inflated with attach false so this method can return the item root itself;
        // it is added by hand only when attachToParent is true and parent is non-null, so a null
        // parent leaves it detached.
        View root = inflater.inflate(R.layout.item_mini_control_button, parent, false);
        if (attachToParent && parent != null) {
            parent.addView(root);
        }
        return new ButtonBinding(root);
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    public boolean hasPendingBindings() {
        // With no bound expressions there is never anything to execute, so this stays false and
        // executeBindings stays empty.
        return false;
    }

    @Override
    protected void executeBindings() {
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
