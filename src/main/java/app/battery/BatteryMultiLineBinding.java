/*
 * Copies three integer fields of CarStatusViewModel into text views as strings for the multi-line
 * fuel card. Change callbacks and setViewModel set bits in dirtyFlags and request a rebind.
 * executeBindings then takes and clears those bits and refreshes only the views whose mask
 * matches. Each bound ObservableField is re-registered on every pass, so later changes keep
 * reaching onFieldChange.
 */
package app.battery;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ObservableField;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.heytap.opluscarlink.R;

import app.car.state.CarStatusViewModel;

public final class BatteryMultiLineBinding extends BatteryBaseBinding {

    /**
     * Maps ids of views that have no bindings to slots 7 to 10, so mapBindings can also collect
     * them.
     */
    public static final SparseIntArray idToIndex;

    /**
     * Bit 1 marks the view model, 2 maxProgress, 4 marginTop, 8 progress, and 16 a full
     * invalidation.
     */
    public long dirtyFlags;

    static {
        idToIndex = new SparseIntArray();
        idToIndex.put(R.id.battery_life_title_tv, 7);
        idToIndex.put(R.id.multi_line_oil_icon, 8);
        idToIndex.put(R.id.charging_icon, 9);
        idToIndex.put(R.id.multi_line_v, 10);
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags;
        // Snapshot and reset under the lock, so a change that arrives mid-pass sets fresh bits for
        // the next pass instead of being lost.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        CarStatusViewModel viewModel = this.viewModel;
        String viewModelGetMaxProgressToString = null;
        String viewModelGetMarginTopToString = null;
        String viewModelGetProgressToString = null;
        // 31 covers all five bits. Each inner mask joins one field's bit with the view-model bit 1
        // and the full-refresh bit 16; for example, 19 = 16 + 2 + 1.
        if ((dirtyFlags & 31) != 0) {
            if ((dirtyFlags & 19) != 0) {
                ObservableField<Integer> maxProgress = null;
                if (viewModel != null) {
                    maxProgress = viewModel.getMaxProgress();
                }
                // Registering under field id 1 routes this field's later changes to onFieldChange
                // case 1. With no view model, the registration receives null.
                updateRegistration(1, maxProgress);
                Integer viewModelGetMaxProgress = maxProgress != null ? maxProgress.get() : null;
                // A null field or a null value leaves the string null, so the text view receives
                // null text.
                if (viewModelGetMaxProgress != null) {
                    viewModelGetMaxProgressToString = viewModelGetMaxProgress.toString();
                }
            }
            if ((dirtyFlags & 21) != 0) {
                ObservableField<Integer> marginTop = null;
                if (viewModel != null) {
                    marginTop = viewModel.getMarginTop();
                }
                updateRegistration(2, marginTop);
                Integer viewModelGetMarginTop = marginTop != null ? marginTop.get() : null;
                if (viewModelGetMarginTop != null) {
                    viewModelGetMarginTopToString = viewModelGetMarginTop.toString();
                }
            }
            if ((dirtyFlags & 25) != 0) {
                ObservableField<Integer> progress = null;
                if (viewModel != null) {
                    progress = viewModel.getProgress();
                }
                updateRegistration(3, progress);
                Integer viewModelGetProgress = progress != null ? progress.get() : null;
                if (viewModelGetProgress != null) {
                    viewModelGetProgressToString = viewModelGetProgress.toString();
                }
            }
        }
        if ((dirtyFlags & 16) != 0) {
            // Only a full invalidation (bit 16) writes these label texts, each formatted from the
            // same string resource with an empty argument.
            TextViewBindingAdapter.setText(labelView, labelView.getResources().getString(R.string.mini_app_battery_life, ""));
            TextViewBindingAdapter.setText(unitView, unitView.getResources().getString(R.string.mini_app_battery_life, ""));
            TextViewBindingAdapter.setText(thirdLabelView, thirdLabelView.getResources().getString(R.string.mini_app_battery_life, ""));
        }
        if ((dirtyFlags & 19) != 0) {
            TextViewBindingAdapter.setText(valueView, viewModelGetMaxProgressToString);
        }
        // Example: a marginTop change sets only bit 4, so 4 & 21 is nonzero and only
        // secondValueView is refreshed, while 4 & 19 and 4 & 25 are zero.
        if ((dirtyFlags & 21) != 0) {
            TextViewBindingAdapter.setText(secondValueView, viewModelGetMarginTopToString);
        }
        if ((dirtyFlags & 25) != 0) {
            TextViewBindingAdapter.setText(thirdValueView, viewModelGetProgressToString);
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
            // Bit 16 is in every mask, so the next pass refreshes all labels and values.
            this.dirtyFlags = 16;
        }
        requestRebind();
    }

    @Override
    protected final boolean onFieldChange(int localFieldId, Object valueReference, int index) {
        // localFieldId matches the ids given to updateRegistration: 0 view model, 1 maxProgress, 2
        // marginTop, 3 progress. Unknown ids report no change.
        switch (localFieldId) {
            case 0:
                return onChangeViewModel((CarStatusViewModel) valueReference, index);
            case 1:
                return onChangeViewModelMaxProgress((ObservableField<Integer>) valueReference, index);
            case 2:
                return onChangeViewModelMarginTop((ObservableField<Integer>) valueReference, index);
            case 3:
                return onChangeViewModelProgress((ObservableField<Integer>) valueReference, index);
        }
        return false;
    }

    private boolean onChangeViewModel(CarStatusViewModel viewModel, int localFieldId) {
        // Only property id 0 marks the binding dirty; other property ids return false and trigger
        // no rebind.
        if (localFieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeViewModelMaxProgress(ObservableField<Integer> viewModelMaxProgress, int localFieldId) {
        if (localFieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeViewModelMarginTop(ObservableField<Integer> viewModelMarginTop, int localFieldId) {
        if (localFieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeViewModelProgress(ObservableField<Integer> viewModelProgress, int localFieldId) {
        if (localFieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    @Override
    public final void setViewModel(CarStatusViewModel viewModel) {
        // Registers the new view model at field 0 before storing it, so its own change callbacks
        // set bit 1.
        updateRegistration(0, viewModel);
        this.viewModel = viewModel;
        synchronized (this) {
            // Bit 1 is in masks 19, 21 and 25, so a new view model refreshes all three values but
            // not the labels.
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    public BatteryMultiLineBinding(Object $component, View root, TextView batteryEleTitle, TextView batteryEleValue, TextView batteryEleUnit, TextView oilDistance, ConstraintLayout rootLayout, TextView thirdLabelView, TextView thirdValueView) {
        super($component, root, batteryEleTitle, batteryEleValue, batteryEleUnit, oilDistance, rootLayout, thirdLabelView, thirdValueView);
    }
}
