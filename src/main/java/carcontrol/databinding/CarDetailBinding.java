/*
 * Binds a PowerViewModel to the car detail screen: each pass of executeBindings reads the model's
 * observable fields and turns them into visibility, text, progress, title and clickability values
 * for the views held by DetailBinding. Two bitmask fields, mDirtyFlags and mDirtyFlags1, connect
 * the methods. onFieldChange and setViewModel set one bit per changed input, invalidateAll sets
 * the full-rebind bit, and executeBindings takes and clears both masks under the lock before
 * recomputing. During a pass, extra branch bits are added to the local copies as values are read,
 * so an operand needed by only one side of a condition, such as the hybrid check, is fetched only
 * when that side is taken. The nested vvisibleView binding receives the isOn value and is executed
 * at the end of each pass.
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

import androidx.databinding.adapters.TextViewBindingAdapter;

public final class CarDetailBinding extends DetailBinding {

    /**
     * Table of 37 binding slots in which slot 2 hosts the included
     * one_space_car_detail_abnormal_layout, placed at index 20.
     */
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps view ids that carry no binding expression to slot indexes 21 through 36, continuing
     * after the included layout's index 20.
     */
    public static final SparseIntArray sViewsWithIds;
    // Bits 0-18 mark changed observables by local field id, bit 19 a full rebind;
    // the remaining bits record which branches have to be evaluated.
    public long mDirtyFlags;
    /**
     * Overflow branch bits. 1/2 record isActive false/true, 4/8 frame visibility, 0x10/0x20
     * message text null/non-null, 0x40/0x80 the electric-text check, 256/512 the banner, and
     * 1024/2048 the fuel info icon. Of these, only values 2, 0x20 and 0x80 are read back as
     * conditions later in the same pass.
     */
    public long mDirtyFlags1;

    static {
        ViewDataBinding.IncludedLayouts includedLayouts = new ViewDataBinding.IncludedLayouts(37);
        sIncludes = includedLayouts;
        includedLayouts.setIncludes(2, new String[]{"one_space_car_detail_abnormal_layout"}, new int[]{20}, new int[]{R.layout.one_space_car_detail_abnormal_layout});
        SparseIntArray sparseIntArray = new SparseIntArray();
        sViewsWithIds = sparseIntArray;
        sparseIntArray.put(R.id.appBarLayout, 21);
        sparseIntArray.put(R.id.toolbar, 22);
        sparseIntArray.put(R.id.scrollview, 23);
        sparseIntArray.put(R.id.clRootView, 24);
        sparseIntArray.put(R.id.cl_car_info_layout, 25);
        sparseIntArray.put(R.id.cl_car_image, 26);
        sparseIntArray.put(R.id.car_image_loading, 27);
        sparseIntArray.put(R.id.car_status_refresh, 28);
        sparseIntArray.put(R.id.bluetoothConnection, 29);
        sparseIntArray.put(R.id.refresh_divider, 30);
        sparseIntArray.put(R.id.ivChargeTime, 31);
        sparseIntArray.put(R.id.bottom_layout, 32);
        sparseIntArray.put(R.id.space, 33);
        sparseIntArray.put(R.id.fl_general_settings, 34);
        sparseIntArray.put(R.id.space_32, 35);
        sparseIntArray.put(R.id.vSpace, 36);
    }

    /**
     * Passes every view and the nested binding straight to DetailBinding. Both dirty masks start
     * at zero, so executeBindings has nothing to apply until invalidateAll, setViewModel or a
     * field change sets a bit.
     */
    public CarDetailBinding(Object bindingComponent, View root, COUIDefaultTopTipsView tipsView, COUICollapsableAppBarLayout appBarLayout, AppCompatImageView titleIcon,
            COUIRoundImageView coverImage, AppCompatImageView actionIcon, ConstraintLayout headerLayout, TextView titleText, LinearLayout infoLayout, View dividerView, TextView summaryText,
            LinearLayout actionLayout, TextView footerText, ConstraintLayout contentLayout, ConstraintLayout bottomLayout, COUICollapsingToolbarLayout collapsingToolbar, FrameLayout bannerFrame,
            ImageView shadowIcon, ImageView logoIcon, CunstomBanner banner, TextView titleLabel, CoordinatorLayout coordinatorLayout, COUIHorizontalProgressBar progressBar,
            COUIToolbar toolbar, BooleanStateBinding contentState) {
        super(bindingComponent, root, tipsView, appBarLayout, titleIcon, coverImage, actionIcon, headerLayout, titleText, infoLayout, dividerView, summaryText, actionLayout, footerText, contentLayout, bottomLayout, collapsingToolbar,
                bannerFrame, shadowIcon, logoIcon, banner, titleLabel, coordinatorLayout, progressBar, toolbar, contentState);
    }

    /**
     * Runs in two phases. The first reads each input whose bit, the view-model bit 0x400 or the
     * full-rebind bit 0x80000 is set. The second reads only the inputs that a branch bit recorded
     * during the first phase asks for. Afterwards the derived visibilities are combined and each
     * view is written only when its own mask matches.
     */
    @Override
    public final void executeBindings() {
        long dirtyFlags;
        long dirtyFlags1;
        // Bits are copied and cleared under the lock, so a change arriving while this pass runs
        // sets fresh bits for a later pass instead of being lost.
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
            dirtyFlags1 = this.mDirtyFlags1;
            this.mDirtyFlags1 = 0L;
        }
        // The model can be null. Every getter call below is guarded, so a null model yields null
        // fields, false flags and zero ints, and the views receive those defaults.
        PowerViewModel viewModel = this.mViewModel;
        Boolean noValue = null;
        boolean statusVisible;
        boolean controlAvailable;
        int batteryProgress;
        Boolean coverVisibleValue;
        int appBarVisibility;
        int hasFuelText;
        int coverVisibility;
        int hasElectricText;
        int isFuel;
        int isElectric;
        int statusVisibility;
        String labelText;
        int frameVisibility;
        ObservableField<Boolean> abnormalField;
        ObservableField<Boolean> coverVisibleField;
        Boolean abnormal;
        String title;
        ObservableField<String> fuelTextField;
        String fuelText;
        ObservableField<PowerType> powerTypeField;
        ObservableField<String> electricTextField;
        PowerType powerType;
        String electricText;
        String footerValue;
        boolean actionClickable;
        // 0xfffef covers bits 0 to 19 except bit 4. If only bit 4 is set, the whole first phase is
        // skipped, every value keeps its default, and only the nested binding is run.
        if ((0xfffefL & dirtyFlags) != 0L) {
            // 0x81409 is bits 19, 12, 10, 3 and 0 (full rebind, message text, model, power type,
            // subtitle text). These are all the inputs whose change can alter anything derived
            // from the subtitle.
            if ((dirtyFlags & 0x81409L) != 0L) {
                if (viewModel != null) {
                    fuelTextField = viewModel.getSubtitleText();
                } else {
                    fuelTextField = null;
                }
                // Registers the subtitle field under local id 0 so its later changes reach
                // onFieldChange as bit 1. A null field clears the registration instead.
                updateRegistration(0, fuelTextField);
                if (fuelTextField != null) {
                    fuelText = fuelTextField.get();
                } else {
                    fuelText = null;
                }
                if (fuelText != null) {
                    hasFuelText = 1;
                } else {
                    hasFuelText = 0;
                }
                // Bit 33 marks the subtitle as non-null, so the length test further down may read
                // it. Bit 32 marks it as null. The mask also includes bit 58, which is set later
                // when the progress bar is hidden.
                if ((dirtyFlags & 0x400000000081409L) != 0L) {
                    if (hasFuelText != 0) {
                        dirtyFlags |= 0x200000000L;
                    } else {
                        dirtyFlags |= 0x100000000L;
                    }
                }
            } else {
                hasFuelText = 0;
                fuelTextField = null;
                fuelText = null;
            }
            // 0x80402 is the full rebind, the model or the isEnabled field (bit 1). The result
            // only drives the clickability of mainIncludeLayout.
            if ((dirtyFlags & 0x80402L) != 0L) {
                ObservableField<Boolean> clickableField;
                if (viewModel != null) {
                    clickableField = viewModel.isEnabled();
                } else {
                    clickableField = null;
                }
                updateRegistration(1, clickableField);
                // safeUnbox turns a null field or a null value into false, so a missing isEnabled
                // makes the layout non-clickable.
                actionClickable = ViewDataBinding.safeUnbox(clickableField != null ? clickableField.get() : null);
            } else {
                actionClickable = false;
            }
            if ((dirtyFlags & 0x80404L) != 0L) {
                ObservableField<Integer> progressField;
                if (viewModel != null) {
                    progressField = viewModel.getProgress();
                } else {
                    progressField = null;
                }
                updateRegistration(2, progressField);
                Integer progress;
                if (progressField != null) {
                    progress = progressField.get();
                } else {
                    progress = null;
                }
                // A null progress value becomes 0 rather than failing on unboxing.
                if (progress != null) {
                    batteryProgress = progress;
                } else {
                    batteryProgress = 0;
                }
            } else {
                batteryProgress = 0;
            }
            // The power type feeds the most outputs. Its mask 0x89409 adds the isCharging bit 15
            // to the subtitle mask, because the progress bar depends on both.
            if ((dirtyFlags & 0x89409L) != 0L) {
                if (viewModel != null) {
                    powerTypeField = viewModel.getPowerType();
                } else {
                    powerTypeField = null;
                }
                updateRegistration(3, powerTypeField);
                if (powerTypeField != null) {
                    powerType = powerTypeField.get();
                } else {
                    powerType = null;
                }
                // isFuel is needed only under 0x80408 (rebind, model, power type). Bit 31 or bit
                // 30 then tells the fuel-usage test whether the hybrid check still has to be made.
                if ((dirtyFlags & 0x80408L) != 0L) {
                    if (powerType == PowerType.FUEL_OIL) {
                        isFuel = 1;
                    } else {
                        isFuel = 0;
                    }
                    if ((dirtyFlags & 0x20080408L) != 0L) {
                        if (isFuel != 0) {
                            dirtyFlags |= 0x80000000L;
                        } else {
                            dirtyFlags |= 0x40000000L;
                        }
                    }
                } else {
                    isFuel = 0;
                }
                // isElectric produces two pairs of branch bits. Bits 23/22 feed the
                // electric-or-hybrid visibility, and bits 27/26 decide whether isCharging must be
                // read for the progress bar.
                if (powerType == PowerType.PURE_ELECTRIC) {
                    isElectric = 1;
                } else {
                    isElectric = 0;
                }
                if ((dirtyFlags & 0x80408L) != 0L) {
                    if (isElectric != 0) {
                        dirtyFlags |= 0x800000L;
                    } else {
                        dirtyFlags |= 0x400000L;
                    }
                }
                if ((dirtyFlags & 0x89409L) != 0L) {
                    if (isElectric != 0) {
                        dirtyFlags |= 0x8000000L;
                    } else {
                        dirtyFlags |= 0x4000000L;
                    }
                }
            } else {
                powerType = null;
                powerTypeField = null;
                isElectric = 0;
                isFuel = 0;
            }
            // isImageVisible (local id 7) controls topBannerInclude. It maps false to GONE and
            // true to VISIBLE.
            long frameMask = dirtyFlags & 0x80480L;
            if (frameMask != 0L) {
                ObservableField<Boolean> frameVisibleField;
                if (viewModel != null) {
                    frameVisibleField = viewModel.isImageVisible();
                } else {
                    frameVisibleField = null;
                }
                updateRegistration(7, frameVisibleField);
                boolean frameVisible = ViewDataBinding.safeUnbox(frameVisibleField != null ? frameVisibleField.get() : null);
                if (frameMask != 0L) {
                    // Records the frame result in the overflow mask as 8 for visible and 4 for
                    // hidden.
                    dirtyFlags1 |= frameVisible ? 8L : 4L;
                }
                if (!frameVisible) {
                    frameVisibility = View.GONE;
                } else {
                    frameVisibility = View.VISIBLE;
                }
            } else {
                frameVisibility = 0;
            }
            // The title field (local id 9) becomes the collapsing toolbar title. A null field
            // leaves the title null.
            if ((dirtyFlags & 0x80600L) != 0L) {
                ObservableField<String> titleField;
                if (viewModel != null) {
                    titleField = viewModel.getTitle();
                } else {
                    titleField = null;
                }
                updateRegistration(9, titleField);
                if (titleField != null) {
                    title = titleField.get();
                } else {
                    title = null;
                }
            } else {
                title = null;
            }
            // The status text (local id 11) is written as-is to powerBottomTips, and null is
            // passed through.
            if ((dirtyFlags & 0x80c00L) != 0L) {
                ObservableField<String> footerField;
                if (viewModel != null) {
                    footerField = viewModel.getStatusText();
                } else {
                    footerField = null;
                }
                updateRegistration(11, footerField);
                if (footerField != null) {
                    footerValue = footerField.get();
                } else {
                    footerValue = null;
                }
            } else {
                footerValue = null;
            }
            // Read when the model, the power type or the message text changes. Overflow bit 0x20
            // records a non-null text for the length test, and 0x10 records a null text.
            if ((dirtyFlags & 0x81408L) != 0L) {
                if (viewModel != null) {
                    electricTextField = viewModel.getMessageText();
                } else {
                    electricTextField = null;
                }
                updateRegistration(12, electricTextField);
                if (electricTextField != null) {
                    electricText = electricTextField.get();
                } else {
                    electricText = null;
                }
                if (electricText != null) {
                    hasElectricText = 1;
                } else {
                    hasElectricText = 0;
                }
                if ((dirtyFlags & 0x1081408L) != 0L) {
                    if (hasElectricText != 0) {
                        dirtyFlags1 |= 0x20L;
                    } else {
                        dirtyFlags1 |= 0x10L;
                    }
                }
            } else {
                electricText = null;
                electricTextField = null;
                hasElectricText = 0;
            }
            // isOn (local id 13) is kept boxed. It goes to vvisibleView as a possibly null Boolean
            // and, in the second phase, into the content visibility.
            if ((dirtyFlags & 0x82400L) != 0L) {
                if (viewModel != null) {
                    abnormalField = viewModel.isOn();
                } else {
                    abnormalField = null;
                }
                updateRegistration(13, abnormalField);
                if (abnormalField != null) {
                    abnormal = abnormalField.get();
                } else {
                    abnormal = null;
                }
            } else {
                abnormalField = null;
                abnormal = null;
            }
            // isLocked (local id 14) controls appBarLayout. It maps true to 0 (VISIBLE) and false
            // to 8 (GONE).
            long appBarMask = dirtyFlags & 0x84400L;
            if (appBarMask != 0L) {
                ObservableField<Boolean> appBarVisibleField;
                if (viewModel != null) {
                    appBarVisibleField = viewModel.isLocked();
                } else {
                    appBarVisibleField = null;
                }
                updateRegistration(14, appBarVisibleField);
                boolean appBarVisible = ViewDataBinding.safeUnbox(appBarVisibleField != null ? appBarVisibleField.get() : null);
                if (appBarMask != 0L) {
                    // Bits 55 and 54 record the app bar result. Neither is tested again in this
                    // method.
                    dirtyFlags |= appBarVisible ? 36028797018963968L : 18014398509481984L;
                }
                if (!appBarVisible) {
                    appBarVisibility = 8;
                } else {
                    appBarVisibility = 0;
                }
            } else {
                appBarVisibility = 0;
            }
            // isCharging (local id 15) shows bannerIcon when true. Its boxed value is kept as a
            // fallback for the second phase.
            long coverMask = dirtyFlags & 0x88400L;
            if (coverMask != 0L) {
                if (viewModel != null) {
                    coverVisibleField = viewModel.isCharging();
                } else {
                    coverVisibleField = null;
                }
                updateRegistration(15, coverVisibleField);
                if (coverVisibleField != null) {
                    coverVisibleValue = coverVisibleField.get();
                } else {
                    coverVisibleValue = null;
                }
                boolean coverVisible = ViewDataBinding.safeUnbox(coverVisibleValue);
                if (coverMask != 0L) {
                    if (coverVisible) {
                        dirtyFlags |= 0x80000000000L;
                    } else {
                        dirtyFlags |= 0x40000000000L;
                    }
                }
                if (!coverVisible) {
                    coverVisibility = 8;
                } else {
                    coverVisibility = 0;
                }
            } else {
                coverVisibleField = null;
                coverVisibleValue = null;
                coverVisibility = 0;
            }
            // isSelected (local id 16) drives two outputs: the visibility of tipsView and,
            // together with isOn, the visibility of rootConstraintLayout.
            long statusMask = dirtyFlags & 0x92400L;
            if (statusMask != 0L) {
                ObservableField<Boolean> statusVisibleField;
                if (viewModel != null) {
                    statusVisibleField = viewModel.isSelected();
                } else {
                    statusVisibleField = null;
                }
                updateRegistration(16, statusVisibleField);
                statusVisible = ViewDataBinding.safeUnbox(statusVisibleField != null ? statusVisibleField.get() : null);
                if (statusMask != 0L) {
                    if (statusVisible) {
                        dirtyFlags |= 0x8000000000L;
                    } else {
                        dirtyFlags |= 0x4000000000L;
                    }
                }
                if ((dirtyFlags & 0x90400L) != 0L) {
                    dirtyFlags |= statusVisible ? Long.MIN_VALUE : 4611686018427387904L;
                }
                // GONE is chosen only when 0x90400 (rebind, model, isSelected) matches. If only
                // isOn changed, statusVisibility stays 0, but tipsView is not written in that case
                // either.
                if ((dirtyFlags & 0x90400L) != 0L && !statusVisible) {
                    statusVisibility = 8;
                } else {
                    statusVisibility = 0;
                }
            } else {
                statusVisible = false;
                statusVisibility = 0;
            }
            // isActive (local id 17) gates three views. 0xa0560 is the union of the banner mask
            // 0xa0420, the bottom mask 0xa0440 and the action mask 0xa0500.
            if ((dirtyFlags & 0xa0560L) != 0L) {
                ObservableField<Boolean> controlAvailableField;
                if (viewModel != null) {
                    controlAvailableField = viewModel.isActive();
                } else {
                    controlAvailableField = null;
                }
                updateRegistration(17, controlAvailableField);
                controlAvailable = ViewDataBinding.safeUnbox(controlAvailableField != null ? controlAvailableField.get() : null);
                // For each gated view, the branch bit marks whether the second operand must be
                // fetched. Bit 35 means read isWarning, bit 37 means read isLoading, and overflow
                // value 2 means read isVisible.
                if ((dirtyFlags & 0xa0420L) != 0L) {
                    dirtyFlags |= controlAvailable ? 34359738368L : 17179869184L;
                }
                if ((dirtyFlags & 0xa0440L) != 0L) {
                    dirtyFlags |= controlAvailable ? 137438953472L : 68719476736L;
                }
                if ((dirtyFlags & 0xa0500L) != 0L) {
                    dirtyFlags1 = controlAvailable ? dirtyFlags1 | 2L : dirtyFlags1 | 1L;
                }
            } else {
                controlAvailable = false;
            }
            // The title text (local id 18) goes to topCoverViewText and is unrelated to the
            // toolbar title read above.
            if ((dirtyFlags & 0xc0400L) != 0L) {
                ObservableField<String> labelTextField;
                if (viewModel != null) {
                    labelTextField = viewModel.getTitleText();
                } else {
                    labelTextField = null;
                }
                updateRegistration(18, labelTextField);
                if (labelTextField != null) {
                    labelText = labelTextField.get();
                } else {
                    labelText = null;
                }
            } else {
                labelText = null;
            }
        } else {
            labelText = null;
            footerValue = null;
            title = null;
            electricTextField = null;
            coverVisibleValue = null;
            powerType = null;
            powerTypeField = null;
            electricText = null;
            fuelText = null;
            abnormalField = null;
            abnormal = null;
            fuelTextField = null;
            coverVisibleField = null;
            controlAvailable = false;
            appBarVisibility = 0;
            frameVisibility = 0;
            statusVisibility = 0;
            coverVisibility = 0;
            actionClickable = false;
            isElectric = 0;
            isFuel = 0;
            hasFuelText = 0;
            statusVisible = false;
            hasElectricText = 0;
            batteryProgress = 0;
        }
        boolean showProgress;
        boolean abnormalValue;
        boolean actionEnabled;
        boolean bottomEnabled;
        boolean bannerEnabled;
        int isHybrid;
        // 0x6808400000 is bits 38, 37, 35, 27 and 22. The second phase runs only if one of these
        // or overflow value 2 asked for a deferred operand.
        if ((dirtyFlags & 0x6808400000L) == 0L && (dirtyFlags1 & 2L) == 0L) {
            isHybrid = 0;
            showProgress = false;
            abnormalValue = false;
            actionEnabled = false;
            bottomEnabled = false;
            bannerEnabled = false;
        } else {
            // Bit 22 means the car is not PURE_ELECTRIC. Only then is OIL_ELECTRIC_HYBRID tested,
            // so the electric-or-hybrid result needs the second comparison only when the first one
            // failed.
            if ((dirtyFlags & 0x400000L) != 0L) {
                if (viewModel != null) {
                    powerTypeField = viewModel.getPowerType();
                }
                // The field is registered again under id 3 so the registration matches the field
                // just fetched.
                updateRegistration(3, powerTypeField);
                if (powerTypeField != null) {
                    powerType = powerTypeField.get();
                }
                if (powerType == PowerType.OIL_ELECTRIC_HYBRID) {
                    isHybrid = 1;
                } else {
                    isHybrid = 0;
                }
            } else {
                isHybrid = 0;
            }
            // Bit 35 means isActive is true. Only then does isWarning (local id 5) matter for the
            // top cover banner.
            if ((dirtyFlags & 0x800000000L) != 0L) {
                ObservableField<Boolean> bannerEnabledField;
                if (viewModel != null) {
                    bannerEnabledField = viewModel.isWarning();
                } else {
                    bannerEnabledField = null;
                }
                updateRegistration(5, bannerEnabledField);
                bannerEnabled = ViewDataBinding.safeUnbox(bannerEnabledField != null ? bannerEnabledField.get() : null);
            } else {
                bannerEnabled = false;
            }
            // Bit 37 means isActive is true. Only then is isLoading (local id 6) read for the
            // bottom constraint layout.
            if ((dirtyFlags & 0x2000000000L) != 0L) {
                ObservableField<Boolean> bottomEnabledField;
                if (viewModel != null) {
                    bottomEnabledField = viewModel.isLoading();
                } else {
                    bottomEnabledField = null;
                }
                updateRegistration(6, bottomEnabledField);
                bottomEnabled = ViewDataBinding.safeUnbox(bottomEnabledField != null ? bottomEnabledField.get() : null);
            } else {
                bottomEnabled = false;
            }
            // Overflow value 2 means isActive is true. The action layout then also needs isVisible
            // (local id 8). A missing field falls back to the null noValue, which unboxes to
            // false.
            if ((dirtyFlags1 & 2L) != 0L) {
                ObservableField<Boolean> actionEnabledField;
                if (viewModel != null) {
                    actionEnabledField = viewModel.isVisible();
                } else {
                    actionEnabledField = null;
                }
                updateRegistration(8, actionEnabledField);
                actionEnabled = ViewDataBinding.safeUnbox(actionEnabledField != null ? actionEnabledField.get() : noValue);
            } else {
                actionEnabled = false;
            }
            // Bit 38 means isSelected is false. Content visibility then depends on isOn, and a
            // null value counts as false.
            if ((dirtyFlags & 0x4000000000L) != 0L) {
                if (viewModel != null) {
                    abnormalField = viewModel.isOn();
                }
                updateRegistration(13, abnormalField);
                if (abnormalField != null) {
                    abnormal = abnormalField.get();
                }
                abnormalValue = ViewDataBinding.safeUnbox(abnormal);
            } else {
                abnormalValue = false;
            }
            // Bit 27 means the car is PURE_ELECTRIC. The progress bar is then shown only while
            // isCharging is false, and the boxed value from the first phase serves when no field
            // is available.
            if ((dirtyFlags & 0x8000000L) != 0L) {
                if (viewModel != null) {
                    coverVisibleField = viewModel.isCharging();
                }
                updateRegistration(15, coverVisibleField);
                boolean coverVisible = ViewDataBinding.safeUnbox(coverVisibleField != null ? coverVisibleField.get() : coverVisibleValue);
                if ((dirtyFlags & 0x88400L) != 0L) {
                    dirtyFlags |= coverVisible ? 8796093022208L : 4398046511104L;
                }
                showProgress = !coverVisible;
            } else {
                showProgress = false;
            }
        }
        // Electric views show for PURE_ELECTRIC or OIL_ELECTRIC_HYBRID. For example, FUEL_OIL
        // gives isElectric 0, bit 22 leads to isHybrid 0, and carName becomes GONE.
        long electricMask = dirtyFlags & 0x80408L;
        int electricVisibility;
        if (electricMask != 0L) {
            int electricOrHybrid;
            if (isElectric != 0) {
                electricOrHybrid = 1;
            } else {
                electricOrHybrid = isHybrid;
            }
            if (electricMask != 0L) {
                dirtyFlags |= electricOrHybrid != 0 ? 35184372088832L : 17592186044416L;
            }
            electricVisibility = electricOrHybrid != 0 ? View.VISIBLE : View.GONE;
        } else {
            electricVisibility = 0;
        }
        int progressVisibility;
        // The final showProgress is isElectric AND NOT isCharging. For example, an electric car
        // that is charging gives false, so topLoading becomes GONE (8).
        if ((dirtyFlags & 0x89409L) != 0L) {
            if (isElectric == 0) {
                showProgress = false;
            }
            if ((dirtyFlags & 0x88408L) != 0L) {
                dirtyFlags |= showProgress ? 2199023255552L : 1099511627776L;
            }
            if ((dirtyFlags & 0x89409L) != 0L) {
                // Bit 58 marks the progress bar as hidden. The car info panel then depends on the
                // text flags, which causes the subtitle to be fetched below.
                dirtyFlags |= showProgress ? 576460752303423488L : 288230376151711744L;
            }
            if ((dirtyFlags & 0x88408L) != 0L && !showProgress) {
                progressVisibility = 8;
            } else {
                progressVisibility = 0;
            }
        } else {
            progressVisibility = 0;
            showProgress = false;
        }
        // The top cover view is visible only when both isActive and isWarning are true. An
        // inactive control forces GONE without reading isWarning.
        long bannerMask = dirtyFlags & 0xa0420L;
        int bannerVisibility;
        if (bannerMask != 0L) {
            if (!controlAvailable) {
                bannerEnabled = false;
            }
            if (bannerMask != 0L) {
                dirtyFlags1 |= bannerEnabled ? 512L : 256L;
            }
            bannerVisibility = bannerEnabled ? View.VISIBLE : View.GONE;
        } else {
            bannerVisibility = 0;
        }
        // The bottom layout uses the same AND pattern with isLoading, so it is visible only when
        // isActive and isLoading are both true.
        long bottomMask = dirtyFlags & 0xa0440L;
        int bottomVisibility;
        if (bottomMask != 0L) {
            if (!controlAvailable) {
                bottomEnabled = false;
            }
            if (bottomMask != 0L) {
                dirtyFlags |= bottomEnabled ? 2097152L : 1048576L;
            }
            bottomVisibility = bottomEnabled ? View.VISIBLE : View.GONE;
        } else {
            bottomVisibility = 0;
        }
        // The root content is visible when isSelected or isOn is true. For example, isSelected
        // false and isOn null gives false, so the view becomes GONE.
        long contentMask = dirtyFlags & 0x92400L;
        int contentVisibility;
        if (contentMask != 0L) {
            if (statusVisible) {
                abnormalValue = true;
            }
            if (contentMask != 0L) {
                dirtyFlags |= abnormalValue ? 562949953421312L : 281474976710656L;
            }
            contentVisibility = abnormalValue ? View.VISIBLE : View.GONE;
        } else {
            contentVisibility = 0;
        }
        // mainIncludeLayout is visible only when both isActive and isVisible are true. It uses the
        // literals 0 and 8 for VISIBLE and GONE.
        long actionMask = dirtyFlags & 0xa0500L;
        int actionVisibility;
        if (actionMask != 0L) {
            if (!controlAvailable) {
                actionEnabled = false;
            }
            if (actionMask != 0L) {
                dirtyFlags |= actionEnabled ? 144115188075855872L : 72057594037927936L;
            }
            if (!actionEnabled) {
                actionVisibility = 8;
            } else {
                actionVisibility = 0;
            }
        } else {
            actionVisibility = 0;
        }
        // Bit 58 can be set by an isCharging change alone, which the subtitle mask 0x81409 does
        // not cover. The subtitle is therefore fetched here, so the car info visibility can still
        // be computed.
        if ((dirtyFlags & 0x400000000000000L) != 0L) {
            if (viewModel != null) {
                fuelTextField = viewModel.getSubtitleText();
            }
            updateRegistration(0, fuelTextField);
            if (fuelTextField != null) {
                fuelText = fuelTextField.get();
            }
            if (fuelText != null) {
                hasFuelText = 1;
            } else {
                hasFuelText = 0;
            }
            if ((dirtyFlags & 0x400000000081409L) != 0L) {
                if (hasFuelText != 0) {
                    dirtyFlags |= 0x200000000L;
                } else {
                    dirtyFlags |= 0x100000000L;
                }
            }
        }
        int showFuelText;
        // Fuel text counts as shown only if it is non-null and non-empty. For example, "" gives
        // bit 33 but length 0, so showFuelText is 0.
        if ((dirtyFlags & 0x200000000L) != 0L && fuelText != null && fuelText.length() > 0) {
            showFuelText = 1;
        } else {
            showFuelText = 0;
        }
        // Bits 25/24 tell the info-list test whether the message text must also be checked. Bits
        // 29/28 tell the fuel-icon test whether the power type must be read.
        if ((dirtyFlags & 0x400000000081409L) != 0L) {
            if (hasFuelText == 0) {
                showFuelText = 0;
            }
            if ((dirtyFlags & 0x400000000081401L) != 0L) {
                dirtyFlags |= showFuelText != 0 ? 33554432L : 16777216L;
            }
            if ((dirtyFlags & 0x80409L) != 0L) {
                dirtyFlags |= showFuelText != 0 ? 536870912L : 268435456L;
            }
        } else {
            showFuelText = 0;
        }
        // Bit 29 means the fuel text is shown, so isFuel is now needed. Bit 24 means it is not
        // shown, so the message text must be read to decide the info list.
        if ((dirtyFlags & 0x21000000L) != 0L) {
            if ((dirtyFlags & 0x20000000L) != 0L) {
                if (viewModel != null) {
                    powerTypeField = viewModel.getPowerType();
                }
                updateRegistration(3, powerTypeField);
                if (powerTypeField != null) {
                    powerType = powerTypeField.get();
                }
                if (powerType == PowerType.FUEL_OIL) {
                    isFuel = 1;
                } else {
                    isFuel = 0;
                }
                if ((dirtyFlags & 0x20080408L) != 0L) {
                    if (isFuel != 0) {
                        dirtyFlags |= 0x80000000L;
                    } else {
                        dirtyFlags |= 0x40000000L;
                    }
                }
            }
            if ((dirtyFlags & 0x1000000L) != 0L) {
                if (viewModel != null) {
                    electricTextField = viewModel.getMessageText();
                }
                updateRegistration(12, electricTextField);
                if (electricTextField != null) {
                    electricText = electricTextField.get();
                }
                if (electricText != null) {
                    hasElectricText = 1;
                } else {
                    hasElectricText = 0;
                }
                if ((dirtyFlags & 0x1081408L) != 0L) {
                    if (hasElectricText != 0) {
                        dirtyFlags1 |= 0x20L;
                    } else {
                        dirtyFlags1 |= 0x10L;
                    }
                }
            }
        }
        // Bit 30 means the car is not FUEL_OIL. Only then is the hybrid check used for fuel usage.
        if ((dirtyFlags & 0x40000000L) != 0L) {
            if (powerType == PowerType.OIL_ELECTRIC_HYBRID) {
                isHybrid = 1;
            } else {
                isHybrid = 0;
            }
        }
        int showElectricText;
        // Electric text counts as shown only when overflow bit 0x20 recorded a non-null value and
        // the text is non-empty.
        if ((dirtyFlags1 & 0x20L) != 0L && electricText != null && electricText.length() > 0) {
            showElectricText = 1;
        } else {
            showElectricText = 0;
        }
        int usesFuel;
        int fuelVisibility;
        // A car uses fuel for FUEL_OIL or OIL_ELECTRIC_HYBRID. Bits 61/60 record the result.
        if ((dirtyFlags & 0x20080408L) != 0L) {
            if (isFuel != 0) {
                usesFuel = 1;
            } else {
                usesFuel = isHybrid;
            }
            if ((dirtyFlags & 0x80408L) != 0L) {
                dirtyFlags |= usesFuel != 0 ? 2305843009213693952L : 1152921504606846976L;
            }
            if ((dirtyFlags & 0x80408L) != 0L) {
                // INVISIBLE, so summaryText keeps its space for types that use no fuel. The other
                // views get GONE.
                fuelVisibility = usesFuel != 0 ? View.VISIBLE : View.INVISIBLE;
            } else {
                fuelVisibility = 0;
            }
        } else {
            fuelVisibility = 0;
            usesFuel = 0;
        }
        // Overflow value 0x80 records that the electric text is shown, which asks for the hybrid
        // check below. Value 0x40 records that it is not.
        if ((dirtyFlags & 0x1081408L) != 0L) {
            if (hasElectricText == 0) {
                showElectricText = 0;
            }
            if ((dirtyFlags & 0x81408L) != 0L) {
                dirtyFlags1 |= showElectricText != 0 ? 128L : 64L;
            }
        } else {
            showElectricText = 0;
        }
        int showInfo;
        int infoVisibility;
        // controlButtonList shows when either text is shown. For example, a null subtitle with
        // message text "x" gives showInfo 1 and VISIBLE.
        if ((dirtyFlags & 0x400000000081401L) != 0L) {
            if (showFuelText != 0) {
                showInfo = 1;
            } else {
                showInfo = showElectricText;
            }
            if ((dirtyFlags & 0x81401L) != 0L) {
                dirtyFlags |= showInfo != 0 ? 9007199254740992L : 4503599627370496L;
            }
            if ((dirtyFlags & 0x81401L) != 0L) {
                infoVisibility = showInfo != 0 ? View.VISIBLE : View.GONE;
            } else {
                infoVisibility = 0;
            }
        } else {
            infoVisibility = 0;
            showInfo = 0;
        }
        // topBannerSubIcon needs a non-empty subtitle and a fuel-using power type together. A
        // PURE_ELECTRIC car with a subtitle therefore still gets GONE.
        long fuelInfoMask = dirtyFlags & 0x80409L;
        int fuelInfoVisibility;
        if (fuelInfoMask != 0L) {
            if (showFuelText == 0) {
                usesFuel = 0;
            }
            if (fuelInfoMask != 0L) {
                dirtyFlags1 |= usesFuel != 0 ? 2048L : 1024L;
            }
            fuelInfoVisibility = usesFuel != 0 ? View.VISIBLE : View.GONE;
        } else {
            fuelInfoVisibility = 0;
        }
        // carInfo shows when either text is shown or the progress bar is shown, so an electric car
        // that is not charging keeps it visible even without text.
        long detailMask = dirtyFlags & 0x89409L;
        int detailVisibility;
        if (detailMask != 0L) {
            if (showProgress) {
                showInfo = 1;
            }
            if (detailMask != 0L) {
                dirtyFlags |= showInfo != 0 ? 140737488355328L : 70368744177664L;
            }
            detailVisibility = showInfo != 0 ? View.VISIBLE : View.GONE;
        } else {
            detailVisibility = 0;
        }
        // The hybrid test is made here only when the electric text is shown, because otherwise the
        // result is forced to 0 below.
        if ((dirtyFlags1 & 0x80L) != 0L) {
            isHybrid = powerType == PowerType.OIL_ELECTRIC_HYBRID ? 1 : 0;
        }
        // divider and topBannerShadowIcon show only for a hybrid car with non-empty electric text.
        long hybridMask = dirtyFlags & 0x81408L;
        int hybridVisibility;
        if (hybridMask != 0L) {
            if (showElectricText == 0) {
                isHybrid = 0;
            }
            if (hybridMask != 0L) {
                dirtyFlags |= isHybrid != 0 ? 2251799813685248L : 1125899906842624L;
            }
            hybridVisibility = isHybrid != 0 ? View.VISIBLE : View.GONE;
        } else {
            hybridVisibility = 0;
        }
        // Each view write uses the same mask that guarded the computation of its value, so a view
        // whose inputs did not change is left untouched.
        if ((dirtyFlags & 0x90400L) != 0L) {
            this.tipsView.setVisibility(statusVisibility);
        }
        if ((dirtyFlags & 0x84400L) != 0L) {
            this.appBarLayout.setVisibility(appBarVisibility);
        }
        if ((dirtyFlags & 0x88400L) != 0L) {
            this.bannerIcon.setVisibility(coverVisibility);
        }
        if ((dirtyFlags & 0x89409L) != 0L) {
            this.carInfo.setVisibility(detailVisibility);
        }
        if ((0x81400L & dirtyFlags) != 0L) {
            // carName shows the message text, and its visibility follows the electric-or-hybrid
            // result in the next block.
            TextViewBindingAdapter.setText(this.carName, electricText);
        }
        if ((dirtyFlags & 0x80408L) != 0L) {
            this.carName.setVisibility(electricVisibility);
            // introduceSub is the only view given INVISIBLE instead of GONE when hidden.
            this.introduceSub.setVisibility(fuelVisibility);
        }
        if ((dirtyFlags & 0x81401L) != 0L) {
            this.controlButtonList.setVisibility(infoVisibility);
        }
        if ((dirtyFlags & 0x81408L) != 0L) {
            this.divider.setVisibility(hybridVisibility);
            this.topBannerShadowIcon.setVisibility(hybridVisibility);
        }
        if ((0x80401L & dirtyFlags) != 0L) {
            // introduceSub shows the raw subtitle. A null value is passed through to the adapter.
            TextViewBindingAdapter.setText(this.introduceSub, fuelText);
        }
        if ((dirtyFlags & 0xa0500L) != 0L) {
            this.mainIncludeLayout.setVisibility(actionVisibility);
        }
        if ((dirtyFlags & 0x80402L) != 0L) {
            // Clickability follows isEnabled alone, independently of the isActive gate on
            // visibility.
            this.mainIncludeLayout.setClickable(actionClickable);
        }
        if ((dirtyFlags & 0x80c00L) != 0L) {
            TextViewBindingAdapter.setText(this.powerBottomTips, footerValue);
        }
        if ((dirtyFlags & 0x92400L) != 0L) {
            this.rootConstraintLayout.setVisibility(contentVisibility);
        }
        if ((dirtyFlags & 0xa0440L) != 0L) {
            this.constraintLayout.setVisibility(bottomVisibility);
        }
        if ((dirtyFlags & 0x80600L) != 0L) {
            this.toolbarLayout.setTitle(title);
        }
        if ((dirtyFlags & 0x80480L) != 0L) {
            this.topBannerInclude.setVisibility(frameVisibility);
        }
        if ((dirtyFlags & 0x80409L) != 0L) {
            this.topBannerSubIcon.setVisibility(fuelInfoVisibility);
        }
        if ((dirtyFlags & 0xa0420L) != 0L) {
            this.topCoverView.setVisibility(bannerVisibility);
        }
        if ((0xc0400L & dirtyFlags) != 0L) {
            TextViewBindingAdapter.setText(this.topCoverViewText, labelText);
        }
        if ((dirtyFlags & 0x80404L) != 0L) {
            // The value is clamped to 0 only when it is null. Out-of-range handling is left to the
            // progress bar.
            this.topLoading.setProgress(batteryProgress);
        }
        if ((dirtyFlags & 0x88408L) != 0L) {
            this.topLoading.setVisibility(progressVisibility);
        }
        if ((dirtyFlags & 0x82400L) != 0L) {
            // Passes the boxed isOn, which may be null, to the nested binding's state.
            this.vvisibleView.setState(abnormal);
        }
        // Runs the nested binding's pending work in this same pass, so its views are updated
        // together with this layout.
        executeBindingsOn(this.vvisibleView);
    }

    /**
     * True while either own mask has bits or the nested binding reports pending work.
     */
    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0L || this.mDirtyFlags1 != 0L) {
                return true;
            }
        }
        // The nested binding is checked after the lock is released, so no lock on this object is
        // held while calling into it.
        if (this.vvisibleView.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    /**
     * Sets only bit 19 (524288, that is 0x80000). Every first-phase mask includes that bit, so
     * every input is read again. Overflow bits are cleared because they are recomputed during each
     * pass.
     */
    @Override
    public final void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 524288L;
            this.mDirtyFlags1 = 0L;
        }
        // Invalidates the nested binding as well, so that it also refreshes when executeBindingsOn
        // runs.
        this.vvisibleView.invalidateAll();
        requestRebind();
    }

    /**
     * Maps a change on local id n to bit 1<<n in mDirtyFlags. For example, a change to the message
     * text (id 12) sets 0x1000. Returning true lets the base class schedule a rebind.
     */
    @Override
    protected final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        boolean handled = true;
        switch (localFieldId) {
            case 0:
                {
                    ObservableField source = (ObservableField) object;
                    // Only field id 0, meaning any property, is handled. A more specific id
                    // returns false and sets no bit.
                    if (fieldId == 0) {
                        synchronized (this) {
                            this.mDirtyFlags |= 1L;
                        }
                    } else {
                        handled = false;
                    }
                    return handled;
                }
            case 1:
                {
                    ObservableField source = (ObservableField) object;
                    if (fieldId == 0) {
                        synchronized (this) {
                            this.mDirtyFlags |= 2L;
                        }
                    } else {
                        handled = false;
                    }
                    return handled;
                }
            case 2:
                {
                    ObservableField source = (ObservableField) object;
                    if (fieldId == 0) {
                        synchronized (this) {
                            this.mDirtyFlags |= 4L;
                        }
                    } else {
                        handled = false;
                    }
                    return handled;
                }
            case 3:
                {
                    ObservableField source = (ObservableField) object;
                    if (fieldId == 0) {
                        synchronized (this) {
                            this.mDirtyFlags |= 8L;
                        }
                    } else {
                        handled = false;
                    }
                    return handled;
                }
            case 4:
                {
                    // Local id 4 receives a BooleanStateBinding source and sets bit 0x10. That bit
                    // is excluded from the first-phase mask 0xfffef.
                    BooleanStateBinding source = (BooleanStateBinding) object;
                    if (fieldId == 0) {
                        synchronized (this) {
                            this.mDirtyFlags |= 0x10L;
                        }
                    } else {
                        handled = false;
                    }
                    return handled;
                }
            case 5:
                {
                    ObservableField source = (ObservableField) object;
                    if (fieldId == 0) {
                        synchronized (this) {
                            this.mDirtyFlags |= 0x20L;
                        }
                    } else {
                        handled = false;
                    }
                    return handled;
                }
            case 6:
                {
                    ObservableField source = (ObservableField) object;
                    if (fieldId == 0) {
                        synchronized (this) {
                            this.mDirtyFlags |= 0x40L;
                        }
                    } else {
                        handled = false;
                    }
                    return handled;
                }
            case 7:
                {
                    ObservableField source = (ObservableField) object;
                    if (fieldId == 0) {
                        synchronized (this) {
                            this.mDirtyFlags |= 0x80L;
                        }
                    } else {
                        handled = false;
                    }
                    return handled;
                }
            case 8:
                {
                    ObservableField source = (ObservableField) object;
                    if (fieldId == 0) {
                        synchronized (this) {
                            this.mDirtyFlags |= 0x100L;
                        }
                    } else {
                        handled = false;
                    }
                    return handled;
                }
            case 9:
                {
                    ObservableField source = (ObservableField) object;
                    if (fieldId == 0) {
                        synchronized (this) {
                            this.mDirtyFlags |= 0x200L;
                        }
                    } else {
                        handled = false;
                    }
                    return handled;
                }
            case 10:
                {
                    // A change on the model itself sets 0x400. Every first-phase mask contains
                    // that bit, so all fields are fetched and registered again.
                    PowerViewModel source = (PowerViewModel) object;
                    if (fieldId == 0) {
                        synchronized (this) {
                            this.mDirtyFlags |= 0x400L;
                        }
                    } else {
                        handled = false;
                    }
                    return handled;
                }
            case 11:
                {
                    ObservableField source = (ObservableField) object;
                    if (fieldId == 0) {
                        synchronized (this) {
                            this.mDirtyFlags |= 0x800L;
                        }
                    } else {
                        handled = false;
                    }
                    return handled;
                }
            case 12:
                {
                    ObservableField source = (ObservableField) object;
                    if (fieldId == 0) {
                        synchronized (this) {
                            this.mDirtyFlags |= 0x1000L;
                        }
                    } else {
                        handled = false;
                    }
                    return handled;
                }
            case 13:
                {
                    ObservableField source = (ObservableField) object;
                    if (fieldId == 0) {
                        synchronized (this) {
                            this.mDirtyFlags |= 0x2000L;
                        }
                    } else {
                        handled = false;
                    }
                    return handled;
                }
            case 14:
                {
                    ObservableField source = (ObservableField) object;
                    if (fieldId == 0) {
                        synchronized (this) {
                            this.mDirtyFlags |= 0x4000L;
                        }
                    } else {
                        handled = false;
                    }
                    return handled;
                }
            case 15:
                {
                    ObservableField source = (ObservableField) object;
                    if (fieldId == 0) {
                        synchronized (this) {
                            this.mDirtyFlags |= 0x8000L;
                        }
                    } else {
                        handled = false;
                    }
                    return handled;
                }
            case 16:
                {
                    ObservableField source = (ObservableField) object;
                    if (fieldId == 0) {
                        synchronized (this) {
                            this.mDirtyFlags |= 0x10000L;
                        }
                    } else {
                        handled = false;
                    }
                    return handled;
                }
            case 17:
                {
                    ObservableField source = (ObservableField) object;
                    if (fieldId == 0) {
                        synchronized (this) {
                            this.mDirtyFlags |= 0x20000L;
                        }
                    } else {
                        handled = false;
                    }
                    return handled;
                }
            case 18:
                {
                    ObservableField source = (ObservableField) object;
                    if (fieldId == 0) {
                        synchronized (this) {
                            this.mDirtyFlags |= 0x40000L;
                        }
                    } else {
                        handled = false;
                    }
                    return handled;
                }
            // Unknown local ids are reported as not handled.
            default:
                return false;
        }
    }

    /**
     * Registers the new model under local id 10 before storing it, so model-wide notifications
     * arrive as bit 0x400. Passing null clears that registration.
     */
    @Override
    public final void setViewModel(PowerViewModel bindings) {
        updateRegistration(10, bindings);
        this.mViewModel = bindings;
        synchronized (this) {
            // Setting 0x400 makes the next pass re-read every field from the new model and
            // re-register each field under its own local id.
            this.mDirtyFlags |= 0x400L;
        }
        // Notifies property listeners on this binding before the rebind is scheduled.
        notifyPropertyChanged(3);
        requestRebind();
    }

}
