/*
 * Abstract binding for the vehicle check screen: it stores the screen's views in final public
 * fields and declares setViewModel for a CheckStateViewModel. CheckFragmentBindingImpl passes the
 * views in through this constructor. When the view model or one of its flags changes, it sets the
 * visibility of some of these views.
 */
package carcontrol.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.garberex.appcompat.button.COUIButton;
import com.garberex.appcompat.toolbar.COUIToolbar;
import com.heytap.opluscarlink.carcontrol.view.check.CheckStateViewModel;
import com.heytap.opluscarlink.carcontrol.view.check.CircleProgressBar;

public abstract class CheckFragmentBinding extends ViewDataBinding {
  public CheckFragmentBinding(Object _bindingComponent, View _root,
      COUIButton buttonFirst, COUIButton buttonSecond, TextView checkOverInfo,
      ConstraintLayout clCheckLoading, ConstraintLayout clHaloAndProgressBar,
      ConstraintLayout clOrangeHaloAndFlyCar, ConstraintLayout clTopAndBottomGreenCar,
      ConstraintLayout clBtns, CircleProgressBar cpProgressBar, ImageView imgOrangeCheckHalo01,
      ImageView imgOrangeCheckHalo02, ImageView icOrangeHalo02, ImageView realImgOrangeCheckHalo01,
      ImageView realImgOrangeCheckHalo02, ImageView realIcOrangeHalo02, ImageView ivCheckOverStart,
      ImageView ivCheckOverEnd, RecyclerView mRecyclerView, COUIToolbar toolbar,
      TextView centerText, TextView startText, TextView endText) {
    // Five local observable slots. CheckFragmentBindingImpl registers the view model in slot 0 and
    // its gps, car-app, bluetooth and account fields in slots 1 to 4.
    super(_bindingComponent, _root, 5);
    this.buttonFirst = buttonFirst;
    this.buttonSecond = buttonSecond;
    this.checkOverInfo = checkOverInfo;
    this.clCheckLoading = clCheckLoading;
    this.clHaloAndProgressBar = clHaloAndProgressBar;
    this.clOrangeHaloAndFlyCar = clOrangeHaloAndFlyCar;
    this.clTopAndBottomGreenCar = clTopAndBottomGreenCar;
    this.clBtns = clBtns;
    this.cpProgressBar = cpProgressBar;
    this.imgOrangeCheckHalo01 = imgOrangeCheckHalo01;
    this.imgOrangeCheckHalo02 = imgOrangeCheckHalo02;
    this.icOrangeHalo02 = icOrangeHalo02;
    // Among the images, the implementation changes the visibility of only realImgOrangeCheckHalo02
    // and realIcOrangeHalo02.
    this.realImgOrangeCheckHalo01 = realImgOrangeCheckHalo01;
    this.realImgOrangeCheckHalo02 = realImgOrangeCheckHalo02;
    this.realIcOrangeHalo02 = realIcOrangeHalo02;
    this.ivCheckOverStart = ivCheckOverStart;
    this.ivCheckOverEnd = ivCheckOverEnd;
    this.mRecyclerView = mRecyclerView;
    this.toolbar = toolbar;
    this.tvCenterText = centerText;
    this.tvStartText = startText;
    this.tvEndText = endText;
  }

  /**
   * The implementation records the model, registers it for change events in slot 0 and asks for a
   * rebind. With a null model, every flag reads as false.
   */
  public abstract void setViewModel(CheckStateViewModel viewModel);

  public final COUIButton buttonFirst;

  public final COUIButton buttonSecond;

  public final TextView checkOverInfo;

  public final ConstraintLayout clCheckLoading;

  public final ConstraintLayout clHaloAndProgressBar;

  public final ConstraintLayout clOrangeHaloAndFlyCar;

  public final ConstraintLayout clTopAndBottomGreenCar;

  public final ConstraintLayout clBtns;

  public final CircleProgressBar cpProgressBar;

  public final ImageView imgOrangeCheckHalo01;

  public final ImageView imgOrangeCheckHalo02;

  public final ImageView icOrangeHalo02;

  public final ImageView realImgOrangeCheckHalo01;

  public final ImageView realImgOrangeCheckHalo02;

  public final ImageView realIcOrangeHalo02;

  public final ImageView ivCheckOverStart;

  public final ImageView ivCheckOverEnd;

  public final RecyclerView mRecyclerView;

  public final COUIToolbar toolbar;

  public final TextView tvCenterText;

  public final TextView tvStartText;

  public final TextView tvEndText;

  /**
   * Read by executeBindings on each pass. Setting it directly rather than through setViewModel
   * skips listener registration and the rebind request.
   */
  public CheckStateViewModel mViewModel;

  public static final int DEFAULT_INDEX;
  static {
    DEFAULT_INDEX = 0;
  }
}
