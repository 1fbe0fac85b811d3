/*
 * Binds a tip layout whose only bound behaviour is the visibility of its root ConstraintLayout,
 * driven by the Boolean state from BooleanStateBinding. setState stores the value, sets dirty bit
 * 1 and requests a rebind, while invalidateAll sets bit 2. executeBindings snapshots and clears
 * the bits under the lock. If either bit was set, it shows the root only when the state is true.
 */
package carcontrol.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.heytap.opluscarlink.R;
import com.heytap.opluscarlink.carcontrol.view.COUIMarqueeTextView;

public final class TopAbnormalTipBinding extends BooleanStateBinding {

    public final ConstraintLayout mboundView0;
    public long mDirtyFlags;

    public static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.clBox, 1);
        sViewsWithIds.put(R.id.top_abnormal_iv_icon, 2);
        sViewsWithIds.put(R.id.top_abnormal_tv_tip, 3);
        sViewsWithIds.put(R.id.top_abnormal_tv_again, 4);
    }

    public TopAbnormalTipBinding(DataBindingComponent bindingComponent, View view) {
        // mapBindings fills a five-slot array: slot 0 holds the root and slots 1 to 4 hold the
        // views for the ids in sViewsWithIds.
        this(bindingComponent, view, ViewDataBinding.mapBindings(bindingComponent, view, 5, null, sViewsWithIds));
    }

    private TopAbnormalTipBinding(DataBindingComponent bindingComponent, View view, Object[] bindings) {
        super(bindingComponent, view, 0);
        // All bits are set until invalidateAll below replaces them with 2, so the first pass
        // always updates visibility; with mState still null, that pass sets the root to GONE.
        this.mDirtyFlags = -1L;
        // Type checks on the mapped child views
        ConstraintLayout box = (ConstraintLayout) bindings[1];
        AppCompatImageView icon = (AppCompatImageView) bindings[2];
        AppCompatTextView againText = (AppCompatTextView) bindings[4];
        COUIMarqueeTextView tipText = (COUIMarqueeTextView) bindings[3];
        this.mboundView0 = (ConstraintLayout) bindings[0];
        // Clears the root's tag, then stores this binding under R.id.dataBinding so
        // DataBindingUtil.getBinding can return it from the view.
        this.mboundView0.setTag(null);
        view.setTag(R.id.dataBinding, this);
        invalidateAll();
    }

    @Override // androidx.databinding.ViewDataBinding
    public void executeBindings() {
        long dirtyFlags;
        synchronized(this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
        Boolean state = this.mState;
        // Bit 1 means a state change and bit 2 a full invalidation; either one means visibility
        // must be recomputed.
        long stateFlags = dirtyFlags & 3L;
        int visibility = 0;
        boolean hasState;
        if (stateFlags != 0L) {
            hasState = state != null;
            if (stateFlags != 0L) {
                dirtyFlags |= hasState ? 32L : 16L;
            }
        } else {
            hasState = false;
        }
        long visibilityFlags = dirtyFlags & 3L;
        if (visibilityFlags != 0L) {
            boolean visible;
            if (hasState) {
                // Unboxing is only reached when state is non-null, so a null state cannot throw
                // here.
                visible = state;
            } else {
                visible = false;
            }
            if (visibilityFlags != 0L) {
                dirtyFlags |= visible ? 8L : 4L;
            }
            if (!visible) {
                // setState(null) or setState(false) hides the root, while setState(true) leaves
                // it visible.
                visibility = View.GONE;
            }
        }
        // Example: after setState(true) the snapshot is 1, visible is true, and visibility 0
        // (VISIBLE) is applied to the root.
        if ((dirtyFlags & 3L) != 0L) {
            this.mboundView0.setVisibility(visibility);
        }
    }

    @Override // androidx.databinding.ViewDataBinding
    public boolean hasPendingBindings() {
        synchronized(this) {
            return this.mDirtyFlags != 0;
        }
    }

    @Override // androidx.databinding.ViewDataBinding
    public void invalidateAll() {
        synchronized(this) {
            this.mDirtyFlags = 2L;
        }
        requestRebind();
    }

    @Override // androidx.databinding.ViewDataBinding
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override // carcontrol.databinding.BooleanStateBinding
    public void setState(Boolean bool) {
        this.mState = bool;
        synchronized(this) {
            this.mDirtyFlags |= 1;
        }
        // Informs any registered property listeners before the rebind is requested.
        notifyPropertyChanged(4);
        requestRebind();
    }
}
