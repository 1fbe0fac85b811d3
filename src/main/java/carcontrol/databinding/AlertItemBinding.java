/*
 * Abstract data-binding class for an alert card. A generated subclass looks up the card's views
 * and hands them to this constructor, which keeps each one in a final public field for callers to
 * read. It declares no variables and observes no fields, so it only gives typed access to the
 * views.
 */
package carcontrol.databinding;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.ViewDataBinding;

import com.garberex.appcompat.button.COUIButton;
import com.garberex.appcompat.button.COUILoadingButton;
import com.garberex.appcompat.textview.COUITextView;

/**
 * Fields are named for the views of item_car_alert_detail_card they hold (alert_delete,
 * alert_describe, alert_icon, alert_time, alert_title, cat_alert_detail), as the card and its
 * adapter read them.
 */
public abstract class AlertItemBinding extends ViewDataBinding {
  public AlertItemBinding(Object _bindingComponent, View _root,
      COUILoadingButton deleteButton, COUITextView describe, AppCompatImageView icon,
      COUITextView time, COUITextView title, COUIButton button) {
    // A local field count of zero means no observable is watched, so no listener slots are set up
    // for this binding.
    super(_bindingComponent, _root, 0);
    this.alertDelete = deleteButton;
    this.alertContent = describe;
    this.alertIcon = icon;
    this.alertTime = time;
    this.alertTitle = title;
    this.alertDetail = button;
  }

  public final COUIButton alertDetail;

  public final COUILoadingButton alertDelete;

  public final COUITextView alertContent;

  public final AppCompatImageView alertIcon;

  public final COUITextView alertTime;

  public final COUITextView alertTitle;

  public static final int DEFAULT_INDEX;
  static {
    DEFAULT_INDEX = 0;
  }
}
