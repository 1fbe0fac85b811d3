/*
 * Pushes the state of a power view model into the views of a car detail screen and into one
 * included switch layout. The view model's observable fields are each registered under an index
 * from 0 to 18 (10 is the view model itself). A change reported at index i sets bit i of
 * mDirtyFlags, and invalidateAll sets bit 19. executeBindings takes those bits and re-reads only
 * the fields that feed the dirty views. While it works it sets higher branch bits to record which
 * side of each derived condition it took, and later steps read an extra field only when that
 * branch needs it. Callers attach the view model through setViewModel, and every mask includes
 * bits 10 and 19, so a new view model or a full invalidation rebinds every view.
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
import com.heytap.opluscarlink.R;
import com.heytap.opluscarlink.carcontrol.view.FixedSizeTextView;
import com.heytap.opluscarlink.carcontrol.view.StretchScrollView;
import com.heytap.opluscarlink.carcontrol.view.carcontroldetail.CunstomBanner;
import com.oplus.carlink.domain.entity.control.PowerType;

// 车控详情页绑定，包含 one_space_car_detail_abnormal_layout 子布局
public final class OneSpaceCarDetailAbnormalBinding extends CarControlDetailBinding {

    /**
     * Describes the included layout: 36 view slots in all, with the include placed inside the view
     * at slot 1 and its binding stored at slot 19.
     */
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps view ids that carry no binding expression to their slots (20–35), so mapBindings can
     * still find these views by id.
     */
    public static final SparseIntArray sViewsWithIds;

    /**
     * Bits 0–18 mark changed observables by registration index and bit 19 means rebind everything.
     * Bits 20–63 are written only inside executeBindings, as branch outcomes for the current pass.
     * The -1 start value is replaced by invalidateAll before the constructor returns.
     */
    public long mDirtyFlags = -1L;
    /**
     * Extra branch-outcome bits for the message and checked/warning conditions, set during
     * executeBindings and cleared at the start of each pass.
     */
    public long mDirtyFlagsHigh = -1L;

    static {
        // The count of 36 must cover the highest slot used below (35), or mapBindings has no room
        // for it.
        sIncludes = new ViewDataBinding.IncludedLayouts(36);
        // The included layout sits in the ConstraintLayout at slot 1, and its binding object is
        // stored at slot 19.
        sIncludes.setIncludes(1, new String[]{"one_space_car_detail_abnormal_layout"}, new int[]{19}, new int[]{R.layout.one_space_car_detail_abnormal_layout});

        // Slots 20, 21 and 25 are the ones handed to the superclass constructor, and the rest only
        // need to be mapped so their indexes stay reserved.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.panel_toolbar, 20);
        sViewsWithIds.put(R.id.scrollview, 21);
        sViewsWithIds.put(R.id.clRootView, 22);
        sViewsWithIds.put(R.id.cl_car_info_layout, 23);
        sViewsWithIds.put(R.id.cl_car_image, 24);
        sViewsWithIds.put(R.id.car_image_loading, 25);
        sViewsWithIds.put(R.id.car_info_area, 26);
        sViewsWithIds.put(R.id.bluetoothConnection, 27);
        sViewsWithIds.put(R.id.car_status_refresh, 28);
        sViewsWithIds.put(R.id.refresh_divider, 29);
        sViewsWithIds.put(R.id.ivChargeTime, 30);
        sViewsWithIds.put(R.id.bottom_layout, 31);
        sViewsWithIds.put(R.id.space, 32);
        sViewsWithIds.put(R.id.fl_general_settings, 33);
        sViewsWithIds.put(R.id.space_32, 34);
        sViewsWithIds.put(R.id.vSpace, 35);
    }

    /**
     * Walks the inflated root once through mapBindings, then delegates to the private constructor
     * with the resulting slot array.
     */
    public OneSpaceCarDetailAbnormalBinding(DataBindingComponent component, View root) {
        this(component, root, mapBindings(component, root, 36, sIncludes, sViewsWithIds));
    }

    /**
     * objs is indexed by slot: 0 is the root FrameLayout, 1–18 are views with bindings, 19 is the
     * included binding, and 20–35 come from sViewsWithIds.
     */
    private OneSpaceCarDetailAbnormalBinding(DataBindingComponent component, View root, Object[] objs) {
        // The order and casts of these arguments must match the superclass constructor's
        // parameters; a wrong slot index here casts the wrong view and fails with
        // ClassCastException at construction.
        super(component, root,
                (COUIDefaultTopTipsView) objs[2],
                (AppCompatImageView) objs[3],
                (COUIRoundImageView) objs[4],
                (AppCompatImageView) objs[25],
                (FixedSizeTextView) objs[5],
                (FixedSizeTextView) objs[11],
                (LinearLayout) objs[6],
                (View) objs[9],
                (FixedSizeTextView) objs[8],
                (LinearLayout) objs[13],
                (FixedSizeTextView) objs[14],
                (ConstraintLayout) objs[1],
                (ConstraintLayout) objs[15],
                (FrameLayout) objs[18],
                (ImageView) objs[10],
                (ImageView) objs[7],
                (CunstomBanner) objs[17],
                (View) objs[16],
                (COUIToolbar) objs[20],
                (COUIHorizontalProgressBar) objs[12],
                null,
                (StretchScrollView) objs[21],
                (BooleanStateBinding) objs[19]);

        // Clears the layout tags that mapBindings used to locate bound views, so those tags are
        // free again once binding is set up.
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
        this.contentLayout.setTag(null);
        this.controlLayout.setTag(null);
        this.imageContainer.setTag(null);
        this.iconView.setTag(null);
        this.iconViewAlt.setTag(null);
        this.banner.setTag(null);
        this.spacerView.setTag(null);
        ((FrameLayout) objs[0]).setTag(null);
        this.progressBar.setTag(null);
        // Links the included binding back to this one so that its changes can be routed to this
        // binding.
        if (this.switchControls != null) {
            this.switchControls.mContainingBinding = this;
        }
        // Stores this binding on the root view under the data binding id, so it can be fetched
        // later from the view.
        root.setTag(R.id.dataBinding, this);
        // Replaces the -1 start flags with only bit 19, which every mask below contains, so the
        // first executeBindings pass sets every view.
        invalidateAll();
    }

    /**
     * Takes the dirty bits, evaluates each changed expression in stages (first-pass reads,
     * branch-dependent reads, then combining the branches), and only then writes to the views.
     * Each stage must run after the one that sets the branch bits it tests; moving a block earlier
     * means it sees bits that are not yet set and skips a field it needs.
     */
    @Override
    public final void executeBindings() {
        long flags;
        long flagsHigh;
        // Copies and clears both flag words under the lock, so a change arriving mid-pass sets
        // fresh bits for the next pass and is not wiped out.
        synchronized (this) {
            flags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
            flagsHigh = this.mDirtyFlagsHigh;
            this.mDirtyFlagsHigh = 0L;
        }

        // When vm is null every read below leaves its observable null, so strings bind as null,
        // booleans unbox to false and progress falls back to 0.
        PowerViewModel vm = this.viewModel;

        boolean selected = false;
        boolean enabled = false;
        boolean checked = false;
        boolean hasSubtitle = false;
        boolean hasMessage = false;
        boolean pureElectric = false;
        boolean fuelOil = false;

        int progress = 0;
        int loadingVis = 0;
        int chargingVis = 0;
        int selectedVis = 0;
        int imageVis = 0;

        String subtitle = null;
        String header = null;
        String status = null;
        String message = null;
        String title = null;
        PowerType powerType = null;
        Boolean isChargingVal = null;
        Boolean pendingVal = null;

        ObservableField<PowerType> oType = null;
        ObservableField<String> oMessage = null;
        ObservableField<Boolean> oPending = null;
        ObservableField<Boolean> oIsCharging = null;

        // 按脏标记读取 viewModel 中的可观察字段，并记录派生条件的分支位
        if ((flags & 0xfffefL) != 0L) {
            // Subtitle is re-read when the subtitle, power type, message, view model or everything
            // changed, because all of the visibilities derived from it depend on those too.
            if ((flags & 0x81409L) != 0L) {
                ObservableField<String> oSubtitle = null;
                if (vm != null) oSubtitle = vm.getSubtitleText();
                updateRegistration(0, oSubtitle);
                if (oSubtitle != null) subtitle = oSubtitle.get();
                hasSubtitle = subtitle != null;
                if ((flags & 0x81409L) != 0L) {
                    // Bit 33 means the subtitle is non-null and bit 32 means it is null; the later
                    // length check only runs on bit 33, so a null subtitle is never dereferenced.
                    flags |= hasSubtitle ? 0x200000000L : 0x100000000L;
                }
            }
            if ((flags & 0x80402L) != 0L) {
                ObservableField<Boolean> oEnabled = null;
                if (vm != null) oEnabled = vm.isEnabled();
                updateRegistration(1, oEnabled);
                // safeUnbox turns a null Boolean into false, so a missing field leaves the control
                // layout not clickable.
                enabled = safeUnbox(oEnabled != null ? oEnabled.get() : null);
            }
            if ((flags & 0x80404L) != 0L) {
                ObservableField<Integer> oProgress = null;
                if (vm != null) oProgress = vm.getProgress();
                updateRegistration(2, oProgress);
                Integer progressVal = oProgress != null ? oProgress.get() : null;
                // A null progress value binds as 0 rather than throwing on unboxing.
                progress = progressVal != null ? progressVal : 0;
            }
            // oType is kept outside this block, so later stages that need the power type again can
            // re-register the same observable at index 3.
            if ((flags & 0x88408L) != 0L) {
                if (vm != null) oType = vm.getPowerType();
                updateRegistration(3, oType);
                if (oType != null) powerType = oType.get();
                if ((flags & 0x80408L) != 0L) {
                    // Bits 31 and 30 record fuel oil true and false. Bit 30 later makes the hybrid
                    // check run, because "fuel oil or hybrid" needs the second operand only when
                    // the first is false.
                    fuelOil = powerType == PowerType.FUEL_OIL;
                    if ((flags & 0x20080408L) != 0L) {
                        flags |= fuelOil ? 0x80000000L : 0x40000000L;
                    }
                }
                // Bit 23 means pure electric and bit 22 means not pure electric. Bit 22 triggers
                // the hybrid read for "pure electric or hybrid".
                pureElectric = powerType == PowerType.PURE_ELECTRIC;
                if ((flags & 0x80408L) != 0L) {
                    flags |= pureElectric ? 0x800000L : 0x400000L;
                }
                if ((flags & 0x88408L) != 0L) {
                    // Bit 27 (pure electric) is the only case where the charging flag is read for
                    // the electric progress bar, because that visibility is "pure electric and not
                    // charging".
                    flags |= pureElectric ? 0x8000000L : 0x4000000L;
                }
            }
            if ((flags & 0x80480L) != 0L) {
                ObservableField<Boolean> oImage = null;
                if (vm != null) oImage = vm.isImageVisible();
                updateRegistration(7, oImage);
                boolean imageVisible = safeUnbox(oImage != null ? oImage.get() : null);
                if ((flags & 0x80480L) != 0L) {
                    flags |= imageVisible ? Long.MIN_VALUE : 4611686018427387904L;
                }
                // Hiding uses GONE, so the image container frees its layout space.
                imageVis = imageVisible ? View.VISIBLE : View.GONE;
            }
            if ((flags & 0x80600L) != 0L) {
                ObservableField<String> oHeader = null;
                if (vm != null) oHeader = vm.getLabel();
                updateRegistration(9, oHeader);
                // The header string can be null, and it is passed through to the title text as is.
                if (oHeader != null) header = oHeader.get();
            }
            if ((flags & 0x80c00L) != 0L) {
                ObservableField<String> oStatus = null;
                if (vm != null) oStatus = vm.getStatusText();
                updateRegistration(11, oStatus);
                if (oStatus != null) status = oStatus.get();
            }
            if ((flags & 0x81408L) != 0L) {
                if (vm != null) oMessage = vm.getMessageText();
                updateRegistration(12, oMessage);
                if (oMessage != null) message = oMessage.get();
                // flagsHigh bit 1 means the message is non-null and bit 0 means it is null; only
                // bit 1 lets the length check run later.
                hasMessage = message != null;
                if ((flags & 0x1081408L) != 0L) {
                    flagsHigh |= hasMessage ? 2L : 1L;
                }
            }
            if ((flags & 0x82400L) != 0L) {
                if (vm != null) oPending = vm.isOn();
                updateRegistration(13, oPending);
                // The value stays boxed (it may be null) because it is passed straight to the
                // included binding's setState. Unboxing it to decide the bottom layout happens
                // only in the second stage.
                if (oPending != null) pendingVal = oPending.get();
            }
            if ((flags & 0x84400L) != 0L) {
                ObservableField<Boolean> oLoading = null;
                if (vm != null) oLoading = vm.isLocked();
                updateRegistration(14, oLoading);
                boolean loading = safeUnbox(oLoading != null ? oLoading.get() : null);
                if ((flags & 0x84400L) != 0L) {
                    flags |= loading ? 0x20000000000000L : 0x10000000000000L;
                }
                // isLocked drives the back image: true gives VISIBLE, and false or null gives
                // GONE.
                loadingVis = loading ? View.VISIBLE : View.GONE;
            }
            if ((flags & 0x88400L) != 0L) {
                if (vm != null) oIsCharging = vm.isCharging();
                updateRegistration(15, oIsCharging);
                if (oIsCharging != null) isChargingVal = oIsCharging.get();
                boolean charging = safeUnbox(isChargingVal);
                if ((flags & 0x88400L) != 0L) {
                    flags |= charging ? 0x80000000000L : 0x40000000000L;
                }
                // isCharging drives the avatar image directly; the same value is re-read in the
                // second stage to build the "not charging" condition.
                chargingVis = charging ? View.VISIBLE : View.GONE;
            }
            // 0x92400 brings in bit 13 (pending) because the bottom layout's visibility is selected
            // OR pending.
            if ((flags & 0x92400L) != 0L) {
                ObservableField<Boolean> oSelected = null;
                if (vm != null) oSelected = vm.isSelected();
                updateRegistration(16, oSelected);
                selected = safeUnbox(oSelected != null ? oSelected.get() : null);
                if ((flags & 0x92400L) != 0L) {
                    // Bit 39 means selected and bit 38 means not selected. Bit 38 makes the
                    // pending flag be read, because the bottom layout shows when selected or
                    // pending.
                    flags |= selected ? 0x8000000000L : 0x4000000000L;
                }
                if ((flags & 0x90400L) != 0L) {
                    flags |= selected ? 576460752303423488L : 288230376151711744L;
                }
                // Inside this block, when the mask fails (only pending changed) the value is
                // VISIBLE, but the top tips view is then not written because it is guarded by the
                // same 0x90400 mask.
                selectedVis = ((flags & 0x90400L) != 0L && !selected) ? View.GONE : View.VISIBLE;
            }
            // The checked flag gates three views. For each one, a true result sets a bit that
            // makes the second stage read that view's own flag: warning (bit 35), loading (bit 37)
            // and visible (bit 61).
            if ((flags & 0xa0560L) != 0L) {
                ObservableField<Boolean> oChecked = null;
                if (vm != null) oChecked = vm.getChecked();
                updateRegistration(17, oChecked);
                checked = safeUnbox(oChecked != null ? oChecked.get() : null);
                if ((flags & 0xa0420L) != 0L) {
                    flags |= checked ? 0x800000000L : 0x400000000L;
                }
                if ((flags & 0xa0440L) != 0L) {
                    flags |= checked ? 0x2000000000L : 0x1000000000L;
                }
                if ((flags & 0xa0500L) != 0L) {
                    flags |= checked ? 0x2000000000000000L : 0x1000000000000000L;
                }
            }
            if ((flags & 0xc0400L) != 0L) {
                ObservableField<String> oTitle = null;
                if (vm != null) oTitle = vm.getTitleText();
                updateRegistration(18, oTitle);
                // The title ends up on the view at slot 16 through a TextView cast.
                if (oTitle != null) title = oTitle.get();
            }
        }

        // These defaults stay false whenever their branch bit was not set, and that is what makes
        // the AND/OR combinations below short-circuit correctly.
        boolean hybrid = false;
        boolean active = false;
        boolean showControl = false;
        boolean visible = false;
        boolean pending = false;
        boolean notCharging = false;

        // The second stage runs only if one of branch bits 22, 27, 35, 37, 38 or 61 was set above.
        // Each inner block reads one extra field and re-registers it so its future changes are
        // still observed.
        if ((flags & 0x2000006808400000L) != 0L) {
            // Runs only when the type is not pure electric (bit 22). For example, FUEL_OIL gives
            // hybrid false and OIL_ELECTRIC_HYBRID gives true.
            if ((flags & 0x400000L) != 0L) {
                if (vm != null) oType = vm.getPowerType();
                updateRegistration(3, oType);
                if (oType != null) powerType = oType.get();
                hybrid = powerType == PowerType.OIL_ELECTRIC_HYBRID;
            }
            // The warning flag is read only when checked is true (bit 35), so for an unchecked
            // state it keeps its false default.
            if ((flags & 0x800000000L) != 0L) {
                ObservableField<Boolean> oActive = null;
                if (vm != null) oActive = vm.isWarning();
                updateRegistration(5, oActive);
                active = safeUnbox(oActive != null ? oActive.get() : null);
            }
            // The loading flag is read only when checked is true (bit 37).
            if ((flags & 0x2000000000L) != 0L) {
                ObservableField<Boolean> oShowControl = null;
                if (vm != null) oShowControl = vm.isLoading();
                updateRegistration(6, oShowControl);
                showControl = safeUnbox(oShowControl != null ? oShowControl.get() : null);
            }
            // The visible flag is read only when checked is true (bit 61).
            if ((flags & 0x2000000000000000L) != 0L) {
                ObservableField<Boolean> oVisible = null;
                if (vm != null) oVisible = vm.isVisible();
                updateRegistration(8, oVisible);
                visible = safeUnbox(oVisible != null ? oVisible.get() : null);
            }
            // The pending flag is unboxed only when selected was false (bit 38), since a selected
            // state already decides the bottom layout.
            if ((flags & 0x4000000000L) != 0L) {
                if (vm != null) oPending = vm.isOn();
                updateRegistration(13, oPending);
                if (oPending != null) pendingVal = oPending.get();
                pending = safeUnbox(pendingVal);
            }
            // Falls back to the value read in the first stage if the observable is now null, then
            // inverts it for the "not charging" condition.
            if ((flags & 0x8000000L) != 0L) {
                if (vm != null) oIsCharging = vm.isCharging();
                updateRegistration(15, oIsCharging);
                boolean charging = safeUnbox(oIsCharging != null ? oIsCharging.get() : isChargingVal);
                if ((flags & 0x88400L) != 0L) {
                    flags |= charging ? 0x80000000000L : 0x40000000000L;
                }
                notCharging = !charging;
            }
        }

        // Non-empty means a non-null subtitle (bit 33) with length above 0, so "" counts as empty
        // even though it is non-null.
        boolean subtitleNotEmpty = (flags & 0x200000000L) != 0L && subtitle != null && subtitle.length() > 0;

        int powerVis = 0;
        // Pure electric or hybrid shows the view at slot 5; for FUEL_OIL both operands are false
        // and it is GONE.
        if ((flags & 0x80408L) != 0L) {
            boolean electricOrHybrid = pureElectric || hybrid;
            if ((flags & 0x80408L) != 0L) {
                flags |= electricOrHybrid ? 35184372088832L : 17592186044416L;
            }
            powerVis = electricOrHybrid ? View.VISIBLE : View.GONE;
        }

        int electricChargeVis = 0;
        // This forces the result to "pure electric and not charging". For PURE_ELECTRIC and not
        // charging the progress bar is VISIBLE, and for any other type it is GONE whatever the
        // charging state.
        if ((flags & 0x88408L) != 0L) {
            if (!pureElectric) notCharging = false;
            if ((flags & 0x88408L) != 0L) {
                flags |= notCharging ? 2199023255552L : 1099511627776L;
            }
            electricChargeVis = notCharging ? View.VISIBLE : View.GONE;
        }

        // Bit 24 (subtitle empty) later makes the message be read for the info layout. Bit 29
        // (subtitle non-empty) makes the fuel type be read for the slot-10 icon.
        if ((flags & 0x81409L) != 0L) {
            if (!hasSubtitle) subtitleNotEmpty = false;
            if ((flags & 0x81401L) != 0L) {
                flags |= subtitleNotEmpty ? 33554432L : 16777216L;
            }
            if ((flags & 0x80409L) != 0L) {
                flags |= subtitleNotEmpty ? 536870912L : 268435456L;
            }
        } else {
            // Outside the subtitle mask the value is not needed by any write in this pass, so it
            // is reset rather than left from a partial check.
            subtitleNotEmpty = false;
        }

        int activeVis = 0;
        // The banner shows only when checked and warning are both true.
        if ((flags & 0xa0420L) != 0L) {
            if (!checked) active = false;
            if ((flags & 0xa0420L) != 0L) {
                flagsHigh |= active ? 32L : 16L;
            }
            activeVis = active ? View.VISIBLE : View.GONE;
        }

        int controlVis = 0;
        // The content layout shows only when checked and loading are both true.
        if ((flags & 0xa0440L) != 0L) {
            if (!checked) showControl = false;
            if ((flags & 0xa0440L) != 0L) {
                flags |= showControl ? 2097152L : 1048576L;
            }
            controlVis = showControl ? View.VISIBLE : View.GONE;
        }

        int pendingVis = 0;
        // A selected state forces pending to true, so the bottom layout shows when selected or
        // pending. For example, selected false and isOn null gives GONE.
        if ((flags & 0x92400L) != 0L) {
            if (selected) pending = true;
            if ((flags & 0x92400L) != 0L) {
                flags |= pending ? 140737488355328L : 70368744177664L;
            }
            pendingVis = pending ? View.VISIBLE : View.GONE;
        }

        int visibleVis = 0;
        // The view at slot 13 shows only when checked and visible are both true.
        if ((flags & 0xa0500L) != 0L) {
            if (!checked) visible = false;
            if ((flags & 0xa0500L) != 0L) {
                flags |= visible ? 36028797018963968L : 18014398509481984L;
            }
            visibleVis = visible ? View.VISIBLE : View.GONE;
        }

        // The third stage reads fields that only the subtitle branches asked for: fuel type for a
        // non-empty subtitle (bit 29), and message for an empty one (bit 24).
        if ((flags & 0x21000000L) != 0L) {
            if ((flags & 0x20000000L) != 0L) {
                if (vm != null) oType = vm.getPowerType();
                updateRegistration(3, oType);
                if (oType != null) powerType = oType.get();
                fuelOil = powerType == PowerType.FUEL_OIL;
                if ((flags & 0x20080408L) != 0L) {
                    flags |= fuelOil ? 0x80000000L : 0x40000000L;
                }
            }
            if ((flags & 0x1000000L) != 0L) {
                if (vm != null) oMessage = vm.getMessageText();
                updateRegistration(12, oMessage);
                if (oMessage != null) message = oMessage.get();
                hasMessage = message != null;
                if ((flags & 0x1081408L) != 0L) {
                    flagsHigh |= hasMessage ? 2L : 1L;
                }
            }
        }

        // Bit 30 (not fuel oil) means "fuel oil or hybrid" still depends on the hybrid check, so
        // the power type is read again here.
        if ((flags & 0x40000000L) != 0L) {
            if (vm != null) oType = vm.getPowerType();
            updateRegistration(3, oType);
            if (oType != null) powerType = oType.get();
            hybrid = powerType == PowerType.OIL_ELECTRIC_HYBRID;
        }

        // Same rule as for the subtitle: null or "" both count as empty, and only flagsHigh bit 1
        // allows the length call.
        boolean messageNotEmpty = (flagsHigh & 2L) != 0L && message != null && message.length() > 0;

        int fuelVis = 0;
        boolean fuelOrHybrid = false;
        // Unlike the other views, the status text is hidden with INVISIBLE, so it keeps its layout
        // space. For PURE_ELECTRIC, fuel oil and hybrid are both false and the view is INVISIBLE.
        if ((flags & 0x20080408L) != 0L) {
            fuelOrHybrid = fuelOil || hybrid;
            if ((flags & 0x80408L) != 0L) {
                flags |= fuelOrHybrid ? 144115188075855872L : 72057594037927936L;
            }
            if ((flags & 0x80408L) != 0L) {
                fuelVis = fuelOrHybrid ? View.VISIBLE : View.INVISIBLE;
            }
        }

        // flagsHigh bit 3 (message non-empty) makes the hybrid check run again for the divider and
        // slot-7 icon.
        if ((flags & 0x1081408L) != 0L) {
            if (!hasMessage) messageNotEmpty = false;
            if ((flags & 0x81408L) != 0L) {
                flagsHigh |= messageNotEmpty ? 8L : 4L;
            }
        } else {
            messageNotEmpty = false;
        }

        int infoVis = 0;
        // The info layout shows if either text is non-empty. For example, subtitle "" with message
        // "x" gives VISIBLE, and both empty gives GONE.
        if ((flags & 0x81401L) != 0L) {
            boolean hasText = subtitleNotEmpty || messageNotEmpty;
            if ((flags & 0x81401L) != 0L) {
                flags |= hasText ? 2251799813685248L : 1125899906842624L;
            }
            infoVis = hasText ? View.VISIBLE : View.GONE;
        }

        int fuelSubtitleVis = 0;
        // Shows only for a non-empty subtitle on a fuel-oil or hybrid vehicle. For example,
        // FUEL_OIL with subtitle "12" gives VISIBLE, and PURE_ELECTRIC gives GONE.
        if ((flags & 0x80409L) != 0L) {
            if (!subtitleNotEmpty) fuelOrHybrid = false;
            if ((flags & 0x80409L) != 0L) {
                flagsHigh |= fuelOrHybrid ? 128L : 64L;
            }
            fuelSubtitleVis = fuelOrHybrid ? View.VISIBLE : View.GONE;
        }

        // Uses the freshly read type if the observable exists and otherwise keeps the type read
        // earlier in this pass.
        if ((flagsHigh & 8L) != 0L) {
            if (vm != null) oType = vm.getPowerType();
            updateRegistration(3, oType);
            hybrid = (oType != null ? oType.get() : powerType) == PowerType.OIL_ELECTRIC_HYBRID;
        }

        int hybridMessageVis = 0;
        // The divider and slot-7 icon share one value: they show only for a non-empty message on a
        // hybrid.
        if ((flags & 0x81408L) != 0L) {
            if (!messageNotEmpty) hybrid = false;
            if ((flags & 0x81408L) != 0L) {
                flags |= hybrid ? 562949953421312L : 281474976710656L;
            }
            hybridMessageVis = hybrid ? View.VISIBLE : View.GONE;
        }

        // Each write is guarded by the mask of the inputs its value came from, so a view is
        // touched only when something it depends on changed. A value computed outside its mask is
        // a default and must never be written.
        if ((flags & 0x90400L) != 0L) {
            this.topTipsView.setVisibility(selectedVis);
        }
        if ((flags & 0x84400L) != 0L) {
            this.backImage.setVisibility(loadingVis);
        }
        if ((flags & 0x88400L) != 0L) {
            this.avatarImage.setVisibility(chargingVis);
        }
        if ((flags & 0x80600L) != 0L) {
            // The label observable feeds the title text, and the status observable feeds the hint
            // text further down.
            TextViewBindingAdapter.setText(this.titleText, header);
        }
        if ((flags & 0x81400L) != 0L) {
            TextViewBindingAdapter.setText(this.subtitleText, message);
        }
        // The view at slot 5 gets the message text but its visibility from the power type, while
        // the view at slot 8 gets the subtitle and the fuel visibility.
        if ((flags & 0x80408L) != 0L) {
            this.subtitleText.setVisibility(powerVis);
            this.statusText.setVisibility(fuelVis);
        }
        if ((flags & 0x81401L) != 0L) {
            this.infoLayout.setVisibility(infoVis);
        }
        if ((flags & 0x81408L) != 0L) {
            this.divider.setVisibility(hybridMessageVis);
            this.iconView.setVisibility(hybridMessageVis);
        }
        if ((flags & 0x80401L) != 0L) {
            TextViewBindingAdapter.setText(this.statusText, subtitle);
        }
        if ((flags & 0xa0500L) != 0L) {
            this.controlLayout.setVisibility(visibleVis);
        }
        if ((flags & 0x80402L) != 0L) {
            // Clickability follows the enabled flag, which is false when the flag or the view
            // model is null.
            this.controlLayout.setClickable(enabled);
        }
        if ((flags & 0x80c00L) != 0L) {
            TextViewBindingAdapter.setText(this.hintText, status);
        }
        if ((flags & 0x92400L) != 0L) {
            this.bottomLayout.setVisibility(pendingVis);
        }
        if ((flags & 0xa0440L) != 0L) {
            this.contentLayout.setVisibility(controlVis);
        }
        if ((flags & 0x80480L) != 0L) {
            this.imageContainer.setVisibility(imageVis);
        }
        if ((flags & 0x80409L) != 0L) {
            this.iconViewAlt.setVisibility(fuelSubtitleVis);
        }
        if ((flags & 0xa0420L) != 0L) {
            this.banner.setVisibility(activeVis);
        }
        if ((flags & 0xc0400L) != 0L) {
            // The view at slot 16 is typed as View by the superclass, so it is cast to receive the
            // title text.
            TextViewBindingAdapter.setText((TextView) this.spacerView, title);
        }
        if ((flags & 0x80404L) != 0L) {
            this.progressBar.setProgress(progress);
        }
        if ((flags & 0x88408L) != 0L) {
            this.progressBar.setVisibility(electricChargeVis);
        }
        // Passes the possibly null boxed pending value on to the included binding.
        if ((flags & 0x82400L) != 0L) {
            this.switchControls.setState(pendingVal);
        }
        // Lets the included layout run its own pending bindings as part of this pass.
        executeBindingsOn(this.switchControls);
    }

    /**
     * Reports pending work if either flag word still holds bits, otherwise defers to the included
     * binding.
     */
    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0L || mDirtyFlagsHigh != 0L) {
                return true;
            }
        }
        return switchControls.hasPendingBindings();
    }

    /**
     * Sets only bit 19 and clears the high word, then invalidates the included binding and
     * schedules a rebind, so the next pass recomputes every view.
     */
    @Override
    public final void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 524288L;
            this.mDirtyFlagsHigh = 0L;
        }
        this.switchControls.invalidateAll();
        requestRebind();
    }

    /**
     * Maps a change at registration index i to dirty bit 1<<i and returns true so a rebind is
     * scheduled. Only field id 0 marks the observable dirty; any other id returns false and leaves
     * the flags unchanged.
     */
    @Override
    protected final boolean onFieldChange(int index, Object obj, int localFieldId) {
        switch (index) {
            case 0:
                ObservableField<?> f0 = (ObservableField<?>) obj;
                if (localFieldId == 0) {
                    synchronized (this) {
                        mDirtyFlags |= 1L;
                    }
                    return true;
                }
                return false;
            case 1:
                ObservableField<?> f1 = (ObservableField<?>) obj;
                if (localFieldId == 0) {
                    synchronized (this) {
                        mDirtyFlags |= 2L;
                    }
                    return true;
                }
                return false;
            case 2:
                ObservableField<?> f2 = (ObservableField<?>) obj;
                if (localFieldId == 0) {
                    synchronized (this) {
                        mDirtyFlags |= 4L;
                    }
                    return true;
                }
                return false;
            case 3:
                ObservableField<?> f3 = (ObservableField<?>) obj;
                if (localFieldId == 0) {
                    synchronized (this) {
                        mDirtyFlags |= 8L;
                    }
                    return true;
                }
                return false;
            // Index 4 is the included binding, and its bit is left out of the first-stage mask.
            case 4:
                BooleanStateBinding b = (BooleanStateBinding) obj;
                if (localFieldId == 0) {
                    synchronized (this) {
                        mDirtyFlags |= 16L;
                    }
                    return true;
                }
                return false;
            case 5:
                ObservableField<?> f5 = (ObservableField<?>) obj;
                if (localFieldId == 0) {
                    synchronized (this) {
                        mDirtyFlags |= 32L;
                    }
                    return true;
                }
                return false;
            case 6:
                ObservableField<?> f6 = (ObservableField<?>) obj;
                if (localFieldId == 0) {
                    synchronized (this) {
                        mDirtyFlags |= 64L;
                    }
                    return true;
                }
                return false;
            case 7:
                ObservableField<?> f7 = (ObservableField<?>) obj;
                if (localFieldId == 0) {
                    synchronized (this) {
                        mDirtyFlags |= 128L;
                    }
                    return true;
                }
                return false;
            case 8:
                ObservableField<?> f8 = (ObservableField<?>) obj;
                if (localFieldId == 0) {
                    synchronized (this) {
                        mDirtyFlags |= 256L;
                    }
                    return true;
                }
                return false;
            case 9:
                ObservableField<?> f9 = (ObservableField<?>) obj;
                if (localFieldId == 0) {
                    synchronized (this) {
                        mDirtyFlags |= 512L;
                    }
                    return true;
                }
                return false;
            // Index 10 is the view model object itself, matching the 0x400 bit that setViewModel
            // sets.
            case 10:
                PowerViewModel vm = (PowerViewModel) obj;
                if (localFieldId == 0) {
                    synchronized (this) {
                        mDirtyFlags |= 1024L;
                    }
                    return true;
                }
                return false;
            case 11:
                ObservableField<?> f11 = (ObservableField<?>) obj;
                if (localFieldId == 0) {
                    synchronized (this) {
                        mDirtyFlags |= 2048L;
                    }
                    return true;
                }
                return false;
            case 12:
                ObservableField<?> f12 = (ObservableField<?>) obj;
                if (localFieldId == 0) {
                    synchronized (this) {
                        mDirtyFlags |= 4096L;
                    }
                    return true;
                }
                return false;
            case 13:
                ObservableField<?> f13 = (ObservableField<?>) obj;
                if (localFieldId == 0) {
                    synchronized (this) {
                        mDirtyFlags |= 8192L;
                    }
                    return true;
                }
                return false;
            case 14:
                ObservableField<?> f14 = (ObservableField<?>) obj;
                if (localFieldId == 0) {
                    synchronized (this) {
                        mDirtyFlags |= 16384L;
                    }
                    return true;
                }
                return false;
            case 15:
                ObservableField<?> f15 = (ObservableField<?>) obj;
                if (localFieldId == 0) {
                    synchronized (this) {
                        mDirtyFlags |= 32768L;
                    }
                    return true;
                }
                return false;
            case 16:
                ObservableField<?> f16 = (ObservableField<?>) obj;
                if (localFieldId == 0) {
                    synchronized (this) {
                        mDirtyFlags |= 65536L;
                    }
                    return true;
                }
                return false;
            case 17:
                ObservableField<?> f17 = (ObservableField<?>) obj;
                if (localFieldId == 0) {
                    synchronized (this) {
                        mDirtyFlags |= 131072L;
                    }
                    return true;
                }
                return false;
            case 18:
                ObservableField<?> f18 = (ObservableField<?>) obj;
                if (localFieldId == 0) {
                    synchronized (this) {
                        mDirtyFlags |= 262144L;
                    }
                    return true;
                }
                return false;
        }
        return false;
    }

    /**
     * Swaps the observed view model. Bit 10 is in every mask, so the next pass re-reads every
     * field from the new model and re-registers each observable under its index.
     */
    @Override
    public final void setViewModel(PowerViewModel vm) {
        // Moves the index-10 listener from the previous view model to the new one before the field
        // is replaced.
        updateRegistration(10, vm);
        this.viewModel = vm;
        synchronized (this) {
            mDirtyFlags |= 0x400L;
        }
        // Notifies observers of this binding that the view-model property changed, then schedules
        // the rebind that applies it.
        notifyPropertyChanged(3);
        requestRebind();
    }
}
