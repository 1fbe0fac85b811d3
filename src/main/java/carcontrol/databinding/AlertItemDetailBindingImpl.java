/*
 * Binds the alert card views. mapBindings resolves the ID table, the views go into
 * AlertItemBinding's fields, and the root is tagged with this binding. Its members hold the same
 * code as AlertItemBindingImpl's.
 */
package carcontrol.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.Barrier;
import androidx.databinding.DataBindingComponent;

import com.heytap.opluscarlink.R;

public final class AlertItemDetailBindingImpl extends AlertItemBinding {
  public static final SparseIntArray VIEWS_WITH_IDS;
  static {
    VIEWS_WITH_IDS = new SparseIntArray();
    VIEWS_WITH_IDS.put(R.id.alert_icon, 1);
    VIEWS_WITH_IDS.put(R.id.alert_title, 2);
    VIEWS_WITH_IDS.put(R.id.alert_time, 3);
    VIEWS_WITH_IDS.put(R.id.barrier, 4);
    VIEWS_WITH_IDS.put(R.id.alert_describe, 5);
    VIEWS_WITH_IDS.put(R.id.cat_alert_detail, 6);
    VIEWS_WITH_IDS.put(R.id.alert_delete, 7);
  }

  public long mDirtyFlags = -1L;

  public AlertItemDetailBindingImpl(DataBindingComponent _bindingComponent, View _root) {
    // mapBindings walks the view tree under _root and fills an array of 8 slots, putting each view
    // whose ID is in VIEWS_WITH_IDS at its mapped index.
    this(_bindingComponent, _root, mapBindings(_bindingComponent, _root, 8, null, VIEWS_WITH_IDS));
  }

  private AlertItemDetailBindingImpl(Object _bindingComponent, View _root, Object[] bindings) {
    // The casts fix which slot feeds which field: for example, slot 7 (alert_delete) becomes
    // alertDelete and slot 5 (alert_describe) becomes alertContent. A view of another type throws
    // ClassCastException here.
    super(_bindingComponent, _root
        , (com.garberex.appcompat.button.COUILoadingButton) bindings[7], (com.garberex.appcompat.textview.COUITextView) bindings[5], (androidx.appcompat.widget.AppCompatImageView) bindings[1], (com.garberex.appcompat.textview.COUITextView) bindings[3]
        , (com.garberex.appcompat.textview.COUITextView) bindings[2], (com.garberex.appcompat.button.COUIButton) bindings[6]);
    // the barrier is not kept, only its type is checked
    Barrier barrier = (Barrier) bindings[4];
    ((RelativeLayout) bindings[0]).setTag(null);
    _root.setTag(R.id.dataBinding, this);
    // Sets the flag to 0x1 and requests a rebind, so a later pass runs executeBindings, which only
    // clears the flag.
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
        return mDirtyFlags != 0;
    }
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        mDirtyFlags = 0x1l;
    }
    requestRebind();
  }
  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }
}
