/*
 * Static helpers used across the app: advertising ID lookup, Play Store, browser, share and email
 * intents, dialog display, network and parsing checks, a stored language choice, asset reading and
 * ad request building. The language is stored under "lang" as "de-DE" or "en-GB". getLanguage
 * turns it into LANG, which picks the English or German URL resources for categories, terms and
 * privacy. Most intent launchers catch failures, so a missing handler app does not crash the
 * caller.
 */
package ixnevel.rezepte.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import hamburger.recipes.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import ixnevel.rezepte.SettingsActivity;
import ixnevel.rezepte.SettingsActivityHC;

public class Tools {
    public static final String TAG = "CookingGuide";

    /**
     * Returns null when Play services is unavailable, the user has limited ad tracking, or the
     * lookup throws one of the four caught exceptions. The lookup blocks, and
     * IllegalStateException is among those caught, so callers run this off the main thread.
     */
    @Nullable
    public static String getAdvertisingId(Context context) {
        String advertisingId = null;
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS) {
            try {
                AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
                if (info != null && !info.isLimitAdTrackingEnabled()) {
                    advertisingId = info.getId();
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (GooglePlayServicesNotAvailableException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (GooglePlayServicesRepairableException e) {
                e.printStackTrace();
            }
        }
        return advertisingId;
    }

    /**
     * Unlike openMarketWithReferrer, this catches nothing, so a device with no handler for market
     * links throws back to the caller.
     */
    public static void openMarket(Context context) {
        String packageName = context.getApplicationContext().getPackageName();
        Intent gotoStore = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + packageName));
        gotoStore.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(gotoStore);
    }

    public static void openMarketWithReferrer(String packageName, Context context, String referrer) {
        // Example: referrer "settings" becomes
        // "utm_source=settings&utm_medium=device&utm_campaign=settings".
        referrer = "utm_source=" + referrer + "&utm_medium=device&utm_campaign=" + referrer;
        // A null context or package name does nothing.
        if (context == null || packageName == null) {
            return;
        }
        try {
            StringBuilder uriStringBuilder = new StringBuilder();
            uriStringBuilder.append("market://details?id=");
            uriStringBuilder.append(packageName);
            if (referrer != null && !referrer.equals("")) {
                try {
                    // Encoding keeps the inner "&" and "=" inside the single referrer parameter.
                    // InstallReferrerReceiver later splits on them again.
                    uriStringBuilder.append("&referrer=" + URLEncoder.encode(referrer, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    // ignore
                }
            }
            Intent gotoStore = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(uriStringBuilder.toString()));
            gotoStore.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(gotoStore);
            // A transition can only be overridden from an Activity, so other contexts open the
            // store with the default animation.
            if (context instanceof Activity) {
                ((Activity) context).overridePendingTransition(R.anim.modal_child_in, R.anim.modal_parent_out);
            }
        } catch (Exception anfe) {
            Toast.makeText(context, R.string.message_cannot_open_play, Toast.LENGTH_SHORT).show();
        }
    }

    public static String getAppPackageName(Context context) {
        return context.getApplicationContext().getPackageName();
    }

    public static void log(String txt) {
        Log.d(TAG, "" + txt);
    }

    /**
     * The dialog's class name is its tag, so at most one dialog per class is shown. An earlier one
     * is removed in the same transaction, and the back stack entry lets Back undo the whole step.
     */
    public static void showDialog(AppCompatActivity activity, DialogFragment dialog) {
        String dialogTag = dialog.getClass().getName();
        FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();

        Fragment prev = activity.getSupportFragmentManager().findFragmentByTag(dialogTag);
        if (prev != null) {
            fragmentTransaction.remove(prev);
        }
        fragmentTransaction.addToBackStack(null);
        dialog.show(fragmentTransaction, dialogTag);
    }

    /**
     * A null context gives false; otherwise an active network must exist and report connected.
     */
    public static boolean isNetworkAvailable(Context c) {
        if (c == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) c
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * Example: "-3" and "12" give true, while "1.5", null and values outside the int range give
     * false, because parseInt throws NumberFormatException for each of these.
     */
    public static boolean isInteger(String s) {
        try {
            Integer.parseInt(s);
        } catch (NumberFormatException nfe) {
            return false;
        }
        return true;
    }

    /**
     * A new formatter is built per call because SimpleDateFormat keeps mutable state. Input must
     * be day.month.year with dots, parsed in the default locale and time zone; a mismatch throws.
     */
    public static Date parseDate(String dateStr) throws Exception {
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
        return sdf.parse(dateStr);
    }

    /**
     * The device locale's country is lower-cased, so a region code of "CH" in any case matches.
     */
    public static boolean userFromSwitzerland() {
        return Locale.getDefault().getCountry().toLowerCase().equals("ch");
    }

    /**
     * Both LANG values have a URL, so only a null language yields null.
     */
    public static String getCategoriesUrl(Context context, LANG language) {
        String categoriesUrl = null;
        if (language == LANG.EN_GB) {
            categoriesUrl = context.getString(R.string.url_categories_en);
        } else if (language == LANG.DE) {
            categoriesUrl = context.getString(R.string.url_categories);
        }
        return categoriesUrl;
    }

    /**
     * Writes the codes that getLanguage reads back. A null language writes nothing, though the
     * commit still runs.
     */
    public static void setLanguage(Context context, LANG language) {
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        if (language == LANG.DE) {
            edit.putString("lang", "de-DE");
        }
        if (language == LANG.EN_GB) {
            edit.putString("lang", "en-GB");
        }
        edit.commit();
    }

    /**
     * With nothing stored, a device language of "de" gives DE and any other gives EN_GB. A stored
     * value other than exactly "de-DE" always maps to EN_GB.
     */
    public static LANG getLanguage(Context context) {
        String defaultLang = "de-DE";
        if (!Locale.getDefault().getLanguage().equals("de")) {
            defaultLang = "en-GB";
        }
        String curLangString = PreferenceManager.getDefaultSharedPreferences(context).getString("lang", defaultLang);
        if (curLangString.equals("de-DE")) {
            return LANG.DE;
        } else {
            return LANG.EN_GB;
        }
    }

    /**
     * Opens a share chooser target with no recipients, a subject holding the app name and a
     * message holding the store link for this package. Launch failures are ignored.
     */
    public static void tellAFriend(Context context) {
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("plain/text");
        i.putExtra(android.content.Intent.EXTRA_EMAIL,
                new String[]{});
        i.putExtra(android.content.Intent.EXTRA_SUBJECT, context.getString(R.string.tellafriend_subject, context.getString(R.string.app_name)));
        i.putExtra(android.content.Intent.EXTRA_TEXT, context.getString(R.string.tellafriend_message, "https://play.google.com/store/apps/details?id=" + context.getApplicationContext().getPackageName()));
        try {
            context.startActivity(i);
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Builds a feedback email to the configured address whose body ends with device, OS, locale
     * and app version details for support.
     */
    public static void sendFeedback(Context context) {
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("plain/text");
        i.putExtra(android.content.Intent.EXTRA_EMAIL,
                new String[]{context.getString(R.string.feedback_email)});
        i.putExtra(android.content.Intent.EXTRA_SUBJECT, context.getString(R.string.feedback_subject));
        int appVersion = getAppVersionCode(context);
        StringBuilder message = new StringBuilder(context.getString(R.string.feedback_question) + "\n\n\n");
        message.append("----------------------------\n");
        message.append("APP: \n");
        message.append("SDK: " + Build.VERSION.SDK_INT + "\n");
        message.append("RELEASE: " + Build.VERSION.RELEASE + "\n");
        message.append("MANUFACTURER: " + Build.MANUFACTURER + "\n");
        message.append("MODEL: " + Build.MODEL + "\n");
        message.append("LOCALE: " + Locale.getDefault().getLanguage() + "\n");
        message.append("APP VERSION: " + appVersion + "\n");
        message.append("----------------------------\n\n");
        i.putExtra(Intent.EXTRA_TEXT, message.toString());
        try {
            context.startActivity(i);
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Returns 0 if the package lookup fails, which is also the value ABTesting then stores as the
     * first-install version code.
     */
    public static int getAppVersionCode(Context context) {
        int appVersion = 0;
        try {
            appVersion = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            // ignore
        }
        return appVersion;
    }

    /**
     * Only EN_GB uses the English URL; DE uses the default resource.
     */
    public static void openTermsInExternalBrowser(Context context) {
        if (Tools.getLanguage(context) == LANG.EN_GB) {
            Tools.openInExternalBrowser(context, context.getString(R.string.terms_url_en));
        } else {
            Tools.openInExternalBrowser(context, context.getString(R.string.terms_url));
        }
    }

    public static void openDataPrivacyInExternalBrowser(Context context) {
        if (Tools.getLanguage(context) == LANG.EN_GB) {
            Tools.openInExternalBrowser(context, context.getString(R.string.dataprivacy_url_en));
        } else {
            Tools.openInExternalBrowser(context, context.getString(R.string.dataprivacy_url));
        }
    }

    public static void openInExternalBrowser(Context context, String url) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        try {
            context.startActivity(i);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void openSettings(Context context) {
        try {
            // Below Honeycomb the SettingsActivity screen is used; newer versions get
            // SettingsActivityHC.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
                context.startActivity(new Intent(context, SettingsActivity.class));
            } else {
                context.startActivity(new Intent(context, SettingsActivityHC.class));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the asset as UTF-8, line by line, and ends every line with "\n", so a file without a
     * final newline gains one. An empty file gives "", and any failure gives null.
     */
    public static String getAssetFileContent(Context context, String filename) {
        try {
            InputStream is = context.getAssets().open(filename);
            Reader reader = new InputStreamReader(is, "UTF-8");
            BufferedReader bufferedReader = new BufferedReader(reader);
            StringBuilder builder = new StringBuilder();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                builder.append(line + "\n");
            }
            bufferedReader.close();
            return builder.toString();
        } catch (Exception es) {
            es.printStackTrace();
        }
        return null;
    }

    /**
     * Requests built here are sent as test ad requests from the listed devices, so ads shown on
     * them do not count as real traffic.
     */
    public static AdRequest getAdRequest() {
        // add test devices here to prevent invalid clicks
        final AdRequest.Builder adRequestBuilder = new AdRequest.Builder()
                .addTestDevice("18D49620689D4B66BB4226D39F183134")
                .addTestDevice("9CB272EEC3C93F429A19F5F9D4C6477E")
                .addTestDevice("63A7341EBD38936B02D1844ABC2B414A")
                .addTestDevice("63A7341EBD38936B02D1844ABC2B414A")
                .addTestDevice("65594A733540901716E380FA63E41232")
                .addTestDevice("3AECC0293650713C1099A88F2830D8D2")
                .addTestDevice("568506C8681C8F9950894BD7FB111589")
                .addTestDevice("3BEBF07655A514F16F600D1DBEE9E1C8")
                .addTestDevice("80F2C11A4F5FDA0A572B5EAC51C29864");

        return adRequestBuilder.build();
    }

    /**
     * LANG has two values, DE and EN_GB; setLanguage and getLanguage map them to and from the
     * stored "lang" codes.
     */
    public enum LANG {
        DE, // German
        EN_GB // British English
    }
}
