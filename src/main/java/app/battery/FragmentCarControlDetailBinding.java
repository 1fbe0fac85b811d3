/*
 * Declares the car page binding without any binding logic: the constructor only stores the views
 * it is given, the model setter is left abstract, and inflate always builds a MiniHomeBinding2
 * over a newly inflated, detached fragment_car_control_detail root.
 */
package app.battery;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.COUIRecyclerView;

import com.heytap.opluscarlink.R;
import com.oplus.carlink.miniapp.refresh.BounceLayout;
import com.oplus.carlink.miniapp.view.CarInfoWidget;

import app.car.state.CarStatusViewModel;

/**
 * The views of the mini app's car page (fragment_car_control_detail) that CarControlDetailFragment
 * and the entrance animation use, and the car model the page shows. MiniHomeBinding2 binds it.
 */
public abstract class FragmentCarControlDetailBinding extends ViewDataBinding {

    public final ImageView bluetoothStatusIcon;
    public final BounceLayout bounceLayout;
    public final CarInfoWidget carInfoWidget;
    public final COUIRecyclerView buttonList;
    public final ImageView halo01;
    public final ImageView halo02;
    public final ImageView halo03;
    public final ImageView halo04;
    public final View miniHomeBgBody;
    public final View miniHomeBgTop;
    public final ImageView netStatusIcon;
    public final FrameLayout refreshContainer;
    public final ConstraintLayout headerLayout;
    public final TextView statusText;

    /**
     * Public and not assigned in this class; homeModel(value) is the abstract entry point for
     * setting it.
     */
    public CarStatusViewModel homeModel;

    /**
     * Parameter names differ from the fields they fill: contentRv goes to buttonList,
     * netConnection to netStatusIcon, pullDownRefreshRoot to refreshContainer, titleBarLl to
     * headerLayout and titleBarTv to statusText.
     */
    public FragmentCarControlDetailBinding(Object component, View root, ImageView bluetoothConnection,
            BounceLayout bounceLayout, CarInfoWidget carInfoWidget, COUIRecyclerView contentRv,
            ImageView halo01, ImageView halo02, ImageView halo03, ImageView halo04, View miniHomeBgBody,
            View miniHomeBgTop, ImageView netConnection, FrameLayout pullDownRefreshRoot,
            ConstraintLayout titleBarLl, TextView titleBarTv) {
        // One observed field: the home model.
        super(component, root, 1);
        this.bluetoothStatusIcon = bluetoothConnection;
        this.bounceLayout = bounceLayout;
        this.carInfoWidget = carInfoWidget;
        this.buttonList = contentRv;
        this.halo01 = halo01;
        this.halo02 = halo02;
        this.halo03 = halo03;
        this.halo04 = halo04;
        this.miniHomeBgBody = miniHomeBgBody;
        this.miniHomeBgTop = miniHomeBgTop;
        this.netStatusIcon = netConnection;
        this.refreshContainer = pullDownRefreshRoot;
        this.headerLayout = titleBarLl;
        this.statusText = titleBarTv;
    }

    public abstract void homeModel(CarStatusViewModel value);

    public static FragmentCarControlDetailBinding inflate(LayoutInflater inflater) {
        // Inflates with a null parent and attach false, so the returned root has no parent and no
        // layout params taken from one; the caller must add it to a container. The binding
        // component passed on is null.
        return new MiniHomeBinding2(null, inflater.inflate(R.layout.fragment_car_control_detail, null, false));
    }
}
