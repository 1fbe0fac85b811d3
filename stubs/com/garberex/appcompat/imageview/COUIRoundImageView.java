// Stand-in for the vendor UI kit's round image view (com.garberex.appcompat.imageview.COUIRoundImageView):
// an image view clipped to a rounded rectangle.
package com.garberex.appcompat.imageview;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;

import androidx.appcompat.widget.AppCompatImageView;

public class COUIRoundImageView extends AppCompatImageView {
    public COUIRoundImageView(Context context) {
        this(context, null);
    }

    public COUIRoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        final float radius = 8f * context.getResources().getDisplayMetrics().density;
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
        setClipToOutline(true);
    }
}
