/*
 * Abstract base that only forwards its constructor arguments to ViewDataBinding; it declares no
 * fields.
 */
package carcontrol.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

public abstract class ViewPagerBindingBase extends ViewDataBinding {
    public ViewPagerBindingBase(Object obj, View view, int i) {
        super(obj, view, i);
    }
}
