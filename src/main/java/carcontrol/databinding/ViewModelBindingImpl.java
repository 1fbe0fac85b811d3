/*
 * Binds a layout whose root is its only mapped view and stores an Activity. Its dirty bits record
 * a pending rebind, but executeBindings reads no values.
 */
package carcontrol.databinding;

import android.app.Activity;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;

import com.heytap.opluscarlink.R;

public final class ViewModelBindingImpl extends ViewModelBinding {
  /**
   * setActivity sets bit 0x1 and invalidateAll sets 0x2. Starting at -1 keeps the binding pending
   * until the first pass.
   */
  public long mDirtyFlags = -1L;

  public ViewModelBindingImpl(DataBindingComponent _bindingComponent, View _root) {
    super(_bindingComponent, _root, 0);
    // With 1 slot and no ID table, mapBindings returns only the root, in slot 0.
    Object[] bindings = mapBindings(_bindingComponent, _root, 1, null, null);
    ((ConstraintLayout) bindings[0]).setTag(null);
    _root.setTag(R.id.dataBinding, this);
    invalidateAll();
  }
  @Override
  public void executeBindings() {
    synchronized(this) {
    	mDirtyFlags = 0;
    }
  }
  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if (mDirtyFlags != 0) {
		   return true;
	  }
      return false;
    }
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
    	mDirtyFlags = 0x2;
    }
    requestRebind();
  }
  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  public void bindViews() {
  }

  @Override
  public void setActivity(Activity activity) {
    this.mActivity = activity;
    synchronized(this) {
    	mDirtyFlags |= 0x1;
    }
    requestRebind();
  }
}
