/*
 * Robolectric tests of the app's URL, language, market, asset, install-referrer, A/B and tracking
 * helpers. Most of them check side effects by reading the messages that the analytics and
 * crash-reporting SDK classes write to android.util.Log, which ShadowLog captures. Started
 * activities and services are read back from the application's shadow, and idling the main looper
 * delivers broadcasts. Expected event strings list attributes in insertion order, because
 * AnalyticsEvent keeps them in a LinkedHashMap and EventClient logs that map. The install-referrer
 * event is expected to arrive asynchronously, so waitForLog polls for it instead of asserting at
 * once.
 */
package ixnevel.rezepte.utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;

import com.amazonaws.mobileconnectors.amazonmobileanalytics.MobileAnalyticsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import hamburger.recipes.R;
import ixnevel.rezepte.Configuration;
import ixnevel.rezepte.MainApplication;
import timber.log.Timber;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {
    /**
     * The tests treat preferences and stored state as never set (no stored language, no A/B
     * variant yet), relying on Robolectric giving each test a fresh application.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Keeps only the message texts, in logging order, so expected values compare as plain strings
     * without tag or level.
     */
    private static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    private static void waitForLog(String tag, String msg) throws InterruptedException {
        // Polls up to 250 times, 20 ms apart (about five seconds), and stops as soon as the
        // message appears.
        for (int i = 0; i < 250 && !logs(tag).contains(msg); i++) {
            Thread.sleep(20);
        }
        // The whole list is the failure message, so a timeout shows what was logged.
        assertTrue(logs(tag).toString(), logs(tag).contains(msg));
    }

    @Test
    public void serverUrlsCarryEncodedQueryIdsAndAppInfo() {
        // The query is form-encoded as UTF-8: ä becomes %C3%A4, spaces become + and & becomes %26;
        // pn and vcode carry the app's package name and version code.
        assertEquals("http://api.recipes.example/search?q=K%C3%A4se+%26+Wein&pn=hamburger.recipes&vcode=2",
                Configuration.createSearchUrl("Käse & Wein", app));
        // Each id becomes its own ids[] parameter, in list order.
        assertEquals("http://api.recipes.example/get_recipes?ids[]=a&ids[]=b&pn=hamburger.recipes&vcode=2",
                Configuration.createBookmarksRecipesUrl(Arrays.asList("a", "b"), app));
        assertEquals("http://api.recipes.example/get_recipes_web_hook?ids[]=a&pn=hamburger.recipes&vcode=2",
                Configuration.createWebHookRecipesUrl(Arrays.asList("a"), app));
    }

    @Test
    public void languageDefaultsFromLocaleUntilStoredAndPicksTheCategoriesUrl() {
        // The default Locale is JVM-wide, so the finally block restores it and later tests are
        // unaffected.
        Locale saved = Locale.getDefault();
        try {
            assertEquals(Tools.LANG.EN_GB, Tools.getLanguage(app));
            Locale.setDefault(Locale.GERMANY);
            // With no stored language, the result follows the default locale.
            assertEquals(Tools.LANG.DE, Tools.getLanguage(app));
            Tools.setLanguage(app, Tools.LANG.EN_GB);
            // Once stored, a language wins over the locale; this is checked with both a German and
            // a US default.
            assertEquals(Tools.LANG.EN_GB, Tools.getLanguage(app));
            Locale.setDefault(Locale.US);
            Tools.setLanguage(app, Tools.LANG.DE);
            assertEquals(Tools.LANG.DE, Tools.getLanguage(app));
        } finally {
            Locale.setDefault(saved);
        }
        // EN_GB maps to lang=en, and a null language gives a null URL, which the concatenation
        // prints as null.
        assertEquals("http://api.recipes.example/categories?lang=de http://api.recipes.example/categories?lang=en null",
                Tools.getCategoriesUrl(app, Tools.LANG.DE) + " " + Tools.getCategoriesUrl(app, Tools.LANG.EN_GB) + " "
                + Tools.getCategoriesUrl(app, null));
    }

    @Test
    public void openMarketWithReferrerEncodesTheCampaignAndSkipsANullPackage() {
        // The activity is only built, not created; the intent it starts is read back from the
        // application's shadow.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).get();
        Tools.openMarketWithReferrer("example.other.app", activity, "home");
        // The referrer value is itself the query
        // utm_source=home&utm_medium=device&utm_campaign=home, percent-encoded as one value (= as
        // %3D, & as %26), with the campaign name used for both source and campaign.
        assertEquals("market://details?id=example.other.app&referrer=utm_source%3Dhome%26utm_medium%3Ddevice%26utm_campaign%3Dhome",
                shadowOf(app).getNextStartedActivity().getDataString());
        Tools.openMarketWithReferrer(null, activity, "home");
        // A null package name starts no activity at all.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void assetFileContentOrNullWhenMissing() {
        String licences = Tools.getAssetFileContent(app, "licences.txt");
        // The asset text is expected to keep its final newline.
        assertTrue(licences.startsWith("Android Support Library") && licences.endsWith("\n"));
        // A missing asset gives null rather than an exception.
        assertNull(Tools.getAssetFileContent(app, "missing.txt"));
    }

    @Test
    public void installReferrerIsRecordedAndForwarded() throws Exception {
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "utm_source=a&utm_medium=b&utm_campaign=c"));
        // Idling the main looper delivers the broadcast to the receivers registered for this
        // action.
        shadowOf(Looper.getMainLooper()).idle();
        // The referrer keys absent from the extra, utm_term and utm_content, are expected as null
        // attributes.
        waitForLog("EventClient", "recordEvent InstalledWithReferrer {utm_source=a, utm_medium=b, utm_term=null, "
                + "utm_content=null, utm_campaign=c, advertising_id=null, lang=en-GB, variant=v0}");
        // The same referrer is also handed on to CampaignTrackingReceiver, exactly once.
        assertEquals(Arrays.asList("onReceive referrer=utm_source=a&utm_medium=b&utm_campaign=c"), logs("CampaignTrackingReceiver"));
    }

    @Test
    public void installBroadcastWithoutReferrerDoesNothing() throws Exception {
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER"));
        shadowOf(Looper.getMainLooper()).idle();
        // A fixed 200 ms pause gives any background work time to log before the check that nothing
        // happened.
        Thread.sleep(200);
        assertTrue(logs("CampaignTrackingReceiver").isEmpty() && logs("EventClient").isEmpty());
    }

    @Test
    public void abVariantIsAssignedOnceAndStartsTheFirstInstallReport() {
        // The first call picks v0, stores it together with the version code of that first run, and
        // starts FirstInstallIntentService once.
        assertEquals("v0", ABTesting.getABVariant(app));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        assertEquals("v0 2", prefs.getString("ab_variant", null) + " " + prefs.getInt("first_install_vcode", 0));
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(FirstInstallIntentService.class.getName(), service.getComponent().getClassName());
        // A second call returns the stored variant and starts no further service.
        assertEquals("v0", ABTesting.getABVariant(app));
        assertNull(shadowOf(app).getNextStartedService());

        // Robolectric does not run the recorded intent, so the test creates the service and calls
        // its handler directly on the test thread.
        Robolectric.buildService(FirstInstallIntentService.class, service).create().get().onHandleIntent(service);
        assertEquals(Arrays.asList("recordEvent FirstInstall {advertising_id=null, lang=en-GB, variant=v0}"), logs("EventClient"));
    }

    @Test
    public void disabledTrackingOptsOutStopsEventsAndIsStoredUnderTheSettingsKey() {
        // Robolectric instantiates the manifest's application class, so the cast holds.
        MainApplication main = (MainApplication) app;
        assertTrue(main.isTrackingEnabled());
        // This manager is taken while tracking is on and reused after opting out, to show that the
        // event is dropped even with a live manager.
        MobileAnalyticsManager aws = main.getAWSAnalyticsManager(app);
        main.onShare("http://s/r1", aws, app);
        assertEquals(Arrays.asList("recordEvent Share {url=http://s/r1, lang=en-GB, variant=v0}"), logs("EventClient"));

        // Cleared so the next assertion sees only what setEnableTracking(false) logs.
        ShadowLog.clear();
        main.setEnableTracking(false);
        assertEquals(Arrays.asList("setAppOptOut true"), logs("GoogleAnalytics"));
        assertFalse(main.isTrackingEnabled());
        main.onShare("http://s/r1", aws, app);
        // Neither an AWS event nor a Google Analytics hit is written while tracking is off.
        assertTrue(logs("EventClient").isEmpty() && logs("Tracker").isEmpty());
        // While tracking is off, no AWS manager is handed out.
        assertNull(main.getAWSAnalyticsManager(app));
        // The default of true means only a stored false passes.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app)
                .getBoolean(app.getString(R.string.analyticsEnabledKey), true));

        main.setEnableTracking(true); // a screen opened while tracking was off holds no AWS manager
        // With no AWS manager, the share still reaches the Google Analytics Tracker, which logs it
        // as a send.
        main.onShare("http://s/r1", null, app);
        assertTrue(logs("Tracker").toString(), logs("Tracker").get(0).contains("share_via_intent"));
    }

    @Test
    public void crashReportsOnlyThrowablesAtWarnAndErrorWhileTrackingIsOn() {
        RuntimeException boom = new RuntimeException("boom");
        ShadowLog.clear();
        Timber.w(boom, "warn");
        // A warning with a throwable is passed to Crashlytics.logException.
        assertTrue(logs("Crashlytics").contains("logException java.lang.RuntimeException: boom"));
        ShadowLog.clear();
        Timber.e(boom, "bad");
        // An error first logs its message with priority 6 (Log.ERROR) and the tag RezepteSammlung.
        assertTrue(logs("Crashlytics").get(0).startsWith("log 6 RezepteSammlung bad"));
        ShadowLog.clear();
        Timber.e("no throwable");
        Timber.d(boom, "debug");
        Timber.i(boom, "info");
        // Errors without a throwable, and throwables at debug or info level, never reach
        // Crashlytics.
        assertTrue(logs("Crashlytics").isEmpty());

        ((MainApplication) app).setEnableTracking(false);
        // After opting out, even warnings and errors with throwables are not reported.
        Timber.w(boom, "warn");
        Timber.e(boom, "bad");
        assertTrue(logs("Crashlytics").isEmpty());
    }
}
