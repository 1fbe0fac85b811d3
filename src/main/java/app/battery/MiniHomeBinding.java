package app.battery;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;

import com.garberex.appcompat.button.COUIButton;
import com.heytap.opluscarlink.R;
import com.oplus.anim.EffectiveAnimationView;

import app.car.state.CarStatusViewModel;

/**
 * The mini app's home (activity_mini_home): the car's name, its image for the entrance, the page
 * holding the car (content_fl), the error panel and the sell-mode views. The model's name, action
 * label and error description are bound to the title, the error button and the error text.
 */
public class MiniHomeBinding extends ViewDataBinding {

    /** The error panel: its root, animation/image, title, description and action button. */
    public static final class AbnormalViews {
        public final View root;
        public final EffectiveAnimationView emptyEav;
        public final TextView abnormalTitleTv;
        public final TextView abnormalDescTv;
        public final COUIButton actionBtn;

        AbnormalViews(View root) {
            this.root = root;
            emptyEav = root.findViewById(R.id.mini_abnormal_anim);
            abnormalTitleTv = root.findViewById(R.id.mini_abnormal_title);
            abnormalDescTv = root.findViewById(R.id.mini_abnormal_desc);
            actionBtn = root.findViewById(R.id.mini_abnormal_action);
        }
    }

    /** The sell-mode (retail demo) note. */
    public static final class SellModeInfoViews {
        public final View infoView;

        SellModeInfoViews(View infoView) {
            this.infoView = infoView;
        }
    }

    public final AbnormalViews abnormalLayout;
    public final SellModeInfoViews sellModeInfo;
    public final ImageView intoCarIcon;
    public final ImageView bmwCarIcon;
    public final ImageView carIcon;
    public final FrameLayout contentFl;
    public final View titleLayout;
    public final TextView titleTv;
    public final View sellModeButtons;
    public final View loadingView;

    private CarStatusViewModel model;

    /** 1: model replaced, 2: a bound field changed, 4: everything. */
    private long dirtyFlags = 4;

    private MiniHomeBinding(View root) {
        // Observed: 0 the model, 1 its subtitle, 2 its label, 3 its description.
        super(null, root, 4);
        abnormalLayout = new AbnormalViews(root.findViewById(R.id.mini_abnormal_layout));
        sellModeInfo = new SellModeInfoViews(root.findViewById(R.id.mini_sell_mode_info));
        intoCarIcon = root.findViewById(R.id.mini_into_car_icon);
        bmwCarIcon = root.findViewById(R.id.mini_bmw_car_icon);
        carIcon = root.findViewById(R.id.car_icon);
        contentFl = root.findViewById(R.id.content_fl);
        titleLayout = root.findViewById(R.id.mini_title_layout);
        titleTv = root.findViewById(R.id.mini_title_tv);
        sellModeButtons = root.findViewById(R.id.mini_sell_mode_buttons);
        loadingView = root.findViewById(R.id.mini_loading_view);
        // Stores this binding on the root view under R.id.dataBinding (a rebind asked before the
        // root is attached finds the binding there once it is).
        root.setTag(R.id.dataBinding, this);
    }

    public static MiniHomeBinding inflate(LayoutInflater inflater) {
        return new MiniHomeBinding(inflater.inflate(R.layout.activity_mini_home, null, false));
    }

    public CarStatusViewModel getModel() {
        return model;
    }

    public void setModel(CarStatusViewModel value) {
        updateRegistration(0, value);
        model = value;
        synchronized (this) {
            dirtyFlags |= 1;
        }
        requestRebind();
    }

    @Override
    protected void executeBindings() {
        long flags;
        synchronized (this) {
            flags = dirtyFlags;
            dirtyFlags = 0;
        }
        if (flags == 0) {
            return;
        }
        CarStatusViewModel current = model;
        ObservableField<String> subtitle = current != null ? current.getSubtitle() : null;
        ObservableField<String> label = current != null ? current.getLabel() : null;
        ObservableField<String> description = current != null ? current.getDescription() : null;
        updateRegistration(1, subtitle);
        updateRegistration(2, label);
        updateRegistration(3, description);
        titleTv.setText(subtitle != null ? subtitle.get() : null);
        abnormalLayout.actionBtn.setText(label != null ? label.get() : null);
        abnormalLayout.abnormalDescTv.setText(description != null ? description.get() : null);
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return dirtyFlags != 0;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 4;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        synchronized (this) {
            dirtyFlags |= localFieldId == 0 ? 1 : 2;
        }
        return true;
    }
}
