package com.heytap.opluscarlink.carcontrol.databinding;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.Observable;
import androidx.databinding.ViewDataBinding;

import com.garberex.appcompat.toolbar.COUIToolbar;
import com.google.android.material.appbar.COUICollapsableAppBarLayout;
import com.heytap.opluscarlink.R;

import holder.CarStatusInfoHolder;

/**
 * The detail page's binding of car_control_detail_new as the page reads it: the app bar, toolbar
 * and back icon, the included status row (detailContent), the car image, its Bluetooth badge and
 * the status header (looked up by id), and the shown state holder.
 */
public abstract class CarControlDetailNewBinding extends ViewDataBinding {
    private CarStatusInfoHolder statusInfoHolder;
    private final Observable.OnPropertyChangedCallback nickNameCallback = new Observable.OnPropertyChangedCallback() {
        @Override
        public void onPropertyChanged(Observable sender, int propertyId) {
            showNickName();
        }
    };
    private final Observable.OnPropertyChangedCallback instructionsCallback = new Observable.OnPropertyChangedCallback() {
        @Override
        public void onPropertyChanged(Observable sender, int propertyId) {
            showInstructions();
        }
    };

    protected CarControlDetailNewBinding(Object bindingComponent, View root, int localFieldCount) {
        super(bindingComponent, root, localFieldCount);
    }

    public abstract COUICollapsableAppBarLayout getAppBarLayout();

    public abstract COUIToolbar getToolbar();

    public abstract AppCompatImageView getBackIcon();

    /** The included status row. */
    public abstract ViewDataBinding getDetailContent();

    public View getTitleIcon() {
        return getRoot().findViewById(R.id.car_image_bluetooth);
    }

    public View getCoverImage() {
        return getRoot().findViewById(R.id.car_image);
    }

    public View getHeaderLayout() {
        return getRoot().findViewById(R.id.car_status_refresh_layout);
    }

    /** Binds the page's state holder: the toolbar shows the car's nick name, the banner its instructions, as they change. */
    public void bindViewModel(CarStatusInfoHolder holder) {
        // the layout's own first pass (its banner hidden without the layout's model) runs before the holder's state
        executePendingBindings();
        if (statusInfoHolder != null) {
            statusInfoHolder.getCarNickName().removeOnPropertyChangedCallback(nickNameCallback);
            statusInfoHolder.getInstructionsVisible().removeOnPropertyChangedCallback(instructionsCallback);
        }
        statusInfoHolder = holder;
        if (holder != null) {
            holder.getCarNickName().addOnPropertyChangedCallback(nickNameCallback);
            holder.getInstructionsVisible().addOnPropertyChangedCallback(instructionsCallback);
        }
        showNickName();
        showInstructions();
    }

    /** The quick-control banner shows while the holder's instructions are visible. */
    private void showInstructions() {
        View banner = getRoot().findViewById(R.id.mCarControlBanner);
        if (banner != null && statusInfoHolder != null) {
            banner.setVisibility(Boolean.TRUE.equals(statusInfoHolder.getInstructionsVisible().get()) ? View.VISIBLE : View.GONE);
        }
    }

    private void showNickName() {
        COUIToolbar toolbar = getToolbar();
        if (toolbar != null && statusInfoHolder != null) {
            toolbar.setTitle(statusInfoHolder.getCarNickName().get());
        }
    }
}
