/*
 * Saves a remotely supplied ad configuration in default shared preferences and answers, per
 * placement, whether an ad may show. update writes every value in one commit; each getter reads
 * its value back with an off default, so no placement shows before update has run. The
 * interstitial getters combine their own flag with shouldShowInterstitial, which checks rating
 * status, the app open count from RateUsDialog and a time window. updateLastTimeInterstitialShown
 * must be called after each display to restart that window, and getProvider resolves "random" to a
 * concrete provider.
 */
package ixnevel.rezepte.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import hamburger.recipes.R;

import java.util.Random;

import timber.log.Timber;

import ixnevel.rezepte.dialogs.RateUsDialog;

public class AdConfiguration {
    private static String PREF_KEY_INTERSTITIALS_HOME_ENABLED = "interstitials_home_enabled";
    private static String PREF_KEY_INTERSTITIALS_LIST_ENABLED = "interstitials_list_enabled";
    private static String PREF_KEY_INTERSTITIALS_LIST_BACK_ENABLED = "interstitials_list_back_enabled";
    /**
     * Minimum app open count before interstitials may show; shouldShowInterstitial reads it with a
     * default of 2.
     */
    private static String PREF_KEY_INTERSTITIALS_MIN_OPENED_TIME = "interstitials_min_opened_time";
    /**
     * Minimum hours between two interstitials; shouldShowInterstitial reads it with a default of
     * 24.
     */
    private static String PREF_KEY_INTERSTITIALS_MAX_EVERY_X_HOURS = "interstitials_max_every_x_hours";
    private static String PREF_KEY_INTERSTITIALS_PROVIDER = "interstitials_provider";
    /**
     * Epoch millis of the last interstitial display; while absent it reads as 0, so the time check
     * passes on the first eligible open.
     */
    private static String PREF_KEY_INTERSTITIALS_LAST_SHOWN_TS = "LastTimeInterstitialShown";
    /**
     * When true, interstitials are held back until RateUsDialog reports that the user has rated.
     */
    private static String PREF_KEY_INTERSTITIALS_AFTER_RATE = "interstitials_after_rate";

    private static String PREF_KEY_NATIVE_ADS_ENABLED = "native_ads_enabled";
    private static String PREF_KEY_PROMO_CARDS_ENABLED = "promo_cards_enabled";
    private static String PREF_KEY_BANNER_HOME_ADS_ENABLED = "banner_home_ads_enabled";
    private static String PREF_KEY_BANNER_LIST_ADS_ENABLED = "banner_list_ads_enabled";
    private static String PREF_KEY_INTERSTITIALS_CHARTBOOST_ENABLED = "interstitials_chartboost_enabled";

    /**
     * These three are the only provider values kept: update replaces anything else with admob, and
     * getProvider turns random into one of the other two.
     */
    public static final String INTERSTITIAL_PROVIDER_ADMOB = "admob";
    public static final String INTERSTITIAL_PROVIDER_FACEBOOK = "fb";
    public static final String INTERSTITIAL_PROVIDER_RANDOM = "random";

    /**
     * Set to true by update in the same commit as the values, marking that a configuration has
     * arrived.
     */
    private static String PREF_KEY_ADS_CONFIG_RECEIVED = "ads_config_received";

    /**
     * Writes all values through one editor and a single blocking commit. If anything throws, the
     * exception is swallowed and the previously stored values, or the getters' defaults, stay in
     * effect.
     */
    public static void update(Context context,
                              boolean chartboostEnabled,
                              boolean interstitialsHomeEnabled,
                              boolean interstitialsListEnabled,
                              boolean interstitialsListBackEnabled,
                              int minOpenedTime,
                              int interstitialEveryHours,
                              String interstitialProvider,
                              boolean nativeAdsEnabled,
                              boolean promoCardsEnabled,
                              boolean bannerHomeAdsEnabled,
                              boolean bannerListAdsEnabled,
                              boolean interstitialsAfterRate){
        try {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            // Calling equals on the constants also covers a null provider, which falls back to
            // admob like any unknown value.
            if (!INTERSTITIAL_PROVIDER_ADMOB.equals(interstitialProvider) &&
                    !INTERSTITIAL_PROVIDER_FACEBOOK.equals(interstitialProvider) &&
                    !INTERSTITIAL_PROVIDER_RANDOM.equals(interstitialProvider)) {
                interstitialProvider = INTERSTITIAL_PROVIDER_ADMOB;
            }
            editor.putBoolean(PREF_KEY_INTERSTITIALS_CHARTBOOST_ENABLED, chartboostEnabled);
            editor.putInt(PREF_KEY_INTERSTITIALS_MIN_OPENED_TIME, minOpenedTime);
            editor.putInt(PREF_KEY_INTERSTITIALS_MAX_EVERY_X_HOURS, interstitialEveryHours);
            editor.putString(PREF_KEY_INTERSTITIALS_PROVIDER, interstitialProvider);
            editor.putBoolean(PREF_KEY_INTERSTITIALS_HOME_ENABLED, interstitialsHomeEnabled);
            editor.putBoolean(PREF_KEY_INTERSTITIALS_LIST_ENABLED, interstitialsListEnabled);
            editor.putBoolean(PREF_KEY_INTERSTITIALS_LIST_BACK_ENABLED, interstitialsListBackEnabled);
            editor.putBoolean(PREF_KEY_NATIVE_ADS_ENABLED, nativeAdsEnabled);
            editor.putBoolean(PREF_KEY_PROMO_CARDS_ENABLED, promoCardsEnabled);
            editor.putBoolean(PREF_KEY_BANNER_HOME_ADS_ENABLED, bannerHomeAdsEnabled);
            editor.putBoolean(PREF_KEY_BANNER_LIST_ADS_ENABLED, bannerListAdsEnabled);
            editor.putBoolean(PREF_KEY_INTERSTITIALS_AFTER_RATE, interstitialsAfterRate);
            editor.putBoolean(PREF_KEY_ADS_CONFIG_RECEIVED, true);
            editor.commit();
        } catch (Exception e) {
            // ignore, use defaults
        }
    }

    public static boolean shoudShowChartboost(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREF_KEY_INTERSTITIALS_CHARTBOOST_ENABLED, false);
    }

    public static boolean shouldShowNativeAd(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return !TextUtils.isEmpty(context.getString(R.string.admobNativeAppsBigAdUnit)) &&
                !"TODO".equals(context.getString(R.string.admobNativeAppsBigAdUnit)) &&
                pref.getBoolean(PREF_KEY_NATIVE_ADS_ENABLED, false);
    }

    public static boolean shouldShowPromoCards(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getBoolean(PREF_KEY_PROMO_CARDS_ENABLED, false);
    }

    public static boolean shouldShowBannerHomeAd(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getBoolean(PREF_KEY_BANNER_HOME_ADS_ENABLED, false);
    }

    public static boolean shouldShowBannerListAd(Context context) {
        // Native and list banner ads exclude each other, and the native check wins even if the
        // banner flag is on.
        if (shouldShowNativeAd(context)) {
            // no list banner while native ads are shown
            return false;
        }
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getBoolean(PREF_KEY_BANNER_LIST_ADS_ENABLED, false);
    }

    /**
     * Like the list and list-back variants, this needs both the placement flag and the shared
     * frequency rules in shouldShowInterstitial.
     */
    public static boolean shouldShowHomeInterstitial(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getBoolean(PREF_KEY_INTERSTITIALS_HOME_ENABLED, false) &&
                shouldShowInterstitial(context);
    }

    public static boolean shouldShowListInterstitial(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getBoolean(PREF_KEY_INTERSTITIALS_LIST_ENABLED, false) &&
                shouldShowInterstitial(context);
    }


    public static boolean shouldShowListBackInterstitial(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getBoolean(PREF_KEY_INTERSTITIALS_LIST_BACK_ENABLED, false) &&
                shouldShowInterstitial(context);
    }

    /**
     * Checks in order: the rating gate, the exact-count exclusion, the minimum open count, then
     * the time window. Example with defaults 2 and 24: count 3 and last shown 10 hours ago gives
     * 36,000,000 ms, which is not above 86,400,000 ms, so false. If nothing was ever shown, the
     * delta is the whole current epoch time, so true.
     */
    public static boolean shouldShowInterstitial(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        if (pref.getBoolean(PREF_KEY_INTERSTITIALS_AFTER_RATE, false) &&
                !RateUsDialog.alreadyRated(context)) {
            return false;
        }
        int minOpenedTime = pref.getInt(PREF_KEY_INTERSTITIALS_MIN_OPENED_TIME, 2);
        int everyXHours = pref.getInt(PREF_KEY_INTERSTITIALS_MAX_EVERY_X_HOURS, 24);
        try {
            int appOpenedHowOften = RateUsDialog.getHowOftenOpened(context);
            // Only the exact count TIMES_BEFORE_RATE_US is excluded. Counts above it still pass.
            if (appOpenedHowOften == RateUsDialog.TIMES_BEFORE_RATE_US) {
                return false;
            }
            if (appOpenedHowOften >= minOpenedTime) {
                long lastTimeShown = pref.getLong(PREF_KEY_INTERSTITIALS_LAST_SHOWN_TS, 0);
                long deltaInMillis = System.currentTimeMillis() - lastTimeShown;
                // The L suffix makes the last multiply long. The comparison is strict, so a delta
                // exactly at the limit, or a negative one after the clock moves back, returns
                // false.
                boolean enoughTimePassed = deltaInMillis > everyXHours * 60 * 60 * 1000L;
                Timber.d("interstitial show e=" + enoughTimePassed + " in=" + (everyXHours * 60 * 60 * 1000L - deltaInMillis));
                return enoughTimePassed;
            }
        } catch (Exception e) {
            // ignore
        }
        // Reached when the open count is below the minimum.
        return false;
    }

    /**
     * random is resolved 50/50 on every call, so a caller should call this once per display and
     * use that result throughout.
     */
    public static String getProvider(Context context) {
        String provider = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(PREF_KEY_INTERSTITIALS_PROVIDER, INTERSTITIAL_PROVIDER_ADMOB);
        if (INTERSTITIAL_PROVIDER_RANDOM.equals(provider)) {
            if (new Random().nextBoolean()) {
                provider = INTERSTITIAL_PROVIDER_ADMOB;
            } else {
                provider = INTERSTITIAL_PROVIDER_FACEBOOK;
            }
        }
        return provider;
    }

    /**
     * Stamps the current time read by shouldShowInterstitial; if this is skipped after a display,
     * the next placement check ignores that ad. Write errors are ignored.
     */
    public static void updateLastTimeInterstitialShown(Context context) {
        try {
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putLong(PREF_KEY_INTERSTITIALS_LAST_SHOWN_TS, System.currentTimeMillis()).commit();
        } catch (Exception e) {
            // ignore
        }
    }
}
