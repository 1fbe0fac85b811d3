/*
 * Binds a car power-detail screen to a PowerViewModel. The public constructor maps the inflated
 * view tree into a 36-slot array, passes the bound views to the superclass and attaches the
 * included state binding. The view model is registered under local id 10 and its observable fields
 * under other ids from 0 to 18. onFieldChange turns a change on id n into bit 1<<n of dirtyFlags,
 * and bit 19 stands for a full rebind. executeBindings takes and clears both flag words, reads
 * only the fields whose bits are dirty, derives texts and visibilities in two stages, writes them
 * to the views, and then runs the included binding.
 */
package carcontrol.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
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

/**
 * The superclass constructor receives the mapped views and exposes them as the fields used below,
 * such as topTipsView, switchControls and viewModel.
 */
public final class OneSpaceCarDetailBinding extends CarControlDetailBinding {

    // Included layouts: the abnormal-state layout is bound at index 19 inside the view at index 15.
    public static final ViewDataBinding.IncludedLayouts INCLUDES = new ViewDataBinding.IncludedLayouts(36);

    /**
     * Maps the ids of views that carry no binding expression to slots 20 to 35 of the bindings
     * array, so mapBindings can store each one by id rather than by tag.
     */
    public static final SparseIntArray VIEWS_WITH_IDS;

    /**
     * Bits 0 to 18 mark local field ids as changed, bit 19 marks a full rebind, and bits 20 to 63
     * record branch choices made during executeBindings. The field starts with all bits set until
     * the constructor's invalidateAll narrows it to bit 19.
     */
    public long dirtyFlags = -1L;
    /**
     * Second flag word. executeBindings uses its low bits for branch choices that no longer fit in
     * dirtyFlags: bit 1 records a non-null subtitle, bit 3 a subtitle that is shown, and bits 4
     * and 5 the banner outcome.
     */
    public long dirtyFlagsHigh = -1L;

    /**
     * Bound to slot 13. Only its visibility is driven, and only when isActive and isLoading are
     * both true.
     */
    public final ConstraintLayout rootLayout;

    static {
        String[] layouts = {"one_space_car_detail_abnormal_layout"};
        // Slot 15 is the view that holds the include and slot 19 receives its binding. The name,
        // index and layout arrays are parallel, with one entry per included layout.
        INCLUDES.setIncludes(15, layouts, new int[]{19}, new int[]{R.layout.one_space_car_detail_abnormal_layout});
        VIEWS_WITH_IDS = new SparseIntArray();
        VIEWS_WITH_IDS.put(R.id.panel_toolbar, 20);
        VIEWS_WITH_IDS.put(R.id.view_split, 21);
        VIEWS_WITH_IDS.put(R.id.mLeftPartScrollView, 22);
        VIEWS_WITH_IDS.put(R.id.cl_car_info_layout, 23);
        VIEWS_WITH_IDS.put(R.id.cl_car_image, 24);
        VIEWS_WITH_IDS.put(R.id.car_image_loading, 25);
        VIEWS_WITH_IDS.put(R.id.car_info_area, 26);
        VIEWS_WITH_IDS.put(R.id.bluetoothConnection, 27);
        VIEWS_WITH_IDS.put(R.id.car_status_refresh, 28);
        VIEWS_WITH_IDS.put(R.id.ivChargeTime, 29);
        VIEWS_WITH_IDS.put(R.id.scrollView, 30);
        VIEWS_WITH_IDS.put(R.id.cl_right_part, 31);
        VIEWS_WITH_IDS.put(R.id.bottom_layout, 32);
        VIEWS_WITH_IDS.put(R.id.space, 33);
        VIEWS_WITH_IDS.put(R.id.fl_general_settings, 34);
        VIEWS_WITH_IDS.put(R.id.space_32, 35);
    }

    public OneSpaceCarDetailBinding(DataBindingComponent component, View view) {
        // mapBindings walks the view tree once and fills 36 slots: tagged views by tag index,
        // views in VIEWS_WITH_IDS by id, and the include through INCLUDES. The count must cover
        // every index used in both tables.
        this(component, view, ViewDataBinding.mapBindings(component, view, 36, INCLUDES, VIEWS_WITH_IDS));
    }

    /**
     * Each slot is cast to the type the superclass parameter declares, so a slot holding a
     * different view type throws ClassCastException here. Two superclass parameters are given
     * null.
     */
    private OneSpaceCarDetailBinding(DataBindingComponent component, View view, Object[] bindings) {
        super(component, view, (COUIDefaultTopTipsView) bindings[16], (AppCompatImageView) bindings[1],
                (COUIRoundImageView) bindings[2], (AppCompatImageView) bindings[25], (FixedSizeTextView) bindings[3],
                (FixedSizeTextView) bindings[9], (LinearLayout) bindings[4], (View) bindings[7],
                (FixedSizeTextView) bindings[6], (LinearLayout) bindings[11], (FixedSizeTextView) bindings[12],
                (ConstraintLayout) bindings[15], null, (FrameLayout) bindings[18], (ImageView) bindings[8],
                (ImageView) bindings[5], (CunstomBanner) bindings[17], (View) bindings[14],
                (COUIToolbar) bindings[20], (COUIHorizontalProgressBar) bindings[10],
                (StretchScrollView) bindings[30], null, (BooleanStateBinding) bindings[19]);
        // Clears the tags mapBindings used to find each bound view, so the views keep no leftover
        // binding tags.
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
        this.imageContainer.setTag(null);
        this.iconView.setTag(null);
        this.iconViewAlt.setTag(null);
        this.banner.setTag(null);
        this.spacerView.setTag(null);
        ((LinearLayoutCompat) bindings[0]).setTag(null);
        this.rootLayout = (ConstraintLayout) bindings[13];
        this.rootLayout.setTag(null);
        this.progressBar.setTag(null);
        // Linking the included binding to this one routes its rebind requests through this
        // binding.
        ViewDataBinding includedBinding = this.switchControls;
        if (includedBinding != null) {
            includedBinding.mContainingBinding = this;
        }
        // Tagging the root view with this binding lets a lookup of the binding from that view
        // return this instance.
        view.setTag(R.id.dataBinding, this);
        // Sets the full-rebind bit and schedules the first pass, so every view is filled once
        // before any field changes.
        invalidateAll();
    }

    @Override
    public final void executeBindings() {
        long j;
        long j2;
        // Copies and zeroes both flag words under the lock. A change that arrives while the pass
        // runs sets fresh bits and triggers another pass instead of being lost.
        synchronized (this) {
            j = this.dirtyFlags;
            this.dirtyFlags = 0L;
            j2 = this.dirtyFlagsHigh;
            this.dirtyFlagsHigh = 0L;
        }
        // Each bit of j and j2 marks a changed observable or a derived value to recompute.
        PowerViewModel powerViewModel = this.viewModel;
        boolean tipsVisible;
        boolean actionClickable;
        Boolean avatarVisibleValue;
        int backVisibility;
        int hasStatusLabel;
        int avatarVisibility;
        int hasSubtitle;
        String statusLabel;
        int pureElectric;
        int tipsVisibility;
        String title;
        boolean detailVisible;
        int progress;
        String footerText;
        ObservableField<Boolean> statusShownField;
        ObservableField<Boolean> avatarVisibleField;
        Boolean statusShown;
        int imageVisibility;
        ObservableField<String> subtitleField;
        int fuelOil;
        String subtitle;
        PowerType powerType;
        ObservableField<PowerType> powerTypeField;
        String hint;
        // First stage. Each mask combines the bits of the fields an output depends on with bit 10
        // (view model replaced) and bit 19 (full rebind). For example, 0x81409 is bits 0, 3, 10,
        // 12 and 19. This block runs when any of bits 0 to 19 other than bit 4 is set.
        if ((j & 0xfffefL) != 0L) {
            // The status label text comes from getSubtitleText under id 0. The mask also includes
            // the power type (3) and subtitle (12) bits because the label's later visibility rules
            // combine with those values.
            long dirtyStatusLabel = j & 0x81409L;
            if (dirtyStatusLabel != 0L) {
                ObservableField<String> statusLabelField = powerViewModel != null ? powerViewModel.getSubtitleText() : null;
                // Re-registering on every read moves the listener to the current view model's
                // field, and passing null drops the previous listener.
                updateRegistration(0, statusLabelField);
                statusLabel = statusLabelField != null ? statusLabelField.get() : null;
                hasStatusLabel = statusLabel != null ? 1 : 0;
                if (dirtyStatusLabel != 0L) {
                    // Bit 33 records a non-null label, which lets the later emptiness check call
                    // length() only on a non-null string. Bit 32 records null.
                    j |= hasStatusLabel != 0 ? 0x200000000L : 0x100000000L;
                }
            } else {
                hasStatusLabel = 0;
                statusLabel = null;
            }
            if ((j & 0x80402L) != 0L) {
                ObservableField<Boolean> clickableField = powerViewModel != null ? powerViewModel.isEnabled() : null;
                updateRegistration(1, clickableField);
                // safeUnbox turns a null Boolean into false, so a missing field or missing value
                // leaves controlLayout not clickable.
                actionClickable = ViewDataBinding.safeUnbox(clickableField != null ? clickableField.get() : null);
            } else {
                actionClickable = false;
            }
            if ((j & 0x80404L) != 0L) {
                ObservableField<Integer> progressField = powerViewModel != null ? powerViewModel.getProgress() : null;
                updateRegistration(2, progressField);
                Integer progressValue = progressField != null ? progressField.get() : null;
                // A null field or a null value both give progress 0.
                progress = progressValue != null ? progressValue : 0;
            } else {
                progress = 0;
            }
            if ((j & 0x88408L) != 0L) {
                powerTypeField = powerViewModel != null ? powerViewModel.getPowerType() : null;
                updateRegistration(3, powerTypeField);
                powerType = powerTypeField != null ? powerTypeField.get() : null;
                // fuelOil feeds only the status text and icon rules, so it is computed only when
                // one of bits 3, 10 or 19 is dirty.
                if ((j & 0x80408L) != 0L) {
                    fuelOil = powerType == PowerType.FUEL_OIL ? 1 : 0;
                    if ((j & 0x20080408L) != 0L) {
                        // Bit 31 marks fuel oil. Bit 30 marks any other type and later triggers
                        // the hybrid read, so fuelOrHybrid reads hybrid only when fuelOil is
                        // false.
                        j |= fuelOil != 0 ? 0x80000000L : 0x40000000L;
                    }
                } else {
                    fuelOil = 0;
                }
                pureElectric = powerType == PowerType.PURE_ELECTRIC ? 1 : 0;
                if ((j & 0x80408L) != 0L) {
                    // Bit 22 (not pure electric) makes the second stage check for
                    // OIL_ELECTRIC_HYBRID for the subtitle visibility. Bit 23 skips that check.
                    j |= pureElectric != 0 ? 0x800000L : 0x400000L;
                }
                if ((j & 0x88408L) != 0L) {
                    // Bit 27 (pure electric) makes the second stage read isCharging for the
                    // progress-bar rule. Bit 26 skips that read.
                    j |= pureElectric != 0 ? 0x8000000L : 0x4000000L;
                }
            } else {
                powerType = null;
                powerTypeField = null;
                fuelOil = 0;
                pureElectric = 0;
            }
            long dirtyImage = j & 0x80480L;
            if (dirtyImage != 0L) {
                ObservableField<Boolean> imageVisibleField = powerViewModel != null ? powerViewModel.isImageVisible() : null;
                updateRegistration(7, imageVisibleField);
                boolean imageVisible = ViewDataBinding.safeUnbox(imageVisibleField != null ? imageVisibleField.get() : null);
                if (dirtyImage != 0L) {
                    j |= imageVisible ? Long.MIN_VALUE : 0x4000000000000000L;
                }
                // GONE removes the container from layout entirely, unlike INVISIBLE, which keeps
                // its space.
                imageVisibility = imageVisible ? View.VISIBLE : View.GONE;
            } else {
                // Placeholder zeros like this one equal View.VISIBLE but never reach a view,
                // because each setter runs under the same mask that guards its computation.
                imageVisibility = 0;
            }
            if ((j & 0x80600L) != 0L) {
                ObservableField<String> titleField = powerViewModel != null ? powerViewModel.getTitle() : null;
                updateRegistration(9, titleField);
                title = titleField != null ? titleField.get() : null;
            } else {
                title = null;
            }
            if ((j & 0x80c00L) != 0L) {
                ObservableField<String> hintField = powerViewModel != null ? powerViewModel.getHint() : null;
                updateRegistration(11, hintField);
                hint = hintField != null ? hintField.get() : null;
            } else {
                hint = null;
            }
            if ((j & 0x81408L) != 0L) {
                subtitleField = powerViewModel != null ? powerViewModel.getSubtitle() : null;
                updateRegistration(12, subtitleField);
                subtitle = subtitleField != null ? subtitleField.get() : null;
                hasSubtitle = subtitle != null ? 1 : 0;
                if ((j & 0x1081408L) != 0L) {
                    // Subtitle null-ness is recorded in dirtyFlagsHigh: bit 1 allows the later
                    // emptiness check, and bit 0 marks null.
                    j2 |= hasSubtitle != 0 ? 2L : 1L;
                }
            } else {
                subtitle = null;
                subtitleField = null;
                hasSubtitle = 0;
            }
            if ((j & 0x82400L) != 0L) {
                // isOn under id 13 is kept as a possibly-null Boolean. It feeds both the included
                // switch state and the content visibility rule.
                statusShownField = powerViewModel != null ? powerViewModel.isOn() : null;
                updateRegistration(13, statusShownField);
                statusShown = statusShownField != null ? statusShownField.get() : null;
            } else {
                statusShownField = null;
                statusShown = null;
            }
            long dirtyBack = j & 0x84400L;
            if (dirtyBack != 0L) {
                ObservableField<Boolean> backVisibleField = powerViewModel != null ? powerViewModel.isLocked() : null;
                updateRegistration(14, backVisibleField);
                // isLocked drives backImage: true shows it, while false or null hides it with
                // GONE.
                boolean backVisible = ViewDataBinding.safeUnbox(backVisibleField != null ? backVisibleField.get() : null);
                if (dirtyBack != 0L) {
                    j |= backVisible ? 0x20000000000000L : 0x10000000000000L;
                }
                backVisibility = backVisible ? View.VISIBLE : View.GONE;
            } else {
                backVisibility = 0;
            }
            long dirtyAvatar = j & 0x88400L;
            if (dirtyAvatar != 0L) {
                // The isCharging field and its raw value are kept so the progress-bar rule in the
                // second stage can fall back on them.
                avatarVisibleField = powerViewModel != null ? powerViewModel.isCharging() : null;
                updateRegistration(15, avatarVisibleField);
                avatarVisibleValue = avatarVisibleField != null ? avatarVisibleField.get() : null;
                boolean avatarVisible = ViewDataBinding.safeUnbox(avatarVisibleValue);
                if (dirtyAvatar != 0L) {
                    j |= avatarVisible ? 0x80000000000L : 0x40000000000L;
                }
                avatarVisibility = avatarVisible ? View.VISIBLE : View.GONE;
            } else {
                avatarVisibleField = null;
                avatarVisibleValue = null;
                avatarVisibility = 0;
            }
            long dirtyTips = j & 0x92400L;
            if (dirtyTips != 0L) {
                ObservableField<Boolean> tipsVisibleField = powerViewModel != null ? powerViewModel.isSelected() : null;
                updateRegistration(16, tipsVisibleField);
                tipsVisible = ViewDataBinding.safeUnbox(tipsVisibleField != null ? tipsVisibleField.get() : null);
                if (dirtyTips != 0L) {
                    j |= tipsVisible ? 0x8000000000L : 0x4000000000L;
                }
                if ((j & 0x90400L) != 0L) {
                    j |= tipsVisible ? 0x800000000000000L : 0x400000000000000L;
                }
                // topTipsView is GONE only when isSelected is false or null. When only bit 13 is
                // dirty, the VISIBLE result here goes unused because the tips setter needs bit 16,
                // 10 or 19.
                tipsVisibility = ((j & 0x90400L) != 0L && !tipsVisible) ? View.GONE : View.VISIBLE;
            } else {
                tipsVisible = false;
                tipsVisibility = 0;
            }
            // isActive under id 17 gates three views: the banner, rootLayout and controlLayout
            // each need it true. Bits 35, 37 and 61 ask the second stage to read each view's own
            // flag only when isActive is true.
            if ((j & 0xa0560L) != 0L) {
                ObservableField<Boolean> detailVisibleField = powerViewModel != null ? powerViewModel.isActive() : null;
                updateRegistration(17, detailVisibleField);
                detailVisible = ViewDataBinding.safeUnbox(detailVisibleField != null ? detailVisibleField.get() : null);
                if ((j & 0xa0420L) != 0L) {
                    j |= detailVisible ? 0x800000000L : 0x400000000L;
                }
                if ((j & 0xa0440L) != 0L) {
                    j |= detailVisible ? 0x2000000000L : 0x1000000000L;
                }
                if ((j & 0xa0500L) != 0L) {
                    j |= detailVisible ? 0x2000000000000000L : 0x1000000000000000L;
                }
            } else {
                detailVisible = false;
            }
            // getTitleText supplies the text written to the view in slot 14.
            if ((j & 0xc0400L) != 0L) {
                ObservableField<String> footerTextField = powerViewModel != null ? powerViewModel.getTitleText() : null;
                updateRegistration(18, footerTextField);
                footerText = footerTextField != null ? footerTextField.get() : null;
            } else {
                footerText = null;
            }
        } else {
            footerText = null;
            hint = null;
            title = null;
            statusLabel = null;
            subtitleField = null;
            avatarVisibleValue = null;
            powerType = null;
            powerTypeField = null;
            subtitle = null;
            statusShownField = null;
            statusShown = null;
            avatarVisibleField = null;
            detailVisible = false;
            backVisibility = 0;
            imageVisibility = 0;
            tipsVisibility = 0;
            avatarVisibility = 0;
            progress = 0;
            actionClickable = false;
            pureElectric = 0;
            fuelOil = 0;
            hasStatusLabel = 0;
            hasSubtitle = 0;
            tipsVisible = false;
        }
        int hybrid;
        boolean bannerVisible;
        boolean rootVisible;
        boolean actionVisible;
        boolean showStatus;
        boolean hideAvatar;
        // Second stage. It reads operands needed only for a branch chosen above, driven by bits
        // 22, 27, 35, 37, 38 and 61. For example, isWarning is read and registered only when
        // isActive was true (bit 35).
        if ((j & 0x2000006808400000L) != 0L) {
            // Only for a type that is not pure electric: hybrid then decides subtitleVisibility.
            // The field under id 3 is fetched and registered again.
            if ((j & 0x400000L) != 0L) {
                if (powerViewModel != null) {
                    powerTypeField = powerViewModel.getPowerType();
                }
                updateRegistration(3, powerTypeField);
                if (powerTypeField != null) {
                    powerType = powerTypeField.get();
                }
                hybrid = powerType == PowerType.OIL_ELECTRIC_HYBRID ? 1 : 0;
            } else {
                hybrid = 0;
            }
            if ((j & 0x800000000L) != 0L) {
                ObservableField<Boolean> bannerVisibleField = powerViewModel != null ? powerViewModel.isWarning() : null;
                updateRegistration(5, bannerVisibleField);
                bannerVisible = ViewDataBinding.safeUnbox(bannerVisibleField != null ? bannerVisibleField.get() : null);
            } else {
                bannerVisible = false;
            }
            if ((j & 0x2000000000L) != 0L) {
                ObservableField<Boolean> rootVisibleField = powerViewModel != null ? powerViewModel.isLoading() : null;
                updateRegistration(6, rootVisibleField);
                rootVisible = ViewDataBinding.safeUnbox(rootVisibleField != null ? rootVisibleField.get() : null);
            } else {
                rootVisible = false;
            }
            if ((j & 0x2000000000000000L) != 0L) {
                ObservableField<Boolean> actionVisibleField = powerViewModel != null ? powerViewModel.isVisible() : null;
                updateRegistration(8, actionVisibleField);
                actionVisible = ViewDataBinding.safeUnbox(actionVisibleField != null ? actionVisibleField.get() : null);
            } else {
                actionVisible = false;
            }
            // Reached only when isSelected is false (bit 38). isOn alone then decides
            // contentLayout, and a null isOn hides it.
            if ((j & 0x4000000000L) != 0L) {
                if (powerViewModel != null) {
                    statusShownField = powerViewModel.isOn();
                }
                updateRegistration(13, statusShownField);
                if (statusShownField != null) {
                    statusShown = statusShownField.get();
                }
                showStatus = ViewDataBinding.safeUnbox(statusShown);
            } else {
                showStatus = false;
            }
            // Reached only for pure electric (bit 27). hideAvatar becomes true when isCharging is
            // false or null, which shows the progress bar.
            if ((j & 0x8000000L) != 0L) {
                if (powerViewModel != null) {
                    avatarVisibleField = powerViewModel.isCharging();
                }
                updateRegistration(15, avatarVisibleField);
                boolean avatarVisible = ViewDataBinding.safeUnbox(avatarVisibleField != null ? avatarVisibleField.get() : avatarVisibleValue);
                if ((j & 0x88400L) != 0L) {
                    j |= avatarVisible ? 0x80000000000L : 0x40000000000L;
                }
                hideAvatar = !avatarVisible;
            } else {
                hideAvatar = false;
            }
        } else {
            hideAvatar = false;
            rootVisible = false;
            actionVisible = false;
            bannerVisible = false;
            showStatus = false;
            hybrid = 0;
        }
        // The status label shows only when it is non-null and non-empty. For example, an empty
        // string gives 0, and a null label never reaches length().
        int showStatusLabel = ((j & 0x200000000L) != 0L && statusLabel != null && statusLabel.length() > 0) ? 1 : 0;
        long dirtyElectric = j & 0x80408L;
        int subtitleVisibility;
        if (dirtyElectric != 0L) {
            // subtitleVisibility is pureElectric OR hybrid. For FUEL_OIL both are 0, so
            // subtitleText becomes GONE.
            int electricOrHybrid = pureElectric != 0 ? 1 : hybrid;
            if (dirtyElectric != 0L) {
                j |= electricOrHybrid != 0 ? 0x200000000000L : 0x100000000000L;
            }
            subtitleVisibility = electricOrHybrid != 0 ? View.VISIBLE : View.GONE;
        } else {
            subtitleVisibility = 0;
        }
        long dirtyProgress = j & 0x88408L;
        int progressVisibility;
        if (dirtyProgress != 0L) {
            // progressVisibility is pureElectric AND NOT charging. Any type other than pure
            // electric forces GONE, even if hideAvatar was still true.
            if (pureElectric == 0) {
                hideAvatar = false;
            }
            if (dirtyProgress != 0L) {
                j |= hideAvatar ? 0x20000000000L : 0x10000000000L;
            }
            progressVisibility = hideAvatar ? View.VISIBLE : View.GONE;
        } else {
            progressVisibility = 0;
        }
        // Ands the non-empty check with the non-null check. Bit 25 or 24 then decides whether the
        // subtitle must be read for infoLayout, and bit 29 or 28 whether the power type must be
        // read for iconViewAlt.
        if ((j & 0x81409L) != 0L) {
            if (hasStatusLabel == 0) {
                showStatusLabel = 0;
            }
            if ((j & 0x81401L) != 0L) {
                j |= showStatusLabel != 0 ? 0x2000000L : 0x1000000L;
            }
            if ((j & 0x80409L) != 0L) {
                j |= showStatusLabel != 0 ? 0x20000000L : 0x10000000L;
            }
        } else {
            showStatusLabel = 0;
        }
        long dirtyBanner = j & 0xa0420L;
        int bannerVisibility;
        // bannerVisibility is isActive AND isWarning, and dirtyFlagsHigh bits 5 and 4 record the
        // outcome.
        if (dirtyBanner != 0L) {
            if (!detailVisible) {
                bannerVisible = false;
            }
            if (dirtyBanner != 0L) {
                j2 |= bannerVisible ? 32L : 16L;
            }
            bannerVisibility = bannerVisible ? View.VISIBLE : View.GONE;
        } else {
            bannerVisibility = 0;
        }
        long dirtyRoot = j & 0xa0440L;
        int rootVisibility;
        if (dirtyRoot != 0L) {
            if (!detailVisible) {
                rootVisible = false;
            }
            if (dirtyRoot != 0L) {
                j |= rootVisible ? 0x200000L : 0x100000L;
            }
            rootVisibility = rootVisible ? View.VISIBLE : View.GONE;
        } else {
            rootVisibility = 0;
        }
        long dirtyContent = j & 0x92400L;
        int contentVisibility;
        // contentVisibility is isSelected OR isOn: when isSelected is true, contentLayout shows
        // without consulting isOn.
        if (dirtyContent != 0L) {
            if (tipsVisible) {
                showStatus = true;
            }
            if (dirtyContent != 0L) {
                j |= showStatus ? 0x800000000000L : 0x400000000000L;
            }
            contentVisibility = showStatus ? View.VISIBLE : View.GONE;
        } else {
            contentVisibility = 0;
        }
        long dirtyAction = j & 0xa0500L;
        int actionVisibility;
        if (dirtyAction != 0L) {
            if (!detailVisible) {
                actionVisible = false;
            }
            if (dirtyAction != 0L) {
                j |= actionVisible ? 0x80000000000000L : 0x40000000000000L;
            }
            actionVisibility = actionVisible ? View.VISIBLE : View.GONE;
        } else {
            actionVisibility = 0;
        }
        // Bit 29 (label shown) needs fuelOil for iconViewAlt. Bit 24 (label not shown) needs the
        // subtitle for infoLayout.
        if ((j & 0x21000000L) != 0L) {
            if ((j & 0x20000000L) != 0L) {
                if (powerViewModel != null) {
                    powerTypeField = powerViewModel.getPowerType();
                }
                updateRegistration(3, powerTypeField);
                if (powerTypeField != null) {
                    powerType = powerTypeField.get();
                }
                fuelOil = powerType == PowerType.FUEL_OIL ? 1 : 0;
                if ((j & 0x20080408L) != 0L) {
                    j |= fuelOil != 0 ? 0x80000000L : 0x40000000L;
                }
            }
            if ((j & 0x1000000L) != 0L) {
                if (powerViewModel != null) {
                    subtitleField = powerViewModel.getSubtitle();
                }
                updateRegistration(12, subtitleField);
                if (subtitleField != null) {
                    subtitle = subtitleField.get();
                }
                hasSubtitle = subtitle != null ? 1 : 0;
                if ((j & 0x1081408L) != 0L) {
                    j2 |= hasSubtitle != 0 ? 2L : 1L;
                }
            }
        }
        // Bit 30 (not fuel oil) triggers a read of whether the type is hybrid, for fuelOrHybrid.
        if ((j & 0x40000000L) != 0L) {
            if (powerViewModel != null) {
                powerTypeField = powerViewModel.getPowerType();
            }
            updateRegistration(3, powerTypeField);
            if (powerTypeField != null) {
                powerType = powerTypeField.get();
            }
            hybrid = powerType == PowerType.OIL_ELECTRIC_HYBRID ? 1 : 0;
        }
        // The subtitle shows only when dirtyFlagsHigh bit 1 confirmed it is non-null and it is
        // also non-empty.
        int showSubtitle = ((j2 & 2L) != 0L && subtitle != null && subtitle.length() > 0) ? 1 : 0;
        int statusLabelVisibility;
        int fuelOrHybrid;
        if ((j & 0x20080408L) != 0L) {
            fuelOrHybrid = fuelOil != 0 ? 1 : hybrid;
            if ((j & 0x80408L) != 0L) {
                j |= fuelOrHybrid != 0 ? 0x200000000000000L : 0x100000000000000L;
            }
            if ((j & 0x80408L) != 0L) {
                // statusText uses INVISIBLE rather than GONE, so it keeps its space. For example,
                // PURE_ELECTRIC gives fuelOrHybrid 0 and therefore INVISIBLE.
                statusLabelVisibility = fuelOrHybrid != 0 ? View.VISIBLE : View.INVISIBLE;
            } else {
                statusLabelVisibility = 0;
            }
        } else {
            statusLabelVisibility = 0;
            fuelOrHybrid = 0;
        }
        // A false hasSubtitle overrides the emptiness result. dirtyFlagsHigh bit 3 (subtitle
        // shown) then triggers the hybrid read for iconView.
        if ((j & 0x1081408L) != 0L) {
            if (hasSubtitle == 0) {
                showSubtitle = 0;
            }
            if ((j & 0x81408L) != 0L) {
                j2 |= showSubtitle != 0 ? 8L : 4L;
            }
        } else {
            showSubtitle = 0;
        }
        long dirtyInfo = j & 0x81401L;
        int infoVisibility;
        if (dirtyInfo != 0L) {
            // infoVisibility is label shown OR subtitle shown, so infoLayout is GONE only when
            // both are hidden.
            int hasText = showStatusLabel != 0 ? 1 : showSubtitle;
            if (dirtyInfo != 0L) {
                j |= hasText != 0 ? 0x8000000000000L : 0x4000000000000L;
            }
            infoVisibility = hasText != 0 ? View.VISIBLE : View.GONE;
        } else {
            infoVisibility = 0;
        }
        long dirtyIconAlt = j & 0x80409L;
        int iconAltVisibility;
        if (dirtyIconAlt != 0L) {
            // iconAltVisibility is label shown AND (fuel oil OR hybrid). For example, a FUEL_OIL
            // car with an empty label hides iconViewAlt.
            if (showStatusLabel == 0) {
                fuelOrHybrid = 0;
            }
            if (dirtyIconAlt != 0L) {
                j2 |= fuelOrHybrid != 0 ? 128L : 64L;
            }
            iconAltVisibility = fuelOrHybrid != 0 ? View.VISIBLE : View.GONE;
        } else {
            iconAltVisibility = 0;
        }
        // Hybrid is read again for the subtitle icon rule. If the field is null, the power type
        // read earlier in this pass is used instead.
        if ((j2 & 8L) != 0L) {
            if (powerViewModel != null) {
                powerTypeField = powerViewModel.getPowerType();
            }
            updateRegistration(3, powerTypeField);
            hybrid = (powerTypeField != null ? powerTypeField.get() : powerType) == PowerType.OIL_ELECTRIC_HYBRID ? 1 : 0;
        }
        long dirtyIcon = j & 0x81408L;
        int iconVisibility;
        if (dirtyIcon != 0L) {
            // iconVisibility is subtitle shown AND hybrid. The divider and iconView share this
            // value.
            if (showSubtitle == 0) {
                hybrid = 0;
            }
            if (dirtyIcon != 0L) {
                j |= hybrid != 0 ? 0x2000000000000L : 0x1000000000000L;
            }
            iconVisibility = hybrid != 0 ? View.VISIBLE : View.GONE;
        } else {
            iconVisibility = 0;
        }
        // View writes start only after every value is derived. Each write runs under the mask of
        // its inputs, so views whose inputs did not change are not touched.
        if ((j & 0x90400L) != 0L) {
            topTipsView.setVisibility(tipsVisibility);
        }
        if ((j & 0x84400L) != 0L) {
            backImage.setVisibility(backVisibility);
        }
        if ((j & 0x88400L) != 0L) {
            avatarImage.setVisibility(avatarVisibility);
        }
        if ((j & 0x80600L) != 0L) {
            // The binding adapter's setText leaves the view unchanged when the new text equals the
            // current one.
            TextViewBindingAdapter.setText(titleText, title);
        }
        if ((j & 0x81400L) != 0L) {
            TextViewBindingAdapter.setText(subtitleText, subtitle);
        }
        if ((j & 0x80408L) != 0L) {
            // Both views share the power-type mask, so a power type change updates subtitleText
            // and statusText together.
            subtitleText.setVisibility(subtitleVisibility);
            statusText.setVisibility(statusLabelVisibility);
        }
        if ((j & 0x81401L) != 0L) {
            infoLayout.setVisibility(infoVisibility);
        }
        if ((j & 0x81408L) != 0L) {
            divider.setVisibility(iconVisibility);
            iconView.setVisibility(iconVisibility);
        }
        if ((j & 0x80401L) != 0L) {
            TextViewBindingAdapter.setText(statusText, statusLabel);
        }
        if ((j & 0xa0500L) != 0L) {
            controlLayout.setVisibility(actionVisibility);
        }
        if ((j & 0x80402L) != 0L) {
            // Clickability follows isEnabled, separately from the visibility rule applied just
            // above.
            controlLayout.setClickable(actionClickable);
        }
        if ((j & 0x80c00L) != 0L) {
            TextViewBindingAdapter.setText(hintText, hint);
        }
        if ((j & 0x92400L) != 0L) {
            contentLayout.setVisibility(contentVisibility);
        }
        if ((j & 0x80480L) != 0L) {
            imageContainer.setVisibility(imageVisibility);
        }
        if ((j & 0x80409L) != 0L) {
            iconViewAlt.setVisibility(iconAltVisibility);
        }
        if ((j & 0xa0420L) != 0L) {
            banner.setVisibility(bannerVisibility);
        }
        if ((j & 0xc0400L) != 0L) {
            // The slot 14 view has type View in the superclass, and this cast requires it to be a
            // FixedSizeTextView.
            TextViewBindingAdapter.setText((FixedSizeTextView) spacerView, footerText);
        }
        if ((j & 0xa0440L) != 0L) {
            rootLayout.setVisibility(rootVisibility);
        }
        if ((j & 0x80404L) != 0L) {
            progressBar.setProgress(progress);
        }
        if ((j & 0x88408L) != 0L) {
            progressBar.setVisibility(progressVisibility);
        }
        if ((j & 0x82400L) != 0L) {
            // Passes the Boolean from isOn to the included binding, which may be null.
            switchControls.setState(statusShown);
        }
        // Runs the included binding's pending updates after this binding's own updates.
        executeBindingsOn(this.switchControls);
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            // Returns true while either flag word has a bit set. Otherwise the included binding
            // decides.
            if (this.dirtyFlags != 0L || this.dirtyFlagsHigh != 0L) {
                return true;
            }
        }
        return this.switchControls.hasPendingBindings();
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // Sets only bit 19. Every first-stage mask includes it, so the next pass reads and
            // registers every field again.
            this.dirtyFlags = 524288L;
            this.dirtyFlagsHigh = 0L;
        }
        // The included binding is invalidated too, so it also redraws completely.
        this.switchControls.invalidateAll();
        requestRebind();
    }

    @Override
    protected final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local id n maps to bit 1<<n. For example, a change to isLocked (id 14) sets 16384, which
        // the back-image mask 0x84400 picks up. Returning true tells the base class to request a
        // rebind, and unknown ids return false.
        switch (localFieldId) {
            case 0:
                // fieldId 0 means the whole observable changed. Notifications about a specific
                // property id are ignored.
                if (fieldId != 0) {
                    return false;
                }
                synchronized (this) {
                    this.dirtyFlags |= 1;
                }
                return true;
            case 1:
                if (fieldId != 0) {
                    return false;
                }
                synchronized (this) {
                    this.dirtyFlags |= 2;
                }
                return true;
            case 2:
                if (fieldId != 0) {
                    return false;
                }
                synchronized (this) {
                    this.dirtyFlags |= 4;
                }
                return true;
            case 3:
                if (fieldId != 0) {
                    return false;
                }
                synchronized (this) {
                    this.dirtyFlags |= 8;
                }
                return true;
            case 4:
                if (fieldId != 0) {
                    return false;
                }
                synchronized (this) {
                    this.dirtyFlags |= 16;
                }
                return true;
            case 5:
                if (fieldId != 0) {
                    return false;
                }
                synchronized (this) {
                    this.dirtyFlags |= 32;
                }
                return true;
            case 6:
                if (fieldId != 0) {
                    return false;
                }
                synchronized (this) {
                    this.dirtyFlags |= 64;
                }
                return true;
            case 7:
                if (fieldId != 0) {
                    return false;
                }
                synchronized (this) {
                    this.dirtyFlags |= 128;
                }
                return true;
            case 8:
                if (fieldId != 0) {
                    return false;
                }
                synchronized (this) {
                    this.dirtyFlags |= 256;
                }
                return true;
            case 9:
                if (fieldId != 0) {
                    return false;
                }
                synchronized (this) {
                    this.dirtyFlags |= 512;
                }
                return true;
            // Id 10 is the view model registered in setViewModel. Its bit is in every first-stage
            // mask, so a whole-object change re-reads all of its fields.
            case 10:
                if (fieldId != 0) {
                    return false;
                }
                synchronized (this) {
                    this.dirtyFlags |= 1024;
                }
                return true;
            case 11:
                if (fieldId != 0) {
                    return false;
                }
                synchronized (this) {
                    this.dirtyFlags |= 2048;
                }
                return true;
            case 12:
                if (fieldId != 0) {
                    return false;
                }
                synchronized (this) {
                    this.dirtyFlags |= 4096;
                }
                return true;
            case 13:
                if (fieldId != 0) {
                    return false;
                }
                synchronized (this) {
                    this.dirtyFlags |= 8192;
                }
                return true;
            case 14:
                if (fieldId != 0) {
                    return false;
                }
                synchronized (this) {
                    this.dirtyFlags |= 16384;
                }
                return true;
            case 15:
                if (fieldId != 0) {
                    return false;
                }
                synchronized (this) {
                    this.dirtyFlags |= 32768;
                }
                return true;
            case 16:
                if (fieldId != 0) {
                    return false;
                }
                synchronized (this) {
                    this.dirtyFlags |= 65536;
                }
                return true;
            case 17:
                if (fieldId != 0) {
                    return false;
                }
                synchronized (this) {
                    this.dirtyFlags |= 131072;
                }
                return true;
            case 18:
                if (fieldId != 0) {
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

    @Override
    public final void setViewModel(PowerViewModel powerViewModel) {
        // Registering under id 10 moves the listener from the previous view model to this one, and
        // null only removes it.
        updateRegistration(10, powerViewModel);
        this.viewModel = powerViewModel;
        synchronized (this) {
            // Bit 1024 is part of every first-stage mask, so the next pass re-reads every field
            // from the new model and re-registers it.
            this.dirtyFlags |= 1024;
        }
        // Notifies observers of this binding that property id 3 changed, then schedules the pass
        // that applies the new model.
        notifyPropertyChanged(3);
        requestRebind();
    }
}
