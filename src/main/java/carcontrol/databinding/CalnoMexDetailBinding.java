/*
 * Binding for a layout with no variables: every view is passed to RecordListBinding, and this
 * class only tracks whether a rebind is pending. invalidateAll sets one dirty bit and asks
 * ViewDataBinding to schedule a rebind. executeBindings clears that bit without touching any view,
 * and hasPendingBindings reports it. sViewsWithIds maps seventeen layout ids to binding indices 1
 * through 17.
 */
package carcontrol.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.COUIRecyclerView;

import com.garberex.appcompat.button.COUIButton;
import com.garberex.appcompat.textview.COUITextView;
import com.heytap.opluscarlink.R;

public final class CalnoMexDetailBinding extends RecordListBinding {

    /**
     * Static and shared by every instance. The static block below fills it, and that block runs
     * after this initializer because it comes later in the source, so the map exists before put is
     * called.
     */
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    /**
     * Any nonzero value means a rebind is pending; this class only writes 0 or 1.
     */
    public long dirtyFlags;

    public CalnoMexDetailBinding(Object bindingComponent, View root, COUITextView textView, COUIRecyclerView recyclerView, AppCompatImageView firstImage, AppCompatImageView secondImage, COUITextView secondTextView, COUIButton button, COUITextView thirdTextView, ImageView imageView, LinearLayout linearLayout, COUIButton secondButton, RelativeLayout relativeLayout, ConstraintLayout constraintLayout, Space space, Space secondSpace, Space thirdSpace, Space fourthSpace, Space fifthSpace) {
        super(bindingComponent, root, textView, recyclerView, firstImage, secondImage, secondTextView, button, thirdTextView, imageView, linearLayout, secondButton, relativeLayout, constraintLayout, space, secondSpace, thirdSpace, fourthSpace, fifthSpace);
    }

    @Override // androidx.databinding.ViewDataBinding
    public void executeBindings() {
        // Reads and writes of dirtyFlags all lock on this, so a flag set by invalidateAll on one
        // thread is seen by executeBindings or hasPendingBindings on another.
        synchronized(this) {
            this.dirtyFlags = 0;
        }
    }

    @Override // androidx.databinding.ViewDataBinding
    public boolean hasPendingBindings() {
        synchronized(this) {
            return this.dirtyFlags != 0;
        }
    }

    @Override // androidx.databinding.ViewDataBinding
    public void invalidateAll() {
        synchronized(this) {
            this.dirtyFlags = 1;
        }
        requestRebind();
    }

    /**
     * Returning false means a reported change to any observed field never schedules a rebind here.
     */
    @Override // androidx.databinding.ViewDataBinding
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    static {
        sViewsWithIds.put(R.id.img_bg, 1);
        sViewsWithIds.put(R.id.car_company_info, 2);
        sViewsWithIds.put(R.id.space_image_null, 3);
        sViewsWithIds.put(R.id.rl_car_image_loading, 4);
        sViewsWithIds.put(R.id.car_image, 5);
        sViewsWithIds.put(R.id.car_image_loading, 6);
        sViewsWithIds.put(R.id.car_name, 7);
        sViewsWithIds.put(R.id.alert_num, 8);
        sViewsWithIds.put(R.id.company_name, 9);
        sViewsWithIds.put(R.id.ll_alert_button, 10);
        sViewsWithIds.put(R.id.space_left, 11);
        sViewsWithIds.put(R.id.cb_alert_detail, 12);
        sViewsWithIds.put(R.id.space_middle, 13);
        sViewsWithIds.put(R.id.remove_alert, 14);
        sViewsWithIds.put(R.id.space_right, 15);
        sViewsWithIds.put(R.id.car_alert_detail, 16);
        sViewsWithIds.put(R.id.space_bottom, 17);
    }
}
