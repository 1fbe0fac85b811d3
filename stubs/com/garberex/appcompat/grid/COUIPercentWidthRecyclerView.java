// Stand-in for the vendor UI kit's percent-width list (com.garberex.appcompat.grid.COUIPercentWidthRecyclerView):
// a COUIRecyclerView.
package com.garberex.appcompat.grid;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.COUIRecyclerView;

public class COUIPercentWidthRecyclerView extends COUIRecyclerView {
    public COUIPercentWidthRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
