/*
 * Abstract binding that keeps an Activity for subclasses and requires them to bind views and
 * accept the activity.
 */
package carcontrol.databinding;

import android.app.Activity;
import android.view.View;

import androidx.databinding.ViewDataBinding;

public abstract class ViewModelBinding extends ViewDataBinding {
  protected Activity mActivity;

  public ViewModelBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  public abstract void bindViews();

  public abstract void setActivity(Activity activity);
}
