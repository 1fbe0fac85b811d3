/*
 * Pushes the values of a power view model's observable fields into a car detail screen: texts, a
 * progress bar, a toolbar title, view visibilities and the state of an included layout. Field
 * changes and view-model swaps arrive through onFieldChange and setViewModel. Both set bits in the
 * shared dirty words under the object lock and ask for a rebind. executeBindings later takes and
 * clears those words, reads the fields whose dependency bits are set, derives visibilities from
 * them and writes only the views those bits affect. invalidateAll marks everything dirty, and
 * hasPendingBindings reports whether this binding or its include still has work.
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
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;

import androidx.databinding.adapters.TextViewBindingAdapter;
import app.power.PowerViewModel;

import com.garberex.appcompat.imageview.COUIRoundImageView;
import com.garberex.appcompat.progressbar.COUIHorizontalProgressBar;
import com.garberex.appcompat.tips.def.COUIDefaultTopTipsView;
import com.garberex.appcompat.toolbar.COUIToolbar;
import com.google.android.material.appbar.COUICollapsableAppBarLayout;
import com.google.android.material.appbar.COUICollapsingToolbarLayout;
import com.heytap.opluscarlink.R;
import com.heytap.opluscarlink.carcontrol.view.carcontroldetail.CunstomBanner;
import com.oplus.carlink.domain.entity.control.PowerType;

/**
 * Binds the PowerViewModel's observable fields to the car detail views and to the vvisibleView
 * include. Each field registered under id i (0 to 18) sets dirty bit 1 << i when it changes. For
 * example, electricText is id 12 and sets 0x1000, and the view model itself is id 10 and sets
 * 0x400. Bit 0x80000 is set by invalidateAll.
 */
public final class CarDetailBinding2 extends DetailBinding {
    /**
     * Holds include metadata for the 37 view slots this layout is indexed into; the static block
     * below fills in its one included layout.
     */
    public static final ViewDataBinding.IncludedLayouts INCLUDES = new ViewDataBinding.IncludedLayouts(37);
    /**
     * Maps view ids to slot indexes 21 to 36, the views that are looked up by id but receive no
     * bound values in executeBindings.
     */
    public static final SparseIntArray VIEWS_WITH_IDS;

    // Bit sets of the bindings that still have to be re-evaluated
    public long dirtyFlags;
    /**
     * Second word of flags that executeBindings fills while it runs. Its low bits record which
     * side of several boolean tests was taken, such as 0x2 when the active flag is true, so later
     * steps know which extra fields to read.
     */
    public long extraDirtyFlags;

    /**
     * Hands every view straight to the base binding. Both flag words start at zero, so no view is
     * written until invalidateAll or setViewModel sets bits and a rebind runs.
     */
    public CarDetailBinding2(Object bindingComponent, View root, COUIDefaultTopTipsView tipsView,
                             COUICollapsableAppBarLayout appBarLayout, AppCompatImageView coverImage,
                             COUIRoundImageView roundImageView, AppCompatImageView titleIcon,
                             ConstraintLayout infoLayout2, TextView titleText,
                             LinearLayout infoLayout, View dividerView,
                             TextView summaryText, LinearLayout actionLayout,
                             TextView footerText,
                             ConstraintLayout contentParent, ConstraintLayout bottomLayout,
                             COUICollapsingToolbarLayout collapsingToolbar, FrameLayout bannerFrame,
                             ImageView shadowIcon, ImageView logoIcon, CunstomBanner banner, TextView titleLabel,
                             CoordinatorLayout coordinatorLayout, COUIHorizontalProgressBar topLoading,
                             COUIToolbar carControlToolbar,
                             BooleanStateBinding vvisibleView) {
        super(
                bindingComponent, root, tipsView,
                appBarLayout, coverImage, roundImageView,
                titleIcon, infoLayout2, titleText,
                infoLayout, dividerView, summaryText,
                actionLayout, footerText, contentParent, bottomLayout,
                collapsingToolbar, bannerFrame, shadowIcon, logoIcon,
                banner, titleLabel, coordinatorLayout, topLoading,
                carControlToolbar, vvisibleView);
    }

    static {
        // Builds the include table: the view at slot 2 contains the single included layout, whose
        // root takes slot 20 and which is inflated from the named layout resource.
        String[] includes = new String[1];
        int[] includesLayouts = new int[1];
        includes[0] = "one_space_car_detail_abnormal_layout";
        includesLayouts[0] = R.layout.one_space_car_detail_abnormal_layout;
        INCLUDES.setIncludes(2, includes, new int[]{20}, includesLayouts);
        SparseIntArray sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.appBarLayout, 21);
        sViewsWithIds.put(R.id.toolbar, 22);
        sViewsWithIds.put(R.id.scrollview, 23);
        sViewsWithIds.put(R.id.clRootView, 24);
        sViewsWithIds.put(R.id.cl_car_info_layout, 25);
        sViewsWithIds.put(R.id.cl_car_image, 26);
        sViewsWithIds.put(R.id.car_image_loading, 27);
        sViewsWithIds.put(R.id.car_status_refresh, 28);
        sViewsWithIds.put(R.id.bluetoothConnection, 29);
        sViewsWithIds.put(R.id.refresh_divider, 30);
        sViewsWithIds.put(R.id.ivChargeTime, 31);
        sViewsWithIds.put(R.id.bottom_layout, 32);
        sViewsWithIds.put(R.id.space, 33);
        sViewsWithIds.put(R.id.fl_general_settings, 34);
        sViewsWithIds.put(R.id.space_32, 35);
        sViewsWithIds.put(R.id.vSpace, 36);
        VIEWS_WITH_IDS = sViewsWithIds;
    }

    /**
     * Evaluates in stages. The first stage reads each observable field whose own bit, the
     * view-model bit 0x400 or the invalidate bit 0x80000 is dirty. The values are then combined
     * into visibilities, and a few fields are read a second time only when a branch bit says they
     * are needed. Last, each view is written under a mask that covers its inputs. Every field read
     * is passed to updateRegistration with the id that onFieldChange maps back to a dirty bit.
     */
    @Override
    public final void executeBindings() {
        long flags;
        long extraFlags;
        // The flags are copied and zeroed in one locked step, so a field change that lands while
        // views are being updated sets new bits for the next pass instead of being wiped when this
        // pass ends.
        synchronized (this) {
            flags = this.dirtyFlags;
            this.dirtyFlags = 0L;
            extraFlags = this.extraDirtyFlags;
            this.extraDirtyFlags = 0L;
        }
        // Read once; every field access below goes through this local and falls back to null when
        // no view model is set, which leaves texts null, booleans false and progress 0.
        PowerViewModel powerViewModel = this.mViewModel;
        // Null Boolean used as the fallback for the visible field; safeUnbox turns it into false.
        Boolean nullValue = null;
        boolean showExtraInfo;
        boolean featuresEnabled;
        int progress;
        Boolean showStateValue;
        int noticeVisibility;
        int hasFuelText;
        int stateVisibility;
        int hasElectricText;
        int isFuelOil;
        int isPureElectric;
        int extraInfoVisibility;
        String summaryText;
        int statusVisibility;
        ObservableField<Boolean> abnormalField;
        ObservableField<Boolean> showStateField;
        Boolean abnormal;
        String title;
        ObservableField<String> fuelTextField;
        String fuelText;
        ObservableField<PowerType> powerTypeField;
        ObservableField<String> electricTextField;
        PowerType powerType;
        String electricText;
        String detailText;
        boolean actionClickable;
        // Mask covering bits 0x1 to 0x80000 except 0x10; if none is dirty, the first stage is
        // skipped and every derived value takes its empty default in the else branch.
        if ((0xfffefL & flags) != 0L) {
            // The subtitle depends on its own bit 0x1, the power type 0x8, the message text
            // 0x1000, the view model 0x400 and invalidation 0x80000, because the fuel layout and
            // energy visibilities combine it with those fields.
            if ((flags & 0x81409L) != 0L) {
                // updateRegistration ties the field to id 0, so a later change reaches
                // onFieldChange case 0 and sets dirty bit 0x1; passing null drops the registration
                // when there is no view model.
                fuelTextField = powerViewModel != null ? powerViewModel.getSubtitleText() : null;
                updateRegistration(0, fuelTextField);
                fuelText = fuelTextField != null ? fuelTextField.get() : null;
                // Only presence is recorded here; emptiness is tested later. A null subtitle gives
                // 0, which marks high bit 0x100000000 instead of 0x200000000.
                hasFuelText = fuelText != null ? 1 : 0;
                // Bit 0x200000000 marks present text and gates the non-empty test that builds
                // hasFuelContent further down.
                if ((flags & 0x400000000081409L) != 0L) {
                    flags |= hasFuelText != 0 ? 0x200000000L : 0x100000000L;
                }
            } else {
                hasFuelText = 0;
                fuelTextField = null;
                fuelText = null;
            }
            // Clickability of the main include follows the enabled field, id 1; a missing field or
            // null value unboxes to false, so the layout is made non-clickable.
            if ((flags & 0x80402L) != 0L) {
                ObservableField<Boolean> actionClickableField =
                        powerViewModel != null ? powerViewModel.isEnabled() : null;
                updateRegistration(1, actionClickableField);
                actionClickable = ViewDataBinding.safeUnbox(
                        actionClickableField != null ? actionClickableField.get() : null);
            } else {
                actionClickable = false;
            }
            // Progress comes from the progress field, id 2; a missing field or null value gives 0,
            // which is what the progress bar receives.
            if ((flags & 0x80404L) != 0L) {
                ObservableField<Integer> progressField = powerViewModel != null ? powerViewModel.getProgress() : null;
                updateRegistration(2, progressField);
                Integer progressValue = progressField != null ? progressField.get() : null;
                if (progressValue != null) {
                    progress = progressValue;
                } else {
                    progress = 0;
                }
            } else {
                progress = 0;
            }
            // The power type is also read when the subtitle, message text or charging field is
            // dirty, because the progress, energy and hybrid decisions below mix those fields with
            // the type.
            if ((flags & 0x89409L) != 0L) {
                powerTypeField = powerViewModel != null ? powerViewModel.getPowerType() : null;
                updateRegistration(3, powerTypeField);
                powerType = powerTypeField != null ? powerTypeField.get() : null;
                // isFuelOil is set here only when the fuel text view's inputs (0x80408) are dirty;
                // otherwise it stays 0 unless bit 0x20000000 later asks for it.
                if ((flags & 0x80408L) != 0L) {
                    isFuelOil = powerType == PowerType.FUEL_OIL ? 1 : 0;
                    if ((flags & 0x20080408L) != 0L) {
                        flags |= isFuelOil != 0 ? 0x80000000L : 0x40000000L;
                    }
                } else {
                    isFuelOil = 0;
                }
                isPureElectric = powerType == PowerType.PURE_ELECTRIC ? 1 : 0;
                if ((flags & 0x80408L) != 0L) {
                    // A type other than pure electric sets 0x400000, which makes the second stage
                    // test the type for a hybrid. The electric text can then show for both pure
                    // electric and hybrid cars.
                    flags |= isPureElectric != 0 ? 0x800000L : 0x400000L;
                }
                // A pure electric type sets 0x8000000, the bit that later lets the charging flag
                // decide whether the progress bar shows; other types never read charging for that
                // purpose.
                if ((flags & 0x89409L) != 0L) {
                    flags |= isPureElectric != 0 ? 0x8000000L : 0x4000000L;
                }
            } else {
                powerType = null;
                powerTypeField = null;
                isPureElectric = 0;
                isFuelOil = 0;
            }
            // Status visibility follows the image-visible field, id 7: false or null hides the top
            // banner include with GONE (8), and true shows it with VISIBLE (0).
            long statusBits = flags & 0x80480L;
            if (statusBits != 0L) {
                ObservableField<Boolean> showStatusField = powerViewModel != null ? powerViewModel.isImageVisible() : null;
                updateRegistration(7, showStatusField);
                boolean showStatus = ViewDataBinding.safeUnbox(
                        showStatusField != null ? showStatusField.get() : null);
                if (statusBits != 0L) {
                    extraFlags |= showStatus ? 8L : 4L;
                }
                if (!showStatus) {
                    statusVisibility = 8;
                } else {
                    statusVisibility = 0;
                }
            } else {
                statusVisibility = 0;
            }
            // The toolbar title follows the title field, id 9, with null passed through when
            // nothing is set.
            if ((flags & 0x80600L) != 0L) {
                ObservableField<String> titleField = powerViewModel != null ? powerViewModel.getTitle() : null;
                updateRegistration(9, titleField);
                title = titleField != null ? titleField.get() : null;
            } else {
                title = null;
            }
            // The status text field, id 11, supplies the text written to the bottom tips view.
            if ((flags & 0x80c00L) != 0L) {
                ObservableField<String> detailTextField = powerViewModel != null ? powerViewModel.getStatusText() : null;
                updateRegistration(11, detailTextField);
                detailText = detailTextField != null ? detailTextField.get() : null;
            } else {
                detailText = null;
            }
            // The message text drives the electric text view and the hybrid views. Extra bit 0x20
            // marks present text, so the non-empty check later can count it as electric content.
            if ((flags & 0x81408L) != 0L) {
                electricTextField = powerViewModel != null ? powerViewModel.getMessageText() : null;
                updateRegistration(12, electricTextField);
                electricText = electricTextField != null ? electricTextField.get() : null;
                hasElectricText = electricText != null ? 1 : 0;
                if ((flags & 0x1081408L) != 0L) {
                    extraFlags |= hasElectricText != 0 ? 0x20L : 0x10L;
                }
            } else {
                electricText = null;
                electricTextField = null;
                hasElectricText = 0;
            }
            // The on field, id 13, is kept as a nullable Boolean because it is handed unchanged to
            // the include's setState; the tips decision reuses it too.
            if ((flags & 0x82400L) != 0L) {
                abnormalField = powerViewModel != null ? powerViewModel.isOn() : null;
                updateRegistration(13, abnormalField);
                abnormal = abnormalField != null ? abnormalField.get() : null;
            } else {
                abnormalField = null;
                abnormal = null;
            }
            // The locked field, id 14, sets the app bar visibility: false or null hides it with
            // GONE, and true shows it.
            long noticeBits = flags & 0x84400L;
            if (noticeBits != 0L) {
                ObservableField<Boolean> showNoticeField = powerViewModel != null ? powerViewModel.isLocked() : null;
                updateRegistration(14, showNoticeField);
                boolean showNotice = ViewDataBinding.safeUnbox(
                        showNoticeField != null ? showNoticeField.get() : null);
                if (noticeBits != 0L) {
                    flags |= showNotice ? 36028797018963968L : 18014398509481984L;
                }
                if (!showNotice) {
                    noticeVisibility = 8;
                } else {
                    noticeVisibility = 0;
                }
            } else {
                noticeVisibility = 0;
            }
            // The charging field, id 15, controls the banner icon directly. Its raw value is kept
            // so the second stage can fall back to it when it reads the field again for the
            // progress bar.
            long stateBits = flags & 0x88400L;
            if (stateBits != 0L) {
                showStateField = powerViewModel != null ? powerViewModel.isCharging() : null;
                updateRegistration(15, showStateField);
                showStateValue = showStateField != null ? showStateField.get() : null;
                boolean showState = ViewDataBinding.safeUnbox(showStateValue);
                if (stateBits != 0L) {
                    flags |= showState ? 0x80000000000L : 0x40000000000L;
                }
                if (!showState) {
                    stateVisibility = 8;
                } else {
                    stateVisibility = 0;
                }
            } else {
                showStateField = null;
                showStateValue = null;
                stateVisibility = 0;
            }
            // The selected field, id 16, feeds two views. The tips view shows only when it is
            // true, and the root layout's tips visibility, computed later, is forced visible when
            // it is true.
            long extraInfoBits = flags & 0x92400L;
            if (extraInfoBits != 0L) {
                ObservableField<Boolean> showExtraInfoField =
                        powerViewModel != null ? powerViewModel.isSelected() : null;
                updateRegistration(16, showExtraInfoField);
                showExtraInfo = ViewDataBinding.safeUnbox(
                        showExtraInfoField != null ? showExtraInfoField.get() : null);
                if (extraInfoBits != 0L) {
                    // A false value sets 0x4000000000, which makes the second stage read the on
                    // field, so either flag can show the tips layout.
                    flags |= showExtraInfo ? 0x8000000000L : 0x4000000000L;
                }
                if ((flags & 0x90400L) != 0L) {
                    flags |= showExtraInfo ? Long.MIN_VALUE : 4611686018427387904L;
                }
                // The extra-info visibility is GONE only when its own mask is dirty and the flag
                // is false; in every other case it stays VISIBLE.
                if ((flags & 0x90400L) != 0L && !showExtraInfo) {
                    extraInfoVisibility = 8;
                } else {
                    extraInfoVisibility = 0;
                }
            } else {
                showExtraInfo = false;
                extraInfoVisibility = 0;
            }
            // The active field, id 17, gates the first feature view, the second feature view and
            // the main include's visibility, so each of those tests its own mask before marking a
            // branch bit.
            if ((flags & 0xa0560L) != 0L) {
                ObservableField<Boolean> featuresEnabledField =
                        powerViewModel != null ? powerViewModel.isActive() : null;
                updateRegistration(17, featuresEnabledField);
                featuresEnabled = ViewDataBinding.safeUnbox(
                        featuresEnabledField != null ? featuresEnabledField.get() : null);
                // True sets 0x800000000, telling the second stage to read the warning field; when
                // false that field is not read, because the first feature view is hidden anyway.
                if ((flags & 0xa0420L) != 0L) {
                    flags |= featuresEnabled ? 34359738368L : 17179869184L;
                }
                // True sets 0x2000000000, so the loading field is read for the second feature
                // view.
                if ((flags & 0xa0440L) != 0L) {
                    flags |= featuresEnabled ? 137438953472L : 68719476736L;
                }
                // True sets extra bit 0x2, the only trigger for reading the visible field that
                // decides the main include's visibility.
                if ((flags & 0xa0500L) != 0L) {
                    extraFlags = featuresEnabled ? extraFlags | 2L : extraFlags | 1L;
                }
            } else {
                featuresEnabled = false;
            }
            // The title-text field, id 18, supplies the summary written to the top cover text
            // view.
            if ((flags & 0xc0400L) != 0L) {
                ObservableField<String> summaryTextField = powerViewModel != null ? powerViewModel.getTitleText() : null;
                updateRegistration(18, summaryTextField);
                summaryText = summaryTextField != null ? summaryTextField.get() : null;
            } else {
                summaryText = null;
            }
        } else {
            // Nothing relevant is dirty, so no field is read and every derived value keeps its
            // default for the rest of the pass.
            summaryText = null;
            detailText = null;
            title = null;
            electricTextField = null;
            showStateValue = null;
            powerType = null;
            powerTypeField = null;
            electricText = null;
            fuelText = null;
            abnormalField = null;
            abnormal = null;
            fuelTextField = null;
            showStateField = null;
            featuresEnabled = false;
            noticeVisibility = 0;
            statusVisibility = 0;
            extraInfoVisibility = 0;
            stateVisibility = 0;
            actionClickable = false;
            isPureElectric = 0;
            isFuelOil = 0;
            hasFuelText = 0;
            showExtraInfo = false;
            hasElectricText = 0;
            progress = 0;
        }
        boolean showProgress;
        boolean showTips;
        boolean showAction;
        boolean showSecondFeature;
        boolean showFirstFeature;
        int isHybrid;
        // The second stage runs only when a first-stage branch asked for an extra field. The
        // triggers are 0x400000 (not pure electric), 0x800000000 and 0x2000000000 (active, for
        // warning and loading), 0x4000000000 (not selected, for the on flag), 0x8000000 (pure
        // electric, for charging) and extra bit 0x2 (active, for visible).
        if ((flags & 0x6808400000L) == 0L && (extraFlags & 2L) == 0L) {
            isHybrid = 0;
            showProgress = false;
            showTips = false;
            showAction = false;
            showSecondFeature = false;
            showFirstFeature = false;
        } else {
            // Example: for a hybrid type the first stage gives isPureElectric 0, so 0x400000 is
            // set and isHybrid becomes 1 here; re-registering id 3 keeps the power type observed.
            if ((flags & 0x400000L) != 0L) {
                if (powerViewModel != null) {
                    powerTypeField = powerViewModel.getPowerType();
                }
                updateRegistration(3, powerTypeField);
                if (powerTypeField != null) {
                    powerType = powerTypeField.get();
                }
                isHybrid = powerType == PowerType.OIL_ELECTRIC_HYBRID ? 1 : 0;
            } else {
                isHybrid = 0;
            }
            // The warning flag, id 5, becomes the first feature's visibility, but only together
            // with the active flag tested earlier.
            if ((flags & 0x800000000L) != 0L) {
                ObservableField<Boolean> showFirstFeatureField =
                        powerViewModel != null ? powerViewModel.isWarning() : null;
                updateRegistration(5, showFirstFeatureField);
                showFirstFeature = ViewDataBinding.safeUnbox(
                        showFirstFeatureField != null ? showFirstFeatureField.get() : null);
            } else {
                showFirstFeature = false;
            }
            if ((flags & 0x2000000000L) != 0L) {
                ObservableField<Boolean> showSecondFeatureField =
                        powerViewModel != null ? powerViewModel.isLoading() : null;
                updateRegistration(6, showSecondFeatureField);
                showSecondFeature = ViewDataBinding.safeUnbox(
                        showSecondFeatureField != null ? showSecondFeatureField.get() : null);
            } else {
                showSecondFeature = false;
            }
            // The visible flag, id 8, feeds the main include's visibility; it is read only when
            // the active flag was true.
            if ((extraFlags & 2L) != 0L) {
                ObservableField<Boolean> showActionField = powerViewModel != null ? powerViewModel.isVisible() : null;
                updateRegistration(8, showActionField);
                showAction = ViewDataBinding.safeUnbox(
                        showActionField != null ? showActionField.get() : nullValue);
            } else {
                showAction = false;
            }
            // Read when the selected flag was false; the tips layout then shows if the on flag is
            // true, so either flag alone is enough.
            if ((flags & 0x4000000000L) != 0L) {
                if (powerViewModel != null) {
                    abnormalField = powerViewModel.isOn();
                }
                updateRegistration(13, abnormalField);
                if (abnormalField != null) {
                    abnormal = abnormalField.get();
                }
                showTips = ViewDataBinding.safeUnbox(abnormal);
            } else {
                showTips = false;
            }
            // The first stage reads charging only under 0x88400. This bit can be set by a
            // subtitle, message or type change alone, so the field is read here; the value kept
            // from the first stage serves when the field reference is null.
            if ((flags & 0x8000000L) != 0L) {
                if (powerViewModel != null) {
                    showStateField = powerViewModel.isCharging();
                }
                updateRegistration(15, showStateField);
                boolean showState = ViewDataBinding.safeUnbox(
                        showStateField != null ? showStateField.get() : showStateValue);
                if ((flags & 0x88400L) != 0L) {
                    flags |= showState ? 8796093022208L : 4398046511104L;
                }
                // Progress shows only while not charging. For example, a pure electric car with
                // charging false gets showProgress true and a visible progress bar.
                showProgress = !showState;
            } else {
                showProgress = false;
            }
        }
        // The electric text (carName) is VISIBLE for pure electric or hybrid types and GONE for
        // anything else, including a null type.
        long electricBits = flags & 0x80408L;
        int electricTextVisibility;
        if (electricBits != 0L) {
            int electricOrHybrid;
            if (isPureElectric != 0) {
                electricOrHybrid = 1;
            } else {
                electricOrHybrid = isHybrid;
            }
            if (electricBits != 0L) {
                flags |= electricOrHybrid != 0 ? 35184372088832L : 17592186044416L;
            }
            electricTextVisibility = electricOrHybrid != 0 ? View.VISIBLE : View.GONE;
        } else {
            electricTextVisibility = 0;
        }
        int progressVisibility;
        // Progress is forced false for any type other than pure electric, so those cars never show
        // the progress bar.
        if ((flags & 0x89409L) != 0L) {
            if (isPureElectric == 0) {
                showProgress = false;
            }
            if ((flags & 0x88408L) != 0L) {
                flags |= showProgress ? 2199023255552L : 1099511627776L;
            }
            // A false progress result sets 0x400000000000000, the trigger that reads the subtitle
            // again below.
            if ((flags & 0x89409L) != 0L) {
                flags |= showProgress ? 576460752303423488L : 288230376151711744L;
            }
            // The progress bar is hidden with GONE only when its mask 0x88408 is dirty and
            // progress is off; otherwise it is left VISIBLE.
            if ((flags & 0x88408L) != 0L && !showProgress) {
                progressVisibility = 8;
            } else {
                progressVisibility = 0;
            }
        } else {
            progressVisibility = 0;
            showProgress = false;
        }
        // The first feature view shows only when both the active and warning flags are true; if
        // active is false, the warning value is discarded.
        long firstFeatureBits = flags & 0xa0420L;
        int firstFeatureVisibility;
        if (firstFeatureBits != 0L) {
            if (!featuresEnabled) {
                showFirstFeature = false;
            }
            if (firstFeatureBits != 0L) {
                extraFlags |= showFirstFeature ? 512L : 256L;
            }
            firstFeatureVisibility = showFirstFeature ? View.VISIBLE : View.GONE;
        } else {
            firstFeatureVisibility = 0;
        }
        // The second feature view follows the same rule with the loading flag: active and loading
        // must both be true.
        long secondFeatureBits = flags & 0xa0440L;
        int secondFeatureVisibility;
        if (secondFeatureBits != 0L) {
            if (!featuresEnabled) {
                showSecondFeature = false;
            }
            if (secondFeatureBits != 0L) {
                flags |= showSecondFeature ? 2097152L : 1048576L;
            }
            secondFeatureVisibility = showSecondFeature ? View.VISIBLE : View.GONE;
        } else {
            secondFeatureVisibility = 0;
        }
        // Tips layout visibility is the OR of the selected and on flags; for example, selected
        // false and on true still gives VISIBLE.
        long tipsBits = flags & 0x92400L;
        int tipsVisibility;
        if (tipsBits != 0L) {
            if (showExtraInfo) {
                showTips = true;
            }
            if (tipsBits != 0L) {
                flags |= showTips ? 562949953421312L : 281474976710656L;
            }
            tipsVisibility = showTips ? View.VISIBLE : View.GONE;
        } else {
            tipsVisibility = 0;
        }
        // The main include is visible only when active and visible are both true; its clickability
        // is set separately from the enabled flag.
        long actionBits = flags & 0xa0500L;
        int actionVisibility;
        if (actionBits != 0L) {
            if (!featuresEnabled) {
                showAction = false;
            }
            if (actionBits != 0L) {
                flags |= showAction ? 144115188075855872L : 72057594037927936L;
            }
            if (!showAction) {
                actionVisibility = 8;
            } else {
                actionVisibility = 0;
            }
        } else {
            actionVisibility = 0;
        }
        // Re-reads the subtitle whenever progress is off under the power layout's mask. This
        // covers a pass where only the charging bit was dirty and the first stage skipped the
        // subtitle.
        if ((flags & 0x400000000000000L) != 0L) {
            if (powerViewModel != null) {
                fuelTextField = powerViewModel.getSubtitleText();
            }
            updateRegistration(0, fuelTextField);
            if (fuelTextField != null) {
                fuelText = fuelTextField.get();
            }
            hasFuelText = fuelText != null ? 1 : 0;
            if ((flags & 0x400000000081409L) != 0L) {
                flags |= hasFuelText != 0 ? 0x200000000L : 0x100000000L;
            }
        }
        int hasFuelContent;
        // Fuel content means the subtitle is present and non-empty; a subtitle with text gives 1,
        // while a null or empty one gives 0.
        if ((flags & 0x200000000L) != 0L && fuelText != null && fuelText.length() > 0) {
            hasFuelContent = 1;
        } else {
            hasFuelContent = 0;
        }
        if ((flags & 0x400000000081409L) != 0L) {
            if (hasFuelText == 0) {
                hasFuelContent = 0;
            }
            // No fuel content sets 0x1000000, so the message text is read below to decide energy
            // content.
            if ((flags & 0x400000000081401L) != 0L) {
                flags |= hasFuelContent != 0 ? 33554432L : 16777216L;
            }
            // Present fuel content sets 0x20000000, so the fuel-oil test runs below for the fuel
            // layout.
            if ((flags & 0x80409L) != 0L) {
                flags |= hasFuelContent != 0 ? 536870912L : 268435456L;
            }
        } else {
            hasFuelContent = 0;
        }
        if ((flags & 0x21000000L) != 0L) {
            // The fuel-oil test matters for the fuel layout only when fuel content exists, so it
            // is computed here if the first stage skipped it.
            if ((flags & 0x20000000L) != 0L) {
                if (powerViewModel != null) {
                    powerTypeField = powerViewModel.getPowerType();
                }
                updateRegistration(3, powerTypeField);
                if (powerTypeField != null) {
                    powerType = powerTypeField.get();
                }
                isFuelOil = powerType == PowerType.FUEL_OIL ? 1 : 0;
                if ((flags & 0x20080408L) != 0L) {
                    flags |= isFuelOil != 0 ? 0x80000000L : 0x40000000L;
                }
            }
            // Without fuel content, the energy decision rests on the message text, so it is read
            // here even if its own bit was not dirty.
            if ((flags & 0x1000000L) != 0L) {
                if (powerViewModel != null) {
                    electricTextField = powerViewModel.getMessageText();
                }
                updateRegistration(12, electricTextField);
                if (electricTextField != null) {
                    electricText = electricTextField.get();
                }
                hasElectricText = electricText != null ? 1 : 0;
                if ((flags & 0x1081408L) != 0L) {
                    extraFlags |= hasElectricText != 0 ? 0x20L : 0x10L;
                }
            }
        }
        // 0x40000000 means the type is not fuel oil; the fuel text and fuel layout can still show
        // for a hybrid, so the hybrid test runs here.
        if ((flags & 0x40000000L) != 0L) {
            isHybrid = powerType == PowerType.OIL_ELECTRIC_HYBRID ? 1 : 0;
        }
        int hasElectricContent;
        // Electric content means the message text is present and non-empty, using the 0x20 mark
        // set when the text was read.
        if ((extraFlags & 0x20L) != 0L && electricText != null && electricText.length() > 0) {
            hasElectricContent = 1;
        } else {
            hasElectricContent = 0;
        }
        int fuelOrHybrid;
        int fuelTextVisibility;
        // Fuel-or-hybrid drives both the fuel text view and the fuel layout. Example: a hybrid
        // type gives isFuelOil 0, then 0x40000000, then isHybrid 1, so fuelOrHybrid is 1.
        if ((flags & 0x20080408L) != 0L) {
            if (isFuelOil != 0) {
                fuelOrHybrid = 1;
            } else {
                fuelOrHybrid = isHybrid;
            }
            if ((flags & 0x80408L) != 0L) {
                flags |= fuelOrHybrid != 0 ? 2305843009213693952L : 1152921504606846976L;
            }
            if ((flags & 0x80408L) != 0L) {
                // INVISIBLE, not GONE, so the fuel text keeps its layout space while hidden.
                fuelTextVisibility = fuelOrHybrid != 0 ? View.VISIBLE : View.INVISIBLE;
            } else {
                fuelTextVisibility = 0;
            }
        } else {
            fuelTextVisibility = 0;
            fuelOrHybrid = 0;
        }
        // Electric content is cleared when the message was null, and a true result sets extra bit
        // 0x80 so the hybrid test is repeated for the hybrid views.
        if ((flags & 0x1081408L) != 0L) {
            if (hasElectricText == 0) {
                hasElectricContent = 0;
            }
            if ((flags & 0x81408L) != 0L) {
                extraFlags |= hasElectricContent != 0 ? 128L : 64L;
            }
        } else {
            hasElectricContent = 0;
        }
        int hasEnergyContent;
        int energyVisibility;
        // Energy content is fuel content OR electric content; the control button list shows only
        // when either exists and is GONE otherwise.
        if ((flags & 0x400000000081401L) != 0L) {
            if (hasFuelContent != 0) {
                hasEnergyContent = 1;
            } else {
                hasEnergyContent = hasElectricContent;
            }
            if ((flags & 0x81401L) != 0L) {
                flags |= hasEnergyContent != 0 ? 9007199254740992L : 4503599627370496L;
            }
            if ((flags & 0x81401L) != 0L) {
                energyVisibility = hasEnergyContent != 0 ? View.VISIBLE : View.GONE;
            } else {
                energyVisibility = 0;
            }
        } else {
            energyVisibility = 0;
            hasEnergyContent = 0;
        }
        // The fuel layout (top banner sub icon) shows only for fuel-oil or hybrid cars that also
        // have non-empty subtitle text.
        long fuelLayoutBits = flags & 0x80409L;
        int fuelLayoutVisibility;
        if (fuelLayoutBits != 0L) {
            if (hasFuelContent == 0) {
                fuelOrHybrid = 0;
            }
            if (fuelLayoutBits != 0L) {
                extraFlags |= fuelOrHybrid != 0 ? 2048L : 1024L;
            }
            fuelLayoutVisibility = fuelOrHybrid != 0 ? View.VISIBLE : View.GONE;
        } else {
            fuelLayoutVisibility = 0;
        }
        // The power layout (carInfo) shows when there is any energy content or the progress bar is
        // on. A pure electric car that is not charging shows it even with no text.
        long powerLayoutBits = flags & 0x89409L;
        int powerLayoutVisibility;
        if (powerLayoutBits != 0L) {
            if (showProgress) {
                hasEnergyContent = 1;
            }
            if (powerLayoutBits != 0L) {
                flags |= hasEnergyContent != 0 ? 140737488355328L : 70368744177664L;
            }
            powerLayoutVisibility = hasEnergyContent != 0 ? View.VISIBLE : View.GONE;
        } else {
            powerLayoutVisibility = 0;
        }
        // Extra bit 0x80 marks non-empty electric content; the hybrid test runs again because
        // isHybrid may not have been computed on this pass.
        if ((extraFlags & 0x80L) != 0L) {
            isHybrid = powerType == PowerType.OIL_ELECTRIC_HYBRID ? 1 : 0;
        }
        long hybridBits = flags & 0x81408L;
        int hybridVisibility;
        if (hybridBits != 0L) {
            // The divider and top banner shadow icon show only for hybrid cars with non-empty
            // message text, and both views receive the same visibility.
            if (hasElectricContent == 0) {
                isHybrid = 0;
            }
            if (hybridBits != 0L) {
                flags |= isHybrid != 0 ? 2251799813685248L : 1125899906842624L;
            }
            hybridVisibility = isHybrid != 0 ? View.VISIBLE : View.GONE;
        } else {
            hybridVisibility = 0;
        }
        // From here each view is written only if its mask is dirty. Every such mask includes 0x400
        // and 0x80000, so a new view model or invalidateAll refreshes all of them.
        if ((flags & 0x90400L) != 0L) {
            this.tipsView.setVisibility(extraInfoVisibility);
        }
        if ((flags & 0x84400L) != 0L) {
            this.appBarLayout.setVisibility(noticeVisibility);
        }
        if ((flags & 0x88400L) != 0L) {
            bannerIcon.setVisibility(stateVisibility);
        }
        if ((flags & 0x89409L) != 0L) {
            carInfo.setVisibility(powerLayoutVisibility);
        }
        // The message text goes into carName and the subtitle into introduceSub; those same two
        // views get their visibilities from the electric and fuel decisions.
        if ((0x81400L & flags) != 0L) {
            TextViewBindingAdapter.setText(carName, electricText);
        }
        if ((flags & 0x80408L) != 0L) {
            carName.setVisibility(electricTextVisibility);
            introduceSub.setVisibility(fuelTextVisibility);
        }
        if ((flags & 0x81401L) != 0L) {
            controlButtonList.setVisibility(energyVisibility);
        }
        if ((flags & 0x81408L) != 0L) {
            divider.setVisibility(hybridVisibility);
            topBannerShadowIcon.setVisibility(hybridVisibility);
        }
        if ((0x80401L & flags) != 0L) {
            TextViewBindingAdapter.setText(introduceSub, fuelText);
        }
        if ((flags & 0xa0500L) != 0L) {
            mainIncludeLayout.setVisibility(actionVisibility);
        }
        if ((flags & 0x80402L) != 0L) {
            // Clickability is applied independently of visibility, so a hidden include keeps
            // whatever clickable state the enabled flag last gave it.
            mainIncludeLayout.setClickable(actionClickable);
        }
        if ((flags & 0x80c00L) != 0L) {
            TextViewBindingAdapter.setText(powerBottomTips, detailText);
        }
        if ((flags & 0x92400L) != 0L) {
            rootConstraintLayout.setVisibility(tipsVisibility);
        }
        if ((flags & 0xa0440L) != 0L) {
            constraintLayout.setVisibility(secondFeatureVisibility);
        }
        if ((flags & 0x80600L) != 0L) {
            toolbarLayout.setTitle(title);
        }
        if ((flags & 0x80480L) != 0L) {
            topBannerInclude.setVisibility(statusVisibility);
        }
        if ((flags & 0x80409L) != 0L) {
            topBannerSubIcon.setVisibility(fuelLayoutVisibility);
        }
        if ((flags & 0xa0420L) != 0L) {
            topCoverView.setVisibility(firstFeatureVisibility);
        }
        if ((0xc0400L & flags) != 0L) {
            TextViewBindingAdapter.setText(topCoverViewText, summaryText);
        }
        if ((flags & 0x80404L) != 0L) {
            topLoading.setProgress(progress);
        }
        if ((flags & 0x88408L) != 0L) {
            topLoading.setVisibility(progressVisibility);
        }
        if ((flags & 0x82400L) != 0L) {
            // Passes the on flag, possibly null, straight to the include before its bindings run
            // on the next line.
            vvisibleView.setState(abnormal);
        }
        // Runs the include's pending bindings right after its state is set, so it reflects this
        // pass's value without waiting for its own frame.
        executeBindingsOn(vvisibleView);
    }

    /**
     * Also reports pending work in the vvisibleView include, not only this binding's own dirty
     * bits.
     */
    @Override
    public final boolean hasPendingBindings() {
        // Own flags are read under the same lock that writers use, so bits set from another thread
        // are seen.
        synchronized (this) {
            if (this.dirtyFlags != 0 || this.extraDirtyFlags != 0) {
                return true;
            }
        }
        // An include with pending work keeps this binding reported as pending even when its own
        // flags are clear.
        if (this.vvisibleView.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    /**
     * Sets only bit 0x80000 and clears the extra word. Every first-stage read mask and every view
     * mask in executeBindings contains that bit, so the next pass re-reads all fields and rewrites
     * every bound view. The include is invalidated too, then a rebind is requested.
     */
    @Override
    public final void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 524288;
            this.extraDirtyFlags = 0;
        }
        this.vvisibleView.invalidateAll();
        requestRebind();
    }

    /**
     * The first argument is the id given to updateRegistration, and the third is the changed
     * property id. Only property id 0 marks the binding dirty; any other value, or an id outside 0
     * to 18, returns false without setting a bit. Accepted cases OR in their bit under the lock
     * executeBindings takes and return true, which lets the base binding schedule a rebind.
     */
    @Override
    protected final boolean onFieldChange(int i, Object obj, int i2) {
        switch (i) {
            case 0:
                if (i2 != 0) {
                    return false;
                }
                synchronized (this) {
                    this.dirtyFlags |= 1;
                }
                return true;
            case 1:
                if (i2 != 0) {
                    return false;
                }
                synchronized (this) {
                    this.dirtyFlags |= 2;
                }
                return true;
            case 2:
                if (i2 != 0) {
                    return false;
                }
                synchronized (this) {
                    this.dirtyFlags |= 4;
                }
                return true;
            case 3:
                if (i2 != 0) {
                    return false;
                }
                synchronized (this) {
                    this.dirtyFlags |= 8;
                }
                return true;
            case 4:
                if (i2 != 0) {
                    return false;
                }
                synchronized (this) {
                    this.dirtyFlags |= 16;
                }
                return true;
            case 5:
                if (i2 != 0) {
                    return false;
                }
                synchronized (this) {
                    this.dirtyFlags |= 32;
                }
                return true;
            case 6:
                if (i2 != 0) {
                    return false;
                }
                synchronized (this) {
                    this.dirtyFlags |= 64;
                }
                return true;
            case 7:
                if (i2 != 0) {
                    return false;
                }
                synchronized (this) {
                    this.dirtyFlags |= 128;
                }
                return true;
            case 8:
                if (i2 != 0) {
                    return false;
                }
                synchronized (this) {
                    this.dirtyFlags |= 256;
                }
                return true;
            case 9:
                if (i2 != 0) {
                    return false;
                }
                synchronized (this) {
                    this.dirtyFlags |= 512;
                }
                return true;
            case 10:
                if (i2 != 0) {
                    return false;
                }
                synchronized (this) {
                    this.dirtyFlags |= 1024;
                }
                return true;
            case 11:
                if (i2 != 0) {
                    return false;
                }
                synchronized (this) {
                    this.dirtyFlags |= 2048;
                }
                return true;
            case 12:
                if (i2 != 0) {
                    return false;
                }
                synchronized (this) {
                    this.dirtyFlags |= 4096;
                }
                return true;
            case 13:
                if (i2 != 0) {
                    return false;
                }
                synchronized (this) {
                    this.dirtyFlags |= 8192;
                }
                return true;
            case 14:
                if (i2 != 0) {
                    return false;
                }
                synchronized (this) {
                    this.dirtyFlags |= 16384;
                }
                return true;
            case 15:
                if (i2 != 0) {
                    return false;
                }
                synchronized (this) {
                    this.dirtyFlags |= 32768;
                }
                return true;
            case 16:
                if (i2 != 0) {
                    return false;
                }
                synchronized (this) {
                    this.dirtyFlags |= 65536;
                }
                return true;
            case 17:
                if (i2 != 0) {
                    return false;
                }
                synchronized (this) {
                    this.dirtyFlags |= 131072;
                }
                return true;
            case 18:
                if (i2 != 0) {
                    return false;
                }
                synchronized (this) {
                    this.dirtyFlags |= 262144;
                }
                return true;
            default:
                return false;
        }
    }

    /**
     * Registers the new view model as id 10 before storing it, then marks 0x400, which appears in
     * every view mask, so the next pass reads all fields from the new model. The fields are
     * re-registered on that pass through updateRegistration. The method then notifies property id
     * 3 and requests a rebind.
     */
    @Override
    public final void setViewModel(PowerViewModel powerViewModel) {
        updateRegistration(10, powerViewModel);
        this.mViewModel = powerViewModel;
        synchronized (this) {
            this.dirtyFlags |= 1024;
        }
        notifyPropertyChanged(3);
        requestRebind();
    }
}
