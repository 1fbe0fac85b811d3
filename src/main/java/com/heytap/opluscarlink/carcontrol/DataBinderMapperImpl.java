/*
 * Turns the root view of an inflated layout into the data-binding object built for it, for the
 * eight layouts listed in a static table. The table maps each R.layout id to a small local number.
 * getDataBinder switches on that number, then compares the root's string tag to pick the
 * resource-folder variant that was inflated, such as the default folder or a wide-screen folder.
 * For some variants it gathers the tagged views with ViewDataBinding.mapBindings, builds the
 * binding, clears the temporary view tags, attaches the binding to the root and schedules a full
 * rebind; others are built directly from the root view. Ids not in the table give null, and
 * collectDependencies supplies five further mappers for layouts defined elsewhere.
 */
package com.heytap.opluscarlink.carcontrol;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.COUIRecyclerView;
import androidx.recyclerview.widget.RecyclerView;

import com.garberex.appcompat.button.COUIButton;
import com.garberex.appcompat.imageview.COUIRoundImageView;
import com.garberex.appcompat.progressbar.COUIHorizontalProgressBar;
import com.garberex.appcompat.textview.COUITextView;
import com.garberex.appcompat.tips.def.COUIDefaultTopTipsView;
import com.garberex.appcompat.toolbar.COUIToolbar;
import com.google.android.material.appbar.COUICollapsableAppBarLayout;
import com.google.android.material.appbar.COUICollapsingToolbarLayout;
import com.heytap.opluscarlink.R;
import com.heytap.opluscarlink.carcontrol.view.StretchScrollView;
import com.heytap.opluscarlink.carcontrol.view.carcontroldetail.CunstomBanner;
import com.heytap.opluscarlink.carcontrol.view.check.CircleProgressBar;

import carcontrol.databinding.AlertItemBindingImpl;
import carcontrol.databinding.AlertItemDetailBindingImpl;
import carcontrol.databinding.BooleanStateBinding;
import carcontrol.databinding.CalnoMexDetailBinding;
import carcontrol.databinding.CalnoMexDetailBindingAlt;
import carcontrol.databinding.CarDetailBinding;
import carcontrol.databinding.CarDetailBinding2;
import carcontrol.databinding.CarDetailBindingImpl;
import carcontrol.databinding.CheckFragmentBindingImpl;
import carcontrol.databinding.OneSpaceCarDetailAbnormalBinding;
import carcontrol.databinding.OneSpaceCarDetailBinding;
import carcontrol.databinding.TopAbnormalTipBinding;
import carcontrol.databinding.ViewModelBindingImpl;
import carcontrol.databinding.ViewPagerBinding;

import java.util.ArrayList;
import java.util.List;

/** Maps the module's layouts to their data bindings. */
public class DataBinderMapperImpl extends DataBinderMapper {

    /**
     * Local numbers start at 1 because SparseIntArray.get returns 0 for a missing key, and
     * getDataBinder reads 0 as "not a layout of this mapper".
     */
    private static final int LAYOUT_ACTIVITYBLUETOOTHKEYCHECK = 1;
    private static final int LAYOUT_ACTIVITYICCOABINDRKE = 2;
    private static final int LAYOUT_CARCONTROLDETAILNEW = 3;
    private static final int LAYOUT_ITEMCARALERTDETAILCARD = 4;
    private static final int LAYOUT_ITEMCARALERTDETAILPAGE = 5;
    private static final int LAYOUT_ONESPACECARDETAILABNORMALLAYOUT = 6;
    private static final int LAYOUT_PAGECARALERTDETAIL = 7;
    /**
     * The highest value is 8. A new layout needs a new number, a put in the static block and a
     * case in the switch; without the case, the switch finds no branch and the method falls
     * through to return null.
     */
    private static final int LAYOUT_PANELCARCONTROLDETAILNEW = 8;

    /**
     * Keyed by R.layout resource id, valued with the constants above. The initial capacity of 8
     * equals the number of puts below.
     */
    public static final SparseIntArray layoutIds = new SparseIntArray(8);

    static {
        // Runs once when the class loads, so the table is complete before any lookup. For example,
        // R.layout.page_car_alert_detail maps to 7, which the switch sends to the branch that
        // returns a ViewPagerBinding.
        layoutIds.put(R.layout.activity_bluetooth_key_check, LAYOUT_ACTIVITYBLUETOOTHKEYCHECK);
        layoutIds.put(R.layout.activity_torderen_bind_rke, LAYOUT_ACTIVITYICCOABINDRKE);
        layoutIds.put(R.layout.car_control_detail_new, LAYOUT_CARCONTROLDETAILNEW);
        layoutIds.put(R.layout.item_car_alert_detail_card, LAYOUT_ITEMCARALERTDETAILCARD);
        layoutIds.put(R.layout.item_car_alert_detail_page, LAYOUT_ITEMCARALERTDETAILPAGE);
        layoutIds.put(R.layout.one_space_car_detail_abnormal_layout, LAYOUT_ONESPACECARDETAILABNORMALLAYOUT);
        layoutIds.put(R.layout.page_car_alert_detail, LAYOUT_PAGECARALERTDETAIL);
        layoutIds.put(R.layout.panel_car_control_detail_new, LAYOUT_PANELCARCONTROLDETAILNEW);
    }

    /**
     * Takes the root view of an inflated layout and that layout's resource id. It returns a
     * binding for the eight ids in the table and null for any other id. It throws when the root of
     * a known layout has no tag, or has a tag that matches none of that layout's variants.
     */
    @Override
    public final ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        // An id absent from the table yields 0, for example a layout owned by a dependency. That
        // skips the switch and ends in the null return at the bottom.
        int localizedLayoutId = layoutIds.get(layoutId);
        if (localizedLayoutId > 0) {
            // The tag is a string that the binding tooling writes on the layout's root, shaped as
            // folder/name_0. It identifies which resource-qualifier variant of the layout was
            // actually inflated.
            final Object tag = view.getTag();
            if (tag == null) {
                // A known layout without a tag cannot be matched to a variant, so this fails
                // rather than picking one.
                throw new RuntimeException("view must have a tag");
            }
            // There is no default branch. Every value stored in layoutIds has a case, and each
            // case either returns a binding or throws.
            switch (localizedLayoutId) {
                case LAYOUT_ACTIVITYBLUETOOTHKEYCHECK:
                    // This layout has only the default-folder variant, so any other tag reaches
                    // the throw below.
                    if ("layout/activity_bluetooth_key_check_0".equals(tag)) {
                        // mapBindings walks the view tree and fills an array of 26 slots, indexes
                        // 0 to 25, with the views found by binding tag or by the ids in
                        // VIEWS_WITH_IDS. The null argument means this layout includes no other
                        // bound layouts. Slot 0 is the root, which is why bindings[0] is cast to a
                        // ConstraintLayout.
                        Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, view, 26, null,
                                CheckFragmentBindingImpl.VIEWS_WITH_IDS);
                        // Each index must match the slot the layout assigns to that view. A wrong
                        // type makes the cast throw ClassCastException, and a slot that no view
                        // filled comes back null.
                        COUIButton firstButton = (COUIButton) bindings[6];
                        COUIButton secondButton = (COUIButton) bindings[7];
                        TextView tipTextView = (TextView) bindings[5];
                        ConstraintLayout footerLayout = (ConstraintLayout) bindings[24];
                        ConstraintLayout contentLayout = (ConstraintLayout) bindings[14];
                        ConstraintLayout keyLayout = (ConstraintLayout) bindings[9];
                        ConstraintLayout headerLayout = (ConstraintLayout) bindings[8];
                        ConstraintLayout resultLayout = (ConstraintLayout) bindings[10];
                        ConstraintLayout rootLayout = (ConstraintLayout) bindings[0];
                        ConstraintLayout progressLayout = (ConstraintLayout) bindings[19];
                        CircleProgressBar progressBar = (CircleProgressBar) bindings[20];
                        ImageView checkImageView = (ImageView) bindings[17];
                        ImageView keyImageView = (ImageView) bindings[13];
                        ImageView contentIconView = (ImageView) bindings[15];
                        ImageView contentArrowView = (ImageView) bindings[16];
                        ImageView resultIconView = (ImageView) bindings[11];
                        ImageView resultArrowView = (ImageView) bindings[12];
                        ImageView firstImageView = (ImageView) bindings[1];
                        ImageView secondImageView = (ImageView) bindings[2];
                        ImageView progressArrowView = (ImageView) bindings[22];
                        ImageView progressIconView = (ImageView) bindings[21];
                        RecyclerView itemList = (RecyclerView) bindings[23];
                        COUIToolbar toolbar = (COUIToolbar) bindings[25];
                        TextView titleTextView = (TextView) bindings[3];
                        TextView subtitleTextView = (TextView) bindings[4];
                        TextView progressTextView = (TextView) bindings[18];
                        // The constructor's parameter order differs from the slot order above.
                        // Swapping two arguments of the same type still compiles but wires the
                        // wrong views.
                        CheckFragmentBindingImpl binding = new CheckFragmentBindingImpl(bindingComponent, view,
                                firstButton, secondButton, tipTextView, contentLayout, keyLayout, resultLayout,
                                rootLayout, progressLayout, progressBar, contentIconView, contentArrowView,
                                resultIconView, resultArrowView, firstImageView, secondImageView, progressArrowView,
                                progressIconView, itemList, toolbar, titleTextView, subtitleTextView,
                                progressTextView);
                        // Setting -1L turns on all 64 bits, so every bound expression counts as
                        // changed and the first binding pass writes all of them.
                        binding.mDirtyFlags = -1L;
                        // Clears the binding tags that mapBindings used to find these views, so
                        // their ordinary view tags are left empty for other code.
                        binding.buttonFirst.setTag(null);
                        binding.buttonSecond.setTag(null);
                        binding.checkOverInfo.setTag(null);
                        binding.clTopAndBottomGreenCar.setTag(null);
                        binding.realImgOrangeCheckHalo02.setTag(null);
                        binding.realIcOrangeHalo02.setTag(null);
                        binding.tvCenterText.setTag(null);
                        binding.tvStartText.setTag(null);
                        // Storing the binding under R.id.dataBinding on the root lets later
                        // lookups for the same root return this object instead of building a
                        // second binding over the same views.
                        view.setTag(R.id.dataBinding, binding);
                        // Schedules a rebind of every expression. The views receive their values
                        // on the next binding pass, not during this call.
                        binding.invalidateAll();
                        return binding;
                    }
                    // Reached when the tag names another folder or another layout, for example a
                    // root inflated from a different file but passed with this id.
                    throw new IllegalArgumentException("The tag for activity_bluetooth_key_check is invalid. Received: " + tag);

                case LAYOUT_ACTIVITYICCOABINDRKE:
                    if ("layout/activity_torderen_bind_rke_0".equals(tag)) {
                        // No slot array is built in this method; the binding is created directly
                        // from the root view.
                        return new ViewModelBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_torderen_bind_rke is invalid. Received: " + tag);

                case LAYOUT_CARCONTROLDETAILNEW:
                    // Default-folder variant. The width-qualified variant below shares the same
                    // slot layout but uses a different binding class.
                    if ("layout/car_control_detail_new_0".equals(tag)) {
                        // The array has 37 slots. Passing sIncludes makes mapBindings put the
                        // binding of each included layout in that layout's slot instead of a view,
                        // which is why slot 20 is later cast to a binding type.
                        Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, view, 37,
                                CarDetailBinding.sIncludes, CarDetailBinding.sViewsWithIds);
                        COUIDefaultTopTipsView topTipsView = (COUIDefaultTopTipsView) bindings[3];
                        COUICollapsableAppBarLayout appBarLayout = (COUICollapsableAppBarLayout) bindings[21];
                        ImageView backgroundImageView = (ImageView) bindings[29];
                        ConstraintLayout footerLayout = (ConstraintLayout) bindings[32];
                        AppCompatImageView headerImageView = (AppCompatImageView) bindings[4];
                        COUIRoundImageView roundImageView = (COUIRoundImageView) bindings[5];
                        AppCompatImageView carImageView = (AppCompatImageView) bindings[27];
                        ConstraintLayout infoLayout = (ConstraintLayout) bindings[6];
                        TextView statusTextView = (TextView) bindings[12];
                        LinearLayout statusLayout = (LinearLayout) bindings[7];
                        View dividerView = (View) bindings[10];
                        TextView nameTextView = (TextView) bindings[9];
                        AppCompatImageView shadowImageView = (AppCompatImageView) bindings[28];
                        LinearLayout progressLayout = (LinearLayout) bindings[14];
                        TextView progressTextView = (TextView) bindings[15];
                        ConstraintLayout headerLayout = (ConstraintLayout) bindings[2];
                        ConstraintLayout contentLayout = (ConstraintLayout) bindings[26];
                        ConstraintLayout cardLayout = (ConstraintLayout) bindings[25];
                        ConstraintLayout bannerLayout = (ConstraintLayout) bindings[16];
                        ConstraintLayout scrollContentLayout = (ConstraintLayout) bindings[24];
                        COUICollapsingToolbarLayout collapsingToolbarLayout = (COUICollapsingToolbarLayout) bindings[1];
                        FrameLayout panelContainer = (FrameLayout) bindings[19];
                        FrameLayout bottomContainer = (FrameLayout) bindings[34];
                        ImageView statusImageView = (ImageView) bindings[11];
                        ImageView arrowImageView = (ImageView) bindings[8];
                        ImageView bottomImageView = (ImageView) bindings[31];
                        CunstomBanner banner = (CunstomBanner) bindings[18];
                        TextView bannerTitleTextView = (TextView) bindings[17];
                        CoordinatorLayout coordinatorLayout = (CoordinatorLayout) bindings[0];
                        COUIHorizontalProgressBar progressBar = (COUIHorizontalProgressBar) bindings[13];
                        View bottomDividerView = (View) bindings[30];
                        StretchScrollView scrollView = (StretchScrollView) bindings[23];
                        Space topSpace = (Space) bindings[33];
                        Space bottomSpace = (Space) bindings[35];
                        COUIToolbar toolbar = (COUIToolbar) bindings[22];
                        // Slot 20 holds the included panel's binding, created by mapBindings from
                        // the include table. It is null when the tree has no such include.
                        BooleanStateBinding panel = (BooleanStateBinding) bindings[20];
                        View bottomView = (View) bindings[36];
                        // Of the 37 slots, 26 are passed here. The root argument is the same view
                        // that sits in slot 0 as the CoordinatorLayout.
                        CarDetailBinding detailBinding = new CarDetailBinding(bindingComponent, view, topTipsView,
                                appBarLayout, headerImageView, roundImageView, carImageView, infoLayout,
                                statusTextView, statusLayout, dividerView, nameTextView, progressLayout,
                                progressTextView, headerLayout, bannerLayout, collapsingToolbarLayout, panelContainer,
                                statusImageView, arrowImageView, banner, bannerTitleTextView, coordinatorLayout,
                                progressBar, toolbar, panel);
                        // This class keeps its flags in two longs, and both are set to all ones so
                        // that every flag it tracks starts dirty. Leaving the second long at zero
                        // would skip the expressions it covers on the first pass.
                        detailBinding.mDirtyFlags = -1L;
                        detailBinding.mDirtyFlags1 = -1L;
                        // The same tag clearing as for the single-variant layout. It covers each
                        // view here that carried a binding tag, including the included layout's
                        // root.
                        detailBinding.tipsView.setTag(null);
                        detailBinding.backIcon.setTag(null);
                        detailBinding.bannerIcon.setTag(null);
                        detailBinding.carInfo.setTag(null);
                        detailBinding.carName.setTag(null);
                        detailBinding.controlButtonList.setTag(null);
                        detailBinding.divider.setTag(null);
                        detailBinding.introduceSub.setTag(null);
                        detailBinding.mainIncludeLayout.setTag(null);
                        detailBinding.powerBottomTips.setTag(null);
                        detailBinding.rootConstraintLayout.setTag(null);
                        detailBinding.constraintLayout.setTag(null);
                        detailBinding.toolbarLayout.setTag(null);
                        detailBinding.topBannerInclude.setTag(null);
                        detailBinding.topBannerShadowIcon.setTag(null);
                        detailBinding.topBannerSubIcon.setTag(null);
                        detailBinding.topCoverView.setTag(null);
                        detailBinding.topCoverViewText.setTag(null);
                        detailBinding.topLayout.setTag(null);
                        detailBinding.topLoading.setTag(null);
                        // Links the included panel back to its parent. The data-binding runtime
                        // forwards a rebind requested by a child with mContainingBinding set to
                        // that parent, so both update in one pass. The null check covers a tree
                        // without the include.
                        ViewDataBinding panelBinding = detailBinding.vvisibleView;
                        if (panelBinding != null) {
                            panelBinding.mContainingBinding = detailBinding;
                        }
                        // As in the first branch, the binding is attached to the root before the
                        // rebind is scheduled, so a lookup made during that pass finds it.
                        view.setTag(R.id.dataBinding, detailBinding);
                        detailBinding.invalidateAll();
                        return detailBinding;
                    }
                    // Variant from the w480dp folder, chosen when the available width is at least
                    // 480dp. It has the same 37 slots and view indexes as the default variant but
                    // a separate binding class with its own include and id tables.
                    if ("layout-w480dp/car_control_detail_new_0".equals(tag)) {
                        Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, view, 37,
                                CarDetailBinding2.INCLUDES, CarDetailBinding2.VIEWS_WITH_IDS);
                        COUIDefaultTopTipsView topTipsView = (COUIDefaultTopTipsView) bindings[3];
                        COUICollapsableAppBarLayout appBarLayout = (COUICollapsableAppBarLayout) bindings[21];
                        ImageView backgroundImageView = (ImageView) bindings[29];
                        ConstraintLayout footerLayout = (ConstraintLayout) bindings[32];
                        AppCompatImageView headerImageView = (AppCompatImageView) bindings[4];
                        COUIRoundImageView roundImageView = (COUIRoundImageView) bindings[5];
                        AppCompatImageView carImageView = (AppCompatImageView) bindings[27];
                        ConstraintLayout infoLayout = (ConstraintLayout) bindings[6];
                        TextView statusTextView = (TextView) bindings[12];
                        LinearLayout statusLayout = (LinearLayout) bindings[7];
                        View dividerView = (View) bindings[10];
                        TextView nameTextView = (TextView) bindings[9];
                        AppCompatImageView shadowImageView = (AppCompatImageView) bindings[28];
                        LinearLayout progressLayout = (LinearLayout) bindings[14];
                        TextView progressTextView = (TextView) bindings[15];
                        ConstraintLayout headerLayout = (ConstraintLayout) bindings[2];
                        ConstraintLayout contentLayout = (ConstraintLayout) bindings[26];
                        ConstraintLayout cardLayout = (ConstraintLayout) bindings[25];
                        ConstraintLayout bannerLayout = (ConstraintLayout) bindings[16];
                        ConstraintLayout scrollContentLayout = (ConstraintLayout) bindings[24];
                        COUICollapsingToolbarLayout collapsingToolbarLayout = (COUICollapsingToolbarLayout) bindings[1];
                        FrameLayout panelContainer = (FrameLayout) bindings[19];
                        FrameLayout bottomContainer = (FrameLayout) bindings[34];
                        ImageView statusImageView = (ImageView) bindings[11];
                        ImageView arrowImageView = (ImageView) bindings[8];
                        ImageView bottomImageView = (ImageView) bindings[31];
                        CunstomBanner banner = (CunstomBanner) bindings[18];
                        TextView bannerTitleTextView = (TextView) bindings[17];
                        CoordinatorLayout coordinatorLayout = (CoordinatorLayout) bindings[0];
                        COUIHorizontalProgressBar progressBar = (COUIHorizontalProgressBar) bindings[13];
                        View bottomDividerView = (View) bindings[30];
                        StretchScrollView scrollView = (StretchScrollView) bindings[23];
                        Space topSpace = (Space) bindings[33];
                        Space bottomSpace = (Space) bindings[35];
                        COUIToolbar toolbar = (COUIToolbar) bindings[22];
                        BooleanStateBinding panel = (BooleanStateBinding) bindings[20];
                        View bottomView = (View) bindings[36];
                        CarDetailBinding2 detailBinding = new CarDetailBinding2(bindingComponent, view, topTipsView,
                                appBarLayout, headerImageView, roundImageView, carImageView, infoLayout,
                                statusTextView, statusLayout, dividerView, nameTextView, progressLayout,
                                progressTextView, headerLayout, bannerLayout, collapsingToolbarLayout, panelContainer,
                                statusImageView, arrowImageView, banner, bannerTitleTextView, coordinatorLayout,
                                progressBar, toolbar, panel);
                        // This class names its two flag longs dirtyFlags and extraDirtyFlags. Both
                        // need all bits set, for the same reason as the pair in the default
                        // variant.
                        detailBinding.dirtyFlags = -1L;
                        detailBinding.extraDirtyFlags = -1L;
                        detailBinding.tipsView.setTag(null);
                        detailBinding.backIcon.setTag(null);
                        detailBinding.bannerIcon.setTag(null);
                        detailBinding.carInfo.setTag(null);
                        detailBinding.carName.setTag(null);
                        detailBinding.controlButtonList.setTag(null);
                        detailBinding.divider.setTag(null);
                        detailBinding.introduceSub.setTag(null);
                        detailBinding.mainIncludeLayout.setTag(null);
                        detailBinding.powerBottomTips.setTag(null);
                        detailBinding.rootConstraintLayout.setTag(null);
                        detailBinding.constraintLayout.setTag(null);
                        detailBinding.toolbarLayout.setTag(null);
                        detailBinding.topBannerInclude.setTag(null);
                        detailBinding.topBannerShadowIcon.setTag(null);
                        detailBinding.topBannerSubIcon.setTag(null);
                        detailBinding.topCoverView.setTag(null);
                        detailBinding.topCoverViewText.setTag(null);
                        detailBinding.topLayout.setTag(null);
                        detailBinding.topLoading.setTag(null);
                        // Same child-to-parent link as in the default variant, so a rebind in the
                        // panel reaches this binding.
                        ViewDataBinding panelBinding = detailBinding.vvisibleView;
                        if (panelBinding != null) {
                            panelBinding.mContainingBinding = detailBinding;
                        }
                        view.setTag(R.id.dataBinding, detailBinding);
                        detailBinding.invalidateAll();
                        return detailBinding;
                    }
                    // Reached when the tag matches neither the default nor the w480dp variant of
                    // this layout.
                    throw new IllegalArgumentException("The tag for car_control_detail_new is invalid. Received: " + tag);

                case LAYOUT_ITEMCARALERTDETAILCARD:
                    // The two variants of this card differ only in the binding class. Neither
                    // needs a slot array here, so each is built directly from the root.
                    if ("layout/item_car_alert_detail_card_0".equals(tag)) {
                        return new AlertItemBindingImpl(bindingComponent, view);
                    }
                    // sw480dp means the device's smallest width is at least 480dp. A root inflated
                    // from that folder carries this tag and gets the detail binding class instead
                    // of the default one.
                    if ("layout-sw480dp/item_car_alert_detail_card_0".equals(tag)) {
                        return new AlertItemDetailBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for item_car_alert_detail_card is invalid. Received: " + tag);

                case LAYOUT_ITEMCARALERTDETAILPAGE:
                    if ("layout/item_car_alert_detail_page_0".equals(tag)) {
                        // An array of 18 slots, indexes 0 to 17, with no included layouts. The ids
                        // come from the default variant's own table.
                        Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, view, 18, null,
                                CalnoMexDetailBinding.sViewsWithIds);
                        COUITextView titleTextView = (COUITextView) bindings[8];
                        COUIRecyclerView itemList = (COUIRecyclerView) bindings[16];
                        LinearLayout headerLayout = (LinearLayout) bindings[2];
                        AppCompatImageView iconImageView = (AppCompatImageView) bindings[5];
                        AppCompatImageView closeImageView = (AppCompatImageView) bindings[6];
                        COUITextView nameTextView = (COUITextView) bindings[7];
                        COUIButton firstButton = (COUIButton) bindings[12];
                        COUITextView descriptionTextView = (COUITextView) bindings[9];
                        ImageView backgroundImageView = (ImageView) bindings[1];
                        LinearLayout buttonLayout = (LinearLayout) bindings[10];
                        COUIButton secondButton = (COUIButton) bindings[14];
                        RelativeLayout iconLayout = (RelativeLayout) bindings[4];
                        ConstraintLayout rootLayout = (ConstraintLayout) bindings[0];
                        Space bottomSpace = (Space) bindings[17];
                        Space topSpace = (Space) bindings[3];
                        Space descriptionSpace = (Space) bindings[11];
                        Space buttonSpace = (Space) bindings[13];
                        Space listSpace = (Space) bindings[15];
                        // As with the other constructors, arguments are matched by position, not
                        // by the slot order used above.
                        CalnoMexDetailBinding binding = new CalnoMexDetailBinding(bindingComponent, view,
                                titleTextView, itemList, iconImageView, closeImageView, nameTextView, firstButton,
                                descriptionTextView, backgroundImageView, buttonLayout, secondButton, iconLayout,
                                rootLayout, bottomSpace, topSpace, descriptionSpace, buttonSpace, listSpace);
                        // One long of flags covers this class, and only the root keeps a binding
                        // tag that needs clearing.
                        binding.dirtyFlags = -1L;
                        binding.rootLayout.setTag(null);
                        view.setTag(R.id.dataBinding, binding);
                        binding.invalidateAll();
                        return binding;
                    }
                    // sw480dp variant. It uses the same 18 slots and the same casts as the default
                    // one, but its own id table and binding class, so that folder's file can
                    // assign ids differently.
                    if ("layout-sw480dp/item_car_alert_detail_page_0".equals(tag)) {
                        Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, view, 18, null,
                                CalnoMexDetailBindingAlt.sViewsWithIds);
                        COUITextView titleTextView = (COUITextView) bindings[8];
                        COUIRecyclerView itemList = (COUIRecyclerView) bindings[16];
                        LinearLayout headerLayout = (LinearLayout) bindings[2];
                        AppCompatImageView iconImageView = (AppCompatImageView) bindings[5];
                        AppCompatImageView closeImageView = (AppCompatImageView) bindings[6];
                        COUITextView nameTextView = (COUITextView) bindings[7];
                        COUIButton firstButton = (COUIButton) bindings[12];
                        COUITextView descriptionTextView = (COUITextView) bindings[9];
                        ImageView backgroundImageView = (ImageView) bindings[1];
                        LinearLayout buttonLayout = (LinearLayout) bindings[10];
                        COUIButton secondButton = (COUIButton) bindings[14];
                        RelativeLayout iconLayout = (RelativeLayout) bindings[4];
                        ConstraintLayout rootLayout = (ConstraintLayout) bindings[0];
                        Space bottomSpace = (Space) bindings[17];
                        Space topSpace = (Space) bindings[3];
                        Space descriptionSpace = (Space) bindings[11];
                        Space buttonSpace = (Space) bindings[13];
                        Space listSpace = (Space) bindings[15];
                        CalnoMexDetailBindingAlt binding = new CalnoMexDetailBindingAlt(bindingComponent, view,
                                titleTextView, itemList, iconImageView, closeImageView, nameTextView, firstButton,
                                descriptionTextView, backgroundImageView, buttonLayout, secondButton, iconLayout,
                                rootLayout, bottomSpace, topSpace, descriptionSpace, buttonSpace, listSpace);
                        // The same set-up as the default variant: all flags dirty, root tag
                        // cleared, binding stored on the root, then the full rebind scheduled.
                        binding.dirtyFlags = -1L;
                        binding.rootLayout.setTag(null);
                        view.setTag(R.id.dataBinding, binding);
                        binding.invalidateAll();
                        return binding;
                    }
                    // Reached when the tag matches neither folder variant of the alert detail
                    // page.
                    throw new IllegalArgumentException("The tag for item_car_alert_detail_page is invalid. Received: " + tag);

                case LAYOUT_ONESPACECARDETAILABNORMALLAYOUT:
                    // This layout and the next each have one variant, so any other tag for them
                    // throws.
                    if ("layout/one_space_car_detail_abnormal_layout_0".equals(tag)) {
                        return new TopAbnormalTipBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for one_space_car_detail_abnormal_layout is invalid. Received: " + tag);

                case LAYOUT_PAGECARALERTDETAIL:
                    if ("layout/page_car_alert_detail_0".equals(tag)) {
                        return new ViewPagerBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for page_car_alert_detail is invalid. Received: " + tag);

                case LAYOUT_PANELCARCONTROLDETAILNEW:
                    // Three variants are tried in turn: the default folder, sw480dp and land
                    // (landscape orientation). Each check compares the whole tag string, so at
                    // most one of them matches.
                    if ("layout/panel_car_control_detail_new_0".equals(tag)) {
                        return new CarDetailBindingImpl(bindingComponent, view);
                    }
                    if ("layout-sw480dp/panel_car_control_detail_new_0".equals(tag)) {
                        return new OneSpaceCarDetailAbnormalBinding(bindingComponent, view);
                    }
                    // The landscape folder is checked after sw480dp. A given root has only one
                    // tag, so this order does not change which branch wins.
                    if ("layout-land/panel_car_control_detail_new_0".equals(tag)) {
                        return new OneSpaceCarDetailBinding(bindingComponent, view);
                    }
                    // Reached for any tag other than the three panel variants above.
                    throw new IllegalArgumentException("The tag for panel_car_control_detail_new is invalid. Received: " + tag);
            }
        }
        // Reached only when layoutId is missing from layoutIds. The null result tells the caller
        // that this mapper does not handle the layout.
        return null;
    }

    /**
     * Overload for layouts whose inflation yields several top-level views, such as a root written
     * as merge. An empty array returns null at once. A known layout needs a tag on its first view
     * or the call throws. Every call that does not throw returns null.
     */
    @Override
    public final ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] view, int layoutId) {
        if (view.length == 0) {
            return null;
        }
        int localizedLayoutId = layoutIds.get(layoutId);
        if (localizedLayoutId > 0) {
            // Only the first view is inspected, because the tooling writes the layout's tag there.
            Object tag = view[0].getTag();
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        return null;
    }

    /**
     * The data-binding runtime combines these mappers with this one, so layout ids owned by the
     * listed libraries and modules are resolved by their own mappers when this one returns null.
     */
    @Override
    public final List<DataBinderMapper> collectDependencies() {
        // Capacity 5 matches the five mappers added below. Each call builds new mapper instances
        // rather than reusing stored ones.
        ArrayList<DataBinderMapper> result = new ArrayList<>(5);
        // The data-binding library's own base-adapters mapper. The remaining four entries are the
        // mappers generated for other modules of the app.
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        result.add(new com.oplus.carlink.miniapp.DataBinderMapperImpl());
        result.add(new com.support.card.DataBinderMapperImpl());
        result.add(new com.support.component.DataBinderMapperImpl());
        result.add(new com.support.privacypolicy.DataBinderMapperImpl());
        return result;
    }
}
