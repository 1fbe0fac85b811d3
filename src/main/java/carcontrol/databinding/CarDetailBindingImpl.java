/*
 * Binds a PowerViewModel's observable fields to the views of a car detail screen and keeps them in
 * step. The view model and each of its ObservableFields get a registration slot. When one of them
 * reports a change, onFieldChange sets that slot's bit in dirtyFlags and a rebind is requested.
 * executeBindings then copies and clears the flags under the instance lock. It re-reads only the
 * fields whose bits, or the full-rebind bit 0x80000, are set, derives visibilities from them, and
 * writes the results only into the affected views. The included switch-state binding is
 * invalidated, checked for pending work and executed together with this one.
 */
package carcontrol.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;

import androidx.databinding.adapters.TextViewBindingAdapter;
import app.power.PowerViewModel;

import com.garberex.appcompat.imageview.COUIRoundImageView;
import com.garberex.appcompat.progressbar.COUIHorizontalProgressBar;
import com.garberex.appcompat.tips.def.COUIDefaultTopTipsView;
import com.garberex.appcompat.toolbar.COUIToolbar;
import com.heytap.opluscarlink.carcontrol.view.FixedSizeTextView;
import com.heytap.opluscarlink.carcontrol.view.StretchScrollView;
import com.heytap.opluscarlink.carcontrol.view.carcontroldetail.CunstomBanner;
import com.oplus.carlink.domain.entity.control.PowerType;

/**
 * The change handlers, invalidateAll, hasPendingBindings and executeBindings touch the two
 * dirty-flag words only inside synchronized(this), so field changes from other threads and a
 * running binding pass do not lose bits.
 */
public final class CarDetailBindingImpl extends CarControlDetailBinding {

    /**
     * Describes the one included layout within a layout of 36 bound view slots; the static block
     * below fills it in before any instance is built.
     */
    public static final ViewDataBinding.IncludedLayouts includes = new ViewDataBinding.IncludedLayouts(36);

    public static final SparseIntArray sViewsWithIds;
    static {
        // Registers the included abnormal layout as binding slot 19 inside the view in slot 1; the
        // object built for that slot reaches the superclass as the BooleanStateBinding argument.
        String[] layoutNames = new String[] {"one_space_car_detail_abnormal_layout"};
        includes.setIncludes(1, layoutNames, new int[] {19}, new int[] {com.heytap.opluscarlink.R.layout.one_space_car_detail_abnormal_layout});
        // Maps view ids that carry no bound expression to slots 20 to 35, so mapBindings can find
        // them by id and place them in the bindings array.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(com.heytap.opluscarlink.R.id.panel_toolbar, 20);
        sViewsWithIds.put(com.heytap.opluscarlink.R.id.scrollview, 21);
        sViewsWithIds.put(com.heytap.opluscarlink.R.id.clRootView, 22);
        sViewsWithIds.put(com.heytap.opluscarlink.R.id.cl_car_info_layout, 23);
        sViewsWithIds.put(com.heytap.opluscarlink.R.id.cl_car_image, 24);
        sViewsWithIds.put(com.heytap.opluscarlink.R.id.car_image_loading, 25);
        sViewsWithIds.put(com.heytap.opluscarlink.R.id.car_info_area, 26);
        sViewsWithIds.put(com.heytap.opluscarlink.R.id.bluetoothConnection, 27);
        sViewsWithIds.put(com.heytap.opluscarlink.R.id.car_status_refresh, 28);
        sViewsWithIds.put(com.heytap.opluscarlink.R.id.refresh_divider, 29);
        sViewsWithIds.put(com.heytap.opluscarlink.R.id.ivChargeTime, 30);
        sViewsWithIds.put(com.heytap.opluscarlink.R.id.bottom_layout, 31);
        sViewsWithIds.put(com.heytap.opluscarlink.R.id.space, 32);
        sViewsWithIds.put(com.heytap.opluscarlink.R.id.fl_general_settings, 33);
        sViewsWithIds.put(com.heytap.opluscarlink.R.id.space_32, 34);
        sViewsWithIds.put(com.heytap.opluscarlink.R.id.vSpace, 35);
    }

    /**
     * Starts with every bit set; the constructor's call to invalidateAll then replaces this with
     * only the full-rebind bit 0x80000.
     */
    public long dirtyFlags = -1L;
    /**
     * Second word of branch bits, kept in false/true pairs: 1/2 for message non-null, 4/8 for
     * message non-empty, 16/32 for the warning banner shown, and 64/128 for the subtitle icon
     * shown.
     */
    public long dirtyFlagsExt = -1L;

    /**
     * Walks the root view once through mapBindings, collecting 36 slots (tagged views, id-mapped
     * views and the include), then hands the array to the private constructor.
     */
    public CarDetailBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 36, includes, sViewsWithIds));
    }

    /**
     * Casts each slot to its view type for the superclass fields; slot 0 is the root FrameLayout,
     * which is only untagged here and not kept as a field.
     */
    private CarDetailBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, (COUIDefaultTopTipsView) bindings[2], (AppCompatImageView) bindings[3], (COUIRoundImageView) bindings[4], (AppCompatImageView) bindings[25], (FixedSizeTextView) bindings[5], (FixedSizeTextView) bindings[11], (LinearLayout) bindings[6], (View) bindings[9], (FixedSizeTextView) bindings[8], (LinearLayout) bindings[13], (FixedSizeTextView) bindings[14], (ConstraintLayout) bindings[1], (ConstraintLayout) bindings[15], (FrameLayout) bindings[18], (ImageView) bindings[10], (ImageView) bindings[7], (CunstomBanner) bindings[17], (View) bindings[16], (COUIToolbar) bindings[20], (COUIHorizontalProgressBar) bindings[12], null, (StretchScrollView) bindings[21], (BooleanStateBinding) bindings[19]
        );
        // Each bound view's layout tag, which mapBindings matched to fill its slot, is cleared
        // once the slot is filled.
        this.topTipsView.setTag(null);
        this.backImage.setTag(null);
        this.avatarImage.setTag(null);
        this.titleText.setTag(null);
        this.subtitleText.setTag(null);
        this.infoLayout.setTag(null);
        this.divider.setTag(null);
        this.statusText.setTag(null);
        this.controlLayout.setTag(null);
        this.hintText.setTag(null);
        this.bottomLayout.setTag(null);
        this.contentLayout.setTag(null);
        this.imageContainer.setTag(null);
        this.iconView.setTag(null);
        this.iconViewAlt.setTag(null);
        this.banner.setTag(null);
        this.spacerView.setTag(null);
        ((FrameLayout) bindings[0]).setTag(null);
        this.progressBar.setTag(null);
        // Linking the included binding back to this one lets its rebind requests be forwarded to
        // this binding.
        ViewDataBinding containedBinding = switchControls;
        if (containedBinding != null) {
            containedBinding.mContainingBinding = this;
        }
        // Tagging the root with this binding lets a later lookup from the root view return this
        // instance instead of binding the views again.
        root.setTag(com.heytap.opluscarlink.R.id.dataBinding, this);
        // Schedules the first full binding pass.
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
            dirtyFlags = 0x80000L;
            dirtyFlagsExt = 0x0L;
        }
        switchControls.invalidateAll();
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0 || dirtyFlagsExt != 0) {
                return true;
            }
        }
        if (switchControls.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public final void setViewModel(PowerViewModel viewModel) {
        updateRegistration(10, viewModel);
        this.viewModel = viewModel;
        synchronized(this) {
            dirtyFlags |= 0x400L;
        }
        notifyPropertyChanged(3);
        requestRebind();
    }

    @Override
    protected final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelSubtitleText((ObservableField<String>) object, fieldId);
            case 1 :
                return onChangeViewModelIsEnabled((ObservableField<Boolean>) object, fieldId);
            case 2 :
                return onChangeViewModelProgress((ObservableField<Integer>) object, fieldId);
            case 3 :
                return onChangeViewModelPowerType((ObservableField<PowerType>) object, fieldId);
            case 4 :
                return onChangeViewModelCoverView((BooleanStateBinding) object, fieldId);
            case 5 :
                return onChangeViewModelIsWarning((ObservableField<Boolean>) object, fieldId);
            case 6 :
                return onChangeViewModelIsLoading((ObservableField<Boolean>) object, fieldId);
            case 7 :
                return onChangeViewModelIsImageVisible((ObservableField<Boolean>) object, fieldId);
            case 8 :
                return onChangeViewModelIsVisible((ObservableField<Boolean>) object, fieldId);
            case 9 :
                return onChangeViewModelLabel((ObservableField<String>) object, fieldId);
            case 10 :
                return onChangeViewModel((PowerViewModel) object, fieldId);
            case 11 :
                return onChangeViewModelStatusText((ObservableField<String>) object, fieldId);
            case 12 :
                return onChangeViewModelMessageText((ObservableField<String>) object, fieldId);
            case 13 :
                return onChangeViewModelIsOn((ObservableField<Boolean>) object, fieldId);
            case 14 :
                return onChangeViewModelIsLocked((ObservableField<Boolean>) object, fieldId);
            case 15 :
                return onChangeViewModelIsCharging((ObservableField<Boolean>) object, fieldId);
            case 16 :
                return onChangeViewModelIsSelected((ObservableField<Boolean>) object, fieldId);
            case 17 :
                return onChangeViewModelIsActive((ObservableField<Boolean>) object, fieldId);
            case 18 :
                return onChangeViewModelTitleText((ObservableField<String>) object, fieldId);
        }
        return false;
    }
    /**
     * fieldId 0 is the all-properties id that an ObservableField sends from set(), so only that id
     * marks bit 0x1; any other property id is ignored and returns false. The handlers below follow
     * the same pattern, each with its own bit.
     */
    private boolean onChangeViewModelSubtitleText(ObservableField<String> ViewModelSubtitleText, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelIsEnabled(ObservableField<Boolean> ViewModelIsEnabled, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                dirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelProgress(ObservableField<Integer> ViewModelProgress, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                dirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelPowerType(ObservableField<PowerType> ViewModelPowerType, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                dirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelCoverView(BooleanStateBinding ViewModelCoverView, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                dirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelIsWarning(ObservableField<Boolean> ViewModelIsWarning, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                dirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelIsLoading(ObservableField<Boolean> ViewModelIsLoading, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                dirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelIsImageVisible(ObservableField<Boolean> ViewModelIsImageVisible, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                dirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelIsVisible(ObservableField<Boolean> ViewModelIsVisible, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                dirtyFlags |= 0x100L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelLabel(ObservableField<String> ViewModelLabel, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                dirtyFlags |= 0x200L;
            }
            return true;
        }
        return false;
    }
    /**
     * Handles notifications from the view model object itself; bit 0x400 makes the next pass
     * re-read every field.
     */
    private boolean onChangeViewModel(PowerViewModel ViewModel, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                dirtyFlags |= 0x400L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelStatusText(ObservableField<String> ViewModelStatusText, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                dirtyFlags |= 0x800L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelMessageText(ObservableField<String> ViewModelMessageText, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                dirtyFlags |= 0x1000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x2000 feeds both the switch state and bottomLayout, whose mask 0x92400 includes it.
     */
    private boolean onChangeViewModelIsOn(ObservableField<Boolean> ViewModelIsOn, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                dirtyFlags |= 0x2000L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelIsLocked(ObservableField<Boolean> ViewModelIsLocked, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                dirtyFlags |= 0x4000L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelIsCharging(ObservableField<Boolean> ViewModelIsCharging, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                dirtyFlags |= 0x8000L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelIsSelected(ObservableField<Boolean> ViewModelIsSelected, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                dirtyFlags |= 0x10000L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelIsActive(ObservableField<Boolean> ViewModelIsActive, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                dirtyFlags |= 0x20000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x40000 drives only the text written to spacerView.
     */
    private boolean onChangeViewModelTitleText(ObservableField<String> ViewModelTitleText, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                dirtyFlags |= 0x40000L;
            }
            return true;
        }
        return false;
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags;
        long dirtyFlagsExt;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
            dirtyFlagsExt = this.dirtyFlagsExt;
            this.dirtyFlagsExt = 0L;
        }
        // Bits 0x1..0x40000 mark changed observable fields and 0x80000 a full rebind;
        // higher bits record which branch of a derived value has to be evaluated.
        PowerViewModel viewModel = this.viewModel;
        boolean isSelected;
        boolean isEnabled;
        Boolean isChargingValue;
        int lockedVisibility;
        boolean hasSubtitle;
        int chargingVisibility;
        boolean hasMessage;
        String subtitle;
        boolean isPureElectric;
        String label;
        int selectedVisibility;
        boolean isActive;
        int progress;
        String title;
        ObservableField<Boolean> isOnField;
        ObservableField<Boolean> isChargingField;
        Boolean isOnValue;
        int imageVisibility;
        ObservableField<String> messageField;
        boolean isFuelOil;
        String message;
        PowerType powerType;
        ObservableField<PowerType> powerTypeField;
        String status;

        // 0xfffef covers every field bit and 0x80000 except 0x10. When none of them is set, the
        // else branch gives neutral defaults, and each later use of those defaults is guarded by a
        // mask that cannot match.
        if ((dirtyFlags & 0xfffefL) != 0L) {
            // The subtitle is also re-read on message (0x1000) and power-type (0x8) changes,
            // because hasSubtitleText feeds infoLayout together with the message and iconViewAlt
            // together with the power type.
            long subtitleDirty = dirtyFlags & 0x81409L;
            if (subtitleDirty != 0L) {
                ObservableField<String> subtitleField = null;
                if (viewModel != null) {
                    subtitleField = viewModel.getSubtitleText();
                }
                // updateRegistration moves slot n's listener to the field just fetched, or drops
                // it when the field or view model is null, so later set() calls on that field
                // reach onFieldChange.
                updateRegistration(0, subtitleField);
                subtitle = subtitleField != null ? subtitleField.get() : null;
                hasSubtitle = subtitle != null;
                if (subtitleDirty != 0L) {
                    // Records which side of hasSubtitle applies. 0x200000000 means the length
                    // check on the subtitle is worth making, and 0x100000000 means it is skipped.
                    // Example: subtitle "" sets 0x200000000, yet the later length check still
                    // yields false.
                    dirtyFlags |= hasSubtitle ? 0x200000000L : 0x100000000L;
                }
            } else {
                hasSubtitle = false;
                subtitle = null;
            }

            if ((dirtyFlags & 0x80402L) != 0L) {
                ObservableField<Boolean> isEnabledField = null;
                if (viewModel != null) {
                    isEnabledField = viewModel.isEnabled();
                }
                updateRegistration(1, isEnabledField);
                // safeUnbox turns a null Boolean into false, so a missing field or view model
                // leaves controlLayout not clickable.
                isEnabled = ViewDataBinding.safeUnbox(isEnabledField != null ? isEnabledField.get() : null);
            } else {
                isEnabled = false;
            }

            if ((dirtyFlags & 0x80404L) != 0L) {
                ObservableField<Integer> progressField = null;
                if (viewModel != null) {
                    progressField = viewModel.getProgress();
                }
                updateRegistration(2, progressField);
                Integer progressValue = progressField != null ? progressField.get() : null;
                // A null field or a null value gives progress 0.
                progress = progressValue != null ? progressValue : 0;
            } else {
                progress = 0;
            }

            // The power type is also read on charging changes (0x8000), because progressBar
            // visibility combines pure-electric with not-charging.
            if ((dirtyFlags & 0x88408L) != 0L) {
                powerTypeField = null;
                if (viewModel != null) {
                    powerTypeField = viewModel.getPowerType();
                }
                updateRegistration(3, powerTypeField);
                powerType = powerTypeField != null ? powerTypeField.get() : null;
                if ((dirtyFlags & 0x80408L) != 0L) {
                    // When this is false, bit 0x40000000 later triggers a hybrid check so that
                    // isFuelOil || isHybrid can be completed.
                    isFuelOil = powerType == PowerType.FUEL_OIL;
                    if ((dirtyFlags & 0x20080408L) != 0L) {
                        dirtyFlags |= isFuelOil ? 0x80000000L : 0x40000000L;
                    }
                } else {
                    isFuelOil = false;
                }
                // 0x400000 (not pure electric) asks for the hybrid check behind isPureElectric ||
                // isHybrid. 0x8000000 (pure electric) asks for the charging check behind
                // isPureElectric && !isCharging.
                isPureElectric = powerType == PowerType.PURE_ELECTRIC;
                if ((dirtyFlags & 0x80408L) != 0L) {
                    dirtyFlags |= isPureElectric ? 0x800000L : 0x400000L;
                }
                if ((dirtyFlags & 0x88408L) != 0L) {
                    dirtyFlags |= isPureElectric ? 0x8000000L : 0x4000000L;
                }
            } else {
                powerType = null;
                powerTypeField = null;
                isFuelOil = false;
                isPureElectric = false;
            }

            long imageDirty = dirtyFlags & 0x80480L;
            if (imageDirty != 0L) {
                ObservableField<Boolean> isImageVisibleField = null;
                if (viewModel != null) {
                    isImageVisibleField = viewModel.isImageVisible();
                }
                updateRegistration(7, isImageVisibleField);
                boolean imageVisible = ViewDataBinding.safeUnbox(isImageVisibleField != null ? isImageVisibleField.get() : null);
                if (imageDirty != 0L) {
                    dirtyFlags |= imageVisible ? 0x8000000000000000L : 0x4000000000000000L;
                }
                // The 0 set in the else branch equals View.VISIBLE, but it is read only under mask
                // 0x80480, which that branch rules out.
                imageVisibility = imageVisible ? View.VISIBLE : View.GONE;
            } else {
                imageVisibility = 0;
            }

            if ((dirtyFlags & 0x80600L) != 0L) {
                ObservableField<String> labelField = null;
                if (viewModel != null) {
                    labelField = viewModel.getLabel();
                }
                updateRegistration(9, labelField);
                label = labelField != null ? labelField.get() : null;
            } else {
                label = null;
            }

            if ((dirtyFlags & 0x80c00L) != 0L) {
                ObservableField<String> statusField = null;
                if (viewModel != null) {
                    statusField = viewModel.getStatusText();
                }
                updateRegistration(11, statusField);
                status = statusField != null ? statusField.get() : null;
            } else {
                status = null;
            }

            if ((dirtyFlags & 0x81408L) != 0L) {
                messageField = null;
                if (viewModel != null) {
                    messageField = viewModel.getMessageText();
                }
                updateRegistration(12, messageField);
                message = messageField != null ? messageField.get() : null;
                hasMessage = message != null;
                // Ext bit 2 (message non-null) allows the later length check on the message; ext
                // bit 1 skips it.
                if ((dirtyFlags & 0x1081408L) != 0L) {
                    dirtyFlagsExt |= hasMessage ? 2L : 1L;
                }
            } else {
                message = null;
                messageField = null;
                hasMessage = false;
            }

            // isOn is kept as a boxed Boolean because switchControls.setState receives it
            // unchanged, null included.
            if ((dirtyFlags & 0x82400L) != 0L) {
                isOnField = null;
                if (viewModel != null) {
                    isOnField = viewModel.isOn();
                }
                updateRegistration(13, isOnField);
                isOnValue = isOnField != null ? isOnField.get() : null;
            } else {
                isOnField = null;
                isOnValue = null;
            }

            long lockedDirty = dirtyFlags & 0x84400L;
            if (lockedDirty != 0L) {
                ObservableField<Boolean> isLockedField = null;
                if (viewModel != null) {
                    isLockedField = viewModel.isLocked();
                }
                updateRegistration(14, isLockedField);
                boolean isLocked = ViewDataBinding.safeUnbox(isLockedField != null ? isLockedField.get() : null);
                if (lockedDirty != 0L) {
                    dirtyFlags |= isLocked ? 0x20000000000000L : 0x10000000000000L;
                }
                // Drives backImage: a locked state gives VISIBLE, while false or null gives GONE.
                lockedVisibility = isLocked ? View.VISIBLE : View.GONE;
            } else {
                lockedVisibility = 0;
            }

            long chargingDirty = dirtyFlags & 0x88400L;
            if (chargingDirty != 0L) {
                isChargingField = null;
                if (viewModel != null) {
                    isChargingField = viewModel.isCharging();
                }
                updateRegistration(15, isChargingField);
                isChargingValue = isChargingField != null ? isChargingField.get() : null;
                boolean isCharging = ViewDataBinding.safeUnbox(isChargingValue);
                if (chargingDirty != 0L) {
                    dirtyFlags |= isCharging ? 0x80000000000L : 0x40000000000L;
                }
                // Drives avatarImage: charging gives VISIBLE, while false or null gives GONE.
                chargingVisibility = isCharging ? View.VISIBLE : View.GONE;
            } else {
                isChargingField = null;
                isChargingValue = null;
                chargingVisibility = 0;
            }

            // isSelected is also read on isOn (0x2000) changes, since bottomLayout shows for
            // isSelected || isOn.
            long selectedDirty = dirtyFlags & 0x92400L;
            if (selectedDirty != 0L) {
                ObservableField<Boolean> isSelectedField = null;
                if (viewModel != null) {
                    isSelectedField = viewModel.isSelected();
                }
                updateRegistration(16, isSelectedField);
                isSelected = ViewDataBinding.safeUnbox(isSelectedField != null ? isSelectedField.get() : null);
                if (selectedDirty != 0L) {
                    // 0x4000000000 (not selected) asks the second phase to read isOn in order to
                    // complete isSelected || isOn.
                    dirtyFlags |= isSelected ? 0x8000000000L : 0x4000000000L;
                }
                if ((dirtyFlags & 0x90400L) != 0L) {
                    dirtyFlags |= isSelected ? 0x800000000000000L : 0x400000000000000L;
                }
                // Drives topTipsView: with mask 0x90400 matching, isSelected false gives GONE and
                // true gives VISIBLE.
                selectedVisibility = (dirtyFlags & 0x90400L) != 0L && !isSelected ? View.GONE : View.VISIBLE;
            } else {
                isSelected = false;
                selectedVisibility = 0;
            }

            // isActive guards three conjunctions: with isWarning for banner, isLoading for
            // contentLayout and isVisible for controlLayout. Mask 0xa0560 includes those three
            // fields' bits (0x20, 0x40, 0x100), so a change to any of them re-reads isActive.
            if ((dirtyFlags & 0xa0560L) != 0L) {
                ObservableField<Boolean> isActiveField = null;
                if (viewModel != null) {
                    isActiveField = viewModel.isActive();
                }
                updateRegistration(17, isActiveField);
                isActive = ViewDataBinding.safeUnbox(isActiveField != null ? isActiveField.get() : null);
                if ((dirtyFlags & 0xa0420L) != 0L) {
                    // The true-side bits 0x800000000, 0x2000000000 and 0x2000000000000000 make the
                    // second phase read isWarning, isLoading and isVisible; when inactive, those
                    // reads are skipped.
                    dirtyFlags |= isActive ? 0x800000000L : 0x400000000L;
                }
                if ((dirtyFlags & 0xa0440L) != 0L) {
                    dirtyFlags |= isActive ? 0x2000000000L : 0x1000000000L;
                }
                if ((dirtyFlags & 0xa0500L) != 0L) {
                    dirtyFlags |= isActive ? 0x2000000000000000L : 0x1000000000000000L;
                }
            } else {
                isActive = false;
            }

            if ((dirtyFlags & 0xc0400L) != 0L) {
                ObservableField<String> titleField = null;
                if (viewModel != null) {
                    titleField = viewModel.getTitleText();
                }
                updateRegistration(18, titleField);
                // The title value is written to spacerView in the apply phase.
                title = titleField != null ? titleField.get() : null;
            } else {
                title = null;
            }
        } else {
            // Defaults for a pass in which no field bit of the first phase is set.
            title = null;
            status = null;
            label = null;
            subtitle = null;
            messageField = null;
            isChargingValue = null;
            powerType = null;
            powerTypeField = null;
            message = null;
            isOnField = null;
            isOnValue = null;
            isChargingField = null;
            isActive = false;
            lockedVisibility = 0;
            imageVisibility = 0;
            selectedVisibility = 0;
            chargingVisibility = 0;
            progress = 0;
            isEnabled = false;
            isPureElectric = false;
            isFuelOil = false;
            hasSubtitle = false;
            hasMessage = false;
            isSelected = false;
        }

        boolean isHybrid;
        boolean isWarning;
        boolean isLoading;
        boolean isVisible;
        boolean isOn;
        boolean notCharging;
        // Second phase: reads the right-hand operands of short-circuit conditions only when the
        // first phase recorded the branch that needs them. 0x2000006808400000 is the union of
        // those six branch bits.
        if ((dirtyFlags & 0x2000006808400000L) != 0L) {
            if ((dirtyFlags & 0x400000L) != 0L) {
                // powerTypeField may already hold the field from the first phase; it is fetched
                // again whenever the view model exists.
                if (viewModel != null) {
                    powerTypeField = viewModel.getPowerType();
                }
                updateRegistration(3, powerTypeField);
                if (powerTypeField != null) {
                    powerType = powerTypeField.get();
                }
                // Reached only when the type is not PURE_ELECTRIC, so isPureElectric || isHybrid
                // can still become true for OIL_ELECTRIC_HYBRID.
                isHybrid = powerType == PowerType.OIL_ELECTRIC_HYBRID;
            } else {
                isHybrid = false;
            }
            if ((dirtyFlags & 0x800000000L) != 0L) {
                ObservableField<Boolean> isWarningField = null;
                if (viewModel != null) {
                    isWarningField = viewModel.isWarning();
                }
                updateRegistration(5, isWarningField);
                isWarning = ViewDataBinding.safeUnbox(isWarningField != null ? isWarningField.get() : null);
            } else {
                isWarning = false;
            }
            if ((dirtyFlags & 0x2000000000L) != 0L) {
                ObservableField<Boolean> isLoadingField = null;
                if (viewModel != null) {
                    isLoadingField = viewModel.isLoading();
                }
                updateRegistration(6, isLoadingField);
                isLoading = ViewDataBinding.safeUnbox(isLoadingField != null ? isLoadingField.get() : null);
            } else {
                isLoading = false;
            }
            if ((dirtyFlags & 0x2000000000000000L) != 0L) {
                ObservableField<Boolean> isVisibleField = null;
                if (viewModel != null) {
                    isVisibleField = viewModel.isVisible();
                }
                updateRegistration(8, isVisibleField);
                isVisible = ViewDataBinding.safeUnbox(isVisibleField != null ? isVisibleField.get() : null);
            } else {
                isVisible = false;
            }
            if ((dirtyFlags & 0x4000000000L) != 0L) {
                if (viewModel != null) {
                    // Reached only when isSelected was false; isOnValue from the first phase
                    // remains the fallback when the view model is null.
                    isOnField = viewModel.isOn();
                }
                updateRegistration(13, isOnField);
                if (isOnField != null) {
                    isOnValue = isOnField.get();
                }
                isOn = ViewDataBinding.safeUnbox(isOnValue);
            } else {
                isOn = false;
            }
            if ((dirtyFlags & 0x8000000L) != 0L) {
                if (viewModel != null) {
                    isChargingField = viewModel.isCharging();
                }
                updateRegistration(15, isChargingField);
                // Falls back to the first phase's boxed value when the field is null; a null still
                // unboxes to false, so notCharging becomes true.
                boolean isCharging = ViewDataBinding.safeUnbox(isChargingField != null ? isChargingField.get() : isChargingValue);
                if ((dirtyFlags & 0x88400L) != 0L) {
                    dirtyFlags |= isCharging ? 0x80000000000L : 0x40000000000L;
                }
                notCharging = !isCharging;
            } else {
                notCharging = false;
            }
        } else {
            notCharging = false;
            isLoading = false;
            isVisible = false;
            isWarning = false;
            isOn = false;
            isHybrid = false;
        }

        // Starts the non-empty subtitle test: the length is checked only when the 0x200000000
        // branch (subtitle non-null) was recorded.
        boolean hasSubtitleText = (dirtyFlags & 0x200000000L) != 0L && subtitle != null && subtitle.length() > 0;

        long powerDirty = dirtyFlags & 0x80408L;
        int electricVisibility;
        if (powerDirty != 0L) {
            // Example: PURE_ELECTRIC or OIL_ELECTRIC_HYBRID shows subtitleText, while FUEL_OIL
            // or a null power type hides it (GONE).
            boolean isElectric = isPureElectric || isHybrid;
            if (powerDirty != 0L) {
                dirtyFlags |= isElectric ? 0x200000000000L : 0x100000000000L;
            }
            electricVisibility = isElectric ? View.VISIBLE : View.GONE;
        } else {
            electricVisibility = 0;
        }

        long chargingPowerDirty = dirtyFlags & 0x88408L;
        int electricChargingVisibility;
        // Example: PURE_ELECTRIC with isCharging false makes progressBar VISIBLE. isCharging true,
        // FUEL_OIL or a null type gives GONE, because notCharging is forced false unless the type
        // is pure electric.
        if (chargingPowerDirty != 0L) {
            if (!isPureElectric) {
                notCharging = false;
            }
            if (chargingPowerDirty != 0L) {
                dirtyFlags |= notCharging ? 0x20000000000L : 0x10000000000L;
            }
            electricChargingVisibility = notCharging ? View.VISIBLE : View.GONE;
        } else {
            electricChargingVisibility = 0;
        }

        if ((dirtyFlags & 0x81409L) != 0L) {
            // hasSubtitleText ends up true only for a non-null, non-empty subtitle; for example,
            // null and "" both give false.
            if (!hasSubtitle) {
                hasSubtitleText = false;
            }
            if ((dirtyFlags & 0x81401L) != 0L) {
                // 0x1000000 (no subtitle text) asks for the message check behind hasSubtitleText
                // || hasMessageText. 0x20000000 (subtitle text present) asks for the fuel-oil
                // check behind hasSubtitleText && (isFuelOil || isHybrid).
                dirtyFlags |= hasSubtitleText ? 0x2000000L : 0x1000000L;
            }
            if ((dirtyFlags & 0x80409L) != 0L) {
                dirtyFlags |= hasSubtitleText ? 0x20000000L : 0x10000000L;
            }
        } else {
            hasSubtitleText = false;
        }

        long warningDirty = dirtyFlags & 0xa0420L;
        int warningVisibility;
        // banner shows only while both isActive and isWarning are true; an inactive state forces
        // GONE whatever the warning says.
        if (warningDirty != 0L) {
            if (!isActive) {
                isWarning = false;
            }
            if (warningDirty != 0L) {
                dirtyFlagsExt |= isWarning ? 32L : 16L;
            }
            warningVisibility = isWarning ? View.VISIBLE : View.GONE;
        } else {
            warningVisibility = 0;
        }

        long loadingDirty = dirtyFlags & 0xa0440L;
        int loadingVisibility;
        // contentLayout shows only while both isActive and isLoading are true.
        if (loadingDirty != 0L) {
            if (!isActive) {
                isLoading = false;
            }
            if (loadingDirty != 0L) {
                dirtyFlags |= isLoading ? 0x200000L : 0x100000L;
            }
            loadingVisibility = isLoading ? View.VISIBLE : View.GONE;
        } else {
            loadingVisibility = 0;
        }

        long selectedOnDirty = dirtyFlags & 0x92400L;
        int selectedOnVisibility;
        // bottomLayout shows when selected or switched on; isSelected true skips the isOn read and
        // forces VISIBLE.
        if (selectedOnDirty != 0L) {
            if (isSelected) {
                isOn = true;
            }
            if (selectedOnDirty != 0L) {
                dirtyFlags |= isOn ? 0x800000000000L : 0x400000000000L;
            }
            selectedOnVisibility = isOn ? View.VISIBLE : View.GONE;
        } else {
            selectedOnVisibility = 0;
        }

        long visibleDirty = dirtyFlags & 0xa0500L;
        int activeVisibility;
        if (visibleDirty != 0L) {
            // controlLayout is visible only while both isActive and isVisible are true.
            if (!isActive) {
                isVisible = false;
            }
            if (visibleDirty != 0L) {
                dirtyFlags |= isVisible ? 0x80000000000000L : 0x40000000000000L;
            }
            activeVisibility = isVisible ? View.VISIBLE : View.GONE;
        } else {
            activeVisibility = 0;
        }

        // Values needed only by some branches are read here on demand.
        if ((dirtyFlags & 0x21000000L) != 0L) {
            // 0x20000000 is set only when hasSubtitleText was true, so the fuel-oil check here
            // serves the subtitle icon.
            if ((dirtyFlags & 0x20000000L) != 0L) {
                if (viewModel != null) {
                    powerTypeField = viewModel.getPowerType();
                }
                updateRegistration(3, powerTypeField);
                if (powerTypeField != null) {
                    powerType = powerTypeField.get();
                }
                isFuelOil = powerType == PowerType.FUEL_OIL;
                if ((dirtyFlags & 0x20080408L) != 0L) {
                    dirtyFlags |= isFuelOil ? 0x80000000L : 0x40000000L;
                }
            }
            // 0x1000000 means hasSubtitleText was false, so the message must be read to complete
            // hasSubtitleText || hasMessageText.
            if ((dirtyFlags & 0x1000000L) != 0L) {
                if (viewModel != null) {
                    messageField = viewModel.getMessageText();
                }
                updateRegistration(12, messageField);
                if (messageField != null) {
                    message = messageField.get();
                }
                hasMessage = message != null;
                if ((dirtyFlags & 0x1081408L) != 0L) {
                    dirtyFlagsExt |= hasMessage ? 2L : 1L;
                }
            }
        }
        // 0x40000000 (not fuel oil) asks for the hybrid check that completes isFuelOil ||
        // isHybrid.
        if ((dirtyFlags & 0x40000000L) != 0L) {
            if (viewModel != null) {
                powerTypeField = viewModel.getPowerType();
            }
            updateRegistration(3, powerTypeField);
            if (powerTypeField != null) {
                powerType = powerTypeField.get();
            }
            isHybrid = powerType == PowerType.OIL_ELECTRIC_HYBRID;
        }

        // As with the subtitle, the message counts as text only when it is non-null (ext bit 2)
        // and longer than zero characters.
        boolean hasMessageText = (dirtyFlagsExt & 2L) != 0L && message != null && message.length() > 0;

        int fuelVisibility;
        boolean isFuelOrHybrid;
        // isFuelOrHybrid drives statusText's visibility and, combined with subtitle text,
        // iconViewAlt.
        if ((dirtyFlags & 0x20080408L) != 0L) {
            isFuelOrHybrid = isFuelOil || isHybrid;
            if ((dirtyFlags & 0x80408L) != 0L) {
                dirtyFlags |= isFuelOrHybrid ? 0x200000000000000L : 0x100000000000000L;
            }
            if ((dirtyFlags & 0x80408L) != 0L) {
                // INVISIBLE rather than GONE keeps statusText's layout space when the type
                // is neither fuel oil nor hybrid.
                fuelVisibility = isFuelOrHybrid ? View.VISIBLE : View.INVISIBLE;
            } else {
                fuelVisibility = 0;
            }
        } else {
            fuelVisibility = 0;
            isFuelOrHybrid = false;
        }

        if ((dirtyFlags & 0x1081408L) != 0L) {
            // A null message forces hasMessageText false. Ext bit 8 (message text present) later
            // triggers the hybrid check for the message icon.
            if (!hasMessage) {
                hasMessageText = false;
            }
            if ((dirtyFlags & 0x81408L) != 0L) {
                dirtyFlagsExt |= hasMessageText ? 8L : 4L;
            }
        } else {
            hasMessageText = false;
        }

        long textDirty = dirtyFlags & 0x81401L;
        int textVisibility;
        if (textDirty != 0L) {
            // Example: subtitle null with message "abc" gives VISIBLE on infoLayout, while both
            // null or empty gives GONE.
            boolean hasText = hasSubtitleText || hasMessageText;
            if (textDirty != 0L) {
                dirtyFlags |= hasText ? 0x8000000000000L : 0x4000000000000L;
            }
            textVisibility = hasText ? View.VISIBLE : View.GONE;
        } else {
            textVisibility = 0;
        }

        long subtitleIconDirty = dirtyFlags & 0x80409L;
        int subtitleIconVisibility;
        if (subtitleIconDirty != 0L) {
            // iconViewAlt shows only for non-empty subtitle text on a fuel-oil or hybrid car; for
            // example, FUEL_OIL with a null subtitle gives GONE.
            if (!hasSubtitleText) {
                isFuelOrHybrid = false;
            }
            if (subtitleIconDirty != 0L) {
                dirtyFlagsExt |= isFuelOrHybrid ? 128L : 64L;
            }
            subtitleIconVisibility = isFuelOrHybrid ? View.VISIBLE : View.GONE;
        } else {
            subtitleIconVisibility = 0;
        }

        // Ext bit 8 means the message has text, so the hybrid test needed for divider and iconView
        // is made here.
        if ((dirtyFlagsExt & 8L) != 0L) {
            if (viewModel != null) {
                powerTypeField = viewModel.getPowerType();
            }
            updateRegistration(3, powerTypeField);
            isHybrid = (powerTypeField != null ? powerTypeField.get() : powerType) == PowerType.OIL_ELECTRIC_HYBRID;
        }

        long messageIconDirty = dirtyFlags & 0x81408L;
        int messageIconVisibility;
        if (messageIconDirty != 0L) {
            // divider and iconView show only for an OIL_ELECTRIC_HYBRID car with non-empty message
            // text; PURE_ELECTRIC with the same message gives GONE.
            if (!hasMessageText) {
                isHybrid = false;
            }
            if (messageIconDirty != 0L) {
                dirtyFlags |= isHybrid ? 0x2000000000000L : 0x1000000000000L;
            }
            messageIconVisibility = isHybrid ? View.VISIBLE : View.GONE;
        } else {
            messageIconVisibility = 0;
        }

        // Apply phase: each view is written only when one of its inputs' bits, the view-model bit
        // 0x400 or the full-rebind bit 0x80000 is set, so unchanged views are left alone.
        if ((dirtyFlags & 0x90400L) != 0L) {
            this.topTipsView.setVisibility(selectedVisibility);
        }
        if ((dirtyFlags & 0x84400L) != 0L) {
            this.backImage.setVisibility(lockedVisibility);
        }
        if ((dirtyFlags & 0x88400L) != 0L) {
            this.avatarImage.setVisibility(chargingVisibility);
        }
        if ((dirtyFlags & 0x80600L) != 0L) {
            // titleText shows the label field; TextViewBindingAdapter.setText skips the write when
            // the text is unchanged.
            TextViewBindingAdapter.setText(this.titleText, label);
        }
        if ((dirtyFlags & 0x81400L) != 0L) {
            // subtitleText receives the message text, and its visibility follows the electric
            // check below.
            TextViewBindingAdapter.setText(this.subtitleText, message);
        }
        if ((dirtyFlags & 0x80408L) != 0L) {
            this.subtitleText.setVisibility(electricVisibility);
            this.statusText.setVisibility(fuelVisibility);
        }
        if ((dirtyFlags & 0x81401L) != 0L) {
            this.infoLayout.setVisibility(textVisibility);
        }
        if ((dirtyFlags & 0x81408L) != 0L) {
            this.divider.setVisibility(messageIconVisibility);
            this.iconView.setVisibility(messageIconVisibility);
        }
        if ((dirtyFlags & 0x80401L) != 0L) {
            // statusText receives the subtitle value, while its visibility follows the
            // fuel-or-hybrid check.
            TextViewBindingAdapter.setText(this.statusText, subtitle);
        }
        if ((dirtyFlags & 0xa0500L) != 0L) {
            this.controlLayout.setVisibility(activeVisibility);
        }
        if ((dirtyFlags & 0x80402L) != 0L) {
            // Clickability follows isEnabled on its own, separate from controlLayout's visibility
            // condition.
            this.controlLayout.setClickable(isEnabled);
        }
        if ((dirtyFlags & 0x80c00L) != 0L) {
            TextViewBindingAdapter.setText(this.hintText, status);
        }
        if ((dirtyFlags & 0x92400L) != 0L) {
            this.bottomLayout.setVisibility(selectedOnVisibility);
        }
        if ((dirtyFlags & 0xa0440L) != 0L) {
            this.contentLayout.setVisibility(loadingVisibility);
        }
        if ((dirtyFlags & 0x80480L) != 0L) {
            this.imageContainer.setVisibility(imageVisibility);
        }
        if ((dirtyFlags & 0x80409L) != 0L) {
            this.iconViewAlt.setVisibility(subtitleIconVisibility);
        }
        if ((dirtyFlags & 0xa0420L) != 0L) {
            this.banner.setVisibility(warningVisibility);
        }
        if ((dirtyFlags & 0xc0400L) != 0L) {
            // spacerView is cast to TextView so it can receive the title text.
            TextViewBindingAdapter.setText((TextView) this.spacerView, title);
        }
        if ((dirtyFlags & 0x80404L) != 0L) {
            // Progress is written whenever the progress field or the view model changes, even
            // while progressBar is GONE.
            this.progressBar.setProgress(progress);
        }
        if ((dirtyFlags & 0x88408L) != 0L) {
            this.progressBar.setVisibility(electricChargingVisibility);
        }
        if ((dirtyFlags & 0x82400L) != 0L) {
            // Passes the boxed isOn value, null included, to the included binding.
            this.switchControls.setState(isOnValue);
        }
        // Runs the included binding's own pending work after this pass has updated its state.
        executeBindingsOn(this.switchControls);
    }

}
