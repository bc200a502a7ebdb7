/*
 * Stores an A/B variant under "ab_variant" in default shared preferences. The first call that
 * finds none also starts FirstInstallIntentService and saves the version code under
 * "first_install_vcode", so that call doubles as the first-install hook.
 */
package ixnevel.rezepte.utils;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.text.TextUtils;

public class ABTesting {
    /**
     * Being static synchronized, the check and the write happen under one class lock, so two
     * concurrent first calls cannot both start the service.
     */
    public static synchronized String getABVariant(Context context) {
        String abTest = PreferenceManager.getDefaultSharedPreferences(context).getString("ab_variant", null);
        if (TextUtils.isEmpty(abTest)) {
            // ab test not determined yet, determine it
            Intent intent = new Intent(context.getApplicationContext(), FirstInstallIntentService.class);
            context.getApplicationContext().startService(intent);
            abTest = "v0";
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("ab_variant", abTest).commit();
            int vcode = Tools.getAppVersionCode(context);
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("first_install_vcode", vcode).commit();
        }
        return abTest;
    }
}
