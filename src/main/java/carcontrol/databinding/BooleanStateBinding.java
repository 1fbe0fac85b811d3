/*
 * Abstract binding with one nullable Boolean layout variable, mState, which subclasses apply
 * through setState.
 */
package carcontrol.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

public abstract class BooleanStateBinding extends ViewDataBinding {

    public Boolean mState;

    public BooleanStateBinding(Object obj, View view, int i) {
        super(obj, view, i);
    }

    public abstract void setState(Boolean bool);
}
