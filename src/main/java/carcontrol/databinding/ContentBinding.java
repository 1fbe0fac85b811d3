package carcontrol.databinding;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.garberex.appcompat.grid.COUIPercentWidthFrameLayout;

/**
 * Plain holder of one layout's views; every field is final and set only in the constructor.
 */
public final class ContentBinding {
  public final ConstraintLayout root;

  public final AppBarBinding appBar;

  public final COUIPercentWidthFrameLayout widthFrame;

  public ContentBinding(ConstraintLayout rootView, AppBarBinding appBar,
      COUIPercentWidthFrameLayout widthFrame) {
    this.root = rootView;
    this.appBar = appBar;
    this.widthFrame = widthFrame;
  }
}
