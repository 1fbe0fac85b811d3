// Stand-in for the vendor UI kit's preference fragment
// (com.garberex.appcompat.preference.COUIPreferenceFragment): an AndroidX PreferenceFragmentCompat.
package com.garberex.appcompat.preference;

import androidx.preference.PreferenceFragmentCompat;

public abstract class COUIPreferenceFragment extends PreferenceFragmentCompat {
}
