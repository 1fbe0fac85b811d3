package carcontrol.databinding;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.ViewDataBinding;

import com.garberex.appcompat.button.COUIButton;
import com.garberex.appcompat.button.COUILoadingButton;
import com.garberex.appcompat.textview.COUITextView;

/**
 * Parameter names do not match the fields they fill: deleteButton goes to loadingButton, describe
 * to titleText, title to describeText, button to deleteButton.
 */
public abstract class AlertItemBinding extends ViewDataBinding {
  public AlertItemBinding(Object _bindingComponent, View _root,
      COUILoadingButton deleteButton, COUITextView describe, AppCompatImageView icon,
      COUITextView time, COUITextView title, COUIButton button) {
    // No local fields, so nothing is observed and changes never mark this binding dirty.
    super(_bindingComponent, _root, 0);
    this.loadingButton = deleteButton;
    this.titleText = describe;
    this.alertIcon = icon;
    this.timeText = time;
    this.describeText = title;
    this.deleteButton = button;
  }

  public final COUIButton deleteButton;

  public final COUILoadingButton loadingButton;

  public final COUITextView titleText;

  public final AppCompatImageView alertIcon;

  public final COUITextView timeText;

  public final COUITextView describeText;

  public static final int DEFAULT_INDEX;
  static {
    DEFAULT_INDEX = 0;
  }
}
