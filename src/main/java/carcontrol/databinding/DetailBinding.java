/*
 * Abstract binding for a car control detail page built on CarControlDetailNewBinding. The
 * constructor stores the page's views, among them a nested BooleanStateBinding, in final public
 * fields. Four overrides hand the app bar, toolbar, back icon and nested binding to code that
 * works with the base type. It declares setViewModel for a PowerViewModel and a field to hold it,
 * while storing and observing the model belongs to an implementing class.
 */
package carcontrol.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.ViewDataBinding;

import com.heytap.opluscarlink.carcontrol.databinding.CarControlDetailNewBinding;

import app.power.PowerViewModel;

import com.garberex.appcompat.imageview.COUIRoundImageView;
import com.garberex.appcompat.progressbar.COUIHorizontalProgressBar;
import com.garberex.appcompat.tips.def.COUIDefaultTopTipsView;
import com.garberex.appcompat.toolbar.COUIToolbar;
import com.google.android.material.appbar.COUICollapsableAppBarLayout;
import com.google.android.material.appbar.COUICollapsingToolbarLayout;
import com.heytap.opluscarlink.carcontrol.view.carcontroldetail.CunstomBanner;

public abstract class DetailBinding extends CarControlDetailNewBinding {
  public DetailBinding(Object _bindingComponent, View _root,
      COUIDefaultTopTipsView TipsView, COUICollapsableAppBarLayout appBarLayout,
      AppCompatImageView backIcon, COUIRoundImageView bannerIcon, AppCompatImageView carIcon,
      androidx.constraintlayout.widget.ConstraintLayout carInfo, TextView carName,
      LinearLayout controlButtonList, View divider, TextView introduceSub,
      LinearLayout mainIncludeLayout, TextView powerBottomTips,
      ConstraintLayout rootConstraintLayout, ConstraintLayout constraintLayout,
      COUICollapsingToolbarLayout toolbarLayout,
      FrameLayout topBannerInclude, ImageView topBannerShadowIcon, ImageView topBannerSubIcon,
      CunstomBanner topCoverView, TextView topCoverViewText, CoordinatorLayout topLayout,
      COUIHorizontalProgressBar topLoading, COUIToolbar toolbar, BooleanStateBinding vvisibleView) {
    super(_bindingComponent, _root, 19);
    this.tipsView = TipsView;
    this.appBarLayout = appBarLayout;
    this.backIcon = backIcon;
    this.bannerIcon = bannerIcon;
    this.carIcon = carIcon;
    this.carInfo = carInfo;
    this.carName = carName;
    this.controlButtonList = controlButtonList;
    this.divider = divider;
    this.introduceSub = introduceSub;
    this.mainIncludeLayout = mainIncludeLayout;
    this.powerBottomTips = powerBottomTips;
    this.rootConstraintLayout = rootConstraintLayout;
    this.constraintLayout = constraintLayout;
    this.toolbarLayout = toolbarLayout;
    this.topBannerInclude = topBannerInclude;
    this.topBannerShadowIcon = topBannerShadowIcon;
    this.topBannerSubIcon = topBannerSubIcon;
    this.topCoverView = topCoverView;
    this.topCoverViewText = topCoverViewText;
    this.topLayout = topLayout;
    this.topLoading = topLoading;
    this.toolbar = toolbar;
    // vvisibleView is itself a binding rather than a view, so its views are reached through it,
    // and it is what getDetailContent returns.
    this.vvisibleView = vvisibleView;
  }

  /**
   * Only declared here; the body, and whether it fills mViewModel, comes from the implementing
   * class.
   */
  public abstract void setViewModel(PowerViewModel viewModel);

  /**
   * These overrides return the fields set in the constructor, so they are non-null only if the
   * views passed in were.
   */
  @Override
  public COUICollapsableAppBarLayout getAppBarLayout() {
    return appBarLayout;
  }

  @Override
  public COUIToolbar getToolbar() {
    return toolbar;
  }

  @Override
  public AppCompatImageView getBackIcon() {
    return backIcon;
  }

  /** The included status row (one_space_car_detail_abnormal_layout). */
  @Override
  public ViewDataBinding getDetailContent() {
    return vvisibleView;
  }

  public final COUIDefaultTopTipsView tipsView;

  public final COUICollapsableAppBarLayout appBarLayout;

  public final AppCompatImageView backIcon;

  public final COUIRoundImageView bannerIcon;

  public final AppCompatImageView carIcon;

  /**
   * Declared with the fully qualified ConstraintLayout, the same class imported for
   * rootConstraintLayout and constraintLayout.
   */
  public final androidx.constraintlayout.widget.ConstraintLayout carInfo;

  public final TextView carName;

  public final LinearLayout controlButtonList;

  public final View divider;

  public final TextView introduceSub;

  public final LinearLayout mainIncludeLayout;

  public final TextView powerBottomTips;

  public final ConstraintLayout rootConstraintLayout;

  public final ConstraintLayout constraintLayout;

  public final COUICollapsingToolbarLayout toolbarLayout;

  public final FrameLayout topBannerInclude;

  public final ImageView topBannerShadowIcon;

  public final ImageView topBannerSubIcon;

  public final CunstomBanner topCoverView;

  public final TextView topCoverViewText;

  public final CoordinatorLayout topLayout;

  public final COUIHorizontalProgressBar topLoading;

  public final COUIToolbar toolbar;

  public final BooleanStateBinding vvisibleView;

  /**
   * Public and mutable, unlike the view fields; nothing in this class writes it.
   */
  public PowerViewModel mViewModel;

  /**
   * Set to 0 in a static block rather than inline, so it is not a compile-time constant and reads
   * go through the field.
   */
  public static final int DEFAULT_INDEX;
  static {
    DEFAULT_INDEX = 0;
  }
}
