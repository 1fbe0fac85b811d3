/*
 * Binds the single-line fuel card created by RootLayoutBinding.inflate, but writes nothing into
 * its views. executeBindings only clears dirtyFlags. setViewModel returns without storing or
 * registering the view model.
 */
package app.battery;

import android.util.SparseIntArray;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.heytap.opluscarlink.R;

import app.car.state.CarStatusViewModel;

public final class MultiLineOilBinding extends RootLayoutBinding {

    /**
     * Lists the layout's ids at slots 1 to 7; the constructor passes its views through without
     * consulting it.
     */
    public static final SparseIntArray idToIndex;

    /**
     * Bit 1 marks a view-model change and bit 2 a full invalidation; the next executeBindings
     * discards both.
     */
    public long dirtyFlags;

    static {
        idToIndex = new SparseIntArray();
        idToIndex.put(R.id.battery_life_title_tv, 1);
        idToIndex.put(R.id.total_multi_battery_life_tv, 2);
        idToIndex.put(R.id.total_multi_battery_life_km_tv, 3);
        idToIndex.put(R.id.multi_line_oil_icon, 4);
        idToIndex.put(R.id.oil_icon_tv, 5);
        idToIndex.put(R.id.charging_icon, 6);
        idToIndex.put(R.id.single_line_ele_tv, 7);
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
     * Property id 0 sets bit 1; other ids return false, which signals no change.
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

    @Override
    public final void setViewModel(CarStatusViewModel viewModel) {
    }

    /**
     * rootLayout is passed through; RootLayoutBinding.inflate supplies the inflated root as both
     * root and rootLayout.
     */
    public MultiLineOilBinding(Object $component, View root, ConstraintLayout singleNewElectricBattery) {
        super($component, root, singleNewElectricBattery);
    }
}
