/*
 * Inflates the add-car page without a parent and wraps its root, its bound app bar and its
 * fragment frame.
 */
package carcontrol.databinding;

import android.view.LayoutInflater;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.garberex.appcompat.grid.COUIPercentWidthFrameLayout;
import com.heytap.opluscarlink.R;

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

  /** Inflates the add-car page (layout activity_add_car_content): app bar and fragment frame. */
  public static ContentBinding inflate(LayoutInflater inflater) {
    ConstraintLayout root =
        (ConstraintLayout) inflater.inflate(R.layout.activity_add_car_content, null, false);
    // AppBarBinding.bind throws if the app bar lacks its divider or toolbar. fragment_container is
    // not checked, so widthFrame is null when the layout has no such view.
    return new ContentBinding(root, AppBarBinding.bind(root.findViewById(R.id.appbar_layout)),
        root.findViewById(R.id.fragment_container));
  }
}
