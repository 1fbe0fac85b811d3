/*
 * Binds a layout holding a pager and a page indicator under a ConstraintLayout root, with no
 * variables to apply. Construction maps the views, tags the root view with this binding and marks
 * it dirty; executeBindings then only clears the flag.
 */
package carcontrol.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.garberex.appcompat.indicator.COUIPageIndicator;
import com.garberex.appcompat.viewpager.COUIViewPager2;
import com.heytap.opluscarlink.R;

public final class ViewPagerBinding extends ViewPagerBindingBase {

    public long mDirtyFlags;

    /**
     * Maps the pager and indicator ids to slots 1 and 2; slot 0 is the root.
     */
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.view_pager, 1);
        sViewsWithIds.put(R.id.page_indicator, 2);
    }

    public ViewPagerBinding(DataBindingComponent bindingComponent, View view) {
        // Builds a three-slot array: the root plus the two mapped ids.
        this(bindingComponent, view, ViewDataBinding.mapBindings(bindingComponent, view, 3, null, sViewsWithIds));
    }

    private ViewPagerBinding(DataBindingComponent bindingComponent, View view, Object[] bindings) {
        super(bindingComponent, view, 0);
        // Overwritten to 1 by invalidateAll at the end of the constructor, so a rebind is pending
        // from the start.
        this.mDirtyFlags = -1L;
        // Type checks on the mapped child views
        COUIPageIndicator pageIndicator = (COUIPageIndicator) bindings[2];
        // These casts throw ClassCastException if the mapped views are not of these types.
        COUIViewPager2 viewPager = (COUIViewPager2) bindings[1];
        ((ConstraintLayout) bindings[0]).setTag(null);
        view.setTag(R.id.dataBinding, this);
        invalidateAll();
    }

    @Override // androidx.databinding.ViewDataBinding
    public void executeBindings() {
        synchronized(this) {
            this.mDirtyFlags = 0L;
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
            this.mDirtyFlags = 1L;
        }
        requestRebind();
    }

    @Override // androidx.databinding.ViewDataBinding
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
