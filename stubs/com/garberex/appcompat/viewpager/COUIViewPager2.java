// Stand-in for the vendor UI kit's pager (com.garberex.appcompat.viewpager.COUIViewPager2): ViewPager2 is
// final, so this is a frame holding one ViewPager2 and passing the pager calls on to it.
package com.garberex.appcompat.viewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

public class COUIViewPager2 extends FrameLayout {
    private final ViewPager2 pager;

    public COUIViewPager2(Context context) {
        this(context, null);
    }

    public COUIViewPager2(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager2(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public ViewPager2 getViewPager() {
        return pager;
    }

    public void setAdapter(RecyclerView.Adapter<?> adapter) {
        pager.setAdapter(adapter);
    }

    public RecyclerView.Adapter<?> getAdapter() {
        return pager.getAdapter();
    }

    public void setCurrentItem(int item) {
        pager.setCurrentItem(item);
    }

    public void setCurrentItem(int item, boolean smoothScroll) {
        pager.setCurrentItem(item, smoothScroll);
    }

    public int getCurrentItem() {
        return pager.getCurrentItem();
    }

    public void setUserInputEnabled(boolean enabled) {
        pager.setUserInputEnabled(enabled);
    }

    public boolean isUserInputEnabled() {
        return pager.isUserInputEnabled();
    }

    public void registerOnPageChangeCallback(ViewPager2.OnPageChangeCallback callback) {
        pager.registerOnPageChangeCallback(callback);
    }

    public void unregisterOnPageChangeCallback(ViewPager2.OnPageChangeCallback callback) {
        pager.unregisterOnPageChangeCallback(callback);
    }
}
