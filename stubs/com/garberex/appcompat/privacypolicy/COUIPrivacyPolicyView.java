// Stand-in for the vendor UI kit's privacy policy page (com.garberex.appcompat.privacypolicy.COUIPrivacyPolicyView):
// a vertical column the caller fills with titles and content sections.
package com.garberex.appcompat.privacypolicy;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class COUIPrivacyPolicyView extends LinearLayout {
    public COUIPrivacyPolicyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /** One content section of the policy: a vertical column. */
    public static class ContentLayout extends LinearLayout {
        public ContentLayout(Context context) {
            super(context);
            setOrientation(VERTICAL);
        }
    }
}
