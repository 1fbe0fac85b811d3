/*
 * Abstract binding for the multi-line fuel card, holding its text views, its root and the observed
 * view model. Its static inflate builds the concrete BatteryMultiLineBinding. Subclasses implement
 * setViewModel and write the view model's values into these views when bindings execute.
 */
package app.battery;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import app.car.state.CarStatusViewModel;

public abstract class BatteryBaseBinding extends ViewDataBinding {

    public static final int DEFAULT_VALUE;

    /**
     * Read by the subclass's executeBindings and assigned through setViewModel, which also
     * registers it for change callbacks.
     */
    public CarStatusViewModel viewModel;

    public final TextView labelView;

    public final TextView secondValueView;

    public final ConstraintLayout rootLayout;

    /** The whole card, whose children CarInfoWidget animates in. */
    public final ViewGroup contentLayout;

    public final TextView unitView;
    public final TextView valueView;

    public final TextView thirdLabelView;
    public final TextView thirdValueView;

    static {
        DEFAULT_VALUE = 0;
    }

    /**
     * Reserves 4 observed-field slots, which the subclass uses for the view model and its three
     * observable fields. The root must be a ViewGroup, or the contentLayout cast throws
     * ClassCastException.
     */
    public BatteryBaseBinding(Object $component, View root, TextView battery_life_title_tv, TextView battery_life_value_tv, TextView battery_life_unit_tv, TextView second_battery_life_tv, ConstraintLayout rootLayout, TextView thirdLabelView, TextView thirdValueView) {
        super($component, root, 4);
        this.labelView = battery_life_title_tv;
        this.valueView = battery_life_value_tv;
        this.unitView = battery_life_unit_tv;
        this.secondValueView = second_battery_life_tv;
        this.rootLayout = rootLayout;
        this.thirdLabelView = thirdLabelView;
        this.thirdValueView = thirdValueView;
        this.contentLayout = (ViewGroup) root;
    }

    public abstract void setViewModel(CarStatusViewModel carStatusViewModel);

    /**
     * Inflates the multi-line fuel card (oil_multi_batarylife_widget); the bound texts are slots 1 to 6
     * (binding_1..binding_6): label, value, unit, second value, third label, third value.
     */
    public static BatteryBaseBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating without attaching still lets the parent supply layout params; the view is
        // added by hand only when asked and a parent exists.
        View root = inflater.inflate(com.heytap.opluscarlink.R.layout.oil_multi_batarylife_widget, parent, false);
        if (attachToParent && parent != null) {
            parent.addView(root);
        }
        // 11 slots is one more than the highest index, 10, in BatteryMultiLineBinding.idToIndex.
        Object[] views = mapBindings(null, root, 11, null, BatteryMultiLineBinding.idToIndex);
        // The root view serves as both root and rootLayout, so the layout's top element must be a
        // ConstraintLayout.
        return new BatteryMultiLineBinding(null, root, (TextView) views[1], (TextView) views[2], (TextView) views[3],
                (TextView) views[4], (ConstraintLayout) root, (TextView) views[5], (TextView) views[6]);
    }

}
