/*
 * Settings screen built from the settings XML resource. onCreate attaches click handlers to three
 * preferences found by their key strings: imprint and data privacy open pages in an external
 * browser through Tools, and licences shows the asset licences.txt in a dialog. While the fragment
 * is resumed it listens to the default shared preferences, and when the analytics key changes it
 * passes the new value to MainApplication.setEnableTracking. Registering in onResume and
 * unregistering in onPause keeps the listener attached only while the screen is in the foreground.
 */
package ixnevel.rezepte;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import hamburger.recipes.R;

import ixnevel.rezepte.utils.Tools;

@TargetApi(11)
public class SettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    @TargetApi(11)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);

        // findPreference returns null for a key that is absent from the XML, and the next call
        // would then throw, so all three keys must exist in settings.xml.
        Preference pref = findPreference(getActivity().getString(R.string.settings_impressum));
        pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                Tools.openTermsInExternalBrowser(getActivity());
                // Returning true marks the click as handled.
                return true;
            }
        });

        pref = findPreference(getActivity().getString(R.string.settings_data_privacy));
        pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                Tools.openDataPrivacyInExternalBrowser(getActivity());
                return true;
            }
        });

        pref = findPreference(getActivity().getString(R.string.settings_licences));
        pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                try {
                    // If reading the asset or building the dialog throws, the exception is only
                    // printed and no dialog appears.
                    String msg = Tools.getAssetFileContent(getActivity(), "licences.txt");
                    new AlertDialog.Builder(getActivity())
                            .setTitle(getString(R.string.settings_licences))
                            .setMessage(msg)
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            }).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        PreferenceManager.getDefaultSharedPreferences(getActivity()).registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        PreferenceManager.getDefaultSharedPreferences(getActivity()).unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        boolean analyticsChanged = key.equals(getString(R.string.analyticsEnabledKey));

        try {
            if (analyticsChanged) {
                // The listener is taken off while the tracking flag is applied and put back
                // afterwards, so a preference write made during setEnableTracking would not
                // re-enter this method.
                sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
                try {
                    // The default true means tracking counts as enabled when no value has been
                    // stored.
                    boolean analyticsEnabled = sharedPreferences.getBoolean(getString(R.string.analyticsEnabledKey), true);
                    MainApplication.getInstance().setEnableTracking(analyticsEnabled);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                sharedPreferences.registerOnSharedPreferenceChangeListener(this);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
