/*
 * Shows SettingsFragment in the content area, adding it only on the first creation, since the
 * fragment manager restores it after a recreation.
 */
package ixnevel.rezepte;

import android.app.Activity;
import android.os.Bundle;

/**
 * Settings screen from Honeycomb on: hosts the SettingsFragment.
 */
public class SettingsActivityHC extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();
        }
    }
}
