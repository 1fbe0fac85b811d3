/*
 * Abstract binding base that only passes its component, root and observed-field count on to
 * ViewDataBinding.
 */
package app.battery;

import android.view.View;

import androidx.databinding.ViewDataBinding;

public abstract class BaseLayoutBinding extends ViewDataBinding {

    public BaseLayoutBinding(Object $component, View root, int localFieldCount) {
        super($component, root, localFieldCount);
    }

}
