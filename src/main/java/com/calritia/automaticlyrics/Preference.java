/*
 * Settings screen fragment that builds its entries from the R.xml.setting resource when created.
 */
package com.calritia.automaticlyrics;

import android.os.Bundle;
import android.preference.PreferenceFragment;

public class Preference extends PreferenceFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.setting);
    }
}
