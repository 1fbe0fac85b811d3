/*
 * Binds a car icon layout but binds no values: executeBindings only clears dirtyFlags. The
 * constructor collects the root, top-space and icon views, tags the root with this binding and
 * requests a first pass.
 */
package app.battery;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.Space;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.heytap.opluscarlink.R;

import app.car.state.CarStatusViewModel;

public final class CarIconBinding extends BaseLayoutBinding {

    public static final SparseIntArray idToIndex;

    /**
     * Starting at -1 sets every bit, so hasPendingBindings is true until the first
     * executeBindings.
     */
    public long dirtyFlags = -1L;

    static {
        idToIndex = new SparseIntArray();
        idToIndex.put(R.id.space_top, 1);
        idToIndex.put(R.id.car_icon, 2);
    }

    @Override
    public final void executeBindings() {
        synchronized (this) {
            this.dirtyFlags = 0;
        }
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (this.dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 2;
        }
        requestRebind();
    }

    @Override
    protected final boolean onFieldChange(int localFieldId, Object valueReference, int index) {
        switch (localFieldId) {
            case 0:
                return onChangeViewModel((CarStatusViewModel) valueReference, index);
        }
        return false;
    }

    /**
     * Only property id 0 sets bit 1, and the next pass clears that flag without writing any view.
     */
    private boolean onChangeViewModel(CarStatusViewModel viewModel, int localFieldId) {
        if (localFieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    public CarIconBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 1);
        // Three slots: index 0 is the root ConstraintLayout, 1 the top space and 2 the icon, as
        // set in idToIndex.
        Object[] bindings = mapBindings(bindingComponent, root, 3, null, idToIndex);
        ImageView carIcon = (ImageView) bindings[2];
        Space spaceTop = (Space) bindings[1];
        ((ConstraintLayout) bindings[0]).setTag(null);
        // Storing the binding in the root's dataBinding tag lets it be looked up from the view.
        root.setTag(R.id.dataBinding, this);
        invalidateAll();
    }
}
