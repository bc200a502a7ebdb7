package ixnevel.rezepte;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import hamburger.recipes.R;

/**
 * Settings screen for devices before Honeycomb, which have no PreferenceFragment.
 */
public class SettingsActivity extends PreferenceActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
    }
}
