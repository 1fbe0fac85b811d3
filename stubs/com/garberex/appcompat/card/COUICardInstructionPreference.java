// Stand-in for the vendor UI kit's instruction card preference
// (com.garberex.appcompat.card.COUICardInstructionPreference): pages of instructions; remembers the
// page shown.
package com.garberex.appcompat.card;

import android.content.Context;
import android.util.AttributeSet;

import com.garberex.appcompat.preference.COUIPreference;

public class COUICardInstructionPreference extends COUIPreference {
    private int selectedPage;

    public COUICardInstructionPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getSelectedPage() {
        return selectedPage;
    }

    public void setSelectedPage(int page) {
        selectedPage = page;
    }
}
