/*
 * Checks that the flags passed to AdConfiguration.update are kept in default shared preferences.
 * It also checks that each shouldShow method combines those flags with the stored opening count,
 * the rated state and the time of the last interstitial, and it tests how RateUsDialog counts
 * openings. update fixes every flag except the opening threshold, hour window, provider and
 * after-rate flag, and opened writes the count those checks read. Robolectric gives each test
 * fresh preferences, which nothingStoredShowsNoAd relies on.
 */
package ixnevel.rezepte.utils;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Set;
import java.util.TreeSet;

import ixnevel.rezepte.dialogs.RateUsDialog;

@RunWith(RobolectricTestRunner.class)
public class AdConfigurationTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);

    /**
     * Besides its four arguments, this turns home and list-back interstitials, promo cards and
     * both banners on, and the list interstitial and native ads off.
     */
    private void update(int minOpened, int hours, String provider, boolean afterRate) {
        AdConfiguration.update(ctx, false, true, false, true, minOpened, hours, provider, false, true, true, true, afterRate);
    }

    private void opened(int times) {
        prefs.edit().putInt(RateUsDialog.PREF_OPENED_TIMES, times).commit();
    }

    @Test
    public void nothingStoredShowsNoAd() {
        // Even a high opening count shows nothing when update was never called, and the provider
        // then defaults to admob.
        opened(50);
        assertFalse(AdConfiguration.shouldShowHomeInterstitial(ctx) || AdConfiguration.shouldShowListInterstitial(ctx)
                || AdConfiguration.shouldShowListBackInterstitial(ctx) || AdConfiguration.shouldShowNativeAd(ctx)
                || AdConfiguration.shouldShowPromoCards(ctx) || AdConfiguration.shouldShowBannerHomeAd(ctx)
                || AdConfiguration.shouldShowBannerListAd(ctx) || AdConfiguration.shoudShowChartboost(ctx));
        assertEquals("admob", AdConfiguration.getProvider(ctx));
    }

    @Test
    public void perScreenFlagsGateTheInterstitial() {
        update(0, 1, "admob", false);
        opened(3);
        assertTrue(AdConfiguration.shouldShowHomeInterstitial(ctx) && AdConfiguration.shouldShowListBackInterstitial(ctx));
        assertFalse(AdConfiguration.shouldShowListInterstitial(ctx));
    }

    /**
     * With the after-rate flag set, interstitials stay off until setAlreadyRated has been stored.
     */
    @Test
    public void afterRateFlagBlocksUntilRated() {
        update(0, 1, "admob", true);
        opened(3);
        assertFalse(AdConfiguration.shouldShowInterstitial(ctx));
        RateUsDialog.setAlreadyRated(ctx);
        assertTrue(AdConfiguration.shouldShowInterstitial(ctx));
    }

    @Test
    public void minimumOpeningsAndExactlyTheEighthOpeningBlock() {
        update(3, 1, "admob", false);
        // With a minimum of 3, counts 0 and 2 fall below it, 3 and 7 pass, 8 alone is blocked, and
        // 9 and 20 pass again.
        int[] counts = {0, 2, 3, 7, 8, 9, 20};
        boolean[] shown = {false, false, true, true, false, true, true};
        for (int i = 0; i < counts.length; i++) {
            opened(counts[i]);
            assertEquals("opened " + counts[i], shown[i], AdConfiguration.shouldShowInterstitial(ctx));
        }
    }

    @Test
    public void hourWindowCountsFromTheLastInterstitial() {
        update(0, 2, "admob", false);
        opened(3);
        AdConfiguration.updateLastTimeInterstitialShown(ctx);
        assertFalse(AdConfiguration.shouldShowInterstitial(ctx));
        long hour = 60 * 60 * 1000L;
        // The stored time is written directly: one minute inside the 2-hour window still blocks,
        // and one minute past it allows.
        prefs.edit().putLong("LastTimeInterstitialShown", System.currentTimeMillis() - 2 * hour + 60000).commit();
        assertFalse(AdConfiguration.shouldShowInterstitial(ctx));
        prefs.edit().putLong("LastTimeInterstitialShown", System.currentTimeMillis() - 2 * hour - 60000).commit();
        assertTrue(AdConfiguration.shouldShowInterstitial(ctx));
    }

    @Test
    public void unknownProviderFallsBackToAdmobAndRandomPicksAdmobOrFb() {
        update(0, 1, "unity", false);
        assertEquals("admob", AdConfiguration.getProvider(ctx));
        update(0, 1, null, false);
        assertEquals("admob", AdConfiguration.getProvider(ctx));
        update(0, 1, "fb", false);
        assertEquals("fb", AdConfiguration.getProvider(ctx));
        update(0, 1, "random", false);
        // A TreeSet prints its entries sorted, so the comparison does not depend on draw order; 60
        // draws make seeing both values near certain.
        Set<String> seen = new TreeSet<>();
        for (int i = 0; i < 60; i++) {
            seen.add(AdConfiguration.getProvider(ctx));
        }
        assertEquals("[admob, fb]", seen.toString());
    }

    @Test
    public void nativeAdsTurnTheListBannerOff() {
        // The same flags are set twice. With native ads on, the list banner is off while the home
        // banner stays on; with them off, the list banner returns.
        AdConfiguration.update(ctx, false, false, false, false, 0, 1, "admob", true, false, true, true, false);
        assertTrue(AdConfiguration.shouldShowNativeAd(ctx));
        assertFalse(AdConfiguration.shouldShowBannerListAd(ctx));
        assertTrue(AdConfiguration.shouldShowBannerHomeAd(ctx));
        AdConfiguration.update(ctx, false, false, false, false, 0, 1, "admob", false, false, true, true, false);
        assertTrue(AdConfiguration.shouldShowBannerListAd(ctx));
    }

    @Test
    public void rateUsShowsExactlyOnTheNinthOpeningAndCountsEveryOpening() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).get();
        // Each isShowTime call counts an opening and only call 9 returns true; afterwards
        // alreadyRated holds without setAlreadyRated ever being called.
        for (int call = 1; call <= 12; call++) {
            assertEquals("call " + call, call == 9, RateUsDialog.isShowTime(activity));
        }
        assertTrue(RateUsDialog.getHowOftenOpened(ctx) == 12 && RateUsDialog.alreadyRated(ctx));
    }

    @Test
    public void rateUsSeedsTheTotalFromTheLegacyCounterAndStopsOnceRated() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).get();
        // The legacy count of 7 seeds the total; the next call raises it to 8, which is not the
        // showing opening.
        prefs.edit().putInt(RateUsDialog.PREF_LEGACY_OPENED_TIMES, 7).commit();
        assertEquals(7, RateUsDialog.getHowOftenOpened(ctx));
        assertFalse(RateUsDialog.isShowTime(activity));
        assertEquals(8, prefs.getInt(RateUsDialog.PREF_OPENED_TIMES, 0));
        assertFalse(RateUsDialog.alreadyRated(ctx));
        RateUsDialog.setAlreadyRated(ctx);
        assertTrue(RateUsDialog.alreadyRated(ctx));
        // The first call returns false, so || evaluates the second too: two more openings are
        // counted, 8 to 10, and neither shows once rated.
        assertFalse(RateUsDialog.isShowTime(activity) || RateUsDialog.isShowTime(activity));
        assertEquals(10, RateUsDialog.getHowOftenOpened(ctx));
    }
}
