/*
 * Binds the app bar layout by finding its divider line and toolbar under a given root and wrapping
 * them. If a view is missing, it fails with a NullPointerException that names the first ID not
 * found.
 */
package carcontrol.databinding;

import android.view.View;

import com.garberex.appcompat.toolbar.COUIToolbar;
import com.google.android.material.appbar.AppBarLayout;
import com.heytap.opluscarlink.R;

public final class AppBarBinding {
  public final View rootView;

  public final COUIToolbar toolbar;

  public AppBarBinding(View rootView, COUIToolbar toolbar) {
    this.rootView = rootView;
    this.toolbar = toolbar;
  }

  /** The view the callers hide or show as the app bar's root (the stored rootView). */
  public View getRoot() {
    return rootView;
  }

  /**
   * The cast throws ClassCastException before any lookup if rootView is not an AppBarLayout.
   */
  public static AppBarBinding bind(View rootView) {
    // the root view has to be an AppBarLayout
    AppBarLayout appBarLayout = (AppBarLayout) rootView;
    int id;
    // The labeled block tries each required ID in turn. A null lookup breaks out while id still
    // holds the missing ID, so the message below names it.
    missingId: {
      id = R.id.divider_line;
      View dividerLine = rootView.findViewById(id);
      if (dividerLine == null) {
        break missingId;
      }

      id = R.id.toolbar;
      COUIToolbar toolbar = (COUIToolbar) rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      return new AppBarBinding(dividerLine, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
