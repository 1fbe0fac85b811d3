/*
 * Abstract binding for the single-line fuel card that holds its root ConstraintLayout and the card
 * itself as a ViewGroup. Its static inflate returns a MultiLineOilBinding for the inflated layout.
 */
package app.battery;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import app.car.state.CarStatusViewModel;

public abstract class RootLayoutBinding extends ViewDataBinding {

    public static final int DEFAULT_VALUE;

    public final ConstraintLayout rootLayout;

    /** The whole card, whose children CarInfoWidget animates in. */
    public final ViewGroup contentLayout;

    static {
        DEFAULT_VALUE = 0;
    }

    /**
     * Reserves one observed-field slot. The root must be a ViewGroup, or the cast throws
     * ClassCastException.
     */
    public RootLayoutBinding(Object $component, View root, ConstraintLayout rootLayout) {
        super($component, root, 1);
        this.rootLayout = rootLayout;
        this.contentLayout = (ViewGroup) root;
    }

    public abstract void setViewModel(CarStatusViewModel viewModel);

    /** Inflates the single-line fuel card (oil_single_batarylife_widget). */
    public static RootLayoutBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflates without attaching so that parent layout params apply, then adds the view only
        // when asked and a parent exists.
        View root = inflater.inflate(com.heytap.opluscarlink.R.layout.oil_single_batarylife_widget, parent, false);
        if (attachToParent && parent != null) {
            parent.addView(root);
        }
        return new MultiLineOilBinding(null, root, (ConstraintLayout) root);
    }

}
