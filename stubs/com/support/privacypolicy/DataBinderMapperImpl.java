// Stand-in for the data-binding mapper of the vendor UI kit's privacypolicy module (com.support.privacypolicy): the kit
// stand-ins in stubs/com/garberex build their views in code and have no bound layouts, so it maps none.
package com.support.privacypolicy;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class DataBinderMapperImpl extends DataBinderMapper {
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] view, int layoutId) {
        return null;
    }
}
