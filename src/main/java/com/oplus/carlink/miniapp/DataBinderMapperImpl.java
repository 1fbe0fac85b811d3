package com.oplus.carlink.miniapp;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Maps the mini app's layouts to their data bindings. Its layouts join the table as their bindings
 * come into the build; until then it maps none and the other mappers are asked.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    public static final SparseIntArray layoutIds = new SparseIntArray();

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] view, int layoutId) {
        return null;
    }
}
