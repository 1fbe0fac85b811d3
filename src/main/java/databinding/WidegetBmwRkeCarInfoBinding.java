/*
 * Inflates the RKE car card and exposes its child views as final fields for caller code to fill.
 * inflate builds the view tree and hands it to the private constructor, which looks up each child
 * by id once. The ViewDataBinding overrides bind nothing, so no view changes unless a caller sets
 * it directly.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.heytap.opluscarlink.R;

import app.car.state.CarStatusViewModel;

/**
 * The digital-key (RKE) car's card in the mini app (wideget_bmw_rke_car_info): car image, name,
 * model and connection status, which CarInfoWidget fills itself.
 */
public class WidegetBmwRkeCarInfoBinding extends ViewDataBinding {

    public CarStatusViewModel viewModel;

    public final ConstraintLayout clBmwCard;
    public final Space spaceTop;
    public final ImageView carImage;
    public final TextView displayNameText;
    public final TextView modeText;
    public final TextView statusText;

    private WidegetBmwRkeCarInfoBinding(View root) {
        // There is no DataBindingComponent and there are zero observed local fields, so
        // onFieldChange has nothing to be called for.
        super(null, root, 0);
        clBmwCard = root.findViewById(R.id.cl_bmw_card);
        spaceTop = root.findViewById(R.id.space_top);
        carImage = root.findViewById(R.id.car_icon);
        displayNameText = root.findViewById(R.id.bmw_display_name_tv);
        modeText = root.findViewById(R.id.bmw_mode_tv);
        statusText = root.findViewById(R.id.bmw_status_tv);
    }

    public static WidegetBmwRkeCarInfoBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflates without attaching so the parent can still supply layout params. The root is
        // added only when asked and a parent exists, and a null parent just yields a detached
        // root.
        View root = inflater.inflate(R.layout.wideget_bmw_rke_car_info, parent, false);
        if (attachToParent && parent != null) {
            parent.addView(root);
        }
        return new WidegetBmwRkeCarInfoBinding(root);
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Returning false marks every variable id as unknown, so viewModel can be set only through
        // its field.
        return false;
    }

    @Override
    protected void executeBindings() {
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
