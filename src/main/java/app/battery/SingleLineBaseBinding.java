package app.battery;

import android.view.View;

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

    public SingleLineBaseBinding(Object $component, View root, EffectiveAnimationView batteryIcon, ConstraintLayout rootLayout) {
        super($component, root, 2);
        this.batteryIcon = batteryIcon;
        this.rootLayout = rootLayout;
    }

    public abstract void setViewModel(CarStatusViewModel viewModel);
}
