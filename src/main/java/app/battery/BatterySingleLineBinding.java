/*
 * Binds a single-line card whose only effect is showing or hiding rootLayout from the view model's
 * loading flag. Changes to the view model or to the loading field set dirty bits and request a
 * rebind. executeBindings then reads the flag, re-registers the loading field and sets the
 * visibility.
 */
package app.battery;

import android.util.SparseIntArray;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;

import com.heytap.opluscarlink.R;
import com.oplus.anim.EffectiveAnimationView;

import app.car.state.CarStatusViewModel;

public final class BatterySingleLineBinding extends SingleLineBaseBinding {

    /**
     * Maps ids of views that have no bindings to slots 2 to 8.
     */
    public static final SparseIntArray idToIndex;

    /**
     * Bit 1 marks the view model, 2 the loading field, and 4 a full invalidation; mask 7 covers
     * all three.
     */
    public long dirtyFlags;

    static {
        idToIndex = new SparseIntArray();
        idToIndex.put(R.id.battery_life_title_tv, 2);
        idToIndex.put(R.id.total_multi_battery_life_tv, 3);
        idToIndex.put(R.id.total_multi_battery_life_km_tv, 4);
        idToIndex.put(R.id.charging_icon_tv, 5);
        idToIndex.put(R.id.battery_icon, 6);
        idToIndex.put(R.id.single_line_ele_tv, 7);
        idToIndex.put(R.id.charging_space_bottom, 8);
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        int visible = 0;
        CarStatusViewModel viewmodel = this.viewModel;
        if ((dirtyFlags & 7) != 0) {

            ObservableField<Boolean> loading = null;
            if (viewmodel != null) {
                loading = viewmodel.getLoading();
            }
            // Field id 1 ties later loading changes to onFieldChange case 1.
            updateRegistration(1, loading);
            // safeUnbox turns a null Boolean into false, so a missing view model or an unset flag
            // hides the layout.
            boolean viewModelLoadingGet = safeUnbox(loading != null ? loading.get() : null);
            if ((dirtyFlags & 7) != 0) {
                dirtyFlags |= viewModelLoadingGet ? 16 : 8;
            }
            // The layout takes no space while not loading.
            if (viewModelLoadingGet) {
                visible = View.VISIBLE;
            } else {
                visible = View.GONE;
            }
        }
        if ((dirtyFlags & 7) != 0) {
            this.rootLayout.setVisibility(visible);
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
            // Bit 4 falls within mask 7, so the next pass recomputes the visibility.
            this.dirtyFlags = 4;
        }
        requestRebind();
    }

    @Override
    protected final boolean onFieldChange(int localFieldId, Object valueReference, int index) {
        switch (localFieldId) {
            case 0:
                return onChangeViewModel((CarStatusViewModel) valueReference, index);
            case 1:
                return onChangeViewModelLoading((ObservableField<Boolean>) valueReference, index);
        }
        return false;
    }

    private boolean onChangeViewModel(CarStatusViewModel viewModel, int localFieldId) {
        // Property id 0 sets bit 1 and property id 2 sets bit 2, the loading bit; any other id
        // returns false.
        if (localFieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x1L;
            }
            return true;
        } else if (localFieldId == 2) {
            synchronized (this) {
                dirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeViewModelLoading(ObservableField<Boolean> viewModelLoading, int localFieldId) {
        if (localFieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    public final void setViewModel(CarStatusViewModel viewModel) {
        // Registers the view model at field 0 before storing it; bit 1 then makes the next pass
        // re-read loading.
        updateRegistration(0, viewModel);
        this.viewModel = viewModel;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    /**
     * Passes the animation view and root layout through to SingleLineBaseBinding unchanged.
     */
    public BatterySingleLineBinding(Object $component, View root, EffectiveAnimationView batteryIcon, ConstraintLayout rootLayout) {
        super($component, root, batteryIcon, rootLayout);
    }
}
