package app.battery;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import app.car.state.CarStatusViewModel;

public abstract class RootLayoutBinding extends ViewDataBinding {

    public static final int DEFAULT_VALUE;

    public final ConstraintLayout rootLayout;

    static {
        DEFAULT_VALUE = 0;
    }

    public RootLayoutBinding(Object $component, View root, ConstraintLayout rootLayout) {
        // One observed field, the view model at local field id 0, as used by MultiLineOilBinding.
        super($component, root, 1);
        this.rootLayout = rootLayout;
    }

    public abstract void setViewModel(CarStatusViewModel viewModel);

}
