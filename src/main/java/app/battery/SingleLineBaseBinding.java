package app.battery;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.oplus.anim.EffectiveAnimationView;

import app.car.state.CarStatusViewModel;

/**
 * Holds the battery icon and root layout of the single-line battery layout. Two observed fields:
 * the view model at local field id 0 and its loading field at 1, as BatterySingleLineBinding uses.
 */
public abstract class SingleLineBaseBinding extends ViewDataBinding {

    public CarStatusViewModel viewModel;

    public final EffectiveAnimationView batteryIcon;

    public final ConstraintLayout rootLayout;

    /** The whole card, whose children CarInfoWidget animates in. */
    public final ViewGroup contentLayout;

    public SingleLineBaseBinding(Object $component, View root, EffectiveAnimationView batteryIcon, ConstraintLayout rootLayout) {
        super($component, root, 2);
        this.batteryIcon = batteryIcon;
        this.rootLayout = rootLayout;
        this.contentLayout = (ViewGroup) root;
    }

    public abstract void setViewModel(CarStatusViewModel viewModel);

    /** Inflates the electric single-line card (ele_single_batarylife_widget); slot 1 is the charging row. */
    public static SingleLineBaseBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(com.heytap.opluscarlink.R.layout.ele_single_batarylife_widget, parent, false);
        if (attachToParent && parent != null) {
            parent.addView(root);
        }
        Object[] views = mapBindings(null, root, 9, null, BatterySingleLineBinding.idToIndex);
        return new BatterySingleLineBinding(null, root, (EffectiveAnimationView) views[6], (ConstraintLayout) views[1]);
    }
}
